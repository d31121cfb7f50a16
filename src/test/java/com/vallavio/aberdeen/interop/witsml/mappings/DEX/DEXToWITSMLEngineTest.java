package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.DEX.DEXConnectionData;
import com.vallavio.aberdeen.interop.DEX.DEXRepositoryConnector;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/** DEX business objects to WITSML files written through WITSMLWriter, via ConversionHelper. */
public class DEXToWITSMLEngineTest {

	/**
	 * The PNS units fixture runs for the whole class while the conversions take place.
	 */
	@ClassRule
	public static final PnsUnitsFixture units = new PnsUnitsFixture();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Converts the business object's instances into a new WITSML file; returns the failure. */
	private static Exception convert(String businessObject, File witsml, String version) throws Exception {
		// A null wellId leaves every instance as read.
		return convert(businessObject, witsml, version, null);
	}

	/** As above, with the business object's WellID changed first unless wellId is null. */
	private static Exception convert(String businessObject, File witsml, String version, String wellId) throws Exception {
		DEXRepositoryConnector source = new DEXRepositoryConnector(
				new DEXConnectionData(DEXToWITSMLEngineTest.class.getResource("objects.dxd").toURI()));
		// Each connector gets its role before establishConnection is called.
		source.setConnectorAsSource();
		source.establishConnection();
		WITSMLConnectionData wcd = new WITSMLConnectionData(witsml.toURI());
		wcd.setVersion(version);
		WITSMLConnector sink = new WITSMLConnector(wcd);
		sink.setConnectorAsSink();
		sink.establishConnection();
		List<Object> objects = new ArrayList<Object>();
		for (Iterator i = source.getFileData().getObjectDescription(businessObject).getInstanceIterator(); i.hasNext();)
			objects.add(i.next());
		if (wellId != null)
			((ObjectInstance) objects.get(0)).setAttribute("WellID", wellId);
		ConversionHelper helper = new ConversionHelper(source, sink);
		helper.setSourceObjects(objects);
		// With storing on, the converted objects are written to the sink file, which readBack then
		// opens.
		helper.setStoreObjects(true);
		helper.startConversion();
		// Polls every 20 ms with no time limit.
		while (helper.isConversionRunning())
			Thread.sleep(20);
		return helper.getConversionException();
	}

	/** The first object of the written document, read back by a WITSML file connector. */
	private static WITSMLDocumentPart readBack(File witsml, String objectName) throws Exception {
		WITSMLConnector conn = new WITSMLConnector(new WITSMLConnectionData(witsml.toURI()));
		conn.setConnectorAsSource();
		conn.establishConnection();
		assertEquals("1.3.1.1", conn.getDataStoreVersion().toString());
		return conn.getWitsmlFilePart().getParts(objectName).iterator().next();
	}

	@Test
	public void eachBusinessObjectBecomesWitsml131() throws Exception {
		// business object, WITSML object, part, expected text
		String[][] cases = {
				{ "Survey", "trajectory", "aziRef", "grid north" },
				{ "Non-Definitive Surveys", "trajectory", "name", "Definitive survey" },
				{ "Wellpath Plans", "trajectory", "name", "Plan 1" },
				{ "Pore Pressure", "log", "indexCurve", "DEPTH" },
				{ "Fracture Gradient", "log", "indexCurve", "DEPTH" },
				{ "Undisturbed Temperature", "log", "indexCurve", "TVD" },
				{ "Casing Scheme", "wbGeometry", "name", "DEX Casing Scheme" },
				{ "Bottom Hole Assembly", "tubular", "typeTubularAssy", "drilling" },
				{ "Drilling Targets", "target", "typeTargetScope", "ellipse" },
				{ "Wellbore", "wellbore", "name", "Main bore" } };
		for (String[] c : cases) {
			// The file name is the WITSML object plus the length of the business object name, so
			// "Survey" writes trajectory6.xml and "Casing Scheme" writes wbGeometry13.xml, the
			// files reread below; all ten names come out distinct.
			File out = new File(tmp.getRoot(), c[1] + c[0].length() + ".xml");
			// The business object name is the assertion message, so a failure names its case.
			assertNull(c[0], convert(c[0], out, "1.3.1.1"));
			assertEquals(c[0], c[3], readBack(out, c[1]).getPart(c[2]).getTextdata());
		}

		WITSMLDocumentPart station = null;
		// The loop keeps the last station of the Survey trajectory.
		for (WITSMLDocumentPart s : readBack(new File(tmp.getRoot(), "trajectory6.xml"), "trajectory").getParts("trajectoryStation"))
			station = s;
		assertEquals(1000, Double.parseDouble(station.getPart("md").getTextdata()), 1e-6);
		assertEquals("dega/m", station.getPart("rateBuild").getAttribute("uom"));
		assertEquals(0.1, Double.parseDouble(station.getPart("rateBuild").getTextdata()), 1e-9);
		WITSMLDocumentPart section = readBack(new File(tmp.getRoot(), "wbGeometry13.xml"), "wbGeometry").getParts("wbGeometrySection").iterator().next();
		// 13.375 inches times 0.0254, about 0.3397, so the section diameter must arrive in metres.
		assertEquals(13.375 * 0.0254, Double.parseDouble(section.getPart("odSection").getTextdata()), 1e-9);
	}

	@Test
	public void magneticSurveyIsWrittenAsMagneticNorthIn120() throws Exception {
		DEXRepositoryConnector source = new DEXRepositoryConnector(
				new DEXConnectionData(getClass().getResource("objects.dxd").toURI()));
		source.setConnectorAsSource();
		source.establishConnection();
		ObjectInstance survey = (ObjectInstance) source.getFileData().getObjectDescription("Survey").getInstanceIterator().next();
		((ObjectInstance) survey.getChildIterator().next()).setAttribute("AZIMUTH-REFERENCE", "MAGNETIC");
		File out = new File(tmp.getRoot(), "magnetic.xml");
		WITSMLConnectionData wcd = new WITSMLConnectionData(out.toURI());
		wcd.setVersion("1.2.0");
		WITSMLConnector sink = new WITSMLConnector(wcd);
		sink.setConnectorAsSink();
		sink.establishConnection();
		ConversionHelper helper = new ConversionHelper(source, sink);
		helper.setSourceObjects(Collections.singletonList(survey));
		helper.setStoreObjects(true);
		helper.startConversion();
		while (helper.isConversionRunning())
			Thread.sleep(20);
		assertNull(helper.getConversionException());
		// The file is parsed directly rather than through readBack, which would reject any version
		// other than 1.3.1.1.
		WITSMLDocumentPart doc = new DynamicWitsmlParser().parse(new InputSource(new FileReader(out)));
		assertEquals("Magnetic north", doc.getPart("trajectory").getPart("aziRef").getTextdata());
	}

	@Test
	public void casingSchemeOfASecondWellKeepsItsOwnWellbore() throws Exception {
		File second = new File(tmp.getRoot(), "second.xml");
		assertNull(convert("Casing Scheme", new File(tmp.getRoot(), "first.xml"), "1.3.1.1"));
		// The second conversion gives the first instance WellID B-2, and the file it writes must
		// carry B-2 as uidWellbore rather than the wellbore of the first run.
		assertNull(convert("Casing Scheme", second, "1.3.1.1", "B-2"));
		assertEquals("B-2", readBack(second, "wbGeometry").getAttribute("uidWellbore"));
	}

	@Test
	public void witsml140SinkIsRefused() throws Exception {
		// convert returns the recorded failure; the loop walks to its root cause, and a null
		// result here would end in a NullPointerException.
		Throwable e = convert("Wellbore", new File(tmp.getRoot(), "refused.xml"), "1.4.0");
		while (e.getCause() != null)
			e = e.getCause();
		assertEquals("Sink Repository Version not supported by this mapping engine!!", e.getMessage());
	}
}
