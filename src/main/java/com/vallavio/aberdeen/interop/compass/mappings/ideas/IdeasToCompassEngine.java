/*
 * Drives conversion of IDEAS objects into Compass records by walking a tree of source objects
 * depth first. For each object it picks a converter by the object's IDEAS type from a static map,
 * resets it, converts the object and caches the results. It then recurses into the children the
 * converter lists, passing the new Compass object as their target. invokeEngine wraps the whole
 * walk with timing and a check against the ideasToCompass map, and purges the Compass repository
 * when conversion fails or leaves mapped objects unconverted. Static helpers used by the
 * converters pick an object's latest revision and split long names into fixed-width parts.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassRepositoryConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.util.StopWatch;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IdeasToCompassEngine extends ObjectMappingEngine {
    /**
     * True only when the system property com.vallavio.aberdeen.debug is set to "true" (case
     * ignored); it is read once, when the class loads.
     */
    public static final boolean DEBUG = Boolean.getBoolean("com.vallavio.aberdeen.debug");

    // Conversion factors, indexed by IDEAS unit id
    public static final double[] MAP_TO_METRIC =
    new double[] {
                1.0,
                0.3048006096012192,
                1.0,
                0.01,
                0.001,
                0.0254000508001016,
                0.3048,
                1.0,
                0.9,
                57.29577951308232,
                0.3047972651151,
                0.0254,
                57.29577951308232,
                1000.0,
                0.9144018288036576,
                0.914398414616029,
                1609.3472186944373,
                0.9144,
                1609.344,
                1852.0,
                110943.31648893273,
                110946.25736872235,
                0.1,
                10.0,
                100.0,
                1.0000135965,
                0.999738,
                20.1166194976,
                20.11684023368047,
                20.11678249438,
                20.11676512155,
                0.201166194976,
                0.2011684023368047,
                0.2011678249438,
                0.2011676512155,
                5.02921005842012,
                5.02921005842012,
                201.1684023368046,
                3.778266898,
                0.3047972615,
                375.0,
                0.9,
                1.0E-06,
                0.05625,
                0.016666666666666666,
                57.29577951308232,
                0.0002777777777777778,
                2.777777777777777E-05,
                2.77777777777777E-06,
                2.7777777777777E-07
    };

    /**
     * Eight entries, indexed 0 to 7; an index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] TARGET_SHAPE_TO_COMPASS = {
        0,
        1,
        3,
        1,
        0,
        0,
        2,
        4
    };

    /**
     * Shared by every engine instance and filled once by setupConversionHelpers. Each value is a
     * single converter instance reused for every object of its type, which is why convertObject
     * resets it before each use.
     */
    private static HashMap conversionHelpers = null;

    /**
     * Maps an IDEAS object key, boxed as Long, to the Compass object registered for it;
     * invokeEngine reports any entry whose value never reached the translated set.
     */
    private final HashMap ideasToCompass = new HashMap();

    public IdeasToCompassEngine() { super(); }

    public IdeasToCompassEngine(RepositoryConnector source, RepositoryConnector dest) throws MappingEngineException {
        super(source, dest);
    }

    /**
     * Also clears this map and the WellboreInfo instance cache, so a following run starts without
     * entries from the previous one.
     */
    public void resetTranslatedSet() {
        super.resetTranslatedSet();
        ideasToCompass.clear();
        WellboreInfo.clearInstanceCache();
    }

    /**
     * Returns null when no object was registered for the key.
     */
    public CompassObject getCompassObject(long id) {
        return (CompassObject)ideasToCompass.get(new Long(id));
    }

    public void setCompassObject(long id, CompassObject compassObject) {
        ideasToCompass.put(new Long(id), compassObject);
    }

    /**
     * Runs the conversion but keeps any exception instead of throwing at once, so the statistics
     * and the unconverted-object check still run. If anything failed, the sink repository is
     * purged before throwing. When every mapped object was converted, only the original exception
     * is thrown; otherwise a new exception is thrown with the original as its cause, which is null
     * when the walk itself succeeded.
     */
    public void invokeEngine(Collection roots, Object target) throws MappingEngineException {
        Exception exception = null;

        StopWatch watch = new StopWatch();
        watch.start();

        try {
            doInvokeEngine(roots, target);
        }
        catch (Exception e) {
            exception = e;
        }

        watch.stop();

        Collection allObjects = getTranslatedObjects();

        System.out.println("Conversion statistics:");
        System.out.println("\tObjects: " + allObjects.size());
        System.out.println("\tTime: " + watch.toString());
        // If the elapsed time is zero, the rate prints as Infinity, or as NaN when there are also
        // no objects.
        System.out.println("\tRate: " + allObjects.size() / (watch.getTime() / 1000.0) + "obj/s");

        long nb = 0;

        for (Iterator i = ideasToCompass.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();

            // An entry counts as unconverted when its Compass object is missing from the engine's
            // translated objects; its key is printed split into class/site id and sequence.
            if (!allObjects.contains(entry.getValue())) {
                long key = ((Long)entry.getKey()).longValue();

                System.out.println("Found unconverted object: " +
                        IdeasKey.getClassSiteID(key) + "+" +
                        IdeasKey.getSequence(key));

                ++nb;
            }
        }

        // On a clean run nothing is purged, and the converted objects stay in the repository.
        if (exception == null && nb == 0)
            return;

        try {
            // On problems, purge all objects
            ((CompassRepositoryConnector)sinkConnector).getRepository().purge();
        }
        catch (Exception e) {
            // Purge failures are ignored
        }

        if (nb == 0)
            throw (MappingEngineException)exception;
        else {
            throw new MappingEngineException("Engine was unable to convert some objects", exception);
        }
    }

    /**
     * Converts each root with its children, so the whole tree below every root is processed under
     * the same target.
     */
    private void doInvokeEngine(Collection roots, Object target) throws MappingEngineException {
        for (Iterator i = roots.iterator(); i.hasNext(); ) {
            convertObject(i.next(), target, true);
        }
    }

    public boolean canTranslateObject(Object source, Object target) {
        com.vallavio.aberdeen.interop.model.mappings.ObjectConverter helper = determineConverterForObject(source, target);

        if (helper != null)
            return helper.canConvertObject(source, target);
        else
            return false;
    }

    /**
     * A source with no converter for its type, or one the converter declines, stops the run with
     * an exception. The converted object is read before recursing because children of the same
     * type reuse and reset the same shared converter, which would overwrite its state. That object
     * then becomes the target of every child.
     */
    private void convertObject(Object source, Object target, boolean convertChildren) throws MappingEngineException {
        CompassObjectConverter helper = (CompassObjectConverter)determineConverterForObject(source, target);

        if (helper != null && helper.canConvertObject(source, target)) {
            ((BaseObject)source).open(true);
            // Binds the converter to this engine and clears the state left from its previous
            // object.
            helper.reset(this);

            addObjectsToTranslatedCache(helper.convertObject(source, target));

            Object converted = helper.getConvertedObject();

            if (convertChildren) {
                Collection children = helper.getChildrenToConvert(source);

                if (children != null)
                    doInvokeEngine(children, converted);
            }
        }
        else {
            throw new MappingEngineException("Unsupported object passed in for conversion");
        }
    }

    /**
     * Returns the RevisionList entry with the latest DateRevised, or null when the list is null or
     * empty. Because the after test is strict, the first entry seen wins among equal dates. Any
     * failure reading the set or a date is rethrown as a MappingEngineException.
     */
    public static BaseObject determineLastHistoryForObject(BaseObject target) throws MappingEngineException {
        try {
            Collection c2Array = target.getSetAttribute("RevisionList", BaseObject.NO_LOCK);

            if (c2Array == null)
                return null;

            Iterator iter = c2Array.iterator();

            BaseObject lastObj = null;
            Date lastDate = null;

            while (iter.hasNext()) {
                BaseObject obj = (BaseObject)iter.next();
                Date date = obj.getDateAttribute("DateRevised");

                if ((lastObj == null) || (date.after(lastDate))) {
                    lastObj = obj;
                    lastDate = date;
                }
            }

            if (lastObj == null)
                return null;

            return lastObj;
        }
        catch (Exception e) {
            throw new MappingEngineException("Error locating revision object", e);
        }
    }

    /**
     * Cuts source into consecutive pieces, one per entry in lengths, each at most that entry's
     * width. For "North Sea Alpha" (15 characters) and lengths {10, 20}, the loop takes characters
     * 0 to 10 as "North Sea ", then 10 to 15 as "Alpha". Once the text runs out, the remaining
     * entries are set to empty strings, and characters beyond the sum of the widths are dropped.
     */
    public static String[] splitString(String source, int[] lengths) throws MappingEngineException {
        if (source == null)
            throw new MappingEngineException("Source string is null");

        if (lengths == null)
            throw new MappingEngineException("Lengths array is null");

        String[] substrings = new String[lengths.length];

        int segment = 0;
        int start = 0;
        int slen = source.length();

        while (start < slen && segment < lengths.length) {
            int end = Math.min(slen, start + lengths[segment]);
            substrings[segment] = source.substring(start, end);
            start = end;
            ++segment;
        }

        while (segment < lengths.length) {
            substrings[segment] = "";
            ++segment;
        }

        return substrings;
    }

    /**
     * Looks up the converter by the IDEAS type string of the source; a non-BaseObject source or an
     * unknown type yields null. The map must already have been filled by setupConversionHelpers.
     */
    protected com.vallavio.aberdeen.interop.model.mappings.ObjectConverter determineConverterForObject(Object source,
            Object target) {
        if (source != null && source instanceof BaseObject) {
            BaseObject baseObject = (BaseObject)source;
            return (CompassObjectConverter)conversionHelpers.get(baseObject.getType());
        }

        return null;
    }

    /**
     * Builds the map only on the first call, so all engines share the same five converter
     * instances, keyed by the IDEAS types field, structure, slot, well and wellbore.
     */
    protected void setupConversionHelpers() {
        if (conversionHelpers == null) {
            conversionHelpers = new HashMap();
            conversionHelpers.put("field", new FieldConverter());
            conversionHelpers.put("structure", new InstallationConverter());
            conversionHelpers.put("slot", new SlotConverter());
            conversionHelpers.put("well", new WellConverter());
            conversionHelpers.put("wellbore", new WellboreConverter());
        }
    }

    /**
     * Any data source is accepted.
     */
    public boolean isValidDataSource(DataSource dataSource) {
        return true;
    }

    /**
     * Accepts a sink only when its data-store version is known and its major number is 4.
     */
    public boolean isValidDataSink(DataSink dataSink) {
        RepositoryVersion version = dataSink.getDataStoreVersion();

        if ((version != null) && (version.getMajor() == 4))
            return true;

        return false;
    }
}
