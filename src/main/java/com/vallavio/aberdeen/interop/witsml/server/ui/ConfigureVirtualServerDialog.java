/*
 * Provides a modal base dialog in which the user picks a server from a tree to map the selected
 * virtual server to. Subclasses decide the tree contents through createModel and build the
 * resulting VirtualServer through getNewVirtualServer. The constructor lays out the components,
 * binds to the owning manager frame and then places the subclass's tree in the scroll pane.
 * Pressing Add sends the new virtual server to the remote management object over RMI, refreshes
 * the selected tree node and closes; Close just disposes.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTree;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.Naming;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * 
 * A JDialog that displays the tree structure of the registered Servers for the user to select as the 
 * server to connect the virtual server to.
 * 
 */
public abstract class ConfigureVirtualServerDialog extends JDialog 
{
    private static final long serialVersionUID = 1275483323245524444L;

    protected JTree tree = null;
	/**
	 * The owning frame; its management tree's current selection supplies the virtual server and
	 * the RMI host.
	 */
	protected WitsmlServerManager manager = null;
	/**
	 * Constructor - only constructor is that of the parent WitsmlServerManager.
	 */
	public ConfigureVirtualServerDialog(Frame frame)
	{
	    super(frame, true);
        // Components are built before the manager cast, so after a failed cast the dialog has its
        // buttons and label but no tree.
        initComponents();
		try
		{
			manager = (WitsmlServerManager)frame;
		}
		catch(Exception e)
		{
			//should never happen, but just in case?
			System.out.println("unable to reference witsml server manager - bad.");
			return;
		}
		// createModel is called from this constructor, before any subclass constructor or field
		// initializer has run, so it must not depend on subclass fields.
		tree = createTree();
		scrollPane1.add(tree);
		scrollPane1.setViewportView(tree);
	}

	protected JTree createTree()
	{
		JTree tree = new JTree(createModel());
		tree.setShowsRootHandles(true);
		return tree;	
	}
	
	protected abstract TreeModel createModel();
	
    private void initComponents() {//GEN-BEGIN:initComponents
        contentPanel = new JPanel();
        scrollPane1 = new JScrollPane();
        addButton = new JButton();
        closeButton = new JButton();
        textLabel = new JLabel();

        getContentPane().setLayout(new GridBagLayout());

        // Closing from the title bar disposes the dialog without sending anything.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configure Virtual Server");
        contentPanel.setLayout(new GridBagLayout());

        contentPanel.setBorder(new EtchedBorder());
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        // gridwidth 0 is GridBagConstraints.REMAINDER, so the scroll pane spans the rest of its
        // row.
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        contentPanel.add(scrollPane1, gridBagConstraints1);

        addButton.setMnemonic('a');
        addButton.setText("Add");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.insets = new Insets(5, 0, 5, 0);
        gridBagConstraints5.anchor = GridBagConstraints.EAST;
        gridBagConstraints5.weightx = 1.0;
        contentPanel.add(addButton, gridBagConstraints5);

        closeButton.setMnemonic('c');
        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.insets = new Insets(5, 3, 5, 5);
        contentPanel.add(closeButton, gridBagConstraints6);

        // Style 0 is Font.PLAIN.
        textLabel.setFont(new Font("Dialog", 0, 12));
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        textLabel.setText("Please choose a server to map to your Virtual Witsml Server");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.gridwidth = 0;
        gridBagConstraints7.fill = GridBagConstraints.BOTH;
        gridBagConstraints7.insets = new Insets(5, 5, 10, 5);
        contentPanel.add(textLabel, gridBagConstraints7);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridwidth = 0;
        gridBagConstraints8.gridheight = 0;
        gridBagConstraints8.fill = GridBagConstraints.BOTH;
        gridBagConstraints8.weightx = 1.0;
        gridBagConstraints8.weighty = 1.0;
        gridBagConstraints8.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(contentPanel, gridBagConstraints8);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 450 by 361 window; on a 1920 by 1080 screen it is placed at x 735, y 359.
        setBounds((screenSize.width-450)/2, (screenSize.height-361)/2, 450, 361);
    }//GEN-END:initComponents

    private void addButtonActionPerformed(ActionEvent evt) //GEN-FIRST:event_addButtonActionPerformed
	{//GEN-HEADEREND:event_addButtonActionPerformed
	    // A null result from the subclass aborts the action and leaves the dialog open.
	    VirtualServer vserver = getNewVirtualServer();
	    if(vserver == null)
	      return;
	    
	    try
	    {
	      ManagementInterface mgmt = (ManagementInterface)
	                        Naming.lookup("rmi://"+getRMIServer()+":"+WitsmlServer.DEFAULT_REGISTRY_PORT+"/ManagementObject"); 
	      // Sends the whole new virtual server to the remote side; nothing is changed locally
	      // before this call succeeds.
	      mgmt.modifyVirtualServer(vserver);
	      
	      final ManagementTree mtree = manager.getManagementTree();
	      final VirtualServerNode vsnode = (VirtualServerNode)mtree.getLastSelectedPathComponent();
	      // Queued on the event thread so the tree redraws the selected virtual server node after
	      // the remote change.
	      SwingUtilities.invokeLater(new Runnable(){
	          public void run(){
	              ((DefaultTreeModel)mtree.getModel()).nodeStructureChanged(vsnode);
	          }
	      });
	    	
	    }
	    catch(Exception e)
	    {
	      // Any failure, in the lookup or the remote call, ends here, and the dialog stays open.
	      JOptionPane.showMessageDialog(this, "Unable to set URL on virtual server", "Error", JOptionPane.ERROR_MESSAGE);
	      return;
	    } 
	   
	    dispose();
	    
	}//GEN-LAST:event_addButtonActionPerformed
	
	/**
	 * Supplies the virtual server to send when Add is pressed; returning null cancels the action.
	 */
	protected abstract VirtualServer getNewVirtualServer();

	private void closeButtonActionPerformed(ActionEvent evt) //GEN-FIRST:event_closeButtonActionPerformed
	{//GEN-HEADEREND:event_closeButtonActionPerformed
		dispose();
	}//GEN-LAST:event_closeButtonActionPerformed
	
    
    /**
     * Retrieves the selected Virtual Server.
     */
    protected VirtualServer getVirtualServer()
    {
        // Both casts assume the management tree's last selected node is a VirtualServerNode
        // holding a VirtualServer.
        return (VirtualServer)((VirtualServerNode)manager.getManagementTree().getLastSelectedPathComponent()).getUserObject();
    }
    /**
     * Retrieves the selected RMI hostname so that the ManangementInterface can be looked up in Naming registry
     */
    protected String getRMIServer()
    {
        // The parent of the selected virtual server node is taken as the server node, and its text
        // is the RMI host used by the Add action.
        return ((ServerTreeNode)((VirtualServerNode)manager.getManagementTree().getLastSelectedPathComponent()).getParent()).toString();
    }
    
	private JButton addButton;
	private JButton closeButton;
	private JPanel contentPanel;
	private JScrollPane scrollPane1;
	private JLabel textLabel;
}
