/*
 * Modal editor for the tool's list of data-store connections that works on copies and writes back
 * only on Ok. It copies each store held by the owning ToolUI, maps every copy back to its
 * original, and shows one ConnectionEditPanel tab per repository type; all tabs share one change
 * helper whose events this dialog receives. Those events are sorted into added, modified and
 * removed lists. Ok replays the lists onto the originals, announces each change through the
 * ToolUI's own change helper and saves, while Cancel only hides the dialog and writes nothing
 * back.
 */
package com.vallavio.aberdeen.interop.tools.stores;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.tools.ToolUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class StoreDialog
	extends JDialog
	implements ConnectionChangeListener
{
	
	private final static long serialVersionUID = 2093124664078202054L;

    /**
     * Tabs shown, in this order, when no repository filter is given.
     */
    private final static RepositoryType[] REPOSITORIES = { RepositoryType.WDS, RepositoryType.WITSML };
	
	private JPanel jContentPane = null;
	private JTabbedPane repTypeTabbedPane = null;
	private JPanel buttonPanel = null;
	private JButton cancelButton = null;
	private JButton okButton = null;

	/**
	 * Edits made in the tabs are reported on this helper rather than on the ToolUI's, so they stay
	 * local until Ok.
	 */
	private ConnectionChangeHelper changeHelper = new ConnectionChangeHelper();

	private ToolUI ui;
	private RepositoryType repositoryFilter;

	/**
	 * Working copies shown in the tabs, plus any stores added while the dialog is open.
	 */
	private Vector<ConnectionData> stores = new Vector<ConnectionData>();
	/**
	 * Maps each copy to the ToolUI store it was copied from; a store with no entry here was
	 * created in this dialog.
	 */
	private HashMap<ConnectionData,ConnectionData> storesNewToOld = new HashMap<ConnectionData,ConnectionData>();
	/**
	 * Pending changes, each list created on the first event of its kind; null means nothing of
	 * that kind happened.
	 */
	private Vector<ConnectionData> storesAdded = null;
	private Vector<ConnectionData> storesModified = null;
	private Vector<ConnectionData> storesRemoved = null;
	
	/**
	 * The frame must also be a ToolUI, or the cast throws ClassCastException.
	 */
	public StoreDialog(Frame frame) {
		
		super(frame, true);
		this.ui = (ToolUI) frame;
		
		changeHelper.addConnectionChangeListener(this);

		initialize();
	}

	/**
	 * Same as above, but shows only the tab for repositoryFilter; a null filter shows every type
	 * in REPOSITORIES.
	 */
	public StoreDialog(Frame frame, RepositoryType repositoryFilter) {
		
		super(frame, true);
		this.ui = (ToolUI) frame;
		this.repositoryFilter = repositoryFilter;

		changeHelper.addConnectionChangeListener(this);

		initialize();
	}
	
	private void initialize() {
		
        this.setSize(600, 400);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle("Data Stores");
        this.setContentPane(getJContentPane());

        addRepositories();
	}

	private void addRepositories() {
		
		if (ui != null) {
			Vector dataStores = ui.getDataStores();
			if (dataStores != null) {
				for (ConnectionData data : (Vector<ConnectionData>) dataStores) {
					try {
						// Builds the copy through the store's no-argument constructor so it keeps
						// the concrete subclass, then carries over URL, name and description; a
						// store whose copy fails is printed and left out of the dialog.
						ConnectionData copy = (ConnectionData) data.getClass().newInstance();
						copy.setURL(data.getURL());
						copy.setConnectionName(data.getConnectionName());
						copy.setConnectionDescription(data.getConnectionDescription());
						stores.add(copy);
						storesNewToOld.put(copy, data);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (repositoryFilter != null) {
			addRepository(repositoryFilter);
		}
		else {
			for (int i=0; i<REPOSITORIES.length; i++) {
				addRepository(REPOSITORIES[i]);
			}
		}
	}
	
	private void addRepository(RepositoryType repType) {

		// Every tab gets the same stores vector and the same change helper.
		ConnectionEditPanel panel = new ConnectionEditPanel(repType, changeHelper, stores);
		getRepTypeTabbedPane().add(repType.getName(), panel);
	}

	private JPanel getJContentPane() {
		
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getRepTypeTabbedPane(), BorderLayout.CENTER);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		
		return jContentPane;
	}

	private JTabbedPane getRepTypeTabbedPane() {
		
		if (repTypeTabbedPane == null) {
			repTypeTabbedPane = new JTabbedPane();
		}
		
		return repTypeTabbedPane;
	}

	private JPanel getButtonPanel() {
		
		if (buttonPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(flowLayout);
			buttonPanel.add(getCancelButton(), null);
			buttonPanel.add(getOkButton(), null);
		}
		
		return buttonPanel;
	}

	private JButton getCancelButton() {
		
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only hides the dialog; nothing is written back to the ToolUI.
					StoreDialog.this.setVisible(false);
				}
			});
		}
		
		return cancelButton;
	}

	private JButton getOkButton() {
		
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("Ok");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// Applies pending changes in the order modified, removed, added, then saves.
					// Modified copies write their three fields back onto the original object, so
					// anything holding the original sees the new values, and the event is fired
					// with the original.
					ConnectionChangeHelper connectionChangeHelper = ui.getConnectionChangeHelper();
					Vector dataStores = ui.getDataStores();

					if (storesModified != null) {
						for (ConnectionData data : storesModified) {
							ConnectionData oldData = storesNewToOld.get(data);
							try {
								oldData.setURL(data.getURL());
								oldData.setConnectionName(data.getConnectionName());
								oldData.setConnectionDescription(data.getConnectionDescription());
							}
							catch(Exception e2) {
								e2.printStackTrace();
							}
							connectionChangeHelper.fireConnectionDataModified(oldData);
						}
					}

					if (storesRemoved != null) {
						for (ConnectionData data : storesRemoved) {
							// Removal uses the original, since the ToolUI's vector holds
							// originals, not copies.
							ConnectionData oldData = storesNewToOld.get(data);
							dataStores.remove(oldData);
							connectionChangeHelper.fireConnectionDataRemoved(oldData);
						}
					}

					if (storesAdded != null) {
						for (ConnectionData data : storesAdded) {
							// New stores are added as they are, not copied, after getting a fresh
							// id from the ToolUI.
							if (ui != null)
								data.setId(new Long(ui.getNextDataStoreId()));
							dataStores.add(data);
							connectionChangeHelper.fireConnectionDataAdded(data);
						}
					}

					if (ui != null)
						ui.saveDataStores();

					StoreDialog.this.setVisible(false);
				}
			});
		}
		
		return okButton;
	}

	/**
	 * Ignores a store already in the working list (by equals); otherwise records it as new.
	 */
	public void connectionDataAdded(ConnectionData data) {
		
		if (!stores.contains(data)) {
			stores.add(data);
			if (storesAdded == null)
				storesAdded = new Vector<ConnectionData>();
			storesAdded.add(data);
		}
	}

	/**
	 * Only copies of existing stores are tracked; a store added in this dialog is committed whole
	 * on Ok, so its edits need no entry. A copy edited twice is listed twice and written back
	 * twice.
	 */
	public void connectionDataModified(ConnectionData data) {
		
		if (storesNewToOld.get(data) != null) {
			if (storesModified == null)
				storesModified = new Vector<ConnectionData>();
			storesModified.add(data);
		}
	}

	/**
	 * A removed copy of an existing store is queued for deletion; a removed store that was only
	 * added here is dropped from the pending additions, so Ok never sees it.
	 */
	public void connectionDataRemoved(ConnectionData data) {
		
		if (stores.contains(data)) {
			stores.remove(data);
			if (storesNewToOld.get(data) != null) {
				if (storesRemoved == null)
					storesRemoved = new Vector<ConnectionData>();
				storesRemoved.add(data);
			} else {
				storesAdded.remove(data);
			}
		}
	}
}
