package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class IdeasWITSMLEngine extends ObjectMappingEngine {
	private static HashMap converters = null;              //SubClassed item mapping converters
	private static HashMap gridUnitStrLookup = null;       //Used to look up grid units

	//caller passable drivers to set 1 or more of the converters
	public static final String OPTION_WB_GEOMETRY = "WellboreGeometry";
	public static final String OPTION_WB_GEOMETRY_ONLY = "WellboreGeometryOnly";
	public static final String OPTION_COMBINE_LOGS = "CombineLogs";
	public static final String OPTION_TARGETS = "Targets";

	public static String OPTION_WELLPATH_PLAN = "WellplanExport";

	// converter specifyers.
	private static final String WELLBORE = "wellbore";
	private static final String WELLBORE_GEOMETRY = "WellboreGeometry";
	private static final String LOG_BASE = "wellboreParameterTable";
	private static final String LOG_SURVEY = "log_WellboreSurveyLog";
	private static final String LOG_PRESSURE = "log_PressureLog";
	private static final String LOG_TEMPERATURE = "log_TemperatureLog";

	private static HashMap sourceItemTypes = new HashMap();

	/**
	 * Constructor.
	 */
	public IdeasWITSMLEngine() {
	}

	/**
	 * Constructor.
	 *
	 * @param src The source repository/object model.
	 * @param trg The target repository/object model.
	 * @throws MappingEngineException If the super class rejects the connectors.
	 */
	public IdeasWITSMLEngine(RepositoryConnector src,
							 RepositoryConnector trg) throws MappingEngineException {
		super(src, trg);
	}

	/**
	 * Checks if the specified object can be
	 * translated by this engine or not.
	 *
	 * @param entity The object to consider.
	 */
	public boolean canTranslateObject(Object entity) {
		return (entity instanceof BaseObject);
	}

	/**
	 * Called from the calling thread to run the engine.
	 *
	 * @param entities The specific entities to be translated.
	 * @param o Optional parameters for any dependent engine.
	 * @throws MappingEngineException if any errors occur.
	 */
	@Override
	public void invokeEngine(final Collection entities, Object o) throws MappingEngineException {
		String combineLogs = (String) getOption(IdeasWITSMLEngine.OPTION_COMBINE_LOGS);
		// Boolean.valueOf matches "true" in any letter case. A missing option or any other string
		// falls back to the normal per-object translation in the superclass.
		if ((combineLogs != null) && Boolean.valueOf(combineLogs).equals(Boolean.TRUE)) {
			WITSMLDocumentPart logs = null;
			for (Iterator it = entities.iterator(); it.hasNext();) {
				Object src = it.next();
				ObjectConverter converter = determineConverterForObject(src, o);
				// A null converter covers unknown types and log entities whose type cannot be
				// resolved, so either case aborts the whole combined run.
				if ((converter == null) || !converter.canConvertObject(src, o))
					throw new MappingEngineException("Unsupported object contained within passed in collection: "+src);
				// Converters live in a static map and are shared between objects, so each one is
				// reset before every conversion.
				converter.reset(this);
				if (converter instanceof WellboreLogConverter) {
					Collection cvt = converter.convertObject(src, o);

					//Only add log if created
					if (cvt.isEmpty()) continue;

					// The combined "logs" part is created only for the first log that produces
					// output, and it is cached only once. If no log yields anything, no "logs"
					// part is emitted.
					if (logs == null) {
						logs = new WITSMLDocumentPart("logs");
						addObjectToTranslatedCache(logs);
					}
					for (Iterator logIt = cvt.iterator(); logIt.hasNext();) {
						WITSMLDocumentPart log = (WITSMLDocumentPart) logIt.next();
						try {
							// Later logs are appended to the part that is already cached, so they
							// need no cache entry of their own.
							logs.addPart(log);
						}
						catch (Exception ex) {
							throw new MappingEngineException("Failed to combine logs", ex);
						}
					}
					continue;
				}
				addObjectsToTranslatedCache(converter.convertObject(src, o));
			}
		}
		else {
			super.invokeEngine(entities, o);
		}
	}

	/**
	 * Returns a converter for the passed in object.
	 *
	 * @param obj  The object to return a converter for.
	 * @param opts Any specific options the caller needs.
	 * @return The converter for the object, or null if none applies.
	 */
	@Override
	protected ObjectConverter determineConverterForObject(Object obj, Object opts) {
		String type = null;

		if (obj == null) throw new IllegalArgumentException("No object to determine converter for !!");

		BaseObject baseObj = (BaseObject) obj;
		type = baseObj.getType();

		if (type.equals(LOG_BASE)) {
			/*
			 * There are three different types of
			 * Logs which derive from IdeasLogBase.
			 * They all have one thing in common, and that
			 * is the EntityType attribute set accordingly.
			 */
			try {
				// Every failure while resolving the log's entity type yields null, as does a type
				// that matches none of the keys. The survey, temperature and pressure keys are
				// checked in that order, and each one is looked up only when the previous key
				// fails to match.
				if (!baseObj.isOpen()) baseObj.open(false);
				BaseObject entityType = baseObj.getPointerAttribute("EntityType", BaseObject.NO_LOCK);
				long surveyKey = ((IdeasKeyProvider) baseObj.getSession()).getCookedKey(LOG_SURVEY);
				if (entityType.getKey() == surveyKey) {
					type = LOG_SURVEY;
				}
				else {
					long temperatureKey = ((IdeasKeyProvider) baseObj.getSession()).getCookedKey(LOG_TEMPERATURE);
					if (entityType.getKey() == temperatureKey) {
						type = LOG_TEMPERATURE;
					}
					else {
						long pressureKey = ((IdeasKeyProvider) baseObj.getSession()).getCookedKey(LOG_PRESSURE);
						if (entityType.getKey() == pressureKey) {
							type = LOG_PRESSURE;
						}
						else {
							// Not a type which we support
							return null;
						}
					}
				}
			}
			catch (Exception ex) {
				return null;
			}
		}

		/*
		 * This will cause Targets to be exported to WITSML as Points
		 */
		String forceTargets = (String) getOption(IdeasWITSMLEngine.OPTION_TARGETS);
		// When this option is true, every object is looked up as "target" whatever its real type,
		// so the wellbore branch below never runs.
		if ((forceTargets != null) && Boolean.valueOf(forceTargets).equals(Boolean.TRUE)) type = "target";

		// Return the converter for the object
		ObjectConverter o = (ObjectConverter) converters.get(type);
		if ((o != null) && type.equals(WELLBORE)) {
			/*
			 * If it's a wellbore, then set the passed in WellBoreConverter
			 * with the appropriate converter
			 */
			WitsmlWellboreConverter convtr = (WitsmlWellboreConverter) o;
			String geom = (String) getOption(IdeasWITSMLEngine.OPTION_WB_GEOMETRY_ONLY);
			if ((geom != null) && Boolean.valueOf(geom).equals(Boolean.TRUE)) {
				/*
				 * If signalled to honour the caller, then set the return converter to
				 * be the geometry only converter.
				 */
				o = (ObjectConverter) converters.get(WELLBORE_GEOMETRY);
			}
			else {
				//Otherwise tell the wellbore converter whether to export the
				//geometry (with wellbore) or not
				geom = (String) getOption(IdeasWITSMLEngine.OPTION_WB_GEOMETRY);
				if ((geom != null) && Boolean.valueOf(geom).equals(Boolean.TRUE)) {
					// The chosen geometry converter is stored on the shared wellbore converter, so
					// it stays set until the next wellbore lookup changes it.
					convtr.geomConverter = (ObjectConverter) converters.get(WELLBORE_GEOMETRY);
				}
				else {
					convtr.geomConverter = null;
				}
			}
		}
		return o;
	}

	/**
	 * Sets up the list of object converters we can translate.
	 */
	@Override
	protected void setupConversionHelpers() {
		// The map is built once and shared by every engine instance. Later calls leave the
		// existing converters in place.
		if (converters == null) {
			converters = new HashMap();

			converters.put("well", new WellConverter());
			converters.put(WELLBORE, new WitsmlWellboreConverter());
			converters.put("wellpath", new WellpathConverter());
			// This key must equal WELLBORE_GEOMETRY, because determineConverterForObject looks the
			// geometry converter up by that constant.
			converters.put("WellboreGeometry", new WellboreGeomConverter());
			converters.put("equipmentItem", new TubularConverter());
			converters.put(LOG_SURVEY, new SurveyLogConverter());
			converters.put(LOG_PRESSURE, new PorePressureLogConverter());
			converters.put(LOG_TEMPERATURE, new TemperatureLogConverter());
			converters.put("CALC_RESULT_LIST", new CalcResultsConverter());
			converters.put("target", new TargetConverter());
		}
	}

	/**
	 * Tests to see if the specified data source is of the correct type
	 * for this engine. This is called by the super class to verify
	 * the data source.
	 *
	 * @param source The dataSource to inspect.
	 * @return true if valid, false if not.
	 */
	@Override
	public boolean isValidDataSource(DataSource source) {
		/*
		 * make sure that only major version 3
		 * data stores are accepted.
		 */
		RepositoryVersion version = source.getDataStoreVersion();
		// Accepts any 3.x store, for example 3.0 or 3.7. A 2.x or 4.x store, or a null version, is
		// rejected.
		if ((version != null) && (version.getMajor() == 3)) return true;
		return false;
		
	}

	/**
	 * Tests to see if the specified data sink is of the correct type
	 * for this engine. This is called by the super class to verify
	 * the data sink.
	 *
	 * @param sink The dataSink to inspect.
	 * @return true if valid, false if not.
	 */
	@Override
	public boolean isValidDataSink(DataSink sink) {
		/*
		 * make sure that only version 1.1-1.3 data stores
		 * are accepted.
		 */
		RepositoryVersion version = sink.getDataStoreVersion();
		// Accepts 1.1, 1.2 and 1.3 only. Versions 1.0, 1.4 and a null version are rejected.
		if ((version != null) && (version.getMajor() == 1) && (version.getMinor() >= 1) && (version.getMinor() <= 3))
			return true;
		return false;
	}

	/**
	 * Returns the source object types represented by the supplied maptype.
	 *
	 * @param type The maptype to check for.
	 * @return The item type(s) represented by the mapType.
	 */
	@Override
	public Object getSourceMapItems(MapItemType type) {
		// The value is a single MapItemType for most keys but a Vector for WITSML_TARGET, and it
		// is null for unmapped types.
		return sourceItemTypes.get(type);
	}

	/**
	 * Utility method to set the unit string lookup
	 */
	public void setupGridUnitLookup() {
		gridUnitStrLookup = new HashMap();
		gridUnitStrLookup.put("Meter", "m");
		// "Foot" maps to "ftUS" while "IFoot" maps to "ft". Names outside these three return null
		// from lookupGridUnitString.
		gridUnitStrLookup.put("Foot", "ftUS");
		gridUnitStrLookup.put("IFoot", "ft");
	}

	/**
	 * Returns the string representation of the passed in grid unit name
	 *
	 * @param str  The grid unit to lookup
	 * @return The string representation.
	 */
	public String lookupGridUnitString(String str) {
		// The table is built lazily on first use.
		if (gridUnitStrLookup == null) setupGridUnitLookup();
		return (String) gridUnitStrLookup.get(str);
	}

	static {
		sourceItemTypes.put(MapItemType.WITSML_LOG, MapItemType.IDEAS_LOG);
		sourceItemTypes.put(MapItemType.WITSML_TRAJECTORY, MapItemType.IDEAS_WELLPATH);
		sourceItemTypes.put(MapItemType.WITSML_WELL, MapItemType.IDEAS_WELL);
		sourceItemTypes.put(MapItemType.WITSML_WELLBORE, MapItemType.IDEAS_WELLBORE);
		sourceItemTypes.put(MapItemType.WITSML_BHA, MapItemType.IDEAS_BHA);
		sourceItemTypes.put(MapItemType.WITSML_WELLBORE_GEOMETRY, MapItemType.IDEAS_WELLBORE_GEOMETRY);
		Vector IDVPLTypes = new Vector(3);
		IDVPLTypes.add(MapItemType.IDEAS_FIELD);
		IDVPLTypes.add(MapItemType.IDEAS_WELLBORE);
		IDVPLTypes.add(MapItemType.IDEAS_TARGET);
		// A WITSML target can come from three source types, so this entry holds a list instead of
		// a single type.
		sourceItemTypes.put(MapItemType.WITSML_TARGET, IDVPLTypes);
	}

}
