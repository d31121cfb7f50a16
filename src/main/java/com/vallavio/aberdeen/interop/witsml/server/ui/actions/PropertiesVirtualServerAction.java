/*
 * Opens a properties dialog for the selected virtual server, built through the manager's virtual
 * server UI factory. The factory picks a helper class for the given VirtualServer, and that helper
 * supplies the dialog. A null dialog or any failure along the way is printed to standard output,
 * and nothing opens. Otherwise the display is queued on the Swing event thread.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class PropertiesVirtualServerAction extends WitsmlServerManagerAction {

    private static final long serialVersionUID = -5933877219839609969L;

    public PropertiesVirtualServerAction(WitsmlServerManager manager,Icon icon) {
        super(manager, icon);
    }
    
    public void actionPerformed(ActionEvent arg0) {
        VirtualServerNode vstn = null;
        VirtualServer vs = null;
        JDialog jd = null;
        try {
            // Only a ClassCastException is expected here; a null selection passes the cast and
            // fails at getUserObject below.
            vstn = (VirtualServerNode)manager.getManagementTree().getLastSelectedPathComponent();
        }
        catch (Exception e)
        {
            System.out.println("unable to establish virtual server node");
            return;
        }
        
        try {
            vs = (VirtualServer)vstn.getUserObject();
            // Any exception in this chain, including a null helper, ends in the catch below, with
            // its message appended when present.
            jd = manager.getVSUIFactory().getUIHelperClass(vs).getPropertiesDialog(manager);
            // Sends a null dialog down the same failure path; this exception has no message, so
            // only the base text is printed.
            if (jd == null) throw new Exception();
            jd.setLocationRelativeTo(manager);
        }
        catch (Exception e)
        {
            System.out.println("Unable to create VirtualServer properties dialog" + ((e.getMessage() == null) ? "" : ": " + e.getMessage()));
        	return;
        }
        // Copied into a final local because the Runnable cannot capture jd, which is reassigned
        // above.
        final JDialog ds = jd;
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                  ds.setVisible(true);                
            }
        });
    }

    @Override
    protected void updateState( DefaultMutableTreeNode mutableTreeNode) {
        if (mutableTreeNode == null || !(mutableTreeNode instanceof VirtualServerNode)) {
            this.setEnabled(false);
        }
        else {
            this.setEnabled(true);
        }
    }
}
