package com.vallavio.aberdeen.interop.tools.query;

import com.vallavio.aberdeen.util.swing.Browser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Displays XML as source and as a tree in tabs
 */
public final class XMLPanel extends JPanel
{
	/**
	 * Source tab: editable text with a Format button. Tree tab: the same XML shown by a Browser.
	 */
	private static final long serialVersionUID = -7127911122712648493L;

	private JTabbedPane tabbedPane = null;

	private JPanel sourcePanel = null;

	private JScrollPane sourceScrollPane = null;

	private JTextArea sourceTextArea = null;

	private JPanel sourceButtonPanel = null;

	private JButton formatButton = null;

	private Browser xmlBrowser = null;

	private DocumentBuilder docBuilder = null;

	private JPanel treePanel = null;

	private JScrollPane treeScrollPane = null;

	/**
	 * This is the default constructor
	 */
	public XMLPanel()
	{
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(300, 200);
		this.setLayout(new BorderLayout());
		this.add(getTabbedPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getTabbedPane()
	{
		if (tabbedPane == null)
		{
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab("Source", null, getSourcePanel(), null);
			tabbedPane.addTab("Tree", null, getTreePanel(), null);
		}
		return tabbedPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSourcePanel()
	{
		if (sourcePanel == null)
		{
			sourcePanel = new JPanel();
			sourcePanel.setLayout(new BorderLayout());
			sourcePanel.add(getSourceScrollPane(), BorderLayout.CENTER);
			sourcePanel.add(getSourceButtonPanel(), BorderLayout.NORTH);
		}
		return sourcePanel;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getSourceScrollPane()
	{
		if (sourceScrollPane == null)
		{
			sourceScrollPane = new JScrollPane();
			sourceScrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			sourceScrollPane.setViewportView(getSourceTextArea());
			sourceScrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return sourceScrollPane;
	}

	/**
	 * This method initializes jTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getSourceTextArea()
	{
		if (sourceTextArea == null)
		{
			sourceTextArea = new JTextArea();
		}
		return sourceTextArea;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSourceButtonPanel()
	{
		if (sourceButtonPanel == null)
		{
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			sourceButtonPanel = new JPanel();
			sourceButtonPanel.setLayout(flowLayout);
			sourceButtonPanel.add(getFormatButton(), null);
		}
		return sourceButtonPanel;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getFormatButton()
	{
		if (formatButton == null)
		{
			formatButton = new JButton();
			formatButton
					.setIcon(new ImageIcon(
							getClass()
									.getResource(
											"/com/vallavio/aberdeen/interop/tools/images/AlignRight.gif")));
			formatButton.setPreferredSize(new Dimension(19, 19));
			formatButton.setMaximumSize(new Dimension(19, 19));
			formatButton.setMnemonic(0);
			formatButton.setMinimumSize(new Dimension(19, 19));
			formatButton.setToolTipText("Format XML");
			formatButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					formatSourceXML();
				}
			});
		}
		return formatButton;
	}

	/**
	 * This method initializes the browser instance, honoring the system
	 * property &lt;class name&gt;.UseNativeBrowser (default true).
	 * 
	 * @return the browser instance.
	 */
	private Browser getXMLBrowser()
	{
		if (xmlBrowser == null)
		{
			// The property key is this class name plus ".UseNativeBrowser". Any value other than
			// "true", in any case, selects false.
			boolean useNative = Boolean.valueOf(System.getProperty(getClass()
					.getName()
					+ ".UseNativeBrowser", "true"));
			xmlBrowser = new Browser(useNative);
			// A zero size keeps the browser from pushing the tree tab's layout larger.
			xmlBrowser.setSize(new Dimension(0, 0));
			xmlBrowser.setPreferredSize(new Dimension(0, 0));
		}
		return xmlBrowser;
	}

	/**
	 * Utility method that takes the XML in the source text area and
	 * reformats it.
	 */
	public final void formatSourceXML()
	{
		// Blank or whitespace-only text leaves the area untouched.
		String srcXML = getSourceTextArea().getText().trim();
		if (srcXML.length() > 0)
		{
			try
			{
				// Built once and reused for every later format.
				if (docBuilder == null)
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Do not resolve external entities or DTDs
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					// Entity references stay as nodes instead of being replaced by their text.
					factory.setExpandEntityReferences(false);
					docBuilder = factory.newDocumentBuilder();
				}
				Document doc = docBuilder
						.parse(new InputSource(new StringReader(srcXML)));
				OutputFormat format = new OutputFormat(doc);
				format.setIndenting(true);
				// Four spaces per nesting level.
				format.setIndent(4);
				StringWriter strWriter = new StringWriter();
				XMLSerializer serializer = new XMLSerializer(strWriter, format);
				serializer.serialize(doc);
				String formattedXML = strWriter.toString();
				getSourceTextArea().setText(formattedXML);
				// Moves the caret to the start so the view shows the top of the document.
				getSourceTextArea().setCaretPosition(0);
			}
			catch (Exception e)
			{
				// XML that fails to parse keeps its raw text in the area.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set the XML source to use for "rendering" in this panel. This
	 * includes both the Source panel (XML) and the Tree panel.
	 * 
	 * @param xml
	 *            the xml string to render.
	 */
	public final void setXML(String xml)
	{
		// Raw text goes in first because formatSourceXML reads it from the area. The tree gets the
		// unformatted string.
		getSourceTextArea().setText(xml);
		formatSourceXML();
		setXMLTree(xml);
	}

	/**
	 * Set the XML to visualize in the Tree panel.
	 * 
	 * @param xml
	 *            the XML to show.
	 */
	private void setXMLTree(String xml)
	{
		PrintWriter writer = null;
		try
		{
			// Each call makes a new file, deleted only when the JVM exits.
			File tmpFile = File.createTempFile("XMLPanel", ".xml");
			tmpFile.deleteOnExit();
			writer = new PrintWriter(tmpFile);
			writer.write(xml);
			// Closed before setURL so the content is on disk when the browser reads it.
			writer.close();
			getXMLBrowser().setURL(tmpFile.toURI().toURL());
		}
		catch (Exception e)
		{
			// Any failure leaves the tree showing an empty HTML page.
			getXMLBrowser()
					.setText("<HTML></HTML>");
		}
		finally
		{
			// Covers failures before the close above; closing an already closed PrintWriter has no
			// effect.
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}

	/**
	 * Override to set/unset enablement of buttons.
	 * 
	 * @param enabled
	 *            enable/disable flag.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// Also makes the source read-only and disables Format; the tree tab is unaffected.
		super.setEnabled(enabled);
		getSourceTextArea().setEditable(enabled);
		getFormatButton().setEnabled(enabled);
	}

	/**
	 * This is the "treePanel" which includes the scroll pane with the
	 * XML tree.
	 * 
	 * @return the treePanel
	 */
	private JPanel getTreePanel()
	{
		if (treePanel == null)
		{
			treePanel = new JPanel();
			treePanel.setLayout(new BorderLayout());
			treePanel.add(getTreeScrollPane(), BorderLayout.CENTER);
		}
		return treePanel;
	}

	/**
	 * This is the scroll pane for the XML tree. It includes the
	 * {@link #getXMLBrowser()} component.
	 * 
	 * @return the tree scroll pane.
	 */
	private JScrollPane getTreeScrollPane()
	{
		if (treeScrollPane == null)
		{
			treeScrollPane = new JScrollPane();
			// A zero preferred size lets the tab layout decide the scroll pane's size.
			treeScrollPane.setPreferredSize(new Dimension(0, 0));
			treeScrollPane.setViewportView(getXMLBrowser());
		}
		return treeScrollPane;
	}
}
