/*
 * Starts a PnsServer as a child JVM on a free port, waits until it answers a UDP probe, and sets
 * the host and port system properties so this JVM's unit manager connects to it; stop undoes both.
 * As a rule, before calls start and after calls stop, but launch, use and properties can also be
 * called on their own, for example to pass the same server to another JVM. The port field is the
 * shared state: launch sets it, and use, properties and stop read it, so launch must run first.
 */
package com.vallavio.aberdeen.interop.model.mappings;

import com.vallavio.aberdeen.interop.units.css.CSSManager;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.rules.ExternalResource;

/**
 * For the tests: a PNS server in its own process on a free port. From the project folder (where
 * stubs/bin is) it starts the CSS units data server of stubs/ for the units study, which UnitManager
 * finds as the session manager through the PnsRepository host and port properties. As a class
 * rule it is started and used by this JVM before the class's tests and stopped after them.
 */
public final class PnsUnitsFixture extends ExternalResource {

	public static final String HOST_PROPERTY = "com.vallavio.aberdeen.interop.wds.pns.PnsRepository.host";
	public static final String PORT_PROPERTY = "com.vallavio.aberdeen.interop.wds.pns.PnsRepository.port";

	private final File dir;
	private Process pns;
	/**
	 * Zero until launch picks a port; public so a test can read it.
	 */
	public int port;

	public PnsUnitsFixture() {
		// The default is the JVM's working directory.
		this(new File(System.getProperty("user.dir")));
	}

	/** Runs in dir, whose PnsServer.properties (if any) overrides the studies. */
	public PnsUnitsFixture(File dir) {
		this.dir = dir;
	}

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		try {
			stop();
		} catch (Exception e) {
			// after cannot throw checked exceptions, so a failure from stop is wrapped.
			throw new RuntimeException(e);
		}
	}

	/** Launches the server and points this JVM's unit manager at it. */
	public void start() throws Exception {
		launch();
		use();
	}

	/** Launches the server and waits until it answers. */
	public void launch() throws Exception {
		// Binding to port 0 lets the system choose a free UDP port; the socket is closed right
		// away so the server can bind that port itself.
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		// The server's stdout and stderr, merged, go to this temp file, which is deleted when this
		// JVM exits.
		File log = File.createTempFile("pnsserver", ".log");
		log.deleteOnExit();
		String cp = System.getProperty("java.class.path");
		// The child uses this JVM's java binary and class path, with user.home set to the temp
		// directory and the chosen port passed as PNS_SERVER_PORT.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true", "-DPNS_SERVER_PORT=" + port,
				"-Duser.home=" + System.getProperty("java.io.tmpdir"), "-cp", cp,
				"com.vallavio.aberdeen.pnsserver.PnsServer");
		pb.environment().put("DBS_CLASSPATH", cp);
		pns = pb.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		// On a failed start the process is killed through stop before the error, so no server
		// outlives the failure.
		if (!answers(port)) {
			stop();
			throw new AssertionError("PnsServer did not start");
		}
	}

	/** The properties that point a JVM's unit manager at this server. */
	public String[] properties() {
		// The same values as use, written as -D options for another JVM's command line.
		return new String[] { "-D" + HOST_PROPERTY + "=127.0.0.1", "-D" + PORT_PROPERTY + "=" + port };
	}

	/** Points this JVM's unit manager at this server. */
	public void use() {
		System.setProperty(HOST_PROPERTY, "127.0.0.1");
		System.setProperty(PORT_PROPERTY, Integer.toString(port));
	}

	/** Stops the data server it started, then itself, and forgets it in this JVM. */
	public void stop() throws Exception {
		// Properties are cleared and the session disconnected only when they still name this
		// fixture's port, so another fixture's settings are left alone; a failing disconnect is
		// ignored so the process still gets killed.
		if (Integer.toString(port).equals(System.getProperty(PORT_PROPERTY))) {
			System.clearProperty(HOST_PROPERTY);
			System.clearProperty(PORT_PROPERTY);
			try {
				CSSManager.getSessionManager().disconnect();
			} catch (Exception ignore) {
			}
		}
		if (pns != null) {
			// The server's child processes are destroyed first, then the server itself is
			// destroyed forcibly, and the call waits until it has exited.
			pns.descendants().forEach(ProcessHandle::destroy);
			pns.destroyForcibly().waitFor();
		}
	}

	/** Asks as a PNS client does ("CLT: ...") until the server answers. */
	private static boolean answers(int port) throws Exception {
		byte[] ask = "CLT: localhost".getBytes();
		try (DatagramSocket client = new DatagramSocket()) {
			// 150 tries with a 200 ms timeout each bound the wait at about 30 seconds; the request
			// is sent again on every try, since a datagram sent before the server binds is lost.
			// Any reply counts, whatever its content.
			client.setSoTimeout(200);
			for (int i = 0; i < 150; i++) {
				client.send(new DatagramPacket(ask, ask.length, InetAddress.getLoopbackAddress(), port));
				try {
					client.receive(new DatagramPacket(new byte[1024], 1024));
					return true;
				} catch (SocketTimeoutException notYet) {
				}
			}
		}
		return false;
	}
}
