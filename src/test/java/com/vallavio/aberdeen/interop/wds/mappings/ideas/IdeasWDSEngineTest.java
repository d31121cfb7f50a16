/*
 * Converts data both ways between an IdeasServer session and the WDS study of WdsFixture through
 * embed.galaxy.ConversionHelper. The first test sends the "A-1 MWD" table into well A-1 and checks
 * the WDS logs and frames. It then sends that set into the "A-1 Gyro" table and reads back the
 * survey stations. The second test sends a wellbore and reads its well header, and the third
 * checks that both engines refuse a version 2.0 WDS store.
 */
package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.vallavio.LOG.ConstantData;
import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.IdeasFixture;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.interop.wds.WdsFixture;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * A survey log of the IDEAS stand-in written into a well of the GLDBWell stand-in by IdeasWDSEngine,
 * and that WDS set read back into another IDEAS survey log by WDSIDEASEngine, both as
 * embed.galaxy.ConversionHelper drives them. The PnsServer serving the WDS study runs as its own
 * process on a free discovery port; the IDEAS stand-in runs in this JVM.
 */
public class IdeasWDSEngineTest {
    @ClassRule
    public static final IdeasFixture ideas = new IdeasFixture();
    @ClassRule
    public static final WdsFixture wds = new WdsFixture();

    /**
     * After startConversion, isConversionRunning is polled every 50 ms; the do-while always sleeps
     * once before the first check. Any exception the conversion recorded fails the test.
     */
    private static void run(ConversionHelper ch) throws Exception {
        ch.startConversion();
        do
            Thread.sleep(50);
        while (ch.isConversionRunning());
        assertNull(ch.getConversionException());
    }

    @Test
    public void surveyLogGoesToWdsAndBackIntoAnotherLog() throws Exception {
        WDSDataItem well = new WDSDataItem("well", "opslinktest", wds.getHost(), "A-1", "", "", null);
        IdeasConnector source = ideas.connect();
        // The WDS connector has its project set to the well, and that same well is the sink.
        ConversionHelper toWds = new ConversionHelper(source, wds.connect(well));
        toWds.setSourceObjects(new Vector(List.of(IdeasFixture.named(source.getIdeasSession(), "wellboreParameterTable", "A-1 MWD"))));
        toWds.setSinkObjects(new Vector(List.of(well)));
        run(toWds);
        source.disconnect();

        WDSConnector reader = wds.connect(well);
        WDSRepository repository = reader.getRepository();
        WDSDataItem setItem = null;
        // The table arrives as set A_1_MWD, with its hyphen and space turned into underscores;
        // setItem stays null if no such set is listed.
        for (WDSDataItem item : repository.getWDSDataItems(well, null))
            if ("A_1_MWD".equals(item.getSetName()))
                setItem = item;
        WDSSet set = new WDSSet(repository, setItem);
        // Headers are loaded before logs, so the frames are filled before dumpFrameData runs.
        set.loadLogHeaders(true);
        set.loadLogs();
        StringBuilder logs = new StringBuilder();
        for (int i = 0; i < set.getLogHeaderCount(); i++)
            logs.append(set.getLogHeader(i).getName()).append('[').append(set.getLogHeader(i).getUnits()).append("] ");
        assertEquals("DEPTH[METRES] INCLINATION[DEGREES] AZIMUTH[DEGREES]", logs.toString().trim());
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        set.dumpFrameData(new PrintStream(frames, true));
        List<String> rows = new ArrayList<>();
        // dumpFrameData writes one tab-separated line per frame after a header line starting with
        // DEPTH, which is skipped. Values are rounded to two places so they compare as text.
        for (String row : frames.toString().split("\n"))
            if (!row.startsWith("DEPTH")) {
                String[] v = row.trim().split("\t");
                rows.add(String.format("%.2f %.2f %.2f", Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2])));
            }
        // IDEAS holds radians; WDS gets degrees.
        assertEquals(List.of("500.00 2.00 40.00", "1500.00 18.00 44.00"), rows);

        IdeasConnector sink = ideas.connect();
        BaseObject gyro = IdeasFixture.named(sink.getIdeasSession(), "wellboreParameterTable", "A-1 Gyro");
        // The direction is now reversed: the WDS reader is the source and a fresh IdeasConnector
        // is the sink, with the Gyro table as target.
        ConversionHelper toIdeas = new ConversionHelper(reader, sink);
        toIdeas.setSourceObjects(new Vector(List.of(setItem)));
        toIdeas.setSinkObjects(new Vector(List.of(gyro)));
        run(toIdeas);
        sink.disconnect();

        IdeasConnector check = ideas.connect();
        BaseObject survey = IdeasFixture.named(check.getIdeasSession(), "wellboreSurvey", "A-1 Gyro");
        List<String> stations = new ArrayList<>();
        for (Object o : survey.getSetAttribute("SvyStationList", BaseObject.NO_LOCK)) {
            BaseObject st = (BaseObject) o;
            // Angles are turned to degrees and formatted the same way as the WDS rows so the two
            // lists compare directly.
            stations.add(String.format("%.2f %.2f %.2f", st.getDoubleAttribute("MD"),
                Math.toDegrees(st.getDoubleAttribute("Vector_inc")), Math.toDegrees(st.getDoubleAttribute("Vector_dir"))));
        }
        // The sort is on text, so "1470.00…" comes before "470.00…"; worked: 500 − 30 = 470 and
        // 1500 − 30 = 1470.
        stations.sort(null);
        // Back in IDEAS the depths are again below the RKB datum, 30 m above the slot.
        assertEquals(List.of("1470.00 18.00 44.00", "470.00 2.00 40.00"), stations);
        check.disconnect();
    }

    @Test
    public void wellboreGoesToWdsWithItsNameInTheWellHeader() throws Exception {
        // The sink is the study itself, with no well named.
        WDSDataItem project = new WDSDataItem("project", "opslinktest", wds.getHost(), "", "", "", null);
        IdeasConnector source = ideas.connect();
        ConversionHelper toWds = new ConversionHelper(source, wds.connect(project));
        toWds.setSourceObjects(new Vector(List.of(IdeasFixture.named(source.getIdeasSession(), "wellbore", "A-1"))));
        toWds.setSinkObjects(new Vector(List.of(project)));
        run(toWds);
        source.disconnect();

        WDSRepository repository = wds.connect(project).getRepository();
        WDSDataItem header = new WDSDataItem("set", "opslinktest", wds.getHost(), "A-1", "WELL_HEADER", "", null);
        String wellName = null;
        for (WDSDataItem item : repository.getWDSDataItems(header, null))
            if ("WELL_NAME".equals(item.getName()))
                wellName = new String(((ConstantData) item.getDataObject()).value);
        assertEquals("A-1", wellName);
    }

    @Test
    public void bothEnginesWantVersion3Stores() throws Exception {
        // This anonymous WDSConnector reports store version 2.0 and is never connected.
        WDSConnector oldWds = new WDSConnector() {
            public RepositoryVersion getDataStoreVersion() {
                return new RepositoryVersion("2.0");
            }
        };
        IdeasConnector ic = ideas.connect();
        try {
            MappingEngine.createMappingEngine(ic, oldWds);
            fail("IDEAS to a version 2 WDS was accepted");
        } catch (MappingEngineException e) {
            // The version message sits two causes below the MappingEngineException. The first
            // check is for a version 2.0 sink and the second for a version 2.0 source.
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
