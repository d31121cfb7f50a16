/*
 * Adds a new server entry to the server tree. The action finds the tree the event came from,
 * builds a blank connection-data object of its repository type by reflection, lets the user fill
 * it in through a modal dialog, and appends it to the IDEAS server model. findTree, getServerModel
 * and editConnectionData are shared with the edit and remove actions, so changing them changes all
 * three.
 */
package com.vallavio.aberdeen.interop.WITSMLSubscription.ui.action;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees.IDEASServerTreeModel;
import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Adds a server (subscriber) of the given repository type to the server tree. The user fills in
 * its connection details.
 */
public class AddSubscriberAction extends AbstractAction {

	private static final long serialVersionUID = -1725452226838347035L;

	private RepositoryType type = null;

	public AddSubscriberAction(String name, RepositoryType type) {
		super(name);
		this.type = type;
	}

	/**
	 * The tree the action works on: the tree the event came from, or the tree that a popup menu
	 * holding the source was shown over.
	 */
	public JTree getTree(ActionEvent event) {
		return findTree((Component) event.getSource());
	}

	/**
	 * Walks up the parent chain and jumps from a popup menu to the component it was shown over;
	 * for a menu item in a tree's popup the walk goes item, popup, tree. It returns null when no
	 * tree is reached, and also for a null start.
	 */
	static JTree findTree(Component c) {
		while (c != null && !(c instanceof JTree)) {
			if (c instanceof JPopupMenu)
				c = ((JPopupMenu) c).getInvoker();
			else
				c = c.getParent();
		}
		return (JTree) c;
	}

	/**
	 * The server model at the root of the tree's composite model.
	 */
	static IDEASServerTreeModel getServerModel(JTree tree) {
		// Assumes the tree's model is an InteropCompositeTreeModel whose root model is an
		// IDEASServerTreeModel; any other model makes the casts fail.
		return (IDEASServerTreeModel) ((InteropCompositeTreeModel) tree.getModel()).getRootModel();
	}

	public void actionPerformed(ActionEvent event) {
		JTree tree = getTree(event);
		if (tree == null)
			return;
		ConnectionData data;
		try {
			// The class needs a public no-argument constructor. Any failure, including an unknown
			// class name, ends the action with an error dialog.
			data = (ConnectionData) Class.forName(type.getConnectionDataClass()).newInstance();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(tree, "Unable to create connection details for " + type, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Cancelling drops the new object without touching the tree.
		if (!editConnectionData(tree, (String) getValue(NAME), data))
			return;
		IDEASServerTreeModel model = getServerModel(tree);
		// addServer takes IdeasConnectionData, so the type's data class must be one. The new node
		// is appended last and then selected and scrolled into view.
		TreePath path = new TreePath(model.getPathToRoot(model.addServer((IdeasConnectionData) data)));
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	/**
	 * Shows the connection details in a dialog and, on OK, stores the entries back.
	 * @return true when the user pressed OK.
	 */
	static boolean editConnectionData(Component parent, String title, ConnectionData data) {
		JTextField name = new JTextField(data.getConnectionName(), 20);
		JTextField host = new JTextField(data.getHostName(), 20);
		// A negative stored port means none and is shown as an empty field.
		JTextField port = new JTextField(data.getPortNumber() >= 0 ? Integer.toString(data.getPortNumber()) : "", 6);
		JTextField user = new JTextField(data.getUserName(), 20);
		JPasswordField password = new JPasswordField(data.getPassword(), 20);
		JTextField group = new JTextField(data instanceof IdeasConnectionData ? ((IdeasConnectionData) data).getLoginGroup() : "", 20);
		JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
		panel.add(new JLabel("Name"));
		panel.add(name);
		panel.add(new JLabel("Host"));
		panel.add(host);
		panel.add(new JLabel("Port"));
		panel.add(port);
		panel.add(new JLabel("User name"));
		panel.add(user);
		panel.add(new JLabel("Password"));
		panel.add(password);
		if (data instanceof IdeasConnectionData) {
			panel.add(new JLabel("Login group"));
			panel.add(group);
		}
		// After each invalid entry the dialog is shown again and keeps what the user typed. Only
		// Cancel or closing the dialog leaves the loop without saving.
		while (true) {
			if (JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(parent), panel, title,
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
				return false;
			int portNumber = -1;
			try {
				// A blank port is stored as -1; a non-numeric one, such as "80a", shows an error
				// and then the dialog again.
				if (port.getText().trim().length() > 0)
					portNumber = Integer.parseInt(port.getText().trim());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(parent, "The port must be a number", "Error", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			if (name.getText().trim().length() == 0 || host.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(parent, "A name and a host are needed", "Error", JOptionPane.ERROR_MESSAGE);
				continue;
			}
			// Nothing is written to data until every check passes, so an edit that is cancelled
			// leaves an existing entry untouched. Name and host are trimmed; the user name and the
			// login group are stored exactly as typed.
			data.setConnectionName(name.getText().trim());
			data.setHostName(host.getText().trim());
			data.setPortNumber(portNumber);
			data.setUserName(user.getText());
			data.setPassword(new String(password.getPassword()));
			if (data instanceof IdeasConnectionData)
				((IdeasConnectionData) data).setLoginGroup(group.getText());
			return true;
		}
	}
}
