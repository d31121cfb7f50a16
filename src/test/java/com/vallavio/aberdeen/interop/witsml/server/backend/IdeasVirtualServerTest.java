package com.vallavio.aberdeen.interop.witsml.server.backend;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServerTest;
import com.vallavio.aberdeen.net.model.ModelCache;
import com.vallavio.stubs.ideas.IdeasServer;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An IDEAS virtual server on the IDEAS stand-in (on a free port): well, wellbore and trajectory
 * through GetFromStore. A PNS serves the units.
 */
public class IdeasVirtualServerTest {

	static final String NS = WdsVirtualServerTest.NS;

	private static WitsmlServerTest.Pns units;
	private static IdeasServer ideas;
	private static String previousCacheDir;
	private static VirtualServerManager vsm;
	private static StoreObject store;
	private static VirtualServer vs;

	@BeforeClass
	public static void start() throws Exception {
		units = new WitsmlServerTest.Pns();
		units.use();
		System.setProperty("ideas.standin.port", "0");
		System.setProperty("ideas.standin.locatorPort", "0");
		ideas = new IdeasServer();
		ideas.start();
		previousCacheDir = ModelCache.getModelCacheDirectory();
		ModelCache.setModelCacheDirectory(Files.createTempDirectory("PGModel").toString());

		ManagementObjectTest.useTempHome();
		vsm = new VirtualServerManager(ManagementObjectTest.BASE_URL);
		store = new StoreObject(vsm);
		vs = AbstractVirtualServer.newVirtualServer("ideas", null, IdeasVirtualServer.class.getName());
		vs.setStoreUrl("ideas://user:pw@localhost:" + ideas.getPort() + "/?group=World&transport=tcp");
		vsm.addVirtualServer(vs);
	}

	@AfterClass
	public static void stop() throws Exception {
		vsm.removeVirtualServer(vs);
		vsm.shutdown();
		store = null;
		ideas.stop();
		ModelCache.setModelCacheDirectory(previousCacheDir);
		System.clearProperty("ideas.standin.port");
		System.clearProperty("ideas.standin.locatorPort");
		units.stop();
	}

	private static String get(String xml, String type) throws Exception {
		StoreInterface.Response r = store.getFromStore(vs.getVsid(), xml, type);
		assertEquals(1, r.getReturnCode());
		assertNotNull(type, r.getXml());
		return r.getXml();
	}

	@Test
	public void wellWellboreAndTrajectoryGet() throws Exception {
		String wells = get("<wells " + NS + "><well uid=\"\"><name/></well></wells>", "well");
		System.out.println(wells);
		String wellbores = get("<wellbores " + NS + "><wellbore uidWell=\"\" uid=\"\"><name/></wellbore></wellbores>", "wellbore");
		System.out.println(wellbores);
		String trajs = get("<trajectorys " + NS + "><trajectory uidWell=\"\" uidWellbore=\"\" uid=\"\"><name/>"
				+ "<trajectoryStation><md uom=\"m\"/><incl uom=\"dega\"/></trajectoryStation></trajectory></trajectorys>", "trajectory");
		System.out.println(trajs);
	}
}
