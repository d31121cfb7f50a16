/*
 * Converts a WDS set into survey stations on an IDEAS survey log. convertObject finds the depth,
 * azimuth and deviation logs among the set's headers and loads them through a WDSSet. It then
 * deletes the log's existing stations and adds one station per frame with unit-converted values.
 * Wellbore targets pass canConvertObject, but convertObject rejects them with an exception. The
 * returned collection holds both the deleted stations and the new ones.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasSurveyLogObject;
import com.vallavio.aberdeen.interop.ideas.sdk.RefUnitMeasure;
import com.vallavio.aberdeen.interop.ideas.sdk.SurveyStation;
import com.vallavio.aberdeen.interop.ideas.sdk.UpdateMode;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.WDSAliasMap;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class WDSSetConverter extends ObjectConverter {
	
	@Override
	public boolean canConvertObject(Object source, Object target) {
		
		// source must be a set, target must be either a wellbore or a survey log
		WDSDataItem wdsItem = (WDSDataItem) source;
		BaseObject ideasObject = (BaseObject) target;
		if (wdsItem.getDataType() != WDSDataItem.SET)
			return false;
		// A wellbore is matched by its type name, a survey log by its class.
		if (ideasObject.getType().equals("wellbore") ||
				ideasObject instanceof IdeasSurveyLogObject)
			return true;
		return false;
	}
	
	@Override
	public Collection convertObject(Object source, Object target) throws MappingEngineException {
		
		WDSDataItem wdsItem = (WDSDataItem) source;
		
		WDSConnector connector = (WDSConnector) getMappingEngine().getSourceRepositoryConnector();
		WDSIDEASEngine engine = (WDSIDEASEngine) getMappingEngine();
		WDSRepository wdsRepository = connector.getRepository();
		ArrayList createdObjects = new ArrayList();

		Collection headers = null;
		
		// Retrieve the log headers of the set
		try {
			headers = wdsRepository.getWDSDataItems(wdsItem);
		}
		catch (Exception ex) {
			throw new MappingEngineException("Unable to retrieve log headers for set", ex);
		}
		
		if (target instanceof IdeasSurveyLogObject)
		{
			// Loop through headers looking for desired components
			WDSDataItem wdsDepthHeader = null;
			WDSDataItem wdsHaziHeader = null;
			WDSDataItem wdsDeviHeader = null;
			if (headers != null) {
				try {
					// Headers that match none of the three aliases are ignored; when an alias
					// repeats, the last matching header is kept.
					for (Iterator it = headers.iterator(); it.hasNext();) {
						WDSDataItem item = (WDSDataItem) it.next();
						String name = item.getName();
						if (WDSAliasMap.isAliasForName(name, "DEPTH")) {
							wdsDepthHeader = item;
							continue;
						}
						if (WDSAliasMap.isAliasForName(name, "HAZI")) {
							wdsHaziHeader = item;
							continue;
						}
						if (WDSAliasMap.isAliasForName(name, "DEVI")) {
							wdsDeviHeader = item;
							continue;
						}
					}
				}
				catch (Exception ex) {
					throw new MappingEngineException(ex.getMessage());
				}
			}
			// All three logs are required, so a set missing any of them fails before any data is
			// loaded or any station is deleted.
			if (wdsDepthHeader == null || wdsHaziHeader == null || wdsDeviHeader == null) {
				throw new MappingEngineException("This Set does not contain all the necessary log components to import to an Ideas Survey Log");
			}
			
			// Instantiate a WDSSet with the available subcomponents
			WDSSet wdsSet = new WDSSet(wdsRepository, wdsItem);
			WDSSet.LogInfo depthLog = wdsSet.createLog(wdsDepthHeader);
			WDSSet.LogInfo deviLog = wdsSet.createLog(wdsDeviHeader);
			WDSSet.LogInfo haziLog = wdsSet.createLog(wdsHaziHeader);
			// The order of these calls matches the frame columns read below: 0 for depth, 1 for
			// deviation, 2 for azimuth.
			wdsSet.addLog(depthLog);
			wdsSet.addLog(deviLog);
			wdsSet.addLog(haziLog);
			
			// Load the chosen logs into the Set
			try {
				wdsSet.loadLogs();
			}
			catch (Exception e) {
				throw new MappingEngineException("Failed to get station data.", e);
			}
			
			// OK, we now have all our data. Walk through it and create survey log component
			IdeasSurveyLogObject ideasSurveyLog = (IdeasSurveyLogObject) target;
			ideasSurveyLog.open(true);
			
			// REPLACE_LOG is always set. MD_REF_FROM_SLOT is added only when the MDRefSlot option
			// parses as true, so "TRUE" enables it while "yes" or a missing option does not.
			int updateFlag = UpdateMode.REPLACE_LOG;
			String tempString = (String) this.engine.getOption("MDRefSlot");
			if (tempString != null && Boolean.valueOf(tempString).booleanValue()) {
				updateFlag |= UpdateMode.MD_REF_FROM_SLOT;
			}
			ideasSurveyLog.setUpdateMode(updateFlag);
			try {
				// Delete all existing station data
				Collection stations = ideasSurveyLog.getStations();
				BaseObject deletedObject = null;
				if(stations != null){
					// Deleting from a copied array keeps the loop apart from any change
					// deleteStation makes to the collection. Each deleted station goes into the
					// returned collection, and a null result aborts the import with the earlier
					// deletions already done.
					Object[] arrayOfStations = stations.toArray();
					for (int i = 0; i < arrayOfStations.length; i++) {
						deletedObject = ideasSurveyLog.deleteStation((BaseObject)arrayOfStations[i]);
						if (deletedObject == null)
							throw new MappingEngineException("Could not delete station data");
						createdObjects.add(deletedObject);
					}
				}
				
				// Write all station data
				UnitsConverter converter = engine.getGeologUnitConverter();
				RefUnitMeasure mdRUM = null;
				RefUnitMeasure deviRUM = null;
				RefUnitMeasure haziRUM = null;
				
				// The three lookups share one try block, so if one throws, it and every later
				// lookup stay null and those logs pass through unconverted. For example,
				// unrecognised deviation units also leave azimuth unconverted.
				try {
					mdRUM = converter.determineRefUnitMeasure(depthLog.getUnits());
					deviRUM = converter.determineRefUnitMeasure(deviLog.getUnits());
					haziRUM = converter.determineRefUnitMeasure(haziLog.getUnits());
				} 
				catch (Exception ex) {
					// Values whose units are not recognised are left unconverted
				}
				
				double md, devi, hazi;
				// One timestamp is taken before the loop and is shared by all stations.
				Date timestamp = new Date();
				SurveyStation station = null;
				
				WDSSet.LogFrameWalker frameWalker = wdsSet.newFrameWalker(true);
				IdeasSurveyLogObject.LogUpdater logUpdater = ideasSurveyLog.newLogUpdater();
				while(frameWalker.nextFrame())
				{
					md = frameWalker.getLogDoubleValue(0);
					devi = frameWalker.getLogDoubleValue(1);
					hazi = frameWalker.getLogDoubleValue(2);
					
					if (mdRUM != null) {
						md = converter.convertToIdeasValue(md, mdRUM);
					}
					if (deviRUM != null) {
						devi = converter.convertToIdeasValue(devi, deviRUM);
					}
					// Only on the first frame is a NaN or infinite deviation or azimuth replaced
					// by 0; later frames pass such values on to addStation.
					if ((Double.isNaN(devi) || Double.isInfinite(devi)) && frameWalker.getFrame() == 0)
						devi = 0;
					if (haziRUM != null) {
						hazi = converter.convertToIdeasValue(hazi, haziRUM);
					}
					if ((Double.isNaN(hazi) || Double.isInfinite(hazi)) && frameWalker.getFrame() == 0)
						hazi = 0;
					
					// A null station aborts the import, and the stations added before it remain on
					// the log.
					station = logUpdater.addStation(md, devi, hazi, timestamp);
					if (station == null)
						throw new MappingEngineException("Failed creating new station");
					createdObjects.add(station);
				}
			}
			catch (IdeasException e) {
				e.printStackTrace();
				throw new MappingEngineException("Ideas Exception thrown, cannot continue");
			}
		}
		else
		{
			// Wellbore targets accepted by canConvertObject reach this branch and always fail
			// here.
			throw new MappingEngineException("Code to convert a WDS Set into a parameterTrace has yet to be upgraded");
		}
		return createdObjects;
	}
}
