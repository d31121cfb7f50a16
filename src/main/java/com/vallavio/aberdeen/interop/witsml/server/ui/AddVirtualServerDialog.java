/*
 * Swing dialog that gathers a name, description and type for a new virtual server, checks them,
 * builds the virtual server and registers it with the WITSML server selected in the management
 * tree over RMI. The parent Frame is expected to be a WitsmlServerManager, whose management tree,
 * tree model and virtual-server UI factory the add handler uses. The constructor fills the type
 * combo from the factory's UI helpers. After a successful remote add, the dialog disposes itself,
 * and a task queued on the event thread rebuilds that server node's children, selects the new
 * entry and offers to open its properties dialog.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.AbstractVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTree;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTreeModel;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.rmi.Naming;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Dialog to add new Virtual Server configurations
 */

public  class AddVirtualServerDialog extends JDialog {

	private static final long serialVersionUID = -5002478934699080361L;
	private JPanel contentPanel;
	private JButton addButton;
	private JButton cancelButton;
	private JLabel nameLabel;
	private JLabel descriptionLabel;
	private JLabel typeLabel;
	private JTextField nameField;
	private JTextField descriptionField;
	private JComboBox typeCombo;
	/**
	 * Stays null when the parent is not a WitsmlServerManager. The helper listing in the
	 * constructor then fails inside its own try, and the combo keeps only the placeholder.
	 */
	private WitsmlServerManager manager = null;

	public AddVirtualServerDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		try {
			manager = (WitsmlServerManager) parent;
		} catch(Exception e) {
			System.out.println("Warning: couldn't derive witsml server manager from GUI parent, may be borked");
		}
		// Placeholder at index 0, so it is selected by default. Its null class name is what the
		// add handler rejects as an invalid type.
		typeCombo.addItem(new ClassPair("Choose a virtual server type...", null));

		try {
			VirtualServerUIHelper uiHelpers[] = manager.getVSUIFactory().listVSUIHelpers();
			for (int i=0; uiHelpers!=null && i<uiHelpers.length; i++) {
				// Stores the helper's class name, not a virtual server class.
				// getVSClassnameFromHelper maps it to the server class when Add is pressed.
				typeCombo.addItem(new ClassPair(uiHelpers[i].getName(), uiHelpers[i].getClass().getName()));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void initComponents() {
		contentPanel = new JPanel();
		addButton = new JButton();
		cancelButton = new JButton();
		nameLabel = new JLabel();
		descriptionLabel = new JLabel();
		typeLabel = new JLabel();
		nameField = new JTextField();
		descriptionField = new JTextField();
		typeCombo = new JComboBox(); 



		GridBagConstraints gridBagConstraints;

		getContentPane().setLayout(new java.awt.GridBagLayout());

		setTitle("Add Virtual Server");
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		contentPanel.setLayout(new java.awt.GridBagLayout());

		contentPanel.setBorder(new EtchedBorder());
		addButton.setMnemonic('a');
		addButton.setText("Add");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		// Row 3 holds the buttons. Cancel spans columns 0 to 1, and its weight pushes it toward
		// Add in column 2.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(15, 0, 10, 10);
		contentPanel.add(addButton, gridBagConstraints);

		cancelButton.setMnemonic('c');
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 2.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 0, 10, 0);
		contentPanel.add(cancelButton, gridBagConstraints);

		nameLabel.setFont(new Font("Dialog", 0, 12));
		nameLabel.setText("Name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 3, 0);
		contentPanel.add(nameLabel, gridBagConstraints);

		descriptionLabel.setFont(new Font("Dialog", 0, 12));
		descriptionLabel.setText("Description");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 3, 0);
		contentPanel.add(descriptionLabel, gridBagConstraints);

		typeLabel.setFont(new Font("Dialog", 0, 12));
		typeLabel.setText("Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		contentPanel.add(typeLabel, gridBagConstraints);


		// With no gridx or gridy, the field is placed relative to the previous component, so it
		// follows nameLabel in row 0. REMAINDER ends that row.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 5, 3, 10);
		contentPanel.add(nameField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 3, 10);
		contentPanel.add(descriptionField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 10);
		contentPanel.add(typeCombo, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(contentPanel, gridBagConstraints);

		// Center in the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Fixed 410x174 size centred on the screen. For example, a 1920x1080 screen gives
		// x=(1920-410)/2=755 and y=(1080-174)/2=453.
		setBounds((screenSize.width-410)/2, (screenSize.height-174)/2, 410, 174);

	}

	/**
	 * Also called from the add handler with a null event, which is unused here.
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}
	
	private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
		VirtualServer vs = null;
		// Fails with a NullPointerException if manager is null, since every later step depends on
		// it.
		final ManagementTree mtree = manager.getManagementTree();
		final ManagementTreeModel mtm = manager.getManagmentModel();
		
		// Only blank or all-whitespace names are rejected here. The untrimmed text is what is
		// compared for duplicates and stored below.
		if (nameField.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, 
			"You must enter a name for this virtual server", "Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Get the server to add the virtual server to.
		ServerTreeNode stnode = null;
		try {
			// If the selection is not a ServerTreeNode, the cast throws and the empty catch leaves
			// stnode null, which the next check treats as no server.
			stnode = (ServerTreeNode) mtree.getLastSelectedPathComponent();	
		} catch(Exception e){
		}
		if (stnode  == null) {
			JOptionPane.showMessageDialog(this, 
			"Unable to find the server to add the configuration to.","Error",JOptionPane.ERROR_MESSAGE);
			// The dialog closes here, unlike the other validation failures, which keep it open for
			// correction.
			cancelButtonActionPerformed(null);
			return;
		}
		
		// Check for duplicate name
		for (int i=0; i<mtm.getChildCount(stnode); i++) {
			VirtualServerNode vsnode = (VirtualServerNode) stnode.getChildAt(i);
			vs = null;
			try {
			vs = (VirtualServer) vsnode.getUserObject();
			if (vs.getName().equals(nameField.getText())) {
				JOptionPane.showMessageDialog(this, 
				"A Virtual Server configuration with this name already exists,\n" +
				"please choose another name.","Error",JOptionPane.ERROR_MESSAGE);
				return;
			}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		//type
		ClassPair cp = (ClassPair) typeCombo.getSelectedItem();
		if (cp.getClassname() == null) {
			JOptionPane.showMessageDialog(this, 
			"That is not a valid selection for the virtual server type","Error",JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Any failure here, such as an unknown helper or a server that cannot be created, leaves
		// the dialog open with a message.
		try{
			vs = AbstractVirtualServer.newVirtualServer(nameField.getText(), 
					descriptionField.getText(), 
					manager.getVSUIFactory().getVSClassnameFromHelper(cp.getClassname()));
		} catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,"Could not configure a virtual server from the type selected. Sorry.",
			"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}

		String url = "rmi://" + stnode.toString() + ":" + WitsmlServer.DEFAULT_REGISTRY_PORT + "/ManagementObject";
		ManagementInterface remoteMan = null;

		try {
			// The server is added remotely before the tree is touched, so the tree changes only
			// after a successful add. Both failure paths dispose the dialog.
			remoteMan = (ManagementInterface) Naming.lookup(url);
			remoteMan.addVirtualServer(vs);
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to add Virtual Server configuration to the Witsml Server." + 
			(e.getMessage()!=null ? "\n\n"+e.getMessage() : ""),
			"Error",JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}

		// Add it to the tree 
		final VirtualServerNode vsnode = new VirtualServerNode(vs);
		final ServerTreeNode stn = stnode;

		// Gives immediate local feedback. The queued task below discards this node and asks the
		// model for the server's children again.
		stnode.add(vsnode);
		
		// Runs on the event thread after dispose() below has returned. It still uses this dialog
		// as the parent of its option panes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				stn.removeAllChildren();
				mtm.nodeStructureChanged(stn);
				try {
					// Errors while fetching the children are ignored, so the node may be left with
					// fewer children than before.
					mtm.getChildrenOfNode(stn);
				} catch(Exception e) {
					
				}
				mtm.nodeStructureChanged(stn);
				for(int i=0; i < stn.getChildCount(); i++) {
					DefaultMutableTreeNode mtn = (DefaultMutableTreeNode) stn.getChildAt(i);
					// The original vsnode instance was removed by removeAllChildren, so the
					// matching child is found by its string form, and the first match wins.
					if (mtn.toString().equals(vsnode.toString())) {
						mtree.setSelectionPath(new TreePath(mtn.getPath()));
						break;
					}
				}
				
				// ask if the user wants to configure the new virtual server now.
				int resp = JOptionPane.showConfirmDialog(AddVirtualServerDialog.this,
				"Do you want to configure the new virtual server now?","Question",
				JOptionPane.YES_NO_OPTION);
				if (resp == JOptionPane.YES_OPTION) {
					VirtualServerUIHelper helper = null;
					try {
						// The helper is chosen from the new VirtualServer object. Its properties
						// dialog is centred on the manager window, not on this disposed dialog.
						helper = manager.getVSUIFactory().getUIHelperClass((VirtualServer)vsnode.getUserObject());
						JDialog dialog = helper.getPropertiesDialog(manager);
						dialog.setLocationRelativeTo(manager);
						dialog.setVisible(true);
					} catch(Exception e) {
						JOptionPane.showMessageDialog(AddVirtualServerDialog.this, "Unable to find a properties dialog for this virtual server type",
						"Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
				} else if (resp == JOptionPane.NO_OPTION) {
					return;
				}
			}
		});

		dispose();
	}

	/**
	 * Combo entry that shows name through toString while carrying the helper class name. classname
	 * is null only for the placeholder.
	 */
	class ClassPair {
		private String classname = null;
		private String name = null;

		public ClassPair(String name, String classname) {
			this.name = name;
			this.classname = classname;
		}
		public String getName() {
			return name;
		}
		public String getClassname() {
			return classname;
		}
		public String toString() {
			return name;
		}
	}

}
