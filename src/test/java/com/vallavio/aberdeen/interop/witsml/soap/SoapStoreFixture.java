/*
 * Starts the two halves the SOAP tests need and stops them in reverse order. The store is exported
 * into a newly created RMI registry in this JVM, then Jetty hosts the Axis servlet on a free
 * loopback port, and endpoint points a client at one virtual server.
 */
package com.vallavio.aberdeen.interop.witsml.soap;

import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.AbstractVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.StoreObject;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServerManager;

import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The SOAP store of a virtual server manager: its StoreObject bound in the RMI registry on 22001,
 * and the Axis servlet in Jetty on loopback, which finds the StoreObject there.
 */
public final class SoapStoreFixture {

	private final StoreObject store;
	private final Registry registry;
	private final Server container;
	/** The store's endpoint for the virtual server. */
	public final String endpoint;

	public SoapStoreFixture(VirtualServerManager vsm, AbstractVirtualServer vs) throws Exception {
		store = new StoreObject(vsm);
		// createRegistry fails if the port is already in use, so only one fixture can run at a
		// time; stop frees the port.
		registry = LocateRegistry.createRegistry(WitsmlServer.DEFAULT_REGISTRY_PORT);
		// rebind replaces any earlier binding of StoreObject under the local host name.
		Naming.rebind("//" + InetAddress.getLocalHost().getHostName() + ":" + WitsmlServer.DEFAULT_REGISTRY_PORT + "/StoreObject", store);
		// Port 0 lets the system pick a free port; the actual port is read back below.
		container = AxisServletHost.start("127.0.0.1", 0);
		int port = ((ServerConnector) container.getConnectors()[0]).getLocalPort();
		// The vsid query parameter selects which virtual server the store acts on.
		endpoint = "http://127.0.0.1:" + port + AxisServletHost.CONTEXT_PATH + "/services/StoreSoapPort?vsid=" + vs.getVsid();
	}

	public void stop() throws Exception {
		// The container stops first so that no request reaches the store after it is unexported.
		// true forces the unexport even while calls are in progress.
		container.stop();
		UnicastRemoteObject.unexportObject(store, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}
}
