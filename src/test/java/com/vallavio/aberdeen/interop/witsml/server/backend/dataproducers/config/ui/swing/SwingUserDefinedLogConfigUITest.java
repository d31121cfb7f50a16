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

	@Test
	public void reopenedCurveKeepsItsUnits() throws Exception {
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		SwingUserDefinedLogConfigUI ui = (SwingUserDefinedLogConfigUI) ((sun.misc.Unsafe) f.get(null)).allocateInstance(SwingUserDefinedLogConfigUI.class);
		CurveDefinition def = new CurveDefinition("DEPTH");
		def.setReference(true);
		def.setMinValue(0.0);
		def.setMaxValue(100.0);
		def.setStepValue(1.0);
		def.setUnits("m");

		ui.new Curve(def).toDefinition(def);
		assertEquals("m", def.getUnits());
	}

	/**
	 * Save's checkFields on a log with DEPTH in m (reference), TEMP in degC and GR in gAPI: every
	 * unit is in the WITSML 1.3.1 unit dictionary, so the log is accepted.
	 */
	@Test
	public void saveAcceptsGammaRayInGapi() throws Exception {
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		SwingUserDefinedLogConfigUI ui = (SwingUserDefinedLogConfigUI) ((sun.misc.Unsafe) f.get(null)).allocateInstance(SwingUserDefinedLogConfigUI.class);
		String[][] texts = { { "nameTextField", "UDL" }, { "wellTextField", "W1" }, { "wellboreTextField", "WB1" }, { "logTextField", "L1" }, { "updateTextField", "60" } };
		for (String[] text : texts) {
			Field t = SwingUserDefinedLogConfigUI.class.getDeclaredField(text[0]);
			t.setAccessible(true);
			t.set(ui, new JTextField(text[1]));
		}
		DefaultListModel curves = new DefaultListModel();
		String[][] curveUnits = { { "DEPTH", "m" }, { "TEMP", "degC" }, { "GR", "gAPI" } };
		for (String[] cu : curveUnits) {
			CurveDefinition def = new CurveDefinition(cu[0]);
			def.setReference(cu[0].equals("DEPTH"));
			def.setMinValue(0.0);
			def.setMaxValue(100.0);
			def.setStepValue(1.0);
			def.setUnits(cu[1]);
			curves.addElement(ui.new Curve(def));
		}
		Field model = SwingUserDefinedLogConfigUI.class.getDeclaredField("curvesListModel");
		model.setAccessible(true);
		model.set(ui, curves);
		Method checkFields = SwingUserDefinedLogConfigUI.class.getDeclaredMethod("checkFields");
		checkFields.setAccessible(true);
		assertTrue((Boolean) checkFields.invoke(ui));
	}
}
