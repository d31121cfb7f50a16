/*
 * Copies the URL of the virtual server selected in the manager's tree to the system clipboard as
 * plain text. updateState enables the action only while a VirtualServerNode is selected, which
 * matches the casts in actionPerformed.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public final class CopyURLToClipboardAction extends WitsmlServerManagerAction {

	private static final long serialVersionUID = 7032333481886425414L;

	public CopyURLToClipboardAction(WitsmlServerManager manager,Icon icon) {
		super(manager, icon);
	}

	public void actionPerformed(ActionEvent arg0) {
		// The casts run outside the try, so a null or non-virtual-server selection throws to the
		// caller; updateState keeps the action disabled in those cases.
		VirtualServerNode vsn = (VirtualServerNode) manager.getManagementTree()
				.getLastSelectedPathComponent();
		VirtualServer vs = (VirtualServer) vsn.getUserObject();
		try {
		 StringSelection ss = new StringSelection(vs.getUrl());
		 // A null owner means no lostOwnership callback when another application later replaces
		 // the clipboard contents.
		 Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss,null);
		}
		catch (Exception e) {
 		    // Failures such as an unavailable system clipboard are only printed; the action stays
 		    // usable.
 		    e.printStackTrace();
		}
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
