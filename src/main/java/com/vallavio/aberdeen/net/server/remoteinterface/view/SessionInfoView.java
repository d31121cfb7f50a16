/*
 * Shows the sessions of the interface's SessionInfo in a table and lets the user choose columns
 * and disconnect sessions. A CardLayout switches between two cards: the table card, with a
 * scrollable table and Refresh and Disconnect Session buttons, and a warning card that asks for
 * confirmation. As a ServerInfoListener, the panel copies each session list into a
 * SessionTableModel. That model is wrapped by the OptionalColumnTableModel that the JTable
 * displays, and popup-menu checkboxes show or hide columns through the wrapper. Disconnect Session
 * brings up the warning card; its Disconnect button sends the selected rows' sessions through the
 * Interface, and either button returns to the table.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.view;

import com.vallavio.aberdeen.net.server.remoteinterface.Interface;
import com.vallavio.aberdeen.net.server.remoteinterface.info.ServerInfo;
import com.vallavio.aberdeen.net.server.remoteinterface.info.ServerInfoListener;
import com.vallavio.aberdeen.net.server.remoteinterface.info.SessionInfo;
import com.vallavio.aberdeen.util.swing.OptionalColumnTableModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class implements the panel in which the Session info is shown.
 */
public class SessionInfoView extends JPanel implements ServerInfoListener, ListSelectionListener {


    private static final long serialVersionUID = 4120849958300628024L;

    /**
     * Used to register for session updates and to send refresh and disconnect requests.
     */
    private Interface mainInterface;
    /**
     * Holds the rows; the table sees it only through optionalColModel, which is built around it.
     */
    private SessionTableModel sessionTableModel = new SessionTableModel();
    private OptionalColumnTableModel optionalColModel = new OptionalColumnTableModel(sessionTableModel);



    /** Creates new form SessionInfoView */
    public SessionInfoView(Interface mainInterface) {
        // Must run first, because the renderer, the selection listener and the column setup below
        // all use components it creates.
        initComponents();

        // Column specific...
        sessionTable.setDefaultRenderer(Date.class, new TableDateCellRenderer());


        // Listen for updates to session info...
        this.mainInterface = mainInterface;
        // From here on each fireInfoChanged on the session info reaches infoChanged below.
        mainInterface.getSessionInfo().addServerInfoListener(this);

        //Listen for events so we can sort out the buttons.
        sessionTable.getSelectionModel().addListSelectionListener(this);

        // Hide/show the initial columns in all instances of this view.
        setInitialColumns();
    }



    // Hide/show the initial columns in all instances of this view.
    void setInitialColumns() {
        // setSelected(true) on a fresh, unselected item fires a SELECTED item event, so
        // columnCheckboxStateChanged shows these four columns.
        showLogin.setSelected(true);
        showAppName.setSelected(true);
        showLocation.setSelected(true);
        showLastTransaction.setSelected(true);

        // These items are already unselected, so setSelected(false) fires no event; the explicit
        // hideColumn calls below are what hide these three columns.
        showSessionHandle.setSelected(false);
        showDescription.setSelected(false);
        showCreated.setSelected(false);

        optionalColModel.hideColumn(SessionTableModel.SESSION_HANDLE_COLUMN);
        optionalColModel.hideColumn(SessionTableModel.SESSION_DESCRIPTION_COLUMN);
        optionalColModel.hideColumn(SessionTableModel.SESSION_CREATED_COLUMN);
    }



    // ServerInfoListener interface
    public void infoChanged(ServerInfo info) {
        // Shouldn't be other kinds of info...
        if (info instanceof SessionInfo) {
            // Update the model.
            SessionInfo sessionInfo = (SessionInfo) info;
            // getSessions returns a copy, so later changes to the session info do not touch the
            // model until the next event. The table card is shown afterwards, so an update that
            // arrives while the warning is up dismisses the confirmation.
            sessionTableModel.updateSessionList(sessionInfo.getSessions());

            // Show the table.
            ((CardLayout) getLayout()).show(this, "sessionTableCard");

            // Refresh is enabled only while the table has at least one row; an empty list disables
            // it.
            refreshSessionsButton.setEnabled(sessionTableModel.getRowCount()>0);
        }
    }
    /**
     * Authorisation changes do not alter this view.
     */
    public void infoAuthorised(ServerInfo info) {
        // ignore
    }
    public void infoNotAuthorised(ServerInfo info) {
        // ignore
    }
    /**
     * Connecting returns to the table card and drops any pending disconnect confirmation.
     */
    public void infoConnected(ServerInfo info) {
        // Show the table (may be showing warning message)
        if (info instanceof SessionInfo)
            ((CardLayout) getLayout()).show(this, "sessionTableCard");
    }
    /**
     * By the time this runs, SessionInfo has already emptied its list and fired infoChanged, so
     * the table is empty.
     */
    public void infoDisconnected(ServerInfo info) {
        // Show the table (may be showing warning message)
        if (info instanceof SessionInfo)
            ((CardLayout) getLayout()).show(this, "sessionTableCard");
    }


    // ListSelectionListener interface
    public void valueChanged(ListSelectionEvent evt) {
        // Skips the burst of events during a drag and acts once the selection settles.
        if (! evt.getValueIsAdjusting()) {
            // Disconnect Session is enabled exactly when at least one row is selected.
            if (evt.getSource() == sessionTable.getSelectionModel()) {
                // Disable/enable this button...
                disconnectSessionButton.setEnabled(sessionTable.getSelectedRowCount()>0);
            }
        }
    }





    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {

        // Builds both cards and wires their listeners; the names passed to add further down are
        // the keys later given to CardLayout.show.
        popupMenu = new JPopupMenu();
        showSessionHandle = new JCheckBoxMenuItem();
        showLogin = new JCheckBoxMenuItem();
        showAppName = new JCheckBoxMenuItem();
        showDescription = new JCheckBoxMenuItem();
        showLocation = new JCheckBoxMenuItem();
        showCreated = new JCheckBoxMenuItem();
        showLastTransaction = new JCheckBoxMenuItem();
        sessionTableCardPanel = new JPanel();
        sessionTableScrollPane = new JScrollPane();
        // The viewport is painted white while the surrounding panels stay transparent, so the
        // empty area below the rows is white.
        sessionTableScrollPane.getViewport().setBackground(Color.white);
        sessionTable = new JTable();
        sessionTableButtonPanel = new JPanel();
        refreshSessionsButton = new JButton();
        disconnectSessionButton = new JButton();
        disconnectWarnCardPanel = new JPanel();
        disconnectWarnTitle = new JLabel();
        disconnectWarnTextArea = new JTextArea();
        disconnectWarnButtonPanel = new JPanel();
        disconnectWarnOkayButton = new JButton();
        disconnectWarnCancelButton = new JButton();

        // Every column checkbox sends its item events to the same handler, which tells them apart
        // by source.
        showSessionHandle.setText("Show Session Handle");
        showSessionHandle.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                columnCheckboxStateChanged(evt);
            }
        }

        );

        popupMenu.add(showSessionHandle);

        showLogin.setText("Show Login");
        showLogin.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                columnCheckboxStateChanged(evt);
            }
        }

        );

        popupMenu.add(showLogin);

        showAppName.setText("Show Application Name");
        showAppName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                columnCheckboxStateChanged(evt);
            }
        }

        );

        popupMenu.add(showAppName);

        showDescription.setText("Show Application Description");
        showDescription.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                columnCheckboxStateChanged(evt);
            }
        }

        );

        popupMenu.add(showDescription);

        showLocation.setText("Show Client Location");
        showLocation.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                columnCheckboxStateChanged(evt);
            }
        }

        );

        popupMenu.add(showLocation);

        showCreated.setText("Show Time Of Creation");
        showCreated.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                columnCheckboxStateChanged(evt);
            }
        }

        );

        popupMenu.add(showCreated);

        showLastTransaction.setText("Show Time Of Last Transaction");
        showLastTransaction.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                columnCheckboxStateChanged(evt);
            }
        }

        );

        popupMenu.add(showLastTransaction);

        // CardLayout first shows the first card added, which is the table card.
        setLayout(new CardLayout());

        setPreferredSize(new Dimension(500, 220));
        setMinimumSize(new Dimension(400, 220));
        // Left transparent so the background colour set by the hosting container shows through.
        setOpaque(false);
        sessionTableCardPanel.setLayout(new BorderLayout());

        sessionTableCardPanel.setOpaque(false);
        sessionTableScrollPane.setOpaque(false);
        // The scroll pane listens as well, so a popup trigger in the empty space below the last
        // row still opens the column menu.
        sessionTableScrollPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                possibePopupMenuTrigger(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                possibePopupMenuTrigger(evt);
            }
        }

        );

        sessionTable.setIntercellSpacing(new Dimension(0, 0));
        // The table shows the column-filtering wrapper, so view column positions can differ from
        // SessionTableModel's constants once columns are hidden; selected row numbers are later
        // looked up directly in sessionTableModel.
        sessionTable.setModel(optionalColModel);
        sessionTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                possibePopupMenuTrigger(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                possibePopupMenuTrigger(evt);
            }
        }

        );

        sessionTableScrollPane.setViewportView(sessionTable);

        sessionTableCardPanel.add(sessionTableScrollPane, BorderLayout.CENTER);

        // Right-aligned with 5-pixel gaps, like the warning card's button row.
        sessionTableButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        sessionTableButtonPanel.setOpaque(false);
        refreshSessionsButton.setToolTipText("Update the times shown in the 'Last Transaction' column");
        refreshSessionsButton.setText("Refresh");
        // Starts disabled; infoChanged enables it once the table has rows.
        refreshSessionsButton.setEnabled(false);
        refreshSessionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshSessionsButtonActionPerformed(evt);
            }
        }

        );

        sessionTableButtonPanel.add(refreshSessionsButton);

        disconnectSessionButton.setToolTipText("Disconnect the selected sessions from the server");
        disconnectSessionButton.setRolloverEnabled(true);
        disconnectSessionButton.setText("Disconnect Session");
        // Starts disabled; valueChanged enables it while rows are selected.
        disconnectSessionButton.setEnabled(false);
        disconnectSessionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disconnectSessionButtonActionPerformed(evt);
            }
        }

        );

        sessionTableButtonPanel.add(disconnectSessionButton);

        sessionTableCardPanel.add(sessionTableButtonPanel, BorderLayout.SOUTH);

        // This key is used by every show call that returns to the table.
        add(sessionTableCardPanel, "sessionTableCard");

        disconnectWarnCardPanel.setLayout(new BorderLayout());

        disconnectWarnCardPanel.setOpaque(false);
        disconnectWarnTitle.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        disconnectWarnTitle.setText("Warning");
        // Style 1 is Font.BOLD, which gives a 24-point bold heading.
        disconnectWarnTitle.setFont(new Font("Dialog", 1, 24));
        disconnectWarnCardPanel.add(disconnectWarnTitle, BorderLayout.NORTH);

        // Wraps at word boundaries so the message reflows to the panel width.
        disconnectWarnTextArea.setWrapStyleWord(true);
        disconnectWarnTextArea.setLineWrap(true);
        disconnectWarnTextArea.setBorder(new EmptyBorder(new Insets(12, 12, 12,
                12)));
        disconnectWarnTextArea.setText("You have chosen to disconnect one or more sessions.\nThe client applications using these sessions will no longer be able to communicate with the server and any unsaved data will be lost.\n\nAre you sure you want to disconnect these sessions?");
        disconnectWarnTextArea.setOpaque(false);
        disconnectWarnCardPanel.add(disconnectWarnTextArea, BorderLayout.CENTER);

        disconnectWarnButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        disconnectWarnButtonPanel.setOpaque(false);
        disconnectWarnOkayButton.setText("Disconnect");
        disconnectWarnOkayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disconnectWarnOkayButtonActionPerformed(evt);
            }
        }

        );

        disconnectWarnButtonPanel.add(disconnectWarnOkayButton);

        disconnectWarnCancelButton.setText("Cancel");
        // Cancelling sends nothing and leaves the table selection as it was.
        disconnectWarnCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                disconnectWarnCancelButtonActionPerformed(evt);
            }
        }

        );

        disconnectWarnButtonPanel.add(disconnectWarnCancelButton);

        disconnectWarnCardPanel.add(disconnectWarnButtonPanel, BorderLayout.SOUTH);

        // This is the confirmation card that disconnectSessionButtonActionPerformed shows.
        add(disconnectWarnCardPanel, "disconnectWarnCard");

    }



    // Technical Components..
    private JPopupMenu popupMenu;

    // among other things, used to hide and show columns in the table.
    private JCheckBoxMenuItem showSessionHandle;
    /**
     * Each checkbox maps to one SessionTableModel column in columnCheckboxStateChanged, and its
     * selected state mirrors whether that column is shown.
     */
    private JCheckBoxMenuItem showLogin;
    private JCheckBoxMenuItem showAppName;
    private JCheckBoxMenuItem showDescription;
    private JCheckBoxMenuItem showLocation;
    private JCheckBoxMenuItem showCreated;
    private JCheckBoxMenuItem showLastTransaction;

    // The session table card and the warning card.
    private JPanel sessionTableCardPanel;
    private JScrollPane sessionTableScrollPane;
    /**
     * Displays optionalColModel; its selection model drives the Disconnect Session button.
     */
    private JTable sessionTable;

    // Table buttons
    private JPanel sessionTableButtonPanel;
    private JButton refreshSessionsButton;
    private JButton disconnectSessionButton;

    // Disconnect warning panel
    private JPanel disconnectWarnCardPanel;
    private JLabel disconnectWarnTitle;
    private JTextArea disconnectWarnTextArea;
    private JPanel disconnectWarnButtonPanel;
    /**
     * Sends the disconnect request; the cancel button below only returns to the table.
     */
    private JButton disconnectWarnOkayButton;
    private JButton disconnectWarnCancelButton;



    /**
     * Maps the checkbox that changed to its model column constant (for example showCreated to 5),
     * then shows that column when checked and hides it when unchecked. An unknown source leaves
     * colNum at -1, and nothing happens.
     */
    private void columnCheckboxStateChanged(ItemEvent evt) {
        ItemSelectable menuSelect = evt.getItemSelectable();
        int colNum = -1;

        // Which column?
        if (menuSelect == showSessionHandle)
            colNum = SessionTableModel.SESSION_HANDLE_COLUMN;
        else if (menuSelect == showLogin)
            colNum = SessionTableModel.SESSION_LOGIN_COLUMN;
        else if (menuSelect == showAppName)
            colNum = SessionTableModel.SESSION_APPNAME_COLUMN;
        else if (menuSelect == showDescription)
            colNum = SessionTableModel.SESSION_DESCRIPTION_COLUMN;
        else if (menuSelect == showLocation)
            colNum = SessionTableModel.SESSION_LOCATION_COLUMN;
        else if (menuSelect == showCreated)
            colNum = SessionTableModel.SESSION_CREATED_COLUMN;
        else if (menuSelect == showLastTransaction)
            colNum = SessionTableModel.SESSION_LASTTRANSACTION_COLUMN;


        // State change?
        if (colNum >= 0 && evt.getStateChange() == ItemEvent.SELECTED) {
            // Column numbers passed here are SessionTableModel constants, not positions in the
            // currently visible table.
            optionalColModel.showColumn(colNum);
        }
        else if (colNum >= 0 && evt.getStateChange() == ItemEvent.DESELECTED) {
            optionalColModel.hideColumn(colNum);
        }
    }

    /**
     * Checked on both press and release because platforms differ on which of the two is the popup
     * trigger; the menu opens at the click point within the component clicked.
     */
    private void possibePopupMenuTrigger(MouseEvent evt) {
        if (evt.isPopupTrigger())
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }


    // Request a refresh of the information in the session table
    private void refreshSessionsButtonActionPerformed(ActionEvent evt)
    {

        // Send the request
        mainInterface.requestSessionsUpdate();

    }

 // Get the user to confirm the sessions they want to delete
    private void disconnectSessionButtonActionPerformed(ActionEvent evt)
    {


        ((CardLayout) getLayout()).show(this, "disconnectWarnCard");


    }



 /*
  *  Disconnect the selected sessions.
  */
 private void disconnectWarnOkayButtonActionPerformed(ActionEvent evt)
 {




         /*
          * Create a collection of Sessions from that list of session numbers
          */
         if (sessionTable.getSelectedRowCount()>0)
         {


          // If the selection emptied while the warning was showing, the guard above sends nothing
          // and the table card is shown again.
          int[] selectedSessionIndexes = sessionTable.getSelectedRows();
          Collection sessionListToDelete = new Vector();
          for ( int i = 0 ; i < selectedSessionIndexes.length ; i++)
          {
            // For example, selected rows 0 and 2 add those two rows' sessions to the collection,
            // in ascending row order.
            sessionListToDelete.add(sessionTableModel.getSessionForRow(selectedSessionIndexes[i]));
          }

          /* Make the request to the server. */
          mainInterface.requestDisconnectSessions(sessionListToDelete);

         }

          // Show the table
          ((CardLayout) getLayout()).show(this, "sessionTableCard");


   }



 // Don't disconnect any sessions, show the table
 private void disconnectWarnCancelButtonActionPerformed(ActionEvent evt)
 {

  ((CardLayout) getLayout()).show(this, "sessionTableCard");
 }



}
