/*
 * Holds the user's IDEAS servers as a flat tree: a root with one childless IdeasRootNode per
 * server, each carrying its IdeasConnectionData. Servers enter and leave only through addServer
 * and removeServer, which the UI actions call, and through readState when saved settings are
 * loaded; writeState saves each server as a name and a URL. Lookups by URI match on host and port.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees;

import com.vallavio.aberdeen.interop.InteropTreeNode;
import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasRootNode;
import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * The known IDEAS servers: below a root labelled with the model's name, one IdeasRootNode per
 * server, holding its IdeasConnectionData. The list is kept between runs through
 * TreeModelPersistence.
 */
public class IDEASServerTreeModel extends InteropTreeModel implements TreeModelPersistence {

	private static final long serialVersionUID = -4406286542190327318L;

	/** The state key of the saved servers: a list of maps with the keys below. **/
	private static final String SERVERS = "servers";
	private static final String NAME = "name";
	private static final String URL = "url";

	public IDEASServerTreeModel(String name, InteropCompositeTreeModel composite) {
		super(new InteropTreeNode(name), true, composite);
	}

	public Object getRoot() {
		return root;
	}

	/**
	 * Adds a server node holding the connection data.
	 * @return the new node.
	 */
	public IdeasRootNode addServer(IdeasConnectionData data) {
		IdeasRootNode node = new IdeasRootNode();
		node.setUserObject(data);
		node.setAllowsChildren(false);
		// insertNodeInto appends the node at the end and fires the insertion event, so open trees
		// show it at once.
		insertNodeInto(node, (MutableTreeNode) root, root.getChildCount());
		return node;
	}

	/**
	 * Removes a server node.
	 */
	public void removeServer(IdeasRootNode node) {
		// A node that is not a direct child of the root, such as one already removed, is ignored.
		if (node.getParent() == root) {
			((MutableTreeNode) root).remove(node);
			// A structure change on the root makes listeners reload all server rows.
			nodeStructureChanged(root);
		}
	}

	/**
	 * The server nodes only change through addServer and removeServer; there is nothing to load.
	 */
	public Collection getChildrenOfNode(Object parent) throws Exception {
		// Returns the servers' connection data, not their nodes, and null for any node other than
		// the root.
		if (parent != root)
			return null;
		Vector children = new Vector();
		for (int i = 0; i < root.getChildCount(); i++)
			children.add(((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject());
		return children;
	}

	/**
	 * Finds the server node whose host and port are those of the URI.
	 */
	public Object getObjectFromURI(String uri) throws Exception {
		// The URI is parsed only to read its host and port. The first server with both equal wins,
		// names are not compared, and a server with no host never matches.
		IdeasConnectionData wanted = new IdeasConnectionData(new URI(uri));
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
			IdeasConnectionData icd = (IdeasConnectionData) node.getUserObject();
			if (icd.getHostName() != null && icd.getHostName().equals(wanted.getHostName())
					&& icd.getPortNumber() == wanted.getPortNumber())
				return node;
		}
		throw new Exception("Cannot find IDEAS server in model");
	}

	public String getURIFromObject(Object object) throws Exception {
		if (!(object instanceof IdeasRootNode))
			throw new Exception("Only IDEAS server nodes have a URI");
		return ((IdeasConnectionData) ((IdeasRootNode) object).getUserObject()).getURL(object);
	}

	public boolean isLeaf(Object obj) {
		// Every node except the root is a leaf, in line with the childless server nodes.
		return obj != root;
	}

	public boolean isDescriptor(Object parent) throws Exception {
		return parent == root;
	}

	public String getNodeDescription(Object parent) {
		return parent == null ? null : parent.toString();
	}

	public void readState(HashMap<String, Object> state) {
		Object servers = state.get(SERVERS);
		if (!(servers instanceof List))
			return;
		// Restored servers are appended after any already in the model, and nothing is cleared
		// first. A broken entry is reported and skipped while the rest are still restored.
		for (Object o : (List) servers) {
			try {
				HashMap server = (HashMap) o;
				// The data is rebuilt from the saved URL, and the saved name is then set on it.
				IdeasConnectionData icd = new IdeasConnectionData(new URI((String) server.get(URL)));
				icd.setConnectionName((String) server.get(NAME));
				addServer(icd);
			} catch (Exception e) {
				System.out.println("Unable to restore IDEAS server: " + e.getMessage());
			}
		}
	}

	public void writeState(HashMap<String, Object> state) {
		// Written in tree order, so readState restores the servers in that same order.
		ArrayList<HashMap<String, String>> servers = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < root.getChildCount(); i++) {
			IdeasConnectionData icd = (IdeasConnectionData) ((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject();
			HashMap<String, String> server = new HashMap<String, String>();
			server.put(NAME, icd.getConnectionName());
			server.put(URL, icd.getURL());
			servers.add(server);
		}
		state.put(SERVERS, servers);
	}
}
