/*
 * Shows one query call as a grid: the method name with an open bracket, one row per parameter, a
 * closing bracket, a "Returned" heading and the result. The panel must sit directly inside a
 * JTabbedPane, because setTransaction casts its parent and adds an XML tab there for each
 * parameter whose link starts with "Output/". Each setTransaction call first removes the rows and
 * tabs left by the previous call, then rebuilds them. Parameter names and links come from a
 * properties resource, and TabURL labels jump to the linked tab.
 */
package com.vallavio.aberdeen.interop.tools.query;

import com.vallavio.aberdeen.util.swing.URLLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.xml.rpc.holders.StringHolder;

/**
 * The overview for the Output tabbed panel.
 */
public final class OutputOverviewPanel extends JPanel
{
	private static final long serialVersionUID = -7560627474027884630L;

	/**
	 * Row 0 holds the method label and open bracket, so parameter rows start at 1.
	 */
	private static final int FIRST_PARAM_ROW = 1;
	private static final int FIRST_PARAM_COL = 0;

	private JLabel methodLabel = null;

	/**
	 * Keys have the form "<typeName>.<index>.name" and "<typeName>.<index>.url", read by
	 * setTransaction.
	 */
	private static Properties overviewProperties = new Properties();

	static
	{
		try
		{
			// A missing resource makes getResourceAsStream return null and load throw; the catch
			// leaves the map empty, so every lookup gives null and each parameter takes the
			// plain-label branch.
			overviewProperties.load(OutputOverviewPanel.class.getResourceAsStream("OutputOverviewPanel.properties"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private JLabel openBracketLabel = null;
	/**
	 * Both lists are rebuilt on every setTransaction. overviewRows holds rows added to this
	 * panel, xmlPanels holds tabs added to the parent tabbed pane.
	 */
	private Vector<Component> overviewRows = new Vector<Component>();
	/**
	 * Components are tracked here so the next setTransaction can remove exactly what this one
	 * added, from this panel and from the parent tabbed pane.
	 */
	private Vector<Component> xmlPanels = new Vector<Component>();

	/**
	 * This is the default constructor
	 */
	public OutputOverviewPanel()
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
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		// Column 2 follows the method label, which spans columns 0 and 1 of row 0.
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.gridy = 0;
		openBracketLabel = new JLabel();
		openBracketLabel.setText("(");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = FIRST_PARAM_COL;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridy = 0;
		methodLabel = new JLabel();
		methodLabel.setText("method");
		methodLabel.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 14));
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = FIRST_PARAM_COL;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.insets = new Insets(5, 5, 0, 0);
		gridBagConstraints3.gridy = 0;
		this.setSize(300, 200);
		this.setLayout(new GridBagLayout());
		this.add(methodLabel, gridBagConstraints);
		this.add(openBracketLabel, gridBagConstraints1);
	}

	/**
	 * Set the query transaction to show.
	 * 
	 * @param transaction
	 */
	public final void setTransaction(QueryTransaction transaction)
	{
		// Without this clearing, each new transaction would stack its rows below the old ones and
		// add duplicate XML tabs.
		while (overviewRows.size() > 0)
			super.remove(overviewRows.remove(overviewRows.size() - 1));
		// The parent must be a JTabbedPane or this cast throws ClassCastException.
		JTabbedPane tabbedPane = (JTabbedPane) getParent();
		while (xmlPanels.size() > 0)
			tabbedPane.remove(xmlPanels.remove(xmlPanels.size() - 1));
		String typeName = transaction.getTypeName();
		// When no parameters are stored, only the closing bracket and result rows are built.
		Object parameters[] = (Object[]) transaction
				.getProperty(QueryTransaction.PROPERTY_CALL_PARAMETERS);
		Object result = transaction
				.getProperty(QueryTransaction.PROPERTY_CALL_RESULT);
		String errorMsg = (String) transaction
				.getProperty(QueryTransaction.PROPERTY_CALL_ERROR_MSG);
		methodLabel.setText(typeName);
		int row = FIRST_PARAM_ROW;
		if (parameters != null)
		{
			int paramCount = parameters.length;
			for (int p = 0; p < paramCount; p++)
			{
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = FIRST_PARAM_COL;
				gridBagConstraints.gridy = row;
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				gridBagConstraints.insets = new Insets(5, 50, 0, 0);
				JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				// For example, typeName "GetCap" and p = 0 look up "GetCap.0.name" and
				// "GetCap.0.url".
				String paramName = overviewProperties.getProperty(typeName
						+ "." + p + ".name");
				String paramUrl = overviewProperties.getProperty(typeName + "."
						+ p + ".url");
				// Out parameters are stored as StringHolder instances, so this type test chooses
				// the "out" or "in" prefix.
				boolean isOut = (parameters[p] instanceof StringHolder);
				if (paramUrl != null)
				{
					// Param Panel
					panel.add(new JLabel("(" + (isOut ? "out " : "in ")));
					panel.add(new TabURL(paramUrl, paramName));
					panel.add(new JLabel(")"));
					// A link such as "Output/X" splits into ["Output", "X"] and adds a tab titled
					// "X" showing that parameter's XML; an "Input/..." link gets only the
					// clickable label.
					String pu[] = paramUrl.split("/");
					if (pu.length == 2 && pu[0].equals("Output"))
					{
						XMLPanel xmlPanel = new XMLPanel();
						// Disabling makes the XML text read-only and turns off its format button.
						xmlPanel.setEnabled(false);
						if (parameters[p] instanceof String)
							// Actual param.
							xmlPanel.setXML((String) parameters[p]);
						else if (parameters[p] instanceof StringHolder)
							// Return value.
							xmlPanel.setXML(((StringHolder) parameters[p]).value);
						// The tab title equals the link's second segment, which is what
						// TabURL.launchURL matches against.
						tabbedPane.add(pu[1], xmlPanel);
						xmlPanels.add(xmlPanel);
					}
				}
				else
				{
					// Builds a label like (in name) "value", taking the value from the holder for
					// out parameters.
					StringBuffer paramLabel = new StringBuffer();
					paramLabel.append("(");
					if (isOut)
						paramLabel.append("out ");
					else
						paramLabel.append("in ");
					paramLabel.append(paramName);
					paramLabel.append(") ");
					paramLabel.append('"');
					if (parameters[p] instanceof StringHolder)
						paramLabel.append(((StringHolder) parameters[p]).value);
					else
						paramLabel.append(parameters[p].toString());
					paramLabel.append('"');
					panel.add(new JLabel(paramLabel.toString()));
				}
				overviewRows.add(panel);
				super.add(panel, gridBagConstraints);
				row++;
			}
		}
		// The closing bracket goes on the row after the last parameter, or on row 1 when there are
		// none.
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = FIRST_PARAM_COL;
		gridBagConstraints2.gridy = row;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		row++;
		JLabel paramEndLabel = new JLabel(")");
		super.add(paramEndLabel, gridBagConstraints2);
		overviewRows.add(paramEndLabel);
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = FIRST_PARAM_COL;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.gridy = row;
		gridBagConstraints4.insets = new Insets(20, 0, 0, 0);
		row++;
		JLabel returnedLabel = new JLabel("Returned");
		returnedLabel.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 14));
		super.add(returnedLabel, gridBagConstraints4);
		overviewRows.add(returnedLabel);
		// Result types other than the four below leave this null, so the result label shows no
		// text.
		String resultLabelString = null;
		if (result == null)
			resultLabelString = "(null)";
		else if (result instanceof String)
			resultLabelString = "(String) \"" + (String) result + "\"";
		else if (result instanceof Short)
		{
			// A Short result is a numeric code, followed by the error message in quotes when one
			// was stored.
			resultLabelString = "(Short) " + result.toString();
			if (errorMsg != null)
				resultLabelString += " \"" + errorMsg + "\"";
		}
		else if (result instanceof Exception)
			resultLabelString = "(Exception) \""
					+ result.toString() + "\"";
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.gridx = FIRST_PARAM_COL;
		gridBagConstraints5.gridy = row;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		gridBagConstraints5.insets = new Insets(5, 50, 0, 0);
		row++;
		JLabel returnedValueLabel = new JLabel(resultLabelString);
		super.add(returnedValueLabel, gridBagConstraints5);
		overviewRows.add(returnedValueLabel);
	}

	/**
	 * A label that selects a tab when clicked; its link names a top-level tab ("Input" or
	 * "Output") and a sub-tab title.
	 */
	private class TabURL extends URLLabel
	{
		private static final long serialVersionUID = 8427499564244706449L;

		/**
		 * Creates a label linking to a tab. The URL has the form
		 * "Input/&lt;tab&gt;" or "Output/&lt;tab&gt;".
		 * 
		 * @param url
		 *            the tab URL to select when the user clicks the label
		 * @param text
		 *            the text of the label.
		 */
		public TabURL(String url, String text)
		{
			super(url, text);
		}

		/**
		 * Activates the label by selecting the tab named by the URL
		 */
		@Override
		public void launchURL()
		{
			JTabbedPane mainTP = null;
			// Links without exactly one slash are ignored.
			String url_[] = url.split("/");
			if (url_.length != 2)
				return;
			if (url_[0].equals("Input"))
			{
				// Three parents up must be the top-level JTabbedPane; its tab titled "Input" is
				// searched for the first nested JTabbedPane.
				JTabbedPane topTP = (JTabbedPane) OutputOverviewPanel.this.getParent().getParent().getParent();
				int tabCount = topTP.getTabCount();
				for (int t = 0; t < tabCount; t++)
				{
					if (topTP.getTitleAt(t).equals(url_[0]))
					{
						Container transactionPanel = (Container) topTP
								.getComponentAt(t);
						int componentCount = transactionPanel.getComponentCount();
						for (int c = 0; c < componentCount; c++)
						{
							Component component = transactionPanel.getComponent(c);
							if (component instanceof JTabbedPane)
							{
								// The top-level tab is selected only once a nested tabbed pane is
								// found, so the sub-tab search below has a target.
								topTP.setSelectedIndex(t);
								mainTP = (JTabbedPane) component;
								break;
							}
						}
						break;
					}
				}
			}
			else if (url_[0].equals("Output"))
			{
				// Output links refer to tabs in this panel's own parent, the same pane
				// setTransaction adds XML tabs to.
				mainTP = (JTabbedPane) OutputOverviewPanel.this.getParent();
			}
			if (mainTP == null)
				return;
			int mainTPcount = mainTP.getTabCount();
			for (int i = 0; i < mainTPcount; i++)
			{
				// The first tab whose title equals the second segment is selected, and the label
				// is marked launched before its text is refreshed.
				if (mainTP.getTitleAt(i).equals(url_[1]))
				{
					mainTP.setSelectedIndex(i);
					launched = true;
					updateText();
					break;
				}
			}
		}
	}
}
