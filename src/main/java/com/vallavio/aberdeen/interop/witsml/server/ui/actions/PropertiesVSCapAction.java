/*
 * Shows the modal PropertiesVSCapability dialog while a virtual server node is selected. The
 * dialog is built and positioned at once, but setVisible is queued on the Swing event thread. That
 * way the modal loop starts after the current action event has been handled.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.ui.PropertiesVSCapability;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class PropertiesVSCapAction extends WitsmlServerManagerAction {

	private static final long serialVersionUID = -6335093609501930691L;

	public PropertiesVSCapAction(WitsmlServerManager manager, Icon icon) {
		super(manager, icon);
	}

	public void actionPerformed(ActionEvent arg0) {
		JDialog ds = new PropertiesVSCapability(manager, true);
		ds.setLocationRelativeTo(manager);		

		// ds is captured by the anonymous Runnable, so it must stay effectively final.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ds.setVisible(true);
			}
		});
}

	@Override
	protected void updateState(DefaultMutableTreeNode mutableTreeNode) {
		if (mutableTreeNode == null
				|| !(mutableTreeNode instanceof VirtualServerNode)) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
	}
}
