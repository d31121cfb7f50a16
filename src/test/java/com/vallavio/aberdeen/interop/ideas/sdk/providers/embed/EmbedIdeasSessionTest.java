/*
 * Tests the embedded IDEAS session, which answers on the embed transport from host libraries
 * loaded in this process. Every test goes through one shared EmbedIdeasSession. The tests cover
 * the tree model, object create, store, read and delete, error reporting, class tables, walks, and
 * depth and position calculations. The cached walk table in Walks is cleared before and after each
 * test so it cannot carry class ids across sessions. Tests that change the store either delete
 * what they add or put the old values back.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasTreeModel;
import com.vallavio.aberdeen.interop.ideas.sdk.LocalPosition;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Walks;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSessionFactory;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The embedded IDEAS session (transport embed) on the host libraries' stand-in (stubs/native),
 * its calls running on the host's event loop (standAlone off).
 */
public class EmbedIdeasSessionTest {

    /** One embedded session per process, as the host makes it. */
    public static synchronized EmbedIdeasSession session() throws Exception {
        // Reuses the static singleton when it is set and only otherwise constructs a session. It
        // is synchronized, so two callers cannot both see null and each build one.
        return EmbedIdeasSession.singleton != null ? EmbedIdeasSession.singleton : new EmbedIdeasSession();
    }

    /**
     * Walks keeps the walk table of the first session that asked for one, with that session's
     * class ids; sessions on other models in this JVM must not share it with this one.
     */
    @Before
    @After
    public void forgetWalkTable() throws Exception {
        resetWalks();
    }

    public static void resetWalks() throws Exception {
        // Reflection sets the private static field to null, so the next walk request builds a new
        // table.
        Field walks = Walks.class.getDeclaredField("walks");
        walks.setAccessible(true);
        walks.set(null, null);
    }

    /**
     * First key of the class's extent in the shared session.
     */
    static long first(String cls) throws Exception {
        return session().loadExtent(cls, BaseObject.NO_LOCK)[0];
    }

    /**
     * Reads one pointer attribute through the map protocol: the key is put with a null value and
     * getAttributes fills it in. A null result throws NullPointerException.
     */
    static long pointer(long key, String attribute) throws Exception {
        Map m = new HashMap();
        m.put(attribute, null);
        session().getAttributes(key, m, BaseObject.NO_LOCK);
        return ((Long) m.get(attribute)).longValue();
    }

    /**
     * A linear scan by label. If no child matches it throws AssertionError naming the parent, so
     * the test's failure says where the lookup stopped.
     */
    static Object child(IdeasTreeModel tm, Object parent, String label) throws Exception {
        for (Object c : tm.getChildrenOfNode(parent))
            if (c.toString().equals(label))
                return c;
        throw new AssertionError("no " + label + " under " + parent);
    }

    @Test
    public void browsesTheEmbeddedStoreThroughTheTreeModel() throws Exception {
        // The factory returns the very same object for the embed transport, with host and port
        // unused.
        assertTrue(session() == IdeasSessionFactory.createSession(null, null, "embed"));
        // Opens the tree model on the embed URL as a source. The connector is connected by the
        // time this returns.
        IdeasTreeModel tm = (IdeasTreeModel) IdeasTreeModel.initialise("ideas://localhost/?transport=embed", true);
        assertTrue(tm.getRepositoryConnector().isConnected());
        Object fields = child(tm, child(tm, child(tm, tm.getRoot(), "Operators"), "Vallavio Oil"), "Fields");
        Object installations = child(tm, child(tm, fields, "North Field"), "Installations");
        assertEquals("Alpha Platform", child(tm, installations, "Alpha Platform").toString());

        // The chain wellbore to slot to structure to field supplies each key that the URL below
        // needs.
        long wellbore = first("wellbore"), well = pointer(wellbore, "Well"), slot = pointer(wellbore, "Slot");
        long installation = pointer(slot, "Structure"), field = pointer(installation, "Field");
        String url = "ideas://localhost/?transport=embed&operator=" + session().determineOperator(field) + "&field=" + field
            + "&installation=" + installation + "&slot=" + slot + "&well=" + well + "&wellbore=" + wellbore;
        // The URL resolves to the wellbore's tree node, labelled with its name.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tm.getObjectFromURI(url);
        assertEquals(wellbore, ((BaseObject) node.getUserObject()).getKey());
        assertEquals("A-1", node.toString());
    }

    @Test
    public void storesNewObjectsAndLoadsThemBack() throws Exception {
        EmbedIdeasSession s = session();
        long[] keys = s.newObjects("block", 1);
        Map values = new HashMap();
        values.put("Name", "Block 2/4");
        s.setAttributes(keys[0], values);
        s.storeObjects(keys);
        // Menu entries map each key to the class name, a U+0016 separator, and the object's Name.
        Map menu = s.makeMenuRequest(IdeasKey.make(s.getClassIDForClassName("block"), 0), null);
        assertEquals("block\u0016Block 2/4", menu.get(Long.valueOf(keys[0])));

        Map read = new HashMap();
        read.put("Name", null);
        read.put("FieldList", null);
        s.getAttributes(keys[0], read, BaseObject.NO_LOCK);
        assertEquals("Block 2/4", read.get("Name"));
        // A set attribute that was never filled reads back as null, not an empty collection.
        assertNull(read.get("FieldList"));
        s.deleteObjects(keys);
        // After deletion the key no longer appears in the class's menu.
        assertFalse(s.makeMenuRequest(IdeasKey.make(s.getClassIDForClassName("block"), 0), null).containsKey(Long.valueOf(keys[0])));
    }

    @Test
    public void aNativeFailureReachesTheCallerAsIdeasException() throws Exception {
        Map read = new HashMap();
        read.put("NoSuchAttribute", null);
        try {
            session().getAttributes(first("wellbore"), read, BaseObject.NO_LOCK);
            fail("an unknown attribute was read");
        } catch (IdeasException e) {
            // A failure raised by the host library surfaces as IdeasException. Only the start of
            // its message is checked.
            assertTrue(e.getMessage().startsWith("No attribute NoSuchAttribute in class wellbore"));
        }
    }

    @Test
    public void classTablesComeFromTheHost() throws Exception {
        EmbedIdeasSession s = session();
        assertEquals("namedObject", s.getParentClass("wellbore"));
        assertTrue(s.classIsKindOf("wellboreSurvey", "controlledObject"));
        assertFalse(s.classIsKindOf("controlledObject", "wellboreSurvey"));
        assertArrayEquals(new String[] { "variableGaugeStabiliser" }, s.getImmediateSubclasses("stabiliser"));
        // A class with no subclasses gives null, not an empty array.
        assertNull(s.getAllSubclasses("variableGaugeStabiliser"));
        assertEquals("wellbore", s.getClassName(first("wellbore")));
        // A key with instance 1 of class wellbore is not valid in this store.
        assertFalse(s.isValidKey(IdeasKey.make(s.getClassIDForClassName("wellbore"), 1)));
    }

    @Test
    public void walksFollowTheRegisteredAttributes() throws Exception {
        EmbedIdeasSession s = session();
        Map walk = new HashMap();
        // Each entry maps a class key, with instance 0, to the attribute names the walk follows
        // from objects of that class.
        walk.put(Long.valueOf(IdeasKey.make(s.getClassIDForClassName("wellbore"), 0)), new String[] { "CurrentWellpath" });
        walk.put(Long.valueOf(IdeasKey.make(s.getClassIDForClassName("wellpath"), 0)), new String[] { "WellpathStation" });
        s.registerWalk("EmbedTestWalk", walk);
        try {
            // The walk starts from one wellbore and returns every key it reaches.
            long[] visited = s.walk(new long[] { first("wellbore") }, "EmbedTestWalk", BaseObject.NO_LOCK);
            assertEquals(5, visited.length); // the wellbore, its wellpath and the wellpath's 3 stations
            try {
                s.registerWalk("EmbedTestWalk", walk);
                fail("a walk was registered twice");
            } catch (IdeasException e) {
                // The error code suffix is removed before comparing.
                assertEquals("Walk(EmbedTestWalk) already exists", e.getMessage().replaceAll(" : ErrorCode.*", ""));
            }
        } finally {
            // Runs even on failure, so the walk name is free for later tests and sessions.
            s.unregisterWalk("EmbedTestWalk");
        }
        assertFalse(s.walkExists("EmbedTestWalk"));
    }

    @Test
    public void depthsCoordinatesAndTargetsAreComputedByTheHost() throws Exception {
        WellboreObject wellbore = (WellboreObject) BaseObject.newInstance(session(), first("wellbore"));
        assertTrue(wellbore.open(false));
        // minimum curvature from 0 m (0 deg) to 1000 m (10 deg inclination)
        double tvd = wellbore.calculateTVDFromMD(1000);
        // Worked numbers: the dogleg is 10 deg over 1000 m. Half of 1000 times (1 + cos 10) is
        // about 992.40. The ratio factor 2/0.17453 times tan 5 deg is about 1.00254, giving a TVD
        // of about 994.92 m.
        assertEquals(500 * (1 + Math.cos(Math.toRadians(10))) * 2 / Math.toRadians(10) * Math.tan(Math.toRadians(5)), tvd, 1e-9);
        // Converting that TVD back must return the same 1000 m measured depth.
        assertEquals(1000, wellbore.calculateMDFromTVD(tvd), 1e-9);
        // the slot at E 450010, N 6700010 on UTM zone 31
        assertEquals(60.43, wellbore.getLatitude(), 0.01);
        // Latitude and longitude are checked to within 0.01 deg.
        assertEquals(2.09, wellbore.getLongitude(), 0.01);
        assertEquals("RKB", wellbore.determineCurrentWorkingDatum().getName());

        TargetObject target = (TargetObject) BaseObject.newInstance(session(), first("target"));
        target.open(false);
        // the target at E 450500, N 6700500 from the field's installation at E 450000, N 6700000
        assertEquals(500, target.getLocalNorth(), 1e-9);
        // Worked numbers: 500 north and 500 east give a distance of 707.107 and an angle of 45
        // deg.
        assertEquals(Math.hypot(500, 500), target.getPolarDistance(), 1e-9);
        assertEquals(45, target.getPolarAngle(), 1e-9);
        long field = pointer(target.getKey(), "Field");
        // The old position is saved and written back in finally, so the shared store keeps its
        // original target.
        LocalPosition old = target.getLocalPosition(field);
        try {
            target.setLocalPosition(field, 100, 200, -2000);
            // The y value of 200 is read back as local north.
            assertEquals(200, target.getLocalNorth(), 1e-9);
        } finally {
            target.setLocalPosition(field, old.x, old.y, old.z);
        }
    }
}
