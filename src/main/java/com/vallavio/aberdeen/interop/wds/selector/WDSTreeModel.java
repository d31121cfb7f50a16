/*
 * Builds a Swing tree over a WDS repository reached through a WDSConnector, creating children only
 * when getChildrenOfNode is asked for a node. The levels alternate between data items and String
 * label nodes: the root holds "Projects", a project holds "Wells", a well holds "Sets", and a set
 * holds "Comments", "Constants" and "Logs". Asking for a label's children queries the repository
 * with the WDSDataItem of the label's parent. findOrAddNode reuses children whose user object is
 * equal, and the collected set is handed to removeDeletedNodes. getObjectFromURI walks this same
 * hierarchy by expanding nodes synchronously through previewFirstDataChild.
 */
package com.vallavio.aberdeen.interop.wds.selector;

import com.vallavio.LOG.KeyType;
import com.vallavio.aberdeen.interop.InteropTreeNode;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSPns3Repository;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.WdsVirtualServer;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class WDSTreeModel extends InteropTreeModel {

	private static final long serialVersionUID = 4051041977955201333L;
	
	/**
	 * Class instantiated reflectively for every node this model creates. It defaults to
	 * InteropTreeNode when the constructor gets null.
	 */
	private Class<? extends DefaultMutableTreeNode> treeNodeClass = null;
	private DefaultMutableTreeNode rootnode = null;  
	/**
	 * Display filters read from system properties in the constructor. Each defaults to true.
	 */
	private boolean showConstants = true, showComments = true, showWellHeaderSet = true, showReferenceSet = true;
	
	public WDSTreeModel(WDSConnector connector, Class<? extends DefaultMutableTreeNode> treeNodeClass) throws Exception {
		setRepositoryConnector(connector);
		// repository is the inherited field filled by setRepositoryConnector, so a connector that
		// leaves it null stops construction.
		if (repository == null) throw new Exception("WDS tree model requires a connector to operate.");
		if (treeNodeClass == null) this.treeNodeClass = InteropTreeNode.class;
		else this.treeNodeClass = treeNodeClass;
		// The key is the runtime class name plus a suffix, such as
		// "...WDSTreeModel.showConstants". Boolean.valueOf treats any value other than "true"
		// (ignoring case) as false, and a missing property counts as true.
		showConstants = Boolean.valueOf(System.getProperty(getClass().getName() + ".showConstants", "true")).equals(Boolean.TRUE);
		showComments = Boolean.valueOf(System.getProperty(getClass().getName() + ".showComments", "true")).equals(Boolean.TRUE);
		showWellHeaderSet = Boolean.valueOf(System.getProperty(getClass().getName() + ".showWellHeaderSet", "true")).equals(Boolean.TRUE);
		showReferenceSet = Boolean.valueOf(System.getProperty(getClass().getName() + ".showReferenceSet", "true")).equals(Boolean.TRUE);
	}

	public WDSTreeModel(WDSConnector connector) throws Exception {
		this(connector, null);
	}

	/**
	 * Only LOG, CONSTANT and COMMENT items are leaves. Label strings, the root and objects that
	 * are not tree nodes report false, so they stay expandable.
	 */
	public boolean isLeaf(Object node) {
		if (node == null || !(node instanceof DefaultMutableTreeNode)) return false;
		DefaultMutableTreeNode mn = (DefaultMutableTreeNode) node;
		if (mn.getUserObject() instanceof WDSDataItem) {
			WDSDataItem item = (WDSDataItem) mn.getUserObject();
			// log, constant and comment items are leaves
			if (item.getDataType() == WDSDataItem.LOG
					|| item.getDataType() == WDSDataItem.CONSTANT
					|| item.getDataType() == WDSDataItem.COMMENT
				){
				return true;
			} 
		}

		return false;
	}
	
	/**
	 * A root that is not a DefaultMutableTreeNode throws a ClassCastException, which is printed,
	 * and the previous root is kept.
	 */
	public void setRoot(TreeNode newRoot) {
		try { 
			this.rootnode = (DefaultMutableTreeNode) newRoot;
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * The root is created lazily with the label "WDS Server", which getChildrenOfNode recognises
	 * as the root. If instantiation fails, null is returned and the next call tries again.
	 */
	public Object getRoot() {
		if (this.rootnode == null)
			try {
				rootnode = treeNodeClass.newInstance(); // If an exception happens, we return null
				rootnode.setUserObject("WDS Server");
			} catch (Exception e) {
			}
		return this.rootnode;
	}
	
	@Override
	public Collection<TreeNode> getChildrenOfNode(Object parentNode)
			throws Exception {
		// siblings stays null when no branch below adds a node, so callers may receive null.
		Collection<TreeNode> siblings = null;
		
		WDSRepository con = ((WDSConnector) repository).getRepository();
		WDSConnectionData data = (WDSConnectionData) ((WDSConnector) repository).getConnectionData();

		int nodeType = -1;
		DefaultMutableTreeNode pn = null;
		WDSDataItem pi = null;
		String descriptor = null;
		// Works out the query item and level. A null user object means type 0, and a data item
		// gives its own type. A String label takes its parent's item, so a "Wells" label under a
		// project queries with that project item.
		try { // First we should obtain the identifying WDSDataItem
			pn = (DefaultMutableTreeNode) parentNode;
			Object selObj = pn.getUserObject();
			if (selObj == null) nodeType = 0;
			else if (selObj instanceof WDSDataItem) {
				pi = (WDSDataItem) selObj;			
				nodeType = pi.getDataType();
			}
			else if (selObj instanceof String) {
				descriptor = (String) selObj;
				DefaultMutableTreeNode ppn = (DefaultMutableTreeNode) pn.getParent();
				Object ppi = (ppn != null ? ppn.getUserObject() : null);
				if (ppi != null && ppi instanceof WDSDataItem) {
					pi = (WDSDataItem) ppi;
					if (pi == null) nodeType = 0;
					else nodeType = pi.getDataType();
				}
				else if (ppi != null && ppi instanceof WdsVirtualServer)
				{
					// A label under a virtual server gets a synthetic project-level query item
					// built from the store URL's host and "study" id. nodeType stays -1 in this
					// case.
					VirtualServer server = (VirtualServer) ppi;
					WDSConnectionData serverData = new WDSConnectionData(new URI(server.getStoreUrl()));
					pi = new WDSDataItem();
					pi.setHostName(serverData.getHostName());
					pi.setProjName(serverData.getID().get("study"));
					pi.setDataType(1);
					pi.setTypeName("project");
				} else {
					// The root label is cleared so that the switch below runs with type 0 and adds
					// "Projects".
					if (descriptor.equals("WDS Server")) descriptor = null;
					nodeType = 0;
				}
			}

		} catch (Exception e) {e.printStackTrace(System.err); }
		
		if (descriptor != null) {
			Collection<WDSDataItem> children = null;
			if (descriptor.equals("Projects")) {
				// Projects are listed from a fresh root query on the connection's host, not from
				// the parent item.
				children = con.getProjectList(new WDSDataItem("root", "", data.getHostName(), "", "", "", null));
			}
			else if (descriptor.equals("Wells")) {
				// Each query receives a clone of pi rather than the item stored in the parent
				// node.
				children = con.getWDSDataItems((WDSDataItem) pi.clone());
			}
			else if (descriptor.equals("Sets")) {
				if (con instanceof WDSPns3Repository) children = con.getWDSDataItems((WDSDataItem) pi.clone(), KeyType.KeySet);
				else children = con.getWDSDataItems((WDSDataItem) pi.clone(), KeyType.KeySet);
				// When either set filter is off, sets are added here one by one, skipping
				// REFERENCE or WELL_HEADER, and pruning happens here. children is then nulled so
				// the loop below does not add the skipped sets back.
				if (children != null && (!showReferenceSet || !showWellHeaderSet)) {
					for (WDSDataItem item : children)
					{
						if ((!showReferenceSet && item.getSetName().equals("REFERENCE")) || 
							(!showWellHeaderSet && item.getSetName().equals("WELL_HEADER"))) continue;
						else siblings = findOrAddNode(pn, item, siblings);
					}
					removeDeletedNodes(pn, siblings);
					children = null;
				}
			}
			else if (descriptor.equals("Comments")) {
				if (con instanceof WDSPns3Repository) children = con.getWDSDataItems((WDSDataItem) pi.clone(), KeyType.KeyComment);
				else children = con.getWDSDataItems((WDSDataItem) pi.clone(), KeyType.KeyComment);
			}
			else if (descriptor.equals("Constants")) {
				if (con instanceof WDSPns3Repository) children = con.getWDSDataItems((WDSDataItem) pi.clone(), KeyType.KeyConstant);
				else children = con.getWDSDataItems((WDSDataItem) pi.clone(), KeyType.KeyConstant);
			}
			else if (descriptor.equals("Logs")) {
				children = con.getWDSDataItems((WDSDataItem) pi.clone(), KeyType.KeyLog); 
			}
			// A null or empty result adds nothing and skips removeDeletedNodes, so existing
			// children stay and null is returned.
			if (children != null && children.size() > 0) {
				Iterator<WDSDataItem> itty = children.iterator();
				while (itty.hasNext()) {
					WDSDataItem item = itty.next();
					siblings = findOrAddNode(pn, item, siblings);
				}
				removeDeletedNodes(pn, siblings);
			}
		}
		else {
			// Data nodes get fixed label children instead of repository data.
			switch (nodeType) {
			case WDSDataItem.ROOT: // root
				siblings = findOrAddNode(pn, "Projects", siblings);
				removeDeletedNodes(pn, siblings);
				break;
			case WDSDataItem.PROJECT: // project
				siblings = findOrAddNode(pn, "Wells", siblings);
				removeDeletedNodes(pn, siblings);
				break;
			case WDSDataItem.WELL: // well
				siblings = findOrAddNode(pn, "Sets", siblings);
				removeDeletedNodes(pn, siblings);
				break;
			case WDSDataItem.SET: // set
				if (showComments) siblings = findOrAddNode(pn, "Comments", siblings);
				if (showConstants) siblings = findOrAddNode(pn, "Constants", siblings);
				// "Logs" is always present, while "Comments" and "Constants" depend on the
				// system-property flags.
				siblings = findOrAddNode(pn, "Logs", siblings);
				removeDeletedNodes(pn, siblings);
				break;
			}
		}
		// Clears the connecting flag, which previewFirstDataChild sets before calling this method.
		if (parentNode instanceof InteropTreeNode) ((InteropTreeNode) parentNode).setConnecting(false);
		return siblings;
	}
	
	/**
	 * Searches the parent's children in order and reuses the first one whose user object equals
	 * userObject (two nulls also match); otherwise it appends a new node. The result is a TreeSet
	 * ordered by naturalComparator, so nodes that comparator ranks equal keep only the first.
	 */
	private Collection<TreeNode> findOrAddNode(DefaultMutableTreeNode parentNode, Object userObject,
			Collection<TreeNode> siblings) {
		if (siblings == null) siblings = new TreeSet<TreeNode>(NaturalOrderComparator.naturalComparator);
		
		DefaultMutableTreeNode theNode = null;
		int siblingCount = parentNode.getChildCount();
		if (siblingCount > 0) {
			for (int i = 0; i < siblingCount; i++) {
				DefaultMutableTreeNode mn = (DefaultMutableTreeNode) parentNode.getChildAt(i);
				Object selObj = mn.getUserObject();
				if ((selObj == null && userObject == null) 
						|| (selObj != null && userObject != null && selObj.equals(userObject))) {
					theNode = mn;
					break;
				}
			}
		}
		
		if (theNode == null) {
			theNode = createNewNode(userObject, getTreeNodeClass());
			parentNode.add(theNode);
		} 
		
		siblings.add(theNode);
		
		return siblings;
	}

	public Class<? extends DefaultMutableTreeNode> getTreeNodeClass() {
		return treeNodeClass;
	}
	
	/**
	 * Uses the class's no-arg constructor and falls back to a plain DefaultMutableTreeNode if
	 * reflection is refused or instantiation fails.
	 */
	public static DefaultMutableTreeNode createNewNode(Object userObject, Class<? extends DefaultMutableTreeNode> treeNodeClass) {
		DefaultMutableTreeNode newNode = null;
		try {
			newNode = (DefaultMutableTreeNode) treeNodeClass.newInstance();
			newNode.setUserObject(userObject);
		} catch (IllegalAccessException | InstantiationException iae) {
			newNode = new DefaultMutableTreeNode(userObject);
		}
		return newNode;
	}

	/**
	 * Resolves a URI to a node by reading the keys study, well, set, log, comment and constant
	 * from its id map. A missing study or host throws at once.
	 */
	public Object getObjectFromURI(String uri) throws Exception {
		DefaultMutableTreeNode alphaNode = null;
		
		WDSConnectionData cd = null;
		Map<?, ?> id = null;
		try {
			cd = new WDSConnectionData(new URI(uri));
			id = cd.getID();
		} catch (Exception e) {
			throw new Exception("Invalid URI supplied for object retrieval.");
		}
		
		String project = (String) id.get("study");
		String server = cd.getHostName();
		if (project == null || project.length() == 0) throw new Exception("Study not specified correctly");
		if (server == null || server.length() == 0) throw new Exception("Host not specified correctly");
			
		String well = (String) id.get("well");
		String set = (String) id.get("set");
		String log = (String) id.get("log");
		String comment =(String) id.get("comment");
		String constant = (String) id.get("constant");
		
		// The most specific key present decides the depth. For example, study, well, set and log
		// give 4, and constant wins over all the others with 6.
		int depth = 0;
		if (constant != null) depth = 6;
		else if (comment != null) depth = 5;
		else if (log != null) depth = 4;
		else if (set != null) depth = 3;
		else if (well != null) depth = 2;
		else depth = 1;
		
		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) getRoot(), 
				studyNode = null, wellNode = null, setNode = null;
		
		alphaNode = null;
		
		// A tree rooted directly at a project item is used as the study node without a search.
		if (rootNode instanceof WDSTreeNode) {
			WDSDataItem item = rootNode.getUserObject() instanceof WDSDataItem ? (WDSDataItem) rootNode.getUserObject() : null;
			if (item != null && item.getDataType() == WDSDataItem.PROJECT) {
				alphaNode = rootNode;
			}
		}
		
		if (alphaNode == null) try {
			// Otherwise the root is expanded to its first type-1 item, and all children of that
			// item's parent are scanned for a matching study and host. Any failure, including a
			// null preview, is reported as "Cannot find study in model".
			DefaultMutableTreeNode oneGen = previewFirstDataChild(rootNode, 1);
			WDSDataItem item = (WDSDataItem) oneGen.getUserObject();
			boolean foundFamily = false;
			for (int i = 0; i < oneGen.getSiblingCount(); i++) {
				DefaultMutableTreeNode mn = (DefaultMutableTreeNode) oneGen.getParent().getChildAt(i);
				item = (WDSDataItem) mn.getUserObject();
				if (project.equals(item.getProjName()) && server.equals(item.getHostName())) {
					foundFamily = true;
					alphaNode = mn;
					break;
				}
			}
			if (!foundFamily) throw new Exception();
		} catch (Exception e) { throw new Exception("Cannot find study in model"); }
		
		if (depth == 1) return alphaNode;
		studyNode = alphaNode;
		
		alphaNode = null;
		try {
			// Wells, sets and leaf items are matched by the node's display text (toString), not by
			// fields of the item.
			DefaultMutableTreeNode oneGen = previewFirstDataChild(studyNode, 2);
			boolean foundFamily = false;
			for (int i = 0; i < oneGen.getSiblingCount(); i++) {
				TreeNode mn = oneGen.getParent().getChildAt(i);
				if (mn.toString().equals(well)) {
					foundFamily = true;
					alphaNode = (DefaultMutableTreeNode) mn;
					break;
				}
			}
			if (!foundFamily) throw new Exception();
		} catch (Exception e) { throw new Exception("Cannot find well in model"); }
		
		if (depth == 2) return alphaNode;
		wellNode = alphaNode;
		
		alphaNode = null;
		try {
			DefaultMutableTreeNode oneGen = previewFirstDataChild(wellNode, 3);
			boolean foundFamily = false;
			for (int i = 0; i < oneGen.getSiblingCount(); i++) {
				TreeNode mn = oneGen.getParent().getChildAt(i);
				if (mn.toString().equals(set)) {
					foundFamily = true;
					alphaNode = (DefaultMutableTreeNode) mn;
					break;
				}
			}
			if (!foundFamily) throw new Exception();
		} catch (Exception e) { throw new Exception("Cannot find set in model"); }
		
		if (depth == 3) return alphaNode;
		setNode = alphaNode;
		
		alphaNode = null;
		
		// The number is passed to previewFirstDataChild as the data type to look for below the
		// set's label nodes.
		int desiredType = 0;
		String id_value = "";
		switch (depth) {
			case 4: id_value = log; desiredType = 4; break;
			case 5: id_value = comment; desiredType = 5; break;
			case 6: id_value = constant; desiredType = 6; break;
		}
		
		try {
			DefaultMutableTreeNode oneGen = previewFirstDataChild(setNode, desiredType);
			for (int i = 0; i < oneGen.getSiblingCount(); i++) {
				TreeNode mn = oneGen.getParent().getChildAt(i);
				if (mn.toString().equals(id_value)) {
					alphaNode = (DefaultMutableTreeNode) mn;
					break;
				}
			}
			if (alphaNode == null) throw new Exception();
		} catch (Exception e) { throw new Exception("Cannot find log, comment or constant value"); }
		
		return alphaNode;
	}

	/**
	 * Depth-first search that loads children synchronously by turning threading off. It descends
	 * only into label (non-WDSDataItem) nodes and stops at the first item of desiredType,
	 * returning null if none is found. Each nested call saves and restores the threading flag in
	 * finally, and errors from individual children are swallowed.
	 */
	private DefaultMutableTreeNode previewFirstDataChild(
			DefaultMutableTreeNode node, int desiredType) throws Exception {
		DefaultMutableTreeNode alphaNode = null, desiredNode = null;
		if (node == null) return desiredNode;

		boolean isThreading = isAllowThreading();
		try {
			setAllowThreading(false);
			if (node instanceof InteropTreeNode) ((InteropTreeNode) node).setConnecting(true);
			// The returned collection is ignored; the search relies on this call attaching the
			// child nodes to node.
			getChildrenOfNode(node);
			for (int i = 0; i < getChildCount(node); i++) {
				alphaNode = (DefaultMutableTreeNode) node.getChildAt(i);
				Object child = null;
				try {
					if (alphaNode.getUserObject() instanceof WDSDataItem) {
						child = (WDSDataItem) alphaNode.getUserObject();
						if (((WDSDataItem) child).getDataType() == desiredType) {
							desiredNode = alphaNode;
							break;
						}
					}
					else {
						DefaultMutableTreeNode ithNode = previewFirstDataChild(alphaNode, desiredType);
						if (ithNode != null) {
							desiredNode = ithNode;
							break;
						}
					}
				} catch (Exception e) {}
			}
		} finally {
			setAllowThreading(isThreading);
		}
		return desiredNode;
	}

	public String getNodeDescription(Object node) {
		if (node == null) return null;
		else return node.toString();
	}

	/**
	 * Label nodes are exactly those whose user object is a String. Anything that is not a tree
	 * node throws.
	 */
	public boolean isDescriptor(Object node) throws Exception {
		if (node == null || !(node instanceof DefaultMutableTreeNode)) throw new Exception("Cannot determine node status");
		
		DefaultMutableTreeNode mn = (DefaultMutableTreeNode) node;
		return (mn.getUserObject() instanceof String);
	}
	
	public static InteropTreeModel initialise(String uri) throws Exception { return initialise(uri, true); }
	
	/**
	 * Connects to the URI as a source or a sink and returns null if the connection cannot be
	 * established or any step fails, with the error printed.
	 */
	public static InteropTreeModel initialise(String uri, boolean isSource) throws Exception {
		WDSConnector wm = null;
		WDSConnectionData cd = null;
		WDSTreeModel model = null;
		try {
			cd = new WDSConnectionData(new URI(uri));
			wm = new WDSConnector(cd);
			if (isSource) wm.setConnectorAsSource();
			else wm.setConnectorAsSink();
			
			if (!wm.isConnected()) wm.establishConnection();
			if (wm.isConnected()) {
				model = new WDSTreeModel(wm);
				wm.setTreeModel(model);				
				model.setRepositoryConnector(wm);
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		return model;
	}

	public String getURIFromObject(Object obj) throws Exception {
		if (repository == null) throw new Exception("No WDSConnector available");
		return repository.getURL(obj);
	}

	@Override
	protected String getImportNodeDescriptor(TreeNode node) {
		// Expects a WDSDataItem user object. The type name is capitalised, so type "well" with
		// item text "W1" gives "Well - W1".
		WDSDataItem item = (WDSDataItem) ((DefaultMutableTreeNode) node).getUserObject();
		if (item != null) {
			String type = item.getTypeName();
			if (type != null) type = Character.toUpperCase(type.charAt(0)) + type.substring(1) + " - " + item.toString();
			else type = item.toString();
			return type;
		}
		return node.toString();
	}
	
}
