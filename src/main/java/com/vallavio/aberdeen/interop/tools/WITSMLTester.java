/*
 * A Swing tool panel that checks a WITSML file chosen from a store list: it parses the file with a
 * validating SAX parser, lists the schemas the parser resolved, shows the XML, and renders it
 * through an XSL stylesheet into HTML. Pressing Check calls validateConnectionData, which resets
 * the display, creates a new TransformerFactory, then runs validateSource, displayXML and
 * displayXSL in that order. displayXSL depends on the helper that validateSource stores and the
 * factory created just before it. Compiled stylesheets are kept in styleCache across checks. Any
 * failure is written as an HTML page into the XSL browser. startup must run before the store panel
 * is first built so that it receives the ToolUI.
 */
package com.vallavio.aberdeen.interop.tools;

import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanel;
import com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanelListener;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLValidatingSAXHelper;
import com.vallavio.aberdeen.interop.witsml.context.XSLReader;
import com.vallavio.aberdeen.util.StopWatch;
import com.vallavio.aberdeen.util.swing.Browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Panel to test WITSML files (using real WITSML schemas)
 */

public class WITSMLTester extends JPanel implements ToolPanel {
    private static final long serialVersionUID = 6166865090250208646L;

    private JScrollPane xsdScrollPane = null;
    /**
     * Compiled Templates kept across checks, keyed either by a stylesheet system id or by a
     * derived ".xsl" file name, so a stylesheet is compiled once per panel instance.
     */
    private HashMap styleCache = new HashMap();

    private JTabbedPane jTabbedPane = null;
    private Browser xmlBrowser = null;
    private Browser xslBrowser = null;

    private JPanel detailsPanel = null;
    private JLabel xmlLabel = null;
    private JLabel xslLabel = null;
    private JLabel xmlTimeLabel = null;
    private JLabel xslTimeLabel = null;
    private JLabel xmlValueLabel = null;
    private JLabel xslValueLabel = null;
    private JLabel schemasLabel = null;
    private JList schemaList = null;
    private SchemaListModel schemaModel = null;
    private JScrollPane schemaScrollPane = null;
    private JLabel stylesheetLabel = null;
    private JLabel stylesheetValueLabel = null;
    private JScrollPane xmlScrollPane = null;
    private JPanel filePanel = null;
    private JButton checkButton = null;
    private StoreSelectionPanel storeSelectionPanel = null;
    private ToolUI ui = null;
    /**
     * Local name of the element whose end tag was most recently parsed; showException prints it
     * for a SAXParseException so a failure can be placed after a known element.
     */
    protected String lastValidatedElement = null;
    /**
     * Replaced on every validateConnectionData call; displayXSL relies on it being set first.
     */
    protected TransformerFactory tFactory = null;
    /**
     * Resolver taken from the validating parser in validateSource; displayXSL reuses it to resolve
     * stylesheet URIs and to look up schemas and XSL streams, so validateSource must succeed
     * first.
     */
    protected WITSMLValidatingSAXHelper helper = null;

    public WITSMLTester() {
        super();
        initialize();
    }

    /**
     * Builds the tabs here, and doing so creates both browsers and all detail labels, so the rest
     * of the class can use those fields directly after construction.
     */
    private void initialize() {
        this.setPreferredSize(new java.awt.Dimension(400,200));
        this.setLayout(new BorderLayout());
        this.add(getJTabbedPane(), BorderLayout.CENTER);
        this.setSize(new java.awt.Dimension(448,300));
    }

    /**
     * Wraps the XSL browser, which displayXSL and showException both write to.
     */
    private JScrollPane getXsdScrollPane() {
        if(xsdScrollPane == null) {
            xsdScrollPane = new JScrollPane();
            xsdScrollPane
                    .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            xsdScrollPane.setName("");
            xsdScrollPane.setViewportView(getXSLBrowser());
            xsdScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        return xsdScrollPane;
    }

    private JTabbedPane getJTabbedPane() {
        if(jTabbedPane == null) {
            jTabbedPane = new JTabbedPane();
            jTabbedPane.addTab("Details", null, getDetailsPanel(), null);
            jTabbedPane.addTab("XML", null, getXmlScrollPane(), null);
            jTabbedPane.addTab("XSL", null, getXsdScrollPane(), null);
        }
        return jTabbedPane;
    }

    private Browser getXMLBrowser() {
        if(xmlBrowser == null) {
            // The key is the runtime class name plus ".UseNativeBrowser", so a subclass reads a
            // different property. It is false unless set to "true", e.g.
            // -Dcom.vallavio.aberdeen.interop.tools.WITSMLTester.UseNativeBrowser=true.
            boolean useNativeBrowser = Boolean.valueOf(System.getProperty(getClass().getName() + ".UseNativeBrowser","false")).booleanValue();
            xmlBrowser = new Browser(useNativeBrowser);
        }
        return xmlBrowser;
    }

    /**
     * Reads the same system property as the XML browser, so both browsers are always the same
     * kind.
     */
    private Browser getXSLBrowser() {
        if(xslBrowser == null) {
            boolean useNativeBrowser = Boolean.valueOf(System.getProperty(getClass().getName() + ".UseNativeBrowser","false")).booleanValue();
            xslBrowser = new Browser(useNativeBrowser);
        }
        return xslBrowser;
    }

    /**
     * Store chooser plus Check button; startup adds this row, not initialize, because the store
     * panel needs the ToolUI that startup supplies.
     */
    private JPanel getFilePanel() {
        if (filePanel == null) {
            filePanel = new JPanel();
            filePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            filePanel.add(getStoreSelectionPanel(), null);
            filePanel.add(getCheckButton(), null);
        }
        return filePanel;
    }

    private JButton getCheckButton() {
        if (checkButton == null) {
            checkButton = new JButton("Check");
            checkButton.setToolTipText("Check selected file");
            // Starts disabled when nothing is selected; the store listener below keeps it in step
            // afterwards.
            checkButton.setEnabled(getStoreSelectionPanel().getSelectedConnection() != null);
            checkButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    WITSMLConnectionData data = (WITSMLConnectionData)getStoreSelectionPanel().getSelectedConnection();
                    if(data != null) {
                        validateConnectionData(data);
                    }
                }
            });
        }
        return checkButton;
    }

    private StoreSelectionPanel getStoreSelectionPanel() {
        if (storeSelectionPanel == null) {
            // Uses the ui field as it stands at first call, so this getter should not run before
            // startup has set ui.
            storeSelectionPanel = new StoreSelectionPanel(ui, RepositoryType.WITSML, "file");
            storeSelectionPanel.addStoreSelectionPanelListener(new StoreSelectionPanelListener() {
                public void storeSelectionChanged(StoreSelectionPanel panel) {
                    getCheckButton().setEnabled(panel.getSelectedConnection() != null);
                }
            });
        }
        return storeSelectionPanel;
    }
    /**
     * Grid rows: 1 holds XML result and time, 2 holds XSL result and time, 3 holds the stylesheet
     * name, 4 the Schemas label, and 5 the schema list. Row 0 is left free for the file panel that
     * startup adds.
     */
    private JPanel getDetailsPanel() {
        if(detailsPanel == null) {
            GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
            gridBagConstraints24.gridx = 1;
            gridBagConstraints24.insets = new java.awt.Insets(15,10,0,0);
            gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints24.weightx = 1.0D;
            gridBagConstraints24.gridwidth = 2;
            gridBagConstraints24.gridy = 3;
            stylesheetValueLabel = new JLabel();
            stylesheetValueLabel.setText("");
            stylesheetValueLabel.setPreferredSize(new java.awt.Dimension(200,16));
            GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
            gridBagConstraints23.gridx = 0;
            gridBagConstraints23.insets = new java.awt.Insets(15,5,0,0);
            gridBagConstraints23.anchor = GridBagConstraints.WEST;
            gridBagConstraints23.gridy = 3;
            stylesheetLabel = new JLabel();
            stylesheetLabel.setText("Stylesheet");
            GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
            gridBagConstraints22.fill = GridBagConstraints.BOTH;
            gridBagConstraints22.weighty = 1.0D;
            gridBagConstraints22.gridx = 0;
            // The schema list is the only cell with a vertical weight, so it takes all spare
            // height and spans the four columns.
            gridBagConstraints22.gridy = 5;
            gridBagConstraints22.gridwidth = 4;
            gridBagConstraints22.insets = new java.awt.Insets(0,5,5,5);
            gridBagConstraints22.weightx = 2.0D;
            GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
            gridBagConstraints16.gridx = 0;
            gridBagConstraints16.anchor = GridBagConstraints.WEST;
            gridBagConstraints16.insets = new java.awt.Insets(15,5,0,0);
            gridBagConstraints16.gridy = 4;
            schemasLabel = new JLabel();
            schemasLabel.setText("Schemas");
            GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
            gridBagConstraints15.gridx = 2;
            gridBagConstraints15.anchor = GridBagConstraints.WEST;
            gridBagConstraints15.insets = new java.awt.Insets(0,10,0,0);
            gridBagConstraints15.gridy = 2;
            xslValueLabel = new JLabel();
            xslValueLabel.setText("");
            xslValueLabel.setPreferredSize(new java.awt.Dimension(100,16));
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.gridx = 2;
            gridBagConstraints12.anchor = GridBagConstraints.WEST;
            gridBagConstraints12.insets = new java.awt.Insets(15,10,0,0);
            gridBagConstraints12.gridy = 1;
            xmlValueLabel = new JLabel();
            xmlValueLabel.setText("");
            xmlValueLabel.setPreferredSize(new java.awt.Dimension(100,16));
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 3;
            gridBagConstraints11.insets = new java.awt.Insets(0,10,0,0);
            gridBagConstraints11.anchor = GridBagConstraints.WEST;
            gridBagConstraints11.gridy = 2;
            xslTimeLabel = new JLabel();
            xslTimeLabel.setText("");
            xslTimeLabel.setForeground(Color.lightGray);
            xslTimeLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.gridx = 3;
            gridBagConstraints10.anchor = GridBagConstraints.WEST;
            gridBagConstraints10.insets = new java.awt.Insets(15,10,0,0);
            gridBagConstraints10.gridy = 1;
            xmlTimeLabel = new JLabel();
            xmlTimeLabel.setText("");
            xmlTimeLabel.setForeground(Color.lightGray);
            xmlTimeLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.gridx = 0;
            gridBagConstraints9.anchor = GridBagConstraints.WEST;
            gridBagConstraints9.insets = new java.awt.Insets(0,5,0,0);
            gridBagConstraints9.gridy = 0;
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.gridx = 0;
            gridBagConstraints8.insets = new java.awt.Insets(0,5,0,0);
            gridBagConstraints8.anchor = GridBagConstraints.WEST;
            gridBagConstraints8.gridy = 2;
            xslLabel = new JLabel();
            xslLabel.setText("XSL Ok?");
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.insets = new java.awt.Insets(15,5,0,0);
            gridBagConstraints6.anchor = GridBagConstraints.WEST;
            gridBagConstraints6.gridy = 1;
            xmlLabel = new JLabel();
            xmlLabel.setText("XML Ok?");
            detailsPanel = new JPanel();
            detailsPanel.setLayout(new GridBagLayout());
            detailsPanel.add(xmlLabel, gridBagConstraints6);
            detailsPanel.add(xslLabel, gridBagConstraints8);
            detailsPanel.add(xmlTimeLabel, gridBagConstraints10);
            detailsPanel.add(xslTimeLabel, gridBagConstraints11);
            detailsPanel.add(xmlValueLabel, gridBagConstraints12);
            detailsPanel.add(xslValueLabel, gridBagConstraints15);
            detailsPanel.add(schemasLabel, gridBagConstraints16);
            detailsPanel.add(getSchemaScrollPane(), gridBagConstraints22);
            detailsPanel.add(stylesheetLabel, gridBagConstraints23);
            detailsPanel.add(stylesheetValueLabel, gridBagConstraints24);
        }
        return detailsPanel;
    }

    /**
     * The model is created together with the list, so schemaModel is non-null once the details
     * panel exists.
     */
    private JList getSchemaList() {
        if(schemaList == null) {
            schemaList = new JList();
            schemaModel = new SchemaListModel();
            schemaList.setModel(schemaModel);
        }
        return schemaList;
    }

    private JScrollPane getSchemaScrollPane() {
        if (schemaScrollPane == null) {
            schemaScrollPane = new JScrollPane();
            schemaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            schemaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            schemaScrollPane.setViewportView(getSchemaList());
        }
        return schemaScrollPane;
    }

    private JScrollPane getXmlScrollPane() {
        if(xmlScrollPane == null) {
            xmlScrollPane = new JScrollPane();
            xmlScrollPane.setViewportView(getXMLBrowser());
        }
        return xmlScrollPane;
    }

    /**
     * Standalone launch; startup is never called here, so the file row and Check button do not
     * appear.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.setContentPane(new WITSMLTester());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(600,400);
        frame.setVisible(true);
    }

    /**
     * Returns true only if the whole file parses under validation; on success it records the parse
     * time and fills the schema list with every schema the helper resolved.
     */
    private boolean validateSource(WITSMLConnectionData data) {
        try {
            SAXParser parser = WITSMLContext.getSAXParser(true);
            // The reader's entity resolver must be a WITSMLValidatingSAXHelper; any other type
            // throws a ClassCastException, which lands in the catch below and is shown.
            helper = (WITSMLValidatingSAXHelper)parser.getXMLReader().getEntityResolver();
            ContentHandler handler = new ContentHandler() {
                public void setDocumentLocator(Locator locator) {
                }
                public void startDocument() throws SAXException {
                }
                public void endDocument() throws SAXException {
                }
                public void startPrefixMapping(String prefix, String uri) throws SAXException {
                }
                public void endPrefixMapping(String prefix) throws SAXException {
                }
                public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
                    // Each start tag passes its namespace URI to the helper before the next
                    // element is read.
                    helper.setContextURL(uri);
                }
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    lastValidatedElement = localName;
                }
                public void characters(char[] ch, int start, int length) throws SAXException {
                }
                public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
                }
                public void processingInstruction(String target, String data) throws SAXException {
                }
                public void skippedEntity(String name) throws SAXException {
                }
            };
            parser.getXMLReader().setContentHandler(handler);
            StopWatch time = new StopWatch();
            time.start();
            // Cleared before parsing so a failure reports an element from this file only, and
            // cleared again after success so a later unrelated error does not print a stale name.
            lastValidatedElement = null;
            // The cast is needed because a bare null would match both the HandlerBase and
            // DefaultHandler parse overloads; a null handler keeps the content handler set on the
            // reader above.
            parser.parse(new FileInputStream(new File(new URI(data.getURL()))), (DefaultHandler)null);
            lastValidatedElement = null;
            time.stop();
            xmlTimeLabel.setText(time.toString());
            // Sorts the schema names and drops duplicates before they are shown.
            TreeSet schemas = new TreeSet(helper.getSchemas());
            schemaModel.changeList(schemas);
            return true;
        }
        catch(Exception e) {
            showException(e);
            return false;
        }
    }

    /**
     * Picks a stylesheet, compiles it or takes it from styleCache, transforms the file into a
     * temporary HTML page and shows it in the XSL browser. Returns true only when that page is
     * shown.
     */
    private boolean displayXSL(WITSMLConnectionData data) {
        StopWatch time = new StopWatch();
        Transformer transformer = null;
        long t = 0L;
        // Non-validating reader, because the file has already been validated by validateSource.
        XMLReader reader = WITSMLContext.getXMLReader(false);
        // Stylesheet includes and imports resolve through the same helper that resolved the
        // schemas.
        tFactory.setURIResolver(helper);
        try {
            SAXSource source = new SAXSource(reader, new InputSource(new FileInputStream(new File(new URI(data.getURL())))));
            // Reads the file's xml-stylesheet processing instruction; when there is none, xsl is
            // null and only the schema-based fallback below can supply a stylesheet.
            Source xsl = tFactory.getAssociatedStylesheet(source, null, null, null);
            Templates templates = null;
            if(xsl != null) {
                // A failed compile leaves templates null and writes nothing to the cache, so the
                // fallback runs and the next check tries to compile again.
                templates = (Templates)styleCache.get(xsl.getSystemId());
                if(templates == null) {
                    time.start();
                    try {
                        templates = tFactory.newTemplates(xsl);
                        styleCache.put(xsl.getSystemId(), templates);
                    }
                    catch(Exception e) {
                    }
                    time.stop();
                    t += time.getTime();
                }
                // The label shows the system id when there is one; otherwise it shows the public
                // id, but only for a StreamSource.
                if(xsl.getSystemId() != null) {
                    stylesheetValueLabel.setText(xsl.getSystemId());
                }
                else if(xsl instanceof StreamSource) {
                    stylesheetValueLabel.setText(((StreamSource)xsl).getPublicId());
                }
            }
            // Fallback: derive a stylesheet name from each resolved schema, in the order
            // helper.getSchemas() returns them, and use the first one whose XSL stream exists.
            if(templates == null) {
                for(Iterator iterator = helper.getSchemas().iterator(); iterator.hasNext();) {
                    String schema = (String)iterator.next();
                    // Keeps only the part after the last slash, e.g. ".../obj_well.xsd" becomes
                    // "obj_well.xsd".
                    int slash = schema.lastIndexOf('/');
                    if(slash != -1) {
                        schema = schema.substring(slash + 1);
                    }
                    if(schema.startsWith("obj_")) {
                        // Drops the "obj_" prefix and turns every ".xsd" into ".xsl", so
                        // "obj_well.xsd" becomes "well.xsl"; schemas without the prefix are
                        // skipped.
                        schema = schema.substring(4).replaceAll("\\.xsd", ".xsl");
                        InputStream is = helper.getContext().getXSLStream(schema);
                        if(is != null) {
                            try {
                                xsl = new SAXSource(new InputSource(new XSLReader(new InputStreamReader(is))));
                                // Cached under the derived name, which is independent of the
                                // stylesheet found through the processing instruction above.
                                templates = (Templates)styleCache.get(schema);
                                if(templates == null) {
                                    try {
                                        time.start();
                                        templates = tFactory.newTemplates(xsl);
                                        styleCache.put(schema, templates);
                                    }
                                    finally {
                                        time.stop();
                                        t += time.getTime();
                                    }
                                }
                                // Reached only after a usable Templates, so the loop stops at the
                                // first stylesheet that compiles.
                                stylesheetValueLabel.setText(helper.getContext().getVersion() + "/" + schema);
                                break;
                            }
                            catch(Exception e) {
                                // Wraps any read or compile failure so showException prints the
                                // context and stylesheet name as the public id.
                                throw new SAXParseException(
                                        "Cannot read stylesheet, probably incompatable with java",
                                        "$/" + helper.getContext().toString() + "/" + schema,
                                        xsl.getSystemId(),
                                        0, 0,
                                        e);
                            }
                        }
                    }
                }
            }
            // Time spent compiling is added to t as milliseconds, the unit the finally block
            // assumes.
            if(templates != null) {
                transformer = templates.newTransformer();
            }
        }
        catch(Exception e) {
            showException(e);
            return false;
        }
        finally {
            // Splits t as milliseconds; for example, t = 75300 gives minutes 1, seconds 15300,
            // thousandths 15 and then t 300.
            long minutes = t / 60000;
            long seconds = t - (minutes * 60000);
            long thousandths = seconds / 1000;
            t = seconds - (thousandths * 1000);
            t = (long)((double)1 / (double)t * 1000);
            xslTimeLabel.setText("" + minutes + "m" + thousandths + "." + t + "s");
        }
        try {
            // The HTML output goes to a temporary file that is removed when the JVM exits, and the
            // browser is pointed at that file.
            File file = File.createTempFile("WITSMLTester", ".html");
            file.deleteOnExit();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // do not resolve external entities of the checked file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The file is parsed again into a DOM here, separately from the SAX pass used to find
            // the stylesheet.
            transformer.transform(
                    new DOMSource(db.parse(new FileInputStream(new File(new URI(data.getURL()))))),
                    new StreamResult(file));
            xslBrowser.setURL(file.toURI().toURL());
            return true;
        }
        catch(Exception e) {
            showException(e);
            return false;
        }
    }

    /**
     * Copies the file line by line into a temporary .xml file with xml-stylesheet processing
     * instructions removed, then shows that copy. It returns false in every case, and on error the
     * XML tab is left blank.
     */
    private boolean displayXML(WITSMLConnectionData data) {
        try {
            File file = File.createTempFile("WITSMLTester", ".xml");
            file.deleteOnExit();
            BufferedReader in = new BufferedReader(new FileReader(new File(new URI(data.getURL()))));
            PrintWriter out = new PrintWriter(file);
            String line = null;
            while((line = in.readLine()) != null) {
                // Text before the instruction on the same line is kept.
                int pi = line.indexOf("<?xml-stylesheet");
                if(pi != -1) {
                    if(pi > 0) {
                        out.write(line.substring(0, pi));
                    }
                    // Text after the closing "?>" is kept. For example, "<a/><?xml-stylesheet
                    // href='s.xsl'?><b/>" becomes "<a/><b/>". When "?>" is not on that line, only
                    // a line break is written and the rest of that line is lost.
                    pi = line.indexOf("?>", pi);
                    if(pi > 0) {
                        out.println(line.substring(pi + 2));
                    }
                    else {
                        out.println();
                    }
                }
                else {
                    out.println(line);
                }
            }
            out.close();
            in.close();
            xmlBrowser.setURL(file.toURI().toURL());
        }
        catch(Exception e) {
            // Any read or write failure blanks the XML tab, with no error page.
            xmlBrowser.setText("<HTML></HTML>");
        }
        return false;
    }

    /**
     * Entry point from the Check button. A null argument does nothing. Each later step runs only
     * if validation succeeded, and the XSL Yes is set only when displayXSL reports success.
     */
    public void validateConnectionData(WITSMLConnectionData data) {
        if(data != null) {
            // These browsers and labels are non-null because the constructor built every tab.
            xmlBrowser.setText("<HTML></HTML>");
            xslBrowser.setText("<HTML></HTML>");
            xmlValueLabel.setText("No");
            xslValueLabel.setText("No");
            xmlTimeLabel.setText("");
            xslTimeLabel.setText("");
            stylesheetValueLabel.setText("");
            schemaModel.changeList(null);
            try {
                // A new factory per check; if it cannot be created, the error is shown and nothing
                // else runs.
                tFactory = TransformerFactory.newInstance();
            }
            catch(Exception e) {
                showException(e);
                return;
            }
            try {
                // Sets the JVM's user.dir property to the folder that holds the file; a URL that
                // is not a file URI leaves it unchanged.
                System.setProperty("user.dir", new File(new URI(data.getURL())).getParent());
            }
            catch(Exception e) {
            }
            if(!validateSource(data)) {
                return;
            }
            xmlValueLabel.setText("Yes");
            // Its result is ignored, so the XML tab never blocks the XSL step.
            displayXML(data);
            if(displayXSL(data)) {
                xslValueLabel.setText("Yes");
            }
        }
    }

    /**
     * Renders the exception and each cause in turn as an HTML page in a temporary file and shows
     * it in the XSL browser, replacing any output there. If writing the page fails, the trace goes
     * to standard error.
     */
    private void showException(Exception firstException) {
        PrintWriter out = null;
        try {
            File file = File.createTempFile("WITSMLTester", ".html");
            file.deleteOnExit();
            out = new PrintWriter(file);
            out.print("<HTML><HEAD></HEAD><BODY>\n");
            String indent = "&nbsp;&nbsp;&nbsp;&nbsp;";
            Exception exception = firstException;
            do {
                out.print("<P><CODE>");
                out.print(exception.toString());
                out.print("<br>");
                // Parse errors also get their public id, system id, position, message and, when
                // known, the last element that closed successfully.
                if(exception instanceof SAXParseException) {
                    SAXParseException spe = (SAXParseException)exception;
                    out.print(indent + "publicID=");
                    out.print(spe.getPublicId());
                    out.print("<br>");
                    out.print(indent + "systemID=");
                    out.print(spe.getSystemId());
                    out.print("<br>");
                    out.print(indent + "lineNumber=");
                    out.print(spe.getLineNumber());
                    out.print("<br>");
                    out.print(indent + "columnNumber=");
                    out.print(spe.getColumnNumber());
                    out.print("<br>");
                    out.print(indent + "saxMessage=");
                    out.print(spe.getMessage());
                    out.print("<br>");
                    if(lastValidatedElement != null) {
                        out.print(indent + "lastValidElement=");
                        out.print(lastValidatedElement);
                        out.println();
                    }
                }
                StackTraceElement[] stackTrace = exception.getStackTrace();
                for(int i = 0; i < stackTrace.length; i++) {
                    out.print(indent + "at ");
                    out.print(stackTrace[i]);
                    out.print("<br>");
                }
                // Walks the cause chain until a null cause, with a "Caused by:" heading between
                // entries.
                exception = (Exception)exception.getCause();
                if(exception != null) {
                    out.print("Caused by:");
                    out.print("<br>");
                }
                out.print("</CODE></P>");
            } while(exception != null);
            out.print("</BODY></HTML>");
            out.close();
            // Nulling out after close stops the finally block from closing it a second time.
            out = null;
            xslBrowser.setURL(file.toURI().toURL());
        }
        catch(Exception e) {
            e.printStackTrace(System.err);
        }
        finally {
            if(out != null) {
                out.close();
            }
        }
    }

    /**
     * Schema names shown in the Details tab, replaced as a whole by changeList.
     */
    private class SchemaListModel extends AbstractListModel {

        private static final long serialVersionUID = 104301090679920591L;

        private LinkedList schemas = new LinkedList();

        public int getSize() {
            return schemas.size();
        }
        public Object getElementAt(int index) {
            return schemas.get(index);
        }
        /**
         * Null or empty input clears the list. The contents-changed event covers index 0 to size
         * minus 1, which is 0 to -1 when empty.
         */
        public void changeList(Collection schemas) {
            this.schemas.clear();
            if(schemas != null) {
                this.schemas.addAll(schemas);
            }
            fireContentsChanged(this, 0, getSize() - 1);
        }
    }

    /**
     * Sets ui before the store panel is first created, then adds the file row at grid row 0 of the
     * details panel across all four columns. Afterwards it reselects the store whose id was saved
     * under the LastXMLFile property.
     */
    public final void startup(ToolUI ui, Properties props) {
        this.ui = ui;
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        c.insets = new java.awt.Insets(5,3,0,0);
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The store label gets the width of the Stylesheet label so the file row lines up with the
        // value column below it.
        JLabel label = getStoreSelectionPanel().getStoreLabel();
        label.setText("File");
        label.setPreferredSize(stylesheetLabel.getPreferredSize());
        label.setMinimumSize(stylesheetLabel.getPreferredSize());
        getDetailsPanel().add(getFilePanel(), c);
        validate();
        // Key uses WITSMLTester itself, not the runtime class, so subclasses share it; shutdown
        // writes the same key.
        String id = props.getProperty(WITSMLTester.class.getName() + ".LastXMLFile");
        if(id != null) {
            getStoreSelectionPanel().setSelectedConnection(this.ui.getDataStore(Long.valueOf(id)));
        }
    }

    /**
     * Saves the selected store id under the LastXMLFile key, or removes that key when nothing is
     * selected; a null props object is ignored.
     */
    public final void shutdown(Properties props) {
        if(props != null) {
            WITSMLConnectionData data = (WITSMLConnectionData)getStoreSelectionPanel().getSelectedConnection();
            if(data != null) {
                props.setProperty(WITSMLTester.class.getName() + ".LastXMLFile", data.getId().toString());
            }
            else {
                props.remove(WITSMLTester.class.getName() + ".LastXMLFile");
            }
        }
    }
}
