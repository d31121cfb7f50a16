/*
 * Compact one-row store chooser: a label, a sorted combo of the ToolUI's data stores, and a button
 * that opens the store editor. The combo holds only stores that pass a filter on repository class
 * and an optional object type. The filter is applied when the list is first filled and again when
 * the ToolUI announces an added store. Modified and removed events refresh or drop the entry, and
 * every item event from the combo is passed on to registered StoreSelectionPanelListeners.
 */
package com.vallavio.aberdeen.interop.tools.stores;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.tools.ToolUI;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.util.NaturalOrderComparator;
import com.vallavio.aberdeen.util.swing.SortedComboBoxModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class StoreSelectionPanel
	extends JPanel
	implements ConnectionChangeListener
{
	
	private final static long serialVersionUID = -8162753956238663498L;

	private JPanel mainPanel = null;
	private JLabel storeLabel = null;
	private JComboBox storeComboBox = null;
	private SortedComboBoxModel storeComboBoxModel = null;
	private JButton newStoreButton = null;

	private ToolUI ui;
	private Vector<StoreSelectionPanelListener> listeners;
	private RepositoryType repositoryType;
	/**
	 * Concrete ConnectionData class named by the repository type; null when no type is given or
	 * loading fails, in which case stores of every class pass.
	 */
	private Class repositoryClass;
	/**
	 * Optional extra filter: for WDS stores a key that must be in the store's ID map, for WITSML
	 * stores a URL prefix, so in that case it must be a String.
	 */
	private Object objectType;
	
	public StoreSelectionPanel(ToolUI ui, RepositoryType repositoryType, Object objectType) {

		this.ui = ui;
		this.repositoryType = repositoryType;
		this.objectType = objectType;
		
		// Registers for store add, modify and remove events so the combo follows later changes.
		if (ui != null)
			ui.addConnectionChangeListener(this);

		if (this.repositoryType != null) {
			try {
				// A class that cannot be loaded is printed and leaves repositoryClass null, which
				// turns the class filter off.
				repositoryClass = Class.forName(this.repositoryType.getConnectionDataClass());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		initialize();
	}
	
	private void initialize() {
		
		// Height is pinned at 19 by minimum, preferred and maximum size while width may grow; the
		// later preferred size of 300 by 19 replaces the first one.
		this.setPreferredSize(new Dimension(97, 19));
		this.setMinimumSize(new Dimension(115, 19));
		this.setMaximumSize(new Dimension(32767, 19));
		this.setSize(300, 19);
		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(300, 19));
		this.add(getMainPanel(), java.awt.BorderLayout.CENTER);
	}

	private JPanel getMainPanel() {

		if (mainPanel == null) {

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints3.gridy = 0;
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			// The combo in column 1 is the only cell with weight, so it takes all extra width
			// between the label (column 0) and the button (column 2).
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints2.gridx = 1;
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints.gridy = 0;
			
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.add(getStoreLabel(), gridBagConstraints);
			mainPanel.add(getStoreComboBox(), gridBagConstraints2);
			mainPanel.add(getNewStoreButton(), gridBagConstraints3);
		}

		return mainPanel;
	}

	public JLabel getStoreLabel() {

		if (storeLabel == null) {
			storeLabel = new JLabel();
			storeLabel.setText("Store");
		}

		return storeLabel;
	}

	private JComboBox getStoreComboBox() {
		
		if (storeComboBox == null) {

			// The model must exist before populateCombo fills it; natural, case-insensitive
			// ordering puts, for example, store2 before store10.
			storeComboBoxModel = new SortedComboBoxModel(NaturalOrderComparator.naturalComparatorIgnoreCase);
			populateCombo(null);
			
			storeComboBox = new JComboBox(storeComboBoxModel);
			storeComboBox.setMinimumSize(new Dimension(31, 19));
			storeComboBox.setPreferredSize(new Dimension(31, 19));
			storeComboBox.setMaximumSize(new Dimension(32767, 19));
			// A selection change in a JComboBox raises a DESELECTED event for the old item and a
			// SELECTED one for the new item, so listeners may be told twice per change.
			storeComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					fireStoreSelectionPanelListener();
				}
			});
		}
		
		return storeComboBox;
	}

	private JButton getNewStoreButton() {
		
		if (newStoreButton == null) {
			newStoreButton = new JButton();
			newStoreButton.setText("...");
			newStoreButton.setToolTipText("Edit Data Stores");
			newStoreButton.setMaximumSize(new Dimension(24, 19));
			newStoreButton.setMinimumSize(new Dimension(24, 19));
			newStoreButton.setPreferredSize(new Dimension(24, 19));
			newStoreButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Opens the modal store editor limited to this panel's repository type;
					// setVisible blocks until the editor closes.
					StoreDialog storeDialog = new StoreDialog(ui, repositoryType);
					storeDialog.setVisible(true);
				}
			});
		}
		
		return newStoreButton;
	}

	private final void populateCombo(ConnectionData newStore) {

		storeComboBoxModel.removeAllElements();

		Vector<ConnectionData> ds = ui.getDataStores();
		Iterator<ConnectionData> it = ds.iterator();
		while (it.hasNext()) {
			ConnectionData d = it.next();

            if ((repositoryClass != null) && (!repositoryClass.isInstance(d))) {
                continue;
            }

            // If the StoreList is created for a specific ObjectType...
            // ... and the DataStore is a WDSConnectionData...
            // ... and the ObjectType isn't active for this DataStore...
            // ... then don't add the item to the ComboBox.
            if (objectType != null) {
                if (d instanceof WDSConnectionData) {
                    if (!d.getID().containsKey(objectType))
                        continue;
                }
                // If the DataStore is a WITSMLConnectionData, the ObjectType is taken as a...
                // ... connection URL prefix, and the connection is only added to this list...
                // ... if its URL starts with that prefix.
                else if ( (d instanceof WITSMLConnectionData)) {
                    if (!d.getURL().startsWith((String)objectType)) {
                        continue;
                    }
                }
            }

			storeComboBoxModel.addElement(d);
		}

		if (newStore != null)
			storeComboBoxModel.setSelectedItem(newStore);
	}

	/**
	 * Applies the same filters as populateCombo to a newly announced store; keep the two in step
	 * when changing either.
	 */
	public void connectionDataAdded(ConnectionData data) {

        if (repositoryClass != null && !repositoryClass.isInstance(data)) {
			return;
        }

        // If the StoreList is created for a specific ObjectType...
        // ... and the DataStore is a WDSConnectionData...
        // ... and the ObjectType isn't active for this DataStore...
        // ... then don't add the item to the ComboBox.
        if (objectType != null) {
            if (data instanceof WDSConnectionData) {
                if (!data.getID().containsKey(objectType))
                    return;
            }
            else if (data instanceof WITSMLConnectionData) {
                if (!data.getURL().startsWith((String)objectType))
                    return;
            }
        }

		storeComboBoxModel.addElement(data);
	}

	/**
	 * Hands the changed entry to the model to refresh; the filter is not applied again, so an
	 * edited store stays listed even if it no longer matches.
	 */
	public void connectionDataModified(ConnectionData data) {
		
		storeComboBoxModel.elementChanged(data);
	}

	public void connectionDataRemoved(ConnectionData data) {

		storeComboBoxModel.removeElement(data);
	}
	
	/**
	 * The listener list is created on first use; adding the same listener twice has no effect.
	 */
	public void addStoreSelectionPanelListener(StoreSelectionPanelListener listener) {
		
		if (listeners == null)
			listeners = new Vector<StoreSelectionPanelListener>();
		
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeStoreSelectionPanelListener(StoreSelectionPanelListener listener) {
		
		if (listeners != null)
			listeners.remove(listener);
	}

	/**
	 * A listener that throws is printed and skipped, so the remaining listeners are still
	 * notified.
	 */
	private void fireStoreSelectionPanelListener()
	{
		if (listeners != null)
		{
			Iterator<StoreSelectionPanelListener> it = listeners.iterator();
			while (it.hasNext())
			{
				StoreSelectionPanelListener listener = it.next();
				try
				{
					listener.storeSelectionChanged(this);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Null when nothing is selected; the cast holds because both add paths put only ConnectionData
	 * into the model.
	 */
	public ConnectionData getSelectedConnection() {
		
		return (ConnectionData) storeComboBoxModel.getSelectedItem();
	}
	
	/**
	 * Returns true only if the model's selection afterwards is this very instance, so callers can
	 * tell when the model did not take it.
	 */
	public boolean setSelectedConnection(ConnectionData data) {

		storeComboBoxModel.setSelectedItem(data);
		
		return (storeComboBoxModel.getSelectedItem() == data);
	}
	
	public final boolean isAutoSelect() {
		return storeComboBoxModel.isAutoSelect();
	}
	
	public final void setAutoSelect(boolean autoSelect) {
		storeComboBoxModel.setAutoSelect(autoSelect);
	}
	
	/**
	 * Disabling a JPanel does not disable its children, so the combo and the button are switched
	 * explicitly.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
        this.getStoreComboBox().setEnabled(enabled);
        this.getNewStoreButton().setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
