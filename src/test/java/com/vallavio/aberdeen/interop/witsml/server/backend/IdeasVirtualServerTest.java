/*
 * Tests a virtual server of the IdeasVirtualServer class by sending GetFromStore and AddToStore
 * calls through a StoreObject to a server whose store URL comes from the IDEAS fixture. Each test
 * walks down the object tree. It queries wells to get a well uid, then the wellbores of that well,
 * then their trajectories, and reads each uid out of the returned XML with the uid helper. The
 * manager, store object and virtual server are static and shared by all tests: start builds them
 * once, and stop removes the server before it shuts the manager down.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.ideas.IdeasFixture;
import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * An IDEAS virtual server on the IDEAS stand-in (on a free port): well, wellbore and trajectory
 * through GetFromStore. A PNS serves the units.
 */
public class IdeasVirtualServerTest {

	/**
	 * NS is pasted straight after the root element name, so it must hold the namespace and version
	 * attribute text that the WDS test uses.
	 */
	static final String NS = WdsVirtualServerTest.NS;

	@ClassRule
	public static final PnsUnitsFixture units = new PnsUnitsFixture();
	@ClassRule
	public static final IdeasFixture ideas = new IdeasFixture();
	private static VirtualServerManager vsm;
	private static StoreObject store;
	private static VirtualServer vs;

	@BeforeClass
	public static void start() throws Exception {
		// Set up the way ManagementObjectTest does it: a temporary home first, then a manager on
		// that test's base URL.
		ManagementObjectTest.useTempHome();
		vsm = new VirtualServerManager(ManagementObjectTest.BASE_URL);
		store = new StoreObject(vsm);
		vs = AbstractVirtualServer.newVirtualServer("ideas", null, IdeasVirtualServer.class.getName());
		// The server answers queries from the fixture's URL, so the expected names and values
		// below are the fixture's data.
		vs.setStoreUrl(ideas.url("pw"));
		vsm.addVirtualServer(vs);
	}

	@AfterClass
	public static void stop() throws Exception {
		vsm.removeVirtualServer(vs);
		vsm.shutdown();
		store = null;
	}

	/**
	 * Fails the test unless the call returns code 1 with some XML; the object type is the
	 * assertion message, so a failure names the query that broke.
	 */
	private static String get(String xml, String type) throws Exception {
		StoreInterface.Response r = store.getFromStore(vs.getVsid(), xml, type);
		assertEquals(1, r.getReturnCode());
		assertNotNull(type, r.getXml());
		return r.getXml();
	}

	/**
	 * Returns the first non-empty value of the attribute, because [^"]+ skips uid="". Passing "
	 * uid" with a leading space matches only an attribute named exactly uid, not one whose name
	 * merely ends in uid. For example, on <wellbore uidWell="W" uid="B"> the argument " uid" gives
	 * B.
	 */
	private static String uid(String xml, String attribute) {
		Matcher m = Pattern.compile(attribute + "=\"([^\"]+)\"").matcher(xml);
		assertTrue(xml, m.find());
		return m.group(1);
	}

	@Test
	public void wellWellboreAndTrajectoryGet() throws Exception {
		// Only name is requested, yet the test expects legal name, licence, field, block, operator
		// and item state as well, so this server fills in those elements whatever the query
		// selects.
		String wells = get("<wells " + NS + "><well uid=\"\"><name/></well></wells>", "well");
		assertTrue(wells, wells.contains("<name>Well A-1</name>"));
		assertTrue(wells, wells.contains("<nameLegal>NO 9/13-1</nameLegal>"));
		assertTrue(wells, wells.contains("<numLicense>PL 042</numLicense>"));
		assertTrue(wells, wells.contains("<dTimLicense>2023-01-15T00:00:00.000Z</dTimLicense>"));
		assertTrue(wells, wells.contains("<field>North Field</field>"));
		assertTrue(wells, wells.contains("<block>Block 9/13</block>"));
		assertTrue(wells, wells.contains("<operator>Vallavio Oil</operator>"));
		assertTrue(wells, wells.contains("<itemState>actual</itemState>"));
		String uidWell = uid(wells, "uid");

		String wellbores = get("<wellbores " + NS + "><wellbore uidWell=\"" + uidWell + "\" uid=\"\"><name/></wellbore></wellbores>", "wellbore");
		assertTrue(wellbores, wellbores.contains("<name>A-1</name>"));
		assertTrue(wellbores, wellbores.contains("<dTimKickoff>2024-03-01T06:00:00.000Z</dTimKickoff>"));
		assertTrue(wellbores, wellbores.contains("<mdKickoff uom=\"m\">2500.0</mdKickoff>"));
		assertTrue(wellbores, wellbores.contains("<comments>Main bore</comments>"));
		String uidWellbore = uid(wellbores, " uid");

		// The mdMn and mdMx bounds of 990 m and 2500 m take in both stations checked below (1000
		// and 2500), and each station asks only for md and tvd.
		String trajectories = get("<trajectorys " + NS + "><trajectory uidWell=\"\" uidWellbore=\"" + uidWellbore + "\" uid=\"\">"
				+ "<name/><mdMn uom=\"m\">990</mdMn><mdMx uom=\"m\">2500</mdMx><trajectoryStation><md uom=\"m\"/><tvd uom=\"m\"/></trajectoryStation>"
				+ "</trajectory></trajectorys>", "trajectory");
		assertTrue(trajectories, trajectories.contains("uidWellbore=\"" + uidWellbore + "\""));
		assertTrue(trajectories, trajectories.contains("<name>A-1 Plan</name>"));
		// the stored stations come back with their positions
		assertTrue(trajectories, trajectories.contains("<md uom=\"m\">1000.0000</md>"));
		assertTrue(trajectories, trajectories.contains("<tvd uom=\"m\">994.9000</tvd>"));
		assertTrue(trajectories, trajectories.contains("<md uom=\"m\">2500.0000</md>"));
		assertTrue(trajectories, trajectories.contains("<tvd uom=\"m\">2397.3000</tvd>"));
		// dispNs was not asked for but must come back, as with the extra well elements above.
		assertTrue(trajectories, trajectories.contains("<dispNs uom=\"m\">422.5</dispNs>"));
	}

	@Test
	public void addingAnExistingTrajectoryIsRefused() throws Exception {
		String uidWell = uid(get("<wells " + NS + "><well uid=\"\"><name/></well></wells>", "well"), "uid");
		String uidWellbore = uid(get("<wellbores " + NS + "><wellbore uidWell=\"" + uidWell + "\" uid=\"\"><name/></wellbore></wellbores>", "wellbore"), " uid");
		String uidTrajectory = uid(get("<trajectorys " + NS + "><trajectory uidWell=\"\" uidWellbore=\"" + uidWellbore + "\" uid=\"\"><name/></trajectory></trajectorys>", "trajectory"), " uid");
		// %s takes the trajectory uid, so one template serves both the duplicate add and the
		// non-duplicate add.
		String add = "<trajectorys " + NS + "><trajectory uidWell=\"" + uidWell + "\" uidWellbore=\"" + uidWellbore + "\" uid=\"%s\"><name>Copy</name></trajectory></trajectorys>";
		// Re-adding a trajectory under a uid the server already returned must be refused with
		// -201.
		assertEquals(-201, store.addToStore(vs.getVsid(), String.format(add, uidTrajectory), "trajectory").getReturnCode());
		// a uid of the same form that names no trajectory is not a duplicate
		String missing = uidTrajectory.substring(0, uidTrajectory.indexOf('+')) + "+987";
		// Only the duplicate code is ruled out: any other result, success or a different error,
		// passes.
		assertNotEquals(-201, store.addToStore(vs.getVsid(), String.format(add, missing), "trajectory").getReturnCode());
	}

	@Test
	public void stationDeltasInFeetAreConvertedOnce() throws Exception {
		String uidWell = uid(get("<wells " + NS + "><well uid=\"\"><name/></well></wells>", "well"), "uid");
		String uidWellbore = uid(get("<wellbores " + NS + "><wellbore uidWell=\"" + uidWell + "\" uid=\"\"><name/></wellbore></wellbores>", "wellbore"), " uid");
		String trajectories = get("<trajectorys " + NS + "><trajectory uidWell=\"\" uidWellbore=\"" + uidWellbore + "\" uid=\"\">"
				+ "<trajectoryStation><md uom=\"ft\"/><mdDelta uom=\"ft\"/></trajectoryStation></trajectory></trajectorys>", "trajectory");
		// Only unsigned decimal numbers match, and the first two md values in feet are taken in
		// document order.
		Matcher md = Pattern.compile("<md uom=\"ft\">([0-9.]+)</md>").matcher(trajectories);
		assertTrue(trajectories, md.find());
		double first = Double.parseDouble(md.group(1));
		assertTrue(trajectories, md.find());
		double second = Double.parseDouble(md.group(1));
		// The delta must equal the difference of the two returned feet values to four decimals.
		// For example, md values 100.0000 and 110.5000 require <mdDelta
		// uom="ft">10.5000</mdDelta>.
		assertTrue(trajectories, trajectories.contains("<mdDelta uom=\"ft\">" + new java.text.DecimalFormat("#0.0000").format(second - first) + "</mdDelta>"));
	}

	@Test
	public void aTrajectoryThatFailsMappingDropsOnlyItself() throws Exception {
		String uidWell = uid(get("<wells " + NS + "><well uid=\"\"><name/></well></wells>", "well"), "uid");
		String wellbores = get("<wellbores " + NS + "><wellbore uidWell=\"" + uidWell + "\" uid=\"\"><name/></wellbore></wellbores>", "wellbore");
		// A-1 ST1 Plan has no tie-in, so its stations cannot be built; a survey added after it maps
		String before = wellbores.substring(0, wellbores.indexOf("<name>A-1 ST1</name>"));
		// The last "<wellbore " before the ST1 name opens the element that holds that name, so its
		// uid is the ST1 wellbore's.
		String uidST1 = uid(before.substring(before.lastIndexOf("<wellbore ")), " uid");
		assertEquals(1, store.addToStore(vs.getVsid(), "<trajectorys " + NS + "><trajectory uidWell=\"" + uidWell + "\" uidWellbore=\"" + uidST1 + "\" uid=\"\"><name>ST1 MWD</name>"
				+ "<trajectoryStation><md uom=\"m\">1300</md><incl uom=\"dega\">12</incl><azi uom=\"dega\">50</azi></trajectoryStation></trajectory></trajectorys>", "trajectory").getReturnCode());
		// uidWellbore is left empty, so trajectories from every wellbore of the well come back,
		// including the failing plan's wellbore.
		String trajectories = get("<trajectorys " + NS + "><trajectory uidWell=\"" + uidWell + "\" uidWellbore=\"\" uid=\"\"><name/><trajectoryStation><md uom=\"m\"/></trajectoryStation></trajectory></trajectorys>", "trajectory");
		assertTrue(trajectories, trajectories.contains("<name>ST1 MWD</name>"));
	}
}
