/*
 * Turns a map of collections of WITSML "realtime" parts into WDS data. It regroups the parts into
 * one synthetic WITSML log per well, wellbore and source combination, and hands each log to a
 * LogConverter. canConvertObject checks that every part is named realtime and that the target is a
 * WDSDataItem. convertObject groups the parts, builds each log with createWITSMLLog, and gathers
 * the LogConverter results. Those results sit in an instance field that keeps accumulating across
 * calls until reset clears it; convertObject is synchronized, so concurrent calls do not
 * interleave their appends to that collection.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class RealtimeConverter extends ObjectConverter {

	/**
	 * The same collection is returned by every convertObject call, so it also holds results from
	 * earlier calls unless reset has run.
	 */
	private Collection results = new Vector();
	
	public synchronized Collection convertObject( Object fromElement, Object toElement ) throws MappingEngineException {
		
		// Inputs are expected to be ones canConvertObject accepted; any other types make these
		// casts throw ClassCastException.
		WDSDataItem target = (WDSDataItem)toElement; 
		Map oLogElements = (Map)fromElement;
		
		if ( oLogElements != null && ! oLogElements.isEmpty() ) {
			Collection parts;
			Vector tempParts;
			String idCombination;
			Iterator iterLogElements, iterLogIds, iterParts;
			// LinkedHashMap keeps groups in the order their first part was seen, so the logs are
			// converted in that order.
			LinkedHashMap sortedLogs = new LinkedHashMap();
			
			//sort realtime data chunks by well
			iterLogElements = oLogElements.keySet().iterator();
			while ( iterLogElements.hasNext() ) {
				parts = (Collection)oLogElements.get(iterLogElements.next());
				iterParts = parts.iterator();
				while ( iterParts.hasNext() ) {
					WITSMLDocumentPart part = (WITSMLDocumentPart)iterParts.next();
					// The grouping key joins three attributes with "|" and uses an empty string
					// for a missing one: uidWell W1, uidWellbore B2 and no uidSource give
					// "W1|B2|". Parts with the same key are grouped even when they come from
					// different map entries.
					idCombination = (( part.getAttribute("uidWell") == null ? "" : part.getAttribute("uidWell") )
									+ "|" + 
									(( part.getAttribute("uidWellbore") == null ? "" : part.getAttribute("uidWellbore") ))
									+ "|" + 
									(( part.getAttribute("uidSource") == null ? "" : part.getAttribute("uidSource") )));
					if ( ! sortedLogs.containsKey( idCombination )) {
						tempParts = new Vector();
						sortedLogs.put(idCombination, tempParts);
					}
					else
						tempParts = (Vector)sortedLogs.get(idCombination);
					tempParts.add(part);
				}
			}
			
			//convert sorted parts to WITSML log
			iterLogIds = sortedLogs.keySet().iterator();
			while ( iterLogIds.hasNext() ) {
				Object objID = iterLogIds.next();
				// The keys are Strings, so toString returns the same key that was stored.
				WITSMLDocumentPart wLog = createWITSMLLog(
						(Vector)sortedLogs.get(objID.toString()));
				// Each group gets a fresh LogConverter that shares this converter's mapping
				// engine; a group it rejects is skipped without any error.
				LogConverter oWitsmlLogConverter = new LogConverter();
				oWitsmlLogConverter.setMappingEngine( getMappingEngine() );
				if ( oWitsmlLogConverter.canConvertObject( wLog, target ))	
					results.addAll( oWitsmlLogConverter.convertObject(wLog, target) );					
			}
			
		} else {
			throw new MappingEngineException("RealtimeConverter: No realtime objects provided for conversion.");
		}
		
		return results;
	}

	public boolean canConvertObject(Object fromElement, Object toElement) {
		try {
			Map obj = (Map)fromElement; 
		
			// A null or empty map is reported as not convertible by throwing into the catch below.
			if ( ( obj == null ) || ( obj.size() == 0 ) )						//source is a map of RT objects
				throw new Exception();
						
			Iterator iterObjects, iterKeys;							//check that RT objects actually contain realtime docs
			iterKeys = obj.keySet().iterator();
			while ( iterKeys.hasNext() ) {
				iterObjects = ( (Collection)obj.get(iterKeys.next()) ).iterator();
				while ( iterObjects.hasNext() ) {
					WITSMLDocumentPart part = (WITSMLDocumentPart)iterObjects.next();
					// A single part not named realtime rejects the whole map; a value that is not
					// a Collection of parts also ends in the catch and returns false.
					if ( ! ( part.getName().equals("realtime") ))
						throw new Exception();
				}
			}

			if ( ! ( toElement instanceof WDSDataItem ) )					//target must be a WDSDataItem
				throw new Exception();

			return true;				
		} catch ( Exception ex ) {
			return false;
		}
	}

	public void reset(ObjectMappingEngine mappingEngine) {
		super.reset(mappingEngine);

		// Clears the accumulated results after the base reset, so the next conversion starts
		// empty.
		results.clear();
	}
	
	/*****************************/
	/* Convert to WITSML log     */
	/*****************************/
	
	public WITSMLDocumentPart createWITSMLLog( Vector logData ) throws MappingEngineException {
		
		WITSMLDocumentPart wPart1;
		
		// The first part of the group alone decides the index kind and whether channels are used,
		// so every part is assumed to have the same shape; a null or empty group throws.
		if ( ( logData != null ) && ( logData.size() != 0 ) ) {					//if data returned, convert for WDS
			wPart1 = (WITSMLDocumentPart)logData.get(0);
			
			WITSMLDocumentPart log = null;
			WITSMLDocumentPart logData_part = null;
			WITSMLDocumentPart logHeader_part = null;
			
			boolean channels_data = false;
			// When a part has both md and dTim, md wins in every later branch.
			boolean md = wPart1.hasPart("md");
			boolean dtim = wPart1.hasPart("dTim"); 

			if ( md || dtim ) {
				//log tag				
				log = new WITSMLDocumentPart("log");
									
				// Any exception in this block, such as one from a missing nameWell part, is
				// rethrown as a MappingEngineException carrying only its message.
				try {
					//check for channels								
					if (wPart1.hasPart("channel")) {
						WITSMLDocumentPart channel_part = wPart1.getParts("channel").iterator().next();
						if (channel_part.hasPart("md")) {
							channels_data = true;
							md = true;
						} else if (channel_part.hasPart("dTim")) {				
							channels_data = true;
							dtim = true;
						}					
					}
	
					//general attributes
					log.setAttribute("uidWell", "REALTIME");
					log.setAttribute("uidWellbore", wPart1.getAttribute("uidWell"));
					log.setAttribute("uidLog", wPart1.getAttribute("uidWellbore"));
					log.setAttribute("uidSource", wPart1.getAttribute("uidSource"));					
					
					logData_part = new WITSMLDocumentPart("logData");
					log.addPart(logData_part);
					logHeader_part = new WITSMLDocumentPart("logHeader");
					log.addPart(logHeader_part);

					//general parts					
					log.addPart(new WITSMLDocumentPart("nameWell",wPart1.getPart("nameWell").getTextdata()));
					log.addPart(new WITSMLDocumentPart("nameWellbore",wPart1.getPart("nameWellbore").getTextdata()));									
					
					// The index curve name, RTmd or RTdtim, is reused later as the mnemonic of the
					// index column in channel mode.
					if ( md ) {
						logHeader_part.addPart(new WITSMLDocumentPart("indexType","Depth"));
						logHeader_part.addPart(new WITSMLDocumentPart("indexCurve","RTmd"));
					} else if ( dtim ) {
						logHeader_part.addPart(new WITSMLDocumentPart("indexType","DateTime"));
						logHeader_part.addPart(new WITSMLDocumentPart("indexCurve","RTdtim"));
					}
					logHeader_part.addPart(new WITSMLDocumentPart("creationDate", new Date().toString() ));
					logHeader_part.addPart(new WITSMLDocumentPart("serviceCompany","Realtime data provider"));				
				
				
					//index values only, one per realtime object
					int tmpIndex;
					// Without channels the log has one index curve at column 1, and each part adds
					// one data row holding only its index value.
					if ( ! channels_data ) {			
						
						//general curve log tags
						WITSMLDocumentPart tmp_part = new WITSMLDocumentPart("logCurveInfo");													
						if ( md )
							tmp_part.addPart(new WITSMLDocumentPart("mnemonic","RTmd"));
						else if ( dtim )
							tmp_part.addPart(new WITSMLDocumentPart("mnemonic","RTdtim"));													
						tmp_part.addPart(new WITSMLDocumentPart("typeLogData",	"Double"));				//for now only request double curves
						tmp_part.addPart(new WITSMLDocumentPart("mnemAlias", "" ));								
						tmp_part.addPart(new WITSMLDocumentPart("columnIndex","1"));
						
						String start_value = null, end_value = null;	
						Iterator iterDataValues = logData.iterator();
						
						tmpIndex = 1;
						while ( iterDataValues.hasNext() ) {
							wPart1 = (WITSMLDocumentPart)iterDataValues.next();
							
							String value = null;
							// An md value is parsed to a double and printed back, so "1234.50"
							// becomes "1234.5"; a part without md contributes "NaN", while dTim
							// text is copied unchanged.
							if ( md )		
								value = String.valueOf( wPart1.hasPart("md") ? Double.parseDouble
										(wPart1.getPart("md").getTextdata()) : Double.NaN );						
							else if ( dtim )
								value = wPart1.getPart("dTim").getTextdata();
							
							// The start index comes from the first part and the end index from the
							// last; with a single part they are equal.
							if ( start_value == null )
								start_value = value;

							//add data
							WITSMLDocumentPart data_part = new WITSMLDocumentPart("data");
							data_part.setTextdata( value );
							// Data rows are numbered from 1 in group order.
							data_part.setAttribute("index", String.valueOf(tmpIndex));
							logData_part.addPart(data_part);
							tmpIndex++;
							
							if ( ! iterDataValues.hasNext() )	//last value becomes end value
								end_value = value;
						}						
						
						tmp_part.addPart(new WITSMLDocumentPart("startIndex",start_value));
						tmp_part.addPart(new WITSMLDocumentPart("endIndex",end_value));
		
						logHeader_part.addPart(tmp_part);								

					} else {			//channel values for each realtime object
						
						// In channel mode column 1 is the index, and the channel columns are
						// numbered from 2 in the first part's channel order.
						tmpIndex = 1;
						WITSMLDocumentPart tmp_part = new WITSMLDocumentPart("logCurveInfo");								
						
						//add index column 
						tmp_part.addPart(new WITSMLDocumentPart("mnemonic",logHeader_part.getPart("indexCurve").getTextdata()));								
						tmp_part.addPart(new WITSMLDocumentPart("columnIndex",String.valueOf(tmpIndex++)));
						// The md index unit comes from the first part's md uom attribute, while a
						// dTim index is given the fixed unit S.
						if ( md )
							tmp_part.addPart(new WITSMLDocumentPart("unit",wPart1.getPart("md").getAttribute("uom")));
						else if ( dtim )
							tmp_part.addPart(new WITSMLDocumentPart("unit","S"));
						tmp_part.addPart(new WITSMLDocumentPart("typeLogData","Double"));
						logHeader_part.addPart(tmp_part);
						
						//general curve log tags
						Iterator iterParts = wPart1.getParts("channel").iterator();
						while ( iterParts.hasNext() ) {
							WITSMLDocumentPart tmp_channel = (WITSMLDocumentPart)iterParts.next();
						
							tmp_part = new WITSMLDocumentPart	
								("logCurveInfo");
							tmp_part.addPart(new WITSMLDocumentPart(
								"mnemonic",tmp_channel.getAttribute("mnemonic")));
							tmp_part.addPart(new WITSMLDocumentPart(
								"unit",tmp_channel.getAttribute("uom")));
							tmp_part.addPart(new WITSMLDocumentPart(
								"mnemAlias",""));
							tmp_part.addPart(new WITSMLDocumentPart(
								"curveDescription",tmp_channel.getPart("description")));
							tmp_part.addPart(new WITSMLDocumentPart(
								"columnIndex",String.valueOf(tmpIndex++)));
							
							
							// A channel without a type attribute defaults to Double.
							tmp_part.addPart(new WITSMLDocumentPart(
								"typeLogData",(tmp_channel.getAttribute("type") != null ?
										(tmp_channel.getAttribute("type")) : 
										"Double" ) )
							);
							logHeader_part.addPart(tmp_part);					
						}
						String start_value = null, end_value = null;					

						//loop through parts
						tmpIndex = 1;
						Iterator iterParts1, iterParts2 = logData.iterator();
						while ( iterParts2.hasNext() ) {
							// Each part adds one comma-separated row: the index taken from its
							// first channel's md or dTim attribute, then each channel's value. For
							// example, md 100 with values 5 and 7 gives "100,5,7".
							iterParts1 = ( (WITSMLDocumentPart)iterParts2.next() ).getParts("channel").iterator();
							StringBuffer curve_values = new StringBuffer();
							while ( iterParts1.hasNext() ) {
								WITSMLDocumentPart part2 = (WITSMLDocumentPart)iterParts1.next();
								
								if ( curve_values.length() == 0 ) { 
									if ( md )										
										curve_values.append(part2.getAttribute("md"));
									else if ( dtim )
										curve_values.append(part2.getAttribute("dTim"));									
									
									// A part with no channels adds an empty row and cannot set the
									// start or end index.
									if ( start_value == null )
										start_value = curve_values.toString();
									
									// The end index is taken while reading the last part, from its
									// first channel.
									if ( ( ! iterParts2.hasNext() ) && ( end_value == null ) )
										end_value = curve_values.toString();
								}
								curve_values.append("," + part2.getAttribute("value"));
							}
							
							//add data
							WITSMLDocumentPart data_part = new WITSMLDocumentPart("data");
							data_part.setTextdata(curve_values.toString());
							data_part.setAttribute("index", String.valueOf(tmpIndex++));
							logData_part.addPart(data_part);
						}

						//go back and add start and end values
						WITSMLDocumentPart start_1, end_1;
						// Every curve, including the index column, receives the same start and end
						// index.
						Iterator iterLogCurves = logHeader_part.getParts("logCurveInfo").iterator();
						while ( iterLogCurves.hasNext() ) {
							WITSMLDocumentPart curve_part = (WITSMLDocumentPart)iterLogCurves.next();
							start_1 = new WITSMLDocumentPart("startIndex");
							curve_part.addPart(start_1);
							end_1 = new WITSMLDocumentPart("endIndex");
							curve_part.addPart(end_1);
							start_1.setTextdata(start_value);
							end_1.setTextdata(end_value);
						}					
					}				
				} catch ( Exception ex ) {					
					throw new MappingEngineException( ex.getMessage() );
				}
			} else {
				// Without an md or dTim on the first part no index can be built, so the whole
				// group fails.
				throw new MappingEngineException("Realtime objects are missing both MD and DTIM data.");
			}
			return log;
		} else
			throw new MappingEngineException("No realtime objects were provided with which to create WDS log data."); 
	}
}
