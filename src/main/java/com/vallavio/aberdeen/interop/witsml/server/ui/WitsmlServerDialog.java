/*
 * Lets the user view one WITSML server, or pick a discovered one and add it to the manager's
 * management tree. With a host given, the dialog only shows that host and the base URL it reports
 * over RMI, and the Add button becomes Close. Without one, a BroadcastClient probes the network:
 * each responding host is appended to the combo, and selecting it fetches its URL. Add rejects
 * names already present as root children, appends a ServerTreeNode and schedules a tree refresh.
 * Closing goes through dispose(), which stops the broadcast client.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTree;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;
import com.vallavio.aberdeen.net.broadcast.BroadcastClient;
import com.vallavio.aberdeen.net.broadcast.BroadcastClientListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.rmi.Naming;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class WitsmlServerDialog extends JDialog implements ItemListener, BroadcastClientListener {
	private static final long serialVersionUID = 2512566333605530793L;
	private WitsmlServerManager manager = null;
	private Thread searcher = null;
	/**
	 * Host whose URL was last fetched; lets itemStateChanged() skip repeated lookups.
	 */
	private String lasthost = null;
	/**
	 * Placeholder that networkResponse() clears when it is the combo's only item.
	 */
	private final String search_message = "Searching for servers...";
	private BroadcastClient broadcastClient = null;
	/**
	 * Host names, compared in lower case, that networkResponse() leaves out of the combo.
	 */
	private Vector knownHosts = new Vector();

	// GUI Components
	private JButton addButton;
	private JButton cancelButton;
	private JPanel contentPanel;
	private JLabel hostLabel;
	private JComboBox serverCombo;
	private JTextField urlField;
	private JLabel urlLabel;	

	/**
	 * host selects the mode: non-null opens view mode for that host, null discovers servers to
	 * add.
	 */
	public WitsmlServerDialog(Frame parent, boolean modal, String host) {
		super(parent, modal);

		// Components must exist before the parent check and the mode branches below reconfigure
		// them.
		initComponents();

		try {
			// The parent has to be the WitsmlServerManager. If the cast fails, the user is told
			// and the dialog is disposed before any mode setup.
			this.manager = (WitsmlServerManager) parent;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Cannot connect to witsml server manager", "Error", JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}

		if (host != null) {
			serverCombo.setEnabled(false);
			serverCombo.setVisible(false);
			hostLabel.setText(host);
			// The URL is fetched synchronously over RMI, so construction waits for the lookup. An
			// unreachable host shows [Offline].
			urlField.setText(getUrlForHost(host));

			// This is the view mode
			cancelButton.setVisible(false);
			addButton.setText("Close");
			addButton.setMnemonic('c');
		} else {
			hostLabel.setVisible(false);
			serverCombo.addItemListener(this);	// First add the listener...
			// The listener goes in before discovery because the first host added to an empty combo
			// becomes selected and fires itemStateChanged(), which fills in its URL.
			buildMultihostCombo();
		}
	}

	public void networkResponse(InetAddress address, String message) {
		// The search placeholder is cleared only when it is the sole item, that is, before the
		// first real host arrives.
		if(serverCombo.getItemCount()==1 && serverCombo.getItemAt(0).equals(search_message)) {
			serverCombo.removeAllItems();
		}

		String hostName = address.getHostName();
		// Any responder not in knownHosts is appended and enables Add, which buildMultihostCombo()
		// disabled until someone answers.
		if(!knownHosts.contains(hostName.toLowerCase())) 
		{
			serverCombo.addItem(hostName);
			if(!addButton.isEnabled()) {
				addButton.setEnabled(true);			
			}
		}
	}

	private void buildMultihostCombo() {
		// Add stays disabled until networkResponse() adds a host. The listener is registered
		// before startup() so early responses reach this dialog.
		addButton.setEnabled(false);
		broadcastClient = new BroadcastClient("Hello World", WitsmlServer.DEFAULT_MANAGEMENT_PORT);
		broadcastClient.addListener(this);
		broadcastClient.startup();
	}

	private String getUrlForHost(String host) 
	{
		try {
			// A blank host jumps to the catch and reads [Offline] without any network call.
			if(host.trim().length()==0) throw new Exception();

			ManagementInterface mgmtObject = (ManagementInterface) Naming.lookup("rmi://" + host + ":" + WitsmlServer.DEFAULT_REGISTRY_PORT + "/" + "ManagementObject");
			return mgmtObject.getBaseURL();
		} catch(Exception e) {
			return "[Offline]";
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		contentPanel = new JPanel();
		serverCombo = new JComboBox();
		cancelButton = new JButton();
		addButton = new JButton();
		hostLabel = new JLabel();
		urlLabel = new JLabel();
		urlField = new JTextField();

		getContentPane().setLayout(new GridBagLayout());

		// Closing the window calls the overridden dispose(), so the broadcast client is shut down
		// on that path too.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Add New Witsml Server");

		contentPanel.setLayout(new GridBagLayout());

		contentPanel.setBorder(new EtchedBorder());
		serverCombo.setMinimumSize(new Dimension(140, 21));
		// Rows: 0 host label, 1 server combo, 2 URL label and field, 3 Cancel and Add. Cancel's
		// weight pushes both buttons right.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(0, 10, 5, 10);
		contentPanel.add(serverCombo, gridBagConstraints1);

		cancelButton.setText("Cancel");
		cancelButton.setMnemonic('c');
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 3;
		gridBagConstraints2.anchor = GridBagConstraints.EAST;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.insets = new Insets(15, 0, 10, 0);
		contentPanel.add(cancelButton, gridBagConstraints2);

		addButton.setText("Add");
		addButton.setMnemonic('a');
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.insets = new Insets(15, 3, 10, 10);
		contentPanel.add(addButton, gridBagConstraints3);

		// Style 1 is Font.BOLD; the URL label below uses 0, Font.PLAIN.
		hostLabel.setFont(new Font("Dialog", 1, 16));
		hostLabel.setHorizontalAlignment(SwingConstants.CENTER);
		hostLabel.setText("Hostname");
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.insets = new Insets(10, 10, 6, 10);
		contentPanel.add(hostLabel, gridBagConstraints4);

		urlLabel.setFont(new Font("Dialog", 0, 12));
		urlLabel.setText("URL");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.anchor = GridBagConstraints.EAST;
		gridBagConstraints5.insets = new Insets(0, 10, 0, 10);
		contentPanel.add(urlLabel, gridBagConstraints5);

		// Read-only: it only displays what getUrlForHost() returned.
		urlField.setEditable(false);
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.insets = new Insets(0, 10, 0, 10);
		contentPanel.add(urlField, gridBagConstraints6);

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints7.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints7.fill = GridBagConstraints.BOTH;
		gridBagConstraints7.weightx = 1.0;
		gridBagConstraints7.weighty = 1.0;
		gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(contentPanel, gridBagConstraints7);

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the 343x203 dialog. On a 1920x1080 screen, x = (1920-343)/2 = 788 and y =
		// (1080-203)/2 = 438, using integer division.
		setBounds((screenSize.width - 343) / 2, (screenSize.height - 203) / 2, 343, 203);
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		exit();
	}

	private void addButtonActionPerformed(ActionEvent evt) {
		// A hidden Cancel button marks view mode, where this button reads Close and only closes.
		if(!cancelButton.isVisible()) {
			// This is view mode!
			exit();
			return;
		}
		
		// The selection is null while discovery has found nothing; the dialog stays open so the
		// user can try again.
		if(serverCombo.getSelectedItem()==null) {
			JOptionPane.showMessageDialog(this, "No servers are available to add at this time.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		final DefaultMutableTreeNode rnode;
		DefaultMutableTreeNode snode = null;
		int cnt;
		
		// Any failure reaching the tree's root aborts the add with a message.
		try {
			rnode = (DefaultMutableTreeNode) manager.getManagementTree().getModel().getRoot();
			cnt = 0;
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to find root tree node to add new server to", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Scans only the root's direct children. A child whose text equals the selected host
		// aborts the add, so names stay unique at this level.
		while(rnode!=null && cnt < rnode.getChildCount()) 
		{
			snode = (DefaultMutableTreeNode) rnode.getChildAt(cnt);
			try {				
				// The throw is caught just below to show the duplicate message and return; any
				// exception from the comparison takes the same path.
				if(serverCombo.getSelectedItem().toString().equals(snode.toString())) {
					// When we throw exception we want to:
					// a) Display a dialog telling the user what happened
					// b) Exit out of here - don't add anything that already exists
					throw new Exception();	
				}				
			} catch(Exception e) {
				JOptionPane.showMessageDialog(this, "A server with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
				return;					
			}
			cnt++;
		}
		
		// What we've been waiting for. We're going to add that new node!
		if(rnode != null) 
		{
			// The node is added to the root directly rather than through the model, so
			// nodeStructureChanged() must be fired for the tree to show it. That call is queued on
			// the event thread.
			rnode.add(new ServerTreeNode(serverCombo.getSelectedItem().toString()));
			final DefaultMutableTreeNode rn = rnode;
			final ManagementTree mtree = manager.getManagementTree();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					( (DefaultTreeModel) mtree.getModel()).nodeStructureChanged(rn);
				}				
			});
		}
		
		exit();
	}

	public void itemStateChanged(ItemEvent e) {
		// A null selection, as after removeAllItems() clears the placeholder, is ignored.
		if(serverCombo.getSelectedItem()==null) return;
		InetAddress addy = null;
		try {
			String host = serverCombo.getSelectedItem().toString();
			// On a change, JComboBox fires both a deselection and a selection event, and both see
			// the new item. This check keeps the second event from repeating the RMI lookup.
			if(host.equals(lasthost)) return;

			urlField.setText(getUrlForHost(host));
			lasthost = host;
		} catch(Exception exc) { }	// Probably a host lookup exception
	}

	public void exit() {

		// Shut down the search thread if it's running
		if(searcher!=null && searcher.isAlive()) {
			try {
				searcher.interrupt();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Goes through the override below, which also stops discovery.
		dispose();
	}

	@Override
	public void dispose() {
		// Null in view mode, because only buildMultihostCombo() creates the client.
		if (broadcastClient != null) {
			broadcastClient.shutdown();
		}

		super.dispose();
	}
}
