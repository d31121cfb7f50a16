/*
 * Form that shows and edits one ConnectionData: editable name and description fields, a read-only
 * store text, and a button that opens a selection dialog to pick the store. Typing in the name or
 * description writes the text straight into the current ConnectionData, marks the panel modified
 * and fires the change through the shared ConnectionChangeHelper, so other listeners can refresh.
 * setConnectionData loads another object into the same fields and clears the modified flag. What
 * the store button does depends on the runtime type of the current data, WDS or WITSML.
 */
package com.vallavio.aberdeen.interop.tools.stores;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ConnectionDetailsPanel extends JPanel {

	private static final long serialVersionUID = 1174566612610337169L;
	
	private JLabel nameLabel = null;
	private JTextField nameTextField = null;
	private JLabel descriptionLabel = null;
	private JTextField descriptionTextField = null;
	private JLabel storeLabel = null;
	private JTextField storeTextField = null;
	private JButton storeButton = null;

	
	/**
	 * Shared with the owning view; every edit made in this panel is fired through it as a
	 * modification event.
	 */
	private ConnectionChangeHelper changeHelper;
	/**
	 * The object being edited, possibly null; the document listeners read it on every text change.
	 */
	private ConnectionData connectionData;
	private boolean editable = true;
	/**
	 * Set by the first text edit that differs from the stored value; cleared only by
	 * setConnectionData or an explicit setModified call.
	 */
	private boolean modified;

	
	/**
	 * initialize lays out the components that setConnectionData then fills; passing null leaves
	 * all three fields empty.
	 */
	public ConnectionDetailsPanel( ConnectionChangeHelper changeHelper, ConnectionData connectionData ) {
		this.changeHelper = changeHelper;
		initialize();
		setConnectionData(connectionData);
	}
	

	/**
	 * Lays out a three-row grid with name in row 0, description in row 1 and store in row 2.
	 * Labels sit in column 0, text fields in column 1 with weightx 1.0 so they take any extra
	 * width, and the store button sits alone in column 2.
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 2;
		gridBagConstraints21.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints21.insets = new Insets(0, 5, 5, 5);
		gridBagConstraints21.gridy = 2;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.gridx = 1;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints.gridy = 2;
		storeLabel = new JLabel();
		storeLabel.setText("Store");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.gridy = 1;
		gridBagConstraints5.weightx = 1.0;
		gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints5.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints5.gridx = 1;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints4.gridy = 1;
		descriptionLabel = new JLabel();
		descriptionLabel.setText("Description");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints3.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints3.gridx = 1;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints2.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints2.gridy = 0;
		nameLabel = new JLabel();
		nameLabel.setText("Name");
		this.setSize(343, 242);
		this.setLayout(new GridBagLayout());
		this.add(nameLabel, gridBagConstraints2);
		this.add(getNameTextField(), gridBagConstraints3);
		this.add(descriptionLabel, gridBagConstraints4);
		this.add(getDescriptionTextField(), gridBagConstraints5);
		this.add(storeLabel, gridBagConstraints);
		this.add(getStoreTextField(), gridBagConstraints1);
		this.add(getStoreButton(), gridBagConstraints21);
	}

	/**
	 * Created lazily. Its listener copies each text change into the current ConnectionData and
	 * fires a modification only when the text differs from the stored name, so writing back an
	 * identical value fires nothing.
	 */
	private JTextField getNameTextField( ) {
		if( nameTextField == null ) {
			nameTextField = new JTextField();
			nameTextField.getDocument().addDocumentListener( new DocumentListener() {
				public void changedUpdate( DocumentEvent e ) { checkText(); }
				public void insertUpdate( DocumentEvent e    ) { checkText(); }
				public void removeUpdate( DocumentEvent e    ) { checkText(); }
				private void checkText( ) {
					if( ! connectionData.getConnectionName().equals( nameTextField.getText() ) ) {
						if( ! isModified() ) 
							setModified(true);
						connectionData.setConnectionName( nameTextField.getText() );
						changeHelper.fireConnectionDataModified(connectionData);
					}
				}
			});
		}
		return nameTextField;
	}
	
	/**
	 * Same pattern as the name field, applied to the description.
	 */
	private JTextField getDescriptionTextField( ) {
		if( descriptionTextField == null ) {
			descriptionTextField = new JTextField();
			descriptionTextField.getDocument().addDocumentListener( new DocumentListener() {
				public void changedUpdate( DocumentEvent e ) { checkText(); }
				public void insertUpdate( DocumentEvent e    ) { checkText(); }
				public void removeUpdate( DocumentEvent e    ) { checkText(); }
				private void checkText( ) {
					if( ! connectionData.getConnectionDescription().equals( descriptionTextField.getText() ) ) {
						if( ! isModified() ) 
							setModified(true);
						connectionData.setConnectionDescription( descriptionTextField.getText() );
						changeHelper.fireConnectionDataModified(connectionData);
					}
				}
			});
		}
		return descriptionTextField;
	}
	
	/**
	 * Read-only: the store can be changed only through the button next to it.
	 */
	private JTextField getStoreTextField( ) {
		if( storeTextField == null ) {
			storeTextField = new JTextField();
			storeTextField.setEditable( false );
		}
		return storeTextField;
	}
	
	/**
	 * The two selection dialogs are fields of the listener, so each is built on the first click
	 * that needs it and then reused on every later click.
	 */
	private JButton getStoreButton( ) {
		if( storeButton == null ) {
			storeButton = new JButton();
			storeButton.setText("...");
			storeButton.setPreferredSize(new Dimension(26, 26));
			storeButton.addActionListener( new ActionListener() {
				WDSSelectionDialog   wdsDialog    = null;
				WITSMLSelectionDialog witsmlDialog = null;
				public void actionPerformed(ActionEvent event) {
					Dialog dlg = null;
					// Walks up the parent chain to find the enclosing Dialog, which becomes the
					// owner of the selection dialog; if there is none, dlg stays null.
					Component c = ConnectionDetailsPanel.this;
					while( c != null ) {
						if( c instanceof Dialog ) {
							dlg = (Dialog)c;
							break;
						}
						c = c.getParent();
					}
					// For WDS data, the chosen data item is handed to the connection data and a
					// modification is fired; if getDataItem returns null, the data is left as it
					// was.
					if( connectionData instanceof WDSConnectionData )  {
						WDSConnectionData connectionData = (WDSConnectionData)ConnectionDetailsPanel.this.connectionData;
						if( wdsDialog == null ) {
							wdsDialog = new WDSSelectionDialog(dlg, -1);
							wdsDialog.setTitle("Select WDS Data Item");
						}
						wdsDialog.setSelection( -1, connectionData.getURL() );
						wdsDialog.setVisible(true);
						WDSDataItem item = wdsDialog.getDataItem();
						if( item != null ) {
							connectionData.getURL(item);
							changeHelper.fireConnectionDataModified(connectionData);
						}
						
					} else if ( connectionData instanceof WITSMLConnectionData ) {
						WITSMLConnectionData connectionData = (WITSMLConnectionData)ConnectionDetailsPanel.this.connectionData;
						if( witsmlDialog == null ) 
							witsmlDialog = new WITSMLSelectionDialog(dlg);
						// The current URL is preselected. When the dialog returns a URL, the
						// stored user name and password are cleared before the new URL is set, and
						// any exception from these setters is printed and otherwise ignored.
						witsmlDialog.setSelection( connectionData.getURL() );
						witsmlDialog.setVisible(true);
						String url = witsmlDialog.getURL();
						if( url != null ) {
							try {
								connectionData.setUserName( null );
								connectionData.setPassword( null );
							    connectionData.setURL( url );
							} catch( Exception e ) {
								e.printStackTrace();
							}
						}
					}
					// Refreshes the store text after every click, including when nothing was
					// selected.
					getStoreTextField().setText( getStoreName(connectionData) );
				}
			});
		}
		return storeButton;
	}

	
	public final boolean isEditable( ) {
		return editable;
	}
	
	/**
	 * The store text field stays read-only either way; only the button follows the flag.
	 */
	public final void setEditable( boolean editable ) {
		this.editable = editable;
		getNameTextField(       ).setEditable( editable );
		getDescriptionTextField().setEditable( editable );
		getStoreButton(         ).setEnabled ( editable );
	}
	
	public final boolean isModified( ) {
		return modified;
	}
	
	public final void setModified( boolean modified ) {
		this.modified = modified;
	}
	
	public final ConnectionData getConnectionData( ) {
		return connectionData;
	}
	
	/**
	 * connectionData is assigned first because setText triggers the document listeners, which read
	 * it. setModified(false) comes last, so the writes those listeners make while the fields are
	 * filled do not leave the panel flagged as modified.
	 */
	public final void setConnectionData( ConnectionData connectionData ) {
		this.connectionData = connectionData;
		if( connectionData == null ) {
			getNameTextField(       ).setText( null );
			getDescriptionTextField().setText( null );
			getStoreTextField(      ).setText( null );
		} else {
			getNameTextField(       ).setText( connectionData.getConnectionName(       ) );
			getDescriptionTextField().setText( connectionData.getConnectionDescription() );
			getStoreTextField(      ).setText( getStoreName(connectionData) );
		}
		setModified(false);
	}


	/**
	 * For WDS data, builds a label from the ID map. The prefix is the first key found in the order
	 * log, set, well, study, and it is followed by the study value and the host name. For example,
	 * an ID with keys study=S1 and well=W3 on host h gives "Well (S1@h)". If no key matches, the
	 * prefix is empty, and a WDS object with no ID yields null. Any other type uses its display
	 * URL.
	 */
	private final String getStoreName( ConnectionData connectionData ) {
		if( connectionData instanceof WDSConnectionData ) {
			if( connectionData.getID() != null ) {
				Map<String, String> id = connectionData.getID();
				String prefix = "";
				if( id.containsKey("log") ) {
					prefix = "Log";
				} else if( id.containsKey("set") ) {
					prefix = "Set";
				} else if( id.containsKey("well") ) {
					prefix = "Well";
				} else if( id.containsKey("study") ) {
					prefix = "Study";
				}
				return prefix + " (" + id.get("study") + "@" + connectionData.getHostName() + ")";
			} else {
				return null;
			}
		} else {
			return connectionData.getDisplayURL();
		}
	}

}
