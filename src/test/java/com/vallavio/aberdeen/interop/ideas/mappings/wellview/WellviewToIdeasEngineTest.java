/*
 * Maps a wellbore and a drill string from the Wellview sample file into the IDEAS store, then
 * reads the result back through a second connection. A mapping engine is created for the Wellview
 * source and IDEAS sink. It is invoked once per record, each time with an existing IDEAS object as
 * the destination. Translated objects from both calls build up in one set, which is written to the
 * store together. Other tests check that a record with the wrong destination or an unsupported
 * table is refused. They also check that a source reporting version 2.16 is rejected when the
 * engine is created.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.wellview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.IdeasFixture;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.wellview.Instance;
import com.vallavio.aberdeen.interop.wellview.WellviewRepositoryConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * A Wellview file's wellbore and drill string written into the IDEAS stand-in and read back.
 */
public class WellviewToIdeasEngineTest {
    /**
     * Shared across the tests, so objects written by one test are visible to the others.
     */
    @ClassRule
    public static final IdeasFixture ideas = new IdeasFixture();
    private static String sample;

    @BeforeClass
    public static void findSample() throws Exception {
        // An absolute file path. It feeds both the connector URL and the expected ExternalSource
        // URL below.
        sample = new File(WellviewToIdeasEngineTest.class.getResource("/com/vallavio/aberdeen/interop/wellview/sample.xml").toURI()).getPath();
    }

    private static WellviewRepositoryConnector wellview() throws Exception {
        WellviewRepositoryConnector wv = new WellviewRepositoryConnector();
        // getRawPath keeps percent-encoding, so a path containing spaces still forms a valid URL.
        wv.setURL("wellview:" + new File(sample).toURI().getRawPath());
        return wv;
    }

    /**
     * Looks a record up by table name and record id in the file data the connector has parsed.
     */
    private static Instance record(WellviewRepositoryConnector wv, String table, String id) {
        return wv.getFileData().getObjectDescription(table).getInstance(id);
    }

    /**
     * Same scan as IdeasFixture.named, but the object is returned without being opened.
     */
    private static BaseObject named(IdeasSession s, String type, String name) throws Exception {
        for (long key : ((BaseObjectProvider) s).loadExtent(type, BaseObject.NO_LOCK)) {
            BaseObject o = BaseObject.newInstance(s, key);
            if (name.equals(o.getStringAttribute("Name")))
                return o;
        }
        return null;
    }

    /**
     * Sorted so the comparison does not depend on the order of the set.
     */
    private static List<String> names(Collection objects) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object o : objects)
            names.add(((BaseObject) o).getStringAttribute("Name"));
        Collections.sort(names);
        return names;
    }

    @Test
    public void wellboreAndDrillStringArriveInIdeas() throws Exception {
        WellviewRepositoryConnector wv = wellview();
        IdeasConnector sink = ideas.connect();
        try {
            MappingEngine engine = MappingEngine.createMappingEngine(wv, sink);
            IdeasSession s = sink.getIdeasSession();
            // One set collects the output of both invocations, so a single writeToStore stores
            // them together.
            engine.setTranslatedObjects(new HashSet());
            // A wellbore goes under an existing well, and a drill string under an existing
            // project. The destination is the second argument.
            engine.invokeEngine(Arrays.asList(record(wv, "wvwellbore", "WB2")), named(s, "well", "Well B-1"));
            engine.invokeEngine(Arrays.asList(record(wv, "wvjobdrillstring", "DS1")), named(s, "project", "B-1 Drilling"));
            sink.writeToStore(engine.getTranslatedObjects(), null);
        } finally {
            sink.disconnect();
        }

        IdeasConnector reader = ideas.connect();
        try {
            IdeasSession s = reader.getIdeasSession();
            // Takes the first entry of the well's wellbore list, so Well B-1 is expected to hold
            // just the mapped wellbore.
            BaseObject wellbore = (BaseObject) named(s, "well", "Well B-1").getSetAttribute("WellboreList", BaseObject.NO_LOCK).iterator().next();
            assertEquals("A-1 ST1", wellbore.getStringAttribute("Name"));
            assertNotNull(wellbore);
            assertEquals("Sidetrack, not surveyed yet", wellbore.getStringAttribute("Note"));
            assertEquals(4, wellbore.getIntegerAttribute("Kind"));
            assertEquals(1200.0, wellbore.getDoubleAttribute("Depth"), 0.0);
                        // 29/7/2002 12:43:40 GMT as an MS-Access day number
            assertEquals(1027946620000L, wellbore.getDateAttribute("Made").getTime());
            // Exactly one wellpath, with this name.
            assertEquals(Arrays.asList("A-1 ST1 (AWP #1)"), names(wellbore.getSetAttribute("WellpathList", BaseObject.NO_LOCK)));
            BaseObject wellpath = wellbore.getPointerAttribute("CurrentWellpath", BaseObject.NO_LOCK);
            // A drilled wellbore's wellpath gets a blank station at depth 0.
            assertEquals(1, wellpath.getSetAttribute("WellpathStation", BaseObject.NO_LOCK).size());
            // Seven categorisations on the wellbore and one on its wellpath.
            assertEquals(7, wellbore.getSetAttribute("CategorisationList", BaseObject.NO_LOCK).size());
            assertEquals(1, wellpath.getSetAttribute("CategorisationList", BaseObject.NO_LOCK).size());
            BaseObject source = (BaseObject) wellbore.getSetAttribute("ExternalSourceList", BaseObject.NO_LOCK).iterator().next();
            assertEquals("WB2", source.getStringAttribute("ID"));
            assertEquals("wellview://" + sample, source.getStringAttribute("URL"));

            // The drill string arrives as an equipmentItem named BHA #1, typed Assembly.
            BaseObject string = named(s, "equipmentItem", "BHA #1");
            assertNotNull(string);
            assertEquals("1", string.getStringAttribute("SerialNumber"));
            assertEquals("Assembly", string.getPointerAttribute("EntityType", BaseObject.NO_LOCK).getStringAttribute("TypeName"));
            // Its first utilisation points at the project it was mapped into.
            assertEquals("B-1 Drilling", ((BaseObject) string.getSetAttribute("UtilisationList", BaseObject.NO_LOCK).iterator().next())
                .getPointerAttribute("ForActivity", BaseObject.NO_LOCK).getStringAttribute("Name"));
            Collection assemblies = string.getSetAttribute("AssemblyList", BaseObject.NO_LOCK);
            List<String> parts = new ArrayList<>();
            for (Object a : assemblies)
                parts.add(((BaseObject) a).getPointerAttribute("EquipmentItemComp", BaseObject.NO_LOCK).getStringAttribute("Name"));
            Collections.sort(parts);
            // Both components are present. Their order is checked through the connection below.
            assertEquals(Arrays.asList("5in Drill Pipe", "8in Drill Collar"), parts);
            // Components are joined in wvseq order: the collar (2) before the pipe (10).
            BaseObject joint = (BaseObject) string.getSetAttribute("ConnectionsWithin", BaseObject.NO_LOCK).iterator().next();
            // The collar is the from-end and the pipe the to-end of the first connection.
            assertEquals("8in Drill Collar", joint.getPointerAttribute("ItemFrom", BaseObject.NO_LOCK).getStringAttribute("Name"));
            BaseObject pipe = joint.getPointerAttribute("ItemTo", BaseObject.NO_LOCK);
            assertEquals("Drill Pipe", pipe.getPointerAttribute("EntityType", BaseObject.NO_LOCK).getStringAttribute("TypeName"));
            // The pipe's type detail carries its 5 in outside diameter.
            assertEquals(5.0, pipe.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK).getDoubleAttribute("OutsideDiameter"), 0.0);
        } finally {
            reader.disconnect();
        }
    }

    @Test
    public void recordsNeedTheRightDestination() throws Exception {
        WellviewRepositoryConnector wv = wellview();
        IdeasConnector sink = ideas.connect();
        try {
            MappingEngine engine = MappingEngine.createMappingEngine(wv, sink);
            engine.setTranslatedObjects(new HashSet());
            BaseObject project = named(sink.getIdeasSession(), "project", "B-1 Drilling");
            try {
                // A wellbore with a project as destination is refused. The exact message text is
                // pinned.
                engine.invokeEngine(Arrays.asList(record(wv, "wvwellbore", "WB2")), project);
                fail("a wellbore went into a project");
            } catch (MappingEngineException e) {
                assertEquals("A destination well is required to convert a drill string", e.getMessage());
            }
            try {
                // The wvjob table has no mapping. Only the start of the message is checked,
                // because more text follows it.
                engine.invokeEngine(Arrays.asList(record(wv, "wvjob", "J1")), project);
                fail("a job was converted");
            } catch (MappingEngineException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Unsupported object contained within passed in collection"));
            }
        } finally {
            sink.disconnect();
        }
    }

    @Test
    public void onlyVersion215SourcesAreAccepted() throws Exception {
        // Only the reported version is overridden; nothing else about the connector differs.
        WellviewRepositoryConnector newer = new WellviewRepositoryConnector() {
            public RepositoryVersion getDataStoreVersion() {
                return new RepositoryVersion("2.16");
            }
        };
        try {
            // The refusal comes from createMappingEngine itself, so an unconnected IdeasConnector
            // is enough as sink.
            MappingEngine.createMappingEngine(newer, new IdeasConnector());
            fail("a version 2.16 source was accepted");
        } catch (MappingEngineException e) {
            // The version message sits two causes deep in the thrown exception.
            assertEquals("Source Repository Version not supported by this mapping engine!!", e.getCause().getCause().getMessage());
        }
    }
}
