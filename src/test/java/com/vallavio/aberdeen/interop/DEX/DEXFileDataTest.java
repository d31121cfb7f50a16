/*
 * Round-trip tests of DEXFileData on the sample.dxd resource: parse it, check values, browse it as
 * a tree model, write it to a temporary file and parse that again. Two tests change a Survey
 * attribute before writing, to check that date seconds survive and that a quote is replaced. One
 * test checks the error for a table that is not declared for its business object.
 */
package com.vallavio.aberdeen.interop.DEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.DEX.selector.DEXTreeModel;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DEXFileDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Resolves next to this class on the test class path; a missing resource makes getResource
	 * return null and toURI throw NullPointerException.
	 */
	private static URI resource(String name) throws Exception {
		return DEXFileDataTest.class.getResource(name).toURI();
	}

	/**
	 * Returns the first instance of the named business object, failing with its name when there is
	 * none.
	 */
	private static ObjectInstance only(DEXFileData data, String bo) {
		Iterator i = data.getObjectDescription(bo).getInstanceIterator();
		assertTrue(bo + " has an instance", i.hasNext());
		return (ObjectInstance) i.next();
	}

	/** The stations of the first SURVEY, in file order. */
	private static ObjectInstance[] stations(DEXFileData data) {
		// Takes the first child of the Survey instance as the survey and its STATION children in
		// iteration order. The size-2 array and the count check tie this helper to files with
		// exactly two stations.
		ObjectInstance survey = (ObjectInstance) only(data, "Survey").getChildIterator().next();
		ObjectDescription stationDesc = survey.getObjectDescription().getChild("STATION");
		assertEquals(2, stationDesc.getInstanceCount());
		ObjectInstance[] out = new ObjectInstance[2];
		int n = 0;
		for (Iterator i = survey.getChildIterator(); i.hasNext();)
			out[n++] = (ObjectInstance) i.next();
		return out;
	}

	@Test
	public void readBrowseAndWriteBack() throws Exception {
		DEXFileData data = new DEXFileData();
		data.parseURI(resource("sample.dxd"), true);
		assertEquals("W-1", only(data, "Casing Scheme").getAttribute("WellID"));
		// The boxed comparison goes through equals, so the attribute must be a Double of exactly
		// 12.5.
		assertEquals(new Double(12.5), stations(data)[1].getAttribute("INCLINATION"));

		InteropTreeModel model = DEXTreeModel.initialise(resource("sample.dxd").toString());
		assertNotNull(model);
		Object root = model.getRoot();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < model.getChildCount(root); i++)
			names.append(model.getChild(root, i)).append('\n');
		assertTrue(names.toString(), names.toString().contains("Casing Scheme - StressCheck"));
		assertTrue(names.toString(), names.toString().contains("Survey - StressCheck"));

		File out = new File(tmp.getRoot(), "out.dxd");
		// Writing the parsed data and reading it into a fresh DEXFileData checks the writer and
		// parser against each other, not against the sample.
		data.formatURI(out.toURI());
		DEXFileData back = new DEXFileData();
		back.parseURI(out.toURI(), true);
		assertEquals(new Double(992.1), stations(back)[1].getAttribute("TVD"));
		ObjectInstance scheme = (ObjectInstance) only(back, "Casing Scheme").getChildIterator().next();
		assertEquals("Surface", scheme.getAttribute("NAME"));
		assertEquals(2, scheme.getObjectDescription().getChild("USER-TEMPERATURE").getInstanceCount());
	}

	@Test
	public void secondsOfADateSurviveWriteAndReadBack() throws Exception {
		DEXFileData data = new DEXFileData();
		data.parseURI(resource("sample.dxd"), true);
		// A non-zero seconds value makes assertEquals fail if the written form keeps only minutes.
		Date made = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 09:30:15");
		only(data, "Survey").setAttribute("Date", made);
		File out = new File(tmp.getRoot(), "out.dxd");
		data.formatURI(out.toURI());
		DEXFileData back = new DEXFileData();
		back.parseURI(out.toURI(), true);
		assertEquals(made, only(back, "Survey").getAttribute("Date"));
	}

	@Test
	public void quoteInABusinessObjectAttributeStillReadsBack() throws Exception {
		DEXFileData data = new DEXFileData();
		data.parseURI(resource("sample.dxd"), true);
		only(data, "Survey").setAttribute("WellID", "O'Neil 1");
		File out = new File(tmp.getRoot(), "out.dxd");
		data.formatURI(out.toURI());
		DEXFileData back = new DEXFileData();
		back.parseURI(out.toURI(), true);
		// As in element text, the DEX special characters become '?'.
		assertEquals("O?Neil 1", only(back, "Survey").getAttribute("WellID"));
		assertEquals(2, stations(back).length);
	}

	@Test
	public void undeclaredTableIsRefused() throws Exception {
		DEXFileData data = new DEXFileData();
		try {
			data.parseURI(resource("undeclared.dxd"), true);
			fail("an undeclared table must be refused");
		} catch (DEXException e) {
			Throwable t = e;
			// Unwraps to the innermost cause, because the message to match is on the exception
			// that first reported the missing table.
			while (t.getCause() != null)
				t = t.getCause();
			assertEquals("Cannot locate Table: CHECKSHOT within BusinessObject: Survey", t.getMessage());
		}
	}
}
