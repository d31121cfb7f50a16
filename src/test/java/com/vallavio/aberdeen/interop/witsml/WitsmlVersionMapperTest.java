/*
 * Converts sample WITSML 1.2.0 documents to 1.3.1 and back with WitsmlVersionMapper, then parses
 * the results with DynamicWitsmlParser to check renamed attributes and elements, changed
 * enumeration values and unit names. The forward result of the log is also run through the SAX
 * parser from getSAXParser(true), so a document it rejects fails the test.
 */
package com.vallavio.aberdeen.interop.witsml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * conversion.xsl between WITSML 1.2.0 and 1.3.1.
 */
public class WitsmlVersionMapperTest {

	/**
	 * Written in the 1.2.0 form: uidLog, nameLog, a logHeader wrapper, indexType depth and
	 * nameSource.
	 */
	static final String LOG_120 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<logs xmlns=\"http://www.witsml.org/schemas/120\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xsi:schemaLocation=\"http://www.witsml.org/schemas/120 http://www.witsml.org/schemas/120/obj_log.xsd\" version=\"1.2.0\">"
			+ "<log uidWell=\"W1\" uidWellbore=\"B1\" uidLog=\"L1\"><nameWell>Well 1</nameWell><nameWellbore>Bore 1</nameWellbore><nameLog>Depth log</nameLog>"
			+ "<logHeader><indexType>depth</indexType><startIndex uom=\"m\">100</startIndex><indexCurve>DEPT</indexCurve>"
			+ "<logCurveInfo><mnemonic>DEPT</mnemonic><unit>m</unit></logCurveInfo><logCurveInfo><mnemonic>INC</mnemonic><unit>deg</unit></logCurveInfo></logHeader>"
			+ "<logData><data>100,1.5</data><data>101,1.6</data></logData>"
			+ "<commonData><nameSource>test</nameSource></commonData></log></logs>";

	@Test
	public void log120To131() throws Exception {
		String v131 = WitsmlVersionMapper.convertTo131(LOG_120);
		// the result is a valid 1.3.1 document
		SAXParser parser = WITSMLContext.getSAXParser(true);
		// No handler is needed: the test passes this step only if the parse raises no error.
		parser.parse(new InputSource(new StringReader(v131)), (DefaultHandler) null);

		DynamicWitsmlParser reader = new DynamicWitsmlParser();
		WITSMLDocumentPart log = reader.parse(new InputSource(new StringReader(v131))).getPart("log");
		// The parser takes the version from the document it read.
		assertEquals(WITSMLContext.VERSION_1_3_1, reader.getWitsmlContext());
		assertEquals("L1", log.getAttribute("uid"));
		assertEquals("Depth log", log.getPart("name").getTextdata());
		// In 1.3.1 there is no logHeader: its children move up into log, and the index type depth
		// becomes measured depth.
		assertFalse(log.hasPart("logHeader"));
		assertEquals("measured depth", log.getPart("indexType").getTextdata());
		assertEquals(2, log.getParts("logCurveInfo").size());
		// nameSource under commonData becomes sourceName.
		assertEquals("test", log.getPart("commonData").getPart("sourceName").getTextdata());
	}

	@Test
	public void unitsAndBackTo120() throws Exception {
		String traj = "<trajectorys xmlns=\"http://www.witsml.org/schemas/120\"><trajectory uidTraj=\"T1\"><nameTraj>S</nameTraj>"
				+ "<trajectoryStation><incl uom=\"deg\">2</incl><dls uom=\"deg/30m\">1</dls><md uom=\"furlong\">3</md></trajectoryStation></trajectory></trajectorys>";
		String v131 = WitsmlVersionMapper.convertTo131(traj);
		// deg becomes dega, also inside a compound unit such as deg/30m.
		assertTrue(v131, v131.contains("<incl uom=\"dega\">2</incl>"));
		assertTrue(v131, v131.contains("<dls uom=\"dega/30m\">1</dls>"));
		// a unit neither dictionary knows is kept
		assertTrue(v131, v131.contains("<md uom=\"furlong\">3</md>"));

		// The round trip back to 1.2.0 restores uidLog, nameLog, the logHeader wrapper and
		// indexType depth.
		String v120 = WitsmlVersionMapper.convertTo120(WitsmlVersionMapper.convertTo131(LOG_120));
		WITSMLDocumentPart log = new DynamicWitsmlParser().parse(new InputSource(new StringReader(v120))).getPart("log");
		assertEquals("L1", log.getAttribute("uidLog"));
		assertEquals("Depth log", log.getPart("nameLog").getTextdata());
		assertEquals("depth", log.getPart("logHeader").getPart("indexType").getTextdata());
		assertEquals(2, log.getPart("logHeader").getParts("logCurveInfo").size());
	}
}
