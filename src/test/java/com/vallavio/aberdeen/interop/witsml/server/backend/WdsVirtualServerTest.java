/*
 * Runs add, get, update and delete store calls against a virtual server of the WdsVirtualServer
 * class, with PnsUnitsFixture running alongside. Class setup builds the manager in the shared
 * temporary home and registers one server whose store URL points at the WdsFixture host and port
 * for the opslinktest study. Each test adds its own wells and logs and deletes them again. The
 * first test checks at its end that no wells remain, so every test has to clean up what it adds.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.aberdeen.interop.wds.WdsFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * A WDS virtual server on the WDS stand-in: a PNS server (from a folder holding the
 * stubs/pns-wds settings, on a free port) that starts the GLDBWell log data server for the
 * opslinktest study. A second PNS serves the units.
 */
public class WdsVirtualServerTest {

	static final String NS = "xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\"";

	@ClassRule
	public static final PnsUnitsFixture units = new PnsUnitsFixture();
	@ClassRule
	public static final WdsFixture wds = new WdsFixture();
	private static VirtualServerManager vsm;
	private static StoreObject store;
	private static VirtualServer vs;

	@BeforeClass
	public static void start() throws Exception {
		ManagementObjectTest.useTempHome();
		vsm = new VirtualServerManager(ManagementObjectTest.BASE_URL);
		store = new StoreObject(vsm);
		vs = AbstractVirtualServer.newVirtualServer("wds", null, WdsVirtualServer.class.getName());
		// The store URL carries the fixture's host and port and selects the study through its
		// query string.
		vs.setStoreUrl("pns://user@" + wds.getHost() + ":" + wds.getPort() + "/?study=opslinktest");
		vsm.addVirtualServer(vs);
	}

	@AfterClass
	public static void stop() throws Exception {
		vsm.removeVirtualServer(vs);
		vsm.shutdown();
		store = null;
	}

	/**
	 * Returns the response without checking it, so tests can assert both success and refusal
	 * codes.
	 */
	private static StoreInterface.Response add(String xml, String type) throws Exception {
		return store.addToStore(vs.getVsid(), xml, type);
	}

	/**
	 * Asserts only the return code. The XML it returns may still be null.
	 */
	private static String get(String xml, String type) throws Exception {
		StoreInterface.Response r = store.getFromStore(vs.getVsid(), xml, type);
		assertEquals(1, r.getReturnCode());
		return r.getXml();
	}

	@Test
	public void wellWellboreAndLogAddGetUpdateDelete() throws Exception {
		assertEquals(1, add("<wells " + NS + "><well uid=\"W-T\"><name>W-T</name><field>North</field></well></wells>", "well").getReturnCode());
		// A second add with the same well uid must be refused with -201.
		assertEquals(-201, add("<wells " + NS + "><well uid=\"W-T\"><name>W-T</name></well></wells>", "well").getReturnCode());
		// The update carries only the field, and the other values of the well are not sent.
		assertEquals(1, store.updateInStore(vs.getVsid(), "<wells " + NS + "><well uid=\"W-T\"><field>South</field></well></wells>", "well").getReturnCode());
		String wells = get("<wells " + NS + "><well uid=\"W-T\"><name/><field/><commonData><dTimLastChange/></commonData></well></wells>", "well");
		assertTrue(wells, wells.contains("<field>South</field>"));
		// The answer must carry no 1970 date, so the last-change time is not left at the Unix
		// epoch.
		assertFalse(wells, wells.contains("1970-"));

		// The wellbore names uidWell WB-T, a well this test never added.
		assertEquals(1, add("<wellbores " + NS + "><wellbore uidWell=\"WB-T\" uid=\"WB-T\"><nameWell>WB-T</nameWell><name>WB-T</name></wellbore></wellbores>", "wellbore").getReturnCode());
		String wellbores = get("<wellbores " + NS + "><wellbore uidWell=\"\" uid=\"\"><name/></wellbore></wellbores>", "wellbore");
		// The listing also holds a wellbore whose uid and uidWell both equal the well uid W-T.
		assertTrue(wellbores, wellbores.contains("<wellbore uidWell=\"W-T\" uid=\"W-T\">"));
		assertTrue(wellbores, wellbores.contains("<wellbore uidWell=\"WB-T\" uid=\"WB-T\">"));

		// DEPT is the index curve in column 1 and GR is column 2. There are two rows, at 1000 and
		// 1001.
		String log = "<logs " + NS + "><log uidWell=\"W-T\" uidWellbore=\"W-T\" uid=\"L1\"><nameWell>W-T</nameWell><nameWellbore>W-T</nameWellbore><name>L1</name>"
				+ "<indexType>measured depth</indexType><indexCurve columnIndex=\"1\">DEPT</indexCurve>"
				+ "<logCurveInfo uid=\"DEPT\"><mnemonic>DEPT</mnemonic><unit>m</unit><columnIndex>1</columnIndex><typeLogData>double</typeLogData></logCurveInfo>"
				+ "<logCurveInfo uid=\"GR\"><mnemonic>GR</mnemonic><unit>gAPI</unit><columnIndex>2</columnIndex><typeLogData>double</typeLogData></logCurveInfo>"
				+ "<logData><data>1000,45.5</data><data>1001,50.25</data></logData></log></logs>";
		assertEquals(1, add(log, "log").getReturnCode());
		String logs = get("<logs " + NS + "><log uidWell=\"W-T\" uidWellbore=\"W-T\" uid=\"L1\"><name/><logCurveInfo><mnemonic/></logCurveInfo><logData/></log></logs>", "log");
		// The index comes back as a double, 1001.0, although it was sent as 1001.
		assertTrue(logs, logs.contains("<data>1001.0,50.25</data>"));
		assertEquals(1, store.updateInStore(vs.getVsid(), "<logs " + NS + "><log uidWell=\"W-T\" uidWellbore=\"W-T\" uid=\"L1\"><commonData><itemState>actual</itemState></commonData></log></logs>", "log").getReturnCode());

		// Deletes in the order log, wellbore, well.
		assertEquals(1, store.deleteFromStore(vs.getVsid(), "<logs " + NS + "><log uidWell=\"W-T\" uidWellbore=\"W-T\" uid=\"L1\"/></logs>", "log").getReturnCode());
		assertEquals(1, store.deleteFromStore(vs.getVsid(), "<wellbores " + NS + "><wellbore uidWell=\"WB-T\" uid=\"WB-T\"/></wellbores>", "wellbore").getReturnCode());
		assertEquals(1, store.deleteFromStore(vs.getVsid(), "<wells " + NS + "><well uid=\"W-T\"/></wells>", "well").getReturnCode());
		// A null answer means no well remains at all. This also depends on the other tests
		// removing their wells in their finally blocks.
		assertNull(store.getFromStore(vs.getVsid(), "<wells " + NS + "><well uid=\"\"><name/></well></wells>", "well").getXml());
	}

	@Test
	public void logUpdateAddsDataRows() throws Exception {
		// The well is added before the try, so the cleanup runs only once that add has gone
		// through.
		assertEquals(1, add("<wells " + NS + "><well uid=\"W-U\"><name>W-U</name></well></wells>", "well").getReturnCode());
		try {
			String curves = "<indexType>measured depth</indexType><indexCurve columnIndex=\"1\">DEPT</indexCurve>"
					+ "<logCurveInfo uid=\"DEPT\"><mnemonic>DEPT</mnemonic><unit>m</unit><columnIndex>1</columnIndex><typeLogData>double</typeLogData></logCurveInfo>"
					+ "<logCurveInfo uid=\"GR\"><mnemonic>GR</mnemonic><unit>gAPI</unit><columnIndex>2</columnIndex><typeLogData>double</typeLogData></logCurveInfo>";
			String head = "<logs " + NS + "><log uidWell=\"W-U\" uidWellbore=\"W-U\" uid=\"L2\">";
			assertEquals(1, add(head + "<nameWell>W-U</nameWell><nameWellbore>W-U</nameWellbore><name>L2</name>" + curves
					+ "<logData><data>1000,45.5</data><data>1001,50.25</data></logData></log></logs>", "log").getReturnCode());
			// The update repeats the curve definitions and sends one new row, 1002. The assertion
			// below expects it to be added to the rows already stored.
			assertEquals(1, store.updateInStore(vs.getVsid(), head + curves + "<logData><data>1002,60.5</data></logData></log></logs>", "log").getReturnCode());
			String logs = get(head + "<name/><logCurveInfo><mnemonic/></logCurveInfo><logData/></log></logs>", "log");
			// Both an original row and the new row must be in the answer.
			assertTrue(logs, logs.contains("<data>1000.0,45.5</data>") && logs.contains("<data>1002.0,60.5</data>"));
		} finally {
			store.deleteFromStore(vs.getVsid(), "<logs " + NS + "><log uidWell=\"W-U\" uidWellbore=\"W-U\" uid=\"L2\"/></logs>", "log");
			store.deleteFromStore(vs.getVsid(), "<wells " + NS + "><well uid=\"W-U\"/></wells>", "well");
		}
	}

	@Test
	public void wellLocationComesBack() throws Exception {
		// The location is sent with latitude and longitude in dega.
		assertEquals(1, add("<wells " + NS + "><well uid=\"W-L\"><name>W-L</name><wellLocation uid=\"loc\"><latitude uom=\"dega\">58.5</latitude><longitude uom=\"dega\">1.75</longitude></wellLocation></well></wells>", "well").getReturnCode());
		try {
			String wells = get("<wells " + NS + "><well uid=\"W-L\"><name/><wellLocation><latitude/><longitude/></wellLocation></well></wells>", "well");
			// The values come back without their uom attribute.
			assertTrue(wells, wells.contains("<latitude>58.5</latitude>"));
			assertTrue(wells, wells.contains("<longitude>1.75</longitude>"));
		} finally {
			// Deletes the well even when an assertion fails, so the empty-store check in the first
			// test can hold.
			store.deleteFromStore(vs.getVsid(), "<wells " + NS + "><well uid=\"W-L\"/></wells>", "well");
		}
	}
}
