/*
 * Checks the WITSML version contexts: each one in VERSIONS must resolve its namespace, schemas,
 * stylesheets and core property resources, and the validating SAX parser it supplies must accept
 * and reject tubular documents against the 1.3.1 and 1.2.0 schemas. It also checks that a
 * trajectory stylesheet renders HTML, and that the attribute order regenerated from the 1.3.1
 * schemas equals the shipped attributeOrder.properties. The tubulars helper builds a document
 * whose schemaLocation points at the version's obj_tubular.xsd, and validate parses it with the
 * parser from getSAXParser(true).
 */
package com.vallavio.aberdeen.interop.witsml.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.SAXParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The version contexts, their schemas and the tools built on them.
 */
public class WITSMLContextTest {

	/**
	 * Gives each test a fresh directory for the regenerated attributeOrder.properties, and JUnit
	 * deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String tubulars(String version, String body) {
		String ns = "http://www.witsml.org/schemas/" + version;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tubulars xmlns=\"" + ns + "\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:schemaLocation=\"" + ns + " " + ns + "/obj_tubular.xsd\">" + body + "</tubulars>";
	}

	/**
	 * Returns normally when the document passes; the tests rely on a schema violation surfacing
	 * from this parser as a SAXParseException.
	 */
	private void validate(String xml) throws Exception {
		SAXParser parser = WITSMLContext.getSAXParser(true);
		parser.parse(new InputSource(new StringReader(xml)), (DefaultHandler) null);
	}

	@Test
	public void everyVersionLoadsItsResources() throws Exception {
		for (WITSMLContext context : WITSMLContext.VERSIONS) {
			assertTrue(context.getXmlnsWitsml().startsWith("http://www.witsml.org/schemas/"));
			// getXSD builds the schema path from the context's xsi location plus "/obj_" and the
			// type and ".xsd", as the log case shows.
			assertEquals(context.getXsiLocation() + "/obj_log.xsd", context.getXSD("log"));
			// Every listed object type must have a schema resource in every version, including
			// realtime and capServer.
			for (String type : new String[] { "well", "wellbore", "trajectory", "log", "target", "tubular", "wbGeometry", "mudLog", "realtime", "capServer" }) {
				assertNotNull(context + " " + type, context.getXSDStreamForType(type));
			}
			assertNotNull(context.getXSLStreamForType("trajectory"));
			assertNotNull(context.getCoreStream("compositeOrder.properties"));
			Properties order = new Properties();
			order.load(context.getCoreStream("attributeOrder.properties"));
			// A property value gives the position of an attribute, and dTimStn comes first, at
			// position "0", in every version.
			assertEquals("0", order.getProperty("trajectoryStation.dTimStn"));
		}
		// A comma-separated version list resolves to a single context; for "1.2.0,1.3.1" that
		// context is 1.3.1.
		assertEquals(WITSMLContext.VERSION_1_3_1, WITSMLContext.getContext("1.2.0,1.3.1"));
	}

	@Test
	public void validAndInvalidDocuments() throws Exception {
		// A minimal 1.3.1 tubular with uid, name and one component passes.
		validate(tubulars("131", "<tubular uidWell=\"W1\" uidWellbore=\"B1\" uid=\"T1\"><name>BHA 1</name>"
				+ "<tubularComponent uid=\"C1\"><typeTubularComp>bit</typeTubularComp><sequence>1</sequence><od uom=\"in\">8.5</od></tubularComponent></tubular>"));
		// 1.2.0 uses uidTubularAssy and nameTubularAssy where 1.3.1 uses uid and name.
		validate(tubulars("120", "<tubular uidWell=\"W1\" uidWellbore=\"B1\" uidTubularAssy=\"T1\"><nameTubularAssy>BHA 1</nameTubularAssy></tubular>"));
		// Each of these must be rejected: an undeclared element, a non-numeric measure, a name
		// placed after the components, and a 1.3.1 element name in a 1.2.0 document.
		String[] invalid = {
				tubulars("131", "<tubular uid=\"T1\"><name>BHA 1</name><colour>red</colour></tubular>"),
				tubulars("131", "<tubular uid=\"T1\"><tubularComponent><od uom=\"in\">wide</od></tubularComponent></tubular>"),
				tubulars("131", "<tubular uid=\"T1\"><tubularComponent/><name>after the components</name></tubular>"),
				// 1.2.0 names the tubular nameTubularAssy
				tubulars("120", "<tubular uidTubularAssy=\"T1\"><name>BHA 1</name></tubular>") };
		// Any exception other than SAXParseException fails the test as an error rather than
		// counting as a rejection.
		for (String xml : invalid) {
			try {
				validate(xml);
				fail("valid: " + xml);
			} catch (SAXParseException expected) {
			}
		}
	}

	@Test
	public void objectStylesheets() throws Exception {
		java.net.URL xsl = WITSMLContext.class.getResource("v131/stylesheets/trajectory.xsl");
		// The transformer is built from the 1.3.1 trajectory stylesheet found beside the context
		// class, with the 1.3.1 context passed along.
		javax.xml.transform.Transformer transformer = com.vallavio.aberdeen.interop.WITSMLSubscription.ui.descriptionPanels.StylesheetCache
				.newTransformer(xsl, WITSMLContext.VERSION_1_3_1);
		java.io.StringWriter html = new java.io.StringWriter();
		transformer.transform(new javax.xml.transform.stream.StreamSource(new StringReader(
				"<trajectorys xmlns=\"http://www.witsml.org/schemas/131\"><trajectory uid=\"T1\"><name>Survey</name><mdMx uom=\"m\">200</mdMx></trajectory></trajectorys>")),
				new javax.xml.transform.stream.StreamResult(html));
		// The heading joins the object type and its name, and a measure prints as value, space,
		// uom: 200 and m give "200 m".
		assertTrue(html.toString(), html.toString().contains("<h2>trajectory Survey</h2>"));
		assertTrue(html.toString(), html.toString().contains("<td>200 m</td>"));
	}

	@Test
	public void attributeOrderFromTheSchemas() throws Exception {
		File out = folder.newFile("attributeOrder.properties");
		// The first argument is a regular expression over schema file paths, so every obj_*.xsd of
		// 1.3.1 is read; the result goes to the temporary file.
		new AttributeOrderParser("src/main/resources/com/vallavio/aberdeen/interop/witsml/context/v131/schema/obj_.*\\.xsd",
				out.getPath()).parse();
		Properties written = new Properties();
		written.load(new FileInputStream(out));
		Properties shipped = new Properties();
		shipped.load(WITSMLContext.VERSION_1_3_1.getCoreStream("attributeOrder.properties"));
		// Regenerating from the schemas must reproduce the shipped file exactly, so editing either
		// one alone breaks this test.
		assertEquals(shipped, written);
		assertEquals("1", written.getProperty("well.nameLegal"));
	}
}
