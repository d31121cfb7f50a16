/*
 * Exercises the Curve inner class and the private checkFields of the user defined log editor. It
 * runs them on an instance made without a constructor, and uses reflection to set only the private
 * fields that this code reads.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.CurveDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.DefaultListModel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Reopening a saved user defined log: copyFromConfig makes a Curve from each stored definition,
 * and Save's copyToConfig writes it back into that same definition with toDefinition. The
 * editor is a JDialog, which cannot be built headless, so its outer instance is allocated
 * without a constructor; Curve uses nothing of it.
 */
public class SwingUserDefinedLogConfigUITest {

	private static SwingUserDefinedLogConfigUI editor() throws Exception {
		// Unsafe.allocateInstance creates the object without running any constructor, so every
		// field stays null or zero. A test that reaches a field not set here fails with a
		// NullPointerException.
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (SwingUserDefinedLogConfigUI) ((sun.misc.Unsafe) f.get(null)).allocateInstance(SwingUserDefinedLogConfigUI.class);
	}

	/** A curve from 0 to 100 in steps of 1; DEPTH is the reference. */
	private static CurveDefinition definition(String name, String units) {
		// Only DEPTH is marked as the reference curve; every curve shares the same range and step.
		CurveDefinition def = new CurveDefinition(name);
		def.setReference(name.equals("DEPTH"));
		def.setMinValue(0.0);
		def.setMaxValue(100.0);
		def.setStepValue(1.0);
		def.setUnits(units);
		return def;
	}

	@Test
	public void reopenedCurveKeepsItsUnits() throws Exception {
		SwingUserDefinedLogConfigUI ui = editor();
		CurveDefinition def = definition("DEPTH", "m");
		// Curve is an inner class, so it needs the outer instance. The same definition is read and
		// then written back, and its units must survive the round trip.
		ui.new Curve(def).toDefinition(def);
		assertEquals("m", def.getUnits());
	}

	/**
	 * Save's checkFields on a log with DEPTH in m (reference), TEMP in degC and GR in gAPI: every
	 * unit is in the WITSML 1.3.1 unit dictionary, so the log is accepted.
	 */
	@Test
	public void saveAcceptsGammaRayInGapi() throws Exception {
		SwingUserDefinedLogConfigUI ui = editor();
		// Each pair is a private field name and its text; each field gets a new JTextField that
		// holds that text.
		String[][] texts = { { "nameTextField", "UDL" }, { "wellTextField", "W1" }, { "wellboreTextField", "WB1" }, { "logTextField", "L1" }, { "updateTextField", "60" } };
		for (String[] text : texts) {
			Field t = SwingUserDefinedLogConfigUI.class.getDeclaredField(text[0]);
			t.setAccessible(true);
			t.set(ui, new JTextField(text[1]));
		}
		// A raw DefaultListModel of Curve items, put in place of the editor's curve list.
		DefaultListModel curves = new DefaultListModel();
		String[][] curveUnits = { { "DEPTH", "m" }, { "TEMP", "degC" }, { "GR", "gAPI" } };
		for (String[] cu : curveUnits)
			curves.addElement(ui.new Curve(definition(cu[0], cu[1])));
		Field model = SwingUserDefinedLogConfigUI.class.getDeclaredField("curvesListModel");
		model.setAccessible(true);
		model.set(ui, curves);
		Method checkFields = SwingUserDefinedLogConfigUI.class.getDeclaredMethod("checkFields");
		checkFields.setAccessible(true);
		// invoke returns the boxed result, and true means the log is accepted.
		assertTrue((Boolean) checkFields.invoke(ui));
	}
}
