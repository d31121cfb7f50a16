/*
 * Converts LAS files into WITSML 1.3.1 logs and checks the output. convert opens a LAS connector
 * on a test resource and a file WITSMLConnector of the given version as sink, then passes every
 * parsed LAS block to a ConversionHelper. It waits for the helper to stop and returns the
 * conversion exception, which is null on success. The tests reopen the written file with a
 * WITSMLConnector and read the log's index, well name, unit names, curve units and data rows; a
 * 1.4.0 sink must be refused.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.las.LasConnectionData;
import com.vallavio.aberdeen.interop.las.LasParser;
import com.vallavio.aberdeen.interop.las.LasRepositoryConnector;
import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LAS blocks to a WITSML log, units renamed through UnitManager, via ConversionHelper. */
public class LasToWitsmlEngineTest {

	/**
	 * Shared unit fixture; the unit renaming checked below relies on it.
	 */
	@ClassRule
	public static final PnsUnitsFixture units = new PnsUnitsFixture();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Exception convert(String las, File witsml, String version) throws Exception {
		// The resource is turned into a plain file path because the LAS connector is given a URI
		// with scheme "las" and that path.
		String path = new File(LasToWitsmlEngineTest.class.getResource(las).toURI()).getPath();
		LasRepositoryConnector source = new LasRepositoryConnector(new LasConnectionData(new URI("las", null, path, null)));
		source.setConnectorAsSource();
		source.establishConnection();
		WITSMLConnectionData wcd = new WITSMLConnectionData(witsml.toURI());
		// The sink version decides both what is written and whether the engine accepts the sink.
		wcd.setVersion(version);
		WITSMLConnector sink = new WITSMLConnector(wcd);
		sink.setConnectorAsSink();
		sink.establishConnection();
		List<Object> blocks = new ArrayList<Object>();
		// Every block the parser finds is one source object, so several blocks give several logs;
		// the tests read only the first.
		for (Iterator<LasParser.Block> i = source.getParser().getBlockIterator(); i.hasNext();)
			blocks.add(i.next());
		ConversionHelper helper = new ConversionHelper(source, sink);
		helper.setSourceObjects(blocks);
		// Makes the helper store the converted objects in the sink file.
		helper.setStoreObjects(true);
		helper.startConversion();
		// Polls every 20 ms until the conversion ends, with no time limit.
		while (helper.isConversionRunning())
			Thread.sleep(20);
		return helper.getConversionException();
	}

	@Test
	public void lasBlockBecomesWitsmlLog() throws Exception {
		File out = new File(tmp.getRoot(), "log.xml");
		assertNull(convert("/com/vallavio/aberdeen/interop/las/v20.las", out, "1.3.1.1"));

		WITSMLConnector conn = new WITSMLConnector(new WITSMLConnectionData(out.toURI()));
		conn.setConnectorAsSource();
		conn.establishConnection();
		// Only the first log of the written file is examined.
		WITSMLDocumentPart log = conn.getWitsmlFilePart().getParts("log").iterator().next();
		assertEquals("DEPT", log.getPart("indexCurve").getTextdata());
		assertEquals("1517 PALI", log.getPart("nameWell").getTextdata());
		// LAS "M" and "DEGC" are given their WITSML names by the unit manager.
		assertEquals("m", log.getPart("startIndex").getAttribute("uom"));
		// Curve units are renamed the same way, so the depth curve's unit is also "m".
		assertEquals("m", log.getParts("logCurveInfo").iterator().next().getPart("unit").getTextdata());
		assertEquals("degC", log.getPart("logParam").getAttribute("uom"));
		List<String> rows = new ArrayList<String>();
		for (WITSMLDocumentPart d : log.getPart("logData").getParts("data"))
			rows.add(d.getTextdata());
		// Rows keep the LAS column order, depth first. The middle row has no last value, so its
		// text is "1500.5,47.8,", and the list separator ", " after it shows as ",, ".
		assertEquals("[1500.0,45.2,2450.0, 1500.5,47.8,, 1501.0,51.3,2470.0]", rows.toString());
	}

	@Test
	public void lasCurveUnitsGetTheirWitsmlNames() throws Exception {
		File out = new File(tmp.getRoot(), "units.xml");
		assertNull(convert("/com/vallavio/aberdeen/interop/las/units.las", out, "1.3.1.1"));

		WITSMLConnector conn = new WITSMLConnector(new WITSMLConnectionData(out.toURI()));
		conn.setConnectorAsSource();
		conn.establishConnection();
		List<String> units = new ArrayList<String>();
		for (WITSMLDocumentPart c : conn.getWitsmlFilePart().getParts("log").iterator().next().getParts("logCurveInfo"))
			units.add(c.getPart("unit").getTextdata());
		// Each unit in units.las comes back under its WITSML name, in curve order.
		assertEquals("[m, gAPI, us/m, v/v, kg/m3, degC]", units.toString());
	}

	@Test
	public void witsml140SinkIsRefused() throws Exception {
		Throwable e = convert("/com/vallavio/aberdeen/interop/las/v20.las", new File(tmp.getRoot(), "refused.xml"), "1.4.0");
		// The message sits at the bottom of the cause chain, so the loop walks to the innermost
		// cause.
		while (e.getCause() != null)
			e = e.getCause();
		assertEquals("Sink Repository Version not supported by this mapping engine!!", e.getMessage());
	}
}
