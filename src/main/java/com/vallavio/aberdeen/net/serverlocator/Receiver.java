/*
 * Listens on an ephemeral UDP port for server replies and turns each packet longer than five bytes
 * into a ServerLocatorEntry handed to the ServerLocator. The Broadcasters advertise the port
 * chosen here, so the Receiver must exist before them. shutdown wakes the blocking receive with a
 * one-byte packet to itself.
 */
package com.vallavio.aberdeen.net.serverlocator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

class Receiver implements Runnable {
	// receive buffer size
	private final static int MAX_PACKET_SIZE = 1440;

	private boolean keepRunning = true;
    private DatagramSocket socket = null;
    private ServerLocator locator;
    private int port = 0;

	public Receiver(ServerLocator locator) {
		super();
		this.locator = locator;
        try {
            if (socket == null) {
                socket = new DatagramSocket();
            }
            // If the socket cannot be created, port stays 0.
            port = socket.getLocalPort();
        } catch (SocketException ex) {
            System.err.println("Cannot create DatagramSocket:" + ex);
        } catch (SecurityException se){
            System.err.println("Not allowed to create socket: " + se);
        }
		System.out.println("ReceivingThread started..");
	}

    int getPort() {
        return port;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		DatagramPacket datagramPacket = new DatagramPacket(new byte[MAX_PACKET_SIZE], MAX_PACKET_SIZE);
		while (keepRunning) {
			try {
				socket.receive(datagramPacket);
				if (Thread.interrupted()) {
					System.out.println("ReceivingThread: interrupted.");
					keepRunning = false;
				} else {
					// Packets of five bytes or fewer are skipped, including the one-byte wake-up
					// packet from shutdown.
					if (datagramPacket.getLength() > 5) {
						// this is a sign of some server
						try {
							byte[] pl = datagramPacket.getData();
							int counter = 0;
							// Layout: byte 0 is the status, byte 1 the transport, and 16 bytes are
							// copied into serverUuidBytes. Then come port, name and dsn as
							// zero-terminated strings. Any parse error, including running off the
							// buffer, lands in the catch and drops the packet.
							int status = pl[counter++];
							int transport = pl[counter++];
							byte[] serverUuidBytes = new byte[16];
							for (int i = 0; i < serverUuidBytes.length; i++) {
								serverUuidBytes[i] = pl[counter++];
							}
							
							String uuid = "";
							
							int csc = 1; // port:s char counter
							while (pl[counter + csc] != 0)
								csc++;
							// Example: bytes from offset 18 reading "5001", 0, "srv", 0, "db", 0
							// give port "5001" (csc 4, counter moves to 23), name "srv" and dsn
							// "db". Each scan starts csc at 1, so every string has at least one
							// byte.
							String port = new String(pl, counter, csc);
							counter += csc + 1;
							
							csc = 1;
							while ((counter + csc < pl.length) && pl[counter + csc] != 0)
								csc++;
							String name = new String(pl, counter, csc);
							counter += csc + 1;
							
							csc = 1;
							while ((counter + csc < pl.length) && pl[counter + csc] != 0)
								csc++;
							String dsn = new String(pl, counter, csc);
							counter += csc + 1;
							
							ServerLocatorEntry entry = new ServerLocatorEntry(datagramPacket.getAddress(), port, transport, status, name, uuid, dsn);
							locator.notifyFoundServer(entry);
						} catch (Exception e) {
							// illegal packet: do nothing.
						}
					}
				}
			} catch (IOException e) {
				// ignore.
			}
		}
        // Reset so that getPort reports 0 once the loop has ended.
        port = 0;
		System.out.println("ReceivingThread: Shutting down");
	}

	public void shutdown() {
		// Without the wake-up packet, the thread would stay blocked in receive until some server
		// answered.
		keepRunning = false;
		// force the Receiver out of waiting for the next packet with a last
        // packet sent in this very same JVM.
		try {
			DatagramSocket s = new DatagramSocket();
			s.send(new DatagramPacket(new byte[1], 1, InetAddress.getLocalHost(), port));
		} catch (SecurityException e) {
		} catch (IOException e) {
		}
	}

}
