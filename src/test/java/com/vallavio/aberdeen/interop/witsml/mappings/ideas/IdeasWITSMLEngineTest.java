/*
 * Runs the IDEAS to WITSML conversion against the IdeasFixture. connector resolves the repository
 * type of a URL, calls the static initialise(String, boolean) of that type's tree model class by
 * reflection, and returns the model's connector, passing true for a source and false for a sink.
 * One test loads every wellbore of the IDEAS session, keeps two by name, converts them through a
 * ConversionHelper into a 1.3.1 file and parses it back. The other checks that creating an engine
 * for a 1.4.0 sink fails.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.ClassRule;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Two IDEAS wellbores from the IDEAS stand-in written to a WITSML 1.3.1 file by the engine
 * RepositoryType names for IDEAS to WITSML, driven as embed.galaxy.ConversionHelper drives it.
 */
public class IdeasWITSMLEngineTest {
    /**
     * Shared across the class; it supplies the URL and the cache directory that the written files
     * go in.
     */
    @ClassRule
    public static final IdeasFixture ideas = new IdeasFixture();

    private static RepositoryConnector connector(String url, boolean source) throws Exception {
        // initialise is invoked with a null target, so it must be static.
        return ((InteropTreeModel) Class.forName(RepositoryType.fromURL(url).getInteropTreeModelClass())
            .getDeclaredMethod("initialise", String.class, Boolean.TYPE).invoke(null, url, source)).getRepositoryConnector();
    }

    private static String ideasUrl() {
        return ideas.url("pw");
    }

    @Test
    public void wellboresArriveInAWitsml131File() throws Exception {
        File out = new File(ideas.getCacheDir(), "wellbores.xml");
        IdeasConnector source = (IdeasConnector) connector(ideasUrl(), true);
        Vector wellbores = new Vector();
        // loadExtent yields the key of every wellbore; each key becomes a BaseObject, which is
        // opened before its Name attribute is read.
        for (long key : ((BaseObjectProvider) source.getIdeasSession()).loadExtent("wellbore", BaseObject.NO_LOCK)) {
            BaseObject wellbore = BaseObject.newInstance(source.getIdeasSession(), key);
            wellbore.open(false);
            // A-1 and its sidetrack A-1 T2 (the stand-in holds other wellbores of Well A-1 too)
            if (List.of("A-1", "A-1 T2").contains(wellbore.getStringAttribute("Name")))
                wellbores.add(wellbore);
        }
        // Exactly the two named wellbores must be found, no more.
        assertEquals(2, wellbores.size());
        // The query of the sink URL names the WITSML version the sink connector writes, here
        // 1.3.1.
        ConversionHelper ch = new ConversionHelper(source, connector(out.toURI() + "?pgquery=start&VERSION=1.3.1", false));
        ch.setSourceObjects(wellbores);
        ch.startConversion();
        // Sleeps 50 ms before each check of isConversionRunning, including the first, with no time
        // limit.
        do
            Thread.sleep(50);
        while (ch.isConversionRunning());
        assertNull(ch.getConversionException());

        // Parsed straight from the file with DynamicWitsmlParser instead of through a connector.
        WITSMLDocumentPart doc = new DynamicWitsmlParser().parse(new InputSource(new FileReader(out)));
        List<String> read = new ArrayList<>();
        for (Object o : doc.getParts("wellbore")) {
            WITSMLDocumentPart wb = (WITSMLDocumentPart) o;
            // Each wellbore becomes one line "nameWellbore|nameWell|numGovt|dTimKickoff", so a
            // single comparison covers four fields.
            read.add(wb.getPart("nameWellbore").getTextdata() + "|" + wb.getPart("nameWell").getTextdata() + "|"
                + wb.getPart("numGovt").getTextdata() + "|" + wb.getPart("dTimKickoff").getTextdata());
        }
        // Sorts in natural order so the check does not depend on write order; "A-1 T2" comes first
        // because a space sorts before "|".
        read.sort(null);
        // Kickoff times come out in UTC with milliseconds.
        assertEquals(List.of("A-1 T2|Well A-1|NO 9/13-A-1 T2|2024-06-01T00:00:00.000Z",
            "A-1|Well A-1|NO 9/13-A-1|2024-03-01T06:00:00.000Z"), read);
        source.disconnect();
    }

    @Test
    public void onlyWitsml11To13SinksAreAccepted() throws Exception {
        IdeasConnector source = (IdeasConnector) connector(ideasUrl(), true);
        try {
            // Only createMappingEngine is called, so the refusal happens when the engine is
            // created, before any conversion.
            MappingEngine.createMappingEngine(source, connector(new File(ideas.getCacheDir(), "x.xml").toURI() + "?pgquery=start&VERSION=1.4.0", false));
            fail("a WITSML 1.4.0 sink was accepted");
        } catch (MappingEngineException e) {
            // The version message is two causes below the MappingEngineException.
            assertEquals("Sink Repository Version not supported by this mapping engine!!", e.getCause().getCause().getMessage());
        } finally {
            source.disconnect();
        }
    }
}
