/*
 * Stand-in for the native desktop host that embeds the JVM: it does the host's part with the
 * host libraries' stand-in (stubs/native, libembedp301.so and libembedg301.so). It loads the
 * classes, lets dllInitialise report the session (EmbedIdeasSession), shows messages through
 * GalaxyQ, and drives embed.galaxy.ConversionHelper from the embedded IDEAS session's wellbore to
 * a DEX file and to a WITSML file, and from that WITSML file back into the embedded session. The
 * session's calls run on the host's event loop (DLLDispatcher with standAlone off) unless
 * -Dcom.vallavio.aberdeen.interop.standAlone=true. The session reports IDEAS 2 for the DEX
 * conversion and IDEAS 3 for the WITSML ones (-Dideas.standin.version, which those engines check).
 *
 * Argument: the output folder (default: a new temporary folder).
 */
package com.vallavio.stubs.embed;

import com.vallavio.aberdeen.embed.galaxy.ConversionHelper;
import com.vallavio.aberdeen.embed.galaxy.GalaxyMessage;
import com.vallavio.aberdeen.embed.galaxy.GalaxyQ;
import com.vallavio.aberdeen.interop.MappingEngineProgressEvent;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.EmbedIdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.GalaxyDLLProc;
import com.vallavio.aberdeen.interop.model.ObjectInstance;

import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;

public class EmbedHost {

    /** Converts from one URL to another as the host does, reporting progress and the result. */
    static Collection convert(String from, Collection objects, String to) throws Exception {
        ConversionHelper helper = new ConversionHelper() {
            public void progressChange(MappingEngineProgressEvent event) {
                System.out.println("  progress: " + event.getNewValue());
                super.progressChange(event);
            }
        };
        // objects set first are kept; otherwise those the source URL names are converted
        helper.setSourceObjects(objects);
        helper.setSourceURL(from);
        helper.setSinkURL(to);
        helper.startConversion();
        while (helper.isConversionRunning())
            Thread.sleep(50);
        if (helper.getConversionException() != null)
            throw helper.getConversionException();
        StringBuilder names = new StringBuilder();
        for (Object o : helper.getConvertedObjects())
            names.append(' ').append(o instanceof ObjectInstance ? ((ObjectInstance) o).getObjectDescription().getName() : o);
        System.out.println("  converted:" + names);
        return helper.getConvertedObjects();
    }

    static long pointer(EmbedIdeasSession session, long key, String attribute) throws Exception {
        Map m = new HashMap();
        m.put(attribute, null);
        session.getAttributes(key, m, BaseObject.NO_LOCK);
        return ((Long) m.get(attribute)).longValue();
    }

    public static void main(String[] args) throws Exception {
        File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("embedhost").toFile();
        dir.mkdirs();
        new GalaxyQ();
        EmbedIdeasSession session = new EmbedIdeasSession();
        new GalaxyMessage("IDEAS " + session.getVersion() + " attached", "EmbedHost", false).send();

        // the URL of the first wellbore, along the IDEAS tree: operator, field, installation, slot, well
        long wellbore = session.loadExtent("wellbore", BaseObject.NO_LOCK)[0];
        long well = pointer(session, wellbore, "Well");
        long slot = pointer(session, wellbore, "Slot");
        long installation = pointer(session, slot, "Structure");
        long field = pointer(session, installation, "Field");
        long operator = session.determineOperator(field);
        String ideas = "ideas://localhost/?transport=embed&operator=" + operator + "&field=" + field + "&installation="
            + installation + "&slot=" + slot + "&well=" + well + "&wellbore=" + wellbore;
        System.out.println("wellbore " + IdeasKey.getClassID(wellbore) + "+" + IdeasKey.getSequence(wellbore) + ": " + ideas);

        // the stand-in host holds an IDEAS 2 database for DEX, an IDEAS 3 one for WITSML
        System.setProperty("ideas.standin.version", "v2.0.0");
        File dex = new File(dir, "wellbore.dxd");
        System.out.println("IDEAS -> DEX " + dex);
        convert(ideas, null, "dex:" + dex.getPath());

        // WITSML 1.2.0: the name element the IDEAS->WITSML writer and the WITSML->IDEAS reader share
        System.setProperty("ideas.standin.version", "v3.0.0");
        File witsml = new File(dir, "wellbore.xml");
        System.out.println("IDEAS -> WITSML " + witsml);
        convert(ideas, null, witsml.toURI() + "?pgquery=start&VERSION=1.2.0");

        int before = session.loadExtent("wellbore", BaseObject.NO_LOCK).length;
        System.out.println("WITSML -> IDEAS");
        WITSMLDocumentPart doc = new DynamicWitsmlParser().parse(new InputSource(new FileReader(witsml)));
        convert(witsml.toURI() + "?pgquery=start&VERSION=1.2.0", doc.getParts("wellbore"), "ideas://localhost/?transport=embed");
        System.out.println("wellbores in the embedded session: " + before + " -> " + session.loadExtent("wellbore", BaseObject.NO_LOCK).length);

        // a call the host runs on the Galaxy side; it ends the host's nested event loop afterwards
        GalaxyDLLProc proc = new GalaxyDLLProc(GalaxyMessage.class, null, new Class[] { Object.class, String.class, Boolean.TYPE },
            new Object[] { "conversions done", "EmbedHost", Boolean.FALSE });
        // GalaxyDispatcher.exec waits on the proc without taking its monitor: the caller holds it
        synchronized (proc) {
            proc.makeRequest();
        }
        ((GalaxyMessage) proc.getMethodResult()).send();
        Thread.sleep(500);
    }
}
