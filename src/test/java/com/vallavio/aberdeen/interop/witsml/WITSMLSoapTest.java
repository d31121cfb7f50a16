/*
 * Runs the same add, get, update and delete sequence against the loopback store through each
 * client class WITSMLSoap.getInstance can return, chosen by a system property, and also checks a
 * refused object and an unreachable port. The store starts once per class; its documents and the
 * property are reset after each test, so every test starts empty with the default client choice.
 */
package com.vallavio.aberdeen.interop.witsml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WITSMLSoap against the loopback store, through Axis 1 and Axis 2.
 */
public class WITSMLSoapTest {

	/**
	 * getInstance reads this property to pick the client class; clearing it after each test leaves
	 * the remaining tests with the default.
	 */
	private static final String AXIS = "com.vallavio.aberdeen.interop.witsml.WITSMLSoap.axisVersion";
	private static final String WELLS = "<wells xmlns=\"http://www.witsml.org/schemas/131\" version=\"1.3.1.1\">"
			+ "<well uid=\"W1\"><name>Loopback 1</name></well></wells>";

	private static String endPoint;

	@BeforeClass
	public static void startStore() throws Exception {
		// start returns the service URL on whatever port the store bound.
		endPoint = LoopbackStore.start();
	}

	@AfterClass
	public static void stopStore() {
		LoopbackStore.stop();
	}

	@After
	public void reset() {
		System.clearProperty(AXIS);
		LoopbackStore.DOCUMENTS.clear();
	}

	private void storeOperations(String axis, Class<?> client) throws Exception {
		System.setProperty(AXIS, axis);
		WITSMLSoap soap = WITSMLSoap.getInstance(endPoint);
		// The property must select the class: 1 gives AxisSoap, 2 gives Axis2Soap.
		assertEquals(client, soap.getClass());
		// the store's capabilities set the version
		assertEquals(WITSMLContext.VERSION_1_3_1, soap.getContext());
		assertTrue(soap.getCap(WITSMLSoap.WMLS_GETCAP).contains("Loopback store"));
		assertTrue(soap.supportsObjectForOperation(WITSMLSoap.WMLS_GETFROMSTORE, "wells"));

		soap.addToStore("wells", WELLS);
		WITSMLDocumentPart wells = new DynamicWitsmlParser().parse(soap.getFromStore("wells", "<wells/>", false));
		assertEquals("Loopback 1", wells.getPart("well").getPart("name").getTextdata());

		soap.updateInStore("well", WELLS.replace("Loopback 1", "Loopback 2"));
		wells = new DynamicWitsmlParser().parse(soap.getFromStore("well", "<wells/>", true));
		assertEquals("Loopback 2", wells.getPart("well").getPart("name").getTextdata());

		soap.deleteFromStore("well", WELLS);
		// a failing code comes back with the store's message for it
		try {
			// The first delete removed the entry, so the store answers -433 and the client raises
			// an exception carrying that code's base message.
			soap.deleteFromStore("well", WELLS);
			fail("second delete");
		} catch (WITSMLSoapException e) {
			assertEquals("Data object does not exist.", e.getMessage());
		}
		// getBaseMsg asks the store directly for the text of a code.
		assertEquals("Data object uid already exists.", soap.getBaseMsg(Short.valueOf((short) -405)));
	}

	@Test
	public void axis1() throws Exception {
		storeOperations("1", AxisSoap.class);
	}

	@Test
	public void axis2() throws Exception {
		storeOperations("2", Axis2Soap.class);
	}

	@Test
	public void objectsTheStoreDoesNotOfferAreRefused() throws Exception {
		// No property is set here, so this uses the default client.
		WITSMLSoap soap = WITSMLSoap.getInstance(endPoint);
		assertFalse(soap.supportsObjectForOperation(WITSMLSoap.WMLS_ADDTOSTORE, "rig"));
		try {
			soap.addToStore("rigs", "<rigs/>");
			fail("rig is not offered");
		} catch (WITSMLSoapException e) {
			assertTrue(e.getMessage().contains("rig"));
		}
	}

	@Test
	public void unreachableStore() throws Exception {
		java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		// Closing the socket right away leaves a loopback port with nothing listening on it.
		s.close();
		try {
			// getInstance contacts the store at once, so the failure already shows while the
			// client is being created.
			WITSMLSoap.getInstance("http://127.0.0.1:" + port + "/axis/services/StoreSoapPort");
			fail("nothing listens there");
		} catch (WITSMLSoapException e) {
			assertTrue(e.getMessage().startsWith("The host could not complete the request"));
		}
	}
}
