/*
 * Turns WITSML document parts into Well Data Server items. A part is accepted only when its
 * element name is wellbore, trajectory, log, logCurveInfo or realtime. invokeEngine first checks
 * the sink's data type. It then puts wellbore, log and trajectory parts straight into a processing
 * list and groups logCurveInfo and realtime parts into insertion-ordered maps. At most one of
 * those maps is appended at the end of the list. Converters are looked up by element name in the
 * table that setupConversionHelpers fills, and the data source and sink are checked by their
 * repository version numbers.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class WITSMLToWDSEngine extends ObjectMappingEngine {
	
	/**
	 * Element name to converter instance; null until setupConversionHelpers runs, in which case
	 * determineConverterForObject catches the resulting exception and returns null.
	 */
	private HashMap converters;
	
	public WITSMLToWDSEngine() {
		super();
	}
	
	public WITSMLToWDSEngine(RepositoryConnector source, RepositoryConnector sink) throws MappingEngineException {
		super(source,sink);
	}
	
	/*
	 * Will take a collection of objects and return back any objects which
	 * cannot be successfully mapped by the current engine, or null if all
	 * of them can be mapped.
	 */

	public Collection validateObjectSet(Collection objectCollection) {
		Iterator i = objectCollection.iterator();
		Object o = null;
		WITSMLDocumentPart testobj = null;
		HashSet ret = null;
		// A non-WITSML element fails the cast and is reported; the HashSet collapses duplicate
		// rejects into one entry.
		while (i.hasNext()) {
			o = i.next();
			testobj = null;
			try {
				testobj = (WITSMLDocumentPart) o;
			} catch (Exception anyE) {
			}
			if (testobj == null || !canTranslateObject(o)) {
				if (ret == null) {
					ret = new HashSet();
				}
				ret.add(o);
			}
		}
		return ret;
	}
	
	public boolean canTranslateObject(Object objectInstance) {
		WITSMLDocumentPart object = null;
		// A failed cast or a null part (getName throws) ends in the catch, and the thrown
		// Exception routes unknown names there too, so every failure returns false.
		try {
			object = (WITSMLDocumentPart)objectInstance;
			if (!("wellbore".equals(object.getName())||"trajectory".equals(object.getName())
			   ||"log".equals(object.getName())||"logCurveInfo".equals(object.getName())
			   ||"realtime".equals(object.getName()))) {
				throw new Exception();
			}
		}
		catch (Exception anyE) {
			return false;
		}
		return true;
	}
	
	public void invokeEngine(Collection c, Object sinkReference) throws MappingEngineException {
		WDSDataItem sink;
		
		try {
			sink = (WDSDataItem)sinkReference;
			if (sink.getDataType()!=WDSDataItem.PROJECT &&
			sink.getDataType()!=WDSDataItem.WELL &&
			sink.getDataType()!=WDSDataItem.SET) {
				throw new MappingEngineException("Invalid Well Data Server Object Selected.");
			}
		}
		catch (ClassCastException anyE) {
			throw new MappingEngineException("Cannot cast sink object to WDSDataItem");
		}
		WITSMLDocumentPart obj = null;
		
		Vector processing = new Vector();
		LinkedHashMap realtime = new LinkedHashMap();
		LinkedHashMap logCurveInfo = new LinkedHashMap();
		
		Iterator i = c.iterator();
		while (i.hasNext()) {
			// Every element must be a WITSMLDocumentPart; any other raises an unchecked
			// ClassCastException here, and unknown element names are silently dropped below.
			obj = (WITSMLDocumentPart)i.next();
			if ("logCurveInfo".equals(obj.getName())) {
				Vector loginfo = null;
				// Curve infos are grouped by their parent part, so curves of one log share a
				// Vector, in the order their parents were first seen.
				if ((loginfo = (Vector)logCurveInfo.get(obj.getParent()))==null) {
					loginfo = new Vector();
					logCurveInfo.put(obj.getParent(), loginfo);
				}
				loginfo.add(obj);
			}
			else
			if ("realtime".equals(obj.getName())) {
				Vector realtimeinfo = null;
				// Realtime parts are grouped by their own id rather than by parent.
				if ((realtimeinfo = (Vector)realtime.get(obj.getId()))==null) {
					realtimeinfo = new Vector();
					realtime.put(obj.getId(), realtimeinfo);
				}
				realtimeinfo.add(obj);
			}
			else if ("wellbore".equals(obj.getName())) {
				processing.add(obj);
			}
			else if ("log".equals(obj.getName())) {
				processing.add(obj);
			}
			else if ("trajectory".equals(obj.getName())) {
				processing.add(obj);
			}
		}
		
		// Realtime wins: with 2 realtime parts and 3 curve infos, only the realtime map is
		// appended and the curve infos are dropped.
		if (realtime.size()>0) {
			processing.add(realtime);
		}
		else
		{
			if (logCurveInfo.size()>0) {
				processing.add(logCurveInfo);
			}
		}

		// A missing option parses as false, so by default each element is converted on its own.
		// When set, the first element alone picks the converter for the whole list.
		// A list that is empty or starts with a grouped map is converted element by element.
		if (!processing.isEmpty() && processing.get(0) instanceof WITSMLDocumentPart && Boolean.parseBoolean((String)getOption("ProcessTogether"))) {
			// The converter is chosen and checked with canConvertObject against the first element
			// only, yet convertObject receives the whole Vector, including any trailing map.
			obj = (WITSMLDocumentPart)processing.iterator().next();
			ObjectConverter converter = determineConverterForObject(obj, sinkReference);
			if ( ( converter != null ) && converter.canConvertObject(obj,sinkReference) ) {
				// reset binds the converter to this engine before converting, and its warnings are
				// copied into the engine's afterwards.
				converter.reset(this);
				addObjectsToTranslatedCache(converter.convertObject(processing,sinkReference));
				getWarnings().addAll(converter.getWarnings());
			}
			else {
				throw new MappingEngineException("Unsupported object contained within passed in collection: "+obj);
			}
		}
		else {
			super.invokeEngine(processing,sinkReference);
		}
	}
	
	/**
	 * For a map, the name comes from the first part of the first grouped Vector, so {id ->
	 * [realtime part]} selects "realtime".
	 */
	protected ObjectConverter determineConverterForObject(Object object,Object sinkReference) {
		ObjectConverter converter = null;
		try {
			String objectname = null;
			if (object instanceof WITSMLDocumentPart) {
				objectname = ((WITSMLDocumentPart)object).getName();
			}
			else if (object instanceof Map) {
				Map list = (Map)object;
				Collection realtimes;
				if (list!=null) {
					if (list.size()>0) {
						Object ls = list.values().iterator().next();
						if (ls instanceof Collection) {
							realtimes = (Collection)ls;
							try {
								objectname = ((WITSMLDocumentPart)realtimes.iterator().next()).getName();
							}
							catch (Exception anyE) {
								objectname = null;
							}
						}
					}
				}
			}
			// Curve-info groups share the log converter; a null name throws here and the catch
			// returns null.
			if (objectname.equals("logCurveInfo")) {
				objectname = "log";
			}

			converter = (ObjectConverter)converters.get(objectname);
		}
		catch (Exception anyE) {			
		}
		
		return converter;
	}
	
	protected void setupConversionHelpers() {
		converters = new HashMap();
		converters.put("wellbore", new WellboreConverter());
		converters.put("log", new LogConverter());
		converters.put("trajectory", new TrajectoryConverter());
		converters.put("realtime", new RealtimeConverter());
	}
	
	public boolean isValidDataSource(DataSource source) {
		RepositoryVersion version = source.getDataStoreVersion();
		// Only version 1.2 or 1.3 is accepted; a missing version is rejected.
		if ( (version==null) || (version.getMajor() != 1) || !((version.getMinor() == 2) || (version.getMinor() == 3)) ) {
			return false;
		}
		return true;
	}
	
	public boolean isValidDataSink(DataSink sink) {
		RepositoryVersion version = sink.getDataStoreVersion();
		// Any minor version passes as long as the major is 3.
		if ((version==null) || (version.getMajor() != 3) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Converts any vendor specific naming back to generic naming conventions.
	 */
	public static final String convertUnitName(String name) {
		// Null passes through; otherwise the name is upper-cased before the match, so "degA/30m"
		// becomes "DEG/30M".
		if (name != null) {
			name = name.toUpperCase();
			if (name.indexOf("DEGA")>=0) {
				name = name.replaceAll("DEGA", "DEG");
			}
		}
		return name;
	}
}
