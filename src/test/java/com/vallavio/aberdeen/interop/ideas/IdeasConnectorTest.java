/*
 * Exercises IdeasConnector and its session against the in-JVM IdeasServer that IdeasFixture runs.
 * Tests cover logging in, caching the model, browsing the tree depth-first, and reading attributes
 * by filling a map of names. They also create a well, rename it, and read it back through a second
 * connection. The last two tests check that a reconnect to a dead port and a wrong password are
 * both reported as failures. The fixture is a class rule, so every test shares one store, and
 * objects created in one test remain for the next.
 */
package com.vallavio.aberdeen.interop.ideas;

import static org.junit.Assert.*;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasRootNode;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasTreeModel;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSessionFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The IDEAS connector and its Java session against the IDEAS stand-in: log in, read the model,
 * browse the tree, load attributes, create and update objects.
 */
public class IdeasConnectorTest {
    /**
     * One server and one model-cache folder serve all tests in this class.
     */
    @ClassRule
    public static final IdeasFixture ideas = new IdeasFixture();

    /**
     * User and group are fixed by the fixture's URL; only the password varies.
     */
    private static IdeasConnector connect(String password) throws Exception {
        return new IdeasConnector(new IdeasConnectionData(new URI(ideas.url(password))));
    }

    /** Depth-first labels of the tree below node, one per line, indented by depth. */
    private static void labels(IdeasTreeModel tm, Object node, String indent, List<String> out) throws Exception {
        // A null collection marks a leaf and ends this branch of the recursion.
        Collection children = tm.getChildrenOfNode(node);
        if (children == null) return;
        for (Object child : children) {
            // The label is the child's toString. Each level adds one space of indent.
            out.add(indent + child);
            labels(tm, child, indent + " ", out);
        }
    }

    @Test
    public void logsInReadsModelAndBrowsesTree() throws Exception {
        IdeasConnector ic = connect("pw");
        try {
            assertTrue(ic.establishConnection());
            assertEquals("v3.0.0", ic.getIdeasSession().getVersion());
            // After login the model cache folder holds exactly one entry, whose name starts with
            // the session version with dots turned into dashes.
            String[] cached = ideas.getCacheDir().list();
            assertEquals(1, cached.length);
            assertTrue(cached[0].startsWith("bomodel-v3-0-0_"));

            IdeasTreeModel tm = new IdeasTreeModel(new IdeasRootNode(), ic);
            List<String> out = new ArrayList<>();
            labels(tm, tm.getRoot(), "", out);
            String tree = String.join("\n", out);
            // Exact substring checks, so each label's indent must match its depth. The whole tree
            // is passed as the failure message.
            assertTrue(tree, tree.contains("Operators\n Vallavio Oil\n  Blocks\n  Fields\n   North Field\n    Installations\n     Alpha Platform\n      Slots\n       S1\n        Wells\n         Well A-1\n"));
            assertTrue(tree, tree.contains("          Wellbores\n           A-1\n"));
            assertTrue(tree, tree.contains("            Wellpaths\n             A-1 Plan"));

            BaseObjectProvider p = (BaseObjectProvider) ic.getIdeasSession();
            Map atts = new HashMap();
            // the stand-in holds A-1 and its sidetracks
            for (long k : p.loadExtent("wellbore", BaseObject.NO_LOCK)) {
                atts.put("Name", null);
                atts.put("Depth", null);
                p.getAttributes(k, atts, BaseObject.NO_LOCK);
                if ("A-1".equals(atts.get("Name")))
                    break;
            }
            // If no wellbore is named A-1, the map holds the last wellbore's values and this check
            // fails.
            assertEquals("A-1", atts.get("Name"));
            assertEquals(2500.0, ((Double) atts.get("Depth")).doubleValue(), 0.0);
        } finally {
            ic.disconnect();
        }
    }

    @Test
    public void createdAndUpdatedObjectsReadBack() throws Exception {
        IdeasConnector ic = connect("pw");
        long key;
        try {
            assertTrue(ic.establishConnection());
            BaseObjectProvider p = (BaseObjectProvider) ic.getIdeasSession();
            // The first slot in extent order. The final assert of this test compares against the
            // same lookup.
            long slot = p.loadExtent("slot", BaseObject.NO_LOCK)[0];
            // Reserves one new key of class well. setAttributes and storeObjects then fill it in
            // and persist it.
            key = p.newObjects("well", 1)[0];
            Map atts = new HashMap();
            atts.put("Name", "Well B-2");
            atts.put("Slot", Long.valueOf(slot));
            p.setAttributes(key, atts);
            p.storeObjects(new long[] {key});
            // The key used from here on is the one found by name in the store.
            key = findWell(p, "Well B-2");

            // A write lock is taken before the rename is set and stored.
            p.loadObjects(new long[] {key}, BaseObject.WRITE_LOCK);
            atts.clear();
            atts.put("Name", "Well B-2 renamed");
            p.setAttributes(key, atts);
            p.storeObjects(new long[] {key});
        } finally {
            ic.disconnect();
        }

        // A fresh connection, so the checks below read what was stored rather than the first
        // session's state.
        IdeasConnector again = connect("pw");
        try {
            assertTrue(again.establishConnection());
            BaseObjectProvider p = (BaseObjectProvider) again.getIdeasSession();
            long found = findWell(p, "Well B-2 renamed");
            // The rename kept the object's key.
            assertEquals(key, found);
            Map atts = new HashMap();
            atts.put("Slot", null);
            p.getAttributes(found, atts, BaseObject.NO_LOCK);
            // Relies on the slot extent listing the same slot first on both connections.
            assertEquals(p.loadExtent("slot", BaseObject.NO_LOCK)[0], ((Long) atts.get("Slot")).longValue());
        } finally {
            again.disconnect();
        }
    }

    /**
     * Returns the first well whose Name matches. fail throws, so the return of 0 is only there to
     * satisfy the compiler.
     */
    private static long findWell(BaseObjectProvider p, String name) throws Exception {
        for (long k : p.loadExtent("well", BaseObject.NO_LOCK)) {
            Map atts = new HashMap();
            atts.put("Name", null);
            p.getAttributes(k, atts, BaseObject.NO_LOCK);
            if (name.equals(atts.get("Name"))) return k;
        }
        fail("no well named " + name);
        return 0;
    }

    @Test
    public void aFailedReconnectIsNotReportedAsConnected() throws Exception {
        IdeasConnector ic = connect("pw");
        assertTrue(ic.establishConnection());
        IdeasSession first = ic.getIdeasSession();
        int closed;
        // Binding port 0 picks a free port. Closing the socket leaves that port with nothing
        // listening.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The same connector pointed at a port where nothing listens.
        ic.setConnectionData(new IdeasConnectionData(new URI(ideas.url("pw").replace(":" + ideas.getPort() + "/", ":" + closed + "/"))));
        try {
            assertFalse(ic.establishConnection());
        } finally {
            // The first session is disconnected on its own, as well as through the connector.
            first.disconnect();
            ic.disconnect();
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        IdeasConnector ic = connect("wrong");
        try {
            assertFalse(ic.establishConnection());
        } finally {
            ic.disconnect();
        }
        // A session made straight from the factory with host, port and transport, without going
        // through the connector.
        IdeasSession session = IdeasSessionFactory.createSession("localhost", Integer.toString(ideas.getPort()), "tcp");
        try {
            session.login("user", "World", "wrong");
            fail("login with a wrong password went through");
        } catch (IdeasException e) {
            // Everything from " :" onward is cut off, so only the message's leading part is
            // compared.
            assertEquals("Unable to login as user@World", e.getMessage().replaceAll(" :.*", ""));
        } finally {
            session.disconnect();
        }
    }
}
