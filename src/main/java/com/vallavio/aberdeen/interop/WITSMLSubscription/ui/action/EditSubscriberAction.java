/*
 * Changes the connection details of the selected server entry in place, using
 * AddSubscriberAction's tree lookup and dialog.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.action;

import com.vallavio.aberdeen.interop.ConnectionData;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Edits the connection details of the server (subscriber) selected in the server tree.
 */
public class EditSubscriberAction extends AbstractAction {

	private static final long serialVersionUID = 2514709862917392707L;

	public EditSubscriberAction(String name) {
		super(name);
	}

	/**
	 * The tree holding the component, or the tree a popup menu holding it was shown over.
	 */
	public JTree getTree(Component c) {
		return AddSubscriberAction.findTree(c);
	}

	public void actionPerformed(ActionEvent event) {
		JTree tree = getTree((Component) event.getSource());
		// Only a DefaultMutableTreeNode holding ConnectionData is edited; any other selection, or
		// none, leaves the action doing nothing.
		if (tree == null || !(tree.getLastSelectedPathComponent() instanceof DefaultMutableTreeNode))
			return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (!(node.getUserObject() instanceof ConnectionData))
			return;
		// The data object is changed in place. nodeChanged fires only after OK so that the tree
		// redraws the row, and Cancel changes nothing.
		if (AddSubscriberAction.editConnectionData(tree, (String) getValue(NAME), (ConnectionData) node.getUserObject()))
			AddSubscriberAction.getServerModel(tree).nodeChanged(node);
	}
}
