/*
 * Builds a Swing tree of WITSML data and expands it on demand, drawing either on a WITSML server
 * through SOAP queries or on a file or clipboard document already held in memory. For a server,
 * getChildrenOfNode builds one query per child template, parses each response into a
 * WITSMLDocumentPart and passes it to createTreeNodes; local sources use the loaded document part
 * instead. createTreeNodes picks WitsmlTreeMetaData from the node or from the static lookupIndex,
 * and createNodes invokes the expand method that entry names by reflection. Expand methods reuse
 * children with equal user objects, so expanding again adds only new parts. getObjectFromURI
 * follows the same expansion to resolve well, wellbore, log, trajectory and curve identifiers.
 */
package com.vallavio.aberdeen.interop.witsml.selector;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.InteropTreeNode;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoap;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.templates.RealtimeTemplates;
import com.vallavio.aberdeen.interop.witsml.templates.WITSMLTemplates;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Level;
import org.xml.sax.InputSource;

/**
 * A {@link com.vallavio.aberdeen.interop.model.InteropTreeModel
 * }implementation for WITSML data. This model may be used as a representation
 * of an entire WITSML repository living on a WITSML server, or one of the local
 * types; WITSML format files or clipboards
 *
 */
public class WITSMLTreeModel extends InteropTreeModel {

    private static final long serialVersionUID = 3832899957698082609L;
    /**
     * Schema context used to build queries and parse responses, null until getContext or the first
     * server expansion sets it. Whichever runs first decides the value: getContext stores
     * VERSION_DEPRECATED, and getChildrenOfNode then no longer takes the context from the SOAP
     * connector.
     */
    private WITSMLContext context = null;
    /**
     * When true, a server root expansion also runs the basic realtime template query under the
     * object name realtimes.
     */
    private boolean isWMLP = false;
    /**
     * Class instantiated reflectively for each created node. It needs a public no-argument
     * constructor and must extend DefaultMutableTreeNode; the expand methods and getChildrenOfNode
     * cast nodes to InteropTreeNode, so those paths need that type.
     */
    private Class treenodeClass = DefaultMutableTreeNode.class;
    private Exception lastexception = null;
    /**
     * Cached root, built by the first getRoot call unless setRoot supplied one earlier.
     */
    private DefaultMutableTreeNode rootnode = null;
    /**
     * Regular expression that expandWellsNode applies to well descriptors; null turns the filter
     * off.
     */
    private String wellFilter = null;
    /**
     * Static, so one map serves every model instance: it maps a document part name to the metadata
     * that decides how that part expands. It is declared before the static block at the end of the
     * class, so it already exists when that block fills it.
     */
    static HashMap<String, WitsmlTreeMetaData> lookupIndex = new HashMap<String, WitsmlTreeMetaData>();

    /**
     * A null node class selects InteropTreeNode, the type getChildrenOfNode casts every node to.
     */
    public WITSMLTreeModel(Class treenodeClass) {
        super();
        if (treenodeClass == null) {
            this.treenodeClass = com.vallavio.aberdeen.interop.InteropTreeNode.class;
        } else {
            this.treenodeClass = treenodeClass;
        }
    }

    /**
     * Keeps DefaultMutableTreeNode as the node class. A repository connector must be set before
     * getRoot or getChildrenOfNode, since both read it.
     */
    public WITSMLTreeModel() {
        super();
    }

    /**
     * setRepositoryConnector must leave repository non-null, otherwise construction fails, so a
     * model built this way always has a connector.
     */
    public WITSMLTreeModel(WITSMLConnector connector, Class treenodeClass) throws Exception {
        super();
        setRepositoryConnector(connector);
        if (repository == null) {
            throw new Exception("WITSML tree model requires a connector to operate.");
        }
        if (treenodeClass == null) {
            this.treenodeClass = com.vallavio.aberdeen.interop.InteropTreeNode.class;
        } else {
            this.treenodeClass = treenodeClass;
        }
    }

    public void setWMLP(boolean isWMLP) {
        this.isWMLP = isWMLP;
    }

    public boolean isWMLP() {
        return isWMLP;
    }


    /**
     * Falls back to VERSION_DEPRECATED when nothing has set the context yet, and keeps that value
     * for later calls.
     */
    public WITSMLContext getContext() {
        if (this.context == null) {
            try {
                this.context = WITSMLContext.VERSION_DEPRECATED;
            } catch (Exception e) {
            }
        }
        return context;

    }

    /**
     * A node that is not a DefaultMutableTreeNode fails the cast: the stack trace is printed and
     * the old root stays. Passing null clears the cache, so getRoot rebuilds the root.
     */
    public void setRoot(TreeNode node) {
        try {
            rootnode = (DefaultMutableTreeNode) node;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the root once and labels it with a String: the file name for a file, clipboard for a
     * clipboard, or the SOAP store name, with Witsml server kept if the name lookup throws. Any
     * failure, including a missing connector, prints the trace and returns null without caching
     * anything. getChildrenOfNode treats this parentless String root as the top of the repository.
     */
    public Object getRoot() {

        if (rootnode == null) {

            try {

                // Reflective creation, so treenodeClass must be instantiable with no arguments.
                rootnode = (DefaultMutableTreeNode) (treenodeClass.newInstance());
                WITSMLConnectionData connectionData = (WITSMLConnectionData) repository.getConnectionData();
                if (connectionData.isFile()) {
                    rootnode.setUserObject(connectionData.getFilename());
                } else if (connectionData.isClipboard()) {
                    rootnode.setUserObject("clipboard");
                } else {
                    String storeName = "Witsml server";
                    try {
                        storeName = ((WITSMLConnector) (this.repository)).getSoapConnector().getStoreName();
                    } catch (Exception e) {
                    }
                    rootnode.setUserObject(storeName);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        return rootnode;
    }

    /**
     * Leaf status follows allowsChildren rather than the current child count, so an unexpanded
     * well still shows as expandable; createNewNode sets this flag from the metadata.
     */
    public boolean isLeaf(Object treeNode) {
        return !((javax.swing.tree.DefaultMutableTreeNode) treeNode).getAllowsChildren();
    }

    /**
     * Decides what to expand from the user object. Connection data, a parentless root label or a
     * null treeNode means the top level, with part left null. A document part means that part's
     * children. A String label on a non-root node, such as a group or log-type folder, returns the
     * children it already holds and issues no query.
     */
    public java.util.Collection getChildrenOfNode(Object treeNode) throws Exception {
        WITSMLDocumentPart part = null;
        InteropTreeNode node = (InteropTreeNode) treeNode;
        int wasPartialLogData = 0;
        if (treeNode != null) {
            Object userObject = node.getUserObject();

            if (userObject == null) {
                throw new Exception("No user object specified for Node : " + node.toString());
            }

            if (userObject instanceof WITSMLConnectionData) {
                part = null;
            } else if (userObject instanceof WITSMLDocumentPart) {
                part = (WITSMLDocumentPart) userObject;
            } else if (userObject instanceof String && node.getParent() != null) {
                // Folder nodes are filled by the expand method of their parent, so their current
                // children are the complete answer.
                int childCount = node.getChildCount();
                Vector thenodes_ = new Vector(childCount);
                for (int i=0; i<childCount; i++) thenodes_.add(node.getChildAt(i));
                return thenodes_;
             }
        }
        // One parser serves every template response in the server loop below.
        DynamicWitsmlParser parser = new DynamicWitsmlParser();

        WITSMLConnector repository = ((WITSMLConnector) (this.repository));
        WITSMLConnectionData connectionData = (WITSMLConnectionData) repository.getConnectionData();
        // Local sources hold the whole document in memory, so no query is sent. Expansion works on
        // the part in the node, or on the connector's file part for the root.
        if (connectionData.isFile() || connectionData.isClipboard() || connectionData.isNullSource()) {

            // load data from  file or clipboard
            Collection treenodes = null;
            if (treeNode != null) {
                if (part == null) {
                    // Only a node whose runtime class name ends with PublisherTreeNode reconnects
                    // and starts from the file part. Other nodes without a part depend on metadata
                    // already attached to them, which createTreeNodes reads.
                    if (treeNode.getClass().getName().endsWith("PublisherTreeNode")) {
                        if (!repository.establishConnection()) {
                            throw new RepositoryConnectorException("Failed to connect to WITSML file" + connectionData.getFilename());
                        }
                        treenodes = createTreeNodes(node, ((WITSMLConnector) (this.repository)), repository.getWitsmlFilePart(), treenodeClass);
                    } else {
                        treenodes = createTreeNodes(node, ((WITSMLConnector) (this.repository)), part, treenodeClass);
                    }
                } else {
                    treenodes = createTreeNodes(node, ((WITSMLConnector) (this.repository)), part, treenodeClass);
                }
            }

            ((InteropTreeNode) treeNode).updateChildren(treenodes);

            return treenodes;


        } else {

            // load data from WITSML server
            // the first step here is the obtain a reference to the appropriate
            // SOAP bridge
        	
            WITSMLSoap soapConnector = ((WITSMLConnector) (this.repository)).getSoapConnector();
            // The context is taken from the SOAP connector once and also given to the connector,
            // so later template builds and parses in this model use the same one.
            if (context == null) {
                context = soapConnector.getContext();

                repository.setContext(context);
            }


            // obtain the set of 'child' templates for the part
            // if no part is specified then these will be root templates
            Collection templates = WITSMLTemplates.createChildTemplates(part, context);
            // Gathers the nodes that the expand methods return. With a null node those nodes are
            // attached nowhere, so this list is the only result, and initialise picks the root
            // from it.
            Collection<InteropTreeNode> treenodes = new Vector<InteropTreeNode>();

            // if there are no templates discard the request and return an empty
            // list
            if (templates == null || templates.size() == 0) {
                InteropLogger.logMessage(getClass(), org.apache.log4j.Level.WARN, "No child nodes defined  method for Object " + part.getName(), null);
                return treenodes;
            } else {
                // For WMLP models, the basic realtime query is added only to the root templates,
                // where part is null.
                if (part == null && this.isWMLP) {
                    templates.add(new String[] { "realtimes",
                            RealtimeTemplates.createBasicRealtimeTemplate(context) });
                }
                // Failures are collected by object name so that one failing query does not stop
                // the others. The map is carried by the exception thrown after the loop.
                HashMap errorMap = new HashMap();
                for (Iterator i = templates.iterator(); i.hasNext();) {
                    // Each template is a pair: index 0 is the WITSML object name sent to the
                    // server, and index 1 is the key for both the enable check and the static
                    // query-building method.
                    String[] templateFields = (String[]) i.next();
                    if (WITSMLTemplates.isObjectEnabled(templateFields[1], context)) {

                        InputSource source = null;
                        Method witsmlTemplateMethod;
                        String objectName = templateFields[0];
                        // A key with no template method is logged and skipped. It does not count
                        // as a failure and never reaches errorMap.
                        witsmlTemplateMethod = WITSMLTemplates.getWitsmlTemplateMethod(templateFields[1]);
                        if (witsmlTemplateMethod == null) {
                            InteropLogger.logMessage(getClass(), Level.ERROR, "No template method for Object " + (templateFields[1]), null);
                            continue;
                        }
                        String xml = null;
                        try {
                            // 2 is the index of the GetFromStore operation
                            if (soapConnector.supportsObjectForOperation(2, objectName)) {
                                // The template method is static, so it is invoked with a null
                                // target. Its arguments are the parent part, the context, null and
                                // FALSE, and it returns the query XML.
                                xml = (String) witsmlTemplateMethod.invoke(null, new Object[] {
                                        part, context, null, Boolean.FALSE});
                                // execute the WITSML query to get the child
                                // objects
                                source = soapConnector.getFromStore(objectName, xml, false);
                            }
                        } catch (Exception e) {
                            // Any failure while building or running the query marks the request as
                            // partial, and the loop moves on to the next template.
                            wasPartialLogData=1;
                            errorMap.put(objectName, e);
                            InteropLogger.logMessage(getClass(), Level.ERROR, "Error executing WITSML query\n " + xml, e);
                            continue;
                        }
                        // if there was no response then
                        // skip this template
                        if (source == null) {
                            // source also stays null when the server does not support the object
                            // for GetFromStore, so those objects are skipped quietly.
                            continue;
                        }

                        // parse into the object model
                        WITSMLDocumentPart parsedPart = parser.parse(source, context);

                        // create the tree nodes
                        Collection nodes = createTreeNodes(node, ((WITSMLConnector) (this.repository)), parsedPart, treenodeClass);
                        /* Add all the new nodes to the tree */

                        if (nodes != null) {
                            treenodes.addAll(nodes);
                        }
                    }
                }
                // Thrown only after every template has run. Nodes from successful queries have
                // already been created, and where node is non-null the expand methods have
                // attached them, so they stay in the tree even though the caller gets the
                // exception instead of this list.
                if (wasPartialLogData!=0) {
                    throw new WITSMLTreeDataRequestException(errorMap);
                }
                return treenodes;
            }

        }

    }

    /**
     * Worker method that creates child nodes under the given node from the
     * supplied document part and returns a collection of new tree nodes
     *
     * @param node
     * @param connector
     * @param part
     * @param nodeClass
     * @return the created tree nodes, or null if no meta data applies
     */
    public Collection createTreeNodes(InteropTreeNode node, WITSMLConnector connector, WITSMLDocumentPart part, Class nodeClass) {
        // Metadata stored on the node takes precedence over a lookup by part name. Example: a
        // server response part named wells finds wellMetaData in lookupIndex, so expandWellsNode
        // builds its children. If neither source supplies metadata, nothing is created and null is
        // returned.
        WitsmlTreeMetaData metaData = null;

        // if a meta data value is already set in the node then use that
        // otherwise determine how the node is created by querying the object
        // type
        if (node != null && node.getMetaData() != null) {
            metaData = (WitsmlTreeMetaData) node.getMetaData();
        } else if (part != null) {
            metaData = (WitsmlTreeMetaData) getLookupIndex().get(part.getName());
        }
        Collection treenodes = null;
        if (metaData != null) {
            treenodes = createNodes(node, metaData, part, connector, nodeClass);

        }

        return treenodes;
    }

    /**
     * Utility method that initialises a new instance of a supplied tree node
     * class
     *
     * @param userObject
     * @param c
     * @param allowsChildren
     * @return the newly created tree node object
     */
	public static DefaultMutableTreeNode createNewNode(Object userObject, Class c, boolean allowsChildren) {

        javax.swing.tree.DefaultMutableTreeNode newTreeNode = null;
        try {
            // Instantiates the node class reflectively, then sets the user object and the
            // allowsChildren flag that isLeaf reports.
            newTreeNode = (javax.swing.tree.DefaultMutableTreeNode) c.newInstance();
            newTreeNode.setUserObject(userObject);
            newTreeNode.setAllowsChildren(allowsChildren);
        } catch (IllegalAccessException | InstantiationException e) {
            // If instantiation fails, a plain DefaultMutableTreeNode holding the user object is
            // returned instead; that constructor leaves allowsChildren true whatever was
            // requested.
            newTreeNode = new javax.swing.tree.DefaultMutableTreeNode(userObject);
        }
        return newTreeNode;
    }

    /**
     * Simple accessor to external associatesd tree node class type
     *
     * @return
     */
    public Class getTreeNodeClass() {
        return treenodeClass;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#getObjectFromURI(java.lang.String)
     */
    @Override
    public Object getObjectFromURI(String uri) throws Exception {
        // Resolves a URI whose query names a well, then optionally a wellbore, a log or
        // trajectory, and curves, by expanding the tree level by level from the root. Example:
        // well=W1 and wellbore=B1 return the wellbore node with uid B1 under well W1; adding
        // log=L1 and curve1=GR returns the curve nodes labelled GR in that log. A model without a
        // connector gets one built from the URI.
        WITSMLConnectionData connectionData = null;
        Map criteria = null;

        // Any exception from URI parsing, connector creation or getSoapURL is rethrown as a
        // generic bad-URI exception, and the original cause is not kept.
        try {
            connectionData = new WITSMLConnectionData(new URI(uri));
            if (this.repository == null) {
                this.setRepositoryConnector(new WITSMLConnector(connectionData));
            }
            //Dont forget to null check this map -- URI may not contain one
            criteria = connectionData.getID();
            WITSMLConnector.getSoapURL(connectionData);
            /*
			 * criteria is generated from the query string. If empty, need to bail out
			 * since not expected.
             */
            if (criteria == null || (criteria.size() == 2 && criteria.get("VERSION") != null && criteria.get("pgquery") != null)) {
                // A criteria map with exactly the two entries VERSION and pgquery names no object,
                // so null is returned without any search.
                return null;
            }
        } catch (Exception e) {
            throw new Exception("Cannot create connection data from provided URI: " + uri);
        }

        boolean foundIt = false;
        // The search starts at the root; its children are loaded by previewFirstDataChild on the
        // way down.
        DefaultMutableTreeNode tempRoot = (DefaultMutableTreeNode) getRoot();

        /*
		 * OK, the user specified something. It must be a well, and generally
		 * that's all that we want. But could be a log, which would have more
		 * children. In that case we want to return all children of that log.
         */
        if (criteria.get("well") == null) {
            throw new Exception("No object specified for retrieval with URI: " + uri);
        }
        DefaultMutableTreeNode wellNode;
        /*
		 * Find the first well node and search through its siblings for the
		 * requested well.
         */
        if ((wellNode = previewFirstDataChild(tempRoot, "well")) == null) {
            throw new Exception("No wells were found at URI: " + uri);
        } else {
            // All wells are siblings under one group, so the parent's children are scanned by
            // index. Each is matched on its uid attribute if it has one, otherwise on uidWell.
            for (int i = 0; (i < wellNode.getSiblingCount()); i++) {
                DefaultMutableTreeNode sib = (DefaultMutableTreeNode) wellNode.getParent().getChildAt(i);
                WITSMLDocumentPart nodeBeingInspected = (WITSMLDocumentPart) sib.getUserObject();
                String uid = null;
                if (nodeBeingInspected.getAttributes().containsKey("uid")) {
                    uid = "uid";
                } else {
                    uid = "uidWell";
                }
                if (uid == null) {
                    throw new Exception("No well identifier contained in map");
                }
                if (((String) criteria.get("well")).toString().equals(nodeBeingInspected.getAttribute(uid))) {
                    tempRoot = sib;
                    foundIt = true;
                    break;
                }
            }
        }

        if (foundIt == false) {
            throw new Exception("No well node found with name: " + ((String) criteria.get("well")).toString());
        }

        // Without a wellbore the well node itself is the result, and its children are left to
        // normal expansion.
        if (criteria.get("wellbore") == null) {
            /* We found the well node. We want the full set of children */
            return tempRoot;
        }


        /* Reset control variable */
        foundIt = false;

        /*
		 * Now we try to find the node represented by the wellbore specified
		 * within the well previously found.
         */
        DefaultMutableTreeNode wellboreNode = previewFirstDataChild(tempRoot, "wellbore");
        if (wellboreNode == null) {
            throw new Exception("No wellbore nodes were found.");
        } else {
            // Same scan as for wells, limited to the found well: uid if present, otherwise
            // uidWellbore.
            for (int i = 0; (i < wellboreNode.getSiblingCount()); i++) {
                DefaultMutableTreeNode sib = (DefaultMutableTreeNode) wellboreNode.getParent().getChildAt(i);
                WITSMLDocumentPart nodeBeingInspected = (WITSMLDocumentPart) sib.getUserObject();
                String uid = null;
                if (nodeBeingInspected.getAttributes().containsKey("uid")) {
                    uid = "uid";
                } else {
                    uid = "uidWellbore";
                }
                if (uid == null) {
                    throw new Exception("No wellbore identifier contained in map");
                }
                if (((String) criteria.get("wellbore")).toString().equals(nodeBeingInspected.getAttribute(uid))) {
                    tempRoot = sib;
                    foundIt = true;
                    break;
                }
            }
        }
        if (foundIt == false) {
            throw new Exception("No wellbore found with name: " + ((String) criteria.get("wellbore")).toString());
        }

        // With neither a log nor a trajectory requested, the wellbore node is the result.
        if (criteria.get("log") == null && criteria.get("trajectory") == null) {
            /* We found the wellbore node. We want all of its children */
            return tempRoot;
        }

        boolean logRequested = criteria.get("log") != null;
        boolean trajRequested = criteria.get("trajectory") != null;
        // At least one of the two was given to reach this point, so equal flags (XNOR true) can
        // only mean both were given, and that request is refused.
        boolean bothRequested = !(logRequested ^ trajRequested);

        if (bothRequested == true) {
            throw new Exception("You cannot specify both a log and a trajectory to be retrieved.");
        }


        /* Is the user asking for a log */
        if (criteria.get("log") != null) {

            /* Reset control variable */
            foundIt = false;

            // Logs sit under a Logs group and then a log-type folder built by expandLogsNode, so
            // the first log found is inside the first type folder.
            DefaultMutableTreeNode logNode = previewFirstDataChild(tempRoot, "log");
            if (logNode == null) {
                throw new Exception("No log nodes were found.");
            } else {
                // Logs are matched on the uidLog attribute only.
                for (int i = 0; (i < logNode.getSiblingCount()); i++) {
                    DefaultMutableTreeNode sib = (DefaultMutableTreeNode) logNode.getParent().getChildAt(i);
                    WITSMLDocumentPart nodeBeingInspected = (WITSMLDocumentPart) sib.getUserObject();

                    if (((String) criteria.get("log")).toString().equals(nodeBeingInspected.getAttribute("uidLog"))) {
                        tempRoot = sib;
                        foundIt = true;
                        //Now that we found the log, fetch curves for it.
                        WITSMLSoap soapConnector = ((WITSMLConnector) (this.repository)).getSoapConnector();
                        try {
                          // WITSMLTools.downloadLogCurves is called on the found log part before
                          // the optional curve search. A failure is printed to standard output and
                          // otherwise ignored.
                          WITSMLTools.downloadLogCurves(soapConnector, nodeBeingInspected);                              
                        } catch (Exception e) {
                            System.out.println("WARNING: failed to download log curve information in WITSMLTreeModel.getObjectFromURI()");                            
                        }
                        break;
                    } else {
                        //Now that we didn't find the right log, move over to the
                        //next wellbore's first log if it exists.
                        if (i + 1 == logNode.getSiblingCount()) {
                            // After the last log of one type folder fails to match, the scan moves
                            // to the next folder under the same Logs group and restarts at its
                            // first log. i is set to -1 because the loop increment brings it back
                            // to 0. When no folder follows, getChildAfter returns null, the next
                            // call throws, the loop ends and foundIt stays false.
                            try {
                                DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) logNode.getParent();
                                DefaultMutableTreeNode grandparentNode = (DefaultMutableTreeNode) parentNode.getParent();
                                tempRoot = (DefaultMutableTreeNode) grandparentNode.getChildAfter(parentNode);
                                logNode = (DefaultMutableTreeNode) tempRoot.getFirstChild();
                                i = -1;
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        continue;
                    }
                }
            }
        }
        /* User wants a trajectory */
        else if (criteria.get("trajectory") != null) {

            /* Reset control variable */
            foundIt = false;

            DefaultMutableTreeNode trajNode = previewFirstDataChild(tempRoot, "trajectory");
            if (trajNode == null) {
                throw new Exception("No trajectory nodes were found.");
            } else {
                for (int i = 0; (i < trajNode.getSiblingCount()); i++) {
                    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) trajNode.getParent();
                    DefaultMutableTreeNode sib = (DefaultMutableTreeNode) parent.getChildAt(i);
                    WITSMLDocumentPart nodeBeingInspected = (WITSMLDocumentPart) sib.getUserObject();

                    // Trajectories are matched on uidTraj. Unlike logs, only the siblings of the
                    // first trajectory node are scanned.
                    if (((String) criteria.get("trajectory")).toString().equals(nodeBeingInspected.getAttribute("uidTraj"))) {
                        tempRoot = sib;
                        foundIt = true;
                        break;
                    }
                }
            }
        }

        if (foundIt == false) {
            throw new Exception("Could not find log/trajectory node.");
        }

        /*
		 * If curves were specified, then chances are, user doesn't want the
		 * entire set. Since we know where we are in the chain, just return this
		 * set.
         */
        if (criteria.containsKey("curve1") && criteria.containsKey("log")) {

            /* Container for the log curve nodes */
            Collection units = new Vector();

            //curveTreeNode is the first curve in the log
            DefaultMutableTreeNode curveTreeNode = previewFirstDataChild(tempRoot, "logCurveInfo");
            // Curves are searched only under the log found above. Each criteria key starting with
            // curve, such as curve1=GR and curve2=ROP, is compared with each curve node's display
            // text.
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) curveTreeNode.getParent();
            String mnemonic;
            for (int i = 0; i < parent.getChildCount(); i++) {
                curveTreeNode = (DefaultMutableTreeNode) parent.getChildAt(i);
                for (Iterator iterator = criteria.keySet().iterator(); iterator.hasNext();) {
                    mnemonic = iterator.next().toString();
                    String mnemonicValue = ((String) criteria.get(mnemonic)).toString();
                    // A curve node is added once for every curve key whose value equals its text,
                    // so a repeated value adds the same node more than once.
                    if (mnemonic.startsWith("curve") && curveTreeNode.toString().equals(mnemonicValue)) {

                        units.add(curveTreeNode);
                    }
                }
            }
            return units;
        }

        // Without curve keys, the log or trajectory node is returned. A trajectory request that
        // has curve keys also ends here, because curve filtering needs both curve1 and log.
        return tempRoot;

    }

    /**
     * Expands startNode at once, then searches its children depth first for the first node whose
     * part name equals childNodeName. Label children, whose user object is not a document part,
     * throw on the cast or on getName and are searched recursively instead. The allowThreading
     * flag is cleared for the search and its earlier value is put back before each return.
     */
    private DefaultMutableTreeNode previewFirstDataChild(DefaultMutableTreeNode startNode, String childNodeName) throws Exception {
        if (startNode == null) {
            return null;
        }

        boolean allowThreading = isAllowThreading();
        setAllowThreading(false);
        getChildrenOfNode(startNode);
        DefaultMutableTreeNode tempNode;
        DefaultMutableTreeNode returnedNode = null;
        for (int i = 0; i < this.getChildCount(startNode); i++) {
            tempNode = (DefaultMutableTreeNode) startNode.getChildAt(i);
            WITSMLDocumentPart tempPart = null;
            try {
                tempPart = (WITSMLDocumentPart) tempNode.getUserObject();
                if (tempPart.getName().equals(childNodeName)) {
                    setAllowThreading(allowThreading);
                    return tempNode;
                }
            } catch (Exception e) {
                // not a data node, so search its children
                returnedNode = previewFirstDataChild(tempNode, childNodeName);
                if (returnedNode != null) {
                    setAllowThreading(allowThreading);
                    return returnedNode;
                }
            }
        }
        setAllowThreading(allowThreading);
        return null;
    }

    /**
     * Accesses the last exception event recorded during execution by this class
     *
     * @return
     */
    public java.lang.Exception getLastException() {
        return (lastexception);

    }

    /**
     * Clears the last exception event
     */
    public void clearLastException() {
        lastexception = null;

    }

    public void setTreenodeClass(Class treenodeClass) {
        this.treenodeClass = treenodeClass;
    }

    public String getNodeDescription(Object treeNode) {
        if (treeNode == null) {
            return null;
        }

        return treeNode.toString();
    }

    /**
     * Nodes whose user object is a String count as descriptors: group folders, log-type folders
     * and the root label. A node that is not a DefaultMutableTreeNode causes an exception.
     */
    public boolean isDescriptor(Object treeNode) throws Exception {
        Object value = null;
        try {
            value = ((DefaultMutableTreeNode) treeNode).getUserObject();
        } catch (Exception e) {
            throw new Exception("Cannot determine node status");
        }

        return (value instanceof String);
    }

    /**
     * Defaults to a source connector.
     */
    public static InteropTreeModel initialise(String homeURL) throws Exception {
        return initialise(homeURL, true);
    }

    /**
     * Parses the URL into connection data and keeps the default node class.
     */
    public static InteropTreeModel initialise(String homeURL, boolean bSrc) throws Exception {

        java.net.URI theURL = null;
        theURL = new java.net.URI(homeURL);

        return (WITSMLTreeModel) initialise(new WITSMLConnectionData(theURL), null, bSrc);
    }

    /**
     * Creates a connector, marks it as source or sink, and builds the model only if
     * establishConnection succeeds; otherwise null is returned.
     */
    public static InteropTreeModel initialise(WITSMLConnectionData auth, Class conn, boolean bSrc) throws Exception {
        WITSMLTreeModel tModel = null;
        WITSMLConnector connector = null;
        connector = new WITSMLConnector(auth);
        if (bSrc) {
            connector.setConnectorAsSource();
        } else {
            connector.setConnectorAsSink();
        }

        if (connector.establishConnection()) {
            tModel = (WITSMLTreeModel) initialise(connector, null, null);

        }
        return tModel;

    }

    /**
     * Utility method to configure the WITSML repository connector and also to
     * establish a tree model representation for the supplied WITSML repository.
     * In cases of WITSML files this repository equates to a file containing a
     * hierarchy of WITSML documents.
     *
     * As well as establishing the model, this method also starts the parsing
     * process.
     *
     * @param connector This parameter describes the location of the repository
     * data.
     * @param clazz
     * @param treenode
     * @return
     *
     * @see WITSMLTemplates
     */
    public static InteropTreeModel initialise(WITSMLConnector connector, Class clazz, DefaultMutableTreeNode treenode) {
    	return initialise(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class, connector, clazz, treenode);
    }
    
    /**
     * Chooses how to build the model by source kind. For a file or clipboard, the model is built
     * directly, the schema context is resolved and the tree is filled from the loaded document.
     * For a server that is not yet connected, tmcls is instantiated reflectively, so it needs a
     * public no-argument constructor. Exceptions are logged, and whatever model exists at that
     * point is returned, possibly null.
     */
    public static InteropTreeModel initialise(Class tmcls, WITSMLConnector connector, Class clazz, DefaultMutableTreeNode treenode) {
        WITSMLTreeModel tModel = null;

        WITSMLConnectionData connectionData = (WITSMLConnectionData) connector.getConnectionData();

        Class nodeClass = clazz;
        if (nodeClass == null) {
            nodeClass = com.vallavio.aberdeen.interop.InteropTreeNode.class;
        }
        
        try {
            if (connectionData.isFile() || connectionData.isClipboard()) {
                tModel = new WITSMLTreeModel(connector, nodeClass);

                connector.setTreeModel(tModel);
                WITSMLContext context = connector.getContext();
                if (context == null) {
                    // The context comes from the connection's version, then from the
                    // DataSchemaVersion system property. If getContext rejects the value,
                    // VERSION_DEPRECATED is used.
                    String szVers = connectionData.getVersion();
                    if (szVers == null) {
                        szVers = System.getProperty("com.vallavio.aberdeen.interop.witsml.DataSchemaVersion");
                    }
                    try {
                        context = WITSMLContext.getContext(szVers);
                        connector.setContext(context);
                    } catch (Exception e) {
                        connector.setContext(WITSMLContext.VERSION_DEPRECATED);
                    }
                }

                // The file part is expanded under the root straight away, so local models are
                // filled before they are first shown.
                tModel.createTreeNodes((InteropTreeNode) tModel.getRoot(), connector, connector.getWitsmlFilePart(), nodeClass);
            } else if (connectionData.getHostName() == null || connector.isConnected()) {
                // Only a null source gets a bare model here. Other connections with no host, or
                // connectors already connected, leave tModel null.
                if (connectionData.isNullSource()) {
                    tModel = new WITSMLTreeModel(null);
                    tModel.setRepositoryConnector(connector);
                    connector.setTreeModel(tModel);
                }
            } else {

                // CONNECT TO WITMSML SERVER
                tModel = (WITSMLTreeModel)tmcls.newInstance();
                tModel.setTreenodeClass(nodeClass);
                tModel.setRepositoryConnector(connector);
                connector.setTreeModel(tModel);
                tModel.setRoot(treenode);
                // Without a supplied root, the top-level expansion runs with a null node and the
                // first returned node becomes the root. Example: if the first root template
                // response part is named wells, expandNode returns a Wells group holding the well
                // nodes that is attached to no parent, and that group becomes the root. An empty
                // result makes iterator.next throw, and the catch below logs it.
                if (treenode == null) {
                    // get the expanded list of child nodes for the root node
                    Iterator iterator = tModel.getChildrenOfNode(null).iterator();
                    tModel.setRoot((DefaultMutableTreeNode) iterator.next());
                }
            }

        } catch (Exception e) {
            InteropLogger.logMessage(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class, org.apache.log4j.Level.ERROR, "Failed to initialise WITSMLTreeModel", e);
        }

        return tModel;
    }

    /**
     * Delegates to the connector; any failure there is printed and null is returned.
     */
    public String getURIFromObject(Object node) throws Exception {

        if (this.repository == null) {

            throw new Exception("No WITSML connector available");
        }

        String witsmlURI = null;
        try {
            witsmlURI = ((WITSMLConnector) (this.repository)).getURL(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (witsmlURI);

    }

    /**
     * Returns the shared static map itself, so any change made through it affects every model.
     */
    public static HashMap getLookupIndex() {
        return lookupIndex;
    }

    /**
     * Looks up the method named by the metadata on WITSMLTreeModel, using the common
     * five-parameter expand signature, and invokes it on this. Because the call dispatches
     * virtually, a subclass override of that public method is the one that runs. A null part skips
     * the call and yields null, as does any failure in lookup or invocation, which is logged.
     */
    public Collection createNodes(InteropTreeNode node, WitsmlTreeMetaData metadata, WITSMLDocumentPart part, WITSMLConnector connector, Class nodeClass) {
        Collection treenodes = null;
        Method creationMethod = null;
        try {
            if (part != null) {
                creationMethod = com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class.getMethod(metadata.getCreateNodesMethod(), new Class[] { com.vallavio.aberdeen.interop.InteropTreeNode.class, WITSMLDocumentPart.class, com.vallavio.aberdeen.interop.witsml.selector.WitsmlTreeMetaData.class, WITSMLConnector.class, Class.class });
                treenodes = (Collection) creationMethod.invoke(this, new Object[] { node, part, metadata, connector, nodeClass });
            }
        } catch (Exception e) {
            InteropLogger.logMessage(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class, org.apache.log4j.Level.ERROR, "Failed to Create Child Node for " + part.getName(), e);
        }

        return treenodes;
    }

    /**
     * Scans parent's direct children in order, comparing user objects with equals and treating two
     * nulls as equal. Returns the first match, or null, also when parent is null. The expand
     * methods use it to avoid duplicate nodes when a node is expanded again.
     */
    protected DefaultMutableTreeNode findChildNodeForObject(DefaultMutableTreeNode parent, Object object) {
        DefaultMutableTreeNode treeNode = null;
        DefaultMutableTreeNode childNode = null;
        Object userObject;
        int childCount = 0;
        if (parent != null) {
            childCount = parent.getChildCount();
        }
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                childNode = (DefaultMutableTreeNode) parent.getChildAt(i);
                userObject = childNode.getUserObject();
                if ((userObject == null && object == null) || (userObject != null && object != null && userObject.equals(object))) {
                    return childNode;
                }

            }
        }
        return treeNode;
    }

    /**
     * General expansion. The metadata part name is a dotted path: every token but the last names a
     * single nested part, and the last names the repeated child parts to show. Example:
     * wellSet.well steps into wellSet and lists its well parts.
     */
    public java.util.Collection expandNode(InteropTreeNode parentNode, WITSMLDocumentPart part, WitsmlTreeMetaData metadata, WITSMLConnector connector, Class nodeClass) {
        Collection allParts = null;

        Collection treenodes = new Vector();
        WitsmlTreeMetaData childData = null;
        DefaultMutableTreeNode useNode = null;

        //get the string name of the part (ie a projects child will be well, environments child will be well etc)

        String partName = metadata.getPartName();
        int i = 0;
        StringTokenizer st = new StringTokenizer(partName, ".");
        int _size0 = st.countTokens();
        WITSMLDocumentPart desiredPart = null;
        WITSMLDocumentPart workingPart = part;
        String tok;
        try {
            // Walks every token but the last; if one is missing, expansion ends with an empty
            // list.
            for (i = 0; i < (_size0 - 1); i++) {
                tok = st.nextToken();

                if (workingPart.hasPart(tok)) {
                    desiredPart = part.getPart(tok);
                    workingPart = desiredPart;
                } else {
                    desiredPart = workingPart = null;
                    break;
                }
            }

            if (workingPart == null) {
                return treenodes;
            }
            tok = st.nextToken();
            if (workingPart.hasPart(tok)) {
                allParts = workingPart.getParts(tok);
                // With a group label, children go under a labelled folder under parentNode, reused
                // if one exists. Without a parentNode the folder is built but attached to nothing,
                // and is only returned.
                if (metadata.getGroupLabel() != null) {

                    DefaultMutableTreeNode groupNode = findChildNodeForObject(parentNode, (metadata.getGroupLabel()));

                    if (groupNode == null) {
                        useNode = (DefaultMutableTreeNode) nodeClass.newInstance();
                        useNode.setUserObject(metadata.getGroupLabel());
                        groupNode = useNode;
                        if (parentNode != null) {
                            parentNode.add(groupNode);
                        }
                    }
                    useNode = groupNode;
                }
                // New nodes receive child metadata only when this entry has exactly one child.
                // Otherwise they get null, and a later expansion falls back to the lookup by part
                // name.
                if (!metadata.getChildren().isEmpty() && metadata.getChildren().size() == 1) {
                    childData = (WitsmlTreeMetaData) (metadata.getChildren().iterator().next());
                }
            } else {
                // When the parts are gone, a folder left from an earlier expansion is removed, so
                // the tree matches the document.
                if (metadata.getGroupLabel() != null) {

                    DefaultMutableTreeNode groupNode = findChildNodeForObject(parentNode, metadata.getGroupLabel());
                    if (groupNode != null) {
                        parentNode.remove(groupNode);
                    }
                    return treenodes;
                } else {
                    useNode = parentNode;
                }
            }


            // The target node and the current parts go to removeDeletedNodes before new nodes are
            // added. With no group label and no matching parts, allParts is still null at this
            // point.
            removeDeletedNodes(useNode, allParts);
            if (allParts != null) {

                for (Iterator iter = allParts.iterator(); iter.hasNext();) {

                    WITSMLDocumentPart childPart = (WITSMLDocumentPart) iter.next();
                    DefaultMutableTreeNode foundNode = findChildNodeForObject(useNode, childPart);
                    // Parts that already have a node (by equals) are skipped, so only new parts
                    // get nodes. Each new part's parent is set to the part that contained it,
                    // workingPart.
                    if (foundNode == null) {
                        InteropTreeNode createdNode = (InteropTreeNode) createNewNode(childPart, nodeClass, metadata.allowsChildren());
                        //Add objects to parts, so that we can find them later
                        childPart.setParent(workingPart);
                        createdNode.setUserObject(childPart);
                        // found matching node type so set the meta information data for the node
                        createdNode.setMetaData(childData);
                        /* Add the new node to the tree */
                        if (useNode != null) {
                            useNode.add(createdNode);
                        } else {
                            // With no node to attach to, new nodes are returned loose in the list.
                            treenodes.add(createdNode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            InteropLogger.logMessage(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class, org.apache.log4j.Level.ERROR, "Failed to Expand Node", e);
            return treenodes;
        }

        // The folder or parent node is returned, not the individual new nodes.
        if (useNode != null) {
            treenodes.add(useNode);
        }
        return treenodes;
    }

    /**
     * Applies the well filter by rewriting part: its well children are replaced by those whose
     * descriptor matches the regex in full, since Matcher.matches needs the whole string. Example:
     * the filter A.* keeps Alpha 1 and drops Beta 2. If nothing matches, the part has no wells
     * left and expandNode removes any Wells folder. Exceptions during filtering are ignored, and
     * expansion continues with the part as it stands.
     */
    public java.util.Collection expandWellsNode(InteropTreeNode parentNode, WITSMLDocumentPart part, WitsmlTreeMetaData metadata, WITSMLConnector connector, Class nodeClass) {
        //if filter is set then shoose the right nodes        
        if (wellFilter != null && part.hasPart("well")) {
            try {
                Collection allWells = part.getParts("well");
                Pattern pattern = Pattern.compile(wellFilter);
                Vector wellCandidates = new Vector(allWells.size());
                WITSMLDocumentPart wellPart;
                for (Iterator i = allWells.iterator(); i.hasNext();) {
                    wellPart = (WITSMLDocumentPart) i.next();
                    if (pattern.matcher(wellPart.getDescriptor()).matches()) {
                        wellCandidates.add(wellPart);
                    }
                }
                part.removePart("well");
                if (!wellCandidates.isEmpty()) {
                    part.addParts("well", wellCandidates);
                }
            } catch (Exception e) {
                // do nothing, just let default error reporting handle exception
            }
        }
        return expandNode(parentNode, part, metadata, connector, nodeClass);
    }

     /**
      * Groups logs by index type: a Logs folder under parentNode holds one folder per index type,
      * and each of those holds log nodes. Example: logs indexed by measured depth and by date time
      * produce two type folders. parentNode must be non-null, since the folder is added to it.
      * Each log node gets the index entry for log, which expands through expandCurvesNode.
      */
     public java.util.Collection expandLogsNode(InteropTreeNode parentNode, WITSMLDocumentPart part, WitsmlTreeMetaData metadata, WITSMLConnector connector, Class nodeClass) {
        Collection allParts = null;

        Collection treenodes = new Vector();
        DefaultMutableTreeNode useNode = null;
        DefaultMutableTreeNode groupNode = null;
        
        try {
            if (part.hasPart(metadata.getPartName())) {
                allParts = part.getParts(metadata.getPartName());

                groupNode = findChildNodeForObject(parentNode, metadata.getGroupLabel());

                if (groupNode == null) {
                    useNode = (DefaultMutableTreeNode) nodeClass.newInstance();
                    useNode.setUserObject(metadata.getGroupLabel());
                    groupNode = useNode;
                    parentNode.add(groupNode);
                }

                Iterator iter = allParts.iterator();
                WitsmlTreeMetaData childData = (WitsmlTreeMetaData) getLookupIndex().get("log");
                    
                while (iter.hasNext()) {
                    	WITSMLDocumentPart logPart = (WITSMLDocumentPart)iter.next();
                    	
                    	// preserve witsml client hierarchy
                    	logPart.setParent(part);
                    	                                                                                
                        //This property can either be at the log_header, or as the first level of children
                        //under log. If there is no property for the type of 
                        //log, then we just say it's "Other" for the time being.
                        String logType = null;
                                                                                
                        try {
                        	// indexType and runNumber are read from logHeader when the log has
                        	// one, otherwise from the log itself. A run number is appended to the
                        	// descriptor: Log A with runNumber 3 shows as Log A (Run 3).
                        	if (logPart.hasPart("logHeader")) {
                        		WITSMLDocumentPart logHeader = logPart.getPart("logHeader");
                        		// NOTE: assumption is that 'at most' one indexType element appears among the children of 'log/logHeader'
	                            // (note there's no iteration on part objects)
                        		logType = logHeader.getPart("indexType").getTextdata();
                            	String runNum = logHeader.hasPart("runNumber")?logHeader.getPart("runNumber").getTextdata():null;
                            	if (runNum!=null) { //add run number to the dislpayed description
                            		logPart.setDescriptor(logPart.getDescriptor() + " (Run " + runNum + ")");
                            	}
                            }
                            else {
                                logType = logPart.getPart("indexType").getTextdata();
                            	String runNum = logPart.hasPart("runNumber")?logPart.getPart("runNumber").getTextdata():null;
                            	if (runNum!=null) { //add run number to the dislpayed description
                            		logPart.setDescriptor(logPart.getDescriptor() + " (Run " + runNum + ")");
                            	}
                            }
                            
                            // A missing, null or blank index type is thrown into the catch, which
                            // files the log under Other.
                            if (logType==null || logType.trim().length()==0) {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                                //Couldn't get a valid value for the log type for any reason
                                logType = "Other";
                        }
                        
                        InteropTreeNode aLogNode = null;
                        // A log node is built for every log but added only when its type folder
                        // does not already hold an equal part.
                        aLogNode = (InteropTreeNode) createNewNode(logPart, nodeClass, true);
                        aLogNode.setMetaData(childData);

                        //Now, let's insert it a node for the log type as a parent of the 
                        //node for the log itself
                        DefaultMutableTreeNode targetLogTypeNode = null;
                        targetLogTypeNode = findChildNodeForObject(groupNode, logType);
                                                
                        if (targetLogTypeNode == null) {
                            targetLogTypeNode = createNewNode(logType, nodeClass, true);
                            groupNode.add(targetLogTypeNode);
                        }
                        
                        //Add the log node to the targetLogTypeNode if it's different
                        //from the current contents. Otherwise, we've already created
                        //the userObject and it's a duplicate, so discard.
                        if (findChildNodeForObject(targetLogTypeNode, logPart) == null) {
                            targetLogTypeNode.add(aLogNode);
                        }
                }              
              } else {
                return treenodes;
              }
           } catch (Exception e) {
                InteropLogger.logMessage(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class, org.apache.log4j.Level.ERROR, "Failed to Expand Logs Node", e);
                return treenodes;
            }
                            
            // Only the Logs folder is returned. When the part is missing or a failure occurs, the
            // list is empty.
            treenodes.add(groupNode);
            return treenodes;
        }
    
    /**
     * Lists a log's curve definitions under a Curves folder; part may be the log itself or a part
     * that contains one. Under VERSION_1_2_0 the curves are read from log/logHeader, in other
     * contexts directly from log, and that container becomes each new curve part's parent. Curve
     * nodes are leaves. With no curves, nothing is created and an empty list is returned.
     */
    public java.util.Collection expandCurvesNode(InteropTreeNode parentNode, WITSMLDocumentPart part, WitsmlTreeMetaData metadata, WITSMLConnector connector, Class nodeClass) {
        Collection treenodes = new Vector();

        Collection curves = null;
        DefaultMutableTreeNode useNode = null;

        // curve data for a log can be stored in two possible locations which
        //alter depending on the context schema.

        WITSMLDocumentPart possLog = null;
        WITSMLDocumentPart parentPart=null;
        // The context is taken from the connector passed in, not from this model's field.
        WITSMLContext context = connector.getContext();
        try {
                if (context == WITSMLContext.VERSION_1_2_0) {
                    //curve data stored within log_header in the element object
                    possLog = (part.getName().equals("log")) ? part : part.getPart("log");
                    WITSMLDocumentPart logHeader = possLog.getPart("logHeader");
                    parentPart=logHeader;
                    if (logHeader.hasPart(metadata.getPartName())) {
                        curves = logHeader.getParts(metadata.getPartName());
                    }
                } else {
                    //curve data directly stored in log element
                    possLog = (part.getName().equals("log")) ? part : part.getPart("log");
                    parentPart=possLog;                        
                    if (possLog.hasPart(metadata.getPartName())) {
                        curves = possLog.getParts(metadata.getPartName());
                    }
                }

                /*
                * Now that we found the appropriate location, find the node that
                * the child curves will hang from. If it was found, skip. If not, create
                * the node and we will add children below.
                *
                */
                if (curves != null) {
                    DefaultMutableTreeNode groupNode = findChildNodeForObject(parentNode, (metadata.getGroupLabel()));
                    if (groupNode == null) {
                        useNode = (DefaultMutableTreeNode) nodeClass.newInstance();
                        useNode.setUserObject(metadata.getGroupLabel());
                        groupNode = useNode;                        
                        parentNode.add(groupNode);
                    }
                    useNode = groupNode;
                    removeDeletedNodes(useNode, curves);

                        // Now add curves to groupNode, so that the tree view
                        // will show them.
                    for (Iterator iter = curves.iterator(); iter.hasNext();) {
                        WITSMLDocumentPart childPart = (WITSMLDocumentPart) iter.next();
                        DefaultMutableTreeNode foundNode = findChildNodeForObject(groupNode, childPart);
                        if (foundNode==null) {
                            DefaultMutableTreeNode createdNode = createNewNode(childPart, nodeClass, false);
                            //Add objects to parts, so that we can find them later
                            childPart.setParent(parentPart);
                            createdNode.setUserObject(childPart);
                            groupNode.add(createdNode);                    
                        }
                    }    
                    
                    treenodes.add(useNode);
                }

        } catch (Exception e) {
            InteropLogger.logMessage(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class, org.apache.log4j.Level.ERROR, "Failed to Expand Log Curves Node", e);
        }

        return treenodes;
    }
    
    /**
     * Expands one object into the parts named by each child metadata entry, arranged by that
     * entry's grouping rule. For a file or clipboard, part is the object itself; a server response
     * must hold exactly one part of the entry's name, otherwise the exception is logged and
     * nothing is created. Entries whose part is absent are skipped. New parts get the parent
     * node's user object as their parent.
     */
    public java.util.Collection expandObjectNode(InteropTreeNode parentNode, WITSMLDocumentPart part, WitsmlTreeMetaData metadata, WITSMLConnector connector, Class nodeClass) {
        Collection treenodes = new Vector();
        Collection children = metadata.getChildren();
        Iterator i = children != null ? children.iterator() : null;
        WITSMLConnectionData connectionData = (WITSMLConnectionData) connector.getConnectionData();

        WITSMLDocumentPart rootPart = null;
        // parentNode's user object must be a document part or null; a String label makes this cast
        // throw before the try is reached.
        WITSMLDocumentPart parentPart = parentNode!=null?(WITSMLDocumentPart)parentNode.getUserObject():null;
        
        try {
            if (connectionData.isFile() || connectionData.isClipboard()) {
                // the clipboard and the file store objects in canonical
                // elements so we can extract objects directly
                rootPart = part;

            } else {


                Collection parts = part.getParts(metadata.getPartName());

                if (parts != null && parts.size() == 1) {
                    rootPart = (WITSMLDocumentPart) parts.iterator().next();
                } else {
                    throw new Exception("Too many Children!");
                }
            }

            WITSMLDocumentPart workingPart = null;
            while (i != null && i.hasNext()) {
                WitsmlTreeMetaData data = (WitsmlTreeMetaData) i.next();
                String partName = data.getPartName();

                // does the data exist within this part
                if (rootPart.hasPart(partName)) {
                    // what type of grouping should we do


                    int gType = data.getGroupingRule();
                    DefaultMutableTreeNode useNode = null;
                    switch (gType) {
                        // Single object: the one child part becomes a direct child of parentNode
                        // and is added to the result only when its node is new.
                        case WitsmlTreeMetaData.GROUP_SINGLE_NODE_SINGLE_OBJECT: {
                            // a single child part
                            workingPart = rootPart.getPart(partName);
                            workingPart.setParent(parentPart);
                            
                            DefaultMutableTreeNode foundNode = findChildNodeForObject(parentNode, workingPart);
                            Vector singularPart = new Vector();
                            singularPart.add(workingPart);
                            if(useNode != null){
                                removeDeletedNodes(useNode, singularPart);
                            }
                            if (foundNode == null) {
                                InteropTreeNode createdNode = (InteropTreeNode) createNewNode(workingPart, nodeClass, data.allowsChildren());
                                treenodes.add(createdNode);
                                parentNode.add(createdNode);
                            }
                            break;
                        }
                        // Several objects shown as one node: only the first part is used.
                        case WitsmlTreeMetaData.GROUP_SINGLE_NODE_MULTIPLE_OBJECT: {
                            // only the first of the child parts
                            Collection childnodes = rootPart.getParts(partName);
                            
                            if (childnodes != null && childnodes.size() > 0) {                               
                                workingPart = (WITSMLDocumentPart) childnodes.iterator().next();

                                DefaultMutableTreeNode foundNode = findChildNodeForObject(parentNode, workingPart);
                                if (foundNode == null) {                                

                                    InteropTreeNode createdNode = (InteropTreeNode) createNewNode(workingPart, nodeClass, data.allowsChildren());
                                    workingPart.setParent(parentPart);                                    
                                    treenodes.add(createdNode);
                                    parentNode.add(createdNode);
                                }
                            }                            
                            break;
                        }
                        // Every part goes under a folder named by the entry's label, reused if
                        // present. Each new node receives the entry's first child metadata, or
                        // null if it has none. Example: a rig's pump entry yields a Pumps folder
                        // with one node per pump. The folder is returned even when nothing new was
                        // added.
                        case WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT: {
                            // all child parts under a group node
                            Collection parts = null;
                            DefaultMutableTreeNode foundNode = findChildNodeForObject(parentNode, data.getGroupLabel());
                            InteropTreeNode folderNode;
                            if (foundNode == null) {
                                folderNode = (InteropTreeNode) createNewNode(data.getGroupLabel(), nodeClass, true);

                                parentNode.add(folderNode);
                            } else {
                                folderNode = (InteropTreeNode) foundNode;
                            }

                            if (rootPart.hasPart(data.getPartName())) {
                                parts = rootPart.getParts(data.getPartName());
                            }
                            removeDeletedNodes(folderNode, parts);
                            Iterator j = parts != null ? parts.iterator() : null;
                            while (j != null && j.hasNext()) {
                                WITSMLDocumentPart setPart = (WITSMLDocumentPart) j.next();
                                foundNode = findChildNodeForObject(folderNode, setPart);

                                if (foundNode == null) {                                  

                                    InteropTreeNode createdNode = (InteropTreeNode) createNewNode(setPart, nodeClass, data.allowsChildren());
                                    
                                    setPart.setParent(parentPart);                                    
                                    folderNode.add(createdNode);
                                    Collection childMetaDataCollection = data.getChildren();
                                    if (childMetaDataCollection != null && !childMetaDataCollection.isEmpty()) {
                                        createdNode.setMetaData((WitsmlTreeMetaData) childMetaDataCollection.iterator().next());
                                    } else {
                                        createdNode.setMetaData(null);
                                    }

                                }                                 
                            }
                            treenodes.add(folderNode);

                            break;
                        }
                    }

                } else {
                    continue;
                }

            }
         

        } catch (Exception e) {
            InteropLogger.logMessage(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class, org.apache.log4j.Level.ERROR, "Failed to Expand ObjectNode", e);
        }

        return treenodes;
    
    
    }
    
    
   /**
    * Expands a composite wellbore. Each child entry's dotted path, such as logSet.log, is walked
    * from part, and its parts are listed under a folder named by the entry. A missing path segment
    * or final part returns at once, so later entries are not processed. Reused and new nodes are
    * appended to the folder in the order of childnodes, because add moves a node that is already
    * there to the end. Each node's metadata is reset to the entry's only child, or null.
    */
   public java.util.Collection expandCompositeSetNode(InteropTreeNode parentNode, WITSMLDocumentPart part, WitsmlTreeMetaData metadata, WITSMLConnector connector, Class nodeClass) {
        Collection treenodes = new Vector();
        Collection children = metadata.getChildren();
        Iterator i = children != null ? children.iterator() : null;


        try {
            while (i != null && i.hasNext()) {
                WitsmlTreeMetaData data = (WitsmlTreeMetaData) i.next();
                String partName = data.getPartName();
                int i0 = 0;
                StringTokenizer st = new StringTokenizer(partName, ".");
                WITSMLDocumentPart desiredPart = null;
                WITSMLDocumentPart workingPart0 = part;
                int _size0 = st.countTokens();
                String tok;
                for (i0 = 0; i0 < (_size0 - 1); i0++) {
                    tok = st.nextToken();

                    if (workingPart0.hasPart(tok)) {
                        desiredPart = workingPart0.getPart(tok);
                        workingPart0 = desiredPart;
                    } else {
                        desiredPart = workingPart0 = null;
                        break;
                    }
                }

                if (workingPart0 == null) {
                    return treenodes;
                }
                tok = st.nextToken();


                if (workingPart0.hasPart(tok)) {

                    WitsmlTreeMetaData childData = null;
                    Collection childMetaDataCollection = data.getChildren();

                    if (childMetaDataCollection != null && childMetaDataCollection.size() == 1) {
                        childData = (WitsmlTreeMetaData) childMetaDataCollection.iterator().next();
                    }
                    Collection childnodes = workingPart0.getParts(tok);

                    Iterator j = childnodes != null ? childnodes.iterator() : null;
                    DefaultMutableTreeNode folderNode = findChildNodeForObject(parentNode, data.getGroupLabel());
                    if (folderNode == null) {
                        folderNode = (InteropTreeNode) createNewNode(data.getGroupLabel(), nodeClass, true);
                        parentNode.add(folderNode);
                    }

                    removeDeletedNodes(folderNode, childnodes);

                    while (j != null && j.hasNext()) {
                        WITSMLDocumentPart setPart = (WITSMLDocumentPart) j.next();
                        DefaultMutableTreeNode foundNode = findChildNodeForObject(folderNode, setPart);
                        InteropTreeNode createdNode = null;
                        if (foundNode == null) {
                            createdNode = (InteropTreeNode) createNewNode(setPart, nodeClass, data.allowsChildren());
                        } else {
                            createdNode = (InteropTreeNode) foundNode;
                        }
                        createdNode.setMetaData(childData);
                        folderNode.add(createdNode);
                    }
                    treenodes.add(folderNode);
                } else {
                    return treenodes;
                }

            }

        } catch (Exception e) {
            InteropLogger.logMessage(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class, org.apache.log4j.Level.ERROR, "Failed to Expand CompositeSet", e);
        }

        return treenodes;
    }

    /**
     * Fills in one geology interval node. It finds the interval in part's mud log that corresponds
     * to parentNode's part, then adds its show, mudGas and chromatograph as leaves under
     * parentNode and its lithologies under a Lithology folder. Returns null when part has no
     * mudLog and an empty list when it has no intervals. Only newly created nodes go into the
     * returned list.
     */
    public java.util.Collection expandGeologyIntervalNode(InteropTreeNode parentNode, WITSMLDocumentPart part, WitsmlTreeMetaData metadata, WITSMLConnector connector, Class nodeClass) {
        Collection nodes = new Vector();

        try {
            WITSMLDocumentPart mudlog = part.hasPart("mudLog") ? part.getPart("mudLog") : null;


            if (mudlog == null) {
                return null;
            }

            Collection geoIntervals = mudlog.hasPart("geologyInterval") ? mudlog.getParts("geologyInterval") : null;

            if (geoIntervals == null) {
                return nodes;
            }

            WITSMLDocumentPart thisGeoInterval = null;
            // With several intervals, each candidate is checked in turn, uid first and then
            // depths, so a depth match on an earlier candidate wins over a uid match on a later
            // one. Example: a parent with mdTop 1500 and mdBottom 1520 matches a candidate with
            // the same two texts even when neither has a uid. Depths are compared as text, so 1500
            // and 1500.0 differ.
            if (geoIntervals.size() != 1) {
                //Try to find a match on uid. If uid's don't exist, compare mds of top and bottom
				// Get the selected geologyInterval node's parts
                // (uid, mdTop, mdBottom for now, add others if need be)
                WITSMLDocumentPart thisUserObject = (WITSMLDocumentPart) parentNode.getUserObject();

                WITSMLDocumentPart thisMdBottom = thisUserObject.hasPart("mdBottom") ? thisUserObject.getPart("mdBottom") : null;
                WITSMLDocumentPart thisMdTop = thisUserObject.hasPart("mdTop") ? thisUserObject.getPart("mdTop") : null;

				// Now go through all of the geologyIntervals at this level.
                // When we find a match, save it and quit.
                // Match rules:
                // 1. Match at uid if possible, else
                // 2. match at top and bottom depth if possible, else
				// 3. match at bottom depth if possible, else
                // 4. match at top depth, else
                // 5. resign as failing to match anything and return.
                String compareThis;
                String againstThis;
                Iterator localTreeIter = geoIntervals.iterator();
                while (localTreeIter.hasNext()) {
                    WITSMLDocumentPart thisTreeNode = (WITSMLDocumentPart) localTreeIter.next();

                    againstThis = thisTreeNode.getAttribute("uid");
                    compareThis = thisUserObject.getAttribute("uid");
                    if (againstThis != null && compareThis != null && compareThis.equals(againstThis)) {
                        thisGeoInterval = thisTreeNode;
                        break;
                    }

                    WITSMLDocumentPart nodeMdBottom = thisTreeNode.hasPart("mdBottom") ? thisTreeNode.getPart("mdBottom") : null;
                    WITSMLDocumentPart nodeMdTop = thisTreeNode.hasPart("mdTop") ? thisTreeNode.getPart("mdTop") : null;
                    if (thisMdBottom != null && thisMdTop != null && nodeMdBottom != null && nodeMdTop != null) {
                        if (thisMdBottom.getTextdata().equals(nodeMdBottom.getTextdata()) && thisMdTop.getTextdata().equals(nodeMdTop.getTextdata())) {
                            thisGeoInterval = thisTreeNode;
                            break;
                        }
                    } else if (thisMdBottom != null && nodeMdBottom != null) {
                        if (thisMdBottom.getTextdata().equals(nodeMdBottom.getTextdata())) {
                            thisGeoInterval = thisTreeNode;
                            break;
                        }
                    } else if (thisMdTop != null && nodeMdTop != null) {
                        if (thisMdTop.getTextdata().equals(nodeMdTop.getTextdata())) {
                            thisGeoInterval = thisTreeNode;
                            break;
                        }
                        //We are unable to find any relevant properties to match
						// on, so just resign and return.
                    } else {
                        // When the two sides share no comparable depth, the search stops and the
                        // nodes built so far, none at this point, are returned.
                        return nodes;
                    }
                }
            } else {
                // A single interval is used without any matching.
                thisGeoInterval = (WITSMLDocumentPart) geoIntervals.iterator().next();
            }

            //Children of the geologyInterval are added as siblings of the
            //geologyInterval node, not below a separate child node.
            if (thisGeoInterval.hasPart("show")) {
                WITSMLDocumentPart show = thisGeoInterval.getPart("show");
                InteropTreeNode showNode;
                DefaultMutableTreeNode foundNode = findChildNodeForObject(parentNode, show);
                if (foundNode == null) {
                    showNode = (InteropTreeNode) createNewNode(show, nodeClass, false);
                    parentNode.add(showNode);
                    nodes.add(showNode);
                } else {
                    showNode = (InteropTreeNode) foundNode;
                }

            } //Check if this part has a mudGas attached
			if (thisGeoInterval.hasPart("mudGas")) {
                WITSMLDocumentPart mudGas = thisGeoInterval.getPart("mudGas");

                InteropTreeNode gasNode = (InteropTreeNode) createNewNode(mudGas, nodeClass, false);
                DefaultMutableTreeNode foundNode;
                foundNode = findChildNodeForObject(parentNode, mudGas);
                if (foundNode == null) {
                    gasNode = (InteropTreeNode) createNewNode(mudGas, nodeClass, false);
                    parentNode.add(gasNode);
                    nodes.add(gasNode);
                } else {
                    gasNode = (InteropTreeNode) foundNode;
                }

            } //Is there a chromatography section for this geologyInterval?
			if (thisGeoInterval.hasPart("chromatograph")) {
                WITSMLDocumentPart chromatogram = thisGeoInterval.getPart("chromatograph");

                InteropTreeNode chromatoNode = (InteropTreeNode) createNewNode(chromatogram, nodeClass, false);
                DefaultMutableTreeNode foundNode = findChildNodeForObject(parentNode, chromatogram);
                if (foundNode == null) {
                    chromatoNode = (InteropTreeNode) createNewNode(chromatogram, nodeClass, false);
                    parentNode.add(chromatoNode);
                    nodes.add(chromatoNode);
                } else {
                    chromatoNode = (InteropTreeNode) foundNode;
                }

            } //The lithologies get placed under a Lithology node.
            if (thisGeoInterval.hasPart("lithology")) {
                Collection lithologies = thisGeoInterval.getParts("lithology");

                InteropTreeNode lithologyNode;
                DefaultMutableTreeNode foundNode = findChildNodeForObject(parentNode, "Lithology");
                if (foundNode == null) {
                    lithologyNode = (InteropTreeNode) createNewNode("Lithology", nodeClass, true);

                    nodes.add(lithologyNode);
                    parentNode.add(lithologyNode);
                } else {
                    lithologyNode = (InteropTreeNode) foundNode;
                }

                Iterator itr = lithologies.iterator();
                // Each new lithology is added to parentNode first and then moved by
                // lithologyNode.add, because DefaultMutableTreeNode.add detaches a node from its
                // old parent. It ends up under Lithology and is listed in the result only when
                // new.
                while (itr.hasNext()) {
                    WITSMLDocumentPart lithology = (WITSMLDocumentPart) itr.next();
                    InteropTreeNode lithologyIntvlNode = (InteropTreeNode) createNewNode(lithology, nodeClass, false);
                    foundNode = findChildNodeForObject(lithologyNode, lithology);
                    if (foundNode == null) {
                        lithologyIntvlNode = (InteropTreeNode) createNewNode(lithology, nodeClass, false);

                        parentNode.add(lithologyIntvlNode);
                        nodes.add(lithologyIntvlNode);
                    } else {
                        lithologyIntvlNode = (InteropTreeNode) foundNode;
                    }

                    lithologyNode.add(lithologyIntvlNode);
                }
            }
        } catch (Exception e) {
            // Failures are logged as warnings, and whatever was collected is returned.
            InteropLogger.getLogger(com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel.class)
                    .warn("expandGeologyIntervalNode(InteropTreeNode, WITSMLDocumentPart, WitsmlTreeMetaData, WITSMLConnector, Class) - exception ignored", e);
        }

        return nodes;
    }

    

    /**
     * Current well filter
     */
    public final String getWellFilter() {
        return wellFilter;
    }

    /**
     * Use a regular expression defined filter to specify winch wells (taken
     * from first children of root node) will exposed to the model users.
     *
     * @param wellFilter regular expression for well names (null disables filter)
     */
    public final void setWellFilter(String wellFilter) {
        // Changing the filter only signals a structure change at the root, or at its parent if it
        // has one. The filter itself takes effect when wells are next expanded by expandWellsNode.
        this.wellFilter = wellFilter;
        if(rootnode!=null) {
            if(rootnode.getParent()!=null) {
                nodeStructureChanged(rootnode.getParent());
            } else {
            nodeStructureChanged(rootnode);
            }
        }
    }
    
    /**
     * Maps MapItemType names to the labels that getImportNodeDescriptor puts in front of the node
     * text.
     */
    private final static HashMap importDescriptors;    
    static {
    	
    	// Each entry gives a part name, a group label, the expand method that createNodes invokes
    	// by name, and an optional related entry as its fourth argument. Entries built without a
    	// variable are referred to nowhere else in this class; they are reached only through that
    	// fourth-argument link.
    	WitsmlTreeMetaData wellMetaData=new WitsmlTreeMetaData("well","Wells","expandWellsNode",null,true);
        WitsmlTreeMetaData wellboreMetaData=new WitsmlTreeMetaData("wellbore","Wellbores","expandNode",null,true);
        WitsmlTreeMetaData logsMetaData=new WitsmlTreeMetaData("log","Logs","expandLogsNode",null,true);
        WitsmlTreeMetaData curvesMetaData=new WitsmlTreeMetaData("logCurveInfo","Curves","expandCurvesNode",logsMetaData,false);
        WitsmlTreeMetaData trajectoriesMetaData=new WitsmlTreeMetaData("trajectory","Trajectories","expandNode",null,false);
        WitsmlTreeMetaData wellboreGeometryMetaData=new WitsmlTreeMetaData("wbGeometry","Wellbore Geometry","expandNode",null,true);
        WitsmlTreeMetaData sectionsMetaData=new WitsmlTreeMetaData("wbGeometry","Sections","expandObjectNode",wellboreGeometryMetaData,false);
        new WitsmlTreeMetaData("wbGeometrySection","Sections","expandObjectNode",sectionsMetaData,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        WitsmlTreeMetaData rigsMetaData=new WitsmlTreeMetaData("rig","Rigs","expandNode",null,true);
        WitsmlTreeMetaData formationMarkersMetaData=new WitsmlTreeMetaData("formationMarker","Formation Markers","expandNode",null,false);
        
        WitsmlTreeMetaData opsReportsMetaData = new WitsmlTreeMetaData("opsReport","OpsReport","expandNode",null,true);
        WitsmlTreeMetaData opsReportMetaData = new WitsmlTreeMetaData("opsReport","OpsReport","expandObjectNode",opsReportsMetaData,true);
        new WitsmlTreeMetaData("weather","Weather","expandNode",opsReportMetaData,false,WitsmlTreeMetaData.GROUP_SINGLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("personnel","Personnel","expandNode",opsReportMetaData,false, WitsmlTreeMetaData.GROUP_SINGLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("trajectoryStation","Trajectory Stations","expandNode",opsReportMetaData,false, WitsmlTreeMetaData.GROUP_SINGLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("hse","HSE","expandNode",opsReportMetaData,false, WitsmlTreeMetaData.GROUP_SINGLE_NODE_SINGLE_OBJECT);
        new WitsmlTreeMetaData("rigResponse","Rig Response","expandNode",opsReportMetaData,false, WitsmlTreeMetaData.GROUP_SINGLE_NODE_SINGLE_OBJECT);
        WitsmlTreeMetaData bhaRunsMetaData=new WitsmlTreeMetaData("bhaRun","BHA Runs","expandNode",null,false);
        WitsmlTreeMetaData mudLogsMetaData=new WitsmlTreeMetaData("mudLog","Mud Logs","expandNode",null,true);
        WitsmlTreeMetaData mudLogMetaData=new WitsmlTreeMetaData("mudLog","Mud Logs","expandObjectNode",mudLogsMetaData,true);        
        new WitsmlTreeMetaData("parameter","Mud Log Parameters","expandObjectNode",mudLogMetaData,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        WitsmlTreeMetaData geologyIntervalMetaData=new WitsmlTreeMetaData("geologyInterval","Geology Intervals","expandObjectNode",mudLogMetaData, true, WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("children","Lithology","expandGeologyIntervalNode",geologyIntervalMetaData,true);
        WitsmlTreeMetaData targetsMetaData=new WitsmlTreeMetaData("target","Targets","expandNode",null,false);
        WitsmlTreeMetaData targetMetaData=new WitsmlTreeMetaData("target","target","expandObjectNode",targetsMetaData,false);
        
        WitsmlTreeMetaData tubularsMetaData=new WitsmlTreeMetaData("tubular","Tubulars","expandNode",null,true);
        WitsmlTreeMetaData components=new WitsmlTreeMetaData("tubular","Components","expandObjectNode",tubularsMetaData,false);
        new WitsmlTreeMetaData("tubularComponent","Components","expandObjectNode",components,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("tubularComponent","Components","expandObjectNode",components,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        WitsmlTreeMetaData rigNodeMetaData=new WitsmlTreeMetaData("rig","Rigs","expandObjectNode",rigsMetaData,false);
        new WitsmlTreeMetaData("pump","Pumps","expandObjectNode",rigNodeMetaData,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("bop","Bop","expandObjectNode",rigNodeMetaData,false,WitsmlTreeMetaData.GROUP_SINGLE_NODE_SINGLE_OBJECT);
        new WitsmlTreeMetaData("pit","Pits","expandObjectNode",rigNodeMetaData,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("shaker","Shakers","expandObjectNode",rigNodeMetaData,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("centrifuge","Centrifuges","expandObjectNode",rigNodeMetaData,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("hydrocyclone","Hydrocyclones","expandObjectNode",rigNodeMetaData,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("degasser","Degasser","expandObjectNode",rigNodeMetaData,false,WitsmlTreeMetaData.GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT);
        new WitsmlTreeMetaData("surfaceEquipment","Surface Equipment","expandObjectNode",rigNodeMetaData,false,WitsmlTreeMetaData.GROUP_SINGLE_NODE_SINGLE_OBJECT);
        
        
        // Composite file entries use dotted paths such as wellSet.well. Wellbore children are
        // expanded by expandCompositeSetNode through parentNodeMetaData, which has no part name or
        // label of its own.
        WitsmlTreeMetaData wmlFileNodeMetaData=new WitsmlTreeMetaData("wellSet.well","Composite File","expandNode",null,true);
        WitsmlTreeMetaData setNodeMetaData=new WitsmlTreeMetaData("wellboreSet.wellbore","Wellbores","expandNode",null,true);
        WitsmlTreeMetaData parentNodeMetaData=new WitsmlTreeMetaData(null,null,"expandCompositeSetNode",null,true);

        new WitsmlTreeMetaData("logSet.log","Logs","expandCompositeSetNode",parentNodeMetaData,true);
        new WitsmlTreeMetaData("trajectorySet.trajectory","Trajectories","expandCompositeSetNode",parentNodeMetaData,false);
        new WitsmlTreeMetaData("wbGeometrySet.wbGeometry","Wellbore Geometrys","expandCompositeSetNode",parentNodeMetaData,true).addChild(sectionsMetaData);
        new WitsmlTreeMetaData("tubularSet.tubular","Tubulars","expandCompositeSetNode",parentNodeMetaData,true).addChild(components);



        
        // INDEX CHILD NODE DATA                

        lookupIndex.put("wells", wellMetaData);
        // Keys are part names of parsed documents. Plural keys such as wells and logs name
        // container parts, while well and wellbore reach the composite file entries.
        lookupIndex.put("wellbores", wellboreMetaData);
        lookupIndex.put("logs", logsMetaData);
        lookupIndex.put("mudLogs", mudLogsMetaData);
        lookupIndex.put("tubulars", tubularsMetaData);
        lookupIndex.put("bhaRuns", bhaRunsMetaData);
        lookupIndex.put("rigs", rigsMetaData);
        lookupIndex.put("formationMarkers", formationMarkersMetaData);
        // A part named log expands to its curves, since it maps to the Curves entry.
        lookupIndex.put("log", curvesMetaData);
        lookupIndex.put("trajectorys", trajectoriesMetaData);
        lookupIndex.put("wbGeometrys", wellboreGeometryMetaData);
        lookupIndex.put("WITSMLComposite", wmlFileNodeMetaData);
        lookupIndex.put("well", setNodeMetaData);
        lookupIndex.put("wellbore", parentNodeMetaData);
        lookupIndex.put("opsReports", opsReportsMetaData);
        lookupIndex.put("opsReport", opsReportMetaData);
        lookupIndex.put("targets", targetsMetaData);
        lookupIndex.put("target", targetMetaData);
          
        importDescriptors = new HashMap();
        importDescriptors.put(MapItemType.WITSML_WELL.getName(), "Well");
        importDescriptors.put(MapItemType.WITSML_WELLBORE.getName(), "Wellbore");
        importDescriptors.put(MapItemType.WITSML_TRAJECTORY.getName(), "Trajectory");
        importDescriptors.put(MapItemType.WITSML_WELLBORE_GEOMETRY.getName(), "Hole Sections & Casings");
        importDescriptors.put(MapItemType.WITSML_BHA.getName(), "Assembly");
        importDescriptors.put(MapItemType.WITSML_TARGET.getName(), "Target");
        importDescriptors.put(MapItemType.WITSML_LOG.getName(), "Log");
    }

	@Override
	protected String getImportNodeDescriptor(TreeNode node) { 
		// Expects a node whose user object is a document part or null. Example: if a part's name
		// equals MapItemType.WITSML_WELL.getName() and the node text is Alpha 1, the result is
		// Well - Alpha 1. Unknown names and null parts give the node text alone.
		WITSMLDocumentPart nd=(WITSMLDocumentPart)((InteropTreeNode)node).getUserObject();
		if(nd!=null) {
			String descriptor=(String)importDescriptors.get(nd.getName());
			String text=node.toString();
			if(descriptor!=null) {
				return descriptor+" - "+text;				
			} else { 
				return text;
			}
		} else {
			return node.toString();
		}
	}


}
