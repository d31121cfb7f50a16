/*
 * Copies a WITSML resource into a temp file, hands its URI to WITSMLTester.validateConnectionData,
 * and then reads the tester's private Swing fields by reflection to check the validation labels,
 * the chosen stylesheet and schema, and the page in the XSL tab. Because validation changes
 * user.dir, each test puts back the value captured when its instance was built.
 */
package com.vallavio.aberdeen.interop.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

/**
 * The WITSML tester checks a local file against its version's schema and shows it through the
 * version's stylesheet; an invalid file shows the validation error.
 */
public class WITSMLTesterTest {

	/**
	 * JUnit builds a new instance for each test, so this holds user.dir as it was before that test
	 * ran.
	 */
	private final String userDir = System.getProperty("user.dir");

	@After
	public void restoreUserDir() {
		// the tester points user.dir at the checked file's folder
		System.setProperty("user.dir", userDir);
	}

	/**
	 * createTempFile already creates the empty file, so the copy needs REPLACE_EXISTING; otherwise
	 * Files.copy would throw FileAlreadyExistsException.
	 */
	private static WITSMLConnectionData file(String name) throws Exception {
		File file = File.createTempFile("witsmltester", ".xml");
		file.deleteOnExit();
		Files.copy(WITSMLTesterTest.class.getResourceAsStream(name), file.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return new WITSMLConnectionData(new URI(file.toURI().toString()));
	}

	/**
	 * Reads a private field by its name, so renaming the field in WITSMLTester makes this throw
	 * NoSuchFieldException.
	 */
	private static Object field(WITSMLTester tester, String name) throws Exception {
		Field f = WITSMLTester.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(tester);
	}

	/** The text shown in the XSL tab: the page the stylesheet made, or the error report. */
	private static String xslPage(WITSMLTester tester) throws Exception {
		// Takes the first JEditorPane inside xslBrowser and reads the file its page URL names, so
		// the page must be a file URL; the bytes are decoded with the default charset.
		JEditorPane pane = editor((Container) field(tester, "xslBrowser"));
		return new String(Files.readAllBytes(new File(pane.getPage().toURI()).toPath()));
	}

	/**
	 * Depth-first in component order, returning the first match, or null if there is none.
	 */
	private static JEditorPane editor(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JEditorPane) {
				return (JEditorPane) c;
			}
			if (c instanceof Container) {
				JEditorPane e = editor((Container) c);
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	@Test
	public void aValidFileIsShownThroughItsStylesheet() throws Exception {
		WITSMLTester tester = new WITSMLTester();
		tester.validateConnectionData(file("well131.xml"));
		assertEquals("Yes", ((JLabel) field(tester, "xmlValueLabel")).getText());
		assertEquals("Yes", ((JLabel) field(tester, "xslValueLabel")).getText());
		// The stylesheet and the schema are named by paths relative to the version folder 131.
		assertEquals("131/well.xsl", ((JLabel) field(tester, "stylesheetValueLabel")).getText());
		assertEquals("131/obj_well.xsd", ((JList) field(tester, "schemaList")).getModel().getElementAt(0));
		String page = xslPage(tester);
		assertTrue(page, page.contains("Test Well 1") && page.contains("North Field"));
	}

	@Test
	public void anInvalidFileShowsItsError() throws Exception {
		WITSMLTester tester = new WITSMLTester();
		tester.validateConnectionData(file("invalid_well131.xml"));
		assertEquals("No", ((JLabel) field(tester, "xmlValueLabel")).getText());
		assertEquals("No", ((JLabel) field(tester, "xslValueLabel")).getText());
		String page = xslPage(tester);
		// The error page must carry the line number, the offending text and the last valid element
		// of the invalid file.
		assertTrue(page, page.contains("lineNumber=5") && page.contains("bogus")
				&& page.contains("lastValidElement=country"));
	}
}
