/*
 * Opens the modal WitsmlServerDialog, passing null where PropertiesWitsmlServerAction passes the
 * selected server node's text.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerDialog;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class AddWitsmlServerAction extends WitsmlServerManagerAction {

	private static final long serialVersionUID = 4899161843764411218L;

public AddWitsmlServerAction(WitsmlServerManager manager,Icon icon) {
       super(manager, icon);
    }
    
   public void actionPerformed(ActionEvent arg0) {
        WitsmlServerDialog ds = new WitsmlServerDialog(manager,true,null);
        ds.setLocationRelativeTo(manager);
        ds.setVisible(true);  
   }

   @Override
   protected void updateState( DefaultMutableTreeNode mutableTreeNode) {
       // Enabled for every selection, including none, because opening this dialog does not depend
       // on the tree.
       setEnabled(true);
   }
}
