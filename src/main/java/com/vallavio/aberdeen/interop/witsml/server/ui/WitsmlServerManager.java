/*
 * Builds and runs the main window of a Swing manager for WITSML servers and their virtual servers,
 * shown as a tree with a toolbar and menus. The constructor creates a fixed array of actions, lays
 * out the frame from it, merges a bundled properties resource into the system properties, and
 * builds the tree on a composite model whose root model is the management model. Actions that
 * listen for tree selection are hooked to the tree. Server nodes saved by a previous run are read
 * back from an XML file under the user's home directory. On exit, by menu or by closing the
 * window, the top-level server nodes are written to that file without their children, and the JVM
 * exits.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.AddVirtualServerAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.AddWitsmlServerAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.CopyURLToClipboardAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.PropertiesVSCapAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.PropertiesVirtualServerAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.PropertiesWitsmlServerAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.RemoveVirtualServerAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.RemoveWitsmlServerAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.ShutdownWitsmlServerAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.actions.ToggleVirtualServerStateAction;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.GlobalTreeNode;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTree;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTreeCellRenderer;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTreeModel;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class WitsmlServerManager extends javax.swing.JFrame {
	private static final long serialVersionUID = -8125358041545118637L;
	private ManagementTree mtree = null;
	private ManagementTreeModel mmodel = null;
	/**
	 * Stays null if its constructor threw; getVSUIFactory then throws instead of returning it.
	 */
	private VirtualServerUIFactory factory = null;
	/**
	 * Set in the constructor to the home directory plus WitsmlServerManager/pws_wsm.xml, and
	 * shared by saveNodes and restoreNodes.
	 */
	private String backupPath = null;
	private static String BACKUP_FILE = "pws_wsm.xml";
	/**
	 * Looked up with Class.getResource using a relative name, so the file must sit in this class's
	 * package on the classpath.
	 */
	private static String PROPERTIES_FILE = "WitsmlServerManager.properties";
	/**
	 * Indexes into managerActions; each constant picks the one slot that makeActions fills for
	 * that action.
	 */
	public static final int ACTION_WITSML_SERVER_ADD = 0;
	public static final int ACTION_WITSML_SERVER_PROPERTIES = 1;
	public static final int ACTION_WITSML_SERVER_REMOVE = 2;
	public static final int ACTION_WITSML_SERVER_SHUTDOWN = 3;
	public static final int ACTION_VIRTUAL_SERVER_ADD = 4;
	public static final int ACTION_VIRTUAL_SERVER_REMOVE = 5;
	public static final int ACTION_VIRTUAL_SERVER_EDIT_CAPS = 6;
	public static final int ACTION_VIRTUAL_SERVER_EDIT_STORE = 7;
	public static final int ACTION_VIRTUAL_SERVER_COPY_URL = 8;
	public static final int ACTION_EXIT = 9;
	public static final int ACTION_VIRTUAL_SERVER_TOGGLE_STATE = 10;
	/**
	 * Must be one more than the highest ACTION_ constant, which is 10, because it sizes
	 * managerActions and bounds the listener loop in the constructor.
	 */
	private static final int ACTION_COUNT = 11;
	/**
	 * Public so other classes can reach an action by its ACTION_ index; filled by makeActions
	 * before any of the UI is built.
	 */
	public Action[] managerActions = null;
	private javax.swing.JMenuBar menubar;
	/**
	 * Created with the object because getFramePanel adds it during initComponents, before the tree
	 * exists; the tree becomes its view later in the constructor.
	 */
	private javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();
	private javax.swing.JToolBar mainToolBar = null;
	private javax.swing.JPanel framePanel = null;

	/**
	 * Creates the WITSML server manager frame
	 */
	public WitsmlServerManager() {
		// Must run before initComponents, because the toolbar and menu bar are built from
		// managerActions, which is null until this call.
		makeActions();
		initComponents();
		// Load the bundled properties file into the system properties
		Properties localproperties = System.getProperties();
		// A missing or unreadable resource is printed to stderr, and construction goes on.
		try {
			URL ourprops = WitsmlServerManager.class.getResource(PROPERTIES_FILE);
			if (null == ourprops) {
				throw new FileNotFoundException("File " + PROPERTIES_FILE + "not found");
			}
			// Properties.load puts the entries into the live system properties object, replacing
			// any keys with the same name.
			localproperties.load(ourprops.openStream());
		} catch (Exception ise) {
			ise.printStackTrace(System.err);
		}
		// mkdir makes only this last folder, not any missing parent folders.
		String intermediate = System.getProperty("user.home") + File.separator + "WitsmlServerManager";
		File idirectory = new File(intermediate);
		if (!idirectory.exists()) {
			idirectory.mkdir();
		}
		backupPath = intermediate + File.separator + BACKUP_FILE;
		try {
			// A failure here is only reported on stdout; the frame still opens, and later callers
			// of getVSUIFactory get an exception.
			factory = new VirtualServerUIFactory(this);
		} catch (Exception e) {
			System.out.println("WARNING: No UI factory available. Problems will ensue.");
			if (null != e.getMessage()) {
				System.out.println("  " + e.getMessage());
			}
		}
		mmodel = ManagementTreeModel.createInstance();
		mmodel.setAsksAllowsChildren(true);
		// The tree is given the composite model, not mmodel. saveNodes and restoreNodes cast the
		// tree model's root to GlobalTreeNode, so the composite has to expose mmodel's root as its
		// own.
		InteropCompositeTreeModel tmodel = new InteropCompositeTreeModel();
		tmodel.setRootModel(mmodel);
		mtree = new ManagementTree(tmodel, this);
		// Actions that track the tree selection get registered as listeners
		for (int j = 0; j < ACTION_COUNT; j++) {
			Action mra = managerActions[j];
			if (mra instanceof TreeSelectionListener) {
				mtree.addTreeSelectionListener((TreeSelectionListener) mra);
			}
		}
		// Runs after the listeners are registered and before the root is selected, so the restored
		// servers are already in the tree when the selection event fires.
		restoreNodes();
		mtree.setSelectionPath(new TreePath(mmodel.getRoot()));
		scrollPane.add(mtree);
		// setViewportView is what makes the tree the scrolled view; validate lays out the pane
		// again now that it has content.
		scrollPane.setViewportView(mtree);
		scrollPane.validate();
		// Set the Tree's Cell Renderer
		ManagementTreeCellRenderer renderer = new ManagementTreeCellRenderer();
		mtree.setCellRenderer(renderer);
		// Center on the display; on very wide (multi-screen) displays use the left half
		java.awt.DisplayMode mode = getGraphicsConfiguration().getDevice().getDisplayMode();
		// Both sizes are ints, so the division is done in whole numbers before the float
		// conversion: 1920x1080 gives 1, 3840x1080 gives 3, and 2560x1080 gives 2, which is not
		// over 2.
		float aspect = mode.getWidth() / mode.getHeight();
		// With the 600-pixel width from initComponents, a 3840-wide display gives x = 3840/4 - 300
		// = 660, and a 1920-wide one gives 1920/2 - 300 = 660. This replaces the position set by
		// initComponents.
		setLocation(Math.round(mode.getWidth() / (aspect > 2 ? 4 : 2) - this.getWidth() / 2),
				Math.round(mode.getHeight() / 2 - this.getHeight() / 2));
	}

	/**
	 * Fills every slot of managerActions with an icon, label, mnemonic, shortcut and tooltip.
	 * WITSML server actions use Alt plus a key and virtual server actions use Ctrl+Alt plus a key,
	 * so A, R and S serve both groups without the shortcuts clashing.
	 */
	private void makeActions() {
		managerActions = new Action[ACTION_COUNT];
		managerActions[ACTION_WITSML_SERVER_ADD] = new AddWitsmlServerAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/addWitsml.gif")));
		managerActions[ACTION_WITSML_SERVER_ADD].putValue(Action.NAME, "Add WITSML Server");
		managerActions[ACTION_WITSML_SERVER_ADD].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
		managerActions[ACTION_WITSML_SERVER_ADD].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_MASK));
		managerActions[ACTION_WITSML_SERVER_ADD].putValue(Action.SHORT_DESCRIPTION,
				"Find a WITSML server to configure");
		managerActions[ACTION_WITSML_SERVER_PROPERTIES] = new PropertiesWitsmlServerAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/witsmlProperties.gif")));
		managerActions[ACTION_WITSML_SERVER_PROPERTIES].putValue(Action.NAME, "WITSML Server Properties");
		managerActions[ACTION_WITSML_SERVER_PROPERTIES].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
		managerActions[ACTION_WITSML_SERVER_PROPERTIES].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_MASK));
		managerActions[ACTION_WITSML_SERVER_PROPERTIES].putValue(Action.SHORT_DESCRIPTION,
				"Show properites of the selected WITSML server");
		managerActions[ACTION_WITSML_SERVER_REMOVE] = new RemoveWitsmlServerAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/removeWitsml.gif")));
		managerActions[ACTION_WITSML_SERVER_REMOVE].putValue(Action.NAME, "Remove Witsml Server");
		managerActions[ACTION_WITSML_SERVER_REMOVE].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
		managerActions[ACTION_WITSML_SERVER_REMOVE].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_MASK));
		managerActions[ACTION_WITSML_SERVER_REMOVE].putValue(Action.SHORT_DESCRIPTION,
				"Remove the selected WITSML server");
		managerActions[ACTION_WITSML_SERVER_SHUTDOWN] = new ShutdownWitsmlServerAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/shutdown.gif")));
		managerActions[ACTION_WITSML_SERVER_SHUTDOWN].putValue(Action.NAME, "Shutdown Witsml Server");
		managerActions[ACTION_WITSML_SERVER_SHUTDOWN].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
		managerActions[ACTION_WITSML_SERVER_SHUTDOWN].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK));
		managerActions[ACTION_WITSML_SERVER_SHUTDOWN].putValue(Action.SHORT_DESCRIPTION,
				"Shutdown the selected WITSML server");
		managerActions[ACTION_VIRTUAL_SERVER_ADD] = new AddVirtualServerAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/addVirtual.gif")));
		managerActions[ACTION_VIRTUAL_SERVER_ADD].putValue(Action.NAME, "Add Virtual Server");
		managerActions[ACTION_VIRTUAL_SERVER_ADD].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
		managerActions[ACTION_VIRTUAL_SERVER_ADD].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		managerActions[ACTION_VIRTUAL_SERVER_ADD].putValue(Action.SHORT_DESCRIPTION,
				"Create a new Virtual WITSML server");
		managerActions[ACTION_VIRTUAL_SERVER_REMOVE] = new RemoveVirtualServerAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/removeVirtual.gif")));
		managerActions[ACTION_VIRTUAL_SERVER_REMOVE].putValue(Action.NAME, "Remove Virtual Server");
		managerActions[ACTION_VIRTUAL_SERVER_REMOVE].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
		managerActions[ACTION_VIRTUAL_SERVER_REMOVE].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		managerActions[ACTION_VIRTUAL_SERVER_REMOVE].putValue(Action.SHORT_DESCRIPTION,
				"Remove the selected Virtual WITSML server");
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_CAPS] = new PropertiesVSCapAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/editCaps.gif")));
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_CAPS].putValue(Action.NAME, "Edit Capabilities");
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_CAPS].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_CAPS].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_CAPS].putValue(Action.SHORT_DESCRIPTION,
				"Edit selected Virtual WITSML server capabilities");
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_STORE] = new PropertiesVirtualServerAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/editStore.gif")));
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_STORE].putValue(Action.NAME, "Edit Data Store");
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_STORE].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_STORE].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		managerActions[ACTION_VIRTUAL_SERVER_EDIT_STORE].putValue(Action.SHORT_DESCRIPTION,
				"Edit selected Virtual WITSML server data store");
		managerActions[ACTION_VIRTUAL_SERVER_COPY_URL] = new CopyURLToClipboardAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/clipboard.gif")));
		managerActions[ACTION_VIRTUAL_SERVER_COPY_URL].putValue(Action.NAME, "URL To Clipboard");
		managerActions[ACTION_VIRTUAL_SERVER_COPY_URL].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
		managerActions[ACTION_VIRTUAL_SERVER_COPY_URL].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		managerActions[ACTION_VIRTUAL_SERVER_COPY_URL].putValue(Action.SHORT_DESCRIPTION,
				"Copy Virtual WITSML server URL To clipboard");
		// This action gets two icons, a plug image and an unplug image, and starts with the label
		// and tooltip for starting a server.
		managerActions[ACTION_VIRTUAL_SERVER_TOGGLE_STATE] = new ToggleVirtualServerStateAction(this,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/Plug.gif")),
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/UnPlug.gif")));
		managerActions[ACTION_VIRTUAL_SERVER_TOGGLE_STATE].putValue(Action.NAME, "Start Virtual Server");
		managerActions[ACTION_VIRTUAL_SERVER_TOGGLE_STATE].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
		managerActions[ACTION_VIRTUAL_SERVER_TOGGLE_STATE].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		managerActions[ACTION_VIRTUAL_SERVER_TOGGLE_STATE].putValue(Action.SHORT_DESCRIPTION,
				"Start Virtual Server");
		// The only action defined inline. It routes through exitItemActionPerformed to exitForm,
		// so exit from the menu and window closing both save the tree first.
		managerActions[ACTION_EXIT] = new AbstractAction() {
			private static final long serialVersionUID = -2970944824580677533L;

			public void actionPerformed(ActionEvent ae) {
				exitItemActionPerformed(ae);
			}
		};
		// Set through putValue because this AbstractAction is made without an icon, unlike the
		// other actions, whose icons are passed to their constructors.
		managerActions[ACTION_EXIT].putValue(AbstractAction.SMALL_ICON,
				new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/exit.gif")));
		managerActions[ACTION_EXIT].putValue(Action.NAME, "Exit");
		managerActions[ACTION_EXIT].putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
		managerActions[ACTION_EXIT].putValue(Action.ACCELERATOR_KEY,
				javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_MASK));
		managerActions[ACTION_EXIT].putValue(Action.SHORT_DESCRIPTION, "Exit WITSML Server Manager");
	}

	public ManagementTree getManagementTree() {
		return mtree;
	}

	/**
	 * Throws rather than returning null when the constructor could not build the factory, so
	 * callers must handle the checked Exception.
	 */
	public VirtualServerUIFactory getVSUIFactory() throws Exception {
		if (null == factory) {
			throw new Exception("No Virtual Server UI Factory initialised");
		}
		return factory;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		setTitle("Witsml Server Manager");
		// This size is overridden by setBounds below, and the location is overridden again at the
		// end of the constructor.
		setSize(new java.awt.Dimension(296, 266));
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});
		// getFramePanel builds the toolbar from managerActions, which is one reason makeActions
		// must already have run.
		getContentPane().add(getFramePanel());
		setJMenuBar(getMainMenuBar());
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Centers a 600x500 frame on the default screen; for example, a 1920x1080 screen gives x =
		// 660 and y = 290.
		setBounds((screenSize.width - 600) / 2, (screenSize.height - 500) / 2, 600, 500);
	} // initComponents()

	/** Exit the Application */
	private void exitItemActionPerformed(ActionEvent ae) {
		// The event is ignored, and null is passed on because exitForm never reads its argument.
		exitForm(null);
	} // exitItemActionPerformed(ActionEvent)

	/** Exit the Application */
	private void exitForm(java.awt.event.WindowEvent evt) {
		// Saving comes before System.exit; a failed save is only printed, and the exit still
		// happens.
		saveNodes();
		System.exit(0);
	} // exitForm(WindowEvent)

	/**
	 * Built once and cached. Exit is left out of the toolbar, which holds the server group and the
	 * virtual group with a separator between them.
	 */
	private javax.swing.JToolBar getMainToolBar() {
		if (mainToolBar == null) {
			mainToolBar = new javax.swing.JToolBar();
			mainToolBar.add(managerActions[ACTION_WITSML_SERVER_ADD]);
			mainToolBar.add(managerActions[ACTION_WITSML_SERVER_REMOVE]);
			mainToolBar.add(managerActions[ACTION_WITSML_SERVER_PROPERTIES]);
			mainToolBar.add(managerActions[ACTION_WITSML_SERVER_SHUTDOWN]);
			mainToolBar.addSeparator();
			mainToolBar.add(managerActions[ACTION_VIRTUAL_SERVER_ADD]);
			mainToolBar.add(managerActions[ACTION_VIRTUAL_SERVER_REMOVE]);
			mainToolBar.add(managerActions[ACTION_VIRTUAL_SERVER_EDIT_CAPS]);
			mainToolBar.add(managerActions[ACTION_VIRTUAL_SERVER_EDIT_STORE]);
			mainToolBar.add(managerActions[ACTION_VIRTUAL_SERVER_COPY_URL]);
			mainToolBar.add(managerActions[ACTION_VIRTUAL_SERVER_TOGGLE_STATE]);
		}
		return mainToolBar;
	}

	/**
	 * Built once. The Server menu ends with Exit after a separator, and the Help menu is added
	 * with no items.
	 */
	private javax.swing.JMenuBar getMainMenuBar() {
		if (menubar == null) {
			menubar = new javax.swing.JMenuBar();
			javax.swing.JMenu smenu = new javax.swing.JMenu();
			smenu.setText("Server");
			smenu.setMnemonic(KeyEvent.VK_S);
			smenu.add(managerActions[ACTION_WITSML_SERVER_ADD]);
			smenu.add(managerActions[ACTION_WITSML_SERVER_REMOVE]);
			smenu.add(managerActions[ACTION_WITSML_SERVER_PROPERTIES]);
			smenu.add(managerActions[ACTION_WITSML_SERVER_SHUTDOWN]);
			smenu.addSeparator();
			smenu.add(managerActions[ACTION_EXIT]);
			menubar.add(smenu);
			javax.swing.JMenu vmenu = new javax.swing.JMenu();
			vmenu.setText("Virtual");
			vmenu.setMnemonic(KeyEvent.VK_V);
			vmenu.add(managerActions[ACTION_VIRTUAL_SERVER_ADD]);
			vmenu.add(managerActions[ACTION_VIRTUAL_SERVER_REMOVE]);
			vmenu.add(managerActions[ACTION_VIRTUAL_SERVER_EDIT_CAPS]);
			vmenu.add(managerActions[ACTION_VIRTUAL_SERVER_EDIT_STORE]);
			vmenu.add(managerActions[ACTION_VIRTUAL_SERVER_COPY_URL]);
			vmenu.add(managerActions[ACTION_VIRTUAL_SERVER_TOGGLE_STATE]);
			menubar.add(vmenu);
			javax.swing.JMenu helpmenu = new javax.swing.JMenu();
			helpmenu.setText("Help");
			helpmenu.setMnemonic(KeyEvent.VK_H);
			menubar.add(helpmenu);
		}
		return menubar;
	}

	/**
	 * Built once, with the toolbar along the top and the tree's scroll pane filling the centre.
	 */
	private JPanel getFramePanel() {
		if (framePanel == null) {
			framePanel = new JPanel();
			framePanel.setLayout(new BorderLayout());
			framePanel.add(getMainToolBar(), BorderLayout.NORTH);
			framePanel.add(scrollPane, BorderLayout.CENTER);
		}
		return framePanel;
	}

	public static void main(String args[]) {
		new WitsmlServerManager().setVisible(true);
	}

	/**
	 * Writes each direct child of the root, in order, as one object of an XML document at
	 * backupPath, replacing any earlier file.
	 */
	private void saveNodes() {
		try {
			XMLEncoder out = new XMLEncoder(new FileOutputStream(new File(backupPath)));
			GlobalTreeNode gnode = ((GlobalTreeNode) mtree.getModel().getRoot());
			for (int i = 0; i < gnode.getChildCount(); i++) {
				// Each child is cast to ServerTreeNode, and a node of any other type throws into
				// the outer catch. Children are stripped from the clone, not from the node in the
				// tree, so the displayed tree keeps them.
				ServerTreeNode stn = ((ServerTreeNode) ((ServerTreeNode) gnode.getChildAt(i)).clone());
				// only the server node itself is persisted, not its children
				stn.removeAllChildren();
				out.writeObject(stn);
			}
			// XMLEncoder completes the document only on close, so restoreNodes needs a file that
			// was closed here.
			out.close();
		} catch (Exception ioe) {
			System.out.println("---| oops. " + ioe.getMessage());
		}
	}

	/**
	 * Reads server nodes back in the order saveNodes wrote them and appends each one under the
	 * root. If the file does not exist yet, the outer catch reports it and the tree keeps only its
	 * root.
	 */
	private void restoreNodes() {
		try {
			XMLDecoder in = new XMLDecoder(new FileInputStream(new File(backupPath)));
			GlobalTreeNode gnode = ((GlobalTreeNode) mtree.getModel().getRoot());
			try {
				while (true) {
					// XMLDecoder signals the end of its objects by throwing, so this loop only
					// ends through the inner catch. A read or cast failure also ends up there, and
					// the nodes added so far are kept.
					ServerTreeNode stn = (ServerTreeNode) in.readObject();
					gnode.add(stn);
				}
			} catch (Exception eof) { // reached the end of the backup file
				// gnode.add changes the node without firing model events, so this single
				// notification makes the tree redraw the root's new children.
				mmodel.nodeStructureChanged(gnode);
			}
		} catch (Exception ioe) {
			System.out.println("---| oops. " + ioe.getMessage());
		}
	}

	/**
	 * Returns the management model itself, not the composite model that the tree displays.
	 */
	public ManagementTreeModel getManagmentModel() {
		return mmodel;
	}
}
