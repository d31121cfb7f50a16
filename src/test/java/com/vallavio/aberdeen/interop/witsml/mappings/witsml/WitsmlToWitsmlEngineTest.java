/*
 * Runs the WITSML-to-WITSML conversion through a ConversionHelper that is given only source and
 * sink URLs, then parses the 1.2.0 file it writes. convertTo120 reads the trajectory parts from
 * the 1.3.1 resource, puts the pgquery and VERSION parameters on the sink URL, applies the mapping
 * options and polls until the helper finishes. Each test then checks the parsed document.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.witsml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Two WITSML 1.3.1 trajectories from a file, converted by the engine RepositoryType names for
 * WITSML to WITSML into a 1.2.0 file, the way embed.galaxy.ConversionHelper drives it.
 */
public class WitsmlToWitsmlEngineTest {

    @Test
    public void trajectoriesOf131ArriveAs120() throws Exception {
        File out = convertTo120(null);

        DynamicWitsmlParser parser = new DynamicWitsmlParser();
        WITSMLDocumentPart doc = parser.parse(new InputSource(new FileReader(out)));
        // After parsing, the parser's context reports the version it found, which must be 1.2.0.
        assertEquals(WITSMLContext.VERSION_1_2_0, parser.getWitsmlContext());
        List<String> read = new ArrayList<>();
        for (Object o : doc.getParts("trajectory")) {
            WITSMLDocumentPart t = (WITSMLDocumentPart) o;
            read.add(t.getAttribute("uidTraj") + " " + t.getPart("nameTraj").getTextdata());
        }
        assertEquals(List.of("T-1 MWD survey", "T-2 Gyro survey"), read);
        // Index 1 is the second station of the first trajectory; the first station is checked for
        // tie-in below.
        WITSMLDocumentPart station = (WITSMLDocumentPart) ((WITSMLDocumentPart) doc.getParts("trajectory").iterator().next())
            .getParts("trajectoryStation").toArray()[1];
        // 1.3.1's "dega" is 1.2.0's "deg"; values and other units pass unchanged.
        assertEquals("deg", station.getPart("incl").getAttribute("uom"));
        assertEquals("12.5", station.getPart("incl").getTextdata());
        assertEquals("ft", station.getPart("md").getAttribute("uom"));
        assertEquals("3280.84", station.getPart("md").getTextdata());
        assertEquals("tie-in", ((WITSMLDocumentPart) ((WITSMLDocumentPart) doc.getParts("trajectory").iterator().next())
            .getParts("trajectoryStation").iterator().next()).getPart("typeTrajStation").getTextdata());
    }

    @Test
    public void processTogetherConvertsEveryTrajectory() throws Exception {
        // With ProcessTogether set, both trajectories must still be written.
        File out = convertTo120(Map.of("ProcessTogether", "true"));

        WITSMLDocumentPart doc = new DynamicWitsmlParser().parse(new InputSource(new FileReader(out)));
        assertEquals(2, doc.getParts("trajectory").size());
    }

    /** Converts the two trajectories into a 1.2.0 file with the given mapping options, and returns the file. */
    private File convertTo120(Map options) throws Exception {
        String in = new File(getClass().getResource("trajectories131.xml").toURI()).toURI().toString();
        // Each call writes into a new temporary directory, so the two tests never share an output
        // file.
        File out = new File(Files.createTempDirectory("w2w").toFile(), "out.xml");

        WITSMLConnector reader = new WITSMLConnector();
        reader.setURL(in);
        ConversionHelper ch = new ConversionHelper();
        // The reader is given only a URL, and its trajectory parts become the source objects.
        ch.setSourceObjects(new Vector(reader.getWitsmlFilePart().getParts("trajectory")));
        ch.setSourceURL(in);
        // The query asks the sink to start and to write WITSML 1.2.0.
        ch.setSinkURL(out.toURI() + "?pgquery=start&VERSION=1.2.0");
        // The first test passes null, so the mapping runs with no options.
        ch.setMappingOptions(options);
        ch.startConversion();
        do
            Thread.sleep(50);
        while (ch.isConversionRunning());
        assertNull(ch.getConversionException());
        return out;
    }
}
