/*
 * Shows the studies of the local PNS repository below a root the caller chooses, and hands every
 * deeper level to a WDSTreeModel that shares the same connector. The root's children are refreshed
 * from the project list on each request: existing study nodes are kept and new ones added. An
 * object is found from a URI by matching a study and then asking a WDSTreeModel rooted at that
 * study.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees;

import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel;
import com.vallavio.aberdeen.interop.wds.selector.WDSTreeNode;

import java.net.URI;
import java.util.Collection;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The studies (projects) that the PNS on pns://localhost knows, below a root of the caller's
 * choosing. Below a study the tree is that of WDSTreeModel: wells, sets, logs, comments and
 * constants.
 */
public class PNSTreeModel extends InteropTreeModel {

	private static final long serialVersionUID = -2287104006939452815L;

	private static final String PNS_URL = "pns://localhost";

	/**
	 * Shared by this model and wdsModel; connect opens it lazily before each load.
	 */
	private WDSConnector connector = null;

	/** Loads everything below the studies. **/
	private WDSTreeModel wdsModel = null;

	public PNSTreeModel(String name, InteropCompositeTreeModel composite) {
		this(new WDSTreeNode(name), composite);
	}

	public PNSTreeModel(WDSTreeNode root, InteropCompositeTreeModel composite) {
		super(root, true, composite);
		// Any failure is only printed, and connector and wdsModel then stay null.
		try {
			connector = new WDSConnector(new WDSConnectionData(new URI(PNS_URL)));
			setRepositoryConnector(connector);
			wdsModel = new WDSTreeModel(connector, WDSTreeNode.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The studies are loaded in the background; the root is shown expanded, so no expansion
		// would ask for them.
		expandNode(root);
	}

	public Object getRoot() {
		return root;
	}

	private void connect() throws Exception {
		if (!connector.isConnected())
			connector.establishConnection();
	}

	/**
	 * The root's children are the studies; any other node is loaded by WDSTreeModel.
	 */
	public Collection getChildrenOfNode(Object parent) throws Exception {
		// Connects on every call, so the first load opens the connection, not the constructor.
		connect();
		if (parent != root)
			return wdsModel.getChildrenOfNode(parent);
		DefaultMutableTreeNode pn = (DefaultMutableTreeNode) parent;
		WDSConnectionData data = (WDSConnectionData) connector.getConnectionData();
		// The project list is asked for with a placeholder item that carries only the connection's
		// host name.
		Collection<WDSDataItem> studies = connector.getRepository().getProjectList(
				new WDSDataItem("root", "", data.getHostName(), "", "", "", null));
		Vector<WDSDataItem> found = new Vector<WDSDataItem>();
		if (studies != null) {
			for (WDSDataItem item : studies) {
				found.add(item);
				boolean present = false;
				// A study that is already shown is kept, matched by equality of its data item, so
				// its loaded subtree survives a refresh; only new studies get nodes.
				for (int i = 0; i < pn.getChildCount() && !present; i++)
					present = item.equals(((DefaultMutableTreeNode) pn.getChildAt(i)).getUserObject());
				if (!present)
					pn.add(new WDSTreeNode(item));
			}
		}
		// found holds every listed study, so removeDeletedNodes gets the current list; a null
		// project list gives it an empty one.
		removeDeletedNodes(pn, found);
		return found;
	}

	/**
	 * Finds the study by name and host, then the rest of the path below it.
	 */
	public Object getObjectFromURI(String uri) throws Exception {
		WDSConnectionData cd = new WDSConnectionData(new URI(uri));
		// The study name comes from the URI's ID map under "study". With no ID it is null, and
		// then no study matches and the method throws.
		String project = (cd.getID() == null) ? null : cd.getID().get("study");
		String host = cd.getHostName();
		// Refreshes the studies first, so that a study added since the last load can be found.
		getChildrenOfNode(root);
		for (int i = 0; i < root.getChildCount(); i++) {
			WDSTreeNode study = (WDSTreeNode) root.getChildAt(i);
			WDSDataItem item = (WDSDataItem) study.getUserObject();
			if (item.getProjName().equals(project) && item.getHostName() != null && item.getHostName().equals(host)) {
				// A separate model rooted at the study resolves the rest of the path, which leaves
				// the shared wdsModel's root as it is.
				WDSTreeModel studyModel = new WDSTreeModel(connector, WDSTreeNode.class);
				studyModel.setRoot(study);
				return studyModel.getObjectFromURI(uri);
			}
		}
		throw new Exception("Cannot find study in model");
	}

	public String getURIFromObject(Object object) throws Exception {
		return connector.getURL(object);
	}

	public boolean isLeaf(Object obj) {
		return obj != root && wdsModel.isLeaf(obj);
	}

	public boolean isDescriptor(Object parent) throws Exception {
		return parent == root || wdsModel.isDescriptor(parent);
	}

	public String getNodeDescription(Object parent) {
		return parent == null ? null : parent.toString();
	}
}
