/*
 * Opens the modal WitsmlServerDialog for the server node selected in the manager's tree, passing
 * the node's text as the server name. The dialog is modal and shown directly on the calling
 * thread, so setVisible blocks until it closes. manager.validate() then runs afterwards.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerDialog;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class PropertiesWitsmlServerAction extends WitsmlServerManagerAction {

    private static final long serialVersionUID = -1231575668922974737L;

    public PropertiesWitsmlServerAction(WitsmlServerManager manager,Icon icon) {
        super(manager, icon);
    }
    
    public void actionPerformed(ActionEvent arg0) {
        ServerTreeNode stn = null;
        String s = null;
        try {
            stn = (ServerTreeNode)manager.getManagementTree().getLastSelectedPathComponent();
            // A null selection fails here with NullPointerException and a non-server node fails at
            // the cast; both print the message below and open nothing.
            s = stn.toString();
        }
        catch (Exception e)
        {
            System.out.println("could not establish hostname to" +
            		" establish properties for");
            return;
        }
        
        WitsmlServerDialog ds = new WitsmlServerDialog(manager,true,s);
        ds.setLocationRelativeTo(manager);
        ds.setVisible(true);
        // Runs only after the modal dialog has been dismissed, revalidating the manager's
        // component layout.
        manager.validate();
    }

    @Override
    protected void updateState( DefaultMutableTreeNode mutableTreeNode) {
        if (mutableTreeNode == null || !(mutableTreeNode instanceof ServerTreeNode)) {
            this.setEnabled(false);
        }
        else {
            this.setEnabled(true);
        }
    }
}
