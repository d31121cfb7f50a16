/*
 * Reads LAS well-log files of versions 1.2, 2.0 and 3.0 through LasParser and checks the version,
 * wrap flag, delimiter, parameters and data rows of named blocks, then opens the same files
 * through LasTreeModel to check the browsing tree. The helpers turn a classpath resource into a
 * file path, pick a block by name, and flatten a block's data into one text line per row, so each
 * data check is a single string compare. Other tests cover version 3.0 associations inside a
 * block, curves without data, refusal of a file lacking ~Version, and the sign of a small negative
 * DMS angle.
 */
package com.vallavio.aberdeen.interop.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.las.formats.DMSFormat;
import com.vallavio.aberdeen.interop.las.selector.LasTreeModel;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.junit.Test;

public class LasParserTest {

	/**
	 * The resource is looked up next to this class; getResource gives null for an absent name, so
	 * the test then stops with an exception rather than a message.
	 */
	private static String path(String name) throws Exception {
		return new File(LasParserTest.class.getResource(name).toURI()).getPath();
	}

	/**
	 * Scans the parser's blocks in order and matches names exactly, case included; fail throws, so
	 * the trailing null return is only there for the compiler.
	 */
	private static LasParser.Block block(LasParser lp, String name) {
		for (Iterator<LasParser.Block> i = lp.getBlockIterator(); i.hasNext();) {
			LasParser.Block b = i.next();
			if (b.getName().equals(name))
				return b;
		}
		fail("no block " + name);
		return null;
	}

	/** Every data row as text, values joined by spaces. */
	private static String rows(LasParser.Block b) throws Exception {
		StringBuilder sb = new StringBuilder();
		LasParser.Block.DataIterator it = b.getDataIterator();
		while (it.nextRow()) {
			for (int c = 0; c < it.getCurveCount(); c++) {
				// A CurveArray gives several values per row, read one element at a time with the
				// two-argument getter; any other curve gives a single value.
				if (it.getCurve(c) instanceof LasParser.CurveArray) {
					for (int e = 0; e < ((LasParser.CurveArray) it.getCurve(c)).size(); e++)
						sb.append(it.getCurveAsDouble(c, e)).append(' ');
				} else
					sb.append(it.getCurveAsDouble(c)).append(' ');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void readsEachVersionAndBrowsesIt() throws Exception {
		LasParser v12 = new LasParser(path("v12_wrap.las"));
		assertEquals(LasParser.VERSION_1_2, v12.getVersion());
		assertTrue(v12.isWrap());
		// 1.2 swaps value and description outside STRT/STOP/STEP/NULL.
		assertEquals("ANY OIL COMPANY INC.", ((LasParser.Parameter) v12.getWellParameters("COMP").iterator().next()).getValue());
		// The NaN in the second row is what the double getter returns for that cell; the row order
		// follows the file.
		assertEquals("1670.0 123.45 2550.0 0.45 \n1669.5 123.45 NaN 0.45 \n1669.0 123.45 2550.0 0.45 \n",
				rows(block(v12, "ascii")));

		LasParser v20 = new LasParser(path("v20.las"));
		assertEquals(LasParser.VERSION_2_0, v20.getVersion());
		assertFalse(v20.isWrap());
		assertEquals("Sample file for the tests.", v20.getComments().trim());
		assertEquals("1500.0 45.2 2450.0 \n1500.5 47.8 NaN \n1501.0 51.3 2470.0 \n", rows(block(v20, "ascii")));

		LasParser v30 = new LasParser(path("v30.las"));
		assertEquals(LasParser.VERSION_3_0, v30.getVersion());
		assertEquals(LasParser.DELIM_COMMA, v30.getDelimiter());
		assertEquals("1500.0 45.2 10.1 12.3 \n1500.5 47.8 NaN 12.9 \n1501.0 51.3 11.0 13.4 \n", rows(block(v30, "log")));

		// Each file is opened by URI string, and each must give a root with exactly one child
		// named after its data block: "log" for the 3.0 file, "ascii" for the others.
		for (String name : new String[] { "v12_wrap.las", "v20.las", "v30.las" }) {
			InteropTreeModel model = LasTreeModel.initialise(new File(path(name)).toURI().toString());
			assertNotNull(name, model);
			Object root = model.getRoot();
			assertEquals(name, 1, model.getChildCount(root));
			assertEquals(name.equals("v30.las") ? "log" : "ascii", model.getChild(root, 0).toString());
		}
	}

	@Test
	public void version3AssociationsResolveWithinTheBlock() throws Exception {
		LasParser.Block log = block(new LasParser(path("v30.las")), "log");
		LasParser.CurveObject gr = log.getCurves("GR").iterator().next();
		LasParser.ParameterObject bht = log.getParameters("BHT").iterator().next();
		// assertSame proves associations point at the very objects held in the same block: GR
		// links to the BHT parameter, and BHT links to the DEPT curve.
		assertSame(bht, gr.getAssociations());
		assertSame(log.getCurves("DEPT").iterator().next(), bht.getAssociations());
		assertEquals(2, ((LasParser.CurveArray) log.getCurves("RES").iterator().next()).size());
	}

	@Test
	public void fileWithoutAsciiHasNoData() throws Exception {
		LasParser lp = new LasParser(path("noascii.las"));
		LasParser.Block b = block(lp, "ascii");
		// The block still exists and holds curve definitions, but hasData is false because no data
		// rows were read.
		assertTrue(b.hasCurves());
		assertFalse(b.hasData());
	}

	@Test
	public void fileWithoutVersionIsRefused() throws Exception {
		try {
			new LasParser(path("noversion.las"));
			fail("a file without ~Version must be refused");
		} catch (IOException e) {
			// The message is compared word for word, so any change to the parser's wording breaks
			// this test.
			assertEquals("Unable to find section: ~Version", e.getMessage());
		}
	}

	@Test
	public void negativeAngleUnderOneDegreeKeepsItsSign() throws Exception {
		// As a number, -0 has no sign, so the minus must be taken from the text: 0 degrees plus 30
		// minutes over 60 gives -0.5.
		assertEquals(-0.5, ((Number) new DMSFormat().parseObject("-0\u00B0 30' 0\"")).doubleValue(), 1e-12);
	}
}
