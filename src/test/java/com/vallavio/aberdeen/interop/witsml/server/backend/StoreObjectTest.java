/*
 * Calls StoreObject's store methods through its RMI stub, as the SOAP store does, on a
 * DataProducerVirtualServer fed by a user-defined log producer and a trajectory producer that run
 * every second. Tests against that shared server sleep so the producers can add rows before the
 * queries run. The remaining tests start single producers on their own in-memory repositories with
 * an hour-long interval and call run() by hand, so each run is one predictable step. Restart tests
 * call shutdown and startup on the same repository to check that production resumes from the
 * stored data. The static vs field is shared and may be replaced by
 * aServerModifiedRemotelyKeepsServing, and tests that change the server restore it in finally
 * blocks.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.CurveDefinition;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedTrajectoryConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Log;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.TrajectoryStation;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Well;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedLogConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers.UserDefinedLogProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers.UserDefinedTrajectoryProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers.LogResponder;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.LASFileProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers.LASFileLogProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers.LASFileTrajectoryProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.repositories.InMemoryWITSMLRepository;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The remote store calls, made through the RMI stub of a StoreObject as the SOAP store makes
 * them, on a DataProducer virtual server fed by a log and a trajectory producer.
 */
public class StoreObjectTest {

	/**
	 * Asks for every log with its well name, name, curve mnemonics and data; an empty uid triple
	 * means all logs.
	 */
	static final String LOGS = "<logs xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\">"
			+ "<log uidWell=\"\" uidWellbore=\"\" uid=\"\"><nameWell/><name/><logCurveInfo><mnemonic/></logCurveInfo><logData/></log></logs>";

	private static VirtualServerManager vsm;
	private static StoreObject so;
	private static StoreInterface store;
	private static DataProducerVirtualServer vs;
	@ClassRule
	public static final PnsUnitsFixture pns = new PnsUnitsFixture();

	@BeforeClass
	public static void start() throws Exception {
		ManagementObjectTest.useTempHome();
		vsm = new VirtualServerManager(ManagementObjectTest.BASE_URL);
		so = new StoreObject(vsm);
		// toStub only succeeds for an exported remote object, so constructing the StoreObject
		// exports it; stop unexports it.
		store = (StoreInterface) RemoteObject.toStub(so);
		vs = (DataProducerVirtualServer) AbstractVirtualServer.newVirtualServer("store", null, DataProducerVirtualServer.class.getName());
		vsm.addVirtualServer(vs);
		List<DataProducer> producers = new ArrayList<DataProducer>();
		producers.add(ManagementObjectTest.logProducer("W-STORE", 1));
		producers.add(trajectoryProducer("W-STORE"));
		// The producers are handed to the manager after the server is added, and their one-second
		// schedule drives the sleeps in the tests.
		vsm.setDataProducers(vs, producers);
	}

	@AfterClass
	public static void stop() throws Exception {
		UnicastRemoteObject.unexportObject(so, true);
		vsm.removeVirtualServer(vs);
		vsm.shutdown();
	}

	/**
	 * Each run adds one station, stepping MD by 30 from 500 to 900, inclination by 1.5 and azimuth
	 * by 2. The first two stations are MD 500 and 530, which the tests rely on.
	 */
	static UserDefinedTrajectoryProducer trajectoryProducer(String well) {
		UserDefinedTrajectoryConfig config = new UserDefinedTrajectoryConfig();
		config.setName("trajectory producer");
		config.setInterval(1);
		config.setNameWell(well);
		config.setNameWellbore(well + " main bore");
		config.setNameTrajectory(well + " survey");
		config.setAzimuthReference(WITSMLModel.AziRef.GRID_NORTH);
		// values()[0] takes whichever station type the enum declares first.
		config.setTrajectoryStationType(WITSMLModel.TrajStationType.values()[0]);
		config.addCurve(curve("MD", "m", 500.0, 900.0, 30.0));
		config.addCurve(curve("INC", "dega", 0.0, 45.0, 1.5));
		config.addCurve(curve("AZI", "dega", 90.0, 120.0, 2.0));
		UserDefinedTrajectoryProducer producer = new UserDefinedTrajectoryProducer();
		producer.setConfig(config);
		return producer;
	}

	static CurveDefinition curve(String name, String units, double min, double max, double step) {
		CurveDefinition curve = new CurveDefinition(name);
		curve.setUnits(units);
		curve.setMinValue(min);
		curve.setMaxValue(max);
		curve.setStepValue(step);
		return curve;
	}

	/**
	 * The search restarts one character past each hit, so overlapping hits count: count("aaa",
	 * "aa") is 2.
	 */
	static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
			n++;
		return n;
	}

	@Test
	public void servesProducedObjectsAndTheLogGrows() throws Exception {
		// Waits for the one-second producers to run at least once; the first log row is at depth
		// 1000.0.
		Thread.sleep(1500);
		StoreInterface.Response first = store.getFromStore(vs.getVsid(), LOGS, "log");
		assertEquals(1, first.getReturnCode());
		assertTrue(first.getXml(), first.getXml().contains("<nameWell>W-STORE</nameWell>"));
		// More producer runs must add rows, so the later answer holds more <data> elements,
		// including the second row at 1010.0.
		Thread.sleep(2200);
		StoreInterface.Response later = store.getFromStore(vs.getVsid(), LOGS, "log");
		assertTrue(later.getXml(), count(later.getXml(), "<data>") > count(first.getXml(), "<data>"));
		assertTrue(later.getXml().contains("<data>1010.0,ON</data>"));

		String wells = store.getFromStore(vs.getVsid(), "<wells xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\"><well uid=\"\"><name/></well></wells>", "well").getXml();
		assertTrue(wells, wells.contains("<name>W-STORE</name>"));
		String wellbores = store.getFromStore(vs.getVsid(), "<wellbores xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\"><wellbore uidWell=\"\" uid=\"\"><name/></wellbore></wellbores>", "wellbore").getXml();
		assertTrue(wellbores, wellbores.contains("<name>W-STORE main bore</name>"));
		// the well's wellbores, as a query session asks for them: uidWell set, uid empty
		String uidWell = wells.substring(wells.indexOf("uid=\"") + 5, wells.indexOf('"', wells.indexOf("uid=\"") + 5));
		String ofWell = store.getFromStore(vs.getVsid(), "<wellbores xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\"><wellbore uidWell=\"" + uidWell + "\" uid=\"\"><name/></wellbore></wellbores>", "wellbore").getXml();
		assertTrue(ofWell, ofWell.contains("<name>W-STORE main bore</name>"));
		String trajectories = store.getFromStore(vs.getVsid(), "<trajectorys xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\"><trajectory uidWell=\"\" uidWellbore=\"\" uid=\"\"><name/><trajectoryStation uid=\"\"><md uom=\"\"/><incl uom=\"\"/></trajectoryStation></trajectory></trajectorys>", "trajectory").getXml();
		assertTrue(trajectories, trajectories.contains("W-STORE survey"));
		// 530.0 is the second trajectory station, so the trajectory producer has run at least
		// twice by now.
		assertTrue(trajectories, trajectories.contains("<md uom=\"m\">530.0</md>"));
	}

	@Test
	public void aLogAskedForByUidComesBackAsALog() throws Exception {
		Thread.sleep(1500);
		String all = store.getFromStore(vs.getVsid(), LOGS, "log").getXml();
		// The leading space makes the 6-character pattern skip uidWell and uidWellbore, so the
		// log's own uid is taken.
		int at = all.indexOf(" uid=\"") + 6;
		String uid = all.substring(at, all.indexOf('"', at));
		// Only the log uid is filled in, so the answer must still be wrapped as a log with its
		// first row.
		String one = store.getFromStore(vs.getVsid(), LOGS.replace("uidWell=\"\" uidWellbore=\"\" uid=\"\"", "uidWell=\"\" uidWellbore=\"\" uid=\"" + uid + "\""), "log").getXml();
		assertTrue(one, one != null && one.contains("<log uidWell="));
		assertTrue(one, one.contains("<data>1000.0,ON</data>"));
	}

	/**
	 * Five rows from 1000 to 1004 m in steps of 1, four curves, and a null GR value at 1002.
	 */
	static final String LAS = "~VERSION INFORMATION\n VERS.   2.0 : CWLS LOG ASCII STANDARD\n WRAP.   NO : ONE LINE PER DEPTH STEP\n"
			+ "~WELL INFORMATION\n STRT.M  1000.0 : START DEPTH\n STOP.M  1004.0 : STOP DEPTH\n STEP.M  1.0 : STEP\n"
			+ " NULL.   -999.25 : NULL VALUE\n WELL.   WELL-LAS : WELL\n FLD.    FIELD-X : FIELD\n SRVC.   LOGCO : SERVICE COMPANY\n"
			+ "~CURVE INFORMATION\n DEPT.M   : MEASURED DEPTH\n INC.DEG  : INCLINATION\n AZI.DEG  : AZIMUTH\n GR.GAPI  : GAMMA RAY\n"
			+ "~A\n 1000.0 1.5 120.0 45.2\n 1001.0 2.0 121.0 50.1\n 1002.0 2.5 122.0 -999.25\n 1003.0 3.0 123.0 61.7\n 1004.0 3.5 124.0 58.3\n";

	/**
	 * Used for both LAS producers; the name is the producer's class name. With an increment of 1.0
	 * a run does not reach the last row, and tests that raise it to 10.0 expect one run to do so.
	 */
	static DataProducer lasProducer(DataProducer producer, File las) {
		LASFileProducerConfig config = new LASFileProducerConfig();
		config.setName(producer.getClass().getSimpleName());
		config.setInterval(1);
		config.setIncrement(1.0);
		config.setLasFileName(las.getPath());
		producer.setConfig(config);
		return producer;
	}

	@Test
	public void servesLogAndTrajectoryFromALasFile() throws Exception {
		File las = File.createTempFile("well", ".las");
		las.deleteOnExit();
		Files.write(las.toPath(), LAS.getBytes());
		DataProducerVirtualServer lasServer = (DataProducerVirtualServer) AbstractVirtualServer.newVirtualServer("las", null, DataProducerVirtualServer.class.getName());
		vsm.addVirtualServer(lasServer);
		try {
			// a user-defined log producer after the LAS log producer, in the same repository
			vsm.setDataProducers(lasServer, Arrays.asList(lasProducer(new LASFileLogProducer(), las), lasProducer(new LASFileTrajectoryProducer(), las), ManagementObjectTest.logProducer("W-LAS2", 1)));
			Thread.sleep(2500);
			String log = store.getFromStore(lasServer.getVsid(), LOGS, "log").getXml();
			assertTrue(log, log.contains("<nameWell>WELL-LAS</nameWell>"));
			assertTrue(log, log.contains("<data>1000.0,1.5,120.0,45.2</data>"));
			assertTrue(log, log.contains("<data>1001.0,2.0,121.0,50.1</data>"));
			assertTrue(log, log.contains("<data>1000.0,ON</data>"));
			String trajectories = store.getFromStore(lasServer.getVsid(), "<trajectorys xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\"><trajectory uidWell=\"\" uidWellbore=\"\" uid=\"\"><name/><trajectoryStation uid=\"\"><md uom=\"\"/><incl uom=\"\"/></trajectoryStation></trajectory></trajectorys>", "trajectory").getXml();
			// The trajectory producer reads the same file, so the station at 1001 m appears.
			assertTrue(trajectories, trajectories.contains("<md uom=\"m\">1001.0</md>"));
		} finally {
			// Removed even on failure so the extra server does not outlive this test.
			vsm.removeVirtualServer(lasServer);
		}
	}

	@Test
	public void capabilitiesListTheEnabledFunctions() throws Exception {
		StoreInterface.Response cap = store.getCapability(vs.getVsid(), "dataVersion=1.3.1.1");
		assertEquals(1, cap.getReturnCode());
		assertTrue(cap.getXml(), cap.getXml().contains("<function name=\"GetFromStore\">"));
		assertTrue(cap.getXml(), cap.getXml().contains("<dataObject>trajectory</dataObject>"));
		assertNull(store.getCapability(vs.getVsid(), "dataVersion=1.4.0").getXml());
	}

	@Test
	public void failuresReturnTheirCodes() throws Exception {
		// an object type the function does not list
		assertEquals(-1001, store.getFromStore(vs.getVsid(), LOGS, "mudLog").getReturnCode());
		// a function the server does not offer
		assertEquals(-901, store.addToStore(vs.getVsid(), LOGS, "log").getReturnCode());
		assertEquals(-901, store.updateInStore(vs.getVsid(), LOGS, "log").getReturnCode());
		assertEquals(-901, store.deleteFromStore(vs.getVsid(), LOGS, "log").getReturnCode());
		// no such virtual server: the message gets a code of its own
		StoreInterface.Response unknown = store.getFromStore("no-such-vsid", LOGS, "log");
		// An unknown vsid gives a code in the user range, at or below BASE_USER_CODE.
		assertTrue(unknown.getReturnCode() <= WITSMLServerException.BASE_USER_CODE);
		// The code for an unknown server does not depend on the object type asked for.
		assertEquals(unknown.getReturnCode(), store.getFromStore("no-such-vsid", LOGS, "well").getReturnCode());
		assertEquals("Server error: The object type is not supported by this function", store.getBaseMsg(vs.getVsid(), (short) -1001).getXml());
	}

	@Test
	public void aDisabledFunctionAnswersMinus1002() throws Exception {
		// The function is switched off on the capability object and applied with
		// setCapabilityObject; the finally block switches it back because vs is shared.
		ServerCapabilityContainer caps = vs.getCapabilityObject();
		caps.getFunction("GetFromStore").setEnabled(false);
		vsm.setCapabilityObject(vs, caps);
		try {
			assertEquals(-1002, store.getFromStore(vs.getVsid(), LOGS, "log").getReturnCode());
			// With null options the capability answer leaves out the disabled function entirely.
			assertFalse(store.getCapability(vs.getVsid(), null).getXml().contains("GetFromStore"));
		} finally {
			caps.getFunction("GetFromStore").setEnabled(true);
			vsm.setCapabilityObject(vs, caps);
		}
	}

	@Test
	public void aServerModifiedRemotelyKeepsServing() throws Exception {
		ManagementObject mo = new ManagementObject(vsm);
		try {
			ManagementInterface remote = (ManagementInterface) RemoteObject.toStub(mo);
			VirtualServer copy = ManagementObjectTest.find(remote.listVirtualServers(), vs.getId());
			copy.setDescription("modified");
			remote.modifyVirtualServer(copy);
		} finally {
			// The ManagementObject is exported by its constructor, so it is unexported in finally
			// even when the modification fails.
			UnicastRemoteObject.unexportObject(mo, true);
		}
		// The static field is reassigned to the instance the manager now holds for this vsid, and
		// later tests use that instance.
		vs = (DataProducerVirtualServer) vsm.findVirtualServerByVSID(vs.getVsid());
		assertEquals("modified", vs.getDescription());
		assertEquals(1, store.getFromStore(vs.getVsid(), LOGS, "log").getReturnCode());
	}

	/** Starts the producer on a fresh in-memory repository, which it returns, with its schedule an hour off, so the test runs it. */
	static InMemoryWITSMLRepository startOffSchedule(DataProducer producer, ScheduledThreadPoolExecutor executor) throws Exception {
		// The interval is set before startup, so the scheduled run is an hour away and only the
		// test's explicit run() calls produce data.
		producer.getConfig().setInterval(3600);
		InMemoryWITSMLRepository repository = new InMemoryWITSMLRepository();
		repository.connect();
		producer.startup(repository, executor);
		return repository;
	}

	@Test
	public void aQueryPassesOverObjectsWithoutTheAttribute() throws Exception {
		InMemoryWITSMLRepository repository = new InMemoryWITSMLRepository();
		repository.connect();
		// a LAS file without a WELL line gives a well without a name
		Well unnamed = new Well();
		Well named = new Well();
		named.setName("W-NAMED");
		// The unnamed well sits in the same set as the named one, so the name query must skip a
		// well whose name is missing.
		repository.storeObjects(new TreeSet<Well>(Arrays.asList(unnamed, named)));
		Set<Well> found = repository.queryObjects(Well.class, Collections.singletonMap("name", "W-NAMED"));
		assertEquals(1, found.size());
		assertSame(named, found.iterator().next());
	}

	@Test
	public void trajectoryStationsGetTheInclinationBuildRate() throws Exception {
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		UserDefinedTrajectoryProducer producer = trajectoryProducer("W-RATE");
		try {
			startOffSchedule(producer, executor);
			// Two runs give stations at MD 500 and 530, with inclination 0 then 1.5 and azimuth 90
			// then 92.
			producer.run();
			producer.run();
			TrajectoryStation last = null;
			// The loop keeps the set's last station in iteration order, here the one at MD 530.
			for (TrajectoryStation station : producer.getTrajectory().getTrajectoryStationSet())
				last = station;
			// Build rate 1.5 / 30 = 0.05 and turn rate 2 / 30 ≈ 0.0667, both in degrees per metre
			// of MD.
			assertEquals(1.5 / 30.0, last.getRateBuild(), 1e-9);
			assertEquals(2.0 / 30.0, last.getRateTurn(), 1e-9);
		} finally {
			producer.shutdown();
			executor.shutdownNow();
		}
	}

	@Test
	public void aLasTrajectoryReadsDeviAsInclinationAndKeepsTheFinishedTrajectory() throws Exception {
		File las = File.createTempFile("devi", ".las");
		las.deleteOnExit();
		// Both strings are nine characters long, so only the curve mnemonic changes and the column
		// layout stays the same.
		Files.write(las.toPath(), LAS.replace(" INC.DEG ", " DEVI.DEG").getBytes());
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		LASFileTrajectoryProducer producer = (LASFileTrajectoryProducer) lasProducer(new LASFileTrajectoryProducer(), las);
		((LASFileProducerConfig) producer.getConfig()).setIncrement(10.0);
		try {
			startOffSchedule(producer, executor);
			producer.run();
			assertTrue(producer.isComplete());
			TrajectoryStation last = null;
			for (TrajectoryStation station : producer.getTrajectory().getTrajectoryStationSet())
				last = station;
			// With an increment of 10.0 one run reaches the file's last row, at 1004 m with
			// inclination 3.5.
			assertEquals(1004.0, last.getMd(), 0.0);
			assertEquals(3.5, last.getIncl(), 0.0);
		} finally {
			producer.shutdown();
			executor.shutdownNow();
		}
	}

	@Test
	public void aLasLogIsCompleteOnceEveryRowIsSent() throws Exception {
		File las = File.createTempFile("well", ".las");
		las.deleteOnExit();
		Files.write(las.toPath(), LAS.getBytes());
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		LASFileLogProducer producer = (LASFileLogProducer) lasProducer(new LASFileLogProducer(), las);
		((LASFileProducerConfig) producer.getConfig()).setIncrement(10.0);
		try {
			startOffSchedule(producer, executor);
			// A freshly started producer has sent nothing yet, so it is not complete.
			assertFalse(producer.isComplete());
			producer.run();
			assertTrue(producer.isComplete());
		} finally {
			producer.shutdown();
			executor.shutdownNow();
		}
	}

	@Test
	public void aRestartedLasLogResumesAfterItsStoredRows() throws Exception {
		File las = File.createTempFile("well", ".las");
		las.deleteOnExit();
		Files.write(las.toPath(), LAS.getBytes());
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		LASFileLogProducer producer = (LASFileLogProducer) lasProducer(new LASFileLogProducer(), las);
		try {
			InMemoryWITSMLRepository repository = startOffSchedule(producer, executor);
			// The first run uses an increment of 1.0, so only part of the file is stored before
			// the restart.
			producer.run();
			producer.shutdown();
			((LASFileProducerConfig) producer.getConfig()).setIncrement(10.0);
			// Restarting on the same repository must resume after the stored rows. The check that
			// the log ends with exactly 5 rows shows no row is sent twice.
			producer.startup(repository, executor);
			Log log = producer.getLog();
			producer.run();
			assertEquals(5, log.getLogData().getDataList().size());
			assertEquals(5, log.getDataRowCount());
			assertEquals(4, log.getLogCurveInfoSet().size());
		} finally {
			producer.shutdown();
			executor.shutdownNow();
		}
	}

	@Test
	public void aRestartedUserDefinedLogKeepsItsCurvesAndStepsOn() throws Exception {
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		UserDefinedLogProducer producer = ManagementObjectTest.logProducer("W-AGAIN", 3600);
		// GR passes its max on the third row, which is then left empty
		((UserDefinedLogConfig) producer.getConfig()).addCurve(curve("GR", "gAPI", 50.0, 60.0, 10.0));
		try {
			InMemoryWITSMLRepository repository = startOffSchedule(producer, executor);
			producer.run();
			producer.run();
			producer.shutdown();
			// The restart reuses the repository, so the third run must continue at 1020.0 rather
			// than start again at 1000.0.
			producer.startup(repository, executor);
			producer.run();
			Log log = producer.getLog();
			assertEquals(3, log.getLogCurveInfoSet().size());
			// Three curves: depth, the ON column and GR. GR runs 50, 60, then 70, which is past
			// its max of 60, so that field is empty.
			assertEquals(Arrays.asList("1000.0,ON,50.0", "1010.0,ON,60.0", "1020.0,ON,"), log.getLogData().getDataList());
		} finally {
			producer.shutdown();
			executor.shutdownNow();
		}
	}

	@Test
	public void aRestartedUserDefinedTrajectoryStepsOnFromItsLastStation() throws Exception {
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		UserDefinedTrajectoryProducer producer = trajectoryProducer("W-AGAIN");
		try {
			InMemoryWITSMLRepository repository = startOffSchedule(producer, executor);
			producer.run();
			producer.shutdown();
			producer.startup(repository, executor);
			producer.run();
			List<Double> mds = new ArrayList<Double>();
			for (TrajectoryStation station : producer.getTrajectory().getTrajectoryStationSet())
				mds.add(station.getMd());
			// After the restart the second run adds MD 530 next to the stored station at 500;
			// starting again would give 500 twice.
			assertEquals(Arrays.asList(500.0, 530.0), mds);
		} finally {
			producer.shutdown();
			executor.shutdownNow();
		}
	}

	/** The LOGS query answered by a LogResponder on the repository, which lists its logs in the given order. */
	private static String queryLogs(WITSMLRepository repository, Log... order) throws Exception {
		// The proxy answers loadObjects with the logs in the given order and passes every other
		// call through to the real repository, so a test controls which log the responder meets
		// first.
		WITSMLRepository ordered = (WITSMLRepository) Proxy.newProxyInstance(WITSMLRepository.class.getClassLoader(), new Class[] {WITSMLRepository.class},
				(proxy, method, args) -> method.getName().equals("loadObjects") ? new LinkedHashSet<Log>(Arrays.asList(order)) : method.invoke(repository, args));
		DynamicWitsmlParser parser = new DynamicWitsmlParser();
		WITSMLDocumentPart query = parser.parse(new InputSource(new StringReader(LOGS)), null);
		return new LogResponder(ordered).processQuery(query, parser.getWitsmlContext());
	}

	@Test
	public void aLogWithAnUnreadableRowDropsOnlyItselfFromTheAnswer() throws Exception {
		File las = File.createTempFile("text", ".las");
		las.deleteOnExit();
		// N/A replaces the GR value of the first data row, which makes that log unreadable.
		Files.write(las.toPath(), LAS.replace("45.2", "N/A").getBytes());
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		LASFileLogProducer unreadable = (LASFileLogProducer) lasProducer(new LASFileLogProducer(), las);
		UserDefinedLogProducer next = ManagementObjectTest.logProducer("W-NEXT", 3600);
		try {
			InMemoryWITSMLRepository repository = startOffSchedule(unreadable, executor);
			next.startup(repository, executor);
			next.run();
			unreadable.run();
			// The unreadable log is listed first, so the other log's row must still be in the
			// answer.
			String xml = queryLogs(repository, unreadable.getLog(), next.getLog());
			assertTrue(xml, xml.contains("<data>1000.0,ON</data>"));
		} finally {
			unreadable.shutdown();
			next.shutdown();
			executor.shutdownNow();
		}
	}

	@Test
	public void aCurvePastItsMaxIsAnsweredWithItsNullValue() throws Exception {
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		UserDefinedLogProducer producer = ManagementObjectTest.logProducer("W-PAST", 3600);
		((UserDefinedLogConfig) producer.getConfig()).addCurve(curve("GR", "gAPI", 50.0, 55.0, 10.0));
		try {
			InMemoryWITSMLRepository repository = startOffSchedule(producer, executor);
			producer.run();
			producer.run();
			String xml = queryLogs(repository, producer.getLog());
			assertTrue(xml, xml.contains("<data>1000.0,ON,50.0</data>"));
			// GR steps from 50 to 60, past its max of 55, so the second row ends with an empty
			// field.
			assertTrue(xml, xml.contains("<data>1010.0,ON,</data>"));
		} finally {
			producer.shutdown();
			executor.shutdownNow();
		}
	}

	@Test
	public void aRejectedVsidChangeLeavesTheServerServing() throws Exception {
		VirtualServer other = AbstractVirtualServer.newVirtualServer("other", null, DataProducerVirtualServer.class.getName());
		vsm.addVirtualServer(other);
		ManagementObject mo = new ManagementObject(vsm);
		try {
			// The copy comes through the remote listing, but the change is applied directly on the
			// manager so its exception can be caught.
			VirtualServer copy = ManagementObjectTest.find(((ManagementInterface) RemoteObject.toStub(mo)).listVirtualServers(), vs.getId());
			copy.setVsid(other.getVsid());
			try {
				vsm.modifyVirtualServer(copy);
				fail();
			} catch (Exception expected) {
				// Taking another server's vsid must be rejected with a message starting "A server
				// already exists".
				assertTrue(expected.getMessage(), expected.getMessage().startsWith("A server already exists"));
			}
		} finally {
			UnicastRemoteObject.unexportObject(mo, true);
			vsm.removeVirtualServer(other);
		}
		// After the rejection the original vsid must still be served.
		assertEquals(1, store.getFromStore(vs.getVsid(), LOGS, "log").getReturnCode());
	}
}
