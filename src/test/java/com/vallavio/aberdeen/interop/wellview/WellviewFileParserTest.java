/*
 * Parses a Wellview XML sample into WellviewFileData and checks the instances, typed field values
 * and captions, the connector built on a wellview: URL, the tree model's filtering, and
 * WellviewCalendar's day numbers. Each test parses its own copy, so no state is shared. sampleWith
 * makes broken variants by one text replacement written to a TemporaryFolder file, and doParse
 * returning null is how a failed parse shows. The dump test captures System.out because dumpInfo
 * prints its result rather than returning it.
 */
package com.vallavio.aberdeen.interop.wellview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallavio.aberdeen.interop.wellview.selector.WellviewTreeModel;
import com.vallavio.aberdeen.interop.wellview.selector.WellviewTreeNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Wellview XML file: metadata, data records with child tables, field typing by unit key, the
 * connector's wellview: URL, the tree and the MS-Access day numbers.
 */
public class WellviewFileParserTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the variant files
     * from sampleWith never outlive a test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String sample() throws Exception {
        // The sample sits next to this class on the classpath; it is turned into a plain file path
        // because the parser is constructed from a path string.
        return new File(WellviewFileParserTest.class.getResource("sample.xml").toURI()).getPath();
    }

    /** The sample with one piece of text replaced, written to a temporary file. */
    private String sampleWith(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(new File(sample()).toPath()), "UTF-8");
        // Stops here if from no longer occurs in the sample; otherwise the variant would be an
        // unchanged, valid file and the faulty-file test would fail for the wrong reason.
        assertTrue(text.contains(from));
        File f = tmp.newFile();
        // String.replace changes every occurrence of from, not only the first.
        Files.write(f.toPath(), text.replace(from, to).getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    public void parsesAndDumpsTheSample() throws Exception {
        WellviewFileData data = new WellviewFileParser(sample()).doParse();
        assertNotNull(data);

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing dump cannot
        // leave later output going into the buffer.
        System.setOut(new PrintStream(buf, true));
        try {
            data.dumpInfo(true);
        } finally {
            System.setOut(out);
        }
        String dump = buf.toString();
        // The dump lists each class with its count, then one tab-indented Obj line per instance,
        // e.g. three Obj lines for the three survey rows.
        assertTrue(dump, dump.contains("Class=wvdirsurveydata; Count=3;\n\tObj=SD1;\n\tObj=SD2;\n\tObj=SD3;\n"));
        assertTrue(dump, dump.contains("Class=wvwellheader; Count=1;\n\tObj=W1;\n"));
        // The child table declared inside wvwellbore's metadata is a description of its own.
        assertTrue(dump, dump.contains("Class=wvwellboresize; Count=0;"));
        assertTrue(dump, dump.contains("Class=mdl; Count=1;\n\tObj=mdl;"));
    }

    @Test
    public void typesFieldsByUnitKeyAndKeysRecordsByIdrec() throws Exception {
        WellviewFileData data = new WellviewFileParser(sample()).doParse();
        // Instances are looked up first by table name, then by record key.
        Instance wellbore = data.getObjectDescription("wvwellbore").getInstance("WB1");
        assertNotNull(wellbore);
        assertEquals("A-1 Original Hole", wellbore.getFieldData("des"));
        // Field values come back typed: a flag as Boolean, a number as Double, and the
        // modification stamp as its raw day number rather than a calendar value.
        assertEquals(Boolean.FALSE, wellbore.getFieldData("proposed"));
        assertEquals(Double.valueOf(0), wellbore.getFieldData("kickoffdepth"));
        assertEquals(37367.7742592593, ((Double) wellbore.getFieldData("sysmoddate")).doubleValue(), 1e-9);
        assertEquals("Wellbores", data.getObjectDescription("wvwellbore").getLongCaptionLabelPlural());
        // The well header is keyed by idwell, the i_ element's name.
        assertEquals("Well A-1", data.getObjectDescription("wvwellheader").getInstance("W1").getFieldData("recdes"));
    }

    /**
     * Each variant differs from the sample in one place only, so a null from doParse can only come
     * from that change.
     */
    @Test
    public void faultyFilesFailTheParse() throws Exception {
        // a number field holding text
        assertNull(new WellviewFileParser(sampleWith("<md>500</md>", "<md>deep</md>")).doParse());
        // data for a table that has no metadata
        assertNull(new WellviewFileParser(sampleWith("<wvjob>\n          <rec>", "<wvjobx>\n          <rec>")).doParse());
        // a table described twice
        assertNull(new WellviewFileParser(sampleWith("<wvjob>\n      <caplp>Jobs</caplp>\n      <fields>\n        <idrec/><idwell/>\n      </fields>\n    </wvjob>",
            "<wvdirsurvey>\n      <caplp>Jobs</caplp>\n    </wvdirsurvey>")).doParse());
        // not a Wellview file
        assertNull(new WellviewFileParser(sampleWith("<wellview>", "<wellviewx>")).doParse());
    }

    @Test
    public void connectorReadsAWellviewUrl() throws Exception {
        WellviewRepositoryConnector connector = new WellviewRepositoryConnector();
        // The raw, still percent-encoded path follows the wellview: scheme, so characters such as
        // spaces in the path cannot break the URL.
        connector.setURL("wellview:" + new File(sample()).toURI().getRawPath());
        // setURL alone is enough to read the file: the connector reports itself connected with no
        // further call.
        assertTrue(connector.isConnected());
        assertEquals(1, connector.getFileData().getObjectDescription("wvjobdrillstring").getObjects().size());
        assertEquals("2.15", connector.getDataStoreVersion().getVersionString());
        assertNull(connector.getDataSink());
    }

    @Test
    public void treeShowsTheAllowedTypesBelowEachWell() throws Exception {
        WellviewFileData data = new WellviewFileParser(sample()).doParse();
        // The model fills the root it is given, so its first child can be read at once, without an
        // expand call.
        WellviewTreeNode root = new WellviewTreeNode(null, null, null, true);
        WellviewTreeModel model = new WellviewTreeModel(data, root);
        // Allowing only TYPE_DRILL_STRING limits the tree to that type and the nodes on the path
        // down to it.
        model.setAllowType(WellviewTreeModel.TYPE_DRILL_STRING, true);

        WellviewTreeNode wells = (WellviewTreeNode) root.getChildAt(0);
        assertEquals("Wells", wells.toString());
        // Each level is expanded before its children are read, as the tests rely on expand to fill
        // the nodes below it.
        wells.expand();
        WellviewTreeNode well = (WellviewTreeNode) wells.getChildAt(0);
        assertEquals("Well A-1", well.toString());
        well.expand();
        // Only the drill string's ancestors are allowed, so a well shows its jobs alone.
        assertEquals(1, well.getChildCount());
        WellviewTreeNode jobs = (WellviewTreeNode) well.getChildAt(0);
        jobs.expand();
        WellviewTreeNode job = (WellviewTreeNode) jobs.getChildAt(0);
        assertEquals("Drilling 2002", job.toString());
        job.expand();
        WellviewTreeNode strings = (WellviewTreeNode) job.getChildAt(0);
        strings.expand();
        assertEquals("BHA #1", strings.getChildAt(0).toString());
        // The drill string is the allowed type at the bottom of the path, so its node takes no
        // children.
        assertFalse(((WellviewTreeNode) strings.getChildAt(0)).getAllowsChildren());
    }

    @Test
    public void msAccessDayNumbersRoundTrip() {
        // GMT keeps the hour and minute checks free of local offsets and daylight saving.
        WellviewCalendar c = new WellviewCalendar(TimeZone.getTimeZone("GMT"));
        // The whole part counts days and the fraction is the time of day: 0.5303240728 × 86400 s
        // is about 45820 s, which is 12 h 43 min 40 s.
        c.setMSAccessJulianDay(37466.5303240728);
        assertEquals(2002, c.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, c.get(Calendar.MONTH));
        assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(43, c.get(Calendar.MINUTE));
        assertEquals(40, c.get(Calendar.SECOND));
        // The round trip may be off by up to one second, written as 1/86400 of a day.
        assertEquals(37466.5303240728, c.getMSAccessJulianDay(), 1.0 / 86400);

        // Day 0 is the MS-Access epoch, 30 December 1899.
        c.setMSAccessJulianDay(0);
        assertEquals(1899, c.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
        assertEquals(30, c.get(Calendar.DAY_OF_MONTH));
    }
}
