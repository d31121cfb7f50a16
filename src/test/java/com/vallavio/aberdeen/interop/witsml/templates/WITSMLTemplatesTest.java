/*
 * Builds query templates with WITSMLTemplates and the per-type template classes, parses each one
 * back with DynamicWitsmlParser, and checks the result. It checks the plural root, the object
 * element, the namespace and version, and the uid attributes for versions 1.2.0 and 1.3.1.
 */
package com.vallavio.aberdeen.interop.witsml.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Query templates for each object type and version.
 */
public class WITSMLTemplatesTest {

	/**
	 * The root of each template is expected to be the type plus "s", for example mudLog gives
	 * mudLogs.
	 */
	private static final String[] TYPES = { "well", "wellbore", "trajectory", "log", "target", "tubular", "wbGeometry", "mudLog", "realtime" };

	private static WITSMLDocumentPart parse(String template) {
		return new DynamicWitsmlParser().parse(new InputSource(new StringReader(template)));
	}

	@Test
	public void everyTypeAndVersion() throws Exception {
		for (WITSMLContext context : new WITSMLContext[] { WITSMLContext.VERSION_1_2_0, WITSMLContext.VERSION_1_3_1 }) {
			for (String type : TYPES) {
				// realtime takes its uids from a subscription or a realtime part; the basic one has none
				String template = type.equals("realtime") ? RealtimeTemplates.createBasicRealtimeTemplate(context)
						: WITSMLTemplates.createTemplate(type, null, context, true);
				WITSMLDocumentPart doc = parse(template);
				assertNotNull(context + " " + type + ": " + template, doc);
				assertEquals(type + "s", doc.getName());
				assertTrue(doc.hasPart(type));
				assertTrue(template.contains("xmlns=\"" + context.getXmlnsWitsml() + "\""));
			}
		}
	}

	@Test
	public void wellAndWellboreTemplatesNameTheirObjects() throws Exception {
		WITSMLContext v131 = WITSMLContext.VERSION_1_3_1;
		WITSMLContext v120 = WITSMLContext.VERSION_1_2_0;
		// the wellbores of a well, as the tree asks for them
		WITSMLDocumentPart well = parse("<wells xmlns=\"http://www.witsml.org/schemas/131\"><well uid=\"W7\"><name>Seven</name></well></wells>").getPart("well");
		WITSMLDocumentPart wellbore = parse(WellboreTemplates.wellboreTemplate(well, v131, null, false)).getPart("wellbore");
		assertEquals("W7", wellbore.getAttribute("uidWell"));
		assertEquals("", wellbore.getAttribute("uid"));
		assertTrue(wellbore.hasPart("name"));

		// In 1.2.0 the well is identified by a uidWell attribute and nameWell instead of uid and
		// name.
		WITSMLDocumentPart well120 = parse("<wells><well uidWell=\"W8\"><nameWell>Eight</nameWell></well></wells>").getPart("well");
		wellbore = parse(WellboreTemplates.wellboreTemplate(well120, v120, null, true)).getPart("wellbore");
		assertEquals("W8", wellbore.getAttribute("uidWell"));
		assertTrue(wellbore.hasPart("nameWellbore") && wellbore.hasPart("uidParentWellbore"));

		// given properties name the object, whatever part is passed
		Properties props = new Properties();
		// The uid property overrides the uid of the passed wellbore part, so the well template
		// names W9.
		props.put("uid", "W9");
		WITSMLDocumentPart queried = parse(WellTemplates.wellTemplate(wellbore, v131, props, false)).getPart("well");
		assertEquals("W9", queried.getAttribute("uid"));
		assertEquals("1.3.1.1", parse(WellTemplates.wellTemplate(null, v131, null, false)).getAttribute("version"));
	}

	@Test
	public void targetTemplateAsksForTheSectionLocationInsideTheSection() throws Exception {
		WITSMLDocumentPart target = parse(TargetTemplates.targetTemplate(null, WITSMLContext.VERSION_1_3_1, null, true)).getPart("target");
		// Exactly one location is requested, and it sits inside targetSection.
		assertEquals(1, target.getParts("location").size());
		assertTrue(target.getPart("targetSection").hasPart("location"));
	}

	@Test
	public void targetTemplateOf120AsksForTheTargetUid() throws Exception {
		WITSMLDocumentPart target = parse(TargetTemplates.targetTemplate(null, WITSMLContext.VERSION_1_2_0, null, false)).getPart("target");
		// A 1.2.0 target template asks for the target by an empty uidTarget attribute.
		assertEquals("", target.getAttribute("uidTarget"));
	}
}
