/*
 * Starts or stops the selected virtual server on its host and keeps the action's label and icon in
 * step with that server's state. actionPerformed reads the enabled flag of the VirtualServer held
 * by the node and calls the opposite method through the parent host's ManagementObject. It then
 * flips the local flag. Whatever the outcome, it queues a tree refresh of the node and calls
 * updateState, which picks the Stop or Start text and icon from the flag.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.GlobalTreeNode;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import java.awt.event.ActionEvent;
import java.rmi.Naming;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ToggleVirtualServerStateAction extends WitsmlServerManagerAction {

    private static final long serialVersionUID = -2648570013009285682L;
    /**
     * Icon paired with the Start text while the server is disabled; also the initial icon handed
     * to the superclass.
     */
    private Icon startIcon;
    /**
     * Icon paired with the Stop text while the server is enabled.
     */
    private Icon stopIcon;

    public ToggleVirtualServerStateAction(WitsmlServerManager manager,Icon start, Icon stop) {
        super(manager, start);
        startIcon = start;
        stopIcon = stop;
    }

    public void actionPerformed(ActionEvent arg0) {
        // This cast sits outside the try, so a non-virtual-server selection throws to the caller
        // before any remote call.
        VirtualServerNode vsn = (VirtualServerNode)manager.getManagementTree().getLastSelectedPathComponent();
        VirtualServer vs = null;
        try {
            vs = (VirtualServer)vsn.getUserObject();
            ServerTreeNode stn = (ServerTreeNode)vsn.getParent();
            ManagementInterface mi = (ManagementInterface)Naming.lookup("rmi://" + stn.toString() + ":" + WitsmlServer.DEFAULT_REGISTRY_PORT + "/ManagementObject" );
            // Example: an enabled server gets disableVirtualServer, its local flag becomes false,
            // and updateState below switches the action to Start Virtual Server.
            if (vs.isEnabled()) {
                mi.disableVirtualServer(vs);
                // The local flag changes only after the remote call returns, so a failed call
                // leaves the flag and therefore the label unchanged.
                vs.setEnabled(false);
            }
            else {
                mi.enableVirtualServer(vs);
                vs.setEnabled(true);
            }
        }
        catch (Exception e) {
        	// Errors are printed but do not return; the refresh and updateState below still run.
        	e.printStackTrace();
        }
        final VirtualServerNode node = vsn;
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				 ((DefaultTreeModel)manager.getManagementTree().getModel()).nodeStructureChanged((GlobalTreeNode)node);
			}
        });
        
        // Runs immediately on the current thread, while the tree refresh above still waits in the
        // event queue.
        this.updateState(vsn);
    }

    @Override
    protected void updateState(DefaultMutableTreeNode mutableTreeNode) {
        if (mutableTreeNode == null || !(mutableTreeNode instanceof VirtualServerNode) ) {
            this.setEnabled(false);
        }
        else {
            this.setEnabled(true);
            VirtualServer vs = (VirtualServer)mutableTreeNode.getUserObject();
            // Any exception here, including a null user object, keeps the previous name, tooltip
            // and icon.
            try {
                if (vs.isEnabled()) {
                    this.putValue(Action.NAME,"Stop Virtual Server");
                    this.putValue(Action.SHORT_DESCRIPTION, "Stop Virtual Server");
                    this.putValue(Action.SMALL_ICON, stopIcon);
                }
                else {
                    this.putValue(Action.NAME,"Start Virtual Server");
                    this.putValue(Action.SHORT_DESCRIPTION, "Start Virtual Server");
                    this.putValue(Action.SMALL_ICON, startIcon);
                }
            }
            catch (Exception e) {
            }
        }
    }
}
