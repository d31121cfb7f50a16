/*
 * Swing panel for building and running WITSML SOAP calls against a chosen server, with the calls
 * grouped into a session of transactions. Choosing a connection in the store selection panel
 * creates the QuerySession or updates its connection. Adding the first transaction fetches the
 * server's capabilities, and the session's "methods" property then fills the method combo box.
 * Selecting a transaction builds Input and Output tabs from MethodPanel classes named in
 * MethodPanel.properties; running it calls the matching WITSMLSoap method and stores the call's
 * parameters, result and error text on the transaction as properties. Property change events from
 * the session and the current transaction drive the button states and the schema field, and
 * startup must assign the ui before the store selection panel is first built.
 */
package com.vallavio.aberdeen.interop.tools.query;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.tools.ToolPanel;
import com.vallavio.aberdeen.interop.tools.ToolUI;
import com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanel;
import com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanelListener;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoap;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoapCall;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.rpc.holders.StringHolder;

import org.xml.sax.InputSource;

/**
 * Components are created lazily by their getter methods and kept in fields, so each getter builds
 * its widget once and returns the same instance afterwards. The non-widget fields hold the shared
 * state: the session, the SOAP client, the transaction being edited and the tabs built for it.
 */
public final class QuerySessionPanel extends JPanel implements ToolPanel, PropertyChangeListener {
    
    private static final long serialVersionUID = 2076328403930420023L;
    
    
    /**
     * After a successful capability fetch, any of these names the server did not list is added to
     * the method map with a null object set, so they can always be selected.
     */
    private static String[] CORE_FUNCTIONS = new String[] { "GetBaseMsg", "GetCap", "GetVersion" };
    
    private JPanel topPanel = null;
    private JSplitPane mainSplitPane = null;
    private JPanel transactionViewPanel = null;
    private JPanel transactionPanel = null;
    private JLabel urlLabel = null;
    private JTextField urlTextField = null;
    private JLabel contextLabel = null;
    private JTextField schemaTextField = null;
    private JPanel connectionButtonPanel = null;
    private JButton newConnectionButton = null;
    private JButton loadSessionButton = null;
    private JLabel transactionsLabel = null;
    private JButton removeTransactionButton = null;
    private JButton addTransactionButton = null;
    private JScrollPane transactionScrollPane = null;
    private JList transactionList = null;
    private TransactionListModel transactionListModel = null;
    private JPanel transactionTypePanel = null;
    private JLabel apiLabel = null;
    private JComboBox apiMethodComboBox = null;
    private MethodListModel apiMethodListModel = null;
    private JTabbedPane transactionPartsTabbedPane = null;
    private JButton runTransactionButton = null;
    private JCheckBox getAllElementsCheckBox = null;
    private JLabel spacerLabel = null;
    private StoreSelectionPanel storeSelectionPanel = null;
    
    private ToolUI ui = null;
    /**
     * Null until a connection is chosen or a new session is created; setSession moves the
     * list-model, combo-model and panel listeners from the old session to the new one.
     */
    private QuerySession session = null;
    /**
     * Assigned by updateServerInfo for the session's URL and reused by executeTransaction, which
     * fetches capabilities only while this is still null.
     */
    private WITSMLSoap soap = null;
    /**
     * While a transaction is current, this panel listens to its property changes, which keeps the
     * run button and the "All Elements" box in step with it.
     */
    private QueryTransaction currentTransaction = null;
    /**
     * Maps keys of the form "<typeName>.input" and "<typeName>.output" to the class names of the
     * MethodPanel implementations that setTransaction instantiates.
     */
    private java.util.Properties methodProperties = null;
    /**
     * Both panels are shut down and cleared by setTransaction before new tabs are built, so each
     * one lives only while its transaction is shown.
     */
    private MethodPanel inputPanel = null;
    private MethodPanel outputPanel = null;
    
    /**
     * This is the default constructor
     */
    public QuerySessionPanel() {
        super();
        
        // Properties are loaded before the widgets are built; if loading fails the map stays empty
        // and transactions simply get no tabs.
        loadProperties();
        
        initialize();
    }
    
    /**
     * Loads the resource relative to MethodPanel's package. If the stream is missing, load fails,
     * the exception is printed and methodProperties remains an empty Properties object. The
     * finally block closes the stream and ignores close errors.
     */
    private final void loadProperties() {
        InputStream in = null;
        
        try {
            methodProperties = new java.util.Properties();
            in = MethodPanel.class.getResourceAsStream("MethodPanel.properties");
            methodProperties.load(in);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try { in.close(); }
                catch (Exception ex) {}
                
                in = null;
            }
        }
    }
    
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setSize(640, 380);
        this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(640, 480));
        this.add(getTopPanel(), BorderLayout.NORTH);
        this.add(getMainSplitPane(), BorderLayout.CENTER);
    }
    
    /**
     * This method initializes topPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getTopPanel() {
        // Row 1 holds the URL label (column 0), the URL field (column 1, stretching), the Schema
        // label (column 2) and the schema field (column 3, stretching). Row 0, columns 3 to 4,
        // holds the connection buttons, and startup later places the store selection panel in row
        // 0, columns 0 to 2.
        if (topPanel == null) {
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 3;
            gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints4.gridwidth = 2;
            gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.insets = new java.awt.Insets(5, 5, 0, 5);
            gridBagConstraints4.gridy = 0;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.gridy = 1;
            gridBagConstraints3.weightx = 1.0D;
            gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints3.insets = new java.awt.Insets(5, 5, 5, 5);
            gridBagConstraints3.gridx = 3;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 2;
            gridBagConstraints2.insets = new java.awt.Insets(5, 5, 5, 0);
            gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints2.gridy = 1;
            contextLabel = new JLabel();
            contextLabel.setText("Schema");
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.gridy = 1;
            gridBagConstraints1.weightx = 1.0;
            gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 0);
            gridBagConstraints1.gridx = 1;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.gridy = 1;
            urlLabel = new JLabel();
            urlLabel.setText("URL");
            topPanel = new JPanel();
            topPanel.setLayout(new GridBagLayout());
            topPanel.add(urlLabel, gridBagConstraints);
            topPanel.add(getUrlTextField(), gridBagConstraints1);
            topPanel.add(contextLabel, gridBagConstraints2);
            topPanel.add(getSchemaTextField(), gridBagConstraints3);
            topPanel.add(getConnectionButtonPanel(), gridBagConstraints4);
        }
        return topPanel;
    }
    
    /**
     * This method initializes mainSplitPane	
     * 	
     * @return javax.swing.JSplitPane	
     */
    private JSplitPane getMainSplitPane() {
        if (mainSplitPane == null) {
            mainSplitPane = new JSplitPane();
            // The left pane, 200 pixels wide at the start, lists the transactions; the right pane
            // edits and runs the selected one.
            mainSplitPane.setDividerLocation(200);
            mainSplitPane.setLeftComponent(getTransactionViewPanel());
            mainSplitPane.setRightComponent(getTransactionPanel());
        }
        return mainSplitPane;
    }
    
    /**
     * This method initializes transactionViewPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getTransactionViewPanel() {
        if (transactionViewPanel == null) {
            // Row 1 is the list's scroll pane: it spans all three columns and takes every bit of
            // extra width and height.
            GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
            gridBagConstraints12.fill = GridBagConstraints.BOTH;
            gridBagConstraints12.gridy = 1;
            gridBagConstraints12.weightx = 1.0D;
            gridBagConstraints12.weighty = 1.0;
            gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints12.gridwidth = 3;
            gridBagConstraints12.insets = new java.awt.Insets(5, 5, 5, 5);
            gridBagConstraints12.gridx = 0;
            // Row 0 puts the label in column 0 with weightx 1, which pushes the remove button
            // (column 1) and the add button (column 2) to the right edge.
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.gridx = 2;
            gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints11.insets = new java.awt.Insets(5, 0, 0, 5);
            gridBagConstraints11.gridy = 0;
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.gridx = 1;
            gridBagConstraints10.insets = new java.awt.Insets(5, 5, 0, 0);
            gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints10.gridy = 0;
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.gridx = 0;
            gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints9.insets = new java.awt.Insets(5, 5, 0, 0);
            gridBagConstraints9.weighty = 0;
            gridBagConstraints9.weightx = 1.0D;
            gridBagConstraints9.gridy = 0;
            transactionsLabel = new JLabel();
            transactionsLabel.setText("Transactions");
            transactionViewPanel = new JPanel();
            transactionViewPanel.setLayout(new GridBagLayout());
            transactionViewPanel.add(transactionsLabel, gridBagConstraints9);
            transactionViewPanel.add(getRemoveTransactionButton(), gridBagConstraints10);
            transactionViewPanel.add(getAddTransactionButton(), gridBagConstraints11);
            transactionViewPanel.add(getTransactionScrollPane(), gridBagConstraints12);
        }
        return transactionViewPanel;
    }
    
    /**
     * This method initializes transactionPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getTransactionPanel() {
        if (transactionPanel == null) {
            transactionPanel = new JPanel();
            transactionPanel.setLayout(new BorderLayout());
            transactionPanel.add(getTransactionTypePanel(), BorderLayout.NORTH);
            transactionPanel.add(getTransactionPartsTabbedPane(), BorderLayout.CENTER);
        }
        return transactionPanel;
    }
    
    /**
     * This method initializes urlTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getUrlTextField() {
        if (urlTextField == null) {
            urlTextField = new JTextField();
            // Read-only; the store selection listener fills it with the selected connection's
            // display URL, or clears it when none is selected.
            urlTextField.setEditable(false);
        }
        return urlTextField;
    }
    
    /**
     * This method initializes schemaTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getSchemaTextField() {
        if (schemaTextField == null) {
            schemaTextField = new JTextField();
            // Read-only; propertyChange fills it from the session's "context" property.
            schemaTextField.setEditable(false);
        }
        return schemaTextField;
    }
    
    /**
     * This method initializes connectionButtonPanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getConnectionButtonPanel() {
        if (connectionButtonPanel == null) {
            FlowLayout layout = new FlowLayout();
            layout.setAlignment(FlowLayout.LEFT);
            connectionButtonPanel = new JPanel();
            connectionButtonPanel.setLayout(layout);
            connectionButtonPanel.add(getNewConnectionButton(), null);
            connectionButtonPanel.add(getLoadSessionButton(), null);
        }
        return connectionButtonPanel;
    }
    
    /**
     * This method initializes newConnectionButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getNewConnectionButton() {
        if (newConnectionButton == null) {
            newConnectionButton = new JButton();
            newConnectionButton.setText("");
            newConnectionButton.setToolTipText("Create New Session");
            newConnectionButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/tools/images/New.gif")));
            newConnectionButton.setMaximumSize(new java.awt.Dimension(20,20));
            newConnectionButton.setMinimumSize(new java.awt.Dimension(20,20));
            newConnectionButton.setPreferredSize(new java.awt.Dimension(20,20));
            // Replaces the session with a fresh one for the connection selected now, which drops
            // the old session's transactions from the list; with no connection selected the
            // session is cleared. updateButtonStates enables this button only while the session
            // has transactions.
            newConnectionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ConnectionData data = getStoreSelectionPanel().getSelectedConnection();
                    
                    if (data == null) {
                        setSession(null);
                    } else {
                        setSession(new QuerySession(data));
                    }
                }
            });
        }
        return newConnectionButton;
    }
    
    /**
     * This method initializes loadSessionButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getLoadSessionButton() {
        if (loadSessionButton == null) {
            loadSessionButton = new JButton();
            loadSessionButton.setText("");
            loadSessionButton.setPreferredSize(new java.awt.Dimension(20,20));
            loadSessionButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/tools/images/OpenDoc.gif")));
            loadSessionButton.setMaximumSize(new java.awt.Dimension(20,20));
            loadSessionButton.setMinimumSize(new java.awt.Dimension(20,20));
            loadSessionButton.setToolTipText("Load Session");
        }
        return loadSessionButton;
    }
    
    /**
     * This method initializes removeTransactionButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getRemoveTransactionButton() {
        if (removeTransactionButton == null) {
            removeTransactionButton = new JButton();
            removeTransactionButton.setToolTipText("Remove Transaction");
            removeTransactionButton.setEnabled(false);
            removeTransactionButton.setPreferredSize(new java.awt.Dimension(20,20));
            removeTransactionButton.setMnemonic(KeyEvent.VK_UNDEFINED);
            removeTransactionButton.setMaximumSize(new java.awt.Dimension(20,20));
            removeTransactionButton.setMinimumSize(new java.awt.Dimension(20,20));
            removeTransactionButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/tools/images/Minus.gif")));
            removeTransactionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The button is enabled only while a row is selected, but the null check still
                    // guards against an empty selection.
                    QueryTransaction transaction = (QueryTransaction) transactionList.getSelectedValue();
                    
                    if (transaction != null) {
                        // The transaction leaves the session's vector before the event fires, so
                        // the list model's removal and the later button update both see the
                        // reduced collection.
                        session.getTransactions().remove(transaction);
                        session.fireQueryTransactionRemoved(transaction);
                    }
                    
                    updateButtonStates();
                }
            });
        }
        return removeTransactionButton;
    }
    
    /**
     * This method initializes addTransactionButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getAddTransactionButton() {
        if (addTransactionButton == null) {
            addTransactionButton = new JButton();
            addTransactionButton.setEnabled(false);
            addTransactionButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/tools/images/Plus.gif")));
            addTransactionButton.setPreferredSize(new java.awt.Dimension(20,20));
            addTransactionButton.setMaximumSize(new java.awt.Dimension(20,20));
            addTransactionButton.setMinimumSize(new java.awt.Dimension(20,20));
            addTransactionButton.setMnemonic(KeyEvent.VK_UNDEFINED);
            addTransactionButton.setToolTipText("Add Transaction");
            addTransactionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The transaction is created up front and simply discarded if the capability
                    // fetch below fails.
                    QueryTransaction transaction = new QueryTransaction(session);
                    
                    Vector transactions = session.getTransactions();
                    
                    // The session may not have a vector yet; one is created and attached so later
                    // adds and hasTransactions work on it.
                    if (transactions == null) {
                        transactions = new Vector();
                        session.setTransactions(transactions);
                    }
                    
                    // Only the first transaction of a session fetches the server's capabilities.
                    // If that fetch fails, an error dialog has already been shown and nothing is
                    // added.
                    if (transactions.size() == 0) {
                        if (!updateServerInfo()) {
                            return;
                        }
                    }
                    
                    transactions.add(transaction);
                    
                    // The event makes TransactionListModel append the row; selecting it afterwards
                    // fires the list's selection listener, which makes it the current transaction
                    // and builds its tabs.
                    session.fireQueryTransactionAdded(transaction);
                    
                    transactionList.setSelectedValue(transaction, true);
                    
                    updateButtonStates();
                }
            });
        }
        return addTransactionButton;
    }
    
    /**
     * Returns true after storing a method map and schema context on the session, or shows an error
     * dialog and returns false. On success the TreeMap keys the method names, in sorted order, to
     * a sorted set of supported data object names, or to null when a function lists none.
     */
    private final boolean updateServerInfo() {
        // Both properties are removed first so a failed fetch never leaves methods or a context
        // from an earlier server in place.
        session.removeProperty("methods");
        session.removeProperty("context");
        
        try {
            // A client is obtained for the session's URL with call caching switched on, and is
            // kept in the soap field for executeTransaction.
            soap = WITSMLSoap.getInstance(session.getConnectionData().getURL());
            soap.setCacheCalls(true);
            
            String capString = soap.getCap(3);
            DynamicWitsmlParser parser = new DynamicWitsmlParser();
            WITSMLDocumentPart capServers = parser.parse(new InputSource(new StringReader(capString)));
            
            // The reply must have a root part named capServers that contains a capServer part; any
            // other shape is raised as an exception and reported through the error dialog below.
            if (!"capServers".equals(capServers.getName()) || !capServers.hasPart("capServer")) {
                throw new Exception("No server capabilities returned");
            }
            
            Map methods = new TreeMap();
            
            Iterator it = capServers.getPart("capServer").getParts("function").iterator();
            
            while (it.hasNext()) {
                WITSMLDocumentPart function = (WITSMLDocumentPart) it.next();
                
                // Functions without a name attribute are skipped. If a name appears twice, the
                // later entry replaces the earlier one in the map.
                String name = function.getAttribute("name");
                
                if (name != null) {
                    // The five-character prefix is stripped, so "WMLS_GetFromStore" becomes the
                    // key "GetFromStore".
                    if (name.startsWith("WMLS_")) {
                        name = name.substring(5);
                    }
                    
                    Set objects = null;
                    
                    // The TreeSet keeps data object names sorted and drops duplicates; a function
                    // with no dataObject parts keeps a null set.
                    if (function.hasPart("dataObject")) {
                        objects = new TreeSet();
                        
                        Iterator it2 = function.getParts("dataObject").iterator();
                        
                        while (it2.hasNext()) {
                            WITSMLDocumentPart object = (WITSMLDocumentPart) it2.next();
                            objects.add(object.getTextdata());
                        }
                    }
                    
                    methods.put(name, objects);
                }
            }
            
            // A reply that parses but names no usable function is treated as a failure, just like
            // a malformed one.
            if (methods.size() == 0) {
                throw new Exception("Server didn't return any functions");
            }
            
            // Ensure the core functions are present
            
            for (int i = 0; i < CORE_FUNCTIONS.length; i++) {
                // A name is added only when missing, so a data object set the server gave for a
                // core function is kept.
                if (!methods.containsKey(CORE_FUNCTIONS[i])) {
                    methods.put(CORE_FUNCTIONS[i], null);
                }
            }
            
            // Setting "methods" makes MethodListModel refill the combo box, and setting "context"
            // makes this panel update the schema field through propertyChange.
            session.setProperty("methods", methods);
            session.setProperty("context", parser.getWitsmlContext().toString());
            
            return true;
        } catch (Exception ex) {
            // Any exception, from the SOAP call, the parser or the shape checks above, takes this
            // path: the trace goes to stderr and one generic dialog is shown.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Failed to retrieve server capabilities", "Server Error", JOptionPane.ERROR_MESSAGE);
        }
        
        return false;
    }
    
    /**
     * This method initializes transactionScrollPane	
     * 	
     * @return javax.swing.JScrollPane	
     */
    private JScrollPane getTransactionScrollPane() {
        if (transactionScrollPane == null) {
            transactionScrollPane = new JScrollPane();
            // The vertical scroll bar is always shown, so the list width does not shift as rows
            // are added.
            transactionScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            transactionScrollPane.setViewportView(getTransactionList());
        }
        return transactionScrollPane;
    }
    
    /**
     * This method initializes transactionList	
     * 	
     * @return javax.swing.JList	
     */
    private JList getTransactionList() {
        if (transactionList == null) {
            transactionListModel = new TransactionListModel();
            transactionList = new JList(transactionListModel);
            transactionList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Any selection change, including a cleared one, refreshes the buttons and
                    // then makes the selected transaction (or null) current.
                    updateButtonStates();
                    
                    setTransaction((QueryTransaction) transactionList.getSelectedValue());
                }
            });
        }
        return transactionList;
    }
    
    /**
     * This method initializes transactionTypePanel	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getTransactionTypePanel() {
        if (transactionTypePanel == null) {
            // Column 4 holds an empty label with weightx 1, which absorbs the extra width and
            // keeps the label, combo box, run button and check box packed at the left in columns 0
            // to 3.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 4;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weighty = 0.0D;
            gridBagConstraints.gridy = 0;
            spacerLabel = new JLabel();
            spacerLabel.setText("");
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.gridx = 3;
            gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints5.insets = new java.awt.Insets(0, 5, 0, 0);
            gridBagConstraints5.weightx = 0.0D;
            gridBagConstraints5.gridy = 0;
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.gridx = 2;
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 0);
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.insets = new Insets(0, 0, 0, 0);
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.ipadx = 0;
            gridBagConstraints2.ipady = 0;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridx = 0;
            apiLabel = new JLabel();
            apiLabel.setText("API Method");
            transactionTypePanel = new JPanel();
            transactionTypePanel.setMinimumSize(new java.awt.Dimension(314,36));
            transactionTypePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            transactionTypePanel.setLayout(new GridBagLayout());
            transactionTypePanel.add(apiLabel, gridBagConstraints2);
            transactionTypePanel.add(getApiMethodComboBox(), gridBagConstraints3);
            transactionTypePanel.add(getRunTransactionButton(), gridBagConstraints4);
            transactionTypePanel.add(getGetAllElementsCheckBox(), gridBagConstraints5);
            transactionTypePanel.add(spacerLabel, gridBagConstraints);
        }
        return transactionTypePanel;
    }
    
    /**
     * This method initializes apiMethodComboBox	
     * 	
     * @return javax.swing.JComboBox	
     */
    private JComboBox getApiMethodComboBox() {
        if (apiMethodComboBox == null) {
            apiMethodListModel = new MethodListModel();
            apiMethodComboBox = new JComboBox(apiMethodListModel);
            apiMethodComboBox.setPreferredSize(new java.awt.Dimension(150,19));
            apiMethodComboBox.setMinimumSize(new java.awt.Dimension(50,19));
            apiMethodComboBox.setMaximumSize(new java.awt.Dimension(32767,19));
            // Item events fire for both deselection and selection, and each one passes the combo
            // box's current item to setApiMethod. A null item matches no type name, so with a
            // current transaction it also falls back to type 4.
            apiMethodComboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    setApiMethod((String) apiMethodComboBox.getSelectedItem());
                }
            });
        }
        return apiMethodComboBox;
    }
    
    /**
     * This method initializes transactionPartsTabbedPane	
     * 	
     * @return javax.swing.JTabbedPane	
     */
    private JTabbedPane getTransactionPartsTabbedPane() {
        if (transactionPartsTabbedPane == null) {
            // Starts empty; setTransaction removes all tabs and adds Input and Output tabs for the
            // current transaction.
            transactionPartsTabbedPane = new JTabbedPane();
        }
        return transactionPartsTabbedPane;
    }
    
    /**
     * This method initializes runTransactionButton	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getRunTransactionButton() {
        if (runTransactionButton == null) {
            runTransactionButton = new JButton();
            runTransactionButton.setText("");
            runTransactionButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/tools/images/ExecuteProject.gif")));
            runTransactionButton.setMaximumSize(new java.awt.Dimension(20,20));
            runTransactionButton.setMinimumSize(new java.awt.Dimension(20,20));
            runTransactionButton.setMnemonic(KeyEvent.VK_UNDEFINED);
            runTransactionButton.setHorizontalAlignment(SwingConstants.CENTER);
            runTransactionButton.setToolTipText("Run Transaction");
            runTransactionButton.setEnabled(false);
            runTransactionButton.setPreferredSize(new java.awt.Dimension(20, 20));
            runTransactionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The button is enabled only while the current transaction's "ok" property
                    // parses as true; see updateButtonStates.
                    executeTransaction();
                }
            });
        }
        return runTransactionButton;
    }
    
    /**
     * This method initializes getAllElementsCheckBox	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getGetAllElementsCheckBox() {
        if (getAllElementsCheckBox == null) {
            getAllElementsCheckBox = new JCheckBox();
            getAllElementsCheckBox.setText("All Elements");
            getAllElementsCheckBox.setToolTipText("Retreive All Elements");
            getAllElementsCheckBox.setPreferredSize(new java.awt.Dimension(95,20));
            getAllElementsCheckBox.setMaximumSize(new java.awt.Dimension(95,20));
            getAllElementsCheckBox.setMinimumSize(new java.awt.Dimension(95,20));
            // Hidden until setTransaction shows a type 4 transaction, which then makes it visible
            // and sets its check state.
            getAllElementsCheckBox.setVisible(false);
            getAllElementsCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (currentTransaction != null) {
                        // The choice is stored as the string "true" or "false", which
                        // setTransaction and executeTransaction read back with
                        // Boolean.parseBoolean; an absent property reads as false.
                        currentTransaction.setProperty("store.allElements", Boolean.toString(getAllElementsCheckBox.isSelected()));
                    }
                }
            });
        }
        return getAllElementsCheckBox;
    }
    
    /**
     * This method initializes storeSelectionPanel	
     * 	
     * @return com.vallavio.aberdeen.interop.tools.stores.StoreSelectionPanel	
     */
    private StoreSelectionPanel getStoreSelectionPanel() {
        if (storeSelectionPanel == null) {
            // The panel is built once with whatever ui holds at that moment, so the first call
            // must come after startup has assigned it.
            storeSelectionPanel = new StoreSelectionPanel(
                    ui, RepositoryType.WITSML, "http");
            
            // Auto-select is off and the selection is cleared, so no connection is chosen, and no
            // session exists, until the user picks one.
            storeSelectionPanel.setAutoSelect(false);

            storeSelectionPanel.setSelectedConnection(null);
            storeSelectionPanel.addStoreSelectionPanelListener(new StoreSelectionPanelListener() {
                public void storeSelectionChanged(StoreSelectionPanel panel) {
                    // The first selection creates the session. Later ones change the existing
                    // session's connection, which updateButtonStates allows only while the session
                    // holds no transactions.
                    ConnectionData data = panel.getSelectedConnection();

                    if (session == null) {
                        setSession(new QuerySession(data));
                    } else {
                        session.setConnectionData(data);
                    }
                    
                    if (data != null) {
                        getUrlTextField().setText(data.getDisplayURL());
                    } else {
                        getUrlTextField().setText(null);
                    }
                    
                    updateButtonStates();
                }
            });
        }
        return storeSelectionPanel;
    }
    
    /**
     * Mirrors the session's transactions as list rows. The model registers as a property listener
     * on each transaction it holds, so a change to any transaction repaints that transaction's
     * row.
     */
    class TransactionListModel 
            extends DefaultListModel
            implements QuerySessionListener, PropertyChangeListener {
        
        private static final long serialVersionUID = -3364350967596761125L;

        /* (non-Javadoc)
         * 
         * @see com.vallavio.aberdeen.interop.tools.query.QuerySessionListener#queryTransactionAdded(com.vallavio.aberdeen.interop.tools.query.QueryTransaction)
         */
        public void queryTransactionAdded(QueryTransaction transaction) {
            addElement(transaction);
        }

        /* (non-Javadoc)
         * 
         * @see com.vallavio.aberdeen.interop.tools.query.QuerySessionListener#queryTransactionRemoved(com.vallavio.aberdeen.interop.tools.query.QueryTransaction)
         */
        public void queryTransactionRemoved(QueryTransaction transaction) {
            // Transactions that are not in the model are ignored.
            int index = indexOf(transaction);
            
            if (index != -1) {
                int selectedIndex = transactionList.getSelectedIndex();
                
                removeElement(transaction);
                
                // Only removing the selected row moves the selection. With three rows and row 2
                // selected, removal leaves size 2; selectedIndex then equals size, so it drops to
                // 1, the new last row. Removing row 0 from three rows selects the new row 0, which
                // was the old row 1. When the list becomes empty, nothing is selected.
                if (index == selectedIndex) {
                    int size = getSize();
                    
                    if (size > 0) {
                        if (selectedIndex == size) {
                            selectedIndex--;
                        }
                        
                        transactionList.setSelectedIndex(selectedIndex);
                    }
                }
            }
        }

        /* (non-Javadoc)
         * 
         * @see javax.swing.DefaultListModel#addElement(java.lang.Object)
         */
        public void addElement(Object obj) {
            ((QueryTransaction) obj).addPropertyChangeListener(this);
            // The listener is registered before the row is inserted; removeElement and
            // removeAllElements unregister it, so transactions dropped from the list no longer
            // repaint rows.
            super.addElement(obj);
        }

        /* (non-Javadoc)
         * 
         * @see javax.swing.DefaultListModel#removeAllElements()
         */
        public void removeAllElements() {
            // Every held transaction is detached before the rows are cleared, which setSession
            // relies on when it switches sessions.
            int size = getSize();
            
            for (int i = 0; i < size; i++) {
                ((QueryTransaction) getElementAt(i)).removePropertyChangeListener(this);
            }
            
            super.removeAllElements();
        }

        /* (non-Javadoc)
         * @see javax.swing.DefaultListModel#removeElement(java.lang.Object)
         */
        public boolean removeElement(Object obj) {
            ((QueryTransaction) obj).removePropertyChangeListener(this);
            // The listener is removed whether or not the element is actually found in the model.
            return super.removeElement(obj);
        }
        
        /* (non-Javadoc)
         * 
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // A change on a listed transaction repaints just its own row, for example after its
            // type changes its display text; events from transactions no longer listed are
            // ignored.
            QueryTransaction source = (QueryTransaction) evt.getSource();
            
            int index = indexOf(source);
            
            if (index != -1) {
                fireContentsChanged(source, index, index);
            }
        }
    };
    
    /**
     * Combo box model that lists the method names from the session's "methods" map, in the map's
     * key order; that order is sorted because updateServerInfo builds the map as a TreeMap.
     */
    class MethodListModel extends DefaultComboBoxModel implements PropertyChangeListener {
        private static final long serialVersionUID = 1692978527094166866L;

        /* (non-Javadoc)
         * 
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Events for other property names, such as "context" or "uids", leave the list as it
            // is.
            if (evt.getPropertyName().equals("methods")) {
                Map newValue = (Map) evt.getNewValue();
                
                removeAllElements();
                
                if (newValue != null) {
                    Iterator it = newValue.keySet().iterator();
                    
                    while (it.hasNext()) {
                        addElement(it.next());
                    }
                }
                
                // Clearing the selection leaves no method chosen until a transaction is selected
                // and setTransaction selects its type name.
                setSelectedItem(null);
            }
        }
    };
    
    /**
     * Switches the panel to another session or to none. Listeners are taken off the old session
     * first, the list is rebuilt from the new session's transactions, and only then are the
     * listeners attached, so the rebuild does not also receive add events.
     */
    private final void setSession(final QuerySession newValue) {
        if (session != null) {
            session.removeQuerySessionListener(transactionListModel);
            session.removePropertyChangeListener(apiMethodListModel);
            session.removePropertyChangeListener(this);
        }
        
        session = newValue;
        
        // Clearing the model also removes the model from each old transaction's property
        // listeners.
        transactionListModel.removeAllElements();
        
        if (session != null) {
            if (session.hasTransactions()) {
                Iterator it = session.getTransactions().iterator();
                
                while (it.hasNext()) {
                    transactionListModel.addElement(it.next());
                }
            }
            
            session.addQuerySessionListener(transactionListModel);
            session.addPropertyChangeListener(apiMethodListModel);
            session.addPropertyChangeListener(this);
        }
        
        updateButtonStates();
    }
    
    /**
     * Maps the chosen name to its index in QueryTransaction.TYPE_NAMES and applies it to the
     * current transaction. Without a current transaction the choice is ignored.
     */
    private final void setApiMethod(String newMethod) {
        if (currentTransaction != null) {
            // Names that match no known type fall back to type 4
            int type = 4;
            
            for (int i = 0; i < QueryTransaction.TYPE_NAMES.length; i++) {
                if (QueryTransaction.TYPE_NAMES[i].equals(newMethod)) {
                    type = i;
                    break;
                }
            }
            
            // The tabs are rebuilt only when the type really changes, so a selection event that
            // repeats the current type does no work.
            if (currentTransaction.getType() != type) {
                currentTransaction.setType(type);
                setTransaction(currentTransaction);
            }
        }
    }
    
    /**
     * Makes newValue the current transaction and rebuilds the right-hand pane for it. Passing the
     * same transaction again is how callers refresh the tabs after its type or call results
     * change.
     */
    private final void setTransaction(final QueryTransaction newValue) {
        if (currentTransaction != null) {
            // The listener is removed before the field is reassigned, so a refresh with the same
            // transaction ends up with exactly one registration after the add below.
            currentTransaction.removePropertyChangeListener(this);
        }
        
        currentTransaction = newValue;
        
        // Shutdown any existing panels
        
        if (inputPanel != null) {
            inputPanel.methodPanelShutdown();
            inputPanel = null;
        }
        
        if (outputPanel != null) {
            outputPanel.methodPanelShutdown();
            outputPanel = null;
        }
        
        // Shutdown old tabs
        
        getTransactionPartsTabbedPane().removeAll();
        
        // With no transaction, the combo selection and the "All Elements" box are reset and no
        // tabs are added.
        if (currentTransaction == null) {
            getApiMethodComboBox().setSelectedItem(null);
            getGetAllElementsCheckBox().setVisible(false);
        } else {
            currentTransaction.addPropertyChangeListener(this);
            
            int type = currentTransaction.getType();
            String typeName = currentTransaction.getTypeName();
            
            // Selecting the type name fires the combo's item listener; setApiMethod then compares
            // the type and rebuilds only if it differs from the transaction's current type.
            getApiMethodComboBox().setSelectedItem(typeName);
            
            // GetFromStore transactions offer the "All Elements" option
            if (type == 4) {
                getGetAllElementsCheckBox().setVisible(true);
                
                // An absent "store.allElements" property parses as false, so the box starts
                // unchecked.
                getGetAllElementsCheckBox().setSelected(Boolean.parseBoolean(
                        (String) currentTransaction.getProperty("store.allElements")));
            } else {
                getGetAllElementsCheckBox().setVisible(false);
            }
            
            try {
                // For a type named "X" the lookup key is "X.input". The class must have a
                // no-argument constructor and be both a MethodPanel and a Component; the tab is
                // added before methodPanelStartup receives the transaction.
                String inputClass = methodProperties.getProperty(typeName + ".input");
                
                if (inputClass != null) {
                    MethodPanel panel = (MethodPanel) Class.forName(inputClass).newInstance();
                    
                    getTransactionPartsTabbedPane().add("Input", (Component) panel);
                    panel.methodPanelStartup(currentTransaction);
                    inputPanel = panel;
                }
                
                // Only add the output tab if there is output. This will stop the
                // types with no output from displaying  an output tab.
                
                if (currentTransaction.getProperty("call.parameter") != null ||
                        currentTransaction.getProperty("call.result") != null) {
                    
                    // The "X.output" key is looked up only once the transaction carries call
                    // results, which executeTransaction stores after each run.
                    String outputClass = methodProperties.getProperty(typeName + ".output");
                    
                    if (outputClass != null) {
                        MethodPanel panel = (MethodPanel) Class.forName(outputClass).newInstance();
                        
                        getTransactionPartsTabbedPane().add("Output", (Component) panel);
                        panel.methodPanelStartup(currentTransaction);
                        outputPanel = panel;
                    }
                }
            } catch (Exception ex) {
                // A missing class, a failed instantiation or a failing startup is printed; any tab
                // added before the failure stays in place.
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Reads session, list selection and current transaction to set every button. It runs after any
     * change to these and on every property event this panel receives.
     */
    private final void updateButtonStates() {
        getAddTransactionButton().setEnabled(session != null);
        getRemoveTransactionButton().setEnabled(transactionList.getSelectedIndex() != -1);
        
        // The connection can be changed only while the session holds no transactions, and a new
        // session can be started only once the current one holds some.
        getStoreSelectionPanel().setEnabled(session == null || !session.hasTransactions());
        getNewConnectionButton().setEnabled(session != null && session.hasTransactions());
        
        String ok = currentTransaction != null
                ? (String) currentTransaction.getProperty("ok")
                : null;
                
        // Boolean.parseBoolean accepts "true" in any letter case and returns false for null, so a
        // transaction without an "ok" property cannot be run.
        getRunTransactionButton().setEnabled(Boolean.parseBoolean(ok));
    }
    
    /**
     * Runs the current transaction's call and records its outcome on the transaction. Types 0 to 6
     * map to addToStore, deleteFromStore, getBaseMsg, getCap, getFromStore, getVersion and
     * updateInStore; any other type does nothing after the history is cleared.
     */
    private final void executeTransaction() {
        if (currentTransaction == null) {
            return;
        }
        
        // The capability fetch runs here as well when no client exists yet; if it fails, the call
        // is not made.
        if (soap == null) {
            if (!updateServerInfo()) {
                return;
            }
        }
        
        // The history is cleared before the call, and afterwards entry 0 supplies the parameters
        // and result stored on the transaction.
        soap.clearHistory();
        
        boolean ok = true;
        String objectType = null;
        
        switch (currentTransaction.getType()) {
            case 0:
                objectType = (String) currentTransaction.getProperty("store.objectType");
                
                try {
                    soap.addToStore(objectType, (String) currentTransaction.getProperty("store.template"));
                    currentTransaction.removeProperty("call.error.msg");
                } catch (Exception ex) {
                    ok = false;
                    
                    // When the history holds more than one call, the result of entry 1 becomes the
                    // transaction's error text; otherwise the trace goes to stderr and a dialog is
                    // shown. A success removes any earlier error text.
                    if (soap.getNumHistory() > 1) {
                        WITSMLSoapCall call = soap.getHistory(1);
                        currentTransaction.setProperty("call.error.msg", (String) call.getResult());
                    } else {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(this, "addToStore() failed, see stderr for details", "Server Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                // Parameters and result are stored whether the call succeeded or failed, and
                // setTransaction then rebuilds the tabs, so the Output tab appears once these
                // properties exist.
                WITSMLSoapCall call = soap.getHistory(0);
                currentTransaction.setProperty("call.parameter", call.getParameters());
                currentTransaction.setProperty("call.result", call.getResult());
                setTransaction(currentTransaction);
                break;
                
            case 1:
                objectType = (String) currentTransaction.getProperty("store.objectType");
                
                try {
                    soap.deleteFromStore(objectType, (String) currentTransaction.getProperty("store.template"));
                    currentTransaction.removeProperty("call.error.msg");
                } catch (Exception ex) {
                    ok = false;
                    
                    if (soap.getNumHistory() > 1) {
                        WITSMLSoapCall call1 = soap.getHistory(1);
                        currentTransaction.setProperty("call.error.msg", (String) call1.getResult());
                    } else {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(this, "deleteFromStore() failed, see stderr for details", "Server Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                call = soap.getHistory(0);
                currentTransaction.setProperty("call.parameter", call.getParameters());
                currentTransaction.setProperty("call.result", call.getResult());
                setTransaction(currentTransaction);
                break;

            case 2:
                // The code must be a Number. It is narrowed to short, so a value outside the short
                // range wraps: 40000 becomes -25536. A null code throws inside the try and is
                // handled like a failed call.
                Number code = (Number) currentTransaction.getProperty("getBaseMsg.code");
                
                try {
                    soap.getBaseMsg(new Short(code.shortValue()));
                    currentTransaction.removeProperty("call.error.msg");
                } catch (Exception ex) {
                    ok = false;
                    
                    if (soap.getNumHistory() > 1) {
                        WITSMLSoapCall call1 = soap.getHistory(1);
                        currentTransaction.setProperty("call.error.msg", (String) call1.getResult());
                    } else {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(this, "getBaseMsg() failed, see stderr for details", "Server Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                call = soap.getHistory(0);
                currentTransaction.setProperty("call.parameter", call.getParameters());
                currentTransaction.setProperty("call.result", call.getResult());
                setTransaction(currentTransaction);
                break;
            
            case 3:
                String context = (String) currentTransaction.getProperty("getCap.context");
                
                try {
                    // With no context set, null is passed; a context of "1.3.1" is sent as
                    // "dataVersion=1.3.1".
                    soap.getCap(context == null ? null : "dataVersion=" + context, 3);
                    currentTransaction.removeProperty("call.error.msg");
                } catch (Exception ex) {
                    ok = false;
                    
                    if (soap.getNumHistory() > 1) {
                        WITSMLSoapCall call1 = soap.getHistory(1);
                        currentTransaction.setProperty("call.error.msg", (String) call1.getResult());
                    } else {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(this, "getCap() failed, see stderr for details", "Server Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                call = soap.getHistory(0);
                currentTransaction.setProperty("call.parameter", call.getParameters());
                currentTransaction.setProperty("call.result", call.getResult());
                setTransaction(currentTransaction);
                break;
                
            case 4:
                objectType = (String) currentTransaction.getProperty("store.objectType");
                
                try {
                    soap.getFromStore(objectType, (String) currentTransaction.getProperty("store.template"),
                            Boolean.parseBoolean(((String) currentTransaction.getProperty("store.allElements"))));
                    currentTransaction.removeProperty("call.error.msg");
                } catch (Exception ex) {
                    ok = false;
                    
                    if (soap.getNumHistory() > 1) {
                        WITSMLSoapCall call1 = soap.getHistory(1);
                        currentTransaction.setProperty("call.error.msg", (String) call1.getResult());
                    } else {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(this, "getFromStore() failed, see stderr for details", "Server Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                call = soap.getHistory(0);
                currentTransaction.setProperty("call.parameter", call.getParameters());
                currentTransaction.setProperty("call.result", call.getResult());
                
                // Only a successful retrieval is scanned for uids; parameter index 4 of the
                // recorded call is read as the StringHolder whose value is the XML handed to
                // extractUids.
                if (ok) {
                    extractUids(objectType, ((StringHolder) call.getParameters()[4]).value);
                }
                
                setTransaction(currentTransaction);
                break;
                
            case 5:
                try {
                    // Takes no input from the transaction, unlike the other cases.
                    soap.getVersion();
                    currentTransaction.removeProperty("call.error.msg");
                } catch (Exception ex) {
                    ok = false;
                    
                    if (soap.getNumHistory() > 1) {
                        WITSMLSoapCall call1 = soap.getHistory(1);
                        currentTransaction.setProperty("call.error.msg", (String) call1.getResult());
                    } else {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(this, "getVersion() failed, see stderr for details", "Server Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                call = soap.getHistory(0);
                currentTransaction.setProperty("call.parameter", call.getParameters());
                currentTransaction.setProperty("call.result", call.getResult());
                setTransaction(currentTransaction);
                break;
                
            case 6:
                objectType = (String) currentTransaction.getProperty("store.objectType");
                
                try {
                    // Handled the same way as addToStore, reading the same "store.objectType" and
                    // "store.template" properties.
                    soap.updateInStore(objectType, (String) currentTransaction.getProperty("store.template"));
                    currentTransaction.removeProperty("call.error.msg");
                } catch (Exception ex) {
                    ok = false;
                    
                    if (soap.getNumHistory() > 1) {
                        WITSMLSoapCall call1 = soap.getHistory(1);
                        currentTransaction.setProperty("call.error.msg", (String) call1.getResult());
                    } else {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(this, "updateInStore() failed, see stderr for details", "Server Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                
                call = soap.getHistory(0);
                currentTransaction.setProperty("call.parameter", call.getParameters());
                currentTransaction.setProperty("call.result", call.getResult());
                setTransaction(currentTransaction);
                break;
        }
    }
    
    /**
     * Collects uid and name labels from retrieved XML into the session's "uids" property, a map
     * from element name to a map of uid to label. The attribute and name element to read for each
     * element name come from the shared InputStorePanel.attributeProperties.
     */
    private final void extractUids(String objectType, String xml) {
        try {
            Map keyAttributes = new HashMap();
            Map keyNames = new HashMap();
            
            // Only the 1.2.0 context selects the "120" keys; any other context uses "131", so for
            // an object type "well" the uid key is "well.uid.131".
            String version = soap.getContext() == WITSMLContext.VERSION_1_2_0
                    ? "120" : "131";
                    
            java.util.Properties properties = InputStorePanel.attributeProperties;
            
            String key = properties.getProperty(objectType + ".uid." + version);
            String name = properties.getProperty(objectType + ".name." + version);
            String children = properties.getProperty(objectType + ".tree");
            
            // Values may hold two entries separated by '|': the first is used
            // for the retrieved object itself, the second for its children.
            
            if (key != null) {
                // For the retrieved object type, only the text before the first '|' is used: "a|b"
                // gives "a", and a value without '|' is used whole.
                int index = key.indexOf('|');
                
                if (index != -1) {
                    key = key.substring(0, index);
                }
                
                // A name entry is recorded only when a uid key exists for the same type.
                keyAttributes.put(objectType, key);
                
                if (name != null) {
                    index = name.indexOf('|');
                    
                    if (index != -1) {
                        name = name.substring(0, index);
                    }
                    
                    keyNames.put(objectType, name);
                }
            }
            
            if (children != null) {
                // The tree value is a space-separated list of child element names. For each child
                // the text after the first '|' is used, so "a|b" gives "b", and a value without
                // '|' is used whole.
                String[] values = children.split(" ");
                int length = values.length;
                
                for (int i = 0; i < length; i++) {
                    key = properties.getProperty(values[i] + ".uid." + version);
                    name = properties.getProperty(values[i] + ".name." + version);
                    
                    if (key != null) {
                        int index = key.indexOf('|');
                        
                        if (index != -1) {
                            key = key.substring(index + 1);
                        }
                        
                        keyAttributes.put(values[i], key);
                        
                        if (name != null) {
                            index = name.indexOf('|');
                            
                            if (index != -1) {
                                name = name.substring(index + 1);
                            }
                            
                            keyNames.put(values[i], name);
                        }
                    }
                }
            }
            
            // The XML is parsed only when at least one element type has a known uid attribute. New
            // entries are merged into the existing uids map, which is then stored back on the
            // session.
            if (keyAttributes.size() > 0) {
                DynamicWitsmlParser parser = new DynamicWitsmlParser();
                InputSource source = new InputSource(new StringReader(xml));
                WITSMLDocumentPart part = parser.parse(source);
                Map uids = (Map) session.getProperty("uids");
                uids = processDocument(part, keyAttributes, keyNames, uids);
                session.setProperty("uids", uids);
            }
        } catch (Exception ex) {
            // Any failure, including unparsable XML, is printed and leaves the session's uids as
            // they were.
            ex.printStackTrace();
        }
    }
    
    /**
     * Walks the part tree depth-first and adds a label for each element whose name has a uid
     * attribute configured. Returns the map, which is created only when the first uid is found, so
     * callers must keep the returned value.
     */
    private Map processDocument(WITSMLDocumentPart part,
            Map keyAttributes, Map keyNames, Map uids) {
        String name = part.getName();
        
        if (name != null) {
            String keyAttribute = (String) keyAttributes.get(name);
            String keyName = (String) keyNames.get(name);
            
            if (keyAttribute != null) {
                // Elements of a configured type without the uid attribute are skipped, but their
                // children are still visited.
                String uid = part.getAttribute(keyAttribute);
                
                if (uid != null) {
                    String label = null;
                    
                    try {
                        // Any exception while reading the name element, such as an absent part or
                        // no configured name, leaves label null.
                        label = part.getPart(keyName).getTextdata();
                    } catch (Exception ex) {}
                    
                    if (uids == null) {
                        uids = new HashMap();
                    }
                    
                    Map uidMap = (Map) uids.get(name);
                    
                    if (uidMap == null) {
                        uidMap = new HashMap();
                        uids.put(name, uidMap);
                    }
                    
                    // A uid "w1" with name text "Alpha" becomes "(w1) Alpha"; without a name it is
                    // "(w1)". A repeated uid for the same element name replaces the earlier label.
                    label = "(" + uid + ")" + (label == null ? "" : (" " + label));
                    uidMap.put(uid, label);
                }
            }
        }
        
        // Each child value is either a single part or a Vector of parts for a repeated element;
        // values of any other type are skipped.
        Map children = part.getAllParts();
        
        if (children != null && children.size() > 0) {
            Iterator it = children.values().iterator();
            
            while (it.hasNext()) {
                Object obj = it.next();
                
                if (obj instanceof WITSMLDocumentPart) {
                    uids = processDocument((WITSMLDocumentPart) obj, keyAttributes, keyNames, uids);
                } else if (obj instanceof Vector) {
                    Vector vector = (Vector) obj;
                    int size = vector.size();
                    
                    for (int i = 0; i < size; i++) {
                        uids = processDocument((WITSMLDocumentPart) vector.get(i), keyAttributes, keyNames, uids);
                    }
                }
            }
        }
        
        return uids;
    }

    /* (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.tools.ToolPanel#shutdown(java.util.Properties)
     */
    public void shutdown(Properties properties) {
        // Only the current transaction reference is cleared; the session and the widgets are left
        // as they are.
        currentTransaction = null;
    }

    /* (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.tools.ToolPanel#startup(com.vallavio.aberdeen.interop.tools.ToolUI, java.util.Properties)
     */
    public void startup(ToolUI ui, Properties properties) {
        // ui must be set before getStoreSelectionPanel is first called, since that panel is built
        // with it.
        this.ui = ui;
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.insets = new Insets(5, 5, 0, 0);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridy = 0;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        
        // The URL label is given the store label's preferred size so the URL field lines up under
        // the connection selector.
        JLabel storeLabel = getStoreSelectionPanel().getStoreLabel();
        storeLabel.setText("Connection");
        urlLabel.setPreferredSize(storeLabel.getPreferredSize());
        urlLabel.setMinimumSize(storeLabel.getPreferredSize());
        urlLabel.setMaximumSize(storeLabel.getPreferredSize());
        
        // The store selection panel fills row 0, columns 0 to 2, beside the connection buttons in
        // column 3.
        getTopPanel().add(getStoreSelectionPanel(), constraints);
        
        updateButtonStates();
    }

    /* (non-Javadoc)
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Events arrive from both the session and the current transaction, and any of them, such
        // as a change to "ok", refreshes the buttons.
        updateButtonStates();
        
        if (evt.getPropertyName().equals("context")) {
            String context = (String) evt.getNewValue();
            
            try {
                // The context string is resolved to a WITSMLContext for display; a null or unknown
                // value raises an exception here and the field is cleared.
                getSchemaTextField().setText(WITSMLContext.getContext(context).toString());
            } catch (Exception ex) {
                getSchemaTextField().setText(null);
            }
        }
    }
}
