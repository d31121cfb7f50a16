/*
 * Runs a PollingService against the loopback WITSML store and checks that it delivers a trajectory
 * and then only its new stations. The store is started once per class and returns its endpoint,
 * and each put replaces the trajectory it serves. The listener queues every event that carries an
 * object or an exception, and the test waits up to ten seconds for each update.
 */
package com.vallavio.aberdeen.interop.witsml.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vallavio.aberdeen.interop.WITSMLSubscription.engine.SubscriptionObject;
import com.vallavio.aberdeen.interop.witsml.LoopbackStoreAccess;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PollingService follows a growing trajectory on the loopback store.
 */
public class PollingServiceTest {

	/**
	 * Endpoint returned by the loopback store, shared by every test in the class.
	 */
	private static String endPoint;

	@BeforeClass
	public static void startStore() throws Exception {
		endPoint = LoopbackStoreAccess.start();
	}

	@AfterClass
	public static void stopStore() {
		LoopbackStoreAccess.stop();
	}

	/**
	 * Builds a 1.3.1 trajectory T1 with one station per depth, each with uid "S" plus the depth,
	 * and with mdMn and mdMx set to the first and last values. So trajectory(100, 200) gives S100
	 * and S200 with mdMn 100 and mdMx 200; at least one depth is needed, since mds[0] is read.
	 */
	private static String trajectory(int... mds) {
		StringBuilder stations = new StringBuilder();
		for (int md : mds) {
			stations.append("<trajectoryStation uid=\"S" + md + "\"><md uom=\"m\">" + md + "</md><incl uom=\"dega\">1</incl></trajectoryStation>");
		}
		return "<trajectorys xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\">"
				+ "<trajectory uidWell=\"W1\" uidWellbore=\"B1\" uid=\"T1\"><nameWell>W</nameWell><nameWellbore>B</nameWellbore><name>Survey</name>"
				+ "<mdMn uom=\"m\">" + mds[0] + "</mdMn><mdMx uom=\"m\">" + mds[mds.length - 1] + "</mdMx>" + stations + "</trajectory></trajectorys>";
	}

	/**
	 * Lists the md text of each station in the update, space-separated, for example "100 200".
	 */
	private static String mds(PollingObject update) throws Exception {
		StringBuilder s = new StringBuilder();
		for (WITSMLDocumentPart station : ((WITSMLDocumentPart) update.getObject()).getParts("trajectoryStation")) {
			s.append(station.getPart("md").getTextdata()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void newStationsReachTheListener() throws Exception {
		// The store holds stations at 100 and 200 m before polling starts.
		LoopbackStoreAccess.put("trajectory", trajectory(100, 200));
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("well", "W1");
		attributes.put("wellbore", "B1");
		// These keys name the trajectory to follow by the uids that trajectory() writes.
		attributes.put("trajectory", "T1");
		attributes.put("trajName", "Survey");
		PollingConfig config = new PollingConfig(endPoint, attributes, 1, false);
		config.setSubscription(new SubscriptionObject());

		final LinkedBlockingQueue<PollingObject> updates = new LinkedBlockingQueue<PollingObject>();
		PollingService service = new PollingService(config, new PollingEventListener() {
			public void pollingEventReceived(Object event) {
				PollingObject object = (PollingObject) event;
				// Events with neither an object nor an exception are dropped, so the queue holds
				// only updates or failures.
				if (object != null && (object.getObject() != null || object.getException() != null)) {
					updates.add(object);
				}
			}
		});
		service.start();
		try {
			// Returns null after ten seconds without an update, which the next assertion reports.
			PollingObject first = updates.poll(10, TimeUnit.SECONDS);
			assertNotNull(first);
			assertNull(first.getException());
			assertEquals("100 200", mds(first));

			// Adding a station at 300 m grows the stored trajectory.
			LoopbackStoreAccess.put("trajectory", trajectory(100, 200, 300));
			PollingObject second = updates.poll(10, TimeUnit.SECONDS);
			assertNotNull(second);
			// from the last known depth on
			assertEquals("200 300", mds(second));
		} finally {
			// Stops the service even when an assertion fails, so its polling does not outlive the
			// test.
			service.shutdown();
		}
	}
}
