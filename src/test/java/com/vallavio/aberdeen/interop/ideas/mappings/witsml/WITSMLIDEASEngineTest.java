/*
 * Converts WITSML files into logs of an IDEAS store and reads them back. connector builds any
 * repository connector from its URL by reflection. conversionException opens a WITSML source and
 * an IDEAS sink and targets the wellboreParameterTable named by log. It runs ConversionHelper in
 * the background until it finishes, closes the sink and returns the recorded exception; convert
 * asserts that there was none. A separate reading connection then loads the stored stations and
 * records.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.IdeasFixture;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.model.mappings.PnsUnitsFixture;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * WITSML 1.3.1 trajectories and a pressure log from files written as survey stations and pore
 * pressure records into logs of the IDEAS stand-in by the engine RepositoryType names for WITSML to
 * IDEAS, driven as embed.galaxy.ConversionHelper drives it.
 */
public class WITSMLIDEASEngineTest {
    @ClassRule
    public static final IdeasFixture ideas = new IdeasFixture();
    // Pressure values are converted by the CSS units of a PNS of its own.
    @ClassRule
    public static final PnsUnitsFixture units = new PnsUnitsFixture();

    /**
     * RepositoryType.fromURL picks the tree-model class for the URL. Its static initialise(String,
     * boolean) is invoked with a null receiver, and the model's connector is returned. Exceptions
     * thrown inside arrive wrapped in InvocationTargetException.
     */
    private static RepositoryConnector connector(String url, boolean source) throws Exception {
        return ((InteropTreeModel) Class.forName(RepositoryType.fromURL(url).getInteropTreeModelClass())
            .getDeclaredMethod("initialise", String.class, Boolean.TYPE).invoke(null, url, source)).getRepositoryConnector();
    }

    private static String ideasUrl() {
        return ideas.url("pw");
    }

    private static String file(String name) throws Exception {
        // A name without a leading '/' is resolved against this class's package, then turned into
        // a file URI string for connector.
        return new File(WITSMLIDEASEngineTest.class.getResource(name).toURI()).toURI().toString();
    }

    private static void convert(String file, String part, String log) throws Exception {
        assertNull(conversionException(file(file), part, log));
    }

    private static Exception conversionException(String file, String part, String log) throws Exception {
        WITSMLConnector source = (WITSMLConnector) connector(file, true);
        IdeasConnector sink = (IdeasConnector) connector(ideasUrl(), false);
        ConversionHelper ch = new ConversionHelper(source, sink);
        // The source objects are the parts with the given name. The single sink object is the
        // wellboreParameterTable named by log.
        ch.setSourceObjects(new Vector(source.getWitsmlFilePart().getParts(part)));
        ch.setSinkObjects(new Vector(List.of(IdeasFixture.named(sink.getIdeasSession(), "wellboreParameterTable", log))));
        ch.startConversion();
        // The loop sleeps once before its first check, then every 50 ms while the conversion runs.
        do
            Thread.sleep(50);
        while (ch.isConversionRunning());
        // The sink is closed before the result is returned, so the reads that follow go through a
        // new connection.
        sink.disconnect();
        return ch.getConversionException();
    }

    @Test
    public void trajectoriesAndPressuresArriveInTheirLogs() throws Exception {
        convert("/com/vallavio/aberdeen/interop/witsml/mappings/witsml/trajectories131.xml", "trajectory", "A-1 MWD");
        convert("pressures131.xml", "log", "A-1 Pressures");

        IdeasConnector reader = (IdeasConnector) connector(ideasUrl(), true);
        IdeasSession r = reader.getIdeasSession();
        List<String> stations = new ArrayList<>();
        for (long key : ((BaseObjectProvider) r).loadExtent("svyStation", BaseObject.NO_LOCK)) {
            BaseObject st = BaseObject.newInstance(r, key);
            stations.add(String.format("%.3f %.2f %.2f", st.getDoubleAttribute("MD"),
                Math.toDegrees(st.getDoubleAttribute("Vector_inc")), Math.toDegrees(st.getDoubleAttribute("Vector_dir"))));
        }
        // The stations are sorted as strings, so "-30.000" comes before "470.000" because '-'
        // sorts before digits.
        stations.sort(null);
        // Depths go in metres below the RKB datum, 30 m above the slot (3280.84 ft is 1000 m);
        // angles are stored in radians. The log's earlier stations are replaced.
        assertEquals(List.of("-30.000 0.00 0.00", "470.000 3.00 40.00", "970.000 12.50 45.00"), stations);

        List<String> records = new ArrayList<>();
        for (long key : ((BaseObjectProvider) r).loadExtent("porePressureRecord", BaseObject.NO_LOCK)) {
            BaseObject rec = BaseObject.newInstance(r, key);
            records.add(rec.getDoubleAttribute("Depth") + " " + rec.getDoubleAttribute("FormationPorePressure") + " "
                + rec.getDoubleAttribute("FractureBreakdownPressure"));
        }
        records.sort(null);
        // kPa arrive as Pa; the WITSML null value as NaN.
        assertEquals(List.of("500.0 5000000.0 8000000.0", "980.0 1.0E7 NaN"), records);
        reader.disconnect();
    }

    @Test
    public void aStationThatCannotBeWrittenFailsTheConversion() throws Exception {
        File negative = File.createTempFile("trajectory", ".xml");
        negative.deleteOnExit();
        String text = new String(WITSMLIDEASEngineTest.class.getResourceAsStream("/com/vallavio/aberdeen/interop/witsml/mappings/witsml/trajectories131.xml").readAllBytes());
        // Only the 45-degree azimuth is changed to -45; the rest of the file stays the same.
        Files.write(negative.toPath(), text.replace("<azi uom=\"dega\">45</azi>", "<azi uom=\"dega\">-45</azi>").getBytes());
        assertNotNull(conversionException(negative.toURI().toString(), "trajectory", "A-1 MWD"));
    }

    @Test
    public void onlyWitsml11To13SourcesAreAccepted() throws Exception {
        try {
            // The version check fails when the engine is created, before any conversion, so the
            // sink is never connected.
            MappingEngine.createMappingEngine(connector(file("trajectory140.xml"), true), new IdeasConnector());
            fail("a WITSML 1.4.0 source was accepted");
        } catch (MappingEngineException e) {
            // The message sits two causes deep inside the MappingEngineException.
            assertEquals("Source Repository Version not supported by this mapping engine!!", e.getCause().getCause().getMessage());
        }
    }
}
