package com.vallavio.aberdeen.embed.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.MappingEngineProgressEvent;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.EmbedIdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.EmbedIdeasSessionTest;
import com.vallavio.aberdeen.interop.model.ObjectInstance;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The host's entry to the converters, from the embedded IDEAS session on the host stand-in. */
public class ConversionHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled from the conversion through progressChange and read by the test afterwards. It is
     * never cleared, but JUnit makes a new instance for each test.
     */
    private final List<MappingEngineProgressEvent> progress = new ArrayList<>();

    /** The walk table of Walks is built for one session's class ids (see EmbedIdeasSessionTest). */
    @Before
    @After
    public void forgetWalkTable() throws Exception {
        EmbedIdeasSessionTest.resetWalks();
    }

    /**
     * Puts the attribute name with a null value into the map and relies on getAttributes to
     * replace it with a Long key; a missing value fails with NullPointerException at the unboxing.
     */
    static long pointer(long key, String attribute) throws Exception {
        Map m = new HashMap();
        m.put(attribute, null);
        EmbedIdeasSessionTest.session().getAttributes(key, m, BaseObject.NO_LOCK);
        return ((Long) m.get(attribute)).longValue();
    }

    /** The URL of the first wellbore along the IDEAS tree. */
    static String wellboreUrl() throws Exception {
        EmbedIdeasSession s = EmbedIdeasSessionTest.session();
        // Climbs from the wellbore through the Slot, Structure and Field pointers so that the URL
        // names every level from operator down; loadExtent(...)[0] needs at least one wellbore in
        // the session.
        long wellbore = s.loadExtent("wellbore", BaseObject.NO_LOCK)[0], slot = pointer(wellbore, "Slot");
        long installation = pointer(slot, "Structure"), field = pointer(installation, "Field");
        return "ideas://localhost/?transport=embed&operator=" + s.determineOperator(field) + "&field=" + field + "&installation="
            + installation + "&slot=" + slot + "&well=" + pointer(wellbore, "Well") + "&wellbore=" + wellbore;
    }

    /** Runs the conversion with the given IDEAS version reported by the host. */
    private ConversionHelper convert(String version, String sinkUrl) throws Exception {
        ConversionHelper helper = new ConversionHelper() {
            public void progressChange(MappingEngineProgressEvent event) {
                progress.add(event);
                super.progressChange(event);
            }
        };
        // Set only for the span of one run; the finally clears it even when setup throws, so a
        // later test does not inherit the version.
        System.setProperty("ideas.standin.version", version);
        try {
            helper.setSourceURL(wellboreUrl());
            helper.setSinkURL(sinkUrl);
            helper.startConversion();
            // Polls every 20 ms until isConversionRunning turns false; there is no time limit, so
            // a run that never ends keeps the test waiting.
            while (helper.isConversionRunning())
                Thread.sleep(20);
        } finally {
            System.clearProperty("ideas.standin.version");
        }
        // Checked only after the loop, so a failure inside the conversion shows up here rather
        // than as a thrown exception.
        assertNull(helper.getConversionException());
        return helper;
    }

    @Test
    public void anEmbeddedWellboreBecomesADexFile() throws Exception {
        File dex = new File(tmp.getRoot(), "wellbore.dxd");
        // Version v2.0.0 because the DEX mapping engine accepts IDEAS 2 only, as
        // IdeasToDEXEngineTest shows by refusing v3.0.0.
        ConversionHelper helper = convert("v2.0.0", "dex:" + dex.getPath());
        assertFalse(progress.isEmpty());
        List<String> kinds = new ArrayList<>();
        for (Object o : helper.getConvertedObjects())
            kinds.add(((ObjectInstance) o).getObjectDescription().getName());
        assertTrue(kinds.contains("General Well Information"));
        assertEquals(3, java.util.Collections.frequency(kinds, "STATION")); // the wellpath's stations
        assertTrue(new String(Files.readAllBytes(dex.toPath())).contains("WellID='A-1'"));
        // The station at MD 0 (inclination 0) has covariance XX 2.5, XY 1.5, YY 2.5, ZZ 9 m2: across
        // the hole and horizontally alike, axes sqrt(4) and sqrt(1) m at 45 degrees, times 3 (2.99998) for the
        // operator's ConfidenceLimit preference of 99.73% (the default 95.45% would give 2).
        int checked = 0;
        for (Object o : helper.getConvertedObjects()) {
            ObjectInstance s = (ObjectInstance) o;
            if (s.getObjectDescription().getName().equals("STATION") && ((Double) s.getAttribute("MD")).doubleValue() == 0)
                for (String plane : new String[] { "ORTH", "HORZ" }) {
                    // The 1e-3 tolerance absorbs the 2.99998 scale: 5.99996 times 3.2808399
                    // differs from the expected value by about 1.3e-4.
                    assertEquals(6 * 3.2808399, ((Double) s.getAttribute("ELLIPSE-" + plane + "-MAJ")).doubleValue(), 1e-3);
                    assertEquals(3 * 3.2808399, ((Double) s.getAttribute("ELLIPSE-" + plane + "-MIN")).doubleValue(), 1e-3);
                    assertEquals(45, ((Double) s.getAttribute("ELLIPSE-" + plane + "-ANG")).doubleValue(), 1e-6);
                    checked++;
                }
        }
        // Two planes on exactly one station at MD 0; a count of zero would mean that the station
        // was missing or that its MD was not exactly 0.
        assertEquals(2, checked);
    }

    @Test
    public void anEmbeddedWellboreBecomesAWitsmlFile() throws Exception {
        File xml = new File(tmp.getRoot(), "wellbore.xml");
        ConversionHelper helper = convert("v3.0.0", xml.toURI() + "?pgquery=start&VERSION=1.3.1");
        assertFalse(progress.isEmpty());
        assertEquals(1, helper.getConvertedObjects().size());
        assertTrue(new String(Files.readAllBytes(xml.toPath())).contains("<nameWellbore>A-1</nameWellbore>"));
    }

    @Test
    public void aSourceUrlNamingNoObjectFails() throws Exception {
        // Opens the shared embedded session first, as the other tests do through wellboreUrl.
        EmbedIdeasSessionTest.session();
        try {
            new ConversionHelper().setSourceURL("ideas://localhost/?transport=embed&operator=1");
            fail("an operator that is not there was found");
        } catch (Exception e) {
            // The message names the tree level where the walk stopped, since no operator with id 1
            // is found.
            assertEquals("Unable to expand past node: Operators", e.getMessage());
        }
    }

    @Test
    public void mainRuns() {
        // Passes when main returns without throwing for an empty argument list; nothing else is
        // checked.
        ConversionHelper.main(new String[0]);
    }
}
