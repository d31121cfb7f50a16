/*
 * Starts the hub's broadcast responder, points the client's broadcast at loopback through a system
 * property, and checks that a request for servers returns this machine. The property is saved
 * before each test and restored after it.
 */
package com.vallavio.aberdeen.net.broadcast;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.WITSMLSubscription.hub.HubBroadcastServer;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A client broadcast finds the responder on this machine; the broadcast goes to loopback.
 */
public class BroadcastServerTest {

	private String previous;
	private HubBroadcastServer responder;

	@Before
	public void toLoopback() {
		// setProperty returns the earlier value, which restore puts back.
		previous = System.setProperty(BroadcastClient.BROADCAST_ADDRESS_PROPERTY, "127.0.0.1");
	}

	@After
	public void restore() {
		// responder is null if the test failed before creating it.
		if (responder != null)
			responder.shutdown();
		if (previous == null)
			System.clearProperty(BroadcastClient.BROADCAST_ADDRESS_PROPERTY);
		else
			System.setProperty(BroadcastClient.BROADCAST_ADDRESS_PROPERTY, previous);
	}

	@Test
	public void clientFindsTheServerOnThisMachine() throws Exception {
		responder = new HubBroadcastServer();
		responder.startup();
		String[] hosts = HubBroadcastServer.clientRequestForServers();
		String here = InetAddress.getByName("127.0.0.1").getHostName();
		// The responder may be reported under the resolved name of loopback or under the local
		// host name, so either one is accepted.
		assertTrue(Arrays.toString(hosts), Arrays.asList(hosts).contains(here)
				|| Arrays.asList(hosts).contains(InetAddress.getLocalHost().getHostName()));
	}
}
