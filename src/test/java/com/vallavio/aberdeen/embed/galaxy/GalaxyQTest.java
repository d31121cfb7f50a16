/*
 * Two checks on the Galaxy event queue and dispatcher. A blocking post of a log event returns only
 * after the host has emptied the stream. A GalaxyDLLProc request returns its GalaxyMessage result
 * and leaves the embedded session usable.
 */
package com.vallavio.aberdeen.embed.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.EmbedIdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.EmbedIdeasSessionTest;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.GalaxyDLLProc;

import org.junit.Test;

/** Events to the host's Galaxy loop, and calls the host runs on the Galaxy side (standAlone off). */
public class GalaxyQTest {

    @Test
    public void aBlockingEventReturnsOnceTheHostHasReadIt() throws Exception {
        // The instance is discarded; the test posts through the static GalaxyQ.Q.
        new GalaxyQ();
        GalaxyLogStream log = new GalaxyLogStream();
        log.write("converted 1 wellbore".getBytes());
        // The third argument true makes the post blocking, so the next line sees the stream only
        // after the host's read.
        GalaxyQ.Q.post(new GalaxyEvent(log, log.getOutputStreamType(), true));
        // the host took the text out of the stream before letting the poster go on
        assertEquals("", log.getMessage());
    }

    @Test
    public void aGalaxyCallRunsAndEndsTheHostLoop() throws Exception {
        EmbedIdeasSession session = EmbedIdeasSessionTest.session();
        GalaxyDLLProc proc = new GalaxyDLLProc(GalaxyMessage.class, null, new Class[] { Object.class, String.class, Boolean.TYPE },
            new Object[] { "done", "test", Boolean.TRUE });
        // GalaxyDispatcher.exec waits on the proc without taking its monitor: the caller holds it
        synchronized (proc) {
            proc.makeRequest();
        }
        assertNull(proc.exception);
        GalaxyMessage message = (GalaxyMessage) proc.getMethodResult();
        assertEquals(1, message.isError());
        // the stop of the host's loop went through the session's dispatcher; the next call starts it again
        Thread.sleep(200);
        assertNotNull(session.loadExtent("wellbore", BaseObject.NO_LOCK));
    }
}
