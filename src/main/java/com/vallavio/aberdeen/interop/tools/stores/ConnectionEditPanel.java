/*
 * Two-pane editor for the stores of one repository type. The left side lists the ConnectionData
 * objects with add and remove buttons; the right side is a CardLayout that shows a
 * ConnectionDetailsPanel for the selected entry, or a blank card when nothing is selected. The
 * panel registers itself with the shared ConnectionChangeHelper, so edits made in the details
 * panel come back as modification events that refresh the matching list entry. The add and remove
 * buttons update the list model themselves and then fire the matching events for other listeners.
 */
package com.vallavio.aberdeen.interop.tools.stores;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ConnectionEditPanel extends JPanel implements ConnectionChangeListener {

	private static final long serialVersionUID = 7228411147764847457L;
	
	private JLabel storeLabel = null;
	private JButton removeStoreButton = null;
	private JButton addStoreButton = null;
	private JScrollPane storeScrollPane = null;
	private JList storeList = null;
	/**
	 * Created together with the list in getStoreList; it holds the ConnectionData objects
	 * themselves, and the list shows each one through its toString.
	 */
	private DefaultListModel storeListModel = null;
	private JSplitPane splitPane = null;
	private JPanel leftPanel = null;
	private ConnectionDetailsPanel detailsPanel;
	private JPanel rightPanel = null;
	private JPanel blankPanel = null;
	/**
	 * Decides which ConnectionData class is listed and which class the add button instantiates; it
	 * is null when the no-argument constructor is used.
	 */
	private RepositoryType repositoryType;
	
	private ConnectionChangeHelper changeHelper;
	
	public ConnectionEditPanel( ) {
		initialize();
	}

	/**
	 * Registers with the helper before building the UI. initialize must run before addStores,
	 * because building the split pane is what creates storeListModel.
	 */
	public ConnectionEditPanel( RepositoryType repositoryType, ConnectionChangeHelper changeHelper, Collection<ConnectionData> stores ) {
		this.repositoryType = repositoryType;
		this.changeHelper = changeHelper;
		changeHelper.addConnectionChangeListener(this);
		initialize();
		addStores(stores);
	}
	

	private void initialize( ) {
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints9.weighty = 1.0;
		gridBagConstraints9.weightx = 1.0;
		storeLabel = new JLabel();
		storeLabel.setText("Store");
		this.setSize(400, 200);
		this.setLayout(new GridBagLayout());
		this.add(getSplitPane(), gridBagConstraints9);
	}
	

	/**
	 * Sorts the stores by connection name and appends them to the model; a null or empty
	 * collection adds nothing. When repositoryType names a class, stores that are not instances of
	 * it are skipped; if the class cannot be loaded, the error is printed and every store is kept.
	 */
	private void addStores( Collection<ConnectionData> stores ) {
		if( stores != null && stores.size() > 0 ) {
			TreeSet<ConnectionData> sortedStores = new TreeSet<ConnectionData>( new Comparator<ConnectionData>() {
				public int compare( ConnectionData store1, ConnectionData store2 ) {
					int comparison = store1.getConnectionName().compareTo( store2.getConnectionName() );
					// Ties on name fall back to hash codes, so two distinct objects both named
					// "Main" with different hash codes are both kept instead of the TreeSet
					// dropping one as a duplicate.
					if( comparison == 0 ) {
						comparison = store1.hashCode() - store2.hashCode();
					}
					return comparison;
				}
			});
			Class cl = null;
			if( repositoryType != null ) {
				try {
					cl = Class.forName(repositoryType.getConnectionDataClass());
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
			for( ConnectionData store : stores ) {
				if( cl != null && ! cl.isInstance(store) ) {
					continue;
				} 
				sortedStores.add( store );
			}
			if( sortedStores.size() > 0 ) {
				Iterator<ConnectionData> iterator = sortedStores.iterator();
				while( iterator.hasNext() ) {
					storeListModel.addElement( iterator.next() );
				}
			}
		}
	}

	private JButton getRemoveStoreButton( ) {
		if( removeStoreButton == null ) {
			removeStoreButton = new JButton();
			removeStoreButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/Minus.gif")));
			removeStoreButton.setToolTipText("Remove Data Store");
			removeStoreButton.setEnabled( false );
			Dimension buttonSize = new Dimension( 30, 30 );
			removeStoreButton.setMinimumSize(buttonSize);
			removeStoreButton.setMaximumSize(buttonSize);
			removeStoreButton.setPreferredSize(buttonSize);
			removeStoreButton.addActionListener(new ActionListener() {
				// Takes the object out of the model before firing the removed event, so listeners
				// see it already gone from this list.
				public void actionPerformed(ActionEvent event) {
					int index = getStoreList().getSelectedIndex();
					if( index >= 0 ) {
						ConnectionData connectionData = (ConnectionData)storeListModel.get( index );
						storeListModel.remove( index );
						changeHelper.fireConnectionDataRemoved(connectionData);
						// An index equal to the new size means the last entry was removed, so the
						// selection moves back one. For example, removing index 2 of three entries
						// selects index 1, while removing the only entry leaves index -1 and
						// nothing is selected.
						if( storeListModel.getSize() == index ) {
							index--;
						}
						if( index >= 0 ) {
							getStoreList().setSelectedIndex(index);
						}
					}
				}
			});
		}
		return removeStoreButton;
	}
	
	private JButton getAddStoreButton( ) {
		if( addStoreButton == null ) {
			addStoreButton = new JButton();
			addStoreButton.setIcon(new ImageIcon(getClass().getResource("/com/vallavio/aberdeen/interop/witsml/server/ui/images/Plus.gif")));
			addStoreButton.setToolTipText("Add Data Store");
			Dimension buttonSize = new Dimension( 30, 30 );
			addStoreButton.setMinimumSize(buttonSize);
			addStoreButton.setMaximumSize(buttonSize);
			addStoreButton.setPreferredSize(buttonSize);
			addStoreButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						// Creates an instance of the repository type's class by reflection through
						// its no-argument constructor; any failure, including a class that cannot
						// be loaded, is printed and nothing is added.
						ConnectionData connectionData = (ConnectionData)Class.forName( repositoryType.getConnectionDataClass()).newInstance();
						connectionData.setConnectionName( "New " + repositoryType.getName() );
						storeListModel.addElement( connectionData );
						// Selecting the new entry scrolls it into view and triggers the selection
						// listener, which shows the details card loaded with it; the added event
						// is fired only after that.
						getStoreList().setSelectedValue( connectionData, true );
						changeHelper.fireConnectionDataAdded(connectionData);
					} catch( Exception e ) {
						e.printStackTrace();
					}
				}
			});
		}
		return addStoreButton;
	}
	
	private JScrollPane getStoreScrollPane( ) {
		if( storeScrollPane == null ) {
			storeScrollPane = new JScrollPane();
			storeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			storeScrollPane.setViewportView(getStoreList());
			storeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}
		return storeScrollPane;
	}
	
	private JList getStoreList( ) {
		if( storeList == null ) {
			storeListModel = new DefaultListModel();
			storeList = new JList( storeListModel );
			storeList.addListSelectionListener( new ListSelectionListener() {
				// Keeps the right side in step with the selection. A selected index shows the
				// details card with that entry loaded, no selection shows the blank card, and the
				// remove button is enabled only while something is selected.
				public void valueChanged(ListSelectionEvent event) {
					int index = getStoreList().getSelectedIndex( );
					CardLayout layout = (CardLayout)getRightPanel().getLayout();
					if( index >= 0 ) {
						layout.show(rightPanel, getDetailsPanel().getName() );
						getDetailsPanel().setConnectionData( (ConnectionData)storeListModel.get(index) );
					} else {
						layout.show(rightPanel, getBlankPanel().getName() );
					}
					getRemoveStoreButton().setEnabled( index >= 0 );
				}
			});
		}
		return storeList;
	}
	
	private JSplitPane getSplitPane( ) {
		if( splitPane == null ) {
			splitPane = new JSplitPane();
			splitPane.setDividerLocation(200);
			splitPane.setDividerSize(10);
			splitPane.setLeftComponent(getLeftPanel());
			splitPane.setRightComponent(getRightPanel());
			splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		}
		return splitPane;
	}

	private JPanel getLeftPanel( ) {
		if( leftPanel == null ) {
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints21.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints21.gridwidth = 3;
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.gridy = 1;
			gridBagConstraints21.weightx = 1.0;
			gridBagConstraints21.weighty = 1.0;
			gridBagConstraints21.fill = java.awt.GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints32.gridy = 0;
			gridBagConstraints32.gridx = 2;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.insets = new Insets(5, 5, 5, 0);
			gridBagConstraints22.gridy = 0;
			gridBagConstraints22.gridx = 1;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.fill = java.awt.GridBagConstraints.NONE;
			leftPanel = new JPanel();
			leftPanel.setLayout(new GridBagLayout());
			leftPanel.setPreferredSize(new Dimension(400, 200));
			// storeLabel must already exist here, which is why initialize creates it before asking
			// for the split pane.
			leftPanel.add(storeLabel, gridBagConstraints12);
			leftPanel.add(getRemoveStoreButton(), gridBagConstraints22);
			leftPanel.add(getAddStoreButton(), gridBagConstraints32);
			leftPanel.add(getStoreScrollPane(), gridBagConstraints21);
		}
		return leftPanel;
	}

	private ConnectionDetailsPanel getDetailsPanel( ) {
		if( detailsPanel == null ) {
			// Starts with no data; the selection listener loads an entry whenever one is selected.
			detailsPanel = new ConnectionDetailsPanel(changeHelper, null);
			detailsPanel.setName("detailsPanel");
		}
		return detailsPanel;
	}

	private JPanel getRightPanel( ) {
		if( rightPanel == null ) {
			rightPanel = new JPanel( );
			CardLayout layout = new CardLayout();
			rightPanel.setLayout(layout);
			// Cards are keyed by the component names set in getDetailsPanel and getBlankPanel, and
			// the selection listener uses the same names to switch between them; the blank card
			// shows until something is selected.
			rightPanel.add(getDetailsPanel(), getDetailsPanel().getName());
			rightPanel.add(getBlankPanel(), getBlankPanel().getName());
			layout.show(rightPanel, getBlankPanel().getName());
		}
		return rightPanel;
	}

	private JPanel getBlankPanel( ) {
		if( blankPanel == null ) {
			blankPanel = new JPanel( );
			blankPanel.setLayout(new GridBagLayout());
			blankPanel.setName("blankPanel");
		}
		return blankPanel;
	}


	public void connectionDataAdded( ConnectionData connectionData ) {
		// We add it to the list in the add/remove buttons, so nothing to do here 
	}

	public void connectionDataModified( ConnectionData connectionData ) {
		// The details panel edits the list's own object in place, so putting the same object back
		// at its index only makes the model fire a contents-changed event, and the list repaints
		// the entry with its new name. Objects that indexOf cannot find in this list are ignored.
		int index = storeListModel.indexOf(connectionData);
		if( index != -1 ) {
			storeListModel.setElementAt(connectionData, index);
		}
	}

	public void connectionDataRemoved( ConnectionData connectionData ) {
		// We removed it from the list in the add/remove buttons, so nothing to do here 
	}

}
