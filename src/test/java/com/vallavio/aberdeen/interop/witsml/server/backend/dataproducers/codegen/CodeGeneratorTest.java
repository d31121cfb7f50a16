/*
 * Runs the model code generator end to end on a small inline schema and checks its output. The
 * generate helper writes the schema into a temporary folder and calls CodeGenerator.main with
 * key=value arguments while it captures System.out. The tests then read Well.java,
 * WITSMLModel.java and hibernate.hbm.xml from the output folder and compile the sources with the
 * system Java compiler, so a pass means the output is valid Java and not just text with the
 * expected parts. The last test drives PGModelGenerator directly to check its error reports.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.codegen;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLObject;

public class CodeGeneratorTest
{
	/**
	 * The smallest schema the checks need: a wells container, two string enumerations, a double
	 * measure with a required uom attribute, and a well with a required name, three optional
	 * elements and a uid attribute. The measure is what yields the two-argument setter asserted
	 * below.
	 */
	private static final String XSD =
		"<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns='urn:w' targetNamespace='urn:w'>\n" +
		" <xsd:element name='wells' type='obj_wells'/>\n" +
		" <xsd:complexType name='obj_wells'><xsd:sequence><xsd:element name='well' type='obj_well' maxOccurs='unbounded'/></xsd:sequence></xsd:complexType>\n" +
		" <xsd:simpleType name='WellStatus'><xsd:restriction base='xsd:string'><xsd:enumeration value='active'/><xsd:enumeration value='drilling'/></xsd:restriction></xsd:simpleType>\n" +
		" <xsd:simpleType name='lengthUom'><xsd:restriction base='xsd:string'><xsd:enumeration value='m'/><xsd:enumeration value='ft'/></xsd:restriction></xsd:simpleType>\n" +
		" <xsd:complexType name='lengthMeasure'><xsd:simpleContent><xsd:extension base='xsd:double'><xsd:attribute name='uom' type='lengthUom' use='required'/></xsd:extension></xsd:simpleContent></xsd:complexType>\n" +
		" <xsd:complexType name='obj_well'><xsd:sequence>\n" +
		"  <xsd:element name='name' type='xsd:string'/>\n" +
		"  <xsd:element name='groundElevation' type='lengthMeasure' minOccurs='0'/>\n" +
		"  <xsd:element name='statusWell' type='WellStatus' minOccurs='0'/>\n" +
		"  <xsd:element name='dTimSpud' type='xsd:dateTime' minOccurs='0'/>\n" +
		" </xsd:sequence><xsd:attribute name='uid' type='xsd:string'/></xsd:complexType>\n" +
		"</xsd:schema>\n";

	/**
	 * Each test gets a fresh folder. newFolder throws when the name already exists, so generate
	 * can be called only once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs even after a failure, so DOM implementation lookups in later tests in this JVM are not
	 * steered by the generator's setting.
	 */
	@After
	public void clearRegistryProperty()
	{
		// the generator sets this JVM-wide property
		System.clearProperty(DOMImplementationRegistry.PROPERTY);
	}

	/** Runs CodeGenerator main on XSD into out, with any further arguments, and returns what it printed. */
	private String generate(File out, String... more) throws Exception
	{
		File schema = tmp.newFolder("schema");
		Files.write(new File(schema, "obj_well.xsd").toPath(), XSD.getBytes("UTF-8"));
		// The schema argument is a folder plus a file-name regular expression whose escaped dot
		// matches only a literal dot. copyOf pads the three fixed arguments with nulls up to the
		// final length and arraycopy fills the tail, so one extra argument gives four. The quoted
		// package still comes out as gen.model in the mapping.
		String[] args = java.util.Arrays.copyOf(new String[] {"schema=" + schema.getPath() + "/obj_.*\\.xsd", "output=" + out.getPath(), "pkg='gen.model'"}, 3 + more.length);
		System.arraycopy(more, 0, args, 3, more.length);
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			CodeGenerator.main(args);
		} finally {
			// Restored in finally so a failing main does not leave System.out redirected for later
			// tests.
			System.setOut(stdout);
		}
		return printed.toString();
	}

	@Test
	public void generatesCompilableModelClassesAndHibernateMapping() throws Exception
	{
		File out = tmp.newFolder("out");
		String printed = generate(out);
		// The captured log is the failure message; trim drops the trailing line break before the
		// Done. check.
		assertTrue(printed, printed.trim().endsWith("Done."));

		String well = new String(Files.readAllBytes(new File(out, "Well.java").toPath()), "UTF-8");
		// With no baseClass argument the generated class extends WITSMLObject and imports it by
		// its full name.
		assertTrue(well.contains("import " + WITSMLObject.class.getName() + ";"));
		assertTrue(well.contains("public class Well extends WITSMLObject {"));
		assertTrue(well.contains("public final void setGroundElevation(double groundElevation,LengthUom groundElevationUom) {"));
		assertTrue(well.contains("return \"wells\";"));
		String model = new String(Files.readAllBytes(new File(out, "WITSMLModel.java").toPath()), "UTF-8");
		// Enumerations go into WITSMLModel.java, not into files of their own.
		assertTrue(model.contains("public enum WellStatus {"));

		// Compiles against the directory or jar that WITSMLObject was loaded from, so the
		// generated import resolves.
		String classes = Paths.get(WITSMLObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// With null streams the compiler uses the standard ones. -proc:none stops annotation
		// processors from running, and a return of 0 means both files compiled.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", tmp.newFolder("classes").getPath(),
			"-proc:none", "-cp", classes, new File(out, "Well.java").getPath(), new File(out, "WITSMLModel.java").getPath());
		assertEquals(0, rc);

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// This Xerces feature stops the parser from loading the DTD named in the mapping's
		// DOCTYPE.
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document hbm = f.newDocumentBuilder().parse(new File(out, "hibernate.hbm.xml"));
		assertEquals("gen.model", hbm.getDocumentElement().getAttribute("package"));
		assertEquals("uuid", ((org.w3c.dom.Element)hbm.getElementsByTagName("generator").item(0)).getAttribute("class"));
		// This schema gives five property elements; changing XSD changes the count.
		assertEquals(5, hbm.getElementsByTagName("property").getLength());
	}

	@Test
	public void anInterfaceBaseClassIsImportedAndTheClassCompiles() throws Exception
	{
		File out = tmp.newFolder("out");
		generate(out, "baseClass=java.io.Serializable");
		String well = new String(Files.readAllBytes(new File(out, "Well.java").toPath()), "UTF-8");
		// For an interface base class the generator writes implements, not extends.
		assertTrue(well, well.contains("public class Well implements Serializable {"));
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", tmp.newFolder("classes").getPath(),
			"-proc:none", new File(out, "Well.java").getPath(), new File(out, "WITSMLModel.java").getPath());
		assertEquals(0, rc);
	}

	@Test
	public void rejectsBadPackagesAndSchemaPatternsThatMatchNothing() throws Exception
	{
		File out = tmp.newFolder("out");
		Properties p = new Properties();
		p.put(WITSMLModelGenerator.BASE_CLASS, WITSMLObject.class.getName());
		p.put(WITSMLModelGenerator.OUTPUT_DIR, out.getPath());
		// out is empty, so this pattern matches no schema file.
		p.put(WITSMLModelGenerator.SCHEMA_FILES, out.getPath() + "/.*\\.xsd");
		p.put(WITSMLModelGenerator.PACKAGE, "gen..model");
		try {
			new PGModelGenerator().generateModel(p);
			fail();
		} catch (WITSMLModelGeneratorException e) {
			// The package error comes wrapped, with its text on the cause. It is reported even
			// though no schema exists either, so the package name is checked first.
			assertEquals("Invalid Package Name: gen..model", e.getCause().getMessage());
		}
		// With a valid package the same empty folder gives the schema error, whose text is on the
		// exception itself.
		p.put(WITSMLModelGenerator.PACKAGE, "gen.model");
		try {
			new PGModelGenerator().generateModel(p);
			fail();
		} catch (WITSMLModelGeneratorException e) {
			assertEquals("No schemas found", e.getMessage());
		}
	}
}
