/*
 * Maps parsed DEX objects into WITSML document parts by choosing a converter for each source
 * object. A static table, built once, registers one shared instance of each converter under both
 * its business object name and its instance object name, and lookups use the source's object
 * description name. The engine also reports which DEX item types feed each WITSML item type,
 * accepts only WITSML 1.1 to 1.3 sinks, and gives converters the sink's version. Unit converters
 * are cached per engine. When the debug system property is "true", translated parts are also
 * printed to standard output.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.units.UnitManager;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DEXToWITSMLEngine extends ObjectMappingEngine {
    //------------------------------------------------------
    // Static class instances
    //------------------------------------------------------
    private static final boolean DEBUG = Boolean.getBoolean("com.vallavio.aberdeen.debug");
    /**
     * Shared by every engine instance. The converters stored here keep per-conversion state in
     * their own fields.
     */
    private static HashMap conversionHelpers = null;
    private static HashMap sourceItemTypes = null;

    //------------------------------------------------------
    // Static initialization
    //------------------------------------------------------
    static {
        // Each value is either a single DEX item type or a Vector of them. For example, WITSML_LOG
        // yields pore pressure, fracture gradient and undisturbed temperature.
        sourceItemTypes = new HashMap();
        sourceItemTypes.put(MapItemType.WITSML_BHA, MapItemType.DEX_BHA);
        sourceItemTypes.put(MapItemType.WITSML_WELLBORE, MapItemType.DEX_WELLBORE);
        sourceItemTypes.put(MapItemType.WITSML_WELLBORE_GEOMETRY, MapItemType.DEX_CASING_SCHEME);
        Vector v = new Vector(3);
        v.add(MapItemType.DEX_PORE_PRESSURE);
        v.add(MapItemType.DEX_FRACTURE_GRADIENT);
        v.add(MapItemType.DEX_UNDISTURBED_TEMP);
        sourceItemTypes.put(MapItemType.WITSML_LOG, v);
        v = new Vector(3);
        v.add(MapItemType.DEX_SURVEY);
        v.add(MapItemType.DEX_WELLPATH_PLANS);
        v.add(MapItemType.DEX_NON_DEF_SURVEYS);
        sourceItemTypes.put(MapItemType.WITSML_TRAJECTORY, v);
        v = new Vector(1);
        v.add(MapItemType.DEX_DRILLING_TARGETS);
        sourceItemTypes.put(MapItemType.WITSML_TARGET, v);
    }

    //------------------------------------------------------
    // Private data members
    //------------------------------------------------------
    private HashMap unitConvs = new HashMap();

    //------------------------------------------------------
    // Constructors.
    //------------------------------------------------------
    public DEXToWITSMLEngine() { }

    public DEXToWITSMLEngine(RepositoryConnector source, RepositoryConnector target)
                             throws MappingEngineException {
        super(source, target);
    }

    //------------------------------------------------------
    // Overrides of ObjectMappingEngine class
    //------------------------------------------------------
    @Override
    protected ObjectConverter determineConverterForObject(Object srcObj, Object tgtObj) {
        // Returns null for objects that are not instances and for names with no registered
        // converter.
        if (srcObj != null && srcObj instanceof ObjectInstance) {
            ObjectDescription desc = ((ObjectInstance)srcObj).getObjectDescription();
            return (ObjectConverter)conversionHelpers.get(desc.getName());
        }
        return null;
    }

    @Override
    protected void setupConversionHelpers() {
        // Built only on the first call across all engines; later calls keep the existing
        // instances.
        if (conversionHelpers == null) {
            conversionHelpers = new HashMap();
            // each converter is registered under both its business object and instance object names
            ObjectConverter[] tmp = new DEXConverter[] {
                            new BHAConverter(),
                            new CasingSchemeConverter(),
                            new FractureGradientConverter(),
                            new PorePressureConverter(),
                            new SurveyConverter(),
                            new NonDefSurveyConverter(),
                            new TargetConverter(),
                            new UndisturbedTemperatureConverter(),
                            new WellboreConverter(),
                            new WellplanConverter()
            };
            DEXConverter conv;
            for (int i = 0; i < tmp.length; i++) {
                // Registering under both names lets a source be found whether it is the wrapper or
                // the instance itself.
                conv = (DEXConverter)tmp[i];
                conversionHelpers.put(conv.getBusinessObjectName(), conv);
                conversionHelpers.put(conv.getInstanceObjectName(), conv);
            }
        }
    }

    @Override
    public boolean isValidDataSource(DataSource src) {
        return true;
    }

    @Override
    public boolean isValidDataSink(DataSink tgt) {
        // Sinks with no version, or with a version outside 1.1 to 1.3, are refused; for example,
        // 1.3 is accepted and 2.0 is not.
        RepositoryVersion ver = tgt.getDataStoreVersion();
        if (ver != null) {
            if (ver.getMajor() == 1) {
                if (ver.getMinor() >= 1 && ver.getMinor() <= 3)
                    return true;
            }
        }
        return false;
    }

    //------------------------------------------------------
    // DEX specific methods
    //------------------------------------------------------
    public RepositoryVersion getWITSMLVersion() {
        // Falls back to the deprecated-version constant when the sink reports no version.
        RepositoryVersion ver = ((DataSink)sinkConnector).getDataStoreVersion();
        if (ver == null)
            ver = WITSMLContext.VERSION_DEPRECATED;
        return ver;
    }

    public UnitConverter getUnitConverter(String unitsFrom, String unitsTo) throws NoConvertibleUnitsException {
        UnitConverter conv = null;
        // The cache belongs to this engine instance, unlike the static tables. The key uses the
        // names as passed, before the renaming below, so a request from "feet" to "m" is cached
        // under "feet-->m" while the unit manager is asked for FEET.
        String key = unitsFrom + "-->" + unitsTo;
        if (unitConvs != null) {
            conv = (UnitConverter)unitConvs.get(key);
        } else
            unitConvs = new HashMap();
        // A null converter is returned without being cached, so the next call asks the unit
        // manager again.
        if (conv == null) {
            try {
                // map DEX unit names to names known by the unit manager
                if (unitsFrom.equals("feet"))
                    unitsFrom = "FEET";
                else if (unitsFrom.equals("deg/100 feet"))
                    unitsFrom = "deg/100ft";
                else if (unitsFrom.equals("gpm"))
                    unitsFrom = "gal/min";

                conv = UnitManager.getManager().getConverter(unitsFrom, "DEX", unitsTo, "WITSML");
            } catch (Exception ex) {
                // Any failure from the unit manager is rethrown as NoConvertibleUnitsException,
                // naming the unit pair after renaming.
                throw new NoConvertibleUnitsException("Unable to get converter for " +
                                                      unitsFrom + "->" + unitsTo, ex);
            }
            if (conv != null)
                unitConvs.put(key, conv);
        }
        return conv;
    }

    //------------------------------------------------------
    // ObjectMappingEngine overriden methods
    //------------------------------------------------------
    @Override
    public Object getSourceMapItems(MapItemType dstItemType) {
        // Returns a MapItemType, a Vector of them, or null for target types not in the table.
        return sourceItemTypes.get(dstItemType);
    }

    @Override
    public void addObjectsToTranslatedCache(Collection cache) {
        // The base behaviour runs first; printing is only an addition to it.
        super.addObjectsToTranslatedCache(cache);

        // in debug mode, write the translated parts to standard output
        if (DEBUG && cache != null && cache.size() > 0) {
            Iterator iter = cache.iterator();
            // The writer is only flushed, never closed, because closing a PrintWriter would also
            // close System.out.
            java.io.PrintWriter writer = new java.io.PrintWriter(System.out);
            WITSMLDocumentPart part;
            while (iter.hasNext()) {
                part = (WITSMLDocumentPart)iter.next();
                try {
                    // A part that fails to write is skipped silently, and the remaining parts
                    // still print.
                    WITSMLDocumentPart.write(part, (WITSMLContext)getWITSMLVersion(), writer, false, true, true);
                } catch (Exception ex) {
                    // swallow exception
                }
            }
            writer.flush();
        }
    }
}
