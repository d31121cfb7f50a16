/*
 * A Swing dialog that edits the capability data of the Virtual Server selected in the manager's
 * tree. The constructor builds the whole widget tree first, then `setup` reads the selected node,
 * clones its capability object into `cap_object` and fills the fields. `cap_object` is shared
 * state: the method table's selection listener reads it to fill the data-object table, and
 * `saveDialog` writes the edited values into it. On Save, a changed vsid is checked against the
 * server list and applied first, then the capability object is sent through an RMI
 * `ManagementInterface` found at the parent tree node's host. The dialog closes only when every
 * step succeeds.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.CapFunction;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.backend.ServerCapabilityContainer;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.table.FunctionObjectTableModel;
import com.vallavio.aberdeen.interop.witsml.server.ui.table.FunctionTableModel;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;
import com.vallavio.aberdeen.util.ObjectCloner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.Naming;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Properties editing dialog box for the capability
 * object of a Virtual Server.
 * 
 * Vendor, server version, API version, schema version, functions and data objects
 * are shown read-only.
 * 
 * A deep copy of the capability object of the selected Virtual Server is loaded;
 * only the Name, Description and Contact info values (and the vsid of the
 * Virtual Server) are changed and written back through the ManagementInterface.
 *
 */
public class PropertiesVSCapability extends JDialog {
	/**
	 * Set in setup by casting the parent frame, and used again by saveDialog to read the tree
	 * selection at save time. It stays null if the parent is not a WitsmlServerManager.
	 */
	private  WitsmlServerManager manager = null;
	/**
	 * The cloned capability object that receives all edits. The function selection listener and
	 * saveDialog both read it. It is null when setup stopped early, and saveDialog checks for that
	 * before writing anything.
	 */
	private  ServerCapabilityContainer cap_object = null;

	private static final long serialVersionUID = 6592460476547023478L;
	private JTabbedPane tabbedPane = null;  
	private JPanel serverPanel = null;  
	private JPanel functionPanel = null;  
	private JPanel contactPanel = null;
	private JLabel nameLabel = null;
	private JLabel vendorLabel = null;
	private JLabel serverVersionLabel = null;
	private JLabel witsmlVersionLabel = null;
	private JLabel descriptionLabel = null;
	private JTextField serverNameTextField = null;
	private JLabel vendorValueLabel = null;
	private JLabel serverVersionValueLabel = null;
	private JLabel witsmlVersionValueLabel = null;
	private JScrollPane serverDescriptionScrollPane = null;
	private JTextArea serverDescriptionTextArea = null;
	private JPanel mainPanel = null;
	private JPanel buttonPanel = null;
	private JButton cancelButton = null;
	private JButton saveButton = null;
	private JLabel contactNameLabel = null;
	private JLabel contactEmailLabel = null;
	private JLabel contactPhoneLabel = null;
	private JTextField contactNameTextField = null;
	private JTextField contactEmailTextField = null;
	private JTextField contactPhoneTextField = null;
	private JLabel spacerLabel = null;
	private JSplitPane functionSplitPane = null;
	private JPanel methodPanel = null;
	private JPanel objectPanel = null;
	private JScrollPane methodScrollPane = null;
	private JTable methodTable = null;
	private JScrollPane objectScrollPane = null;
	private JTable objectTable = null;
	private JLabel schemaLabel = null;
	private JLabel schemaValueLabel = null;
	private JLabel vsidLabel = null;
	/**
	 * Editable; saveDialog compares its text with the server's current vsid to decide whether a
	 * vsid change must be applied remotely.
	 */
	private JTextField vsidTextField = null;
	/**
	 * Constructor
	 * 
	 * Sets up the dialog window size and properties
	 * 
	 * @param frame The managing parent window (used to obtain the selected Virtual Server)
	 * @param modal The modal flag
	 */
	public PropertiesVSCapability(Frame frame, boolean modal) {
		// The order matters: initialize creates every field and label through getMainPanel, and
		// setup then writes into them, so calling setup first would dereference null widgets.
		super(frame, modal);
		this.initialize();
		this.setup(frame);
	}
	/**
	 * Initialize the dialog sizes and properties
	 */
	private void initialize() {
		// A fixed size is set rather than packing to the preferred sizes of the tabs.
		this.setSize(new Dimension(400, 400));
		// Closing the window disposes it exactly like Cancel, so nothing is written back.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle("Capability Properties");
		// Asking for the main panel creates the tabbed pane, all three panels, the text fields and
		// both tables in one chain. After this call every widget setup touches is non-null.
		this.setContentPane(this.getMainPanel() );
	}
	/**
	 * Setup the content of the display fields
	 * 
	 * @param frame The calling parent frame (WitsmlServerManager)
	 */
	private void setup(Frame frame) {
		VirtualServer vs = null;
		try {
			// A ClassCastException here means the parent is not the manager window; the dialog
			// then opens with empty fields and cap_object stays null.
			this.manager = (WitsmlServerManager)frame;
		} catch (Exception e) {
			System.out.println("Unable to establish manager reference, discontinuing.");
			return;
		}
		try {
			// The selected node must be a VirtualServerNode. A null selection or another node type
			// throws, is caught below, and leaves cap_object null.
			Object sel = manager.getManagementTree().getLastSelectedPathComponent();
			vs = (VirtualServer)((VirtualServerNode)sel).getUserObject();
			// Edits are made on this returned clone; the server object itself receives it only at
			// the end of saveDialog, after the remote call succeeds, so Cancel can simply dispose.
			this.cap_object = (ServerCapabilityContainer) ObjectCloner.deepClone(vs.getCapabilityObject());
		} catch (Exception e) {
			System.out.println("Unable to get ServerCapabilityContainer, discontinuing.");
			return;			
		}
		
		// From here on cap_object is non-null, so the getters below can be called without checks.
		this.serverNameTextField.setText(this.cap_object.getName());
		try {
			// The vsid has its own try so that a failure leaves only this field empty and the
			// remaining fields are still filled.
			this.vsidTextField.setText(vs.getVsid());
		} catch (Exception e) { }
		// Vendor, versions and schema go into labels, so the user cannot change them and
		// saveDialog never writes them back.
		this.vendorValueLabel.setText(this.cap_object.getVendor());
		this.serverVersionValueLabel.setText(this.cap_object.getVersion());
		this.witsmlVersionValueLabel.setText(this.cap_object.getAPIVersion());
		this.schemaValueLabel.setText(this.cap_object.getSchemaVersion());
		this.serverDescriptionTextArea.setText(this.cap_object.getDescription());
		
		// Set up the function table
		((FunctionTableModel)this.getMethodTable().getModel()).setFunctions(this.cap_object.getFunctions());
		// The contact values fill the Contact tab; saveDialog reads these fields back and then
		// refreshes them from cap_object.
		this.contactNameTextField.setText(this.cap_object.getContactName());
		this.contactEmailTextField.setText(this.cap_object.getContactEmail());
		this.contactPhoneTextField.setText(this.cap_object.getContactPhone());
	}
	/**
	 * Pattern of supplying widget on first acess.
	 * 
	 * Creates the tabbed pane and inserts the three JPanels:
	 * The server and capability identification panel
	 * The functions/data objects panel
	 * The server contact panel
	 * 
	 * @return jTabbedPane
	 */
	private JTabbedPane getTabbedPane() {
		// Tabs are added in a fixed order, giving index 0 Information, 1 Functions, 2 Contact.
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab("Information", null, this.getServerPanel(), null );
			tabbedPane.addTab("Functions", null, this.getFunctionPanel(), null );
			tabbedPane.addTab("Contact", null, this.getContactPanel(), null );
		}
		return tabbedPane;
	}
	/**
	 * Access to the server and capability information panel
	 * 
	 * @return JPanel The displayable Panel
	 */
	private JPanel getServerPanel() {
		if (serverPanel == null) {
			// The panel is a two-column grid with labels in column 0 and values in column 1. The
			// rows are 0 Name, 1 VSID, 2 Vendor, 3 Server Version, 4 API Version, 5 Schema Version
			// and 6 Description. Value cells use a right inset of 5 and stretch horizontally.
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints35.gridy = 1;
			gridBagConstraints35.weightx = 1.0;
			gridBagConstraints35.anchor = GridBagConstraints.WEST;
			gridBagConstraints35.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints35.gridx = 1;
			GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
			gridBagConstraints34.gridx = 0;
			gridBagConstraints34.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints34.anchor = GridBagConstraints.WEST;
			gridBagConstraints34.gridy = 1;
			// The labels are created inside this getter rather than in their own getters, so
			// vendorValueLabel, schemaValueLabel and the rest exist only once getServerPanel has
			// run, as it does during initialize.
			vsidLabel = new JLabel();
			vsidLabel.setText("VSID");
			vsidLabel.setToolTipText("Virtual Server Identity");
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 1;
			gridBagConstraints22.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints22.anchor = GridBagConstraints.WEST;
			gridBagConstraints22.gridy = 5;
			schemaValueLabel = new JLabel();
			schemaValueLabel.setText("");
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints21.gridy = 5;
			schemaLabel = new JLabel();
			schemaLabel.setText("WITSML Schema Version");
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.fill = GridBagConstraints.BOTH;
			// The description cell is the only one with weighty 1 and fill BOTH, so it takes all
			// spare height and width of the tab.
			gridBagConstraints15.gridy = 6;
			gridBagConstraints15.weightx = 1.0;
			gridBagConstraints15.weighty = 1.0;
			gridBagConstraints15.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints15.gridx = 1;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints10.gridy = 4;
			witsmlVersionValueLabel = new JLabel();
			witsmlVersionValueLabel.setText("");
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints9.gridy = 3;
			serverVersionValueLabel = new JLabel();
			serverVersionValueLabel.setText("");
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints8.gridy = 2;
			vendorValueLabel = new JLabel();
			vendorValueLabel.setText("");
			GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
			gridBagConstraints71.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints71.gridy = 0;
			gridBagConstraints71.weightx = 1.0;
			gridBagConstraints71.anchor = GridBagConstraints.WEST;
			gridBagConstraints71.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints71.gridx = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			// The description label is anchored NORTHWEST so it stays at the top of its tall row
			// instead of centring beside the text area.
			gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints7.gridy = 6;
			descriptionLabel = new JLabel();
			descriptionLabel.setText("Description");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.gridy = 4;
			witsmlVersionLabel = new JLabel();
			witsmlVersionLabel.setText("WITSML API Version");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints4.gridy = 3;
			serverVersionLabel = new JLabel();
			serverVersionLabel.setText("Server Version");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.gridy = 2;
			vendorLabel = new JLabel();
			vendorLabel.setText("Vendor");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridy = 0;
			nameLabel = new JLabel();
			nameLabel.setText("Name");
			serverPanel = new JPanel();
			serverPanel.setLayout(new GridBagLayout());
			serverPanel.add(nameLabel, gridBagConstraints2);
			serverPanel.add(vendorLabel, gridBagConstraints3);
			serverPanel.add(serverVersionLabel, gridBagConstraints4);
			serverPanel.add(witsmlVersionLabel, gridBagConstraints5);
			serverPanel.add(descriptionLabel, gridBagConstraints7);
			// The name and vsid fields and the description scroll pane are created here through
			// their getters, the first time the server panel is built.
			serverPanel.add(getServerNameTextField(), gridBagConstraints71);
			serverPanel.add(vendorValueLabel, gridBagConstraints8);
			serverPanel.add(serverVersionValueLabel, gridBagConstraints9);
			serverPanel.add(witsmlVersionValueLabel, gridBagConstraints10);
			serverPanel.add(getServerDescriptionScrollPane(), gridBagConstraints15);
			serverPanel.add(schemaLabel, gridBagConstraints21);
			serverPanel.add(schemaValueLabel, gridBagConstraints22);
			serverPanel.add(vsidLabel, gridBagConstraints34);
			serverPanel.add(getVsidTextField(), gridBagConstraints35);
		}
		return serverPanel;
	}
	/**
	 * Access to the functions Panel
	 * 
	 * @return JPanel The displayable Panel
	 */
	private JPanel getFunctionPanel() {
		if (functionPanel == null) {
			// A single cell with fill BOTH and both weights at 1 makes the split pane fill the
			// whole Functions tab.
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.BOTH;
			gridBagConstraints16.gridy = 0;
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.weighty = 1.0;
			gridBagConstraints16.gridx = 0;
			functionPanel = new JPanel();
			functionPanel.setLayout(new GridBagLayout());
			functionPanel.add(getFunctionSplitPane(), gridBagConstraints16);
		}
		return functionPanel;
	}
	/**
	 * Access to the server contact Panel
	 * 
	 * @return JPanel The displayable Panel
	 */
	private JPanel getContactPanel() {
		if (contactPanel == null) {
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			// An empty spacer in row 3 with weighty 1 takes the spare vertical space, keeping the
			// three contact rows at the top of the tab.
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.weighty = 1.0;
			gridBagConstraints31.gridy = 3;
			spacerLabel = new JLabel();
			spacerLabel.setText("");
			spacerLabel.setVisible(true);
			GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			// Each contact text field sits in column 1 and stretches horizontally with weight 1;
			// rows 0, 1 and 2 hold name, e-mail and telephone.
			gridBagConstraints30.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints30.gridy = 2;
			gridBagConstraints30.weightx = 1.0;
			gridBagConstraints30.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints30.anchor = GridBagConstraints.WEST;
			gridBagConstraints30.gridx = 1;
			GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints29.gridy = 1;
			gridBagConstraints29.weightx = 1.0;
			gridBagConstraints29.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints29.anchor = GridBagConstraints.WEST;
			gridBagConstraints29.gridx = 1;
			GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints28.gridy = 0;
			gridBagConstraints28.weightx = 1.0;
			gridBagConstraints28.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.gridx = 1;
			GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.gridx = 0;
			gridBagConstraints27.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints27.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints27.fill = GridBagConstraints.NONE;
			gridBagConstraints27.weighty = 0.0;
			gridBagConstraints27.gridy = 2;
			contactPhoneLabel = new JLabel();
			contactPhoneLabel.setText("Telephone");
			GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.gridx = 0;
			gridBagConstraints26.anchor = GridBagConstraints.WEST;
			gridBagConstraints26.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints26.gridy = 1;
			contactEmailLabel = new JLabel();
			contactEmailLabel.setText("e-mail");
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 0;
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints18.gridy = 0;
			contactNameLabel = new JLabel();
			contactNameLabel.setText("Name");
			contactPanel = new JPanel();
			contactPanel.setLayout(new GridBagLayout());
			contactPanel.add(contactNameLabel, gridBagConstraints18);
			contactPanel.add(contactEmailLabel, gridBagConstraints26);
			contactPanel.add(contactPhoneLabel, gridBagConstraints27);
			contactPanel.add(getContactNameTextField(), gridBagConstraints28);
			contactPanel.add(getContactEmailTextField(), gridBagConstraints29);
			contactPanel.add(getContactPhoneTextField(), gridBagConstraints30);
			contactPanel.add(spacerLabel, gridBagConstraints31);
		}
		return contactPanel;
	}
	/**
	 * @return JTextField The server name text field
	 */
	private JTextField getServerNameTextField() {
		if (serverNameTextField == null) {
			serverNameTextField = new JTextField();
			// The preferred size gives the field a starting width; its grid cell also stretches it
			// horizontally.
			serverNameTextField.setPreferredSize(new Dimension(150, 20));
		}
		return serverNameTextField;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getServerDescriptionScrollPane() {
		if (serverDescriptionScrollPane == null) {
			serverDescriptionScrollPane = new JScrollPane();
			// The text area sits in a scroll pane, so long descriptions scroll inside the
			// fixed-size dialog.
			serverDescriptionScrollPane.setViewportView(getServerDescriptionTextArea());
		}
		return serverDescriptionScrollPane;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JTextArea
	 */
	private JTextArea getServerDescriptionTextArea() {
		if (serverDescriptionTextArea == null) {
			serverDescriptionTextArea = new JTextArea();
		}
		return serverDescriptionTextArea;
	}
	/**
	 * Get the main Panel pattern - selects the tabbed pane as the center
	 * and inserts the buttonPanel along south.
	 * 
	 * @return mainPanel
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			// BorderLayout gives the tabbed pane all spare space, while the button panel keeps its
			// preferred height along the bottom.
			mainPanel.add(getTabbedPane(), BorderLayout.CENTER);
			mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return mainPanel;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JPanel
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			// With right alignment and Cancel added before Save, Save ends up rightmost.
			flowLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(flowLayout);
			buttonPanel.add(getCancelButton(), null);
			buttonPanel.add(getSaveButton(), null);
		}
		return buttonPanel;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
					// Disposing discards the edited clone; neither the server object nor the
					// remote server has been changed at this point.
					PropertiesVSCapability.this.dispose();
				}
			});
		}
		return cancelButton;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JButton
	 */
	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setText("Save");
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// saveDialog disposes the dialog only on success; on any error it returns
					// after a message and leaves the dialog open so the user can correct and
					// retry.
					PropertiesVSCapability.this.saveDialog();
				}
			});
		}
		return saveButton;
	}
	/**
	 * Action listener for Save pressed
	 */
	private void saveDialog() {
		ManagementInterface mi = null;
		VirtualServerNode vsn = null;
		VirtualServer vs = null;
		ServerTreeNode parentNode = null ;
		boolean replace = false;

		try {
			// The target is whichever VirtualServerNode is selected when Save is pressed, read
			// again here instead of being kept from setup.
			Object sel = manager.getManagementTree().getLastSelectedPathComponent();
			vsn = ((VirtualServerNode) sel);
			vs = (VirtualServer) vsn.getUserObject();
			// The parent node's text becomes the host part of the RMI lookup URL used for all
			// three lookups below.
			parentNode = ((ServerTreeNode)vsn.getParent());
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to obtain Virtual Server reference", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A null here means setup stopped before cloning, so there is nothing to save.
		if (this.cap_object == null) {
			JOptionPane.showMessageDialog(this, "Capability data is not available", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String newvsid = this.vsidTextField.getText();
		try {
			// A vsid change is needed only when the text differs exactly from the current one. For
			// example, with current "vs1", a field of "vs1" gives replace false and no lookup;
			// "vs2" gives true and starts the duplicate check.
			replace = !vs.getVsid().equals(newvsid);
			if (replace) {
				mi = (ManagementInterface) Naming.lookup("rmi://" + parentNode.toString() +":"+WitsmlServer.DEFAULT_REGISTRY_PORT+"/ManagementObject");
				// Any existing server whose vsid equals the new one, compared exactly with case,
				// aborts the save before anything is changed. A null list counts as no conflict.
				VirtualServer[] vssarr = mi.listVirtualServers();
				if ( vssarr != null) {
					for (int i =0; i<vssarr.length; i++) {
						if (vssarr[i].getVsid().equals(newvsid)) {
							JOptionPane.showMessageDialog(this, "The new vsid is already assigned to another Virtual Server", "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			// A lookup, listing or comparison failure ends the save here, before the vsid or
			// capability data is touched.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Virtual Server vsid check failed", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (replace) {
			String oldvsid = null;
			try {
				// The old vsid is kept so the local object can be restored if the remote
				// modification fails.
				oldvsid = vs.getVsid();
				mi = (ManagementInterface) Naming.lookup("rmi://" + parentNode.toString() +":"+WitsmlServer.DEFAULT_REGISTRY_PORT+"/ManagementObject");
				// The local object is changed before the remote call because modifyVirtualServer
				// receives the whole object carrying the new vsid.
				vs.setVsid(newvsid);
				// The returned object replaces vs and the tree node's user object, so the tree
				// shows the new vsid and the capability save below uses the server as returned.
				vs = mi.modifyVirtualServer(vs);
				vsn.setUserObject(vs);
			} catch (Exception e) {
				// Restores the local vsid so the tree's object keeps its old identity after a
				// failed modification.
				try { vs.setVsid(oldvsid); } catch (Exception e1) {}
				String alertString = e.getMessage();
				// The stack trace is printed only when the exception has no message, since the
				// dialog then shows no detail. For example, a message "x" gives "Unable to save
				// capability data: x", and a null message gives the bare text.
				if (alertString == null) e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Unable to save capability data" + (alertString == null ? "" : ": "+ alertString), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		// Only these five values are copied into the clone; every other capability field keeps the
		// value cloned in setup.
		this.cap_object.setName(this.serverNameTextField.getText());
		this.cap_object.setDescription(this.serverDescriptionTextArea.getText());
		this.cap_object.setContactName(this.contactNameTextField.getText());
		this.cap_object.setContactEmail(this.contactEmailTextField.getText());
		this.cap_object.setContactPhone(this.contactPhoneTextField.getText());
		// The contact fields are refilled from the clone so they show the values as the setters
		// stored them.
		this.contactNameTextField.setText(this.cap_object.getContactName());
		this.contactEmailTextField.setText(this.cap_object.getContactEmail());
		this.contactPhoneTextField.setText(this.cap_object.getContactPhone());

		try {
			mi = (ManagementInterface) Naming.lookup("rmi://" + parentNode.toString() +":"+WitsmlServer.DEFAULT_REGISTRY_PORT+"/ManagementObject");
			// The remote call comes first and the local assignment second, so the server object in
			// the tree gets the clone only if the remote side accepted it. A failure here leaves
			// an already applied vsid change in place and keeps the dialog open.
			mi.setCapabilityObject(vs, this.cap_object);
			vs.setCapabilityObject(this.cap_object);
		} catch (Exception e) {
			String alertString = e.getMessage();
			if (alertString == null) e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to save capability data" + (alertString == null ? "" : ": "+ alertString), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Reached only after every remote step has succeeded.
		this.dispose();
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JTextField
	 */
	private JTextField getContactNameTextField() {
		if (contactNameTextField == null) {
			contactNameTextField = new JTextField();
		}
		return contactNameTextField;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JTextField
	 */
	private JTextField getContactEmailTextField() {
		if (contactEmailTextField == null) {
			contactEmailTextField = new JTextField();
		}
		return contactEmailTextField;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JTextField
	 */
	private JTextField getContactPhoneTextField() {
		if (contactPhoneTextField == null) {
			contactPhoneTextField = new JTextField();
		}
		return contactPhoneTextField;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JSplitPane
	 */
	private JSplitPane getFunctionSplitPane() {
		if (functionSplitPane == null) {
			functionSplitPane = new JSplitPane();
			// The split is vertical: the function list is on top and the data objects of the
			// selected function are below.
			functionSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			functionSplitPane.setBottomComponent(getObjectPanel());
			functionSplitPane.setTopComponent(getMethodPanel());
		}
		return functionSplitPane;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JPanel
	 */
	private JPanel getMethodPanel() {
		if (methodPanel == null) {
			GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.fill = GridBagConstraints.BOTH;
			gridBagConstraints33.gridy = 0;
			gridBagConstraints33.weightx = 1.0;
			gridBagConstraints33.weighty = 1.0;
			gridBagConstraints33.gridx = 0;
			methodPanel = new JPanel();
			methodPanel.setLayout(new GridBagLayout());
			// The object panel uses the same 100 by 100 preferred size, giving both halves of the
			// split the same starting preference.
			methodPanel.setPreferredSize(new Dimension(100, 100));
			methodPanel.add(getMethodScrollPane(), gridBagConstraints33);
		}
		return methodPanel;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JPanel
	 */
	private JPanel getObjectPanel() {
		if (objectPanel == null) {
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.fill = GridBagConstraints.BOTH;
			gridBagConstraints32.gridy = 0;
			gridBagConstraints32.weightx = 1.0;
			gridBagConstraints32.weighty = 1.0;
			gridBagConstraints32.gridx = 0;
			objectPanel = new JPanel();
			objectPanel.setLayout(new GridBagLayout());
			objectPanel.setPreferredSize(new Dimension(100, 100));
			objectPanel.add(getObjectScrollPane(), gridBagConstraints32);
		}
		return objectPanel;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JScrollPane the display scroll pane
	 */
	private JScrollPane getMethodScrollPane() {
		if (methodScrollPane == null) {
			methodScrollPane = new JScrollPane();
			methodScrollPane.setViewportView(getMethodTable());
		}
		return methodScrollPane;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JTable The function table object
	 */
	private JTable getMethodTable() {
		if (methodTable == null) {
			methodTable = new JTable();
			// setup casts this model to FunctionTableModel to load the functions, so the model
			// type must stay in step with that cast.
			methodTable.setModel(new FunctionTableModel());
			// Single selection means the minimum selected index is the one selected row.
			methodTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			methodTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Intermediate events during a mouse drag are skipped, so the object table is
					// refilled once per final selection.
					if (e.getValueIsAdjusting()) {
						return;
					}
					int index;
		            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		            FunctionObjectTableModel fotm =  (FunctionObjectTableModel) getObjectTable().getModel();

		            // An empty selection clears the object table by passing null to its model.
		            if (lsm.isSelectionEmpty()) {
		            	fotm.setFunctions(null);
		            } else {
		            	index = lsm.getMinSelectionIndex();
		            	// The row index is used directly as an index into cap_object's function
		            	// list. This works because setup loaded that same list into the table
		            	// model and the table is not sorted. For example, selecting row 2 shows
		            	// the data objects of functions.get(2).
		            	fotm.setFunctions( ((CapFunction)cap_object.getFunctions().get(index)).getDataObjects());
		            }
				}				
		        }
		    );
		}
		return methodTable;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getObjectScrollPane() {
		if (objectScrollPane == null) {
			objectScrollPane = new JScrollPane();
			objectScrollPane.setViewportView(getObjectTable());
		}
		return objectScrollPane;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JTable
	 */
	private JTable getObjectTable() {
		if (objectTable == null) {
			objectTable = new JTable();
			// The selection listener on the method table casts this model to
			// FunctionObjectTableModel when it loads data objects.
			objectTable.setModel(new FunctionObjectTableModel());
		}
		return objectTable;
	}
	/**
	 * Pattern of supplying widget on first access
	 * 
	 * @return JTextField the VSID editing field
	 */
	private JTextField getVsidTextField() {
		if (vsidTextField == null) {
			// The field is editable; its text is the vsid that saveDialog checks and applies.
			vsidTextField = new JTextField();
		}
		return vsidTextField;
	}

}
