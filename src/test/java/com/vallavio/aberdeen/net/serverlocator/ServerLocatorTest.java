package com.vallavio.aberdeen.net.serverlocator;

import static org.junit.Assert.*;

import com.vallavio.stubs.ideas.IdeasServer;

import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The locator finds the IDEAS stand-in by its UDP request, sent on loopback only.
 */
public class ServerLocatorTest {
    @Test
    public void findsServerOnLoopback() throws Exception {
        int udpPort;
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            udpPort = probe.getLocalPort();
        }
        System.setProperty("com.vallavio.aberdeen.net.serverlocator.loopback", "true");
        System.setProperty("ideas.standin.port", "0");
        System.setProperty("ideas.standin.locatorPort", Integer.toString(udpPort));
        IdeasServer server = new IdeasServer();
        server.start();
        ServerLocator locator = new ServerLocator();
        // The listener is called off the test thread, so the result passes through a one-slot
        // array guarded by its own lock.
        final ServerLocatorEntry[] found = new ServerLocatorEntry[1];
        locator.addServerLocatorListener(event -> {
            if (event.getEventType() == ServerLocatorEvent.SERVER_FOUND)
                synchronized (found) { found[0] = event.getServerEntry(); }
        });
        try {
            locator.startBroadcasting(udpPort);
            // Polls for up to about five seconds: 100 tries, 50 ms apart.
            for (int i = 0; i < 100; i++) {
                synchronized (found) { if (found[0] != null) break; }
                Thread.sleep(50);
            }
            assertNotNull(found[0]);
            assertEquals(Integer.toString(server.getPort()), found[0].getPort());
            assertEquals("127.0.0.1", found[0].getIPString());
        } finally {
            locator.stopBroadcasting();
            server.stop();
            System.clearProperty("com.vallavio.aberdeen.net.serverlocator.loopback");
            System.clearProperty("ideas.standin.port");
            System.clearProperty("ideas.standin.locatorPort");
        }
    }

    @Test
    public void knownServerShowsItsNewStatusAndName() throws Exception {
        ServerLocator locator = new ServerLocator();
        ServerLocatorTableModel table = new ServerLocatorTableModel();
        locator.addServerLocatorListener(table);
        InetAddress ia = InetAddress.getLoopbackAddress();
        locator.notifyFoundServer(new ServerLocatorEntry(ia, "17312", 0, ServerLocatorEntry.STATUS_STARTING, "IDEAS", "u1", "db"));
        // Same address and port as the first entry, so the table is expected to update that row
        // with the new name and status instead of adding a second one.
        locator.notifyFoundServer(new ServerLocatorEntry(ia, "17312", 0, ServerLocatorEntry.STATUS_READY, "IDEAS 2", "u1", "db"));
        // An empty task run through invokeAndWait lets row changes already posted to the event
        // thread finish before the asserts.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, table.getRowCount());
        assertEquals("IDEAS 2", table.getValueAt(0, ServerLocatorTableModel.NAME_COLUMN));
        assertEquals("Ready", table.getValueAt(0, ServerLocatorTableModel.STATUS_COLUMN));
    }

    @Test
    public void tableRowsChangeOnTheEventThread() throws Exception {
        ServerLocator locator = new ServerLocator();
        ServerLocatorTableModel table = new ServerLocatorTableModel();
        locator.addServerLocatorListener(table);
        final boolean[] onEventThread = new boolean[1];
        // Records whether the table fired its change on the event dispatch thread.
        table.addTableModelListener(e -> onEventThread[0] = SwingUtilities.isEventDispatchThread());
        locator.notifyFoundServer(new ServerLocatorEntry(InetAddress.getLoopbackAddress(), "17312", 0, ServerLocatorEntry.STATUS_READY, "IDEAS", "u1", "db"));
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(onEventThread[0]);
        assertEquals(1, table.getRowCount());
    }
}
