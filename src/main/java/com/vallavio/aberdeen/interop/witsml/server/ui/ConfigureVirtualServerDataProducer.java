/*
 * Shows a modal list of the data producers attached to the virtual server currently selected in
 * the manager's management tree, and lets the user add, edit or remove them. The constructor
 * builds the Swing components lazily through the get* methods, then fills the shared list model
 * from the selected server. Add, edit and remove change only the list model and set the modified
 * flag. Nothing leaves the dialog until updateProducer runs on close, which pushes the list to the
 * remote management object over RMI, then to the local server object, then refreshes the tree
 * node. The selected tree node must stay a VirtualServerNode while the dialog is open, since the
 * server and host lookups re-read the current selection each time.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.DataProducerVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.DataProducerUIFactory;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing.SwingDataProducerUI;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ManagementTree;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.ServerTreeNode;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * 
 * A JDialog that lists the data producers of the selected virtual server and lets the user
 * add, edit and remove them.
 * 
 */
public final class ConfigureVirtualServerDataProducer extends JDialog 
{
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JPanel buttonPanel = null;
    private JButton closeButton = null;
    private JPanel mainPanel = null;
    private JLabel listLabel = null;
    private JScrollPane producerListScrollPane = null;
    private JList producerList = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    private JButton editButton = null;
    private JLabel hiddenLabel = null;
    
    /**
     * The owning frame, and the source of the management tree whose current selection decides
     * which virtual server and host this dialog works on.
     */
    private WitsmlServerManager manager = null;
    /**
     * Created inside getProducerList, so it is null until the content pane has been built; it
     * holds DataProducer objects in display order.
     */
    private DefaultListModel listModel = null;
    /**
     * Set by a successful add, edit or remove; updateProducer does nothing while it is false, so
     * closing an unchanged dialog makes no RMI call.
     */
    private boolean modified = false;
    
    /**
     * Constructor - only constructor is that of the parent WitsmlServerManager.
     */
    public ConfigureVirtualServerDataProducer(Frame frame)
         throws HeadlessException {
        // Modal, so showing the dialog blocks the caller until it is closed.
        super(frame, true);
        try
		{
			// A frame that is not a WitsmlServerManager lands in the catch, and the dialog is left
			// with no content and no list model.
			manager = (WitsmlServerManager)frame;
		}
		catch(Exception e)
		{
			//should never happen, but just in case?
			System.out.println("unable to reference witsml server manager - bad.");
			return;
		}
		// Must run before the loop below, because the list model only exists once getProducerList
		// has been reached through the content pane.
		initialize();
		DataProducerVirtualServer vserver = getVirtualServer();
		if(vserver!=null)
		{
			// Populates the ListModel with the producers of the selected virtual server.
			List producers = vserver.getProducers();
			
			// If at least one producer exists then add it to the listModel.
			if(producers!=null)
			{
				// Producers are added in the server's order; a null producer list leaves the
				// dialog empty.
				for(Iterator it = producers.iterator(); it.hasNext();)
					listModel.addElement(it.next());
			}
		}
        
    }
    
    private void initialize() {
        this.setSize(300, 200);
        this.setTitle("Configure Data Producers");
        this.setContentPane(getJContentPane());
        // Closing from the title bar also runs the save, so changes are sent even when the close
        // button is not used.
        this.addWindowListener(new WindowAdapter(){
        	public void windowClosing(WindowEvent ev){
        		updateProducer();
        	}
        });
    }
    // This method generates the content pane.
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            // The button panel is built first, so removeButton and editButton exist before the
            // list's selection listener can refer to them.
            jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
            jContentPane.add(getMainPanel(), BorderLayout.CENTER);
        }
        return jContentPane;
    }


    // This method generates the button panel.
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
        	// Buttons sit in row 0, columns 0 to 2 (add, remove, edit); the empty label at column
        	// 3 takes the spare width (weightx 2, horizontal fill), which pushes the close button
        	// at column 4 to the right edge.
        	GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        	gridBagConstraints5.gridx = 3;
        	gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints5.weightx = 2.0;
        	gridBagConstraints5.anchor = GridBagConstraints.WEST;
        	gridBagConstraints5.gridy = 0;
        	
        	//hidden label to hold button aside
        	hiddenLabel = new JLabel();
        	hiddenLabel.setText("");
        	hiddenLabel.setVisible(true);

        	GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        	gridBagConstraints4.gridx = 4;
        	gridBagConstraints4.anchor = GridBagConstraints.EAST;
        	gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
        	gridBagConstraints4.gridy = 0;
        	
        	GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        	gridBagConstraints3.gridx = 2;
        	gridBagConstraints3.ipadx = 0;
        	gridBagConstraints3.gridy = 0;
        	
        	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        	gridBagConstraints2.gridx = 1;
        	gridBagConstraints2.gridy = 0;

        	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        	gridBagConstraints1.gridwidth = 1;
        	gridBagConstraints1.gridy = 0;
        	gridBagConstraints1.ipadx = 0;
        	gridBagConstraints1.anchor = GridBagConstraints.WEST;
        	gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
        	gridBagConstraints1.gridx = 0;
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(getAddButton(), gridBagConstraints1);
            buttonPanel.add(getRemoveButton(), gridBagConstraints2);
            buttonPanel.add(getEditButton(),gridBagConstraints3);
            buttonPanel.add(getCloseButton(), gridBagConstraints4);
            buttonPanel.add(hiddenLabel,gridBagConstraints5);
        }
        return buttonPanel;
    }


    // This method generates the closeButton button.
    private JButton getCloseButton() {
        if (closeButton == null) {
            closeButton = new JButton();
            closeButton.setText("");
            closeButton.setToolTipText("Close Dialog");
            closeButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/exit.gif")));
            closeButton.addActionListener(new java.awt.event.ActionListener() { 
                public void actionPerformed(java.awt.event.ActionEvent e) {    
                	// The dialog is disposed here even when updateProducer returned early after
                	// showing an error.
                	updateProducer();
                    dispose();
                }
            });
        }
        return closeButton;
    }


    // This method generates the Main Panel.
    private JPanel getMainPanel() {
        if (mainPanel == null) {
        	GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        	gridBagConstraints7.fill = GridBagConstraints.BOTH;
        	gridBagConstraints7.gridy = 1;
        	gridBagConstraints7.weightx = 1.0;
        	gridBagConstraints7.weighty = 1.0;
        	gridBagConstraints7.insets = new Insets(0, 5, 0, 5);
        	gridBagConstraints7.gridx = 0;
        	GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        	gridBagConstraints6.gridx = 0;
        	gridBagConstraints6.anchor = GridBagConstraints.WEST;
        	gridBagConstraints6.insets = new Insets(5, 5, 5, 0);
        	gridBagConstraints6.gridy = 0;
        	listLabel = new JLabel();
        	listLabel.setText("Data Producers");
        	mainPanel = new JPanel();
        	mainPanel.setLayout(new GridBagLayout());
        	mainPanel.add(listLabel, gridBagConstraints6);
        	mainPanel.add(getProducerListScrollPane(), gridBagConstraints7);
        }
        return mainPanel;
    }


    // This method generates the ScrollPane for the producer list.
    private JScrollPane getProducerListScrollPane() {
        if (producerListScrollPane == null) {
            producerListScrollPane = new JScrollPane();
            producerListScrollPane.setViewportView(getProducerList());
        }
        return producerListScrollPane;
    }

    private JList getProducerList() {
		if (producerList == null) {
			listModel = new DefaultListModel();
			producerList = new JList(listModel);
			// Single selection keeps the remove and edit actions acting on exactly one producer.
			producerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			producerList.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// With nothing selected getSelectedValue gives null, so remove and edit are
					// enabled only while a producer is selected.
					DataProducer producer = (DataProducer) (producerList.getSelectedValue());
					removeButton.setEnabled(producer != null);
					editButton.setEnabled(producer != null);
				}
			});

			producerList.setCellRenderer(new DefaultListCellRenderer() {
				
                private static final long serialVersionUID = 36058124500633416L;

                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				    DataProducer producer = (DataProducer) value;
				    // Shows the producer's configured name instead of its toString, so every
				    // element must be a DataProducer with a non-null config.
				    return super.getListCellRendererComponent(list, producer.getConfig().getName(), index, isSelected, cellHasFocus);
				}
			});
		}
		return producerList;
	}
  
    // This method generates the addButton button.
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("");
			addButton.setToolTipText("Add Producer");
			addButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/Plus.gif")));
			addButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					addProducer();
				}
			});
		}
		return addButton;
	}
	
	
	
	// This method generates the removeButton button.
	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setText("");
			// Starts disabled because the list starts with no selection; the list's selection
			// listener enables it.
			removeButton.setEnabled(false);
			removeButton.setToolTipText("Delete Producer");
			removeButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/Minus.gif")));
			removeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DataProducer producer = (DataProducer) producerList.getSelectedValue();
					if(producer != null)
						removeProducer(producer);
				}
			});
		}
		return removeButton;
	}

	// This method generates the edit button.
	private JButton getEditButton() {
		if(editButton == null){
		editButton = new JButton();
		editButton.setText("");
		editButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/Draw.gif")));
		editButton.setToolTipText("Edit Producer");
		editButton.setEnabled(false);
		editButton.setMnemonic(KeyEvent.VK_UNDEFINED);
		editButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent e){
				DataProducer producer = (DataProducer) producerList.getSelectedValue();
				if(producer != null)
					editProducer(producer);
			}
		});
		}
		return editButton;
	}
	
	
	
	
    /**
     * Retrieves the selected Virtual Server.
     */
    private DataProducerVirtualServer getVirtualServer()
    {
        // Assumes the last selected tree node is a VirtualServerNode whose user object is a
        // DataProducerVirtualServer; any other selection makes the casts throw.
        return (DataProducerVirtualServer)((VirtualServerNode)manager.getManagementTree().getLastSelectedPathComponent()).getUserObject();
    }
    /**
     * Retrieves the selected RMI hostname so that the ManangementInterface can be looked up in Naming registry
     */
    private String getRMIServer()
    {
        return ((ServerTreeNode)((VirtualServerNode)manager.getManagementTree().getLastSelectedPathComponent()).getParent()).toString();
    }
    
    /**
     * 
     * Adds the selected Producer to the local list of producers and
     * sets modified to true so that the change will be propagated back to
     * the tree. 
     *
     */
    private void addProducer() 
    {
        try
        {
            // The type-selection dialog returns null when no producer was picked, and the method
            // then returns with nothing changed.
            DataProducer dp = new SelectDataProducerType(this).getProducer();
            
            if(dp!=null)
            {
                // The factory picks a configuration UI matching the new producer's initial config;
                // the cast assumes a Swing implementation, and a ClassCastException falls to the
                // catch below.
                SwingDataProducerUI producerUI = (SwingDataProducerUI) DataProducerUIFactory.getFactory().getConfigurationUI(dp.getConfig());
                if(producerUI instanceof Window)
                    ((Window)producerUI).setLocationRelativeTo(getParent());
                // A null config from createConfig is treated as a cancel, so the producer is
                // dropped and modified stays as it was.
                DataProducerConfig config = producerUI.createConfig();

                if(config!=null)
                {
	                dp.setConfig(config);
	                listModel.addElement(dp);
	                modified = true;
                }
            }    
        }
        catch(Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Failed to create a Data Producer, see application log for details", "Creation Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * 
     * Allows the user to edit the producer configuration. 
     * @param producer
     */
    
    private void editProducer(DataProducer producer)
    {
    	if(producer != null){
	    	try{
	    		SwingDataProducerUI producerUI = (SwingDataProducerUI) DataProducerUIFactory.getFactory().getConfigurationUI(producer.getConfig());
                if(producerUI instanceof Window)
                    ((Window)producerUI).setLocationRelativeTo(getParent());
                // editConfig is handed the producer's own config object and the list entry is not
                // replaced, so a true return is recorded only by setting modified.
                if(producerUI.editConfig(producer.getConfig()))
                {
                    modified = true;
                }
	    	}
	    	catch(Exception e){
	    		e.printStackTrace();
	    		JOptionPane.showMessageDialog(this, "Failed to edit the selected Data Producer, see application log for details", "Creation Error", JOptionPane.ERROR_MESSAGE);
	    	}
    	}
    }
    /**
     * 
     * Updates the local representation of producers and sets modified to true so that remove
     * can be propagated back to the tree. 
     * @param producer
     */
    private void removeProducer(DataProducer producer)
    {
    	if(producer != null){
    		// The prompt names the producer by its config name, and only an explicit Yes removes
    		// it.
    		int n = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove \""+producer.getConfig().getName()+"\" ?", "Remove Data Producer", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
    		if(n == JOptionPane.YES_OPTION){
    			// removeElement drops the first list element equal to this producer.
    			listModel.removeElement(producer);
    			modified = true;
    		}
    	}
    	
    }
    
    
    /**
     * 
     * Updates the tree model local and remote objects representing a Virtual Server
     * with the new list of producers that has been created. 
     *
     */
    
    private void updateProducer()
    {
        DataProducerVirtualServer vserver = getVirtualServer();
        // Nothing is sent unless something changed and a virtual server is selected.
        if(vserver!=null && modified)
        {
        	List list = null;
        	int size = listModel.getSize();
            // An empty list is passed on as null rather than as an empty List, both to the remote
            // call and to the local server.
            if(size>0)
            {
                list = new ArrayList(size);
                for(int i = 0; i < size; i++)
                    list.add((DataProducer) listModel.getElementAt(i));
            }

            try
            {
                // Looks up the management object in the RMI registry on the selected server node's
                // host, at the default registry port.
                ManagementInterface mgmt = (ManagementInterface)
                    Naming.lookup("rmi://"+getRMIServer()+":"+WitsmlServer.DEFAULT_REGISTRY_PORT+"/ManagementObject"); 
                // The remote server is updated first; if it throws, the local vserver and the tree
                // are left untouched.
                mgmt.setDataProducers(vserver, list);
                
                vserver.setProducers(list);
                final ManagementTree mtree = manager.getManagementTree();
                final VirtualServerNode vsnode = (VirtualServerNode)mtree.getLastSelectedPathComponent();
                // Queued on the event thread so the tree re-reads the virtual server node's
                // children after its producer list is replaced.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        ((DefaultTreeModel)mtree.getModel()).nodeStructureChanged(vsnode);
                    }
                });
                	
            }
            catch(Exception e)
            {
                JOptionPane.showMessageDialog(this, "Unable to set producers on virtual server", "Error", JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
                // Returns before dispose, so the error path never closes the dialog itself.
                return;
            } 
           
            // Reached only after the remote and local updates both succeed.
            dispose();  
        }
    }

}
