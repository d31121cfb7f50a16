package com.vallavio.aberdeen.util.swing;

import com.vallavio.aberdeen.util.BrowserLauncher;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A JLabel that displays a web link.
 * 
 * Displays the link in blue, turning 
 * purple when the link has been visited. 
 * 
 * Here is how you use it:
 * 
 * <pre>
 *   URLLabel label = new URLLabel();
 *   label.setURL(url);
 * </pre>
 * 
 * And when the label is clicked on, the default 
 * web browser will open up and connect to the 
 * given URL. Simple as that.
 * 
 *  <p>Do not forget that this is an active link.
 *  If the page is updated over time and the link
 *  changes for some reason, your code needs to 
 *  update the link.</p>
 */
public class URLLabel extends JLabel {

    private static final long serialVersionUID = 7757321113326605042L;

    private static final String LINK_COLOR = "blue";

    private static final String LINK_VISITED_COLOR = "purple";

    protected String url = null;
    protected String urldesc = null;

    /**
     * Selects the visited colour; every setURL resets it.
     */
    protected boolean launched = false;

    /**
     * Create a new URLLabel
     * 
     * @param url - the URL to go to
     * @param urldesc - the description of the URL to display
     * @param icon - the Icon to display
     * @param horizontalAlignment - the horizontal alignment of the label
     */
    public URLLabel(String url, String urldesc, Icon icon,
	    int horizontalAlignment) {
	super(icon, horizontalAlignment);
	init();
	setURL(url, urldesc);
    }

    /**
     * Create a new URLLabel
     * 
     * @param url - the URL to go to
     * @param urldesc - the description of the URL to display
     * @param horizontalAlignment - the horizontal alignment of the label
     */
    public URLLabel(String url, String urldesc, int horizontalAlignment) {
	// The cast selects JLabel(String, int) rather than JLabel(Icon, int), since both would accept
	// null.
	super((String) null, horizontalAlignment);
	init();
	setURL(url, urldesc);
    }

    /**
     * Create a new URLLabel
     * 
     * @param url - the URL to go to
     * @param urldesc - the description of the URL to display
     */
    public URLLabel(String url, String urldesc) {
	super();
	init();
	setURL(url, urldesc);
    }

    /**
     * Create a new URLLabel
     * 
     * @param icon - the Icon to display
     * @param horizontalAlignment - the horizontal alignment of the label
     */
    public URLLabel(Icon icon, int horizontalAlignment) {
	super(icon, horizontalAlignment);
	init();
    }

    /**
     * Create a new URLLabel
     * 
     * @param icon - the Icon to display
     */
    public URLLabel(Icon icon) {
	super(icon);
	init();
    }

    /**
     * Create a new URLLabel
     */
    public URLLabel() {
	super();
	init();
    }

    /**
     * Set the URL to be launched when the label 
     * is clicked, the description of the URL will
     * be the same as the url. 
     * 
     * This method (and setURL(String, String)) must be
     * called before the URL is clicked on. There
     * is no default URL. 
     * 
     * @param url
     */
    public void setURL(String url) {
	setURL(url, url);
    }

    /**
     * Set the URL to be launched when the label is clicked,
     * as well as the description that will be displayed. 
     * 
     * This method (and setURL(String)) must be called before
     * the URL is clicked on. There is no default URL. 
     * 
     * @param url
     * @param urldesc
     */
    public void setURL(String url, String urldesc) {
	// Both arguments are checked before any field changes, so a rejected call leaves the previous
	// link in place.
	if (url == null) {
	    throw new NullPointerException("url must be set!");
	}
	if (urldesc == null) {
	    throw new NullPointerException("urldesc must be set!");
	}
	this.url = url;
	this.urldesc = urldesc;
	launched = false;
	updateText();
    }

    public void updateText() {
	StringBuffer sb = new StringBuffer();
	sb.append("<HTML><HEAD><style type=\"text/css\"> a { color: ");
	if (launched)
	    sb.append(LINK_VISITED_COLOR);
	else
	    sb.append(LINK_COLOR);
	sb.append("}</style> </HEAD><BODY>");
	sb.append("<A HREF=\"");
	sb.append(url);
	sb.append("\">");
	sb.append(urldesc);
	sb.append("</A>");
	sb.append("</BODY></HTML>");
	// Must call super.setText: this class's setText routes to setURL, which would treat the HTML
	// as a new URL.
	super.setText(sb.toString());
    }

    /**
     * Shows a wait cursor on the window while the browser opens. A failed launch is printed, and
     * the label keeps its unvisited colour.
     */
    public void launchURL() {
	if (url != null) {
	    Window top = null;
	    Cursor curs = null;
	    try {
		top = (Window) this.getTopLevelAncestor();
		curs = this.getCursor();
		// Any failure here, such as no window ancestor, is ignored and top stays null.
		top.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    } catch (Exception e) {
	    }

	    try {
		BrowserLauncher.openURL(url);
		if (!launched) {
		    launched = true;
		    updateText();
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    if (top != null) {
		// The window gets back the cursor that was read from this label.
		top.setCursor(curs);
	    }
	}
    }

    private void init() {
	this.addMouseListener(new MouseAdapter() {

	    public void mouseClicked(MouseEvent e) {
		launchURL();
	    }
	});

	this.addKeyListener(new KeyAdapter() {

	    public void keyTyped(KeyEvent e) {
		// Enter typed while the label has focus opens the link just like a click.
		if (e.getKeyChar() == '\n') {
		    launchURL();
		}
	    }
	});
    }

    /**
     * Every setText call goes through setURL, so the text becomes both link and description, and
     * null is rejected.
     */
    public void setText(String s) {
	setURL(s, s);
    }

}
