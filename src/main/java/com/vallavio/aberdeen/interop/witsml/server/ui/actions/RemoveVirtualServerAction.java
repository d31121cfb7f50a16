/*
 * Removes the selected virtual server both on its host and from the manager's tree. The host is
 * the parent server node, whose text forms the RMI URL of its ManagementObject.
 * removeVirtualServer is called on that remote interface first, and only if it returns normally is
 * the tree removal queued on the Swing event thread. Any failure, from the casts through the
 * remote call, prints a message and leaves the tree unchanged.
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

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class RemoveVirtualServerAction extends WitsmlServerManagerAction {

    private static final long serialVersionUID = -4612545195438947274L;

    public RemoveVirtualServerAction(WitsmlServerManager manager,Icon icon) {
        super(manager, icon);
    }
    
    public void actionPerformed(ActionEvent arg0) {
        String name = null;
        final VirtualServerNode selectedNode;
        
        try {
            selectedNode = (VirtualServerNode)manager.getManagementTree().getLastSelectedPathComponent();

            VirtualServer vs = (VirtualServer)selectedNode.getUserObject();

            final ServerTreeNode parentTreeNode = (ServerTreeNode)selectedNode.getParent();

            name = "rmi://" + parentTreeNode.toString() + ":" + WitsmlServer.DEFAULT_REGISTRY_PORT + "/ManagementObject";

            ManagementInterface mi = (ManagementInterface)Naming.lookup(name);
            // Called before any tree change, so a remote failure jumps to the catch and skips the
            // invokeLater below.
            mi.removeVirtualServer(vs);

            // Same parent object as parentTreeNode, here typed as GlobalTreeNode for the queued
            // task.
            final GlobalTreeNode parent = (GlobalTreeNode)selectedNode.getParent();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // nodeStructureChanged after remove tells the JTree to reload the parent's
                    // children; without it the view keeps showing the removed node.
                    parent.remove(selectedNode);
                    ((DefaultTreeModel)manager.getManagementTree().getModel()).nodeStructureChanged(parent);
                }
            });
        }
        catch (Exception e) {
            // Exception details are dropped; only this fixed line is printed.
            System.out.println("Unable to remove node");
            return;
        }
    }

    @Override
    protected void updateState(DefaultMutableTreeNode mutableTreeNode) {
        if (mutableTreeNode == null || !(mutableTreeNode instanceof VirtualServerNode) ) {
            this.setEnabled(false);
        }
        else {
            this.setEnabled(true);
        }
    }
}
