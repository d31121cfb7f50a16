/*
 * Converts WITSML files into a well of the WDS fixture with ConversionHelper, then reads that
 * well's sets back as text and compares them. convert() opens the source through the tree model
 * class that RepositoryType picks for the file URL, chooses the parts of one name, and polls until
 * the helper's background conversion ends. read() renders each set as a line of log names with
 * units followed by its frame dump. Both fixtures live for the whole class; each test writes its
 * own well.
 */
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
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.interop.wds.WdsFixture;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * WITSML 1.3.1 logs and trajectories from files written into a well of the GLDBWell stand-in by
 * the engine RepositoryType names for WITSML to WDS. The PnsServer serving the WDS study runs as
 * its own process on a free discovery port and launches stubs/bin/gldbwell.sh.
 */
public class WITSMLToWDSEngineTest {
    // The log converter takes Geolog unit names from the CSS units study of a PNS of its own.
    @ClassRule
    public static final PnsUnitsFixture units = new PnsUnitsFixture();
    /**
     * connect(well) hands back a WDSConnector for the study and host that the well item names.
     */
    @ClassRule
    public static final WdsFixture wds = new WdsFixture();

    private static void convert(String file, String part, WDSDataItem well) throws Exception {
        // A name without a leading slash resolves next to this class, one with a slash from the
        // classpath root; either way it becomes a file URI string.
        String url = new File(WITSMLToWDSEngineTest.class.getResource(file).toURI()).toURI().toString();
        // The static initialise(String, boolean) of the model class is called reflectively with a
        // null target, and the connector of the model it returns is taken as the WITSML source.
        WITSMLConnector source = (WITSMLConnector) ((InteropTreeModel) Class.forName(RepositoryType.fromURL(url).getInteropTreeModelClass())
            .getDeclaredMethod("initialise", String.class, Boolean.TYPE).invoke(null, url, true)).getRepositoryConnector();
        ConversionHelper ch = new ConversionHelper(source, wds.connect(well));
        // Only the parts named by part become source objects; the well item is the single sink
        // object.
        ch.setSourceObjects(new Vector(source.getWitsmlFilePart().getParts(part)));
        ch.setSinkObjects(new Vector(List.of(well)));
        ch.startConversion();
        // Polls every 50 ms with no time limit, so a conversion that never finishes hangs the
        // test.
        do
            Thread.sleep(50);
        while (ch.isConversionRunning());
        // The helper keeps a failure instead of throwing it, so it has to be checked here.
        assertNull(ch.getConversionException());
    }

    /** Each set of the well: its log names with units, then its frames as WDSSet prints them. */
    private static TreeMap<String, String> read(WDSDataItem well) throws Exception {
        WDSRepository repository = wds.connect(well).getRepository();
        TreeMap<String, String> sets = new TreeMap<>();
        // Only set items are rendered; items of any other type below the well are skipped.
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
            // Trailing tab runs before each newline are dropped and the remaining tabs become
            // spaces, so a frame line "1000.0\t12.5\t\n" becomes "1000.0 12.5\n".
            sets.put(item.getSetName(), text.toString().trim() + "\n" + frames.toString().replaceAll("\t+\n", "\n").replace("\t", " "));
        }
        return sets;
    }

    @Test
    public void logAndTrajectoriesArriveInAWdsWell() throws Exception {
        WDSDataItem well = new WDSDataItem("well", "opslinktest", wds.getHost(), "A-1", "", "", null);
        convert("log131.xml", "log", well);
        convert("/com/vallavio/aberdeen/interop/witsml/mappings/witsml/trajectories131.xml", "trajectory", well);

        TreeMap<String, String> sets = read(well);
        // The TreeMap returns set names in sorted order, so this also checks that only these two
        // sets exist.
        assertEquals(List.of("DIRECTIONAL", "DRILLING"), List.copyOf(sets.keySet()));
        // m/h is Geolog's M/HR; the WITSML null value arrives as NaN.
        assertEquals("DEPTH[M] ROP[M/HR]\nDEPTH(1) ROP(1)\n1000.0 12.5\n1001.0 NaN\n1002.0 14.0\n", sets.get("DRILLING"));
        // Both trajectories go to the DIRECTIONAL set; the later one is what the set holds.
        assertEquals("DEPTH[M] DEVIATION[DEG] AZIMUTH[DEG] TYPE[] STATUS[] DATETIME[]\n"
            + "DEPTH(1) DEVIATION(1) AZIMUTH(1) TYPE(1) STATUS(1) DATETIME(1)\n500.0 3.0 40.0 gyro\n", sets.get("DIRECTIONAL"));
    }

    @Test
    public void realtimeChannelsArriveAsALog() throws Exception {
        WDSDataItem well = new WDSDataItem("well", "opslinktest", wds.getHost(), "RT-1", "", "", null);
        convert("realtime120.xml", "realtime", well);
        // Realtime channels land in a set named LOG.
        assertEquals("DEPTH[M] ROP[M/HR]\nDEPTH(1) ROP(1)\n1500.0 12.5\n1501.0 14.0\n", read(well).get("LOG"));
    }

    @Test
    public void onlyWitsml12And13SourcesAreAccepted() throws Exception {
        WITSMLConnector newer = new WITSMLConnector();
        newer.setURL(new File(WITSMLToWDSEngineTest.class.getResource("/com/vallavio/aberdeen/interop/witsml/mappings/witsml/trajectories131.xml").toURI()).toURI().toString());
        // The context is set to 1.4.0 by hand, so the engine factory sees a version it refuses.
        newer.setContext(com.vallavio.aberdeen.interop.witsml.context.WITSMLContext.VERSION_1_4_0);
        try {
            MappingEngine.createMappingEngine(newer, new WDSConnector());
            fail("a WITSML 1.4.0 source was accepted");
        } catch (MappingEngineException e) {
            // The refusal arrives wrapped twice, so the message is read from the cause of the
            // cause.
            assertEquals("Source Repository Version not supported by this mapping engine!!", e.getCause().getCause().getMessage());
        }
    }
}
