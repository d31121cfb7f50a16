/*
 * Swing panel for choosing one of the WITSMLContext.VERSIONS entries and storing it, as its
 * toString form, in the shared QueryTransaction under "getCap.context". Startup binds the
 * transaction and resolves the stored string with WITSMLContext.getContext. It selects the result,
 * or nothing if the lookup throws, and then marks "ok" as the string "true". The combo box's item
 * listener mirrors every later selection change into the transaction, removing the property when
 * nothing is selected, and shutdown drops the transaction so the listener stops writing.
 */
package com.vallavio.aberdeen.interop.tools.query;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * getCap request panel.
 * 
 */
public final class GetCapPanel extends JPanel implements MethodPanel {

	private static final long serialVersionUID = -302234774026899539L;
	private JLabel contextLabel = null;
	private JComboBox contextComboBox = null;
	private JLabel spacerLabel = null;
	private QueryTransaction transaction = null;

	/**
	 * Default Swing Constructor.
	 */
	public GetCapPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Both the combo box in column 1 and this empty spacer in column 2 have weightx 1.0, so
		// spare width is split between them while the spacer alone takes spare height.
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.weighty = 1.0;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.fill = GridBagConstraints.NONE;
		gridBagConstraints4.gridy = 0;
		spacerLabel = new JLabel();
		spacerLabel.setText("");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints1.gridx = 1;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(7, 5, 0, 0);
		gridBagConstraints.gridy = 0;
		contextLabel = new JLabel();
		contextLabel.setText("Context");
		this.setSize(300, 200);
		this.setLayout(new GridBagLayout());
		this.add(contextLabel, gridBagConstraints);
		this.add(getContextComboBox(), gridBagConstraints1);
		this.add(spacerLabel, gridBagConstraints4);
	}

	/**
	 * This method initializes contextComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getContextComboBox() {
		if (contextComboBox == null) {
			contextComboBox = new JComboBox();
			contextComboBox.setPreferredSize(new Dimension(31, 19));
			contextComboBox.setPreferredSize(new Dimension(200, 20));
			contextComboBox.setMinimumSize(new Dimension(200, 20));
			contextComboBox.setToolTipText("Witsml Version To Enquire About");
			contextComboBox.setMaximumSize(new Dimension(Short.MAX_VALUE, 20));
			// Registered before the items are added, while transaction is still null, so building
			// the list writes nothing.
			contextComboBox.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {

					if (transaction != null) {

						// Every item added is a WITSMLContext, so the cast holds; the result is
						// null when the selection has been cleared.
						WITSMLContext val = (WITSMLContext) contextComboBox.getSelectedItem();

						if (val == null) {
							// The property is removed rather than set to an empty value, so a
							// later startup reads null for it.
							transaction.removeProperty("getCap.context");
						}
						else {
							transaction.setProperty("getCap.context", val.toString());
						}
					}
				}
			});
			WITSMLContext[] witsmlversions = WITSMLContext.VERSIONS;
			for (int i = 0; i < witsmlversions.length; i++) {
				contextComboBox.addItem(witsmlversions[i]);
			}
			contextComboBox.setSelectedItem(null);
		}
		return contextComboBox;
	}

	/**
	 * Release the transaction reference.
	 */
	public void methodPanelShutdown() {

		this.transaction = null;
	}

	public void methodPanelStartup(QueryTransaction transaction) {

		this.transaction = transaction;

		String context = (String) transaction.getProperty("getCap.context");

		WITSMLContext val = null;

		// Any exception from the lookup, including for an absent property, leaves val null and the
		// combo box unselected.
		try {
			val = WITSMLContext.getContext(context);
		}
		catch (Exception e) {
			// missing or unknown context leaves the selection empty
		}

		getContextComboBox().setSelectedItem(val);

		transaction.setProperty("ok", Boolean.toString(true));
	}
}
