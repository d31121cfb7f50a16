package com.vallavio.aberdeen.interop.model.mappings;

import com.vallavio.aberdeen.interop.units.css.CSSManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * For the converter tests: a PNS server in its own process on a free port, found by UnitManager as
 * the session manager, which starts the CSS units data server of stubs/ for the units study.
 */
public final class PnsUnitsFixture {

	private static final String HOST_PROPERTY = "com.vallavio.aberdeen.interop.wds.pns.PnsRepository.host";
	private static final String PORT_PROPERTY = "com.vallavio.aberdeen.interop.wds.pns.PnsRepository.port";

	private Process pns;

	public void start() throws Exception {
		int port;
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		File log = File.createTempFile("pnsserver", ".log");
		log.deleteOnExit();
		String cp = System.getProperty("java.class.path");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true", "-DPNS_SERVER_PORT=" + port,
				"-Duser.home=" + System.getProperty("java.io.tmpdir"), "-cp", cp,
				"com.vallavio.aberdeen.pnsserver.PnsServer");
		pb.environment().put("DBS_CLASSPATH", cp);
		pb.redirectErrorStream(true).redirectOutput(log);
		pns = pb.start();
		System.setProperty(HOST_PROPERTY, "127.0.0.1");
		System.setProperty(PORT_PROPERTY, Integer.toString(port));
		waitUntilBound(port);
	}

	public void stop() throws Exception {
		System.clearProperty(HOST_PROPERTY);
		System.clearProperty(PORT_PROPERTY);
		try {
			CSSManager.getSessionManager().disconnect();
		} catch (Exception ignore) {
		}
		if (pns != null) {
			pns.descendants().forEach(ProcessHandle::destroy);
			pns.destroyForcibly().waitFor();
		}
	}

	/** Asks as a PNS client does until the server answers. */
	private static void waitUntilBound(int port) throws Exception {
		byte[] ask = "CLT: localhost".getBytes();
		try (DatagramSocket client = new DatagramSocket()) {
			client.setSoTimeout(200);
			for (int i = 0; i < 150; i++) {
				client.send(new DatagramPacket(ask, ask.length, InetAddress.getLoopbackAddress(), port));
				try {
					client.receive(new DatagramPacket(new byte[1024], 1024));
					return;
				} catch (SocketTimeoutException notYet) {
				}
			}
		}
		throw new IllegalStateException("PnsServer did not start");
	}
}
