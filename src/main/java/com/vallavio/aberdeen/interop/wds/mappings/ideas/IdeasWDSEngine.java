/*
 * Maps IDEAS objects to WDS by choosing an ObjectConverter for each object. It also supplies
 * helpers that the converters use for grid unit names and for datum correction. Converters live in
 * a static map keyed by IDEAS type string, which setupConversionHelpers fills once and every
 * instance shares. canTranslateObject and determineConverterForObject both read that map, so it
 * must be populated before either is called. For parameter tables the converter is chosen from the
 * object's pointer attributes rather than from its type alone. determineDatumDelta compares the
 * slot elevation from IDEAS with the ELEV_MEAS_REF well header constant read from the WDS sink,
 * and queues a new constant when WDS has none.
 */
package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.GLDBObjNotFound;
import com.vallavio.LOG.GLDBServer;
import com.vallavio.LOG.KeyInfo;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.Property;
import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.ideas.mappings.wds.UnitsConverter;
import com.vallavio.aberdeen.interop.ideas.mappings.wds.WDSConversionException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.RefUnitMeasure;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSPns3Repository;

import java.util.Collection;
import java.util.HashMap;

public class IdeasWDSEngine extends ObjectMappingEngine 
{
	/**
	 * Static, so every engine instance uses the same converter objects; it maps an IDEAS type
	 * string to its converter and stays null until setupConversionHelpers runs.
	 */
	private static HashMap converters = null ;
	/**
	 * Built lazily by lookupGridUnitString on first use.
	 */
	private static HashMap gridUnitStrLookup = null;
	
	public IdeasWDSEngine()
	{
		super();
	}
	
	public IdeasWDSEngine( RepositoryConnector sourceRepositoryConnector, RepositoryConnector sinkRepositoryConnector)
		throws MappingEngineException 
	{
		super( sourceRepositoryConnector, sinkRepositoryConnector);
	}	
	
	/**
	 * Returns true only for a BaseObject whose type has a registered converter, and false for any
	 * other object; a null argument throws instead of returning false.
	 */
	public boolean canTranslateObject ( Object obj)
	{
		if ( obj == null )
			throw new IllegalArgumentException("No object passed to canTranslateObject()!!");
		boolean bCanTranslate = false ;
		System.err.println("Object class is " + obj.getClass().getName());
		if (obj instanceof BaseObject) {
			BaseObject ideasObj = (BaseObject)obj ;
			String type = ideasObj.getType() ;
			bCanTranslate = converters.get(type) != null ;
		}
		
		
		return bCanTranslate ; 
	}

	protected ObjectConverter determineConverterForObject(Object obj, Object context) {
		ObjectConverter converter = null ;
		BaseObject ideasObj = (BaseObject)obj ;
		if ( obj == null)
		{
			throw new IllegalArgumentException("No object to determine converter for !!");
		}
		
		
		String type = ideasObj.getType() ;
		// A parameter table can hold a survey or one of several logs, so the converter is chosen
		// by following its EntityTypeDetail and EntityType pointers.
		if (type.equals("wellboreParameterTable")) {
			
			try {
			
				// See if it's a survey
				BaseObject log = ideasObj.getPointerAttribute("EntityTypeDetail",BaseObject.NO_LOCK);
				// For a survey the converter stays null, so the fallback below picks the
				// wellboreParameterTable entry.
				if (!log.getType().equals("wellboreSurvey")) {
					log = ideasObj.getPointerAttribute("EntityType",BaseObject.NO_LOCK);
					
					// The EntityType pointer's key is compared with the session's cooked keys: a
					// pressure log maps to porePressure, a temperature log to temperature, and any
					// other log to wellboreLog.
					long pLogPressureKey = ((IdeasKeyProvider)ideasObj.getSession()).getCookedKey("log_PressureLog");
					if (log.getKey() == pLogPressureKey) 
						converter = (ObjectConverter) converters.get("porePressure") ;
					else {
						long pLogTemperatureKey = ((IdeasKeyProvider)ideasObj.getSession()).getCookedKey("log_TemperatureLog");
						if (log.getKey() == pLogTemperatureKey)
							converter = (ObjectConverter) converters.get("temperature") ;
						else
							converter = (ObjectConverter) converters.get("wellboreLog") ;
					}
				}
			} catch(IdeasException ie) {
			}
		}
		
		// Reached with null for non-table types, for surveys, or when an IdeasException cut the
		// table lookup short; the type itself is then the key, and an unregistered type yields
		// null.
		if ( converter == null )
		{
			converter = (ObjectConverter) converters.get(type) ;
		}
		return converter ;
	}

	protected void setupConversionHelpers() {
		// Only the first call fills the map; later calls and later engine instances reuse the same
		// converter instances.
		if ( converters == null )
		{
		    converters = new HashMap() ;
			converters.put("wellbore", new IDEASWellboreConverter()) ;
			converters.put("wellboreParameterTable", new IDEASSurveyLogConverter()) ;
			converters.put("wellpath", new IDEASWellpathConverter());
			converters.put("wellboreLog", new IDEASWellboreLogConverter()) ;
			converters.put("targetChain", new IDEASTargetConverter());
			converters.put("topsChain", new IDEASTopsConverter());
			converters.put("dipsChain", new IDEASDipsConverter());
			converters.put("porePressure", new IDEASPorePressureLogConverter());
			converters.put("temperature", new IDEASTemperatureLogConverter());
			converters.put("CALC_RESULT_LIST", new IDEASCalcResultsConverter());
		}
	}

	/**
	 * Only repositories whose major version is 3 are accepted, and a missing version is rejected.
	 */
	public boolean isValidDataSource( DataSource dataSource ) {
		RepositoryVersion version = dataSource.getDataStoreVersion() ;
		if ( version == null || version.getMajor() != 3 )
			return false ;
		
		return true ;
	}

	/**
	 * Same major-version-3 rule as for data sources.
	 */
	public boolean isValidDataSink( DataSink dataSink ) {
		RepositoryVersion version = dataSink.getDataStoreVersion() ;
		if ( version == null || version.getMajor() != 3 )
			return false ;
		
		return true ;
	}
	
	public void setupGridUnitLookup( )
	{
		// Each call replaces any earlier map with a fresh one.
		gridUnitStrLookup = new HashMap();
		
		gridUnitStrLookup.put("Meter", "METRES");
		gridUnitStrLookup.put("Foot", "US_SURVEY_FEET");
		gridUnitStrLookup.put("IFoot", "FEET");
	}
	
	/**
	 * The lookup is exact and case-sensitive, and unknown names give null: "Meter" returns
	 * "METRES", while "meter" or "Yard" return null.
	 */
	public String lookupGridUnitString(String unitName)
	{
		if (gridUnitStrLookup == null)
			setupGridUnitLookup();
		return (String) gridUnitStrLookup.get(unitName);
	}
	

	/**
	 * Returns WDS reference elevation minus slot elevation, for example 30.0 - 25.5 = 4.5. When
	 * WDS holds no usable ELEV_MEAS_REF, it returns 0 and adds a new constant item to
	 * addDataItems, so that collection must accept additions.
	 */
	final public double determineDatumDelta(WDSDataItem target, WellboreObject idObj, Collection addDataItems) throws WDSConversionException {
		double datumDelta = 0.0;
		
		try {
			
			// Open the wellbore if it is not open yet
			if (!idObj.isOpen())
				idObj.open(false);
			
			// Calculate WDS => Ideas
			SlotObject slot = idObj.getSlot();
			if (!slot.isOpen())
				slot.open(false);
			// The slot's elevation above the coordinate system datum, the IDEAS side of the
			// comparison.
			double elv = slot.getElevationAboveCoordinateSystemDatum();
			double elvRef = determineElevRefMeas(target, idObj);
			if (Double.isNaN(elvRef)) {
				// Timestamp in whole seconds since the epoch, the same form used for the query
				// key's dtm.
				int now = (int) (System.currentTimeMillis() / 1000);
				Property[] emptyProperties = new Property[0];
				// The slot elevation is stored as the new constant's value and labelled with
				// METRES units.
				byte[] ba = WDSConstants.getBytes(elv);
				
				ConstantData cd = new ConstantData("ELEV_MEAS_REF", "METRES", "", 5, 1, ba, "", now,
					target.getProjName(), emptyProperties);
				// Reassigning target builds a new item for the same project, host and well, under
				// set WELL_HEADER and name ELEV_MEAS_REF; the caller's item is left unchanged.
				target = new WDSDataItem("constant", target.getProjName(), target.getHostName(), target.getWellName(), "WELL_HEADER", "ELEV_MEAS_REF", null);
				target.setDataObject(cd);
				addDataItems.add( target);
				datumDelta = 0.0;
			}
			else {
				datumDelta = elvRef - elv;
			}
						
		}
		catch(Exception ex) {
			// Any failure along the way, from opening objects through the WDS query, surfaces as
			// this exception with a fixed message.
			throw new WDSConversionException("Unable to determine Datum correction!");
		}

		return datumDelta;
	}
	
	/**
	 * Returns the ELEV_MEAS_REF well header constant stored in WDS, converted
	 * to IDEAS units, or NaN if it is not available.
	 */
	private final double determineElevRefMeas(WDSDataItem target, WellboreObject idObj)
		throws Exception {
		// The sink connector is cast to WDSConnector and its repository to WDSPns3Repository; a
		// cast failure propagates and determineDatumDelta wraps it.
		WDSPns3Repository wdsRep = (WDSPns3Repository) ( (WDSConnector) getSinkRepositoryConnector() ).getRepository();
		GLDBServer db = wdsRep.getWdsServer();
		int sid = -1;
		KeyInfo keyProbe = new KeyInfo();
		ConstantData cd = null;
		double result = Double.NaN ; 
		// OK, open a session name
		try {
			// If no session opens, NaN is returned, so the caller treats the constant as absent
			// and creates it.
			sid = wdsRep.openSession(target.getProjName());
		} catch(Exception ex) {
			return result;
		}
		// Make the key
		keyProbe.type = KeyType.KeyConstant;
		keyProbe.well = target.getWellName();
		keyProbe.set = "WELL_HEADER";
		keyProbe.name = "ELEV_MEAS_REF";
		keyProbe.sid = sid;
		keyProbe.event = 0;
		keyProbe.interval = "";
		keyProbe.dtm = (int) (System.currentTimeMillis() / 1000);
		// Now try to find the constant
		try {
			// A not-found result leaves cd null, so NaN is returned.
			cd = db.queryConstant(keyProbe);
		} catch(GLDBObjNotFound nf) {
		}
		if (cd != null) {
			double refE = WDSConstants.getDouble(cd.value);
			UnitsConverter converter = new UnitsConverter (idObj.getSession());
			RefUnitMeasure wdsItem = converter.determineRefUnitMeasure(cd.units);
			// When the stored unit's key equals this fixed key, the raw value is used with no unit
			// conversion.
			boolean bSame = wdsItem.getKey() == 18090402250853L ;			
			// A stored missing-value marker is treated like an absent constant and leaves the
			// result NaN.
			if (refE != WDSConstants.MISS_DOUBLE) {
				if ( !bSame )
					result = converter.convertToIdeasValue(refE, wdsItem);
				else
					result = refE ;					
				
			} 

		}
		// Ok, we're now done
		if (sid != -1)
			wdsRep.closeSession(sid);
		return result;
	}
	


}
