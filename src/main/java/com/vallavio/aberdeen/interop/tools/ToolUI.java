/*
 * Builds the main Swing window of a tool application whose tabs are ToolPanel classes named in
 * properties. On construction it lays out the menu and tab pane, reads the serialized connection
 * list and its id counter from the user's home directory, then merges bundled and per-user
 * properties and instantiates the panels they list. Panels get this frame in startup, so they can
 * reach the shared connection list, the id counter and the change helper. Exiting by menu or
 * window close asks each panel to write its state into the properties, then saves them before the
 * JVM stops.
 */
package com.vallavio.aberdeen.interop.tools;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.tools.stores.ConnectionChangeHelper;
import com.vallavio.aberdeen.interop.tools.stores.ConnectionChangeListener;
import com.vallavio.aberdeen.interop.tools.stores.StoreDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class ToolUI extends JFrame {
   private static final long serialVersionUID = 1L;

   /**
    * Both file names are resolved in the user's home directory; PROPERTIES_FILENAME also names a
    * classpath resource beside this class.
    */
   private static final String PROPERTIES_FILENAME = "ToolUI.properties";
   private static final String DATASTORES_FILENAME = "ToolUI.dataStores";
   private static final String BASE_PROPERTY = ToolUI.class.getName() + ".";
   /**
    * Panel keys look like "com.vallavio.aberdeen.interop.tools.ToolUI.panel.0.className" and
    * "...panel.0.tabName".
    */
   private static final String BASE_PANEL_PROPERTY = BASE_PROPERTY + "panel.";
   
   private JPanel jContentPane = null;
   private JTabbedPane tabbedPane = null;
   private JMenuBar mainMenuBar = null;

   public static final int ACTION_EXIT = 0;
   public static final int ACTION_EDIT_STORES = 1;
   private static final int ACTION_COUNT = 2;
   
   /**
    * Indexed by the ACTION_ constants and filled only in getMainMenuBar, which initialize calls
    * before the window listener can use the exit action.
    */
   private AbstractAction actions[] = new AbstractAction[ACTION_COUNT];
   
   private Properties appProperties = null;

   private ConnectionChangeHelper dataStoreHelper = 
                           new ConnectionChangeHelper();
   
   private Vector<ConnectionData> dataStores = null;
   /**
    * Zero means no id has been issued; the value is saved and loaded with the data stores so ids
    * keep rising across runs.
    */
   private long nextDataStoreId = 0L;
   public long getNextDataStoreId() {
      // Pre-increment, so after a fresh start the first id handed out is 1, then 2, and so on.
      return ++nextDataStoreId;
   }
   
   /**
    * This method initializes tabbedPane	
    * 	
    * @return javax.swing.JTabbedPane	
    */
   private JTabbedPane getTabbedPane() {
      if (tabbedPane == null) {
         tabbedPane = new JTabbedPane();
      }
      return tabbedPane;
   }
   
   /**
    * This method initializes mainMenuBar	
    * 	
    * @return javax.swing.JMenuBar	
    */
   private JMenuBar getMainMenuBar() {
      // The actions are created here, once, because the menu items are built from them.
      if (mainMenuBar == null) {
         actions[ACTION_EXIT] = new ExitAction();
         actions[ACTION_EDIT_STORES] = new EditStoresAction();
         
         mainMenuBar = new JMenuBar();
         
         JMenu fileMenu = new JMenu("File");
         fileMenu.setMnemonic(KeyEvent.VK_F);
         mainMenuBar.add(fileMenu);
         
         fileMenu.add(actions[ACTION_EXIT]);
         
         JMenu editMenu = new JMenu("Edit");
         editMenu.setMnemonic(KeyEvent.VK_E);
         mainMenuBar.add(editMenu);
         
         editMenu.add(actions[ACTION_EDIT_STORES]);
      }
      return mainMenuBar;
   }

   private static String getPropertiesFilename() {
      // Falls back to the current directory when user.home is not set.
      return 
         System.getProperty("user.home", ".") + File.separator +
         PROPERTIES_FILENAME;
   }
   
   private static String getDataStoresFilename() {
      return
         System.getProperty("user.home", ".") + File.separator +
         DATASTORES_FILENAME;
   }
   
   private final void loadProperties() {
      appProperties = new Properties();
      
      InputStream propIs = null;

      // Bundled defaults are loaded first; if the resource is absent the failure is printed and
      // loading goes on.
      try {
         propIs = getClass().getResourceAsStream(PROPERTIES_FILENAME);
         appProperties.load(propIs);
      } catch (Exception pe) {
         pe.printStackTrace();
      } finally {
         if (propIs != null) {
            try {
               propIs.close();
            } catch (Exception ee2) {
               
            }
            propIs = null;
         }
      }
      
      // Loading the user file into the same Properties replaces any bundled key it repeats; a
      // missing file on first run is normal, so errors are ignored.
      try {
         propIs = new FileInputStream(getPropertiesFilename());
         appProperties.load(propIs);
      } catch (Exception pe) {
         // Ignore this exception...
      } finally {
         if (propIs != null) {
            try {
               propIs.close();
            } catch (Exception ee2) {
               
            }
         }
      }
      
      // Copies the merged settings into the system properties, where code reading
      // System.getProperty can see them.
      System.getProperties().putAll(appProperties);

      setProperties(appProperties);
   }

   private final void storeProperties() {
      // Panels write their state into the same Properties object first, so the saved file holds
      // the bundled defaults plus every panel's current state.
      updateProperties(appProperties);
      
      FileOutputStream fos = null;
      
      try {
         fos = new FileOutputStream(getPropertiesFilename());
         appProperties.store(fos, "ToolUI properties");
      } catch (Exception pe) {
         pe.printStackTrace();
      } finally {
         if (fos != null) {
            try {
               fos.close();
            } catch (Exception pe2) {
               pe2.printStackTrace();
            }
         }
      }
   }

   public void setProperties(Properties props) {
      int i = 0;
      
      while (true) {
         // Indices are scanned from 0 and the loop stops at the first index with no className, so
         // with entries 0 and 2 only panel 0 is loaded. A panel that fails to load is printed and
         // skipped, and scanning still moves on. Each class needs a public no-argument
         // constructor, must implement ToolPanel and must be a Component.
         String className = props.getProperty(BASE_PANEL_PROPERTY + i + 
                                                  ".className");
         if (className == null) {
            break;
         } else {
            try {
               Class panelClass = Class.forName(className);

               ToolPanel panel = (ToolPanel)panelClass.newInstance();
               
               // startup runs before the panel is added, and after loadDataStores, so the panel
               // can already see the connection list.
               panel.startup(this, props);
               
               // Without a tabName key the tab is titled with the class's simple name.
               String tabName = props.getProperty(BASE_PANEL_PROPERTY + i +
                                                      ".tabName", 
                                                  panelClass.getSimpleName());
               
               getTabbedPane().add(tabName, (Component)panel);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         
         i++;
      }
   }
   
   @SuppressWarnings("unchecked")
   private final void loadDataStores() {
      // The file holds a long counter followed by the serialized Vector; this read order must
      // match saveDataStores.
      ObjectInputStream ois = null;
      
      try {
         File dsFile = new File(getDataStoresFilename());
         
         if (dsFile.exists()) {
            ois = new ObjectInputStream(new FileInputStream(dsFile));
            
            nextDataStoreId = ois.readLong();
            dataStores = (Vector)ois.readObject();
         }
         
      } catch (Exception fe) {
         // Any failure, even after the counter was read, discards the list, and the block below
         // then resets the counter to 0.
         dataStores = null;
         fe.printStackTrace();
      } finally {
         if (ois != null) {
            try {
               ois.close();
            } catch (Exception ee2) {
               
            }
         }
      }
      
      // Also covers a missing file, so dataStores is never null after this method.
      if (dataStores == null) {
         dataStores = new Vector<ConnectionData>();
         nextDataStoreId = 0L;
      }
   }
   
   public final void saveDataStores() {
      ObjectOutputStream oos = null;
      
      try {
         // Overwrites the file, writing the counter and then the list in the order loadDataStores
         // expects.
         oos = new ObjectOutputStream(new FileOutputStream(getDataStoresFilename()));
         
         oos.writeLong(nextDataStoreId);
         oos.writeObject(dataStores);
      } catch (Exception fe) {
         fe.printStackTrace();
      } finally {
         if (oos != null) {
            try {
               oos.close();
            } catch (Exception ee2) {
               
            }
         }
      }
   }

   public void updateProperties(Properties props) {
      JTabbedPane pane = getTabbedPane();
      
      int n = pane.getComponentCount();
      
      // Every tab component is cast to ToolPanel; a panel that throws is printed and the rest are
      // still shut down.
      for (int i = 0; i < n; i++) {
         try {
            ToolPanel panel = (ToolPanel)pane.getComponent(i);
            
            panel.shutdown(props);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public static void main(String[] args) {
      // The frame is created and shown on the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            ToolUI thisClass = new ToolUI();
            // Window listeners are notified before the default close operation, so the exit action
            // added in initialize still saves properties.
            thisClass.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            thisClass.setVisible(true);
         }
      });
   }

   /**
    * This is the default constructor
    */
   public ToolUI() {
      super();
      // The menu and tab pane must exist before panels are added, and data stores are loaded
      // before properties so panels starting up see them.
      initialize();
      loadDataStores();
      loadProperties();
   }

   /**
    * This method initializes this
    */
   private void initialize() {
      this.setSize(524, 295);
      this.setJMenuBar(getMainMenuBar());
      // Closing is routed through the window listener below instead of the frame's own close
      // handling.
      this.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
      this.setContentPane(getJContentPane());
      this.setTitle("Interop Tools");
      this.addWindowListener(new java.awt.event.WindowAdapter() {   
         public void windowClosing(java.awt.event.WindowEvent e) {    
            // The exit action ignores its event, so null is passed.
            actions[ACTION_EXIT].actionPerformed(null);
         }
      });
   }

   /**
    * This method initializes jContentPane
    * 
    * @return javax.swing.JPanel
    */
   private JPanel getJContentPane() {
      if (jContentPane == null) {
         jContentPane = new JPanel();
         jContentPane.setLayout(new BorderLayout());
         jContentPane.add(getTabbedPane(), BorderLayout.CENTER);
      }
      return jContentPane;
   }
   
   public final Vector<ConnectionData> getDataStores() {
      return dataStores;
   }
   
   public final ConnectionData getDataStore(Long dataId) {
      if (dataStores != null) {
         // Linear search; entries with a null id never match, and a null dataId never matches,
         // giving null.
         for (ConnectionData data: dataStores) {
            Long id = data.getId();

            if ((id != null) && (id.equals(dataId))) {
               return data;
            }
         }
      }
      
      return null;
   }
   
   public final void addConnectionChangeListener(
                        ConnectionChangeListener l) {
      dataStoreHelper.addConnectionChangeListener(l);
   }

   public final void removeConnectionChangeListener(
                        ConnectionChangeListener l) {
      dataStoreHelper.removeConnectionChangeListener(l);
   }

   public final ConnectionChangeHelper getConnectionChangeHelper() {
      // Shared helper through which panels and dialogs register for and report connection changes.
      return dataStoreHelper;
   }
   
   private final class ExitAction extends AbstractAction {
      private static final long serialVersionUID = -8091041747255679088L;

      public ExitAction() {
         putValue(NAME, "Exit");
         putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_X));
         // Bound to Alt+X.
         putValue(ACCELERATOR_KEY, 
                  KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_MASK));
         putValue(SHORT_DESCRIPTION, "Exit the application");
      }
      
      public void actionPerformed(ActionEvent arg0) {
         // Only the properties are saved here; the data stores are not written on exit.
         storeProperties();
         System.exit(0);
      }
   }

   private final class EditStoresAction extends AbstractAction {
      private static final long serialVersionUID = 9049208658020890689L;

      public EditStoresAction() {
         putValue(NAME, "Edit Stores");
         putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
         // Bound to Alt+S.
         putValue(ACCELERATOR_KEY, 
                  KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_MASK));
         putValue(SHORT_DESCRIPTION, "Edit Data Stores");
      }
      
      /**
       * A new StoreDialog is built on each invocation and given this frame.
       */
      public void actionPerformed(ActionEvent arg0) {
         (new StoreDialog(ToolUI.this)).setVisible(true);
      }
   }
}
