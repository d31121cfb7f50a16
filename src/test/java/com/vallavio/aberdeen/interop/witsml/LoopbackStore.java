/*
 * Serves a minimal WITSML store over SOAP for tests. start binds an Axis SimpleAxisServer to a
 * free loopback port once and returns the service URL; stop shuts it down and forgets all data.
 * The static DOCUMENTS map is the only state, shared by every request and by tests that fill it
 * directly, and holds one XML string per object type. Calls return 1 on success or -405/-433,
 * whose texts WMLS_GetBaseMsg gives.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.witsml.soap.v120.StoreSoapPort;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * A small WITSML 1.3.1 store for the tests: Axis' SimpleAxisServer on a free loopback port with
 * the StoreSoapPort service (loopback-store.wsdd) on this class. It keeps the last document added
 * or updated per object type; a trajectory query with mdMn/mdMx gets the stations in that range.
 */
public class LoopbackStore implements StoreSoapPort {

	/**
	 * Keyed by the type argument the client sends; a second add for a type is refused rather than
	 * merged.
	 */
	static final Map<String, String> DOCUMENTS = new HashMap<String, String>();
	/**
	 * Namespace put on the capabilities and on the empty reply to a query for a type with no
	 * document.
	 */
	static final String NS = "http://www.witsml.org/schemas/131";

	private static SimpleAxisServer server;
	/**
	 * Set together by start; stop clears server, and the next start assigns a new port.
	 */
	private static int port;

	public static synchronized String start() throws Exception {
		// A start while the store is running reuses the server and returns the same URL, so
		// several test classes can share one store.
		if (server == null) {
			InputStream wsdd = LoopbackStore.class.getResourceAsStream("loopback-store.wsdd");
			server = new SimpleAxisServer();
			server.setMyConfig(new FileProvider(wsdd));
			// Port 0 lets the OS pick a free port, with a backlog of 50; binding to the loopback
			// address keeps the store off other interfaces, and the socket is given to the server
			// ready-made.
			ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			port = socket.getLocalPort();
			server.setServerSocket(socket);
			server.start(true);
		}
		return "http://127.0.0.1:" + port + "/axis/services/StoreSoapPort";
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		// Documents are cleared even if no server is running, so stop also resets state between
		// test classes.
		DOCUMENTS.clear();
	}

	/**
	 * Offers the four store functions for well, wellbore, log and trajectory only, nested as
	 * capServer, function, dataObject; any other object, such as rig, appears nowhere in the
	 * reply.
	 */
	static String capabilities() {
		StringBuilder functions = new StringBuilder();
		for (String f : new String[] { "GetFromStore", "AddToStore", "UpdateInStore", "DeleteFromStore" }) {
			functions.append("<function name=\"WMLS_").append(f).append("\">");
			for (String o : new String[] { "well", "wellbore", "log", "trajectory" }) {
				functions.append("<dataObject>").append(o).append("</dataObject>");
			}
			functions.append("</function>");
		}
		return "<capServers xmlns=\"" + NS + "\" version=\"1.3.1\"><capServer apiVers=\"1.3.1\">"
				+ "<name>Loopback store</name>" + functions + "</capServer></capServers>";
	}

	public short WMLS_GetCap(String options, StringHolder capabilities, StringHolder suppMsgOut) {
		capabilities.value = capabilities();
		suppMsgOut.value = "";
		return 1;
	}

	public short WMLS_AddToStore(String type, String xmlIn, String options, String capUnused, StringHolder suppMsgOut) {
		suppMsgOut.value = "";
		// Adding a type that already holds a document returns -405 and keeps the old document.
		if (DOCUMENTS.containsKey(type)) {
			return -405;
		}
		DOCUMENTS.put(type, xmlIn);
		return 1;
	}

	public short WMLS_UpdateInStore(String type, String xmlIn, String options, String capUnused, StringHolder suppMsgOut) {
		suppMsgOut.value = "";
		// Update needs an existing entry and returns -433 otherwise; on success the whole document
		// is replaced, not merged.
		if (!DOCUMENTS.containsKey(type)) {
			return -433;
		}
		DOCUMENTS.put(type, xmlIn);
		return 1;
	}

	public short WMLS_DeleteFromStore(String type, String xmlIn, String options, String capUnused, StringHolder suppMsgOut) {
		suppMsgOut.value = "";
		// Casting -433 to short makes the conditional's type short, since the constant 1 fits in a
		// short; two int constants would give an int that cannot be returned as short.
		return DOCUMENTS.remove(type) == null ? (short) -433 : 1;
	}

	public short WMLS_GetFromStore(String type, String xmlIn, String options, String capUnused, StringHolder xmlOut, StringHolder suppMsgOut) {
		suppMsgOut.value = "";
		String doc = DOCUMENTS.get(type);
		// Only trajectory queries are filtered; a missing mdMn or mdMx becomes an infinite bound,
		// so a query with neither returns every station.
		if (doc != null && type.equals("trajectory")) {
			doc = stationsWithin(doc, number(xmlIn, "mdMn", Double.NEGATIVE_INFINITY), number(xmlIn, "mdMx", Double.POSITIVE_INFINITY));
		}
		// With nothing stored, the reply is an empty plural element, e.g. an empty logs element
		// for type log, and the code is still 1.
		xmlOut.value = doc != null ? doc : "<" + type + "s xmlns=\"" + NS + "\" version=\"1.3.1\"/>";
		return 1;
	}

	private static double number(String xml, String element, double absent) {
		// Matches the first element of that name, allowing attributes such as uom but not a
		// self-closing tag, and parses its text: <mdMn uom="m">500</mdMn> gives 500. Text that is
		// not a number throws NumberFormatException.
		Matcher m = Pattern.compile("<" + element + "[^>/]*>([^<]+)</" + element + ">").matcher(xml);
		return m.find() ? Double.parseDouble(m.group(1).trim()) : absent;
	}

	/** The trajectory with only its stations from md from to md to. */
	private static String stationsWithin(String doc, double from, double to) {
		StringBuffer out = new StringBuffer();
		// DOTALL lets .*? cross line breaks, and the lazy match stops at each station's own end
		// tag.
		Matcher station = Pattern.compile("<trajectoryStation.*?</trajectoryStation>", Pattern.DOTALL).matcher(doc);
		while (station.find()) {
			// A station without md counts as 0, so it is kept only if 0 lies in the range.
			double md = number(station.group(), "md", 0);
			// quoteReplacement keeps any $ or backslash in a station literal, and stations outside
			// the range are replaced by nothing; both bounds are inclusive, so with mdMn 500, a
			// station at 400 is dropped and one at 500 kept.
			station.appendReplacement(out, md >= from && md <= to ? Matcher.quoteReplacement(station.group()) : "");
		}
		// appendTail adds everything after the last station, such as the closing trajectory tags.
		station.appendTail(out);
		return out.toString();
	}

	public String WMLS_GetBaseMsg(short returnValueIn) {
		// Only the two codes this store returns have texts; any other code gets the generic text.
		switch (returnValueIn) {
		case -405:
			return "Data object uid already exists.";
		case -433:
			return "Data object does not exist.";
		default:
			return "Unknown code " + returnValueIn;
		}
	}

	public String WMLS_GetVersion() {
		return "1.3.1.1";
	}
}
