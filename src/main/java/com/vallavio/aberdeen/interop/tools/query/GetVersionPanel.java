/*
 * Empty panel for a method with no parameters. Startup only marks "ok" in the transaction as the
 * string "true", and shutdown has nothing to release because no transaction reference is kept.
 */
package com.vallavio.aberdeen.interop.tools.query;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

public final class GetVersionPanel extends JPanel implements MethodPanel {

	private static final long serialVersionUID = -6503561784687026536L;

	public GetVersionPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(300, 200);
		this.setLayout(new GridBagLayout());
	}

	public void methodPanelShutdown() {
		// NOP
	}

	public void methodPanelStartup(QueryTransaction transaction) {
		transaction.setProperty("ok", Boolean.toString(true));
	}
}
