/*
 * Opens the modal dialog for adding a virtual server under the WITSML server selected in the
 * manager's tree. The constructor checks the RMI registry of the selected server once and disables
 * the action if that check fails. After that, updateState alone decides whether the action is
 * enabled, as the tree selection changes. actionPerformed needs a selected node and queues the
 * dialog display on the Swing event thread.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.AddVirtualServerDialog;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;

import java.awt.event.ActionEvent;
import java.rmi.Naming;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class AddVirtualServerAction extends WitsmlServerManagerAction {

    private static final long serialVersionUID = -500390885749401067L;

    public AddVirtualServerAction(WitsmlServerManager manager,Icon icon) {
        super(manager, icon);
        try {
            ServerTreeNode stn = (ServerTreeNode)manager.getManagementTree().getLastSelectedPathComponent();
            String name = stn.toString();
            Naming.lookup("rmi://" + name + ":" + WitsmlServer.DEFAULT_REGISTRY_PORT + "/ManagementObject");
        }
        catch (Exception e) {
            // Reached when nothing is selected (toString on a null node), when the selection is
            // not a ServerTreeNode (ClassCastException), or on any RMI failure.
            setEnabled(false);
        }
    }
    
    public void actionPerformed(ActionEvent arg0) {
        ServerTreeNode stn = null;
        try {
            stn = (ServerTreeNode)manager.getManagementTree().getLastSelectedPathComponent();
        }
        catch (Exception e)
        {
            
        }
        // A failed cast leaves stn null, so nothing opens unless a ServerTreeNode is selected.
        if (stn == null) return;
        
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                  AddVirtualServerDialog ds = new AddVirtualServerDialog(manager,true);
                  ds.setLocationRelativeTo(manager);
                  ds.setVisible(true);                
            }
        });
    }

    @Override
    protected void updateState( DefaultMutableTreeNode mutableTreeNode) {
        // Enables for any ServerTreeNode without repeating the registry check done in the
        // constructor.
        if (mutableTreeNode == null || !(mutableTreeNode instanceof ServerTreeNode)) {
            this.setEnabled(false);
        }
        else {
            this.setEnabled(true);
        }
    }
}
