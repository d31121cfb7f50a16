/*
 * Starts one data producer virtual server in a manager, exposes it through SoapStoreFixture and
 * calls every client operation against it. All state is static and built once in start, so the
 * single test sees a server whose producer supplies one well. stop tears down the SOAP side before
 * the manager.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.witsml.WITSMLSoap;
import com.vallavio.aberdeen.interop.witsml.WITSMLSoapException;
import com.vallavio.aberdeen.interop.witsml.server.backend.AbstractVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.CapFunction;
import com.vallavio.aberdeen.interop.witsml.server.backend.DataProducerVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementObjectTest;
import com.vallavio.aberdeen.interop.witsml.server.backend.ServerCapabilityContainer;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServerManager;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.soap.SoapStoreFixture;

import java.io.BufferedReader;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP store in its servlet container: the project's SOAP client calls each WMLS operation
 * over HTTP, AxisServlet hands it to StoreSoapBindingImpl, which reads the vsid from the query
 * string and calls the StoreObject over RMI on the registry port 22001.
 */
public class StoreSoapBindingImplTest {

	private static VirtualServerManager vsm;
	private static DataProducerVirtualServer vs;
	private static SoapStoreFixture soapStore;
	private static String endpoint;

	@BeforeClass
	public static void start() throws Exception {
		ManagementObjectTest.useTempHome();
		vsm = new VirtualServerManager(ManagementObjectTest.BASE_URL);
		// The name given here is the one getStoreName returns below.
		vs = (DataProducerVirtualServer) AbstractVirtualServer.newVirtualServer("soap", null, DataProducerVirtualServer.class.getName());
		vsm.addVirtualServer(vs);
		// The producer supplies the well named W-SOAP that is queried below.
		vsm.setDataProducers(vs, Arrays.<DataProducer>asList(ManagementObjectTest.logProducer("W-SOAP", 60)));
		// the management lets a server list more functions than its kind serves
		ServerCapabilityContainer caps = vs.getCapabilityObject();
		for (String function : new String[] { "AddToStore", "UpdateInStore", "DeleteFromStore" }) {
			CapFunction cf = new CapFunction(function);
			cf.addObject("well");
			caps.addFunction(cf);
		}
		vsm.setCapabilityObject(vs, caps);

		// Created only after the server and its capabilities are set up; the endpoint is copied
		// out for the test.
		soapStore = new SoapStoreFixture(vsm, vs);
		endpoint = soapStore.endpoint;
	}

	@AfterClass
	public static void stop() throws Exception {
		// The SOAP side stops first, so no request arrives while the server is being removed; the
		// manager shuts down last.
		soapStore.stop();
		vsm.removeVirtualServer(vs);
		vsm.shutdown();
	}

	@Test
	public void clientCallsEachOperation() throws Exception {
		WITSMLSoap soap = WITSMLSoap.getInstance(endpoint);
		// The version string lists every supported version, separated by commas.
		assertEquals("1.2.0,1.3.1.1", soap.getVersion());
		assertEquals("soap", soap.getStoreName());
		// GetFromStore is advertised for trajectory as well as for well.
		assertTrue(soap.supportsObjectForOperation(WITSMLSoap.WMLS_GETFROMSTORE, "trajectory"));

		// A query with an empty uid and an empty name element asks for every well and only its
		// name. The character stream is read in full and joined, so the assertion can find W-SOAP
		// anywhere in the reply.
		String wells = new BufferedReader(soap.getFromStore("well",
				"<wells xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\"><well uid=\"\"><name/></well></wells>", false)
				.getCharacterStream()).lines().collect(Collectors.joining("\n"));
		assertTrue(wells, wells.contains("<name>W-SOAP</name>"));

		String well = "<wells xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\"><well uid=\"w1\"><name>W</name></well></wells>";
		// the data producer server refuses changes: -1002 comes back through each call
		try {
			soap.addToStore("well", well);
			fail();
		} catch (WITSMLSoapException e) {
			// The error code reaches the client unchanged, and the server's text is prefixed with
			// Server error.
			assertEquals(-1002, e.getErrorCode());
			assertEquals("Server error: The function is disabled on this server", e.getMessage());
		}
		try {
			soap.updateInStore("well", well);
			fail();
		} catch (WITSMLSoapException e) {
			assertEquals(-1002, e.getErrorCode());
		}
		try {
			soap.deleteFromStore("well", well);
			fail();
		} catch (WITSMLSoapException e) {
			assertEquals(-1002, e.getErrorCode());
		}
		// getBaseMsg returns the fixed text for a code; -101 is the object type error.
		assertEquals("Parameter error: Invalid/missing WITSML object type", soap.getBaseMsg((short) -101));
	}
}
