/*
 * Plays a PNS with a loopback UDP responder that answers each request with an unusable reference.
 * getStudyObject must give null with an explicit host and with a null host, and the second lookup
 * must ask the PNS again.
 */
package com.vallavio.pgcorba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PnsConnectTest {

    @Test
    public void aReferenceThatCannotBeUsedIsNotKeptForHostlessLookups() throws Exception {
        // a PNS on loopback that answers discovery with a reference no ORB can read
        final DatagramSocket pns = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final AtomicInteger asked = new AtomicInteger();
        Thread answer = new Thread() {
            public void run() {
                try {
                    for (;;) {
                        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                        pns.receive(p);
                        asked.incrementAndGet();
                        // The received packet is reused, so the reply goes back to the sender's
                        // address and port.
                        p.setData("OBJ: localhost not-a-reference\n".getBytes());
                        pns.send(p);
                    }
                } catch (Exception closed) {
                }
            }
        };
        // Made a daemon so a stuck receive cannot keep the JVM alive; closing the socket in
        // finally makes receive throw, which ends the loop.
        answer.setDaemon(true);
        answer.start();
        System.setProperty("PNS_HOST", "127.0.0.1");
        try {
            assertNull(PnsConnect.getStudyObject("127.0.0.1", pns.getLocalPort()));
            assertNull(PnsConnect.getStudyObject(null, pns.getLocalPort()));
            assertEquals("the host-less lookup asks the PNS again", 2, asked.get());
        } finally {
            System.clearProperty("PNS_HOST");
            pns.close();
        }
    }
}
