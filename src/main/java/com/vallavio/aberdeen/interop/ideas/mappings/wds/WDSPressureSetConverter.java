/*
 * Turns one set from the WDS repository into porePressureRecord objects on a
 * wellboreParameterTable, with one record per log frame. convertObject matches the set's log
 * headers against aliases and loads the matched logs through a WDSSet. It then picks a unit
 * converter for each log, walks the frames and writes depth and pressure or density values into
 * records allocated up front. Three parallel arrays indexed by the INDEX_ constants tie each
 * header, loaded log and converter to one output attribute. At least one depth log and one value
 * log are required, or the conversion fails before any log data is loaded.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.wds.WDSAliasMap;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class WDSPressureSetConverter extends ObjectConverter
{
	// Creates porePressureRecord rows on a wellboreParameterTable from a pressure log suite
	private static final int INDEX_MD = 0;
	private static final int INDEX_TVD = 1;
	private static final int INDEX_TVDSS = 2;
	private static final int INDEX_FP = 3;
	private static final int INDEX_FG = 4;
	private static final int INDEX_BP = 5;
	private static final int INDEX_BG = 6;
	private static final int INDEX_HCP = 7;
	private static final int INDEX_HCG = 8;
	private static final int INDEX_OBP = 9;
	private static final int INDEX_OBG = 10;
	/**
	 * Length of all three parallel arrays, so it must stay one more than the highest INDEX_ value.
	 */
	private static final int INDEX_COUNT = 11;
	
	@Override
	public boolean canConvertObject(Object source, Object target)
	{
		// The casts assume a WDSDataItem source and a BaseObject target; any other type throws
		// ClassCastException rather than returning false.
		WDSDataItem sourceItem = (WDSDataItem) source;
		BaseObject targetObject = (BaseObject) target;
		if (sourceItem.getDataType() != WDSDataItem.SET)
			return false;
		if (!targetObject.getType().equals("wellboreParameterTable"))
			return false;
		return true;
	}

	@Override
	public Collection convertObject(Object source, Object target) throws MappingEngineException
	{
		WDSDataItem sourceItem = (WDSDataItem) source;
		BaseObject targetObject = (BaseObject) target;
		WDSIDEASEngine engine = (WDSIDEASEngine) getMappingEngine();
		WDSConnector connector = (WDSConnector) engine.getSourceRepositoryConnector();
		WDSRepository repository = connector.getRepository();
		
		// Determine Log Detail for the targetObject
		BaseObject logDetail = null;
		try {
			targetObject.open(false);
			// The table's EntityTypeDetail pointer is stored as the Row attribute of every record
			// created below.
			logDetail = targetObject.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
		} catch (IdeasException ie) {
			throw new MappingEngineException("Failed to load log detail", ie);
		}
		
		// Retrieve the log headers of the set
		Collection headers = null;
		try {
			headers = repository.getWDSDataItems(sourceItem);
		} catch (Exception ex) {
			throw new MappingEngineException("Unable to retrieve log headers for set", ex);
		}
		
		// Loop through headers looking for desired components
		WDSDataItem[] sourceItems = new WDSDataItem[INDEX_COUNT];
		boolean depthOK = false;
		boolean valueOK = false;
		if (headers != null)
		{
			for (Iterator it = headers.iterator(); it.hasNext();)
			{
				WDSDataItem item = (WDSDataItem) it.next();
				String name = item.getName();
				// Each header fills at most one slot: the first alias in this chain that matches.
				// If two headers match the same alias, the later one replaces the earlier.
				if (WDSAliasMap.isAliasForName(name, "DEPTH")) {
					sourceItems[INDEX_MD] = item;
					depthOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "TVD")) {
					sourceItems[INDEX_TVD] = item;
					depthOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "TVDSS")) {
					sourceItems[INDEX_TVDSS] = item;
					depthOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "FP")) {
					sourceItems[INDEX_FP] = item;
					valueOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "FPGRAD")) {
					sourceItems[INDEX_FG] = item;
					valueOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "BP")) {
					sourceItems[INDEX_BP] = item;
					valueOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "BPGRAD")) {
					sourceItems[INDEX_BG] = item;
					valueOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "HC")) {
					sourceItems[INDEX_HCP] = item;
					valueOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "HCGRAD")) {
					sourceItems[INDEX_HCG] = item;
					valueOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "OB")) {
					sourceItems[INDEX_OBP] = item;
					valueOK = true;
				} else if (WDSAliasMap.isAliasForName(name, "OBGRAD")) {
					sourceItems[INDEX_OBG] = item;
					valueOK = true;
				}
			}
		}
		
		// Check we got the required components
		if (!depthOK)
			throw new MappingEngineException("Set does not contain a recognisable depth log");
		if (!valueOK)
			throw new MappingEngineException("Set does not contain a recognisable value log");
		
		// Instantiate a WDSSet with the available subcomponents
		WDSSet pressureSet = new WDSSet(repository, sourceItem);
		WDSSet.LogInfo[] pressureLogs = new WDSSet.LogInfo[INDEX_COUNT];
		
		// Create and add the LogInfo's
		for (int i=0; i<INDEX_COUNT; i++)
		{
			if (sourceItems[i] != null)
			{
				// Logs are created and added only for slots whose header was found, so
				// pressureLogs stays null elsewhere and the later loops test for null.
				pressureLogs[i] = pressureSet.createLog(sourceItems[i]);
				pressureSet.addLog(pressureLogs[i]);
			}
		}
		
		// Load the chosen logs into the Set
		try {
			pressureSet.loadLogs();
		} catch (Exception ex) {
			throw new MappingEngineException("Failed to load pore pressure logs", ex);
		}
		
		// Determine what units converters are available
		UnitConverter[] converters = new UnitConverter[INDEX_COUNT];
		// Holds the index of the last slot that has a log, so the frame loop can stop there. For
		// example, with only MD (0) and FP (3) present it ends at 3 and never checks slots 4 to
		// 10.
		int highestLoggableValue = 0;
		for (int i=0; i<INDEX_COUNT; i++)
		{
			if (pressureLogs[i] != null)
			{
				try {
					// Depth logs convert to m, gradient logs to kg/m3 and pressure logs to Pa. A
					// unit with no converter aborts the whole mapping, and the error names the
					// log.
					switch (i) {
					case INDEX_MD:
					case INDEX_TVD:
					case INDEX_TVDSS:
						converters[i] = engine.getUnitConverter(pressureLogs[i].getUnits(), "m");
						break;
					case INDEX_FG:
					case INDEX_BG:
					case INDEX_HCG:
					case INDEX_OBG:
						converters[i] = engine.getUnitConverter(pressureLogs[i].getUnits(), "kg/m3");
						break;
					case INDEX_FP:
					case INDEX_BP:
					case INDEX_HCP:
					case INDEX_OBP:
						converters[i] = engine.getUnitConverter(pressureLogs[i].getUnits(), "Pa");
						break;
					default: break;
					}
				} catch (NoConvertibleUnitsException ncue) {
					throw new MappingEngineException("Unable to convert units of log " + sourceItems[i].getName(), ncue);
				}
				highestLoggableValue = i;
			}
		}
		
		// Treat TVDSS differently as we may need to apply WDS datum offset.
		// (Do this outside the frame loop for performance)
		double slotElev = 0.0;
		// The slot elevation is looked up once, only when a TVDSS log exists, and is added to
		// every TVDSS value. For example, a converted TVDSS of 1500 with a slot elevation of 25 is
		// stored as Depth 1525.
		if (pressureLogs[INDEX_TVDSS] != null) {
			try {
				WellboreObject wellbore = (WellboreObject) targetObject.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
				wellbore.open(false);
				SlotObject slot = (SlotObject) wellbore.getPointerAttribute("Slot", BaseObject.NO_LOCK);
				
				// This is how much we need to add to WDS-derived TVDSS values to get ParadigmIDEAS TVDSS values
				slotElev = slot.getElevationAboveField();
			} catch (IdeasException ie) {
				throw new MappingEngineException("Failed to load determine Slot elevation above field", ie);
			}
		}
		
		// Create the LogFrameWalker and one new porePressureRecord per frame
		WDSSet.LogFrameWalker walker = pressureSet.newFrameWalker(true);
		Collection output = null;
		try {
			// Exactly as many records are allocated as the walker reports frames, and the loop
			// below takes one record per frame from this collection.
			long[] ids = ((BaseObjectProvider)targetObject.getSession()).newObjects("porePressureRecord", walker.getLogFrameCount());
			output = BaseObject.newInstances(targetObject.getSession(), ids);
		} catch (IdeasException ie) {
			throw new MappingEngineException("Failed to allocate new porePressureRecords", ie);
		}
		Iterator i = output.iterator();
		
		// Create the HashMap with which we will update porePressureRecord attributes
		HashMap map = new HashMap();
		
		while (walker.nextFrame()) {
			
			// Retrieve the next newly-created porePressureRecord
			BaseObject porePressureRecord = (BaseObject) i.next();
			
			// First add some common attribute values to the map
			map.clear();
			map.put("Row", logDetail);
			
			// Add any available log values
			for (int j=0; j<=highestLoggableValue; j++)
			{
				if (pressureLogs[j] != null)
				{
					double value = walker.getLogDoubleValue(pressureLogs[j].getIndex());
					// NaN readings skip conversion and are stored as NaN.
					if (!Double.isNaN(value) && converters[j] != null)
						value = converters[j].convertValue(value);
					switch (j) {
					case INDEX_MD:
						// Later depth slots overwrite Depth and DepthMode. With both MD and TVD
						// present, the record gets the TVD value in true-vertical mode. With TVDSS
						// present as well, TVDSS plus the slot elevation wins.
						map.put("Depth", new Double(value));
						map.put("DepthMode", new Integer(DataObject.DEPTH_ALONG_HOLE));
						break;
					case INDEX_TVD:
						map.put("Depth", new Double(value));
						map.put("DepthMode", new Integer(DataObject.DEPTH_TRUE_VERTICAL));
						break;
					case INDEX_TVDSS:
						map.put("Depth", new Double(value + slotElev));
						map.put("DepthMode", new Integer(DataObject.DEPTH_TRUE_VERTICAL));
						break;
					case INDEX_FP:
						map.put("FormationPorePressure", new Double(value));
						break;
					case INDEX_FG:
						map.put("FormationPoreDensity", new Double(value));
						break;
					case INDEX_BP:
						map.put("FractureBreakdownPressure", new Double(value));
						break;
					case INDEX_BG:
						map.put("FractureBreakdownDensity", new Double(value));
						break;
					case INDEX_HCP:
						map.put("HoleCollapsePressure", new Double(value));
						break;
					case INDEX_HCG:
						map.put("HoleCollapseDensity", new Double(value));
						break;
					case INDEX_OBP:
						map.put("OverburdenPressure", new Double(value));
						break;
					case INDEX_OBG:
						map.put("OverburdenDensity", new Double(value));
						break;
					}
				}
			}
			
			// Update the attribute values
			try {
				// The record is opened before its attributes are set from the map. A failure on
				// any record aborts the mapping, and the records already updated keep their new
				// values.
				porePressureRecord.open(true);
				porePressureRecord.setAttributes(map);
			} catch (IdeasException ie) {
				throw new MappingEngineException("Failed to set porePressureRecord attributes", ie);
			}
		}
		
		// Leftover records mean the walker produced fewer frames than it reported when the records
		// were allocated.
		if (i.hasNext())
			throw new MappingEngineException("WDSSet returned the wrong number of frames");
		
		// Returns all of the allocated records.
		return output;
	}
}
