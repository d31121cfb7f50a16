/*
 * Starts a data-producer virtual server under a VirtualServerManager once per class and serves it
 * through SoapStoreFixture, whose endpoint every test shares. Each test sets a fresh QuerySession
 * on that endpoint into the panel's private session field. run builds a transaction with one input
 * property, marks it ok, places it in currentTransaction and calls the private executeTransaction
 * by reflection; the test then reads the call.parameter and call.result the call recorded.
 * Teardown runs in the reverse order of setup: SOAP store, then virtual server, then manager.
 */
package com.vallavio.aberdeen.interop.tools.query;

import static org.junit.Assert.assertEquals;

import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.server.backend.AbstractVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.DataProducerVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementObjectTest;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServerManager;
import com.vallavio.aberdeen.interop.witsml.soap.SoapStoreFixture;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;

import javax.xml.rpc.holders.StringHolder;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The query session runs its transactions against the SOAP store in its servlet container, as
 * its Run button does. The session and the selected transaction are set on the panel directly:
 * the store selection that makes them needs ToolUI, a frame, which can't be had headless.
 */
public class QuerySessionPanelTest {

	private static VirtualServerManager vsm;
	private static DataProducerVirtualServer vs;
	private static SoapStoreFixture soapStore;
	private static String endpoint;

	private final QuerySessionPanel panel = new QuerySessionPanel();

	@BeforeClass
	public static void start() throws Exception {
		ManagementObjectTest.useTempHome();
		vsm = new VirtualServerManager(ManagementObjectTest.BASE_URL);
		// The factory result is cast, so the class name passed must give a
		// DataProducerVirtualServer.
		vs = (DataProducerVirtualServer) AbstractVirtualServer.newVirtualServer("query", null, DataProducerVirtualServer.class.getName());
		vsm.addVirtualServer(vs);
		soapStore = new SoapStoreFixture(vsm, vs);
		// Read once here and shared by every test's session.
		endpoint = soapStore.endpoint;
	}

	@AfterClass
	public static void stop() throws Exception {
		soapStore.stop();
		vsm.removeVirtualServer(vs);
		vsm.shutdown();
	}

	/**
	 * Writes a private field of the panel by name; renaming the field breaks the tests with
	 * NoSuchFieldException.
	 */
	private void set(String name, Object value) throws Exception {
		Field field = QuerySessionPanel.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(panel, value);
	}

	/** Runs a new transaction of the type with its input as the input tab leaves it. */
	private QueryTransaction run(int type, String input, Object value) throws Exception {
		QueryTransaction transaction = new QueryTransaction(type);
		transaction.setProperty(input, value);
		// executeTransaction runs the transaction only as the input tab marks it, so ok is set to
		// true on every transaction.
		transaction.setProperty("ok", "true");
		set("currentTransaction", transaction);
		// A failure inside the call comes out wrapped in an InvocationTargetException.
		Method execute = QuerySessionPanel.class.getDeclaredMethod("executeTransaction");
		execute.setAccessible(true);
		execute.invoke(panel);
		return transaction;
	}

	@Before
	public void newSession() throws Exception {
		set("session", new QuerySession(new WITSMLConnectionData(new URI(endpoint))));
	}

	@Test
	public void getCapAnswersForTheChosenVersion() throws Exception {
		for (String version : new String[] { "1.3.1.1", "1.2.0" }) {
			Object[] parameters = (Object[]) run(QueryTransaction.TYPE_GET_CAP, "getCap.context", version).getProperty("call.parameter");
			// The second parameter holds the capabilities XML; its capServer apiVers must equal
			// the requested version.
			String caps = ((StringHolder) parameters[1]).value;
			assertEquals(caps, version, new DynamicWitsmlParser().parse(new InputSource(new StringReader(caps)))
					.getPart("capServer").getAttribute("apiVers"));
		}
	}

	/** Answers the client holds from an earlier call still show as the transaction's call. */
	@Test
	public void cachedAnswersShowAsTheCall() throws Exception {
		// The second pass gets answers the client already holds, and these must still appear as
		// each transaction's call.result.
		for (int i = 0; i < 2; i++) {
			assertEquals("Function completed successfully",
					run(QueryTransaction.TYPE_GET_BASE_MSG, "getBaseMsg.code", 1).getProperty("call.result"));
			// GetVersion needs no input, so the input named is ok itself, which run then sets
			// again.
			assertEquals("1.2.0,1.3.1.1", run(QueryTransaction.TYPE_GET_VERSION, "ok", "true").getProperty("call.result"));
		}
		// With a null context, the capabilities come back for version 1.3.1.1.
		Object[] parameters = (Object[]) run(QueryTransaction.TYPE_GET_CAP, "getCap.context", null).getProperty("call.parameter");
		assertEquals("1.3.1.1", new DynamicWitsmlParser().parse(new InputSource(new StringReader(((StringHolder) parameters[1]).value)))
				.getPart("capServer").getAttribute("apiVers"));
	}
}
