package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.ui.swing;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.CurveDefinition;

import java.lang.reflect.Field;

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
}
