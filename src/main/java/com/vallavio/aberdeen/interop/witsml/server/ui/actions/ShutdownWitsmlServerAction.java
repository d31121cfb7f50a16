/*
 * Shuts down the WITSML server selected in the tree through its remote ManagementObject, then
 * clears that server's node in the tree. The lookup URL is built from the node's text and the
 * default registry port. Only if shutdownWitsmlServer returns normally is the tree update queued
 * on the Swing event thread. That update drops the node's children, collapses it and fires
 * nodeStructureChanged on the manager's model.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTreeModel;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;

import java.awt.event.ActionEvent;
import java.rmi.Naming;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ShutdownWitsmlServerAction extends WitsmlServerManagerAction {

    private static final long serialVersionUID = -2875843507038504982L;

    public ShutdownWitsmlServerAction(WitsmlServerManager manager,Icon icon) {
        super(manager, icon);
    }
    
    public void actionPerformed(ActionEvent arg0) {
        ServerTreeNode stn = null;
        try {
            stn = (ServerTreeNode)manager.getManagementTree().getLastSelectedPathComponent();
            String s = stn.toString();
            ManagementInterface mi = (ManagementInterface)Naming.lookup("rmi://" + s + ":" + WitsmlServer.DEFAULT_REGISTRY_PORT + "/ManagementObject");
            
            mi.shutdownWitsmlServer();
            // A final copy of stn for the Runnable, since stn itself is reassigned.
            final ServerTreeNode stn1 = stn;
            SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					 ManagementTreeModel tm = manager.getManagmentModel();
					  // Children are removed first so the collapse and the structure event reflect
					  // an empty server node; the server node itself stays in the tree.
					  stn1.removeAllChildren();
					  manager.getManagementTree().collapsePath(new TreePath(stn1.getPath()));
					  tm.nodeStructureChanged(stn1);
				}            	
            });
            
            
        }
        catch (Exception e)
        {
            // stn is still null if nothing was selected or the cast failed; otherwise the node's
            // text names the server that could not be shut down.
            System.out.println("Unable to shutdown server" + ((stn == null) ? "" : ": " + stn.toString()));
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
