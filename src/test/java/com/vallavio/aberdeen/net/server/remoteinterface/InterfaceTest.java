/*
 * Drives the admin Interface against a server started in this JVM, configured through system
 * properties. It checks what the Interface reports through its info objects and listener
 * callbacks. Each test starts a fresh server and fetches the Interface again through getInterface,
 * so the recorder listener is attached in startServer and detached in stopServer. Updates arrive
 * asynchronously, so assertions poll with await instead of checking once.
 */
package com.vallavio.aberdeen.net.server.remoteinterface;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.net.server.remoteinterface.info.Session;
import com.vallavio.aberdeen.net.server.remoteinterface.info.ServerInfo;
import com.vallavio.aberdeen.net.server.remoteinterface.info.ServerInfoListener;
import com.vallavio.aberdeen.util.DesCrypt;
import com.vallavio.stubs.ideas.IdeasServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin console's protocol against the IDEAS stand-in: log in, info and session dumps,
 * disconnecting a session, shutting the server down, and a refused password.
 */
public class InterfaceTest {
    private IdeasServer server;
    /**
     * Synchronized because the listener callbacks add to this list while the test thread reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * infoChanged is ignored, so the list holds only connection-state events, in the order they
     * arrived.
     */
    private final ServerInfoListener recorder = new ServerInfoListener() {
        public void infoChanged(ServerInfo info) { }
        public void infoConnected(ServerInfo info) { events.add("connected"); }
        public void infoAuthorised(ServerInfo info) { events.add("authorised"); }
        public void infoNotAuthorised(ServerInfo info) { events.add("notAuthorised"); }
        public void infoDisconnected(ServerInfo info) { events.add("disconnected"); }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick free TCP and locator ports, which are read back through
        // getPort. The users property gives one login "user" with password "pw", used by the
        // client below.
        System.setProperty("ideas.standin.port", "0");
        System.setProperty("ideas.standin.locatorPort", "0");
        System.setProperty("ideas.standin.users", "user:pw");
        server = new IdeasServer();
        server.start();
        Interface.getInterface(null).getBasicInfo().addServerInfoListener(recorder);
    }

    @After
    public void stopServer() {
        // Detached first: the Interface outlives this test instance, and a listener left attached
        // would keep receiving events into this instance's list.
        Interface.getInterface(null).getBasicInfo().removeServerInfoListener(recorder);
        server.stop();
        System.clearProperty("ideas.standin.port");
        System.clearProperty("ideas.standin.locatorPort");
        System.clearProperty("ideas.standin.users");
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so that a timeout
     * fails on the condition's final state.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(50);
        assertTrue(condition.call());
    }

    /**
     * Session entries come back untyped, so each is cast to Session; logins take the form
     * user@group.
     */
    private static List<String> logins(Interface in) {
        List<String> l = new ArrayList<>();
        for (Object s : in.getSessionInfo().getSessions()) l.add(((Session) s).getLogin());
        return l;
    }

    @Test
    public void showsInfoAndSessionsDisconnectsAndShutsDown() throws Exception {
        Interface in = Interface.getInterface(null);
        // a second client with a session of its own
        {
            // A plain client logs in as user in group World, so the server holds a session besides
            // the console's own.
            com.vallavio.aberdeen.net.model.transaction.ConnectionInfo ci = new com.vallavio.aberdeen.net.model.transaction.ConnectionInfo();
            ci.setHost("localhost");
            ci.setPort(server.getPort());
            ci.setUser("user");
            ci.setGroup("World");
            ci.setPassword("pw");
            com.vallavio.aberdeen.net.ServerConnection client = new com.vallavio.aberdeen.net.ServerConnection(ci);
            client.connect();
            client.login();

            // The console's password is sent encrypted with DesCrypt; this one is accepted, as the
            // authorised event below shows.
            in.connect("localhost", server.getPort(), DesCrypt.encryptPassword("interface"));
            // Both the version and the two-entry session list must have arrived before the
            // assertions below read them.
            await(() -> "v3.0.0".equals(in.getBasicInfo().getVersion()) && logins(in).size() == 2);
            assertEquals("IDEAS", in.getBasicInfo().getDatabase());
            assertEquals(16, in.getBasicInfo().getSiteID());
            assertTrue(logins(in).contains("user@World"));
            assertTrue(events.contains("authorised"));

            // Picks out the other client's session by login and asks to drop only that one; the
            // console's own session, interface@World, must remain.
            Session userSession = null;
            for (Object s : in.getSessionInfo().getSessions())
                if (((Session) s).getLogin().equals("user@World")) userSession = (Session) s;
            in.requestDisconnectSessions(Collections.singletonList(userSession));
            await(() -> logins(in).equals(Collections.singletonList("interface@World")));
            // The dropped client learns of it only when its connection is closed, so its state is
            // polled as well.
            await(() -> !client.isConnected());

            // Shutting the server down ends the console's connection too, which is reported
            // through infoDisconnected.
            in.requestShutdownServer();
            await(() -> !server.isRunning());
            await(() -> events.contains("disconnected"));
        }
    }

    @Test
    public void wrongPasswordIsNotAuthorised() throws Exception {
        Interface in = Interface.getInterface(null);
        // A different password, encrypted the same way, is refused: the listener gets
        // notAuthorised and never authorised.
        in.connect("localhost", server.getPort(), DesCrypt.encryptPassword("guess"));
        await(() -> events.contains("notAuthorised"));
        assertFalse(events.contains("authorised"));
    }
}
