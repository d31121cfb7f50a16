/*
 * Builds a QuerySession and a QueryTransaction holding the store properties, starts
 * InputStorePanel on the transaction, clicks its Basic button, and reads back the template the
 * panel wrote into store.template. The tests check that the object element carries its own uid and
 * its parents' uids as attributes.
 */
package com.vallavio.aberdeen.interop.tools.query;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;

import org.junit.Test;

/**
 * The store input panel: the object type and the uid rows of it and its parents (from
 * Attributes.properties) build the query template through WITSMLTemplates.
 */
public class InputStorePanelTest {

	private static String basicTemplate(String objectType, Map<String, String> uids) {
		// No connection data is given; here the session only carries properties for the panel.
		QuerySession session = new QuerySession(null);
		Map<String, TreeSet<String>> methods = new TreeMap<String, TreeSet<String>>();
		// methods maps a method name to a set of object type names; GetFromStore lists the three
		// types these tests use.
		methods.put("GetFromStore", new TreeSet<String>(java.util.Arrays.asList("log", "well", "wellbore")));
		session.setProperty("methods", methods);
		session.setProperty("context", "1.3.1.1");
		QueryTransaction transaction = new QueryTransaction(session);
		transaction.setProperty("store.objectType", objectType);
		// A copy is stored, so the caller's later puts into its own map never change a transaction
		// already built.
		transaction.setProperty("store.uids", new HashMap<String, String>(uids));

		InputStorePanel panel = new InputStorePanel();
		panel.methodPanelStartup(transaction);
		// If no button reads Basic, button returns null and the click throws a
		// NullPointerException.
		button(panel, "Basic").doClick();
		return (String) transaction.getProperty("store.template");
	}

	private static JButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText())) {
				return (JButton) c;
			}
			if (c instanceof Container) {
				JButton b = button((Container) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void aWellboreUnderItsWellIsQueriedByItsOwnUid() {
		Map<String, String> uids = new HashMap<String, String>();
		uids.put("uidWell", "w1");
		uids.put("uidWellbore", "b1");
		String template = basicTemplate("wellbore", uids);
		// Attribute order is not fixed, so either order is accepted.
		assertTrue(template, template.contains("<wellbore uid=\"b1\" uidWell=\"w1\">")
				|| template.contains("<wellbore uidWell=\"w1\" uid=\"b1\">"));
	}

	@Test
	public void aWellAloneAndALogUnderBothParents() {
		Map<String, String> uids = new HashMap<String, String>();
		uids.put("uidWell", "w1");
		String template = basicTemplate("well", uids);
		assertTrue(template, template.contains("<well uid=\"w1\">"));

		uids.put("uidWellbore", "b1");
		uids.put("uid", "l1");
		// For a log, the uid key gives the log's own uid, and uidWell and uidWellbore give its
		// parents.
		template = basicTemplate("log", uids);
		assertTrue(template, template.contains("uidWell=\"w1\"") && template.contains("uidWellbore=\"b1\"")
				&& template.contains("uid=\"l1\""));
	}
}
