/*
 * Shows the servers a ServerLocator finds in a table whose columns can be hidden or shown. A
 * ServerLocatorTableModel, registered as the locator's listener, supplies the rows. The table
 * displays an OptionalColumnTableModel wrapped around that model, so column visibility is changed
 * on the wrapper only. A popup menu with one check box item per optional column switches columns
 * on and off, and the constructor's bit mask sets which columns start visible.
 */
package com.vallavio.aberdeen.net.serverlocator;

import com.vallavio.aberdeen.util.swing.OptionalColumnTableModel;

import java.awt.Color;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;

public class ServerLocatorPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 3977576979019149621L;

	ServerLocator locator;

	ServerLocatorTableModel locatorModel;
	OptionalColumnTableModel optionalColModel;
	
	boolean showPopupMenu = true;

	/**
	 * Bit flags for the columns argument, combined with |. They are not table column indices;
	 * setupColumnAndMenuItem maps them to those.
	 */
	public static final int HOST = 1;
	public static final int IP = 2;
	public static final int PORT = 4;
	public static final int TRANSPORT = 8;
	public static final int PING = 16;

	/**
	 * Creates a new ServerLocatorPanel
	 */
	public ServerLocatorPanel(ServerLocator locator) {
		// The default mask HOST | IP | PORT is 7: host, IP and port are visible, while transport
		// and ping are hidden.
		this(locator, true, HOST | IP | PORT);
	}

	public ServerLocatorPanel(ServerLocator locator, boolean popupMenu, int columns) {
		this.locator = locator;
		// Both models must exist before initComponents, which installs optionalColModel on the
		// table.
		this.locatorModel = new ServerLocatorTableModel();
		this.optionalColModel = new OptionalColumnTableModel(locatorModel);
		
		// Must run before setupColumnAndMenuItem, which needs the menu items created here.
		initComponents();
		
		locator.addServerLocatorListener(locatorModel);
		showPopupMenu = popupMenu;
		
		// Each flag is tested separately: with columns set to 5, HOST and PORT are shown and IP is
		// hidden.
		setupColumnAndMenuItem(HOST, (columns&HOST)>0);
		setupColumnAndMenuItem(IP, (columns&IP)>0);
		setupColumnAndMenuItem(PORT, (columns&PORT)>0);
		setupColumnAndMenuItem(TRANSPORT, (columns&TRANSPORT)>0);
		setupColumnAndMenuItem(PING, (columns&PING)>0);
	}

	public ServerLocator getServerLocator() {
		return locator;
	}

	public JTable getTable() {
		return locatorTable;
	}

	public ServerLocatorTableModel getTableModel() {
		return locatorModel;
	}

	void setupColumnAndMenuItem(int column, boolean visible) {
		JCheckBoxMenuItem mi = null;
		int actualCol = 0;
		switch (column) {
			case HOST:
				mi = this.showHost;
				actualCol = ServerLocatorTableModel.HOST_COLUMN;
				break;
			case IP:
				mi = this.showIP;
				actualCol = ServerLocatorTableModel.IP_COLUMN;
				break;
			case PORT:
				mi = this.showPort;
				actualCol = ServerLocatorTableModel.PORT_COLUMN;
				break;
			case TRANSPORT:
				mi = this.showTransport;
				actualCol = ServerLocatorTableModel.TRANSPORT_COLUMN;
				break;
			case PING:
				mi = this.showPing;
				actualCol = ServerLocatorTableModel.PING_COLUMN;
				break;
		}

		// The items start unselected, so setSelected(true) fires an item event that shows the
		// column, while setSelected(false) fires none. The explicit hideColumn below covers that
		// case.
		mi.setSelected(visible);
		if (!visible) {
			optionalColModel.hideColumn(actualCol);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		popupMenu = new javax.swing.JPopupMenu();
		showHost = new javax.swing.JCheckBoxMenuItem();
		showIP = new javax.swing.JCheckBoxMenuItem();
		showPort = new javax.swing.JCheckBoxMenuItem();
		showTransport = new javax.swing.JCheckBoxMenuItem();
		showPing = new javax.swing.JCheckBoxMenuItem();
		tableScrollPane = new javax.swing.JScrollPane();
		// The white viewport background fills the area below the last row.
		tableScrollPane.getViewport().setBackground(Color.white);
		locatorTable = new javax.swing.JTable();

		showHost.setText("Show Host Name");
		showHost.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				columnCheckboxStateChanged(evt);
			}
		});

		popupMenu.add(showHost);

		showIP.setText("Show IP Address");
		showIP.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				columnCheckboxStateChanged(evt);
			}
		});

		popupMenu.add(showIP);

		showPort.setText("Show Port");
		showPort.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				columnCheckboxStateChanged(evt);
			}
		});

		popupMenu.add(showPort);

		showTransport.setText("Show Transport");
		showTransport.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				columnCheckboxStateChanged(evt);
			}
		});

		popupMenu.add(showTransport);

		showPing.setText("Show Ping Time");
		showPing.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				columnCheckboxStateChanged(evt);
			}
		});

		popupMenu.add(showPing);

		setLayout(new java.awt.BorderLayout());

		setPreferredSize(new java.awt.Dimension(450, 100));
		setOpaque(false);
		// Listeners sit on both the panel and the table and handle both press and release, because
		// platforms differ in which mouse event is the popup trigger.
		addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				possibePopupMenuTrigger(evt);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				possibePopupMenuTrigger(evt);
			}
		});

		tableScrollPane.setOpaque(false);
		locatorTable.setModel(optionalColModel);
		locatorTable.setPreferredScrollableViewportSize(new java.awt.Dimension(450, 100));
		locatorTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				possibePopupMenuTrigger(evt);
			}

			public void mouseReleased(java.awt.event.MouseEvent evt) {
				possibePopupMenuTrigger(evt);
			}
		});

		tableScrollPane.setViewportView(locatorTable);

		add(tableScrollPane, java.awt.BorderLayout.CENTER);

	}

	/**
	 * Maps the menu item that changed to its table column and shows or hides that column to match
	 * the new check state. Any other source leaves col at -1, and nothing happens.
	 */
	private void columnCheckboxStateChanged(java.awt.event.ItemEvent evt) {

		ItemSelectable src = evt.getItemSelectable();

		int col = -1;

		if (src == showHost) {
			col = ServerLocatorTableModel.HOST_COLUMN;
		} else if (src == showIP) {
			col = ServerLocatorTableModel.IP_COLUMN;
		} else if (src == showPort) {
			col = ServerLocatorTableModel.PORT_COLUMN;
		} else if (src == showPing) {
			col = ServerLocatorTableModel.PING_COLUMN;
		} else if (src == showTransport) {
			col = ServerLocatorTableModel.TRANSPORT_COLUMN;
		}

		if (col >= 0 && evt.getStateChange() == ItemEvent.SELECTED)
			optionalColModel.showColumn(col);
		else if (col >= 0 && evt.getStateChange() == ItemEvent.DESELECTED)
			optionalColModel.hideColumn(col);

	}

	private void possibePopupMenuTrigger(java.awt.event.MouseEvent evt) {
		// showPopupMenu is assigned after initComponents, but the listeners read it only when a
		// click arrives, so the constructor argument still applies.
		if (evt.isPopupTrigger() && showPopupMenu)
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	/**
	 * Components created in initComponents. The menu items also identify the event source in
	 * columnCheckboxStateChanged.
	 */
	private javax.swing.JCheckBoxMenuItem showPort;

	private javax.swing.JCheckBoxMenuItem showHost;
	private javax.swing.JScrollPane tableScrollPane;
	private javax.swing.JCheckBoxMenuItem showIP;
	private javax.swing.JCheckBoxMenuItem showPing;
	private javax.swing.JPopupMenu popupMenu;
	private javax.swing.JCheckBoxMenuItem showTransport;
	private javax.swing.JTable locatorTable;

}
