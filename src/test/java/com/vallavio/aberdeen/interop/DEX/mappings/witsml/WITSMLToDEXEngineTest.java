/*
 * Converts WITSML XML resources into DEX files and checks the values read back. A test may call
 * convert several times against the same file in its temporary folder, so the later read sees what
 * every run wrote. read parses that file; rows walks the instance tree of one business object to
 * pick out the rows of one table; num unwraps a numeric attribute. Expected lengths are given in
 * metres and scaled by FT into feet.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.DEX.DEXConnectionData;
import com.vallavio.aberdeen.interop.DEX.DEXFileData;
import com.vallavio.aberdeen.interop.DEX.DEXRepositoryConnector;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** WITSML documents to a DEX file, through ConversionHelper as the program joins them. */
public class WITSMLToDEXEngineTest {

	/**
	 * Feet per metre, about 3.2808, so 1000 m is expected as 1000 * FT, about 3280.84 ft.
	 */
	private static final double FT = 1 / 0.3048;

	@ClassRule
	public static final PnsUnitsFixture units = new PnsUnitsFixture();

	/**
	 * Each test gets a fresh folder that is deleted afterwards, so DEX files from one test never
	 * feed into another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Converts the named parts (or the whole document for null) into the DEX file; returns the failure. */
	static Exception convert(String resource, String part, File dex, String... options) throws Exception {
		// The resource name is resolved against this class's package. A name that is not found
		// makes getResource return null, and the call then fails with a NullPointerException.
		WITSMLConnector source = new WITSMLConnector(
				new WITSMLConnectionData(WITSMLToDEXEngineTest.class.getResource(resource).toURI()));
		// Each connector takes its source or sink role before its connection is established.
		source.setConnectorAsSource();
		source.establishConnection();
		DEXRepositoryConnector sink = new DEXRepositoryConnector(new DEXConnectionData(dex.toURI()));
		sink.setConnectorAsSink();
		sink.establishConnection();
		WITSMLDocumentPart root = source.getWitsmlFilePart();
		Map<String, String> opts = new HashMap<String, String>();
		// Each option is "key=value", split at the first '=', so a value may itself contain '='.
		// An option with no '=' throws StringIndexOutOfBoundsException.
		for (String o : options)
			opts.put(o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
		ConversionHelper helper = new ConversionHelper(source, sink);
		// With a null part, the whole document root is the one source object. Otherwise the source
		// objects are whatever getParts returns for that name.
		helper.setSourceObjects(part == null ? Collections.singleton(root) : root.getParts(part));
		helper.setMappingOptions(opts);
		helper.setStoreObjects(true);
		// The conversion runs in the background. The loop polls every 20 ms until it stops, then
		// returns the exception it recorded, or null on success.
		helper.startConversion();
		while (helper.isConversionRunning())
			Thread.sleep(20);
		return helper.getConversionException();
	}

	/**
	 * Parses the file back into memory so the assertions see what all earlier runs stored.
	 */
	static DEXFileData read(File dex) throws Exception {
		DEXFileData data = new DEXFileData();
		data.parseURI(dex.toURI(), true);
		return data;
	}

	/** The instances under the only instance of the business object, depth first. */
	static List<ObjectInstance> rows(DEXFileData data, String bo, String table) {
		List<ObjectInstance> out = new ArrayList<ObjectInstance>();
		// Only the first instance is used. A business object with no instances makes next() throw
		// NoSuchElementException.
		Iterator i = data.getObjectDescription(bo).getInstanceIterator();
		collect((ObjectInstance) i.next(), table, out);
		return out;
	}

	/**
	 * Pre-order walk: a matching child is added before its own descendants. The walk still
	 * descends below matches, so nested rows of the same table are collected too.
	 */
	private static void collect(ObjectInstance inst, String table, List<ObjectInstance> out) {
		for (Iterator i = inst.getChildIterator(); i.hasNext();) {
			ObjectInstance child = (ObjectInstance) i.next();
			if (child.getObjectDescription().getName().equals(table))
				out.add(child);
			collect(child, table, out);
		}
	}

	static double num(ObjectInstance inst, String field) {
		// A missing attribute gives null and a NullPointerException here. A stored NaN comes back
		// as NaN, which the fracture pressure check relies on.
		return ((Double) inst.getAttribute(field)).doubleValue();
	}

	@Test
	public void trajectoryToSurveyWithErrorEllipses() throws Exception {
		File dex = new File(tmp.getRoot(), "survey.dxd");
		// The three runs write the definitive survey, a non-definitive survey and a well plan into
		// the same file.
		assertNull(convert("trajectory.xml", "trajectory", dex));
		assertNull(convert("trajectory.xml", "trajectory", dex, WITSMLToDEXEngine.OPTION_NON_DEFINITVE + "=true"));
		assertNull(convert("wellplan.xml", "trajectory", dex, WITSMLToDEXEngine.OPTION_WELLPATH_PLAN + "=true"));
		DEXFileData data = read(dex);

		List<ObjectInstance> stations = rows(data, "Survey", "STATION");
		assertEquals(2, stations.size());
		// The second station in depth-first order.
		ObjectInstance s = stations.get(1);
		assertEquals(1000 * FT, num(s, "MD"), 1e-3);
		assertEquals(90, num(s, "INCLINATION"), 1e-9);
		// 3 × 30.48 / 30 = 3.048, which is 3 degrees per 30 m restated per 100 ft, since 100 ft is
		// 30.48 m.
		assertEquals(3 * 30.48 / 30, num(s, "DLS"), 1e-6);
		// Covariance N 4, E 1, V 9 m2 heading east: across the hole the high side is vertical
		// (2 x 3 m) and the right side north (2 x 2 m); horizontally, from the azimuth, east
		// (2 x 1 m) and north (2 x 2 m) at 90 degrees.
		assertEquals(6 * FT, num(s, "ELLIPSE-ORTH-MAJ"), 1e-3);
		assertEquals(4 * FT, num(s, "ELLIPSE-ORTH-MIN"), 1e-3);
		assertEquals(0, num(s, "ELLIPSE-ORTH-ANG"), 1e-6);
		assertEquals(4 * FT, num(s, "ELLIPSE-HORZ-MAJ"), 1e-3);
		assertEquals(2 * FT, num(s, "ELLIPSE-HORZ-MIN"), 1e-3);
		assertEquals(90, num(s, "ELLIPSE-HORZ-ANG"), 1e-6);

		// The stations from the second run land under their own business object, not under Survey.
		assertEquals(2, rows(data, "Non-Definitive Surveys", "STATION").size());
		List<ObjectInstance> sections = rows(data, "Wellpath Plans", "SECTION");
		assertEquals(2, sections.size());
		assertEquals("Reservoir top", sections.get(1).getAttribute("TARGET"));
	}

	@Test
	public void lowercaseTrueNorthSetsTheAzimuthReference() throws Exception {
		File dex = new File(tmp.getRoot(), "truenorth.dxd");
		assertNull(convert("trajectory_true_north.xml", "trajectory", dex));
		assertEquals("TRUE", rows(read(dex), "Survey", "SURVEY").get(0).getAttribute("AZIMUTH-REFERENCE"));
	}

	@Test
	public void logsTubularGeometryTargetWellAndWellboreToDEX() throws Exception {
		// Eight conversions accumulate in one file. target.xml is converted whole because its part
		// name is null.
		File dex = new File(tmp.getRoot(), "objects.dxd");
		assertNull(convert("wbGeometry.xml", "wbGeometry", dex));
		assertNull(convert("log_pressure.xml", "log", dex));
		assertNull(convert("log_temperature.xml", "log", dex));
		// Converting the same log again with the additional-temperature option fills Undisturbed
		// Temperature, which is checked below.
		assertNull(convert("log_temperature.xml", "log", dex, WITSMLLogConverter.OPTION_ADDITIONAL_TEMP + "=true"));
		assertNull(convert("tubular.xml", "tubular", dex));
		assertNull(convert("target.xml", null, dex));
		assertNull(convert("well120.xml", "well", dex));
		assertNull(convert("wellbore120.xml", "wellbore", dex));
		DEXFileData data = read(dex);

		List<ObjectInstance> casings = rows(data, "Casing Scheme", "SCHEME");
		assertEquals("Liner", casings.get(1).getAttribute("TYPE"));
		assertEquals(9.625, num(casings.get(1), "NOMINAL-OD"), 1e-9);
		List<ObjectInstance> temps = rows(data, "Casing Scheme", "USER-TEMPERATURE");
		assertEquals(2, temps.size());
		assertEquals(104.0, num(temps.get(1), "TEMP"), 1e-9);
		assertEquals(104.0, num(rows(data, "Undisturbed Temperature", "ADDITIONAL-TEMP").get(1), "TEMP"), 1e-9);

		ObjectInstance pp = rows(data, "Pore Pressure", "POREPRESSURE").get(1);
		// The expected value is 10000 / 6.89475729316836, about 1450.38, where 6.89475729316836 is
		// the number of kPa in one psi.
		assertEquals(10000 / 6.89475729316836, num(pp, "PRESSURE"), 1e-3);
		assertTrue(Double.isNaN(num(rows(data, "Fracture Gradient", "FRACPRESSURE").get(1), "PRESSURE")));

		List<ObjectInstance> parts = rows(data, "Bottom Hole Assembly", "BHA_COMPONENTS");
		assertEquals("Bit", parts.get(0).getAttribute("SECTION_TYPE"));
		assertEquals("Drill Pipe", parts.get(1).getAttribute("COMPONENT_TYPE"));
		// 0.5 m in feet, about 1.6404.
		assertEquals(0.5 * FT, num(parts.get(1), "TOOL_JOINT_LENGTH"), 1e-5);
		ObjectInstance bit = rows(data, "Bit Record", "BITS").get(0);
		assertEquals("M323", bit.getAttribute("IADC-CODE"));
		assertEquals(0.5, num(bit, "NOZZLE-2"), 1e-9);

		ObjectInstance target = rows(data, "Drilling Targets", "TARGET").get(0);
		assertEquals("ELLIPSE", target.getAttribute("TYPE"));
		assertEquals(50 * FT, num(target, "ORIENTATION-RAD"), 1e-3);

		assertEquals("TW-1 Legal", rows(data, "Detail Well Information", "DETAILS").get(0).getAttribute("LEGAL-WELL-NAME"));
		assertEquals(3000 * FT, num(rows(data, "Wellbore", "WELLBORE").get(0), "BOTTOM-DEPTH"), 1e-3);
	}

	@Test
	public void pressureIsConvertedWhenTheMdCurveHasNoUnit() throws Exception {
		File dex = new File(tmp.getRoot(), "pressure.dxd");
		assertNull(convert("log_pressure_md_without_unit.xml", "log", dex));
		ObjectInstance pp = rows(read(dex), "Pore Pressure", "POREPRESSURE").get(1);
		// The depth is still scaled to feet, 980 m giving about 3215.22 ft, even though the MD
		// curve carries no unit.
		assertEquals(980 * FT, num(pp, "TRUE-VERTICAL-DEPTH"), 1e-3);
		assertEquals(10000 / 6.89475729316836, num(pp, "PRESSURE"), 1e-3);
	}

	@Test
	public void secondArcOfATargetStartsOnTheHeadingTheFirstEndsOn() throws Exception {
		File dex = new File(tmp.getRoot(), "target.dxd");
		assertNull(convert("target_arcs.xml", null, dex));
		// Two right-hand quarter circles of radius 10 m from heading north end 20 m east.
		List<ObjectInstance> points = rows(read(dex), "Drilling Targets", "TARGET-POINT");
		assertEquals(2, points.size());
		// 20 m east is about 65.62 ft in X, with Y back at 0.
		assertEquals(20 * FT, num(points.get(1), "X"), 1e-3);
		assertEquals(0, num(points.get(1), "Y"), 1e-3);
	}

	@Test
	public void witsml110SourceIsRefused() throws Exception {
		Throwable e = convert("target110.xml", null, new File(tmp.getRoot(), "refused.dxd"));
		// The message is checked on the innermost cause, however many times the engine's exception
		// has been wrapped.
		while (e.getCause() != null)
			e = e.getCause();
		assertEquals("Source Repository Version not supported by this mapping engine!!", e.getMessage());
	}
}
