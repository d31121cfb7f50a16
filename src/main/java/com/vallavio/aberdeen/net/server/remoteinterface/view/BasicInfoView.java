/*
 * Drives a single Swing panel through a set of CardLayout cards (login, connecting, authorising,
 * connected, error, shutdown warning, locate servers) in response to button presses and to
 * callbacks from the server interface. Login details flow from the text fields into
 * mainInterface.connect. The outcome then comes back through the ServerInfoListener methods, which
 * switch cards and fill the detail labels. An optional server locator fills in the login host and
 * port from broadcast replies, reporting progress through ServerLocatorListener and row selection
 * through ListSelectionListener. The enabled state of the locationAndPort label is the shared flag
 * for whether a session is authorised.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.view;

import com.vallavio.aberdeen.net.server.remoteinterface.Interface;
import com.vallavio.aberdeen.net.server.remoteinterface.info.BasicInfo;
import com.vallavio.aberdeen.net.server.remoteinterface.info.ServerInfo;
import com.vallavio.aberdeen.net.server.remoteinterface.info.ServerInfoListener;
import com.vallavio.aberdeen.net.serverlocator.ServerLocator;
import com.vallavio.aberdeen.net.serverlocator.ServerLocatorEntry;
import com.vallavio.aberdeen.net.serverlocator.ServerLocatorEvent;
import com.vallavio.aberdeen.net.serverlocator.ServerLocatorListener;
import com.vallavio.aberdeen.net.serverlocator.ServerLocatorPanel;
import com.vallavio.aberdeen.net.serverlocator.ServerLocatorTableModel;
import com.vallavio.aberdeen.util.DesCrypt;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	This panel shows basic information about the server.
 */
public class BasicInfoView extends JPanel
	implements ServerInfoListener, ListSelectionListener, ServerLocatorListener {

	/**
	 *	The interface to this server.
	 */
	private Interface mainInterface;

	/**
	 *	Date formatter for the start time.
	 */
	private DateFormat dateFormatter;

	/**
	 *	Date formatter for the model date.
	 */
	private DateFormat modelDateFormatter;

	/**
	 *	The panel used to show discovered servers.
	 */
	private ServerLocatorPanel locatorPanel;

	/**
	 * Added under the card name "connectedCard"; every card is chosen later by passing its name
	 * string to CardLayout.show, so a misspelt name shows nothing new.
	 */
	private javax.swing.JPanel connectedCardPanel;
	private javax.swing.JPanel connectedDetailsPanel;
	private javax.swing.JLabel startedLabel;
	private javax.swing.JLabel databaseLabel;
	private javax.swing.JLabel versionLabel;
	private javax.swing.JLabel modelLabel;
	private javax.swing.JLabel siteIDLabel;
	/**
	 * The six value labels from here to memory are cleared on authorisation and on disconnect, and
	 * filled only by infoChanged.
	 */
	private javax.swing.JLabel started;
	private javax.swing.JLabel database;
	private javax.swing.JLabel version;
	private javax.swing.JLabel model;
	private javax.swing.JLabel siteID;
	private javax.swing.JLabel memoryLabel;
	private javax.swing.JLabel memory;
	private javax.swing.JPanel connectedButtonPanel;
	private javax.swing.JButton connectionButton;
	private javax.swing.JButton shutdownButton;
	private javax.swing.JButton crashServerButton;
	private javax.swing.JPanel locationAndPortPanel;
	/**
	 * Enabled by infoAuthorised and disabled by infoDisconnected; loginCancelButtonActionPerformed
	 * reads that state to decide whether a connection exists to go back to.
	 */
	private javax.swing.JLabel locationAndPort;
	private javax.swing.JPanel loginCardPanel;
	private javax.swing.JPanel loginButtonPanel;
	private javax.swing.JButton locateServerButton;
	private javax.swing.JButton loginOkayButton;
	private javax.swing.JButton loginCancelButton;
	private javax.swing.JPanel loginDetailsPanel;
	private javax.swing.JLabel loginLocationLabel;
	/**
	 * Filled either by typing or by locateServerOkayButtonActionPerformed from the selected
	 * locator row; read when Login is pressed.
	 */
	private javax.swing.JTextField loginLocation;
	private javax.swing.JLabel loginPortLabel;
	/**
	 * Parsed with Integer.parseInt on login, so any non-numeric text sends the user to the error
	 * card instead of connecting.
	 */
	private javax.swing.JTextField loginPort;
	private javax.swing.JLabel loginPasswordLabel;
	private javax.swing.JPasswordField loginPassword;
	private javax.swing.JLabel loginTitle;
	private javax.swing.JPanel errorCardPanel;
	private javax.swing.JLabel errorTitle;
	private javax.swing.JPanel errorButtonPanel;
	/**
	 * Its action command holds the card name to return to, set by displayError before the error
	 * card is shown.
	 */
	private javax.swing.JButton errorOkayButton;
	private javax.swing.JTextArea errorTextArea;
	private javax.swing.JLabel warningLabel;
	private javax.swing.JPanel connectingCardPanel;
	private javax.swing.JLabel connectingTitle;
	private javax.swing.JLabel connectingText;
	private javax.swing.JPanel shutdownWarnPanel;
	private javax.swing.JLabel shutdownWarnTitle;
	private javax.swing.JPanel shutdownWarnButtonPanel;
	private javax.swing.JButton shutdownWarnOkayButton;
	private javax.swing.JButton shutdownWarnCancelButton;
	private javax.swing.JTextArea shutdownWarnTextArea;
	private javax.swing.JLabel informationLabel;
	private javax.swing.JPanel locateServersCardPanel;
	private javax.swing.JLabel locateServersTitle;
	private javax.swing.JPanel locateServersLowerPanel;
	private javax.swing.JPanel locateServersStatusPanel;
	/**
	 * Rewritten by serverLocatorEventFired for each locator event; it keeps its last text when the
	 * locate card is left and shown again.
	 */
	private javax.swing.JLabel locatorStatusText;
	private javax.swing.JPanel locateServersButtonPanel;
	/**
	 * Starts disabled and is enabled only by valueChanged while a locator row is selected.
	 */
	private javax.swing.JButton locateServerOkayButton;
	private javax.swing.JButton locateServerCancelButton;
	private javax.swing.JPanel authorisingCardPanel;
	private javax.swing.JLabel authorisingTitle;
	private javax.swing.JLabel authorisingText;

	/**
	 *	Serial Version UID.
	 */
	private static final long serialVersionUID = 3258134665176232759L;

	/**
	 *	Creates a new BasicInfoView object.
	 */
	public BasicInfoView(Interface mainInterface) {
		// Must run first: every component field is null until initComponents builds it, and the
		// lines below use crashServerButton, locateServerButton and locateServersCardPanel.
		initComponents();

		// Used for the started date: a long date with a medium-length time, laid out for the
		// default locale.
		dateFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
		// Fixed pattern for the model date, zero-padded with a 24-hour clock, giving text in the
		// form year/month/day hour:minute:second whatever the locale.
		modelDateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Stored before the listener is registered so the button handlers and callbacks always
		// have an interface to call.
		this.mainInterface = mainInterface;
		// From here on the info callbacks may switch cards on this panel, so the cards must
		// already exist, which initComponents has just ensured.
		mainInterface.getBasicInfo().addServerInfoListener(this);

		// Are options set for the crash server and locate options?
		boolean showCrashServer = Boolean.valueOf(mainInterface.getProperties().getProperty("show.crash.server")).booleanValue();
		// Boolean.valueOf on a String yields true only for "true" in any letter case; a missing
		// property gives null and so false, leaving both the crash button and the locator off
		// unless they are set.
		boolean showLocateServer = Boolean.valueOf(mainInterface.getProperties().getProperty("show.locate.server")).booleanValue();

		// Show the crash button only if requested.
		crashServerButton.setVisible(showCrashServer);

		// Create the server locator panel if needed.
		if(showLocateServer == true) {
			// Make the locate button visible, and create the panel for showing located servers.
			locateServerButton.setVisible(true);
			// locatorPanel stays null when the option is off. That is only sound because the
			// locate button is hidden in that case, so none of the handlers that use locatorPanel
			// can run.
			locatorPanel = new ServerLocatorPanel(new ServerLocator());
			// Single selection keeps getSelectedRow meaningful: the Ok handler copies exactly one
			// host and port pair into the login fields.
			locatorPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Lets valueChanged enable or disable the locator's Ok button as rows are selected or
			// cleared.
			locatorPanel.getTable().getSelectionModel().addListSelectionListener(this);
			// The locator table fills the centre of the locate card; initComponents only placed
			// the title in the north and the status and buttons in the south.
			locateServersCardPanel.add(locatorPanel, BorderLayout.CENTER);
			// Routes locator events to serverLocatorEventFired, which updates the status line
			// under the table.
			locatorPanel.getServerLocator().addServerLocatorListener(this);

		} else {
			// Permanently hide the locate button.
			locateServerButton.setVisible(false);
		}

		// Show the login panel.
		CardLayout cardLayout = (CardLayout) getLayout();
		// CardLayout initially shows the first card added, which initComponents makes
		// "connectedCard"; switching here makes the user start at the login form.
		cardLayout.show(this, "loginCard");
	}

	/**
	 *	Called when the interface successfully connects to a server.
	 */
	public void infoConnected(ServerInfo info) {
		// Reached after a successful connect; the panel now waits on the authorising card until
		// infoAuthorised or infoNotAuthorised arrives.
		CardLayout cardLayout = (CardLayout) getLayout();
		cardLayout.show(this, "authorisingCard");
	}

	/**
	 *	Called when the interface is authorised with a server.
	 */
	public void infoAuthorised(ServerInfo info) {
		// Only BasicInfo carries location and port. For any other ServerInfo the header keeps its
		// previous text and enabled state, so the view would not count as connected.
		if(info instanceof BasicInfo) {
			BasicInfo basicInfo = (BasicInfo) info;
			// Location and port are joined with no space, so location "alpha" and port 4000 show
			// as "alpha(4000)".
			locationAndPort.setText(basicInfo.getLocation() + "(" + basicInfo.getPort() + ")");
			// Enabling the header marks the session as authorised for
			// loginCancelButtonActionPerformed.
			locationAndPort.setEnabled(true);
		}

		// Clear all the fields in case this has been previously used.
		started.setText("");
		// Clearing on every authorisation means the labels stay blank until the next infoChanged;
		// an infoChanged that arrived before this call would have its values wiped here.
		database.setText("");
		version.setText("");
		model.setText("");
		siteID.setText("");
		memory.setText("");

		// Now show the connected panel.
		CardLayout cardLayout = (CardLayout) getLayout();
		// The connected card is only reached through authorisation, through the shutdown warning
		// buttons, or from login Cancel while the header is enabled.
		cardLayout.show(this, "connectedCard");
	}

	/**
	 *	Called when the interface is not authorised on a server.
	 */
	public void infoNotAuthorised(ServerInfo info) {
		// Returning to the login card lets the user correct the password and press Login again.
		displayError(
			"Authorisation Failed",
			"You are not authorised to connect to this server.\n" +
			"Please check that you entered the correct password.",
			"loginCard");
	}

	/**
	 *	Called when basic server information changes.
	 */
	public void infoChanged(ServerInfo info) {
		// Any ServerInfo that is not a BasicInfo is ignored. This method never switches cards, so
		// updates made while another card is showing appear when the connected card is next shown.
		if(info instanceof BasicInfo) {
			BasicInfo basicInfo = (BasicInfo) info;
			locationAndPort.setText(basicInfo.getLocation() + "(" + basicInfo.getPort() + ")");
			// For example, a site ID of 7 becomes "7" below, and both dates go through their
			// formatters, so the labels always hold text.
			started.setText(dateFormatter.format(basicInfo.getStartedDate()));
			model.setText(modelDateFormatter.format(basicInfo.getModelDate()));
			database.setText(basicInfo.getDatabase());
			version.setText(basicInfo.getVersion());
			siteID.setText(Integer.toString(basicInfo.getSiteID()));
			// Memory is blanked on every update; none of the code here ever writes a value to it.
			memory.setText("");
		}
	}

	/**
	 *	Called when the interface is disconnected from the server.
	 */
	public void infoDisconnected(ServerInfo info) {
		// Disabling the header is what makes a later login Cancel show the "Not connected" error
		// instead of the connected card.
		locationAndPort.setEnabled(false);
		locationAndPort.setText("Disconnected");
		started.setText("");
		database.setText("");
		version.setText("");
		model.setText("");
		siteID.setText("");
		memory.setText("");

		// The error card replaces whatever card was showing, including the shutdown warning or the
		// locate card, and its Ok button leads to the login card.
		displayError(
			"Disconnected",
			"You are no longer connected to the server.\n" +
			"Either the server has been shutdown or your session has been disconnected.",
			"loginCard");
	}

	/**
	 *	Displays an error card.
	 */
	private void displayError(String title, String text, String command) {
		// Title and text are replaced on each call, so the error card always shows only the latest
		// message.
		errorTitle.setText(title);
		errorTextArea.setText(text);
		// The chosen card name travels on the button itself and comes back as
		// event.getActionCommand in errorOkayButtonActionPerformed, so the handler needs no field
		// of its own for the destination.
		errorOkayButton.setActionCommand(command);
		CardLayout cardLayout = (CardLayout) getLayout();
		cardLayout.show(this, "errorCard");
	}

	/**
	 *	Called when the selected row changes in the server locator panel.
	 */
	public void valueChanged(ListSelectionEvent event) {
		// Skips the interim events fired while a selection is still changing, and ignores any
		// selection model other than the locator table's, so only the settled state is acted on.
		if(event.getValueIsAdjusting() == false && event.getSource() == locatorPanel.getTable().getSelectionModel()) {
			// Cleared selections disable Ok again, so the Ok handler normally sees a selected row,
			// though it still checks for -1.
			locateServerOkayButton.setEnabled(locatorPanel.getTable().getSelectedRowCount() > 0);
		}
	}

	/**
	 *	Creates and lays out the components of every card.
	 */
	private void initComponents() {
		connectedCardPanel = new javax.swing.JPanel();
		connectedDetailsPanel = new javax.swing.JPanel();
		startedLabel = new javax.swing.JLabel();
		databaseLabel = new javax.swing.JLabel();
		versionLabel = new javax.swing.JLabel();
		modelLabel = new javax.swing.JLabel();
		siteIDLabel = new javax.swing.JLabel();
		started = new javax.swing.JLabel();
		database = new javax.swing.JLabel();
		version = new javax.swing.JLabel();
		model = new javax.swing.JLabel();
		siteID = new javax.swing.JLabel();
		memoryLabel = new javax.swing.JLabel();
		memory = new javax.swing.JLabel();
		connectedButtonPanel = new javax.swing.JPanel();
		connectionButton = new javax.swing.JButton();
		shutdownButton = new javax.swing.JButton();
		crashServerButton = new javax.swing.JButton();
		locationAndPortPanel = new javax.swing.JPanel();
		locationAndPort = new javax.swing.JLabel();
		loginCardPanel = new javax.swing.JPanel();
		loginButtonPanel = new javax.swing.JPanel();
		locateServerButton = new javax.swing.JButton();
		loginOkayButton = new javax.swing.JButton();
		loginCancelButton = new javax.swing.JButton();
		loginDetailsPanel = new javax.swing.JPanel();
		loginLocationLabel = new javax.swing.JLabel();
		loginLocation = new javax.swing.JTextField();
		loginPortLabel = new javax.swing.JLabel();
		loginPort = new javax.swing.JTextField();
		loginPasswordLabel = new javax.swing.JLabel();
		loginPassword = new javax.swing.JPasswordField();
		loginTitle = new javax.swing.JLabel();
		errorCardPanel = new javax.swing.JPanel();
		errorTitle = new javax.swing.JLabel();
		errorButtonPanel = new javax.swing.JPanel();
		errorOkayButton = new javax.swing.JButton();
		errorTextArea = new javax.swing.JTextArea();
		warningLabel = new javax.swing.JLabel();
		connectingCardPanel = new javax.swing.JPanel();
		connectingTitle = new javax.swing.JLabel();
		connectingText = new javax.swing.JLabel();
		shutdownWarnPanel = new javax.swing.JPanel();
		shutdownWarnTitle = new javax.swing.JLabel();
		shutdownWarnButtonPanel = new javax.swing.JPanel();
		shutdownWarnOkayButton = new javax.swing.JButton();
		shutdownWarnCancelButton = new javax.swing.JButton();
		shutdownWarnTextArea = new javax.swing.JTextArea();
		informationLabel = new javax.swing.JLabel();
		locateServersCardPanel = new javax.swing.JPanel();
		locateServersTitle = new javax.swing.JLabel();
		locateServersLowerPanel = new javax.swing.JPanel();
		locateServersStatusPanel = new javax.swing.JPanel();
		locatorStatusText = new javax.swing.JLabel();
		locateServersButtonPanel = new javax.swing.JPanel();
		locateServerOkayButton = new javax.swing.JButton();
		locateServerCancelButton = new javax.swing.JButton();
		authorisingCardPanel = new javax.swing.JPanel();
		authorisingTitle = new javax.swing.JLabel();
		authorisingText = new javax.swing.JLabel();

		// Each card below is a child of this panel under a name string; only one is visible at a
		// time and the handlers switch between them by name.
		setLayout(new java.awt.CardLayout());

		setPreferredSize(new java.awt.Dimension(450, 200));
		setMinimumSize(new java.awt.Dimension(400, 100));
		setOpaque(false);
			// Connected card: header at the top, a grid of label and value pairs in the centre,
			// and action buttons at the bottom.
			connectedCardPanel.setLayout(new java.awt.BorderLayout());

			connectedCardPanel.setOpaque(false);
				// The grid has four columns: columns 0 and 1 hold Started, Database and Site, and
				// columns 2 and 3 hold Version, Data model and the memory pair.
				connectedDetailsPanel.setLayout(new java.awt.GridBagLayout());

				connectedDetailsPanel.setOpaque(false);
					startedLabel.setLabelFor(started);
					startedLabel.setText("Started:");
					java.awt.GridBagConstraints gridBagConstraints1;
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					// Row 0 takes a 12-pixel top inset and row 2 a 12-pixel bottom inset, so the
					// whole grid sits inside a margin.
					gridBagConstraints1.gridx = 0;
					gridBagConstraints1.gridy = 0;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					// Label columns use a 24-pixel left inset and value columns a 12-pixel one,
					// separating each pair from the one before it.
					gridBagConstraints1.insets = new java.awt.Insets(12, 24, 5, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					connectedDetailsPanel.add(startedLabel, gridBagConstraints1);

					databaseLabel.setText("Database:");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 0;
					gridBagConstraints1.gridy = 1;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 24, 5, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					connectedDetailsPanel.add(databaseLabel, gridBagConstraints1);

					versionLabel.setText("Version:");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 2;
					gridBagConstraints1.gridy = 0;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(12, 24, 5, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					connectedDetailsPanel.add(versionLabel, gridBagConstraints1);

					modelLabel.setText("Data model:");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 2;
					gridBagConstraints1.gridy = 1;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 24, 5, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					connectedDetailsPanel.add(modelLabel, gridBagConstraints1);

					siteIDLabel.setText("Site:");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 0;
					gridBagConstraints1.gridy = 2;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 24, 12, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					connectedDetailsPanel.add(siteIDLabel, gridBagConstraints1);

					started.setToolTipText("Date this server was first started");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 1;
					gridBagConstraints1.gridy = 0;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(12, 12, 5, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					// Only value columns carry weightx 1.0, so extra width goes to the values
					// while the labels keep their natural width.
					gridBagConstraints1.weightx = 1.0;
					connectedDetailsPanel.add(started, gridBagConstraints1);

					database.setToolTipText("Database connect string");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 1;
					gridBagConstraints1.gridy = 1;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 12, 5, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					gridBagConstraints1.weightx = 1.0;
					connectedDetailsPanel.add(database, gridBagConstraints1);

					version.setToolTipText("Server version");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 3;
					gridBagConstraints1.gridy = 0;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					// The right-hand column also has a 24-pixel right inset, matching the left
					// margin of column 0.
					gridBagConstraints1.insets = new java.awt.Insets(12, 12, 5, 24);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					gridBagConstraints1.weightx = 1.0;
					connectedDetailsPanel.add(version, gridBagConstraints1);

					model.setToolTipText("Model version");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 3;
					gridBagConstraints1.gridy = 1;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 12, 5, 24);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					gridBagConstraints1.weightx = 1.0;
					connectedDetailsPanel.add(model, gridBagConstraints1);

					siteID.setToolTipText("Site ID of the server");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 1;
					gridBagConstraints1.gridy = 2;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 12, 12, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					gridBagConstraints1.weightx = 1.0;
					connectedDetailsPanel.add(siteID, gridBagConstraints1);

					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 2;
					gridBagConstraints1.gridy = 2;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 24, 12, 0);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					connectedDetailsPanel.add(memoryLabel, gridBagConstraints1);

					memory.setToolTipText("Total memory usage of the server");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridx = 3;
					gridBagConstraints1.gridy = 2;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 12, 12, 24);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					gridBagConstraints1.weightx = 1.0;
					connectedDetailsPanel.add(memory, gridBagConstraints1);

				connectedCardPanel.add(connectedDetailsPanel, java.awt.BorderLayout.CENTER);

				// Right-aligned flow with 5-pixel gaps puts the buttons in the lower right corner
				// of the card.
				connectedButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 5));

				connectedButtonPanel.setOpaque(false);
					connectionButton.setToolTipText("Connect the administration interface to a different server");
					connectionButton.setText("Change Connection...");
					// Each anonymous listener only forwards to a private handler further down; the
					// handlers hold all the behaviour.
					connectionButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							connectionButtonActionPerformed(evt);
						}
					});

					connectedButtonPanel.add(connectionButton);

					shutdownButton.setToolTipText("Shutdown this server");
					// setSelected is called on a plain JButton here; the button still acts as an
					// ordinary push button through its action listener.
					shutdownButton.setSelected(true);
					shutdownButton.setText("Shutdown");
					shutdownButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							shutdownButtonActionPerformed(evt);
						}
					});

					connectedButtonPanel.add(shutdownButton);

					crashServerButton.setToolTipText("Crash this server (intended for testing only)");
					crashServerButton.setText("Crash Server");
					// The crash handler calls the interface straight away, with no warning card,
					// unlike Shutdown, which first shows shutdownWarnCard.
					crashServerButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							crashServerButtonActionPerformed(evt);
						}
					});

					connectedButtonPanel.add(crashServerButton);

				connectedCardPanel.add(connectedButtonPanel, java.awt.BorderLayout.SOUTH);

				locationAndPortPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

				locationAndPortPanel.setOpaque(false);
					locationAndPort.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
					locationAndPort.setText("location (port)");
					locationAndPort.setToolTipText("Location and port of the server");
					// Style 1 is Font.BOLD; the same bold 24-point Dialog font is used for every
					// card title.
					locationAndPort.setFont(new java.awt.Font("Dialog", 1, 24));
					// Starts disabled, so until the first authorisation the view counts as not
					// connected.
					locationAndPort.setEnabled(false);
					locationAndPortPanel.add(locationAndPort);

				connectedCardPanel.add(locationAndPortPanel, java.awt.BorderLayout.NORTH);

			// Added first, so it is the card CardLayout would show by default until the
			// constructor switches to the login card.
			add(connectedCardPanel, "connectedCard");

			loginCardPanel.setLayout(new java.awt.BorderLayout());

			loginCardPanel.setOpaque(false);
				loginButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 5));

				loginButtonPanel.setOpaque(false);
					locateServerButton.setToolTipText("Atempts to find servers running on the local network");
					locateServerButton.setText("Locate Servers");
					// Hidden by the constructor unless the locate option is set, which is what
					// keeps locatorPanel from being used while null.
					locateServerButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							locateServerButtonActionPerformed(evt);
						}
					});

					loginButtonPanel.add(locateServerButton);

					loginOkayButton.setText("Login");
					loginOkayButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							loginOkayButtonActionPerformed(evt);
						}
					});

					loginButtonPanel.add(loginOkayButton);

					loginCancelButton.setText("Cancel");
					loginCancelButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							loginCancelButtonActionPerformed(evt);
						}
					});

					loginButtonPanel.add(loginCancelButton);

				loginCardPanel.add(loginButtonPanel, java.awt.BorderLayout.SOUTH);

				loginDetailsPanel.setLayout(new java.awt.GridBagLayout());

				loginDetailsPanel.setOpaque(false);
					loginLocationLabel.setLabelFor(loginLocation);
					loginLocationLabel.setText("Location");
					// No gridx or gridy is set on the login grid: each label goes in the next free
					// cell and each field ends its row with REMAINDER, stacking three label and
					// field rows.
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.insets = new java.awt.Insets(12, 12, 5, 12);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					loginDetailsPanel.add(loginLocationLabel, gridBagConstraints1);

					// The preferred width is smaller than the minimum width set below;
					// GridBagLayout uses the minimum size when the panel is too small for
					// preferred sizes.
					loginLocation.setPreferredSize(new java.awt.Dimension(120, 20));
					loginLocation.setToolTipText("Name of machine running a server");
					loginLocation.setColumns(15);
					loginLocation.setMinimumSize(new java.awt.Dimension(200, 20));
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(12, 0, 5, 12);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					loginDetailsPanel.add(loginLocation, gridBagConstraints1);

					loginPortLabel.setLabelFor(loginPort);
					loginPortLabel.setText("Port");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.insets = new java.awt.Insets(0, 12, 5, 12);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					loginDetailsPanel.add(loginPortLabel, gridBagConstraints1);

					loginPort.setToolTipText("Port number that the server is running on");
					loginPort.setColumns(5);
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 0, 5, 12);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					loginDetailsPanel.add(loginPort, gridBagConstraints1);

					loginPasswordLabel.setLabelFor(loginPassword);
					loginPasswordLabel.setText("Password");
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.insets = new java.awt.Insets(0, 12, 12, 12);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					loginDetailsPanel.add(loginPasswordLabel, gridBagConstraints1);

					loginPassword.setToolTipText("Password for Interface user");
					loginPassword.setColumns(10);
					gridBagConstraints1 = new java.awt.GridBagConstraints();
					gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
					gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
					gridBagConstraints1.insets = new java.awt.Insets(0, 0, 12, 12);
					gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
					loginDetailsPanel.add(loginPassword, gridBagConstraints1);

				loginCardPanel.add(loginDetailsPanel, java.awt.BorderLayout.CENTER);

				loginTitle.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
				loginTitle.setText("Login Details");
				loginTitle.setFont(new java.awt.Font("Dialog", 1, 24));
				loginCardPanel.add(loginTitle, java.awt.BorderLayout.NORTH);

			add(loginCardPanel, "loginCard");

			errorCardPanel.setLayout(new java.awt.BorderLayout());

			errorCardPanel.setOpaque(false);
				errorTitle.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
				errorTitle.setText("Error");
				errorTitle.setFont(new java.awt.Font("Dialog", 1, 24));
				errorCardPanel.add(errorTitle, java.awt.BorderLayout.NORTH);

				errorButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 5));

				errorButtonPanel.setOpaque(false);
					// Leads to whichever card displayError stored as the action command.
					errorOkayButton.setText("Ok");
					errorOkayButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							errorOkayButtonActionPerformed(evt);
						}
					});

					errorButtonPanel.add(errorOkayButton);

				errorCardPanel.add(errorButtonPanel, java.awt.BorderLayout.SOUTH);

				// Word wrap lets messages of any length fit the width; the text area is read-only
				// and transparent so it looks like a label.
				errorTextArea.setWrapStyleWord(true);
				errorTextArea.setLineWrap(true);
				errorTextArea.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(7, 0, 12, 12)));
				errorTextArea.setEditable(false);
				errorTextArea.setColumns(30);
				errorTextArea.setOpaque(false);
				errorCardPanel.add(errorTextArea, java.awt.BorderLayout.CENTER);

				// Despite its field name, this label shows the look and feel's information icon
				// beside the error text.
				warningLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
				warningLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 20, 12, 7)));
				warningLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
				warningLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
				errorCardPanel.add(warningLabel, java.awt.BorderLayout.WEST);

			add(errorCardPanel, "errorCard");

			connectingCardPanel.setLayout(new java.awt.BorderLayout());

			connectingCardPanel.setOpaque(false);
				connectingTitle.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
				connectingTitle.setText("Connecting..");
				connectingTitle.setFont(new java.awt.Font("Dialog", 1, 24));
				connectingCardPanel.add(connectingTitle, java.awt.BorderLayout.NORTH);

				// The connecting card holds no controls; it is replaced by the authorising card
				// via infoConnected or by the error card when connect throws.
				connectingText.setText("Attempting to establish a connection to the selected server - please wait.");
				connectingText.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
				connectingCardPanel.add(connectingText, java.awt.BorderLayout.CENTER);

			add(connectingCardPanel, "connectingCard");

			shutdownWarnPanel.setLayout(new java.awt.BorderLayout());

			shutdownWarnPanel.setOpaque(false);
				shutdownWarnTitle.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
				shutdownWarnTitle.setText("Warning");
				shutdownWarnTitle.setFont(new java.awt.Font("Dialog", 1, 24));
				shutdownWarnPanel.add(shutdownWarnTitle, java.awt.BorderLayout.NORTH);

				shutdownWarnButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 5));

				shutdownWarnButtonPanel.setOpaque(false);
					// The confirm button reuses the word Shutdown so the user sees the same action
					// named twice before it happens.
					shutdownWarnOkayButton.setText("Shutdown");
					shutdownWarnOkayButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							shutdownWarnOkayButtonActionPerformed(evt);
						}
					});

					shutdownWarnButtonPanel.add(shutdownWarnOkayButton);

					shutdownWarnCancelButton.setText("Cancel");
					shutdownWarnCancelButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							shutdownWarnCancelButtonActionPerformed(evt);
						}
					});

					shutdownWarnButtonPanel.add(shutdownWarnCancelButton);

				shutdownWarnPanel.add(shutdownWarnButtonPanel, java.awt.BorderLayout.SOUTH);

				shutdownWarnTextArea.setWrapStyleWord(true);
				shutdownWarnTextArea.setLineWrap(true);
				shutdownWarnTextArea.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(7, 0, 12, 20)));
				shutdownWarnTextArea.setColumns(4);
				shutdownWarnTextArea.setText("This option will shutdown the server you are connected to.\nAny connected applications will be disconnected and unsaved work may be lost.\n\nAre you sure you want to shutdown?");
				shutdownWarnTextArea.setOpaque(false);
				shutdownWarnPanel.add(shutdownWarnTextArea, java.awt.BorderLayout.CENTER);

				// The warning icon sits on this label, the mirror of the error card, where
				// warningLabel carries the information icon.
				informationLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
				informationLabel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 20, 12, 7)));
				informationLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
				informationLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
				shutdownWarnPanel.add(informationLabel, java.awt.BorderLayout.WEST);

			// Named "shutdownWarnCard" although its field is shutdownWarnPanel; the name string is
			// what shutdownButtonActionPerformed uses.
			add(shutdownWarnPanel, "shutdownWarnCard");

			locateServersCardPanel.setLayout(new java.awt.BorderLayout());

			locateServersCardPanel.setOpaque(false);
				locateServersTitle.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
				locateServersTitle.setVerticalAlignment(javax.swing.SwingConstants.TOP);
				locateServersTitle.setText("Locating Servers..");
				locateServersTitle.setFont(new java.awt.Font("Dialog", 1, 24));
				locateServersCardPanel.add(locateServersTitle, java.awt.BorderLayout.NORTH);

				// A horizontal BoxLayout places the status text on the left and the Ok and Cancel
				// buttons on the right of the same strip.
				locateServersLowerPanel.setLayout(new javax.swing.BoxLayout(locateServersLowerPanel, javax.swing.BoxLayout.X_AXIS));

				locateServersLowerPanel.setOpaque(false);
					locateServersStatusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 5));

					locateServersStatusPanel.setOpaque(false);
						locatorStatusText.setText("Starting locator..");
						locatorStatusText.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
						// Style 0 is Font.PLAIN; the small size keeps the status line below the
						// locator table unobtrusive.
						locatorStatusText.setFont(new java.awt.Font("SansSerif", 0, 10));
						locateServersStatusPanel.add(locatorStatusText);

					locateServersLowerPanel.add(locateServersStatusPanel);

					locateServersButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 5));

					locateServersButtonPanel.setOpaque(false);
						locateServerOkayButton.setText("Ok");
						// Disabled until a table row is selected, so Ok cannot be pressed with
						// nothing to copy into the login fields.
						locateServerOkayButton.setEnabled(false);
						locateServerOkayButton.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								locateServerOkayButtonActionPerformed(evt);
							}
						});

						locateServersButtonPanel.add(locateServerOkayButton);

						locateServerCancelButton.setText("Cancel");
						locateServerCancelButton.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								locateServerCancelButtonActionPerformed(evt);
							}
						});

						locateServersButtonPanel.add(locateServerCancelButton);

					locateServersLowerPanel.add(locateServersButtonPanel);

				locateServersCardPanel.add(locateServersLowerPanel, java.awt.BorderLayout.SOUTH);

			// The locator table itself is not added here; the constructor inserts it in the centre
			// only when locating is switched on.
			add(locateServersCardPanel, "locateServersCard");

			authorisingCardPanel.setLayout(new java.awt.BorderLayout());

			authorisingCardPanel.setOpaque(false);
				authorisingTitle.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
				authorisingTitle.setText("Authorising..");
				authorisingTitle.setFont(new java.awt.Font("Dialog", 1, 24));
				authorisingCardPanel.add(authorisingTitle, java.awt.BorderLayout.NORTH);

				authorisingText.setText("Checking authorisation with server - please wait.");
				authorisingText.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
				authorisingCardPanel.add(authorisingText, java.awt.BorderLayout.CENTER);

			// Shown by infoConnected while the server checks the password; left by infoAuthorised
			// or infoNotAuthorised.
			add(authorisingCardPanel, "authorisingCard");

	}

	/**
	 *	Called when the server locator cancel button is pressed.
	 */
	private void locateServerCancelButtonActionPerformed(ActionEvent event) {
		// Stop broadcasting and show the login card.
		locatorPanel.getServerLocator().stopBroadcasting();
		// Broadcasting is stopped before leaving the card, so the locator does not keep sending
		// while the login form is in use.
		CardLayout cardLayout = (CardLayout) getLayout();
		cardLayout.show(this, "loginCard");
	}

	/**
	 *	Called when the server locator ok button is pressed.
	 */
	private void locateServerOkayButtonActionPerformed(ActionEvent event) {
		// Set the login location and port to those of the selected server.
		int selectedRow = locatorPanel.getTable().getSelectedRow();
		// getSelectedRow returns -1 with no selection; in that case the login fields keep their
		// current text and only the locator stops.
		if (selectedRow != -1) {
			// Host and port are read from the table model as Strings and copied unchanged, so the
			// port still goes through parseInt when Login is pressed.
			loginLocation.setText((String) locatorPanel.getTableModel().getValueAt(selectedRow, ServerLocatorTableModel.HOST_COLUMN));
			loginPort.setText((String) locatorPanel.getTableModel().getValueAt(selectedRow, ServerLocatorTableModel.PORT_COLUMN));
		}

		// Stop broadcasting and show the login card.
		locatorPanel.getServerLocator().stopBroadcasting();
		// The same stop-and-return as Cancel runs whether or not a row was chosen.
		CardLayout cardLayout = (CardLayout) getLayout();
		cardLayout.show(this, "loginCard");
	}

	/**
	 *	Called when the locate server button is pressed.
	 */
	private void locateServerButtonActionPerformed(ActionEvent event) {
		// Show the locate servers panel.
		CardLayout cardLayout = (CardLayout) getLayout();
		// The card is switched before broadcasting starts, so the status label and the table are
		// visible while replies arrive.
		cardLayout.show(this, "locateServersCard");

		// Force the panel to be redrawn.
		paintImmediately(0, 0, getWidth(), getHeight());

		// Start server location.
		locatorPanel.getServerLocator().setBroadcastInterval(3);
		// The interval is set on every visit before broadcasting starts; Ok and Cancel both stop
		// the same locator, so each visit starts a fresh run on the same object.
		locatorPanel.getServerLocator().startBroadcasting(1753);
	}

	/**
	 *	Called when the crash server button is pressed.
	 */
	private void crashServerButtonActionPerformed(ActionEvent event) {
		// Sent immediately on each press; any resulting disconnect comes back through
		// infoDisconnected.
		mainInterface.requestCrashServer();
	}

	/**
	 *	Called when the shutdown button is pressed.
	 */
	private void shutdownButtonActionPerformed(ActionEvent event) {
		CardLayout cardLayout = (CardLayout) getLayout();
		// Only shows the confirmation; nothing is sent to the server until the warning card's
		// Shutdown button is pressed.
		cardLayout.show(this, "shutdownWarnCard");
	}

	/**
	 *	Called when the shutdown warning cancel button is pressed.
	 */
	private void shutdownWarnCancelButtonActionPerformed(ActionEvent event) {
		CardLayout cardLayout = (CardLayout) getLayout();
		// Returns without contacting the server, leaving the session and the detail labels as they
		// were.
		cardLayout.show(this, "connectedCard");
	}

	/**
	 *	Called when the shutdown warning ok button is pressed.
	 */
	private void shutdownWarnOkayButtonActionPerformed(ActionEvent event) {
		// The request is sent before switching back to the connected card; if the server then
		// drops the session, infoDisconnected replaces that card with the error card.
		mainInterface.requestShutdownServer();
		CardLayout cardLayout = (CardLayout) getLayout();
		cardLayout.show(this, "connectedCard");
	}

	/**
	 *	Called when the error okay button is pressed.
	 */
	private void errorOkayButtonActionPerformed(ActionEvent event) {
		//  Switch to wherever the action command indicates.
		String actionCommand = event.getActionCommand();
		CardLayout cardLayout = (CardLayout) getLayout();
		// The command is a card name set by displayError, so this one button can return to any
		// card without knowing which error was shown.
		cardLayout.show(this, actionCommand);
	}

	/**
	 *	Called when the connection OK button is pressed.
	 */
	private void loginOkayButtonActionPerformed(ActionEvent event) {
		// Attempt to make a connection.
		try {
			// Parsed first so that text such as "12a4" throws before the card changes and before
			// the password is touched; the NumberFormatException branch below then reports it.
			int port = Integer.parseInt(loginPort.getText());
			// The password field returns a char array, turned into a String here only so it can be
			// passed to DesCrypt.encryptPassword below.
			String password = new String(loginPassword.getPassword());

			// Show the connecting card.
			CardLayout cardLayout = (CardLayout) getLayout();
			// Switched before the connect call, so while connect runs this card is the one
			// selected; a thrown exception replaces it with the error card.
			cardLayout.show(this, "connectingCard");
			// revalidate and repaint only queue a layout and a repaint, unlike the
			// paintImmediately call used for the locate card.
			this.revalidate();
			this.repaint();

			// Encrypt the password.
			String encryptedPassword = DesCrypt.encryptPassword(password).toString();

			// Make the connection.
			mainInterface.connect(loginLocation.getText(), port, encryptedPassword);

		} catch (NumberFormatException e) {
			// Every branch below returns to the login card, keeping the entered location, port and
			// password for another attempt.
			displayError(
				"Invalid port number",
				"The port field should be a number (typically four or five digits long).\n" +
				"Please check the login details and try again.",
				"loginCard");

		} catch (UnknownHostException e) {
			// The location text is quoted in the message so the user can see exactly which host
			// name could not be resolved.
			displayError(
				"Unknown host",
				"Sorry, the location " + loginLocation.getText() + " was not recognised as a valid host name.\n"+
				"Please check the login details and try again.",
				"loginCard");

		} catch (IOException e) {
			// UnknownHostException is a subclass of IOException, so it must be caught above this
			// branch or its specific message would never be shown.
			displayError(
				"Unable to connect",
				"Sorry, I was unable to connect to the specified address.\n"+
				"Please check the login details and try again.",
				"loginCard");

		} catch (SecurityException e) {
			// A SecurityException is unchecked, so it is caught explicitly to turn a refused
			// network permission into a message instead of an uncaught exception.
			displayError(
				"Security error",
				"Sorry, your Java Security Manager currently refuses to allow network connections for this application.\n"+
				"Please edit your security policy and restart the interface.",
				"loginCard");
		}
	}

	/**
	 *	Called when the login cancel button is pressed.
	 */
	private void loginCancelButtonActionPerformed(ActionEvent event) {
		// The enabled header stands for an authorised session, so Cancel goes back to it only when
		// there is one.
		if(locationAndPort.isEnabled() == true) {
			CardLayout cardLayout = (CardLayout) getLayout();
			cardLayout.show(this, "connectedCard");
		} else {
			// With no session there is nothing to go back to, so the error card explains that and
			// its Ok leads back to the login form.
			displayError(
				"Not connected",
				"You are not currently connected to a server.\nTo choose a server to administer, press Okay and enter its details.",
				"loginCard");
		}
	}

	/**
	 *	Called when the change connection button is pressed.
	 */
	private void connectionButtonActionPerformed(ActionEvent event) {
		CardLayout cardLayout = (CardLayout) getLayout();
		// The current session is left untouched; login Cancel can return to the connected card
		// because the header is still enabled.
		cardLayout.show(this, "loginCard");
	}

	/**
	 *	Called when a server is discovered, a reply is received, the server
	 *	isn't heard from anymore or a broadcast is sent.
	 */
	public void serverLocatorEventFired(ServerLocatorEvent event) {
		// Fetched before the switch although the broadcast case does not use it; the other three
		// cases name the entry's host in the status text.
		ServerLocatorEntry serverEntry = event.getServerEntry();
		// Event types other than these four leave the status text as it was.
		switch(event.getEventType()) {
			case ServerLocatorEvent.SERVER_FOUND:
				locatorStatusText.setText("New server found on " + serverEntry.getHost());
				break;

			case ServerLocatorEvent.SERVER_LOST:
				locatorStatusText.setText("Old server on " + serverEntry.getHost() + " removed.");
				break;

			case ServerLocatorEvent.SERVER_UPDATED:
				locatorStatusText.setText("Reply from " + serverEntry.getHost());
				break;

			case ServerLocatorEvent.SENT_BROADCAST:
				// Shown after each broadcast until a found, updated or lost event replaces it with
				// a host-specific message.
				locatorStatusText.setText("Broadcast sent - waiting for reply.");
				break;
		}
	}
}
