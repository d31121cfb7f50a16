/*
 * Panel that shows a page or HTML text in either a JDIC native WebBrowser or a Swing JEditorPane,
 * chosen once in the constructor. isNative records the choice, and setURL and setText dispatch on
 * it, so only one of browser and pane is ever set. main opens two test frames: Swing first, native
 * second.
 */
package com.vallavio.aberdeen.util.swing;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.text.Document;

import org.jdesktop.jdic.browser.WebBrowser;

/**
 * A cross-platform browser panel.  If the native browser is requested,
 * the JDIC native component is used.  Otherwise a swing JEditorPane
 * is used.
 */
@SuppressWarnings("all")
public class Browser extends JPanel {
	private static final long serialVersionUID = -5562721540934177852L;
	private boolean isNative = false;
	private JEditorPane pane = null;
	private WebBrowser browser = null;
	
	public Browser(boolean useNativeBrowser) {
		super();
		setLayout(new BorderLayout());
		if (useNativeBrowser) {
			browser = new WebBrowser();
			isNative = true;
			add(browser, BorderLayout.CENTER);
		} else {
			pane = new JEditorPane();
			isNative = false;
			add(pane, BorderLayout.CENTER);
		}
	}
	
	public void setURL(URL url) throws IOException {
		if (isNative) {
			browser.setURL(url);
		} else {
			// Clearing the stream description makes setPage load the URL even if it equals the
			// current page; JEditorPane otherwise skips reloading the same URL.
			pane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
			pane.setPage(url);
		}
	}
	public void setText(String text) {
		if (isNative) {
			browser.setContent(text);
		} else {
			// Cleared here too, so a later setPage of the previously shown URL is not treated as
			// already loaded.
			pane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
			pane.setText(text);
		}
	}
	
	public static void main(String[] args) {
		for (int i = 0; i < 2; ++i) {
			JFrame f = new JFrame();
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// i == 0 builds the Swing pane and i == 1 the native browser. Closing either frame
			// exits the JVM.
			Browser b = new Browser(i != 0);
			f.add(b);
			f.setTitle("Browser Test - " + (i == 0 ? "Java" : "Native"));
			f.setSize(600, 400);
			f.setVisible(true);
			try {
				b.setURL(new URL("http://www.google.com"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
