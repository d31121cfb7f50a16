/*
 * Starts the WITSML server in a separate JVM and drives it from outside, through the RMI
 * management object on the registry port and a UDP datagram to the management port. launch runs a
 * class's main with this JVM's Java and classpath, the units fixture's system properties and a
 * temporary user.home, writing all output to a log named after the class; the tests read that log
 * for messages. Starting WitsmlServer's own main must fail with exit code 255 and a licence
 * message. Start constructs the server directly, and that server must accept a virtual server,
 * echo a ping and exit with 0 after a management shutdown.
 */
package com.vallavio.aberdeen.interop.witsml.server;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.aberdeen.interop.witsml.server.backend.AbstractVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.DataProducerVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server program in a JVM of its own (it ends its process on shutdown), on its fixed ports
 * 22000 and 22001, with its database in a temp home.
 */
public class WitsmlServerTest {

	/** Runs the server's own start, behind the licence check. */
	public static class Start {
		/**
		 * Constructing WitsmlServer is all that is needed to start it.
		 */
		public static void main(String[] args) {
			new WitsmlServer();
		}
	}

	/**
	 * Child JVM of the current test; stop destroys it if a test leaves it running.
	 */
	private Process process;
	/**
	 * Units fixture launched once for the class; its properties are passed to every child JVM.
	 */
	private static PnsUnitsFixture pns;

	@BeforeClass
	public static void startPns() throws Exception {
		pns = new PnsUnitsFixture();
		pns.launch();
	}

	@AfterClass
	public static void stopPns() throws Exception {
		pns.stop();
	}

	@After
	public void stop() throws Exception {
		// Runs after every test, including failed ones, and waits up to ten seconds after destroy.
		if (process != null && process.isAlive()) {
			process.destroy();
			process.waitFor(10, TimeUnit.SECONDS);
		}
	}

	private Process launch(Class<?> main, File home) throws Exception {
		File log = new File(home, main.getSimpleName() + ".log");
		List<String> command = new ArrayList<String>();
		// Uses the same Java runtime as the test JVM.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addAll(Arrays.asList(pns.properties()));
		// user.home points at the temp home, which is also the working directory, so the server's
		// files land there.
		command.addAll(Arrays.asList("-Duser.home=" + home, "-Djava.awt.headless=true",
				"-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true",
				"-cp", System.getProperty("java.class.path"), main.getName()));
		// Standard error is merged into the log, so one file holds all server output.
		return new ProcessBuilder(command).directory(home).redirectErrorStream(true).redirectOutput(log).start();
	}

	private static String output(File home, Class<?> main) throws Exception {
		return new String(Files.readAllBytes(new File(home, main.getSimpleName() + ".log").toPath()));
	}

	private ManagementInterface management(File home) throws Exception {
		// RMI URL of the ManagementObject binding on this host's registry port.
		String url = "//" + InetAddress.getLocalHost().getHostName() + ":" + WitsmlServer.DEFAULT_REGISTRY_PORT + "/ManagementObject";
		// Retries up to 300 times, 100 ms apart, which is about 30 s, and stops early when the
		// server process has died.
		for (int i = 0; i < 300 && process.isAlive(); i++) {
			try {
				return (ManagementInterface) Naming.lookup(url);
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		// Reached when the binding never appears, and the server's log goes into the message; the
		// return after fail only satisfies the compiler.
		fail("no management object; server said:\n" + output(home, Start.class));
		return null;
	}

	private void shutdown(ManagementInterface management) throws Exception {
		management.shutdownWitsmlServer();
		// Shutdown must end the whole process within 15 s with exit code 0.
		assertTrue("server did not stop", process.waitFor(15, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
	}

	@Test
	public void mainIsRefusedALicence() throws Exception {
		File home = Files.createTempDirectory("witsml-server").toFile();
		process = launch(WitsmlServer.class, home);
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		// The server's own main exits with 255 when the licence is refused.
		assertEquals(255, process.exitValue());
		assertTrue(output(home, WitsmlServer.class).contains("--> failed to acquire license"));
	}

	@Test
	public void serverStartsAnswersAndStops() throws Exception {
		File home = Files.createTempDirectory("witsml-server").toFile();
		process = launch(Start.class, home);
		ManagementInterface management = management(home);
		// Created in this JVM and passed to the server over RMI.
		VirtualServer vs = AbstractVirtualServer.newVirtualServer("started", null, DataProducerVirtualServer.class.getName());
		management.addVirtualServer(vs);
		// The new virtual server must be listed first by name.
		assertEquals("started", management.listVirtualServers()[0].getName());

		// the network responder echoes a datagram
		DatagramSocket socket = new DatagramSocket();
		try {
			// A missing reply fails after five seconds instead of blocking.
			socket.setSoTimeout(5000);
			byte[] ping = "ping".getBytes();
			socket.send(new DatagramPacket(ping, ping.length, InetAddress.getByName("127.0.0.1"), WitsmlServer.DEFAULT_MANAGEMENT_PORT));
			DatagramPacket reply = new DatagramPacket(new byte[256], 256);
			socket.receive(reply);
			// The reply buffer is 256 bytes; only the received length is decoded, and trim drops
			// any whitespace around the echoed text.
			assertEquals("ping", new String(reply.getData(), 0, reply.getLength()).trim());
		} finally {
			socket.close();
		}
		shutdown(management);
		// The server logs "<--- Exit" on the way out.
		assertTrue(output(home, Start.class).contains("<--- Exit"));
	}
}
