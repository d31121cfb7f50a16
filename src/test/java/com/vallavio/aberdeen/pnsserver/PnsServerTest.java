/*
 * Runs PnsServer in a separate JVM and drives it from this JVM through Pns3Repository and CORBA
 * stubs. startServer writes a launcher script and a properties file, starts the server, waits
 * until it answers discovery, then connects. All tests share that server, the connection and
 * firstIor, so they must run in name order, a to d. Test c opens the study, which starts
 * TestDataServer as a child process, then shuts it down; test d checks that a new data server
 * replaces it and keeps running.
 */
package com.vallavio.aberdeen.pnsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.DBS.DBSMain;
import com.vallavio.DBS.DBSMainHelper;
import com.vallavio.MON.DBSMonitorHelper;
import com.vallavio.PNS.HostData;
import com.vallavio.PNS.NameValue;
import com.vallavio.PNS.PNSError;
import com.vallavio.PNS.PNSStudy;
import com.vallavio.PNS.ServerInfo;
import com.vallavio.aberdeen.interop.wds.pns.Pns3Repository;
import com.vallavio.aberdeen.interop.wds.pns.PnsServerInfo;
import com.vallavio.aberdeen.interop.wds.pns.PnsStudy;
import com.vallavio.pgcorba.OrbInit;
import com.vallavio.pgcorba.PnsDBSMain;
import com.vallavio.pgcorba.PnsDBSMainObjectCB;
import com.vallavio.pgcorba.PnsDBSMainRunCB;
import com.vallavio.pgcorba.PnsNameValue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs PnsServer as its own process in a scratch working directory whose PnsServer.properties
 * defines one study, TestStudy, on a free discovery port. The study's program is the repository's
 * launcher stubs/bin/dbs-java.sh running TestDataServer below.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PnsServerTest {

    /**
     * Empty name/value arrays for the two list parameters of openStudy.
     */
    private static final NameValue[] NONE = new NameValue[0];

    private static File work;
    private static File launcher;
    private static int port;
    private static Process server;
    private static Pns3Repository pns;
    /**
     * IOR of the data server started in test c, kept so test d can tell a newly started server
     * from it.
     */
    private static String firstIor;

    @BeforeClass
    public static void startServer() throws Exception {
        work = Files.createTempDirectory("pnsserver").toFile();
        // A free UDP port, found by binding port 0 and closing the socket; it is written as
        // PNS_SERVER_PORT, where the server listens for discovery.
        DatagramSocket free = new DatagramSocket(0);
        port = free.getLocalPort();
        free.close();
        // The same class path is given to the server JVM and, through DBS_CLASSPATH, to the
        // launcher.
        String cp = System.getProperty("java.class.path");

        launcher = new File(work, "testdbs.sh");
        // The script execs the launcher with TestDataServer's class name, followed by every
        // argument the script itself received.
        Files.writeString(launcher.toPath(), "#!/bin/sh\nexec '" + new File("stubs/bin/dbs-java.sh").getAbsolutePath()
                + "' '" + TestDataServer.class.getName() + "' \"$@\"\n");
        launcher.setExecutable(true);
        // The program path is relative, so it resolves against the working directory set below;
        // test b expects the error message to name the full path in work.
        Files.writeString(new File(work, "PnsServer.properties").toPath(),
                "CSS_STUDY_NAME=TestStudy\nCSS_SERVER_MODEL=TestModel\nDBS_BIN_FILE_TestStudy=testdbs.sh\nPNS_SERVER_PORT=" + port + "\n");

        // user.home and java.io.tmpdir point into work, so anything the server writes there is
        // removed by stopServer.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + work, "-Djava.io.tmpdir=" + work,
                "-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true",
                "-cp", cp, PnsServer.class.getName());
        pb.directory(work);
        pb.environment().put("DBS_CLASSPATH", cp);
        pb.redirectErrorStream(true);
        // Output goes to server.log, whose text awaitDiscovery puts into its failure message.
        pb.redirectOutput(new File(work, "server.log"));
        server = pb.start();
        // Blocks until the server answers, so connect does not run before the server is listening.
        awaitDiscovery();

        pns = new Pns3Repository();
        assertTrue("connect through discovery", pns.connect("127.0.0.1", port));
    }

    /** Waits until the server answers a discovery request, so connect need not wait out its timeout. */
    private static void awaitDiscovery() throws Exception {
        DatagramSocket s = new DatagramSocket();
        s.setSoTimeout(250);
        // Any reply counts; its content is not checked.
        byte[] ask = "CLT: test".getBytes();
        try {
            // Up to 80 tries with a 250 ms receive timeout each, about 20 seconds, before failing.
            for (int i = 0; i < 80; i++) {
                s.send(new DatagramPacket(ask, ask.length, InetAddress.getLoopbackAddress(), port));
                try {
                    s.receive(new DatagramPacket(new byte[1024], 1024));
                    return;
                } catch (java.net.SocketTimeoutException notYet) {
                }
            }
            fail("PnsServer did not answer discovery: " + Files.readString(new File(work, "server.log").toPath()));
        } finally {
            s.close();
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            // Data servers started by the tests are descendants of the server process, so they are
            // killed first; otherwise they would outlive it.
            server.descendants().forEach(ProcessHandle::destroyForcibly);
            server.destroyForcibly();
            server.waitFor(10, TimeUnit.SECONDS);
        }
        if (work != null) {
            // Deletes the files in work, then the directory itself.
            for (File f : work.listFiles())
                f.delete();
            work.delete();
        }
    }

    /**
     * Every test goes through the one repository connection made in startServer.
     */
    private static PNSStudy study() {
        return (PNSStudy) pns.getStudy();
    }

    @Test
    public void a_openStudyRefusesABlankUserAndAnUnknownModel() {
        try {
            // A blank user id is refused before the model is looked at; the exact PNSError
            // description is checked.
            study().openStudy("TestStudy", "", "", "here", "TestModel", "", "", NONE, NONE);
            fail("blank user accepted");
        } catch (PNSError e) {
            assertEquals("openStudy requires a non-blank user_id", e.description);
        }
        try {
            // With a valid user, an unknown model fails when the server tries to start a data
            // server; only the start of the message is checked.
            study().openStudy("TestStudy", "", "me", "here", "OtherModel", "", "", NONE, NONE);
            fail("unknown model accepted");
        } catch (PNSError e) {
            assertTrue(e.description, e.description.startsWith("Unable to start server, study: TestStudy model: OtherModel"));
        }
    }

    @Test
    public void b_openStudyReportsAMissingProgram() throws Exception {
        File away = new File(work, "moved.sh");
        // The launcher is moved away and moved back in finally, so the tests after this one still
        // find it.
        assertTrue(launcher.renameTo(away));
        try {
            study().openStudy("TestStudy", "", "me", "here", "TestModel", "", "", NONE, NONE);
            fail("missing program accepted");
        } catch (PNSError e) {
            assertEquals("Server executable: " + launcher.getPath() + " does not exist", e.description);
        } finally {
            assertTrue(away.renameTo(launcher));
        }
    }

    @Test
    public void c_openStudyLaunchesTheDataServerThatRegisters() throws Exception {
        // Before c opens anything, the study is listed but has no active servers, and
        // getActiveServerList then gives null rather than an empty list.
        Collection studies = pns.getStudyList();
        assertEquals(1, studies.size());
        PnsStudy listed = (PnsStudy) studies.iterator().next();
        assertEquals("TestStudy", listed.getName());
        assertNull(pns.getActiveServerList(listed));

        // The returned ServerInfo already carries the data server's pid and IOR, so the server has
        // registered by the time openStudy returns.
        ServerInfo info = study().openStudy("TestStudy", "", "me", "here", "TestModel", "", "", NONE, NONE);
        assertTrue(info.pid != -1);
        assertEquals("TestModel", info.model);
        firstIor = info.dbsIor;

        Collection<PnsServerInfo> active = pns.getActiveServerList(listed);
        assertEquals(1, active.size());
        assertEquals(info.dbsIor, active.iterator().next().getIor());
        // With an empty argument, listActiveHosts returns the single host that is running the data
        // server.
        HostData[] hosts = study().listActiveHosts("");
        assertEquals(1, hosts.length);

        // The data server answers on its DBSMain and hands out its primary object.
        DBSMain dbs = DBSMainHelper.narrow(Pns3Repository.getOrb().string_to_object(info.dbsIor));
        // The primary object is TestDataServer's own DBSMain, so it reports the DBSMain interface
        // id.
        assertTrue(dbs.getPrimaryObject("me", "here")._is_a(DBSMainHelper.id()));
        // One session, from the getPrimaryObject call above; in test d, a server never asked for
        // its primary object reports 0.
        assertEquals("1", dbs.queryServerInfo("SessionCount"));

        // shutdown ends the data server process
        dbs.shutdown(true);
        // Polls for up to 20 s until every descendant of the server has exited, then asserts that
        // none is alive.
        long end = System.currentTimeMillis() + 20000;
        while (server.descendants().anyMatch(ProcessHandle::isAlive) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue("data server still running", server.descendants().noneMatch(ProcessHandle::isAlive));
    }

    @Test
    public void d_openStudyAfterTheDataServerStoppedStartsOneThatStays() throws Exception {
        // the monitor's watcher forgets the stopped server, so openStudy starts a new one
        ServerInfo info = null;
        // Keeps opening the study every 500 ms, for up to 45 s, until it hands out an IOR other
        // than firstIor.
        long end = System.currentTimeMillis() + 45000;
        do {
            Thread.sleep(500);
            info = study().openStudy("TestStudy", "", "me", "here", "TestModel", "", "", NONE, NONE);
        } while (info.dbsIor.equals(firstIor) && System.currentTimeMillis() < end);
        assertTrue("stopped server handed out again", !info.dbsIor.equals(firstIor));

        // and the new one is not told to stop at its first report (every 10 s, see TestDataServer)
        Thread.sleep(15000);
        DBSMain dbs = DBSMainHelper.narrow(Pns3Repository.getOrb().string_to_object(info.dbsIor));
        assertEquals("0", dbs.queryServerInfo("SessionCount"));
        // Shut down here; otherwise stopServer would kill it as a descendant.
        dbs.shutdown(true);
    }

    /**
     * The data server of TestStudy: registers through PnsDBSMain and hands out its own DBSMain as
     * its primary object.
     */
    public static class TestDataServer {
        /**
         * Entry point run by the launcher in its own process, with the parameters PnsServer puts
         * on its command line.
         */
        public static void main(String[] args) {
            PnsNameValue params = PnsNameValue.parseArray(args);
            // A true result from init ends the process with status 1 before any object is created.
            if (PnsDBSMain.init(params, "TestDataServer"))
                System.exit(1);
            // report to the monitor every 10 s instead of 60
            DBSMonitorHelper.narrow(OrbInit.instance().string_to_object(params.getParameter("DBS_MONITOR_IOR", ""))).setNotifyInterval(10);
            // The array lets the callback return the object that createObject returns, which is
            // not yet assigned while createObject runs.
            final DBSMain[] self = new DBSMain[1];
            self[0] = PnsDBSMain.createObject(new PnsDBSMainObjectCB() {
                public org.omg.CORBA.Object get_primary_object(Object arg, int primary) { return self[0]; }
                public void release_primary_object(Object arg, int primary) { }
                // The other callbacks do nothing or return empty values; only get_primary_object
                // is used by the tests.
                public String get_server_info(Object arg, String key) { return ""; }
                public void set_server_info(Object arg, String key, String value) { }
                public void shutdown_server(Object arg) { }
                public String[] get_server_list(Object arg, String server, String serviceType) { return null; }
                public void set_server_list(Object arg, String server, String serviceType, String[] info) { }
            }, null);
            // The value run returns becomes the process exit code; the status callback keeps
            // reporting the last status unchanged.
            System.exit(PnsDBSMain.run(self[0], "", new PnsDBSMainRunCB() {
                public void server_exit() { }
                public int update_server_status(int last_status, int sessions) { return last_status; }
            }, true, null));
        }
    }
}
