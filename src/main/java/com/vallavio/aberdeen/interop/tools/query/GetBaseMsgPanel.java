/*
 * Swing panel that lets the user choose an integer message code and keeps it in the shared
 * QueryTransaction under "getBaseMsg.code". Startup binds the transaction, seeds the property with
 * 1 when it is absent, shows the stored value in the spinner and marks "ok" as the string "true".
 * The spinner's change listener writes each new value back only while a transaction is bound, and
 * shutdown clears that binding so later edits are no longer recorded.
 */
package com.vallavio.aberdeen.interop.tools.query;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GetBaseMsgPanel extends JPanel implements MethodPanel {

	private static final long serialVersionUID = 1L;
	private JLabel codeLabel = null;
	private JSpinner codeSpinner = null;
	private QueryTransaction transaction = null;
	private JLabel spacerLabel = null;

	public void methodPanelShutdown() {
		transaction = null;
	}

	public void methodPanelStartup(QueryTransaction transaction) {

		this.transaction = transaction;

		Number code = (Number) transaction.getProperty("getBaseMsg.code");

		// Only the first startup for a transaction finds no code; it is seeded with 1, the same as
		// the spinner model's initial value.
		if (code == null) {
			code = new Integer(1);
			transaction.setProperty("getBaseMsg.code", code);
		}

		getCodeSpinner().setValue(code);

		transaction.setProperty("ok", Boolean.toString(true));
	}

	public GetBaseMsgPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Column 0 holds the label, column 1 the spinner, and column 2 an empty label whose
		// weights of 1.0 take all spare space, keeping both controls at the top left.
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 2;
		gridBagConstraints5.weightx = 1.0;
		gridBagConstraints5.weighty = 1.0;
		gridBagConstraints5.gridy = 0;
		spacerLabel = new JLabel();
		spacerLabel.setText("");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.gridy = 0;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.gridy = 0;
		codeLabel = new JLabel();
		codeLabel.setText("Message Code");
		this.setSize(300, 200);
		this.setLayout(new GridBagLayout());
		this.add(codeLabel, gridBagConstraints);
		this.add(getCodeSpinner(), gridBagConstraints1);
		this.add(spacerLabel, gridBagConstraints5);
	}

	/**
	 * This method initializes codeSpinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getCodeSpinner() {
		// Lazily built; called from both initialize and startup, and it returns the same instance
		// each time.
		if (codeSpinner == null) {
			// Initial value 1, range 0 to 1000 inclusive, step 1.
			codeSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 1000, 1));
			codeSpinner.setPreferredSize(new Dimension(75, 19));
			codeSpinner.setMaximumSize(new Dimension(Short.MAX_VALUE, 19));
			codeSpinner.setMinimumSize(new Dimension(75, 19));
			codeSpinner.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {

					// The null check keeps edits made before startup or after shutdown out of any
					// transaction.
					if (transaction != null) transaction.setProperty("getBaseMsg.code",
							codeSpinner.getValue());

				}
			});
		}
		return codeSpinner;
	}
}
