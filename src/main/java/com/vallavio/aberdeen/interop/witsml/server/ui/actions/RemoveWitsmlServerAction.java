/*
 * Removes the selected WITSML server node from the manager's tree. Unlike
 * RemoveVirtualServerAction, it makes no remote call and changes only the tree. The removal and
 * the model refresh are queued on the Swing event thread.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class RemoveWitsmlServerAction extends WitsmlServerManagerAction {

    private static final long serialVersionUID = -3878877949468022296L;

    public RemoveWitsmlServerAction(WitsmlServerManager manager,Icon icon) {
        super(manager, icon);
    }
    
    public void actionPerformed(ActionEvent arg0) {
        final ServerTreeNode serverToBeRemoved;
        
        try {
            // The node and its parent are resolved now on the calling thread, so the queued task
            // removes the node selected at the click even if the selection changes before it runs.
            serverToBeRemoved = (ServerTreeNode)manager.getManagementTree().getLastSelectedPathComponent();
            final DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)serverToBeRemoved.getParent();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The node is edited directly rather than through the model, so
                    // nodeStructureChanged is needed or the JTree keeps showing stale rows.
                    parentTreeNode.remove(serverToBeRemoved);
                    ((DefaultTreeModel)manager.getManagementTree().getModel()).nodeStructureChanged(parentTreeNode);
                }
            });
        }
        catch (Exception e) {
            // Reached when nothing is selected (null getParent call) or the selection is not a
            // ServerTreeNode.
            System.out.println("Unable to remove node");
            return;
        }
    }

    @Override
    protected void updateState(DefaultMutableTreeNode mutableTreeNode) {
        if (mutableTreeNode == null || !(mutableTreeNode instanceof ServerTreeNode) ) {
            this.setEnabled(false);
        }
        else {
            this.setEnabled(true);
        }
    }
}
