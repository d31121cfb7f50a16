/*
 * Checks what WITSMLWriter emits for parsed documents. A single type becomes a plain plural
 * document in schema element order. Documents of different types printed in one batch are merged
 * into one WITSMLComposite nested as well, wellbore, then object sets. writeDocuments or close
 * ends a batch, and the StringWriter's text is then checked with string searches.
 */
package com.vallavio.aberdeen.interop.witsml;

import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Writing parsed objects back out, alone and as a composite.
 */
public class WITSMLWriterTest {

	/**
	 * The station lists azi before md, the reverse of schema order, so the output order shows
	 * whether the writer reorders children.
	 */
	private static final String TRAJ = "<trajectorys xmlns=\"http://www.witsml.org/schemas/131\">"
			+ "<trajectory uidWell=\"W1\" uidWellbore=\"B1\" uid=\"T1\"><name>Survey</name>"
			+ "<trajectoryStation uid=\"S1\"><azi uom=\"dega\">45</azi><md uom=\"m\">100</md></trajectoryStation></trajectory></trajectorys>";
	/**
	 * Shares well W1 and wellbore B1 with TRAJ, so both objects land under one wellbore in the
	 * composite.
	 */
	private static final String TARGET = "<targets xmlns=\"http://www.witsml.org/schemas/131\">"
			+ "<target uidWell=\"W1\" uidWellbore=\"B1\" uid=\"TG1\"><name>Top</name></target></targets>";
	/**
	 * The 1.2.0 form uses uidWell/uidWellbore attributes and nameWell/nameWellbore elements.
	 */
	private static final String WELL_120 = "<wells xmlns=\"http://www.witsml.org/schemas/120\">"
			+ "<well uidWell=\"W1\"><nameWell>Well A</nameWell></well></wells>";
	private static final String WELLBORE_120 = "<wellbores xmlns=\"http://www.witsml.org/schemas/120\">"
			+ "<wellbore uidWell=\"W1\" uidWellbore=\"B1\"><nameWellbore>Main</nameWellbore></wellbore></wellbores>";

	private static WITSMLDocumentPart parse(String xml) {
		return new DynamicWitsmlParser().parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void oneTypeInSchemaOrder() throws Exception {
		StringWriter out = new StringWriter();
		WITSMLWriter writer = new WITSMLWriter(out, WITSMLContext.VERSION_1_3_1, true, true, false, true);
		writer.printDocument(parse(TRAJ));
		writer.close();
		String xml = out.toString();
		// The output opens with the XML declaration and a plural root in the 1.3.1 namespace.
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><trajectorys xmlns=\"http://www.witsml.org/schemas/131\""));
		assertTrue(xml, xml.contains("xsi:schemaLocation=\"http://www.witsml.org/schemas/131 http://www.witsml.org/schemas/131/obj_trajectory.xsd\""));
		// md comes before azi in the schema
		assertTrue(xml, xml.indexOf("<md") < xml.indexOf("<azi"));
	}

	@Test
	public void twoTypesMakeAComposite() throws Exception {
		StringWriter out = new StringWriter();
		WITSMLWriter writer = new WITSMLWriter(out, WITSMLContext.VERSION_1_3_1, true, false, false, true);
		writer.printDocument(parse(TARGET));
		writer.printDocument(parse(TRAJ));
		writer.close();
		String xml = out.toString();
		assertTrue(xml, xml.startsWith("<WITSMLComposite"));
		// The well and wellbore are known only from the uids on the target and trajectory, so
		// their names come out as unknown; the target set precedes the trajectory set.
		assertTrue(xml, xml.contains("<well uid=\"W1\"><name>unknown</name><wellboreSet><wellbore uid=\"B1\"><name>unknown</name><targetSet><target uid=\"TG1\"><name>Top</name></target></targetSet><trajectorySet>"));
	}

	@Test
	public void aWellAndItsWellboreMakeAComposite() throws Exception {
		StringWriter out = new StringWriter();
		WITSMLWriter writer = new WITSMLWriter(out, WITSMLContext.VERSION_1_2_0, true, false, false, true);
		writer.printDocument(parse(WELL_120));
		writer.printDocument(parse(WELLBORE_120));
		writer.close();
		String xml = out.toString();
		assertTrue(xml, xml.startsWith("<WITSMLComposite"));
		// The 1.2.0 wellbore is nested in the well's wellboreSet, and the bare <wellbore> tag
		// carries no attributes there.
		assertTrue(xml, xml.contains("<wellboreSet><wellbore>"));
	}

	@Test
	public void aBatchOfOneTypeAfterACompositeIsNoComposite() throws Exception {
		StringWriter out = new StringWriter();
		WITSMLWriter writer = new WITSMLWriter(out, WITSMLContext.VERSION_1_3_1, true, false, false, true);
		writer.printDocument(parse(TARGET));
		writer.printDocument(parse(TRAJ));
		// writeDocuments ends the first batch, so the trajectory printed after it is written on
		// its own.
		writer.writeDocuments();
		writer.printDocument(parse(TRAJ));
		writer.close();
		String xml = out.toString();
		// Equal first and last indexes mean exactly one composite, and the last trajectorys root
		// comes after that composite closes.
		assertTrue(xml, xml.indexOf("<WITSMLComposite") == xml.lastIndexOf("<WITSMLComposite"));
		assertTrue(xml, xml.lastIndexOf("<trajectorys") > xml.indexOf("</WITSMLComposite>"));
	}
}
