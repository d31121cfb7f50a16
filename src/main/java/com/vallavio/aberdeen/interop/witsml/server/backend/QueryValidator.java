/*
 * Validates incoming WITSML query XML. A static initialiser parses every obj_ and cs_ .xsd file in
 * a fixed schema directory into knownStructures once, when the class is first used. validateQuery
 * then parses the query, rejects it unless its root element name matches the element name declared
 * by a loaded obj_ schema, and finally runs a Xerces schema-validating SAX parse that throws on
 * the first validity error.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class QueryValidator {

	/**
	 * Holds one WITSMLDocumentPart tree per schema file that parsed, each tagged with its file
	 * name as descriptor; it is filled only by the static block and read only by
	 * locateSchemaByName.
	 */
	static Vector knownStructures;

	// WITSML schema files location
	static {

		knownStructures = new Vector();

		// Read schema location parameter
		String schemaLocation = "/root/code/schema";
		
		File schemaLocationDir = null;
		if (
			(schemaLocation == null) || 
			(! ((schemaLocationDir = new File(schemaLocation)).isDirectory()))
		) {
		}

		// Build a list of known structures
		File[] schema_files = schemaLocationDir.listFiles(
								new FileFilter() {
									public boolean accept(File pathname) {
										return (pathname != null) && (pathname.getPath().toLowerCase().endsWith(".xsd"));
									}
								}
								);

		// With no .xsd files found, knownStructures stays empty and every later validateQuery call
		// fails with "Unrecognised query object".
		if ((schema_files == null) || (schema_files.length == 0)) {
			// No schema files available; no structures are known
		} else {
			DynamicWitsmlParser parser = new DynamicWitsmlParser();
			for (int i = 0; i < schema_files.length; i++) {
				File schema_file = schema_files[i];
				WITSMLDocumentPart knownStructure = null;

				// We only read "cs_" and "obj_" files, anything else is secondary (such as complex datatypes)
				if (schema_file.getName().toLowerCase().startsWith("obj_") || schema_file.getName().toLowerCase().startsWith("cs_")) {
					try {
						knownStructure = parser.parse(new InputSource(new FileReader(schema_file)));
						knownStructure.setDescriptor(schema_file.getName());
						knownStructures.add(knownStructure);
					} catch (Exception x) {
						// A schema that fails to parse is reported on standard output and skipped;
						// loading carries on with the next file.
						System.out.println("schema object parsing failed (" + schema_file.getName() + "): " + x.getMessage());
					}
				}
			}
		}

	}

	public static String query_caps = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><capServers xmlns=\"http://www.witsml.org/schemas/120\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.witsml.org/schemas/120 http://www.witsml.org/schemas/120/obj_capServer.xsd\" version=\"1.2.0\"><capServer apiVers=\"1.2.0\"><contact><minge/><name>Alex Sample</name><email>alex.sample@mail.example</email><phone>01234 567890</phone></contact><description>Example Server</description><name>ExampleServer</name><vendor>ExampleVendor</vendor><version>1.2.0.1</version><function name=\"GetCap\"><dataObject>capServer</dataObject></function><function name=\"GetFromStore\" apiVers=\"1.2.0\"><dataObject>well</dataObject><dataObject>wellbore</dataObject><dataObject>log</dataObject><dataObject>trajectory</dataObject>                             <dataObject>trajectoryStation</dataObject>                      <dataObject>bhaRun</dataObject>                 <dataObject>fluidsReport</dataObject>                   <dataObject>formationMarker</dataObject>                        <dataObject>mudLog</dataObject>                 <dataObject>rig</dataObject>                    <dataObject>tubular</dataObject>                        <dataObject>wbGeometry</dataObject>             </function>             <function name=\"GetBaseMsg\"/>           <function name=\"GetVersion\"/>   </capServer></capServers>";
	public static String query_wells = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wells  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"file:///root/code/schema\" xsi:schemaLocation=\"file:///root/code/schema file:///root/code/schema/obj_well.xsd\"><well uidWell=\"\"><fannybaws/><nameWell/><field/><block/><operator/><numLicense/><statusWell/><purposeWell/><dTimSpud/><location><latitude/><longitude/><xCoord/><yCoord/></location><dtmPermToWellhead/><dtmPermanent/><numAPI/><operator/></well></wells>";
	public static String query_wellbores = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wellbores xmlns=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.witsml.org/schemas/120 http://www.witsml.org/schemas/120/obj_wellbore.xsd\"><wellbore uidWell=\"3IKWQ8\" uidWellbore=\"\"><nameWell/><nameWellbore/><nameParentWellbore/><uidParentWellbore/><typeWellbore/><statusWellbore/><shape/><dTimKickoff/><mdPlanned/><mdKickoff/><tvdPlanned/><tvdCurrent/></wellbore></wellbores>";
	public static String query_good = "<wells xsi:schemaLocation=\"file:///root/code/schema/obj_well.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><well></well></wells>";
	public static String query_bad = "<wells><well></well></wells>";

	/**
	 * Returns the tree built by DynamicWitsmlParser; the SAX pass at the end produces nothing and
	 * only serves to throw on invalid input.
	 */
	public static WITSMLDocumentPart validateQuery(String aQueryXML) throws Exception {

		DynamicWitsmlParser parser = new DynamicWitsmlParser();
		WITSMLDocumentPart rv = null;

		// Attempt to parse the query into the parser
		try {
			rv = parser.parse(new InputSource(new StringReader(aQueryXML)));
		} catch (Exception x) {
			// The parser's message is kept, but the original exception and its stack trace are
			// dropped.
			throw new Exception("Unable to parse query: " + x.getMessage());
		}
		
		// Locate the known schema matching the root object of the query
		WITSMLDocumentPart schema = locateSchemaByName(rv.getName());
		// The located schema acts only as a gate: the SAX parse below is not given it, so
		// validation relies on the schemas Xerces itself resolves for the document, such as
		// through its xsi:schemaLocation hints.
		if (schema == null) {
			throw new Exception("Unrecognised query object: " + rv.getName());
		}
		
		// Perform schema validation
		SAXParser saxParser = new SAXParser();
		// Enabling both validation features makes Xerces validate against XML Schema rather than
		// only check well-formedness.
		saxParser.setFeature("http://xml.org/sax/features/validation", true);
		saxParser.setFeature("http://apache.org/xml/features/validation/schema", true);
		// Any DOCTYPE declaration in the query makes the parse fail outright, so no DTD is read.
		saxParser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// Only error is overridden to throw; warnings are still ignored by DefaultHandler, and
		// fatal errors such as malformed XML already throw from DefaultHandler.fatalError, so the
		// first validity error aborts the parse.
		saxParser.setErrorHandler(new DefaultHandler() {
			public void error(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		saxParser.parse(new InputSource(new StringReader(aQueryXML)));

		return rv;
		
	}

	/**
	 * Linear scan in knownStructures order, which follows listFiles order and so is unspecified;
	 * the first obj_ schema whose declared element name equals the argument wins, e.g. a query
	 * rooted at wells matches an obj_ schema whose element part has name "wells".
	 */
	private static WITSMLDocumentPart locateSchemaByName(String aSchemaName) {
		WITSMLDocumentPart rv = null;
		for (Iterator i = knownStructures.iterator(); i.hasNext();) {
			WITSMLDocumentPart schemaPart = (WITSMLDocumentPart)i.next();
			// cs_ schemas are loaded but never returned, since only descriptors starting with obj_
			// are considered.
			if ((schemaPart.getDescriptor() != null) && (schemaPart.getDescriptor().startsWith("obj_"))) {
				String currentName = null;
				try {
					// A schema with no usable element name leaves currentName null, and
					// equals(null) is false, so that schema is passed over instead of failing the
					// whole lookup.
					currentName = SchemaExaminer.getSchemaName(schemaPart);
				} catch (Exception ignore) {
				}
				if (aSchemaName.equals(currentName)) {
					rv = schemaPart;
					break;
				}
			}
		}
		// null means no match; validateQuery turns that into an exception.
		return rv;	
	}
}
