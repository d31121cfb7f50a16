/*
 * Sends a four-byte UDP datagram carrying the port a Receiver listens on, either to the limited
 * broadcast address or to loopback. It repeats every broadcast interval seconds, taken from the
 * ServerLocator. Before each send it calls the locator, so the locator can time-stamp the round
 * and prune stale servers.
 */
package com.vallavio.aberdeen.net.serverlocator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

class Broadcaster implements Runnable {
	private boolean keepRunning = true;
	private DatagramSocket socket;
	private DatagramPacket packet;
	private ServerLocator locator;

	public Broadcaster(ServerLocator locator, int broadcastPort, int receivingPort, boolean loopback) throws SocketException, UnknownHostException {
		super();
		this.locator = locator;
		socket = new DatagramSocket();
		
		// Prepare the payload to send
		byte[] b = new byte[4];
		// The port is encoded big-endian: 50000 is 0x0000C350, which gives the bytes 0x00, 0x00,
		// 0xC3, 0x50.
		b[0] = (byte) ((receivingPort >>> 24) & 0xFF);
		b[1] = (byte) ((receivingPort >>> 16) & 0xFF);
		b[2] = (byte) ((receivingPort >>> 8) & 0xFF);
		b[3] = (byte) ((receivingPort >>> 0) & 0xFF);

		// the address to broadcast to
		InetAddress target = null;
		// The system property com.vallavio.aberdeen.net.serverlocator.loopback=true keeps the
		// broadcast copy on loopback as well, so nothing leaves this machine.
		if (loopback || Boolean.getBoolean("com.vallavio.aberdeen.net.serverlocator.loopback")) {
			// getByName(null) yields the loopback address.
			target = InetAddress.getByName(null);
		} else {
			target = InetAddress.getByName("255.255.255.255");
		}
		packet = new DatagramPacket(b, b.length, target, broadcastPort);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		System.out.println("BroadcastingThread started..");
		// An interrupt from stopBroadcasting only cuts the sleep short. The loop then ends because
		// shutdown has already cleared keepRunning.
		while (keepRunning) {
			try {
				locator.notifyAboutToBroadcast();
				socket.send(packet);
				if (locator.getBroadcastInterval() > 0) {
					// The interval is read again each round, so a change takes effect after the
					// current sleep. An interval of zero or less sends once and ends the thread.
					Thread.sleep(locator.getBroadcastInterval() * 1000, 0);
				} else {
					keepRunning = false;
				}
			} catch (InterruptedException e) {
			} catch (IOException e) {
				// A send failure stops broadcasting for good, and nothing here restarts the
				// thread.
				keepRunning = false;
				System.err.println("IO: " + e);
				e.printStackTrace();
			}
		}
		System.out.println("BroadcastingThread: Shutting down");
	}

	public void shutdown() {
		keepRunning = false;
	}

}
