package com.vallavio.aberdeen.interop.tools.query;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This is the "store" output panel, showing an overview of a
 * transaction.
 */
public final class OutputStorePanel extends JPanel implements MethodPanel
{
	private static final long serialVersionUID = 1L;

	private JTabbedPane tabbedPane = null;

	private OutputOverviewPanel overviewPanel = null;

	@Override
	public void methodPanelShutdown()
	{	
	}
	@Override
	public void methodPanelStartup(QueryTransaction transaction)
	{
		// Works because the constructor already placed the overview in tabbedPane, which
		// setTransaction needs as its parent.
		getOverviewPanel().setTransaction(transaction);
	}
	
	/**
	 * This is the default constructor
	 */
	public OutputStorePanel()
	{
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(300, 200);
		this.setLayout(new BorderLayout());
		this.add(getTabbedPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getTabbedPane()
	{
		// "Overview" is always the first tab; XML tabs for Output parameters are appended after
		// it.
		if (tabbedPane == null)
		{
			tabbedPane = new JTabbedPane();
			tabbedPane.add("Overview", getOverviewPanel());
		}
		return tabbedPane;
	}

	/**
	 * This method initializes the overview panel
	 * 
	 * @return the overview panel
	 */
	private OutputOverviewPanel getOverviewPanel()
	{
		if (overviewPanel == null)
			overviewPanel = new OutputOverviewPanel();
		return overviewPanel;
	}
}
