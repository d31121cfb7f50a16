/*
 * Fills a QueryTransaction with the call parameters, result and error message that a store call
 * records, starts OutputStorePanel on it, and inspects the tabbed pane that is its first
 * component. texts gathers the text of every label and text component, depth-first, so the checks
 * match whole strings whatever the layout.
 */
package com.vallavio.aberdeen.interop.tools.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;
import javax.xml.rpc.holders.StringHolder;

import org.junit.Test;

/**
 * The output of a store call: the overview names each parameter (OutputOverviewPanel.properties)
 * and the XML ones get a tab of their own.
 */
public class OutputStorePanelTest {

	/**
	 * A JLabel is also a Container, so its text is added first and the recursion then still walks
	 * its children.
	 */
	private static List<String> texts(Container container, List<String> out) {
		for (Component c : container.getComponents()) {
			if (c instanceof JLabel) {
				out.add(((JLabel) c).getText());
			} else if (c instanceof JTextComponent) {
				out.add(((JTextComponent) c).getText());
			}
			if (c instanceof Container) {
				texts((Container) c, out);
			}
		}
		return out;
	}

	private static JTabbedPane show(QueryTransaction transaction, OutputStorePanel panel) {
		panel.methodPanelStartup(transaction);
		// The panel's first child is cast to JTabbedPane, so a different layout fails here with a
		// ClassCastException.
		return (JTabbedPane) panel.getComponent(0);
	}

	@Test
	public void aGetFromStoreAnswerShowsItsParametersAndXml() {
		QueryTransaction transaction = new QueryTransaction(QueryTransaction.TYPE_GET_FROM_STORE);
		// the parameters as the SOAP client records a WMLS_GetFromStore call
		transaction.setProperty("call.parameter", new Object[] { "well", "<wells><well uid=\"\"/></wells>", "", "",
				new StringHolder("<wells><well uid=\"w1\"><name>Alpha</name></well></wells>"), new StringHolder("") });
		transaction.setProperty("call.result", Short.valueOf((short) 1));

		JTabbedPane tabs = show(transaction, new OutputStorePanel());
		// Besides the overview, only the two parameters holding XML text get a tab; the empty ones
		// get none.
		assertEquals(3, tabs.getTabCount());
		assertEquals("QueryIn", tabs.getTitleAt(1));
		assertEquals("XMLout", tabs.getTitleAt(2));
		List<String> overview = texts((Container) tabs.getComponentAt(0), new ArrayList<String>());
		// Inputs show as "(in <type>) "<value>"" and the result as its class and value.
		assertTrue(overview.toString(), overview.contains("(in WMLtypeIn) \"well\""));
		assertTrue(overview.toString(), overview.contains("(Short) 1"));
		String xml = texts((Container) tabs.getComponentAt(2), new ArrayList<String>()).toString();
		assertTrue(xml, xml.contains("<name>Alpha</name>"));
	}

	@Test
	public void aStoreErrorShowsItsCodeAndMessage() {
		QueryTransaction transaction = new QueryTransaction(QueryTransaction.TYPE_GET_BASE_MSG);
		transaction.setProperty("call.parameter", new Object[] { Short.valueOf((short) -1002) });
		transaction.setProperty("call.result", Short.valueOf((short) -1002));
		transaction.setProperty("call.error.msg", "Server error: The function is disabled on this server");

		JTabbedPane tabs = show(transaction, new OutputStorePanel());
		// With no XML parameter, only the overview tab is made.
		assertEquals(1, tabs.getTabCount());
		List<String> overview = texts((Container) tabs.getComponentAt(0), new ArrayList<String>());
		assertTrue(overview.toString(), overview.contains("(in ReturnValueIn) \"-1002\""));
		// On error, the message is added in quotes after the result code.
		assertTrue(overview.toString(),
				overview.contains("(Short) -1002 \"Server error: The function is disabled on this server\""));
	}
}
