package com.vallavio.aberdeen.interop.wds.mappings.witsml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.pnsserver.PnsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WITSML 1.3.1 logs and trajectories from files written into a well of the GLDBWell stand-in by
 * the engine RepositoryType names for WITSML to WDS. The PnsServer serving the WDS study runs as
 * its own process on a free discovery port and launches stubs/bin/gldbwell.sh.
 */
public class WITSMLToWDSEngineTest {
    private static File work;
    private static int port;
    private static Process server;
    private static String host;
    private static PnsUnitsFixture units;

    @BeforeClass
    public static void startServer() throws Exception {
        // The log converter takes Geolog unit names from the CSS units study of a PNS of its own.
        units = new PnsUnitsFixture();
        units.start();
        work = Files.createTempDirectory("wds").toFile();
        DatagramSocket free = new DatagramSocket(0);
        port = free.getLocalPort();
        free.close();
        host = InetAddress.getLocalHost().getHostName();
        String cp = System.getProperty("java.class.path");
        Files.writeString(new File(work, "PnsServer.properties").toPath(), "CSS_STUDY_NAME=opslinktest\nCSS_SERVER_MODEL=GLDBWell\n"
            + "DBS_BIN_FILE_opslinktest=bin/gldbwell.sh\nPNS_SERVER_PORT=" + port + "\n");
        // The study's program path is taken relative to the server's working directory.
        Files.createSymbolicLink(new File(work, "bin").toPath(), new File("stubs/bin").getAbsoluteFile().toPath());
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
    public static void stopServer() throws Exception {
        server.descendants().forEach(ProcessHandle::destroyForcibly);
        server.destroyForcibly();
        server.waitFor(10, TimeUnit.SECONDS);
        units.stop();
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

    private static void convert(String file, String part, WDSDataItem well) throws Exception {
        String url = new File(WITSMLToWDSEngineTest.class.getResource(file).toURI()).toURI().toString();
        WITSMLConnector source = (WITSMLConnector) ((InteropTreeModel) Class.forName(RepositoryType.fromURL(url).getInteropTreeModelClass())
            .getDeclaredMethod("initialise", String.class, Boolean.TYPE).invoke(null, url, true)).getRepositoryConnector();
        ConversionHelper ch = new ConversionHelper(source, wds(well));
        ch.setSourceObjects(new Vector(source.getWitsmlFilePart().getParts(part)));
        ch.setSinkObjects(new Vector(List.of(well)));
        ch.startConversion();
        do
            Thread.sleep(50);
        while (ch.isConversionRunning());
        assertNull(ch.getConversionException());
    }

    /** Each set of the well: its log names with units, then its frames as WDSSet prints them. */
    private static TreeMap<String, String> read(WDSDataItem well) throws Exception {
        WDSRepository repository = wds(well).getRepository();
        TreeMap<String, String> sets = new TreeMap<>();
        for (WDSDataItem item : repository.getWDSDataItems(well, null)) {
            if (item.getDataType() != WDSDataItem.SET)
                continue;
            WDSSet set = new WDSSet(repository, item);
            set.loadLogHeaders(true);
            set.loadLogs();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < set.getLogHeaderCount(); i++)
                text.append(set.getLogHeader(i).getName()).append('[').append(set.getLogHeader(i).getUnits()).append("] ");
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            set.dumpFrameData(new PrintStream(frames, true));
            sets.put(item.getSetName(), text.toString().trim() + "\n" + frames.toString().replaceAll("\t+\n", "\n").replace("\t", " "));
        }
        return sets;
    }

    @Test
    public void logAndTrajectoriesArriveInAWdsWell() throws Exception {
        WDSDataItem well = new WDSDataItem("well", "opslinktest", host, "A-1", "", "", null);
        convert("log131.xml", "log", well);
        convert("/com/vallavio/aberdeen/interop/witsml/mappings/witsml/trajectories131.xml", "trajectory", well);

        TreeMap<String, String> sets = read(well);
        assertEquals(List.of("DIRECTIONAL", "DRILLING"), List.copyOf(sets.keySet()));
        // m/h is Geolog's M/HR; the WITSML null value arrives as NaN.
        assertEquals("DEPTH[M] ROP[M/HR]\nDEPTH(1) ROP(1)\n1000.0 12.5\n1001.0 NaN\n1002.0 14.0\n", sets.get("DRILLING"));
        // Both trajectories go to the DIRECTIONAL set; the later one is what the set holds.
        assertEquals("DEPTH[M] DEVIATION[DEG] AZIMUTH[DEG] TYPE[] STATUS[] DATETIME[]\n"
            + "DEPTH(1) DEVIATION(1) AZIMUTH(1) TYPE(1) STATUS(1) DATETIME(1)\n500.0 3.0 40.0 gyro\n", sets.get("DIRECTIONAL"));
    }

    @Test
    public void onlyWitsml12And13SourcesAreAccepted() throws Exception {
        WITSMLConnector newer = new WITSMLConnector();
        newer.setURL(new File(WITSMLToWDSEngineTest.class.getResource("/com/vallavio/aberdeen/interop/witsml/mappings/witsml/trajectories131.xml").toURI()).toURI().toString());
        newer.setContext(com.vallavio.aberdeen.interop.witsml.context.WITSMLContext.VERSION_1_4_0);
        try {
            MappingEngine.createMappingEngine(newer, new WDSConnector());
            fail("a WITSML 1.4.0 source was accepted");
        } catch (MappingEngineException e) {
            assertEquals("Source Repository Version not supported by this mapping engine!!", e.getCause().getCause().getMessage());
        }
    }
}
