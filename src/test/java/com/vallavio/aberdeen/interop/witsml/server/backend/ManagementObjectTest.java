/*
 * Drives VirtualServerManager through the RMI stub of a ManagementObject, the way a management
 * client does. It also checks that servers saved by one manager are read back by a new manager on
 * the same database. Class setup points user.home at a temporary folder, builds the manager and
 * the ManagementObject, and takes the object's stub. Teardown unexports the object and shuts the
 * manager down. The static helpers useTempHome, BASE_URL, logProducer and find are shared with the
 * other test classes in this package, so a change here changes their setup too.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.CurveDefinition;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedLogConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers.UserDefinedLogProducer;

import java.io.File;
import java.nio.file.Files;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote management calls, made through the RMI stub of a ManagementObject as the server
 * manager makes them, and the virtual servers kept in the database across a restart.
 */
public class ManagementObjectTest {

	/**
	 * Every manager in these tests uses this base URL. A server's URL is this base followed by
	 * "?vsid=" and its vsid, as the first test checks.
	 */
	public static final String BASE_URL = "http://localhost:8080/axis/services/StoreSoapPort";

	private static VirtualServerManager vsm;
	private static ManagementObject mo;
	private static ManagementInterface remote;

	@BeforeClass
	public static void start() throws Exception {
		useTempHome();
		vsm = new VirtualServerManager(BASE_URL);
		mo = new ManagementObject(vsm);
		mo.setBaseURL(BASE_URL);
		// toStub needs an exported object. Calls made through the stub go through the RMI layer as
		// a remote caller's would, rather than straight into mo.
		remote = (ManagementInterface) RemoteObject.toStub(mo);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Unexports with force set to true, so pending or running calls do not block teardown.
		UnicastRemoteObject.unexportObject(mo, true);
		vsm.shutdown();
	}

	/** The Derby database goes under user.home: a temp folder, set before the manager loads. */
	public static void useTempHome() throws Exception {
		// The guard property makes every test class in one JVM share the first temporary folder.
		// Without it, each class would move user.home again, and a manager built earlier would not
		// match the later folder.
		if (System.getProperty("witsml.test.home") == null) {
			File home = Files.createTempDirectory("witsml-server-test").toFile();
			System.setProperty("witsml.test.home", home.getPath());
			System.setProperty("user.home", home.getPath());
		}
	}

	/**
	 * Builds a user-defined log producer that runs every intervalSeconds. It has an MD curve from
	 * 1000 to 1100 metres in steps of 10 and a STATE curve whose min value is "ON". The wellbore
	 * and log names come from the well name, so "W-KEPT" gives "W-KEPT main bore" and "W-KEPT
	 * log". The store tests expect rows such as "1000.0,ON" from it.
	 */
	public static UserDefinedLogProducer logProducer(String well, int intervalSeconds) {
		UserDefinedLogConfig config = new UserDefinedLogConfig();
		config.setName("log producer");
		config.setInterval(intervalSeconds);
		config.setNameWell(well);
		config.setNameWellbore(well + " main bore");
		config.setNameLog(well + " log");
		CurveDefinition md = new CurveDefinition("MD");
		md.setUnits("m");
		md.setMinValue(1000.0);
		md.setMaxValue(1100.0);
		md.setStepValue(10.0);
		CurveDefinition state = new CurveDefinition("STATE");
		state.setMinValue("ON");
		config.addCurve(md);
		config.addCurve(state);
		UserDefinedLogProducer producer = new UserDefinedLogProducer();
		producer.setConfig(config);
		return producer;
	}

	/**
	 * Linear search by id that returns null when nothing matches. Ids are compared with equals on
	 * the listed server's id, so a listed server with a null id would throw.
	 */
	static VirtualServer find(VirtualServer[] list, Long id) throws Exception {
		for (VirtualServer vs : list)
			if (vs.getId().equals(id))
				return vs;
		return null;
	}

	@Test
	public void managesVirtualServersRemotely() throws Exception {
		VirtualServer vs = AbstractVirtualServer.newVirtualServer("mgmt", null, DataProducerVirtualServer.class.getName());
		remote.addVirtualServer(vs);
		VirtualServer listed = null;
		// If several servers are named "mgmt", the last one in the list is kept.
		for (VirtualServer each : remote.listVirtualServers())
			if (each.getName().equals("mgmt"))
				listed = each;
		assertEquals(BASE_URL + "?vsid=" + listed.getVsid(), listed.getUrl());
		assertEquals(BASE_URL, remote.getBaseURL());

		listed.setName("renamed");
		// Changing the vsid changes the URL. After the change the manager finds the server only
		// under the new vsid.
		listed.setVsid("mgmt" + listed.getId());
		VirtualServer modified = remote.modifyVirtualServer(listed);
		assertEquals(BASE_URL + "?vsid=mgmt" + listed.getId(), modified.getUrl());
		assertEquals("renamed", vsm.findVirtualServerByVSID("mgmt" + listed.getId()).getName());

		remote.disableVirtualServer(modified);
		// The enabled state is read from a fresh listing, not from the local object, so the check
		// sees what the manager holds.
		assertFalse(remote.isVirtualServerEnabled(find(remote.listVirtualServers(), modified.getId())));
		remote.enableVirtualServer(modified);
		assertTrue(remote.isVirtualServerEnabled(find(remote.listVirtualServers(), modified.getId())));

		ServerCapabilityContainer caps = modified.getCapabilityObject();
		caps.getFunction("GetFromStore").setEnabled(false);
		// The capability change is sent through the stub. It is then checked on the manager's own
		// server, found by id.
		remote.setCapabilityObject(modified, caps);
		assertFalse(vsm.findVirtualServerByID(modified.getId()).getCapabilityObject().getFunction("GetFromStore").isEnabled());

		// The cast holds because the server was created with the DataProducerVirtualServer class.
		remote.setDataProducers((DataProducerVirtualServer) modified, Arrays.<DataProducer>asList(logProducer("W-MGMT", 60)));
		assertEquals(1, ((DataProducerVirtualServer) vsm.findVirtualServerByID(modified.getId())).getProducers().size());
		remote.purgeCachedResponders(modified);

		remote.removeVirtualServer(modified);
		assertNull(find(remote.listVirtualServers(), modified.getId()));

		assertFalse(mo.stopRequestReceived());
		// After this call the ManagementObject reports that a stop was requested. It comes last,
		// after every other remote call has been made.
		remote.shutdownWitsmlServer();
		assertTrue(mo.stopRequestReceived());
	}

	@Test
	public void storedServersComeBackAfterRestart() throws Exception {
		DataProducerVirtualServer vs = (DataProducerVirtualServer) AbstractVirtualServer.newVirtualServer("kept", "kept server", DataProducerVirtualServer.class.getName());
		vsm.addVirtualServer(vs);
		List<DataProducer> producers = new ArrayList<DataProducer>();
		producers.add(logProducer("W-KEPT", 60));
		vsm.setDataProducers(vs, producers);
		vsm.disableVirtualServer(vs);

		// A second manager on the same base URL and home reads the saved servers from the
		// database. The finally block shuts it down and removes the server through the first
		// manager.
		VirtualServerManager restarted = new VirtualServerManager(BASE_URL);
		try {
			DataProducerVirtualServer back = (DataProducerVirtualServer) restarted.findVirtualServerByVSID(vs.getVsid());
			assertEquals(vs.getId(), back.getId());
			assertEquals("kept server", back.getDescription());
			assertFalse(back.isEnabled());
			// A DataProducer server's GetFromStore lists well, wellbore, trajectory and log, in
			// that order.
			assertEquals(Arrays.asList("well", "wellbore", "trajectory", "log"), back.getCapabilityObject().getFunction("GetFromStore").getDataObjects());
			UserDefinedLogConfig config = (UserDefinedLogConfig) back.getProducers().get(0).getConfig();
			assertEquals("W-KEPT log", config.getNameLog());
			assertEquals(1100.0, config.getCurve("MD").getMaxValue());
			// Index 1 is the STATE curve, because logProducer adds it second.
			assertEquals("ON", config.getCurve(1).getMinValue());
		} finally {
			restarted.shutdown();
			vsm.removeVirtualServer(vs);
		}
	}

	@Test
	public void rejectsAVsidInUse() throws Exception {
		VirtualServer a = AbstractVirtualServer.newVirtualServer("a", null, DataProducerVirtualServer.class.getName());
		vsm.addVirtualServer(a);
		try {
			VirtualServer b = AbstractVirtualServer.newVirtualServer("b", null, DataProducerVirtualServer.class.getName());
			// b takes a's vsid before being added. The add must fail with a message that names
			// that vsid, and the finally block removes a.
			b.setVsid(a.getVsid());
			try {
				remote.addVirtualServer(b);
				fail("a second server took vsid " + a.getVsid());
			} catch (Exception expected) {
				assertTrue(expected.getMessage().contains("vsid=" + a.getVsid()));
			}
		} finally {
			vsm.removeVirtualServer(a);
		}
	}
}
