package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.units.UnitManager;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.templates.WITSMLTemplates;
import com.vallavio.aberdeen.util.CharacterEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.InputSource;

/**
 * The main Mapping Engine responsible for the conversion of WITSML objects into IDEAS objects. This Mapping Engine can
 * only handle a WITSML source and a IDEAS target.
 */
public class WITSMLIDEASEngine extends ObjectMappingEngine {

    /**
     * Static and shared by every engine instance, so converter objects and their per-conversion
     * state are shared as well.
     */
    private static HashMap converters = null; // the converters that can perform the conversions
    /**
     * Maps an IDEAS item type to the WITSML type it is sourced from.
     */
    private static HashMap sourceItemTypes = null;
    /**
     * Per-engine cache of unit converters, keyed "source-->target", e.g. "ft-->m".
     */
    private HashMap unitConvs = new HashMap();

    static {
        sourceItemTypes = new HashMap();
        sourceItemTypes.put(MapItemType.IDEAS_BHA, MapItemType.WITSML_BHA);
        sourceItemTypes.put(MapItemType.IDEAS_SURVEY, MapItemType.WITSML_TRAJECTORY);
        sourceItemTypes.put(MapItemType.IDEAS_WELLBORE, MapItemType.WITSML_WELLBORE);
        sourceItemTypes.put(MapItemType.IDEAS_LOG, MapItemType.WITSML_LOG);
        sourceItemTypes.put(MapItemType.IDEAS_WELLBORE_GEOMETRY, MapItemType.WITSML_WELLBORE_GEOMETRY);
        sourceItemTypes.put(MapItemType.IDEAS_TARGET, MapItemType.WITSML_TARGET);
    }

    /**
     * Default constructor.
     */
    public WITSMLIDEASEngine() {
    }

    /**
     * Constructor. Sets up this MappingEngine, using the supplied RepositoryConnectors.
     * 
     * @param aSource
     *            A reference to the data source connector.
     * @param aTarget
     *            A reference to the data target connector.
     * @throws MappingEngineException
     *             if there is a problem setting up this MappingEngine.
     */
    public WITSMLIDEASEngine(RepositoryConnector aSource, RepositoryConnector aTarget) throws MappingEngineException {
        super(aSource, aTarget);
    }

    /**
     * Reponsible for determining the correct<CODE>ObjectConverter</CODE> that is to be used for the given arguments.
     * 
     * @param src
     *            The source of the data that is to be converted.
     * @param tgt
     *            The destination for the converted object.
     * @return The converter that is to be used, or <CODE>null</CODE> if the arguments specify an object that is not convertable.
     */
    protected ObjectConverter determineConverterForObject(Object src, Object tgt) {
        WITSMLDocumentPart theData = null;

        // A null source or one that is not a WITSMLDocumentPart (cast failure) both end up as
        // IllegalArgumentException.
        try {
            theData = (WITSMLDocumentPart) src;
            if (theData == null) {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("No object to determine converter for !!");
        }

        // A log written to a wellboreParameterTable is routed by its EntityType key. With no
        // match, or after an IdeasException, it falls through to the name lookup, which has no
        // "log" entry and so returns null.
        if (theData.getName().equals("log")) {
            // For log sources the target must be a BaseObject, or the cast fails.
            BaseObject target = (BaseObject) tgt;
            if (target.getType().equals("wellboreParameterTable")) {
                BaseObject entityType;
                try {
                    entityType = target.getPointerAttribute("EntityType", BaseObject.NO_LOCK);
                    long pressID = ((IdeasKeyProvider) target.getSession()).getCookedKey("log_PressureLog");
                    if (entityType.getKey() == pressID) {
                        return (ObjectConverter) converters.get("pressure");
                    } else {
                        long tempID = ((IdeasKeyProvider) target.getSession()).getCookedKey("log_TemperatureLog");
                        if (entityType.getKey() == tempID) {
                            return (ObjectConverter) converters.get("temperature");
                        }
                        long surveyID = ((IdeasKeyProvider) target.getSession()).getCookedKey("log_WellboreSurveyLog");
                        if (entityType.getKey() == surveyID) {
                            return (ObjectConverter) converters.get("wbSurvey");
                        }
                    }
                } catch (IdeasException e) {
                    e.printStackTrace();
                }
            }
        }
        // Requires setupConversionHelpers to have run; converters is null until then.
        return (ObjectConverter) converters.get((theData).getName());
    }

    /**
     * Loads up a map which is keyed on WITSML document part types (<CODE>String</CODE>), whose value is an <CODE>ObjectConverter</CODE>
     * capable of converting that type into the appropriate IDEAS object.
     * 
     * @see ObjectConverter
     */
    protected void setupConversionHelpers() {
        // Only the first call fills the map; later calls, from any instance, do nothing.
        if (converters == null) {
            converters = new HashMap();
            // Keys must equal WITSML part names for the name lookup. "pressure", "temperature" and
            // "wbSurvey" are reached only through the log routing above.
            converters.put("target", new TargetConverter());
            converters.put("trajectory", new TrajectoryConverter());
            converters.put("tubular", new TubularConverter());
            converters.put("wellbore", new WellboreConverter());
            converters.put("pressure", new PressureLogConverter());
            converters.put("temperature", new TemperatureLogConverter());
            converters.put("wbGeometry", new WellboreGeometryConverter());
            converters.put("wbSurvey", new SurveyLogConverter());
        }
    }

    /**
     * Implemented so as to determine if the specified data source is actually something that this <code>MappingEngine</code> can actually perform work on.
     * This is to determine if this <code>MappingEngine</code> can convert or otherwise process the specified data source.
     * 
     * @param source
     *            The data source that it is to be determined as to whether or not we can actually process it.
     * 
     * @return <code>true</code> if this <code>MappingEngine</code> can process this data source, and <code>false</code> if it cannot.
     */
    public boolean isValidDataSource(DataSource source) {
        // Accepts WITSML 1.1, 1.2 and 1.3 of any patch level. A source with no version is
        // rejected.
        RepositoryVersion sourceVersion = source.getDataStoreVersion();
        if (sourceVersion != null) {
            if (sourceVersion.getMajor() == 1 && (sourceVersion.getMinor() == 1 || sourceVersion.getMinor() == 2 || sourceVersion.getMinor() == 3))
                return true;
        }
        return false;
    }

    /**
     * Implemented so as to determine if the specified data sink is actually something that this <code>MappingEngine</code> can actually store results into. This
     * is to determine if this <code>MappingEngine</code> is actually capable of writing out conversion results.
     * 
     * @param sink
     *            The data sink that it is to be determined as to whether or not we can actually store results into.
     * 
     * @return <code>true</code> if this <code>MappingEngine</code> can store results in this data sink, and <code>false</code> if it cannot.
     */
    public boolean isValidDataSink(DataSink sink) {
        // Every sink is accepted.
        return true;
    }

    /**
     * Implemented such that it returns the appropriate WITSML object type that represents the specified IDEAS object type.
     * 
     * @param type
     *            The IDEAS representation of the item.
     * 
     * @return The WITSML object type that maps to the specified IDEAS type.
     */
    public Object getSourceMapItems(MapItemType type) {
        // Returns null for IDEAS types that have no entry.
        return sourceItemTypes.get(type);
    }

    /**
     * May return null when UnitManager yields none. A null result is not cached, so the lookup is
     * repeated on the next call. Lookup failures surface as NoConvertibleUnitsException.
     */
    public UnitConverter getUnitConverter(String source, String target) throws NoConvertibleUnitsException {
        UnitConverter converter = null;

        String key = source + "-->" + target;

        if (unitConvs != null) {
            converter = (UnitConverter) unitConvs.get(key);
        } else
            unitConvs = new HashMap();

        if (converter == null) {
            try {
                // The source unit is read in the "POSC" unit set and the target in the "Ideas"
                // set.
                converter = UnitManager.getManager().getConverter(source, "POSC", target, "Ideas");
            } catch (Exception e) {
                throw new NoConvertibleUnitsException("Unable to get converter for " + source +"->"+target, e);
            }

            if (converter != null) {
                unitConvs.put(key, converter);
            }
        }

        return converter;
    }
    
    /**
     * Responsible for invoking the <CODE>ObjectConverter</CODE> objects used to convert the data from WITSML to IDEAS.
     * 
     * @param objectsToProcess
     *            The objects that are to be processed.
     * @param tgt
     *            The IDEAS target to receive the result.
     * @throws MappingEngineException
     *             if the conversion fails.
     */
    public void invokeEngine(Collection objectsToProcess, Object tgt) throws MappingEngineException {
        // Objects are converted in order. The first unsupported or failing one throws and stops,
        // and results of earlier objects stay in the translated cache.
        Iterator iter = objectsToProcess.iterator();
        Collection theCollection;

        while (iter.hasNext()) {
            Object object = iter.next();
            ObjectConverter converter = determineConverterForObject(object, tgt);
            if (converter != null && converter.canConvertObject(object, tgt)) {
                // Any part lacking trajectoryStation children, which includes every non-trajectory
                // type, is reloaded before conversion.
                if (object instanceof WITSMLDocumentPart && !((WITSMLDocumentPart) object).hasPart("trajectoryStation")) {
                    object = ensureLoad((WITSMLDocumentPart) object);
                }
                // Reset must precede convertObject: it binds this engine and clears state left
                // from the previous object.
                converter.reset(this);
                theCollection = converter.convertObject(object, tgt);
                addObjectsToTranslatedCache(theCollection);
            } else
                throw new MappingEngineException("Unsupported object contained within passed in collection: " + object);

        }
        return;
    }

    /**
     * Responsible for ensuring that the specified source metadata document is a correct version of itself. If the specified <code>source</code> is only a part
     * of the full object (i.e. it is a Dynamic object), then this method should load the full object, and return it. If the mapping engine is not being sourced
     * from a WITSML server, then the passed in source data document is simply returned.
     * 
     * @param source
     *            The metadata document that is to be checked.
     * 
     * @return A updated, complete copy of <code>source</code>.
     * 
     * @exception MappingEngineException
     *                if there was an error loading the data.
     * 
     * @see WITSMLDocumentPart
     */
    private WITSMLDocumentPart ensureLoad(WITSMLDocumentPart source) throws MappingEngineException {
        // Reloads only from a live server; file and null sources are returned unchanged.
        WITSMLConnector conn = (WITSMLConnector) getSourceRepositoryConnector();
        WITSMLConnectionData data = (WITSMLConnectionData) conn.getConnectionData();
        WITSMLContext ctx = ((WITSMLConnector) getSourceRepositoryConnector()).getContext();

        if (data.isServer() && !data.isNullSource()) {
            try {
                String query = WITSMLTemplates.createTemplate(source, ctx, null, true);
                String docName = source.getName();
                CharacterEntity.getEncoder(3).decode(data.getURL());
                InputSource objectData = conn.getSoapConnector().getFromStore(docName, query, false);
                // The returned document's child with the same name as the source replaces the
                // source.
                source = new DynamicWitsmlParser().parse(objectData, ctx).getPart(docName);
            } catch (Exception e) {
                throw new MappingEngineException("Failed to fully load data", e);
            }
        }
        return source;
    }
}
