package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.net.model.ModelCache;
import com.vallavio.aberdeen.pnsserver.PnsServer;
import com.vallavio.stubs.ideas.IdeasServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A survey log of the IDEAS stand-in written into a well of the GLDBWell stand-in by IdeasWDSEngine,
 * and that WDS set read back into another IDEAS survey log by WDSIDEASEngine, both as
 * embed.galaxy.ConversionHelper drives them. The PnsServer serving the WDS study runs as its own
 * process on a free discovery port; the IDEAS stand-in runs in this JVM.
 */
public class IdeasWDSEngineTest {
    private static IdeasServer ideas;
    private static File work;
    private static int port;
    private static Process server;
    private static String host;

    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty("ideas.standin.port", "0");
        System.setProperty("ideas.standin.locatorPort", "0");
        try {
            ideas = new IdeasServer();
            ideas.start();
        } finally {
            System.clearProperty("ideas.standin.port");
            System.clearProperty("ideas.standin.locatorPort");
        }
        work = Files.createTempDirectory("wds").toFile();
        ModelCache.setModelCacheDirectory(work.getPath());

        DatagramSocket free = new DatagramSocket(0);
        port = free.getLocalPort();
        free.close();
        host = InetAddress.getLocalHost().getHostName();
        String cp = System.getProperty("java.class.path");
        // The study's program path is taken relative to the server's working directory.
        Files.createSymbolicLink(new File(work, "bin").toPath(), new File("stubs/bin").getAbsoluteFile().toPath());
        Files.writeString(new File(work, "PnsServer.properties").toPath(), "CSS_STUDY_NAME=opslinktest\nCSS_SERVER_MODEL=GLDBWell\n"
            + "DBS_BIN_FILE_opslinktest=bin/gldbwell.sh\nPNS_SERVER_PORT=" + port + "\n");
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Duser.home=" + work, "-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true", "-cp", cp, PnsServer.class.getName());
        pb.directory(work);
        pb.environment().put("DBS_CLASSPATH", cp);
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(work, "server.log"));
        server = pb.start();
        DatagramSocket s = new DatagramSocket();
        s.setSoTimeout(250);
        byte[] ask = "CLT: test".getBytes();
        try {
            for (int i = 0; ; i++) {
                s.send(new DatagramPacket(ask, ask.length, InetAddress.getLoopbackAddress(), port));
                try {
                    s.receive(new DatagramPacket(new byte[1024], 1024));
                    break;
                } catch (java.net.SocketTimeoutException notYet) {
                    if (i == 80)
                        fail("PnsServer did not answer: " + Files.readString(new File(work, "server.log").toPath()));
                }
            }
        } finally {
            s.close();
        }
    }

    @AfterClass
    public static void stopServers() throws Exception {
        ideas.stop();
        server.descendants().forEach(ProcessHandle::destroyForcibly);
        server.destroyForcibly();
        server.waitFor(10, TimeUnit.SECONDS);
    }

    private static IdeasConnector ideas() throws Exception {
        IdeasConnector ic = new IdeasConnector(new IdeasConnectionData(new URI("ideas://user:pw@localhost:" + ideas.getPort() + "/?group=World&transport=tcp")));
        ic.establishConnection();
        return ic;
    }

    private static WDSConnector wds(WDSDataItem well) throws Exception {
        WDSConnectionData wcd = new WDSConnectionData();
        wcd.setHostName(host);
        wcd.setPortNumber(port);
        WDSConnector con = new WDSConnector(wcd);
        con.establishConnection();
        con.getRepository().setProject(well);
        return con;
    }

    private static BaseObject named(IdeasSession s, String type, String name) throws Exception {
        for (long key : ((BaseObjectProvider) s).loadExtent(type, 0)) {
            BaseObject o = BaseObject.newInstance(s, key);
            if (name.equals(o.getStringAttribute("Name"))) {
                o.open(false);
                return o;
            }
        }
        return null;
    }

    private static void run(ConversionHelper ch) throws Exception {
        ch.startConversion();
        do
            Thread.sleep(50);
        while (ch.isConversionRunning());
        assertNull(ch.getConversionException());
    }

    @Test
    public void surveyLogGoesToWdsAndBackIntoAnotherLog() throws Exception {
        WDSDataItem well = new WDSDataItem("well", "opslinktest", host, "A-1", "", "", null);
        IdeasConnector source = ideas();
        ConversionHelper toWds = new ConversionHelper(source, wds(well));
        toWds.setSourceObjects(new Vector(List.of(named(source.getIdeasSession(), "wellboreParameterTable", "A-1 MWD"))));
        toWds.setSinkObjects(new Vector(List.of(well)));
        run(toWds);
        source.disconnect();

        WDSConnector reader = wds(well);
        WDSRepository repository = reader.getRepository();
        WDSDataItem setItem = null;
        for (WDSDataItem item : repository.getWDSDataItems(well, null))
            if ("A_1_MWD".equals(item.getSetName()))
                setItem = item;
        WDSSet set = new WDSSet(repository, setItem);
        set.loadLogHeaders(true);
        set.loadLogs();
        StringBuilder logs = new StringBuilder();
        for (int i = 0; i < set.getLogHeaderCount(); i++)
            logs.append(set.getLogHeader(i).getName()).append('[').append(set.getLogHeader(i).getUnits()).append("] ");
        assertEquals("DEPTH[METRES] INCLINATION[DEGREES] AZIMUTH[DEGREES]", logs.toString().trim());
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        set.dumpFrameData(new PrintStream(frames, true));
        List<String> rows = new ArrayList<>();
        for (String row : frames.toString().split("\n"))
            if (!row.startsWith("DEPTH")) {
                String[] v = row.trim().split("\t");
                rows.add(String.format("%.2f %.2f %.2f", Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2])));
            }
        // IDEAS holds radians; WDS gets degrees.
        assertEquals(List.of("500.00 2.00 40.00", "1500.00 18.00 44.00"), rows);

        IdeasConnector sink = ideas();
        BaseObject gyro = named(sink.getIdeasSession(), "wellboreParameterTable", "A-1 Gyro");
        ConversionHelper toIdeas = new ConversionHelper(reader, sink);
        toIdeas.setSourceObjects(new Vector(List.of(setItem)));
        toIdeas.setSinkObjects(new Vector(List.of(gyro)));
        run(toIdeas);
        sink.disconnect();

        IdeasConnector check = ideas();
        BaseObject survey = named(check.getIdeasSession(), "wellboreSurvey", "A-1 Gyro");
        List<String> stations = new ArrayList<>();
        for (Object o : survey.getSetAttribute("SvyStationList", 0)) {
            BaseObject st = (BaseObject) o;
            stations.add(String.format("%.2f %.2f %.2f", st.getDoubleAttribute("MD"),
                Math.toDegrees(st.getDoubleAttribute("Vector_inc")), Math.toDegrees(st.getDoubleAttribute("Vector_dir"))));
        }
        stations.sort(null);
        // Back in IDEAS the depths are again below the RKB datum, 30 m above the slot.
        assertEquals(List.of("1470.00 18.00 44.00", "470.00 2.00 40.00"), stations);
        check.disconnect();
    }

    @Test
    public void bothEnginesWantVersion3Stores() throws Exception {
        WDSConnector oldWds = new WDSConnector() {
            public RepositoryVersion getDataStoreVersion() {
                return new RepositoryVersion("2.0");
            }
        };
        IdeasConnector ic = ideas();
        try {
            MappingEngine.createMappingEngine(ic, oldWds);
            fail("IDEAS to a version 2 WDS was accepted");
        } catch (MappingEngineException e) {
            assertEquals("Sink Repository Version not supported by this mapping engine!!", e.getCause().getCause().getMessage());
        }
        try {
            MappingEngine.createMappingEngine(oldWds, ic);
            fail("a version 2 WDS to IDEAS was accepted");
        } catch (MappingEngineException e) {
            assertEquals("Source Repository Version not supported by this mapping engine!!", e.getCause().getCause().getMessage());
        } finally {
            ic.disconnect();
        }
    }
}
