/*
 * Reads WITSML content from a local file, the system clipboard or a SOAP server, and writes
 * document parts back to a file, the clipboard or a server. establishConnection chooses the branch
 * from the connection data and fills the shared WITSMLContext. That context then steers
 * writeToStore, the version-specific part names read in getSubscriptionDataDescription, and the
 * SOAP connector that getSoapConnector builds lazily. setURL turns a URI into connection data and
 * connects, so it has to run before any read or write that depends on the context. Static tables
 * list the supported map item types and the item types for each map context.
 * determineHeaderVersion detects a WITSML version from the first element of some header text.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSinkException;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.DataSourceException;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.SubscriptionDataDescriptionItem;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemContextGroup;
import com.vallavio.aberdeen.interop.context.MapItemGroup;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.text.TextStreamParser;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel;
import com.vallavio.aberdeen.util.ClipboardWriter;
import com.vallavio.aberdeen.util.HeaderHandler;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Connects to a WITSML server, a WITSML file or the clipboard, acting both as
 * data source and data sink.
 *
 */
public class WITSMLConnector extends RepositoryConnector implements DataSource, DataSink {
    /**
     * Connection state rests only on this field: isConnected is true once a tree model is set.
     * While it is set, establishConnection skips the server branch.
     */
    private TreeModel treemodel = null;
    /**
     * Only stored and returned by the trajectory-headers accessors shown here.
     */
    private boolean headersOnly = false;

    /**
     * Null until establishConnection or setContext assigns it. It is handed to WITSMLWriter and
     * WITSMLSoap, and compared with VERSION_1_2_0 to choose part names.
     */
    private WITSMLContext context = null;

    /**
     * Cached by getSoapConnector after its first call. It keeps the URL and context of that moment
     * until setSoapConnector replaces it.
     */
    private WITSMLSoap soapConnector = null;

    private WITSMLDocumentPart WitsmlFilePart = null;	//representation of the contents of the supplied document

    /**
     * Keys that getSubscriptionDataDescription never copies from the connection ID parameters into
     * an item, because those keys name the subscription's own properties.
     */
    private static Vector<String> reservedItems = null;

    /**
     * Seven item types, shared by every instance. createMapItemOfType accepts only these.
     */
    private static Collection<MapItemType> itemTypes;

    /**
     * Maps each supported map context type to the item types a group for that context may hold.
     */
    private static HashMap<MapContextType, Collection<MapItemType>> contextTypes;

    static {
        reservedItems = new Vector<String>();
        reservedItems.add("curve");
        reservedItems.add("well");
        reservedItems.add("wellbore");
        reservedItems.add("log");
        reservedItems.add("trajectory");
        reservedItems.add("idxType");
        reservedItems.add("wbName");
        reservedItems.add("logName");
        reservedItems.add("trajName");
        reservedItems.add("realtime");

        itemTypes = new Vector<MapItemType>(6);
        itemTypes.add(MapItemType.WITSML_WELL);
        itemTypes.add(MapItemType.WITSML_WELLBORE);
        itemTypes.add(MapItemType.WITSML_WELLBORE_GEOMETRY);
        itemTypes.add(MapItemType.WITSML_LOG);
        itemTypes.add(MapItemType.WITSML_TRAJECTORY);
        itemTypes.add(MapItemType.WITSML_BHA);
        itemTypes.add(MapItemType.WITSML_TARGET);

        contextTypes = new HashMap<MapContextType, Collection<MapItemType>>();
        Collection wellTypes = new Vector<MapItemType>(1);
        wellTypes.add(MapItemType.WITSML_WELL);
        contextTypes.put(MapContextType.WELL, wellTypes);
        Collection wellboreTypes = new Vector<MapItemType>(1);
        wellboreTypes.add(MapItemType.WITSML_WELLBORE);
        contextTypes.put(MapContextType.WELLBORE, wellboreTypes);
        Collection trajectoryTypes = new Vector<MapItemType>(1);
        trajectoryTypes.add(MapItemType.WITSML_TRAJECTORY);
        contextTypes.put(MapContextType.WELLBORE_TRAJECTORY, trajectoryTypes);
        // LOG_SURVEY reuses the same collection instance as WELLBORE_TRAJECTORY, so both context
        // types yield trajectory items.
        contextTypes.put(MapContextType.LOG_SURVEY, trajectoryTypes);
        Collection wellboreGeometryTypes = new Vector<MapItemType>(1);
        wellboreGeometryTypes.add(MapItemType.WITSML_WELLBORE_GEOMETRY);
        contextTypes.put(MapContextType.WELLBORE_GEOMETRY, wellboreGeometryTypes);
        Collection logTypes = new Vector<MapItemType>(1);
        logTypes.add(MapItemType.WITSML_LOG);
        contextTypes.put(MapContextType.LOG, logTypes);
        // LOG and LOG_PRESSURE likewise share one collection holding only WITSML_LOG.
        contextTypes.put(MapContextType.LOG_PRESSURE, logTypes);
        Collection bhaTypes = new Vector<MapItemType>(1);
        bhaTypes.add(MapItemType.WITSML_BHA);
        contextTypes.put(MapContextType.BHA, bhaTypes);
        Collection targetTypes = new Vector<MapItemType>(1);
        targetTypes.add(MapItemType.WITSML_TARGET);
        contextTypes.put(MapContextType.TARGET, targetTypes);
    }

    /**
     * Starts without connection data, so setURL or setConnectionData must come before
     * establishConnection; otherwise it throws.
     */
    public WITSMLConnector() {
        this(null, "com.vallavio.aberdeen.interop.witsml.WITSMLParser");
    }

    /**
     * @param connectionDetails the connection data
     */
    public WITSMLConnector(ConnectionData connectionDetails) {
        this(connectionDetails, "com.vallavio.aberdeen.interop.witsml.WITSMLParser");
    }

    /**
     * @param connectionDetails the connection data
     * @param parserClassName parser class name (not used)
     */
    public WITSMLConnector(ConnectionData connectionDetails, String parserClassName) {
        // The repository type is fixed to WITSML whatever parser name is passed.
        super(connectionDetails);
        setRepositoryType(RepositoryType.WITSML);
    }


    /* DataSink **************************************************************/

    public boolean canExportObject(Object toExport, Object exportTo) {
        // Without a mapping engine no object counts as exportable.
        MappingEngine me = getMappingEngine();
        if (me == null) {
            return false;
        }
        return me.canTranslateObject(toExport, exportTo);
    }

    public Collection<WITSMLDocumentPart> determineObjectsForExport() {
        return null;
    }

    public RepositoryVersion getDataStoreVersion() {
        // The context doubles as the repository version, so this is null before a connection or
        // setContext.
        return context;
    }

    public String getDataSinkVersion() {
        if (context != null) {
            return context.getVersionString();
        }
        return null;
    }

    public Collection validateObjectsForExport(Collection toExport, Object exportTo) {
        MappingEngine me = getMappingEngine();
        if (me == null) {
            // A missing mapping engine gives null, not an empty collection, so callers must check
            // for null.
            return null;
        }
        return me.validateObjectSet(toExport, exportTo);
    }

    /* DataSourceOrSink functions **********************************************/

    @Override
    public boolean establishConnection() throws Exception {
        // A cast failure surfaces as ClassCastException if the connector holds another kind of
        // connection data.
        WITSMLConnectionData wcd = (WITSMLConnectionData) getConnectionData();
        WITSMLSoap soap = null;
        if (wcd == null) {
            throw new Exception("No Connection details are available");
        }

        // File branch: an existing file is parsed. A missing file, such as an export target not
        // yet written, takes its context from the configured or system-property version instead.
        if (wcd.isFile()) {
            File f = new File(wcd.getPath());
            if (f.exists()) {
                InputSource in = new InputSource(new BufferedReader(new FileReader(wcd.getPath())));
                DynamicWitsmlParser dwp = new DynamicWitsmlParser();
                setWitsmlFilePart(dwp.parse(in));
                // A sink still parses the existing file but keeps its current context, so its
                // output version is not taken from the file it will overwrite.
                if (!isDataSink()) {
                    context = dwp.getWitsmlContext();
                    wcd.setVersion(context);
                }
            } else {
                String version = wcd.getVersion();
                if (version == null) {
                    version = System.getProperty("com.vallavio.aberdeen.interop.witsml.DataSchemaVersion");
                }
                try {
                    context = WITSMLContext.getContext(version);
                } catch (Exception e) {	//no valid context for the version number: treat it as deprecated
                    context = WITSMLContext.VERSION_DEPRECATED;
                }
            }
        } else if (wcd.isClipboard()) {
            try {
                // Clipboard branch: the best text flavour of the system clipboard contents is
                // parsed as a WITSML document.
                Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

                Reader r = TextStreamParser.getBestTextDataFlavor(trans.getTransferDataFlavors())
                        .getReaderForText(trans);
                if (r instanceof Reader) {
                } else {
                    r = new StringReader((String) (Object) r);
                }
                InputSource in = new InputSource(new BufferedReader(r));
                r = null;
                DynamicWitsmlParser dwp = new DynamicWitsmlParser();
                setWitsmlFilePart(dwp.parse(in));
                // If the pasted text carries no detectable version, the version configured in the
                // connection data is used.
                if (!isDataSink()) {
                    context = dwp.getWitsmlContext();
                    if (context == null) {
                        context = wcd.getVersionContext();
                    }
                    wcd.setVersion(context);
                }
                in = null;
            } catch (Exception e) {
                // Empty or unparsable clipboard contents are an error only for a source. A sink
                // will overwrite the clipboard, so it just takes the configured version.
                if (!isDataSink()) {
                    throw e;
                } else {
                    context = wcd.getVersionContext();
                }
            }
        } else if (wcd.getHostName() != null && !isConnected()) {
            soap = null;

            try {
                soap = getSoapConnector();
                // A context already set, for example by setContext, wins over the one the server
                // reports.
                context = (context == null) ? soap.getContext() : context;
            } catch (WITSMLSoapException se) {
                context = null;
                // Clearing the context keeps a failed attempt from leaving a stale version behind.
                throw new RepositoryConnectorException("Failed to connect to WITSML Server", se);
            }
            if (context == null) {
                throw new Exception("The server does not respond with this URL");
            }
            soap = null;

        } else if (wcd.isNullSource()) {
            // A null source defaults to version 1.3.1. When no branch matches, the context stays
            // unchanged.
            context = WITSMLContext.VERSION_1_3_1;
        }
        // Every path that does not throw returns true, so failures show up only as exceptions.
        return true;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isConnected() {
        return (treemodel != null);
    }

    /**
     * @return the treemodel
     */
    public TreeModel getTreeModel() {
        return treemodel;
    }

    /**
     * @param treemodel the treemodel to set
     */
    public void setTreeModel(TreeModel treemodel) {
        this.treemodel = treemodel;
    }

    /**
     * Reading from the store is not supported.
     *
     * @param response  data source-specific configuration for the read operation
     * @return never returns
     * @throws UnsupportedOperationException always
     */
    public Object readFromStore(Map response) throws DataSourceException {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public boolean writeObjectsToRepository(Collection<WITSMLDocumentPart> objects) {
        // Any failure in writeToStore becomes false here, and the cause is lost to the caller.
        try {
            writeToStore(objects, null);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the specified Collection of Documents to a file, the clipboard or the server.
     *
     * @param input  Collection of objects, each to be rendered as content of a document
     * @param params  writer-specific, essentially data sink-specific, parameters
     * @throws DataSinkException
     */
    public synchronized void writeToStore(Collection input, Map params) throws DataSinkException {
        // Empty input is rejected before the connection data is even read.
        if (input == null || input.size() == 0) {
            throw new DataSinkException("No objects to write to repository");
        }
        WITSMLConnectionData wcd = (WITSMLConnectionData) getConnectionData();
        // File and clipboard targets receive all objects through one writer as a single stream.
        // The server branch sends each document in its own call.
        if (wcd.isFile() || wcd.isClipboard()) {
            PrintWriter pw = null;
            String target = null;
            try {
                if (wcd.isFile()) {
                    File wcdFile = new File(wcd.getFilename());
                    target = wcdFile.toString();
                    // Output is UTF-8, and opening the FileOutputStream truncates an existing
                    // file.
                    pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(wcdFile), "UTF8")));
                    wcdFile = null;
                } else {
                    target = "Clipboard";
                    pw = new PrintWriter(new BufferedWriter(new ClipboardWriter()));
                }
                // The writer uses the current context, so the version chosen in
                // establishConnection decides the output format.
                WITSMLWriter writer = new WITSMLWriter(pw, context, true, true, true, true);
                writer.printDocuments(input);
                writer.close();
                writer = null;
                // Nulling the writer after a successful close keeps the finally block from closing
                // it again. On failure, finally closes whatever was opened.
                pw = null;
            } catch (IOException ioex) {
                throw new DataSinkException("Cannot write to: " + target, ioex);
            } catch (Exception ex) {
                throw new DataSinkException("Error converting WITSML objects to XML", ex);
            } finally {
                if (pw != null) {
                    try {
                        pw.close();
                    } catch (Exception ex) {
                    }
                }
            }
        } else { // Server
            try {
                Iterator iter = input.iterator();
                WITSMLSoap soap = getSoapConnector();
                String docName = null;
                while (iter.hasNext()) {
                    WITSMLDocumentPart doc = null;
                    try {
                        doc = ((WITSMLDocumentPart) (iter.next()));
                        docName = doc.getName();
                        // A plural container name is made singular for the store call, for example
                        // "wells" becomes "well" and "trajectorys" becomes "trajectory". The
                        // plural flag also sets the print option.
                        boolean plural = docName.toLowerCase().endsWith("s");
                        if (plural) {
                            docName = docName.substring(0, docName.length() - 1);
                        }
                        String entity = WITSMLDocumentPart.print(doc, context, !plural, true, true);
                        soap.addToStore(docName, entity);
                    } catch (Exception ex) {
                        // The first failing document stops the loop, while documents sent before
                        // it stay in the store. The outer catch then wraps this exception once
                        // more.
                        throw new DataSinkException("Adding Data to Store Failed", ex);
                    } finally {
                        doc = null;
                    }
                }
            } catch (Exception ex) {
                throw new DataSinkException("Error writing WITSML objects to Store", ex);
            }
        }
    }

    /**
     * For each selected node holding a WITSMLDocumentPart, walks up to the root and gathers every
     * ancestor part's id, keyed by part name, into one item. Items for the same object are merged
     * so their curves become curve1, curve2 and so on. Unless a realtime part was seen, all items
     * must share the first item's well and wellbore. Each item is finally prefixed with the
     * connection ID parameters when requested.
     */
    public Set<SubscriptionDataDescriptionItem> getSubscriptionDataDescription(
        Collection<TreeNode> selectedNodes,
        boolean bSendConnectDetails) throws Exception {

        // Set if any selected path contains a realtime part; it then turns off the shared well and
        // wellbore check for all items.
        boolean bRealtime = false;
        // The TreeSet orders items by their natural ordering and drops items that compare as
        // equal.
        Set<SubscriptionDataDescriptionItem> descList = new TreeSet<SubscriptionDataDescriptionItem>();
        if (selectedNodes == null || selectedNodes.size() == 0) {
            throw new Exception("No tree nodes provided to create URLs from.");
        } else {
            // Keyed by the concatenated ids of the non-curve ancestors, so curves of one log map
            // to one key. Insertion order is kept.
            Map<String, SubscriptionDataDescriptionItem> validNodes = new LinkedHashMap<String, SubscriptionDataDescriptionItem>();
            // Taken from the first accepted item only; every later key must start with it.
            String parentUri = null;
            for (TreeNode n : selectedNodes) {
                DefaultMutableTreeNode itemNode = (DefaultMutableTreeNode) n;
                SubscriptionDataDescriptionItem item = null;
                // Only the starting node must hold a part. Ancestors without one are simply passed
                // through during the walk.
                if (!(itemNode.getUserObject() instanceof com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart)) {
                    // SELECTED NODE IS NOT WITSML
                    continue;
                }
                String curveUri = null;
                // Leaf-to-root walk. Take curve c1 under log L1 under wellbore WB1 under well W1:
                // the item gets curve=c1, log=L1, wellbore=WB1, well=W1. The key grows by
                // prepending ids: "L1", then "WB1L1", then "W1WB1L1".
                while (itemNode != null) {
                    WITSMLDocumentPart doc = (itemNode.getUserObject() instanceof WITSMLDocumentPart)
                        ? (WITSMLDocumentPart) itemNode.getUserObject() : null;
                    if (doc != null) {

                        //logCurveInfo and channel parts are both keyed as curve
                        String s = ("logCurveInfo".equals(doc.getName()) || "channel".equals(doc.getName())) ? "curve" : doc.getName();
                        // The item is created at the first part found on the path and filled by
                        // every later ancestor.
                        item = (item == null) ? new SubscriptionDataDescriptionItem() : item;
                        String objectId = null;

                        if ("realtime".equals(doc.getName())) {
                            // realtime parts carry the well, wellbore and source ids as attributes
                            if (doc.getAttribute("uidWell") != null) {
                                item.put("well", doc.getAttribute("uidWell"));
                            }
                            if (doc.getAttribute("uidWellbore") != null) {
                                item.put("wellbore", doc.getAttribute("uidWellbore"));
                            }
                            if (doc.getAttribute("uidSource") != null) {
                                item.put("source", doc.getAttribute("uidSource"));
                            }
                            bRealtime = true;
                        }

                        if (doc.getName().equals("log")) {
                            String idxType = null;
                            String name = null;
                            String runNum = null;
                            // Version 1.2.0 uses nameLog and nests indexType and runNumber under
                            // logHeader; other versions hold name, indexType and runNumber
                            // directly on the log.
                            if (context == WITSMLContext.VERSION_1_2_0) {
                                WITSMLDocumentPart logHeader = doc.getPart("logHeader");
                                name = doc.getPart("nameLog").getTextdata();
                                idxType = logHeader.getPart("indexType").getTextdata();
                                runNum = (logHeader.hasPart("runNumber")) ? logHeader.getPart("runNumber").getTextdata() : null;
                            } else {
                                idxType = doc.getPart("indexType").getTextdata();
                                runNum = (doc.hasPart("runNumber")) ? doc.getPart("runNumber").getTextdata() : null;
                                name = doc.getPart("name").getTextdata();
                            }
                            // A run number is appended to the display name, so name "Main" with
                            // run "2" becomes "Main (Run 2)".
                            name = (runNum != null) ? name + " (Run " + runNum + ")" : name;
                            item.put("idxType", idxType);
                            item.put("logName", name);
                        } else if (doc.getName().equals("trajectory")) {
                            String name = null;
                            if (context == WITSMLContext.VERSION_1_2_0) {
                                name = doc.getPart("nameTraj").getTextdata();
                            } else {
                                name = doc.getPart("name").getTextdata();
                            }
                            item.put("trajName", name);
                        } else if (doc.getName().equals("wellbore")) {
                            String name = null;
                            if (context == WITSMLContext.VERSION_1_2_0) {
                                name = doc.getPart("nameWellbore").getTextdata();
                            } else {
                                name = doc.getPart("name").getTextdata();
                            }
                            item.put("wbName", name);
                        }

                        // The part's id goes under its mapped name, so a realtime part also adds a
                        // "realtime" key.
                        objectId = doc.getId();
                        item.put(s, objectId);
                        if (!s.equals("curve")) {
                            // Curve ids are left out of the key so that several curves of one log
                            // collapse into one entry.
                            curveUri = (curveUri == null) ? objectId : objectId + curveUri;
                        }
                    }
                    itemNode = (DefaultMutableTreeNode) itemNode.getParent();
                }	//ends while

                if (item != null) {
                    if (parentUri == null) {
                        String wellId = item.get("well");
                        String wellboreId = item.get("wellbore");
                        // With the trace above, parentUri is "W1" + "WB1" = "W1WB1".
                        parentUri = wellId + wellboreId;
                    }
                    // Same object already collected: merge its curves into this item
                    if (validNodes.get(curveUri) != null) {
                        int curveNum = 1;
                        if (item.get("curve") != null) {
                            String cid = item.get("curve");
                            item.remove("curve");
                            item.put("curve" + curveNum++, cid);
                        }
                        SubscriptionDataDescriptionItem pItem = validNodes.get(curveUri);
                        Set<String> props = (Set<String>) (Set) pItem.getSubscriptionProperties().keySet();
                        for (String key : props) {
                            if (key.startsWith("curve")) {
                                item.put("curve" + curveNum++, pItem.get(key));
                            }
                        }
                        // Removing before putting moves the merged entry to the end of the
                        // insertion order, instead of only replacing its value in place.
                        validNodes.remove(curveUri);
                        validNodes.put(curveUri, item);
                    } else {
                        validNodes.put(curveUri, item);
                    }
                }
            }	//end for iterator

            SubscriptionDataDescriptionItem item = null;
            // Connection identification parameters, which may be null; they are copied into each
            // item only when bSendConnectDetails is set.
            Map connParams = ((WITSMLConnectionData) getConnectionData()).getID();
            for (Iterator<String> uris = validNodes.keySet().iterator(); uris.hasNext();) {
                String curveUri = uris.next();
                // Example: with parentUri "W1WB1", the key "W2WB3L7" fails and the whole request
                // is rejected.
                if (!bRealtime && !curveUri.startsWith(parentUri)) {
                    throw new RepositoryConnectorException("Multiple selected objects must share the same well and wellbore.");
                }
                item = validNodes.get(curveUri);
                if (connParams != null) {
                    // Make subscriptionDataDescriptionItem with URI
                    // properties
                    Iterator iter = connParams.entrySet().iterator();
                    // Connection parameters go into a fresh item first and the collected
                    // properties are added after them. With bSendConnectDetails false, the result
                    // holds only the item's own properties.
                    SubscriptionDataDescriptionItem connItem = new SubscriptionDataDescriptionItem();
                    while (iter.hasNext()) {
                        Map.Entry e = (Map.Entry) iter.next();
                        if (bSendConnectDetails && !reservedItems.contains(e.getKey())) {
                            connItem.put((String) e.getKey(), (String) e.getValue());
                        }
                    }
                    connItem.putAll(item);
                    item = connItem;
                    connItem = null;
                }
                descList.add(item);
                item = null;
            }
        }
        return descList;

    }

    @Override
    public void setURL(String url) throws RepositoryConnectorException {

        URI uri = null;

        try {
            // The connection data is replaced before connecting, so it stays replaced even when
            // the connection then fails.
            uri = new URI(url);
            setConnectionData(new WITSMLConnectionData(uri));
            boolean bConn = false;
            try {
                bConn = establishConnection();
            } catch (FileNotFoundException fnfe) {
                // Don't throw for data sources that might be clipboard paste
                // with undefined endpoint uri
            } catch (Exception ex) {
                throw new RepositoryConnectorException("Failed to Connect to Repository!!", ex);
            }
            if (!bConn) {
                System.err.println("Failed to establish connection");
            }
        } catch (URISyntaxException use) {
            // Only the URL text is reported; the syntax exception's cause is not attached.
            throw new RepositoryConnectorException("Invalid URL supplied: " + url);
        }
    }

    public static String getSoapURL(WITSMLConnectionData cd) {
        StringBuffer sURL = new StringBuffer();
        try {
            sURL.append("http" + ((cd.isSSL()) ? "s" : "") + "://");
            if (!(cd.getUserName() == null || cd.getUserName().length() == 0)) {
                sURL.append(cd.getUserName());
                if (!(cd.getPassword() == null || cd.getPassword().length() <= 0)) {
                    sURL.append(":" + cd.getPassword());
                }
                sURL.append("@");
            }
            sURL.append(cd.getHostName());

            // A port of zero or less is left out so the scheme's default port applies.
            if (cd.getPortNumber() > 0) {
                sURL.append(":" + cd.getPortNumber());
            }
            sURL.append(cd.getPath());

            // With a query string the version parameters are joined with "&"; without one they
            // start the query with "?".
            if (cd.getQueryString() != null) {
                sURL.append("?");
                sURL.append(cd.getQueryString());
                if (cd.getID() != null) {
                    String version = cd.getID().get("VERSION");
                    if (version != null) {
                        sURL.append("&pgquery=start&" + "VERSION=" + version);
                    }
                }
            } else if (cd.getID() != null) {
                String version = cd.getID().get("VERSION");
                if (version != null) {
                    sURL.append("?pgquery=start&" + "VERSION=" + version);
                }
            }
        } catch (Exception ex) {
            // On any exception the URL built so far is returned rather than an error.
            ex.printStackTrace();
            return sURL.toString();
        }
        return sURL.toString();
    }

    /**
     * Get the soap URL for the Connection Data
     *
     * @return a URL
     */
    public String getSoapURL() {
        // Uses the connection data current at call time, so setURL changes the result.
        WITSMLConnectionData cd = (WITSMLConnectionData) getConnectionData();
        return getSoapURL(cd);
    }

    /**
     *
     * @param path string of File path
     * @return the WITSMLContext found
     * @throws UnknownWITSMLVersionException
     */
    public static WITSMLContext getContextFromFile(String path) throws UnknownWITSMLVersionException {
        InputSource in = null;
        try {
            in = new InputSource(new BufferedReader(new FileReader(new File(path))));
        } catch (FileNotFoundException fnfx) {
            // A missing file is reported as an unknown version rather than as an I/O error.
            throw new UnknownWITSMLVersionException("Couldn't determine API version from file");
        }
        DynamicWitsmlParser dwp = new DynamicWitsmlParser();
        dwp.parse(in);
        return dwp.getWitsmlContext();
    }

    /**
     * @param headersOnly the headersOnly to set
     */
    public void setTrajectoryHeadersOnly(boolean headersOnly) {
        this.headersOnly = headersOnly;
    }

    /**
     * @return the headersOnly
     */
    public boolean getTrajectoryHeadersOnly() {
        return headersOnly;
    }

    /**
     * @param context the context to set
     */
    public void setContext(WITSMLContext context) {
        // A context set here survives the server branch of establishConnection, but the file and
        // clipboard source branches overwrite it.
        this.context = context;
    }

    public WITSMLContext getContext() {
        return context;
    }

    @Override
    public DataSource getDataSource() {
        // The connector serves as its own data source and data sink.
        return this;
    }

    @Override
    public DataSink getDataSink() {
        return this;
    }

    public Collection<MapItemType> getMapItemTypes() {
        // Returns the shared static collection itself, so a change by one caller affects every
        // instance.
        return itemTypes;
    }

    public MapItem createMapItemOfType(MapItemType type) throws MapContextException {
        if (itemTypes.contains(type)) {
            // Each map item is bound to this connector as its data source.
            return new WITSMLMapItem(type, getDataSource());
        }
        throw new MapContextException(type + " unsupported!");
    }

    public Collection<MapContextType> getMapContextTypes() {
        return contextTypes.keySet();
    }

    public MapItemGroup createMapItemGroupForMapContextType(MapContextType type) throws MapContextException {
        // An unlisted context type throws. LOG_PRESSURE, for example, yields a group of WITSML_LOG
        // items.
        Collection<MapItemType> types = contextTypes.get(type);
        if (types == null) {
            throw new MapContextException(type + " unsupported!");
        }
        return new MapItemContextGroup(this, types, type);
    }

    @Override
    public DefaultMutableTreeNode getObjectFromURL(String url) throws RepositoryConnectorException {

        // Sinks return null before any argument is checked.
        if (isDataSink()) {
            return null;
        }

        if (url == null) {
            throw new RepositoryConnectorException("No URL specified to obtain an object from.");
        }
        if (getTreeModel() == null) {
            throw new RepositoryConnectorException("No tree model is available in this connector.");
        }
        // The cast sits outside the try, so a different tree model type throws ClassCastException
        // rather than RepositoryConnectorException.
        WITSMLTreeModel wtm = (WITSMLTreeModel) getTreeModel();
        DefaultMutableTreeNode node = null;
        try {
            node = (DefaultMutableTreeNode) wtm.getObjectFromURI(url);
        } catch (Exception ex) {
            // Only the message is kept; the original exception is not chained.
            throw new RepositoryConnectorException(ex.getMessage());
        }
        return node;
    }

    public WITSMLDocumentPart getWitsmlFilePart() {
        return WitsmlFilePart;
    }

    public void setWitsmlFilePart(WITSMLDocumentPart witsmlFilePart) {
        WitsmlFilePart = witsmlFilePart;
    }

    public WITSMLSoap getSoapConnector() throws Exception {
        if (soapConnector == null) {
            // Built once from the URL and context of this moment. In establishConnection's server
            // branch the context may still be null here.
            soapConnector = WITSMLSoap.getInstance(getSoapURL(), context);
        }
        return soapConnector;
    }

    public void setSoapConnector(WITSMLSoap soapConnector) {
        this.soapConnector = soapConnector;
    }

    @Override
    public String generateRepositoryID() {
        WITSMLConnectionData cd = (WITSMLConnectionData) getConnectionData();
        Map connParams = null;
        String id = null;
        // Files get the hash code of the filename string. Servers get "wellbore@host", such as
        // "wb7@h", or just the host name when no wellbore parameter exists.
        if (cd.isFile()) {
            id = Integer.toString(cd.getFilename().hashCode());
        } else {
            connParams = cd.getID();
            String wellbore = (connParams != null) ? (String) connParams.get("wellbore") : null;
            id = (wellbore != null) ? (wellbore + "@" + cd.getHostName()) : cd.getHostName();
        }
        cd = null;
        connParams = null;
        return id;
    }

    public static boolean checkHeader(String header) {
        // True exactly when determineHeaderVersion finds a version.
        RepositoryVersion version = determineHeaderVersion(header);
        return version != null;
    }

    /**
     * Parses the header text with SAX and stops at the first element by throwing a SAXException,
     * which the outer catch swallows. The result is whatever the handler stored as its match.
     */
    public static RepositoryVersion determineHeaderVersion(String potentialHeader) {
        HeaderHandler handler = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // no external entities or DTDs are loaded from the header text
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = spf.newSAXParser();
            handler = new HeaderHandler() {

                // Container tags accepted as a WITSML root; only the first element of the header
                // is compared with them.
                private String[] VALID_TAGS = {"bhaRuns", "cementJobs", "convCores", "dtsInstalledSystems",
                        "dtsMeasurements", "fluidsReports", "formationMarkers", "logs", "messages", "mudLogs",
                        "opsReports", "realtimes", "rigs", "risks", "sidewallCores", "surveyPrograms", "targets",
                        "trajectorys", "trajectoryStations", "tubulars", "wbGeometrys", "wells", "wellbores",
                        "wellLogs", "WITSMLComposite"};

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes)
                    throws SAXException {
                    WITSMLContext version = null;
                    String cleanName = extractElementTagName(uri, localName, name);
                    for (int i = 0; i < VALID_TAGS.length; i++) {
                        if (cleanName.equals(VALID_TAGS[i])) {
                            if (attributes != null) {
                                String attr, value;
                                WITSMLContext[] versions = WITSMLContext.VERSIONS;
                                // Attributes are checked in order, and the first one that yields a
                                // version wins, because later ones are skipped once version is
                                // set.
                                for (int j = 0, len = attributes.getLength(); j < len; j++) {
                                    attr = attributes.getQName(j);
                                    value = attributes.getValue(j);
                                    if (version == null) {
                                        if (attr.equals("xmlns")) {
                                            for (int k = 0, len2 = versions.length; k < len2; k++) {
                                                if (versions[k].getXmlnsWitsml().equals(value)) {
                                                    version = versions[k];
                                                    break;
                                                }
                                            }
                                        } else if (attr.equals("version")) {
                                            // An unrecognised version string is ignored so the
                                            // other attributes can still decide.
                                            try {
                                                version = WITSMLContext.getContext(value);
                                            } catch (Exception ex) {
                                            }
                                        } else if (attr.equals("xsi:schemaLocation")) {
                                            // schemaLocation holds space-separated tokens, so "ns
                                            // loc" is split and each token is compared with every
                                            // version's schema location.
                                            outer:
                                            for (int k = 0, len2 = versions.length; k < len2; k++) {
                                                for (int a = 0, len3 = value.split(" ").length; a < len3; a++) {
                                                    if (versions[k].getXsiLocation().equals(value.split(" ")[a])) {
                                                        version = versions[k];
                                                        break outer;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }	//end for each attributes
                                // If no attribute matched, the element's namespace URI is compared
                                // with each version's namespace.
                                if (version == null) {
                                    for (int k = 0, len2 = versions.length; k < len2; k++) {
                                        if (versions[k].getXmlnsWitsml().equals(uri)) {
                                            version = versions[k];
                                            break;
                                        }
                                    }
                                }
                            }
                            // A matching tag stores its result even when it is null, meaning no
                            // version could be determined.
                            match = version;
                            // Throwing ends parsing at once, so no more of the header is read.
                            throw new SAXException("Finished processing");
                        }
                    }	//end for each valid tag
                    // A first element not in the list also stops parsing, and the stored match is
                    // left untouched.
                    throw new SAXException("Finished processing");
                }
            };
            InputSource src = new InputSource(new StringReader(potentialHeader));
            parser.parse(src, handler);
            parser = null;
            src = null;
        } catch (Exception e) {
        }
        // The handler is null only if the parser factory or parser could not be set up.
        if (handler != null) {
            return (WITSMLContext) handler.getMatch();
        }
        return null;
    }
}
