/*
 * Removes the selected IDEAS server entry from the server tree once the user answers Yes.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.action;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasRootNode;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTree;

/**
 * Removes the server (subscriber) selected in the server tree, after asking.
 */
public class RemoveSubscriberAction extends AbstractAction {

	private static final long serialVersionUID = -3009861562415378473L;

	public RemoveSubscriberAction(String name) {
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
		// Only an IdeasRootNode selection qualifies, so with the root or any other node selected
		// the action does nothing.
		if (tree == null || !(tree.getLastSelectedPathComponent() instanceof IdeasRootNode))
			return;
		IdeasRootNode node = (IdeasRootNode) tree.getLastSelectedPathComponent();
		// The prompt shows the node's toString and uses the action's name as its title; No or
		// closing the dialog keeps the node.
		if (JOptionPane.showConfirmDialog(tree, "Remove " + node + "?", (String) getValue(NAME),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		AddSubscriberAction.getServerModel(tree).removeServer(node);
	}
}
