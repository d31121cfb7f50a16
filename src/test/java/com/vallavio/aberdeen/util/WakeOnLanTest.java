/*
 * Checks that WakeOnLan.main sends a magic packet to a local socket when given host, port and MAC
 * in one argument joined by +. It also checks that malformed MAC text is rejected.
 */
package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class WakeOnLanTest
{
	@Test
	public void mainSendsTheMagicPacketToTheGivenHostAndPort() throws Exception
	{
		// Port 0 takes any free loopback port; the timeout makes receive fail instead of hanging.
		try (DatagramSocket catcher = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			catcher.setSoTimeout(5000);
			WakeOnLan.main(new String[] {"host=127.0.0.1+port=" + catcher.getLocalPort() + "+mac=00:1a:2B:3c:4d:ff"});
			DatagramPacket p = new DatagramPacket(new byte[512], 512);
			catcher.receive(p);
			byte[] d = p.getData();
			// The packet is 102 bytes: six 0xff bytes, then the MAC repeated 16 times (96 bytes).
			// The upper-case hex in the MAC text must give the same bytes.
			assertEquals(102, p.getLength());
			byte[] mac = {0x00, 0x1a, 0x2b, 0x3c, 0x4d, (byte)0xff};
			for (int i = 0; i < 6; i++) {
				assertEquals((byte)0xff, d[i]);
			}
			for (int i = 6; i < 102; i++) {
				assertEquals(mac[(i - 6) % 6], d[i]);
			}
		}
	}

	@Test
	public void rejectsMacAddressesNotOfSixColonFields()
	{
		try {
			WakeOnLan.sendWakeOnLan("00-1a-2b-3c-4d-5e", "127.0.0.1", 9);
			fail();
		} catch (Exception e) {
			assertEquals("Unable to parse mac address: 00-1a-2b-3c-4d-5e", e.getMessage());
		}
		try {
			WakeOnLan.sendWakeOnLan("00:1a:2b:3c:4d:zz", "127.0.0.1", 9);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NumberFormatException);
		}
	}
}
