/*
 * Converts an IDEAS wellpath into WDS data items: a directional log set of sixteen logs filled
 * frame by frame from the wellpath stations, a constant item holding survey metadata for that set,
 * and WELL_HEADER constants for location and bottom hole. convertObject drives the conversion and
 * stores the set item and the results list in fields. The two constant builders read and append to
 * those fields, so they may run only after convertObject has set them. Engine options pick the set
 * name, whether interpolated stations are used, and a depth conversion that rescales lengths and,
 * squared, the covariance terms.
 */
package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellpathObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellpathStation;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.ConversionHelper;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.math.InterpStation;
import com.vallavio.aberdeen.net.model.Key;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public final class IDEASWellpathConverter extends ObjectConverter {
	
	/**
	 * Set item created by the current convertObject call; the constant builders copy its project,
	 * host and well names, and buildDirectionalLogConstantValues also copies its set name.
	 */
	private WDSDataItem setItem = null;
	
	/**
	 * Items produced by the current conversion, in the order they are added; convertObject returns
	 * this collection and the helper methods append to it.
	 */
	private Collection results = null;
	
	/**
	 * Multiplier applied to the square root of the scaled ZZ covariance to give the half-width
	 * written to the HSUD95/HSUU95 logs.
	 */
	public static final double CHI_SQR = 1.3977417758689;  
	
	/**
	 * Log names by index. This array, LOG_UNITS and the LOG_* index constants must stay in the
	 * same order, because addLogHeaders creates logs in this order and convertObject writes values
	 * by the same indices.
	 */
	private static final String[] LOG_NAMES = {
		"DEPTH",
		"HAZI",
		"DEVI",
		"TVD",
		"XOFFSET",
		"YOFFSET",
		"PU_XX",
		"PU_XY",
		"PU_XZ",
		"PU_YY",
		"PU_YZ",
		"PU_ZZ",
		"HSUD95",
		"HSUU95",
		"TVD_HSUD95",
		"TVD_HSUU95"
	};
	
	/**
	 * Default units per log. METRES and M2 entries are replaced by the depth and squared-depth
	 * helper units when a depth conversion is configured; DEGREES is never replaced.
	 */
	private static final String[] LOG_UNITS = {
		"METRES",
		"DEGREES",
		"DEGREES",
		"METRES",
		"METRES",
		"METRES",
		"M2",
		"M2",
		"M2",
		"M2",
		"M2",
		"M2",
		"METRES",
		"METRES",
		"METRES",
		"METRES"
	};
	
	private static final int LOG_DEPTH = 0;
	
	private static final int LOG_AZIMUTH = 1;
	
	private static final int LOG_DEVIATION = 2;
	
	private static final int LOG_TVD = 3;
	
	private static final int LOG_XOFFSET = 4;
	
	private static final int LOG_YOFFSET = 5;
	
	private static final int LOG_PU_XX = 6;
	
	private static final int LOG_PU_XY = 7;
	
	private static final int LOG_PU_XZ = 8;
	
	private static final int LOG_PU_YY = 9;
	
	private static final int LOG_PU_YZ = 10;
	
	private static final int LOG_PU_ZZ = 11;
	
	private static final int LOG_HSUD95 = 12;
	
	private static final int LOG_HSUU95 = 13;
	
	private static final int LOG_TVD_HSUD95 = 14;
	
	private static final int LOG_TVD_HSUU95 = 15;
	
	/**
	 * Loop bound in addLogHeaders; it must equal the length of LOG_NAMES and LOG_UNITS (16), or
	 * log creation runs short or throws.
	 */
	private static final int LOG_COUNT = 16;
	
	private static final String KIND_STRING = "DIRECTIONAL";
	
	private static final String COMPANY_NAME = "Example Geoscience";
	
	/**
	 * Drops the set item and results of the previous conversion so the next call cannot append to
	 * or reference them.
	 */
	public final void reset(ObjectMappingEngine engine) {
		super.reset(engine);
		
		setItem = null;
		results = null;
	}
	
	/**
	 * Accepts only a wellpath source in a well or set context. Both arguments are cast without
	 * checks, so other types throw ClassCastException instead of returning false.
	 */
	public final boolean canConvertObject(Object obj, Object context) {
		BaseObject src = (BaseObject)obj;
		WDSDataItem item = (WDSDataItem)context;
		
		return ((item.getTypeName().equals("well") || item.getTypeName().equals("set")) && src.getType().equals("wellpath"));
	}
	
	/**
	 * Strict bounds: 1E30 is out of range, while exactly 1E29 or -1E29 is still accepted.
	 */
	private static final boolean OOB(double x) {
		return x < -1E29 ||
			   x > 1E29;
	}
	
	/**
	 * Creates one log per index. METRES logs take the depth helper's unit string, and M2 logs take
	 * the uncertainty helper's unit string, which ends in "2". When a helper is null, the default
	 * unit is kept. The depth log is the only one given type 4.
	 */
	private void addLogHeaders(WDSSet set, ConversionHelper depthHelper, ConversionHelper uncertaintyHelper) {
		for (int i = 0; i < LOG_COUNT; ++i) {
			WDSSet.LogInfo log = set.createLog(LOG_NAMES[i]);
			
			if (LOG_UNITS[i].equals("METRES") && depthHelper != null) log.setUnits(depthHelper.getUnitString());
			else if (LOG_UNITS[i].equals("M2") && uncertaintyHelper != null) log.setUnits(uncertaintyHelper.getUnitString());
			else log.setUnits(LOG_UNITS[i]);
			
			if (i == LOG_DEPTH) log.setType(4);
			else log.setType(5);
						
			log.setKind(KIND_STRING);
			log.setSamplingType(0);
			
			log.setDirection(0);
			set.addLog(log);
		}
	}

	/**
	 * Builds the set item first, then reads stations, replaces any existing set, writes one frame
	 * per station and finally adds the constants. Any exception inside the main block is wrapped
	 * in MappingEngineException, so callers get either the full results or no results.
	 */
	public final Collection convertObject(Object src, Object context) throws MappingEngineException {
		if (src == null) throw new IllegalArgumentException("No object specified for conversion!!");
		if (context == null) throw new IllegalArgumentException("No conext specified for conversion!!");
		
		engine.canOverwrite(true);
		
		IdeasWDSEngine myEngine = (IdeasWDSEngine)engine;
		results = new ArrayList();
		
		WDSConnector connector = (WDSConnector)engine.getSinkRepositoryConnector();
		ConnectionData connData = connector.getConnectionData();
		
		WellpathObject srcWell = (WellpathObject)src;
		WDSDataItem ideasContext = (WDSDataItem)context;
		
		// Whole seconds since the epoch, truncated to int, used as the set's time stamp.
		int curTime = (int)(System.currentTimeMillis() / 1000);
		Property[] setProperties = new Property[0];
		String setName = (String)engine.getOption("setName");
		// The setName option applies only to a well context. A set context always uses its own set
		// name. If neither supplies a name, "WELLPATH" is used.
		if (ideasContext.getDataType() != WDSDataItem.WELL) {
			setName = ideasContext.getSetName();
		}
		if (setName == null) {
			setName = "WELLPATH";
		}
		
		// The set item is added to results first, so it is always the first element returned.
		setItem = new WDSDataItem("set", ideasContext.getProjName(), ideasContext.getHostName(), ideasContext.getWellName(), setName, "", null);
		SetData setData = new SetData(setName, curTime, setProperties);
		setItem.setDataObject(setData);
		setItem.setUsername(connData.getUserName());
		results.add(setItem);
		
		try {
			WellboreObject trajectoryWb = (WellboreObject)srcWell.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
			Object topestWb = trajectoryWb;
			
			// Opens the trajectory wellbore and each parent in turn until determineParentWellbore
			// returns null.
			while (topestWb != null) {
				((WellboreObject)topestWb).open(false);
				topestWb = ((WellboreObject)topestWb).determineParentWellbore();
			}
			
			boolean generateInterpStations = false;
			String arg = (String)getMappingEngine().getOption("useInterps");
			// Boolean.parseBoolean is true only for "true" in any case; any other text, or an
			// absent option, keeps the measured stations.
			if (arg != null) generateInterpStations = Boolean.parseBoolean(arg);
			
			Collection stations = null;
			Object resId = null;
			
			// The list type depends on the flag: WellpathStation items here, InterpStation items
			// from the interpolated call. The casts in the frame loop rely on this.
			if (!generateInterpStations) stations = srcWell.buildNetWellpath();
			else {
				stations = srcWell.interpolatedNetWellpath(0.0, false);
			}
			
			WDSRepository wdsDB = connector.getRepository();
			
			// An existing set with the same identity is deleted before writing, so a rerun
			// replaces the set instead of mixing old frames with new ones.
			if (wdsDB.canFind(setItem)) {
				wdsDB.removeObject(setItem);
			}
			
			String depthConv = (String)getMappingEngine().getOption("depthConv");
			ConversionHelper logHelper = null;
			ConversionHelper uncertaintyHelper = null;
			
			// If the key fails to parse or a helper constructor throws, the exception is
			// discarded. Any helper not yet assigned stays null, and its values are written in
			// source units. For example, if only the second constructor fails, lengths are
			// converted but covariances are not.
			if (depthConv != null) {
				try {
					long depthConvId = Key.parseKey(depthConv);
					IdeasSession session = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
					logHelper = new ConversionHelper(session, depthConvId);
					uncertaintyHelper = new PositionUncertainityConversionHelper(session, depthConvId);
				} catch (Exception e) {
					
				}
			}
			
			WDSSet theSet = new WDSSet(wdsDB, setItem);
			addLogHeaders(theSet, logHelper, uncertaintyHelper);
			
			setItem.setDataObject2(theSet);
			// The datum delta is added to MD and TVD in source units, before any depth conversion.
			// It receives results and may add items there.
			double offset = myEngine.determineDatumDelta(setItem, trajectoryWb, results);
			
			// With no stations, no frames or constants are written, and results holds only the set
			// item plus anything determineDatumDelta added.
			if (stations.size() > 0) {			
				Iterator iter = stations.iterator();
				InterpStation interpSt = null;
				WellpathStation wellpathSt = null;
				WDSSet.LogFrameWalker frameWalker = theSet.newFrameWalker(false);
				
				// Stops at whichever ends first, the stations or the frames the walker provides.
				while (iter.hasNext() && frameWalker.nextFrame()) {
					if (generateInterpStations) interpSt = (InterpStation)iter.next();
					else wellpathSt = (WellpathStation)iter.next();
					
					double md = (generateInterpStations ? interpSt.getMD() : wellpathSt.getMD()) + offset;
					double tvd = (generateInterpStations ? interpSt.getTVD() : wellpathSt.getTVD()) + offset;
					// 57.29577951308232 is 180/π, converting radians to degrees; for example, 0.5
					// rad becomes about 28.65 degrees. Angles never pass through the depth helper.
					double inc = (generateInterpStations ? interpSt.getInc() : wellpathSt.getInclination()) * 57.29577951308232;
					double azi = (generateInterpStations ? interpSt.getAzi() : wellpathSt.getAzimuth()) * 57.29577951308232;
					double north = generateInterpStations ? interpSt.getNorth() : wellpathSt.getLocalNorthing(); 
					double east = generateInterpStations ? interpSt.getEast() : wellpathSt.getLocalEasting();
					
					// Only lengths are converted; north and east are local offsets and get the
					// same length conversion as MD and TVD.
					if (logHelper != null) {
						md = logHelper.convertValue(md);
						tvd = logHelper.convertValue(tvd);
						north = logHelper.convertValue(north);
						east = logHelper.convertValue(east);
					}
					
					// Pass the measured depth, tvd, inclination, and azimuth to the WDS
					
					frameWalker.setLogFloatValue(LOG_DEPTH, (float)md);
					// Depth is stored as float while the other logs keep double precision.
					frameWalker.setLogDoubleValue(LOG_TVD, tvd);
					frameWalker.setLogDoubleValue(LOG_DEVIATION, inc);
					frameWalker.setLogDoubleValue(LOG_AZIMUTH, azi);
					
					// Write the xoffset/yoffsets
					
					frameWalker.setLogDoubleValue(LOG_XOFFSET, east);
					frameWalker.setLogDoubleValue(LOG_YOFFSET, north);
					
					// Calculate the 95% confidence values
					
					double xx = generateInterpStations ? interpSt.getCovXX() : wellpathSt.getPositionalUncertaintyXX();
					// When XX is NaN or out of range, all six covariance logs and the four band
					// logs below are written as NaN, since the square root of NaN stays NaN.
					double xy = Double.NaN;
					double xz = Double.NaN;
					double yy = Double.NaN;
					double yz = Double.NaN;
					double zz = Double.NaN;
					
					// The covariance elements are only read when XX holds a usable value,
					// otherwise they stay NaN
					
					if (!Double.isNaN(xx) && !OOB(xx)) {
						// Divide the covariance elements by a factor of four
						
						xx = xx / 4.0;
						// Example: a raw YY of 16 is stored as 4 before any unit conversion.
						yy = (generateInterpStations ? interpSt.getCovYY() : wellpathSt.getPositionalUncertaintyYY()) / 4.0;
						zz = (generateInterpStations ? interpSt.getCovZZ() : wellpathSt.getPositionalUncertaintyZZ()) / 4.0;
						xy = (generateInterpStations ? interpSt.getCovXY() : wellpathSt.getPositionalUncertaintyXY()) / 4.0;
						xz = (generateInterpStations ? interpSt.getCovXZ() : wellpathSt.getPositionalUncertaintyXZ()) / 4.0;
						yz = (generateInterpStations ? interpSt.getCovYZ() : wellpathSt.getPositionalUncertaintyYZ()) / 4.0;
					}
					
					// This is just a calculation for the +- ranges of uncertainty
					
					double hsuu95 = Math.sqrt(Math.abs(zz)) * CHI_SQR;
					double hsud95 = -hsuu95;
					double tvd_hsuu95 = tvd - hsuu95;
					double tvd_hsud95 = tvd + hsuu95;
					
					// The band comes from ZZ while ZZ is still in source units, so it is converted
					// here as a length. Converting ZZ with the squared helper first would apply
					// the conversion twice. The TVD bounds are recomputed from the already
					// converted TVD.
					if (logHelper != null) {
						hsuu95 = logHelper.convertValue(hsuu95);
						hsud95 = logHelper.convertValue(hsud95);
						tvd_hsuu95 = tvd - hsuu95;
						tvd_hsud95 = tvd + hsuu95;
					}
					
					// Convert the covariance elements to the squared depth conversion units
					
					if (uncertaintyHelper != null) {
						xx = uncertaintyHelper.convertValue(xx);
						xy = uncertaintyHelper.convertValue(xy);
						xz = uncertaintyHelper.convertValue(xz);
						yy = uncertaintyHelper.convertValue(yy);
						yz = uncertaintyHelper.convertValue(yz);
						zz = uncertaintyHelper.convertValue(zz);
					}
					
					frameWalker.setLogDoubleValue(LOG_PU_XX, xx);
					frameWalker.setLogDoubleValue(LOG_PU_XY, xy);
					frameWalker.setLogDoubleValue(LOG_PU_XZ, xz);
					frameWalker.setLogDoubleValue(LOG_PU_YY, yy);
					frameWalker.setLogDoubleValue(LOG_PU_YZ, yz);
					frameWalker.setLogDoubleValue(LOG_PU_ZZ, zz);
					// The positive half-width and TVD minus it go to the *HSUD95 logs, and the
					// negative half-width and TVD plus it go to the *HSUU95 logs.
					frameWalker.setLogDoubleValue(LOG_HSUD95, hsuu95);
					frameWalker.setLogDoubleValue(LOG_HSUU95, hsud95);
					frameWalker.setLogDoubleValue(LOG_TVD_HSUD95, tvd_hsuu95);
					frameWalker.setLogDoubleValue(LOG_TVD_HSUU95, tvd_hsud95);  
				}
					
				// Construct constants
				
				buildDirectionalLogConstantValues(srcWell, trajectoryWb);
				buildWellHeaderConstants(srcWell, trajectoryWb, stations);
			}
		}
		catch (Exception e) {
			throw new MappingEngineException("Failed to convert wellpath", e);
		}
		
		return results;
	}
	
	/**
	 * Doubles are stored with type 5 and count 1, and strings with type 1 and a count equal to
	 * their character length. Any other value, including null, leaves the item's data object null.
	 * Every item from this method lands in the WELL_HEADER set.
	 */
	private final WDSDataItem buildWellHeadConstantItem(String name, Object value, String units, String curveName) {
		WDSDataItem constantItem = new WDSDataItem("constant",
		   										   setItem.getProjName(),
		   	   									   setItem.getHostName(),
		   	   									   setItem.getWellName(),
		   	   									   "WELL_HEADER",
		   	   									   "",
		   	   									   null);
		
		int time = (int)(System.currentTimeMillis() / 1000);
		Property[] constDataProps = new Property[0];
		ConstantData cData = null;
		
		if (value instanceof Double) {
			byte[] buf = WDSConstants.getBytes(((Double)value).doubleValue());
			cData = new ConstantData(name, units, "", 5, 1, buf, curveName, time, setItem.getProjName(), constDataProps);
		}
		else if (value instanceof String) {
			String strVal = (String)value;
			cData = new ConstantData(name, units, "", 1, strVal.length(), strVal.getBytes(), curveName, time, setItem.getProjName(), constDataProps);
		}
		
		constantItem.setDataObject(cData);
		
		return constantItem;
	}
	
	/**
	 * Any exception is printed and stops further header constants, but items already added stay in
	 * results. Bottom values come straight from the last station, without the datum offset or
	 * depth conversion used for the logs, and are labelled METRES.
	 */
	private final void buildWellHeaderConstants(WellpathObject wellpath, WellboreObject wellbore, Collection stations) {
		try {
			SlotObject slot = wellbore.getSlot();
			
			if (!slot.isOpen()) slot.open(false);
			
			double x = slot.getEasting();
			double y = slot.getNorthing();
			
			String coordUnits = slot.getCoordinateUnitSystem();
			// Slot coordinates carry grid units looked up from the slot's coordinate system rather
			// than the depth helper units.
			String sUnits = ((IdeasWDSEngine)engine).lookupGridUnitString(coordUnits);
			results.add(buildWellHeadConstantItem("X_LOCATION", new Double(x), sUnits, "x_location"));
			results.add(buildWellHeadConstantItem("Y_LOCATION", new Double(y), sUnits, "y_location"));
			
			Object lastObj = null;
			Iterator iter = stations.iterator();
			
			// A Collection has no direct accessor for its last element, so the iterator is
			// drained. For an empty collection lastObj stays null and no bottom constants are
			// added.
			while (iter.hasNext()) {
				lastObj = iter.next();
			}
			
			if (lastObj != null) {
				if (lastObj instanceof WellpathStation) {
					WellpathStation st = (WellpathStation)lastObj;
					results.add(buildWellHeadConstantItem("XOFFSET_BOTTOM", new Double(st.getLocalEasting()), "METRES", "xoffset_bottom"));
					results.add(buildWellHeadConstantItem("YOFFSET_BOTTOM", new Double(st.getLocalNorthing()), "METRES", "yoffset_bottom"));
					results.add(buildWellHeadConstantItem("TVD_BOTTOM", new Double(st.getTVD()), "METRES", "tvd_bottom"));
					results.add(buildWellHeadConstantItem("DRILLED_DEPTH", new Double(st.getMD()), "METRES", "drilled_depth"));
				}
				else if (lastObj instanceof InterpStation) {
					InterpStation st = (InterpStation)lastObj;
					results.add(buildWellHeadConstantItem("XOFFSET_BOTTOM", new Double(st.getEast()), "METRES", "xoffset_bottom"));
					results.add(buildWellHeadConstantItem("YOFFSET_BOTTOM", new Double(st.getNorth()), "METRES", "yoffset_bottom"));
					results.add(buildWellHeadConstantItem("TVD_BOTTOM", new Double(st.getTVD()), "METRES", "tvd_bottom"));
					results.add(buildWellHeadConstantItem("DRILLED_DEPTH", new Double(st.getMD()), "METRES", "drilled_depth"));
				}
			}
			
			String lat = null;
			String lon = null;
			
			// If the lookup throws, lat and lon remain null. The items are still added, but with a
			// null data object.
			try {
				lat = wellbore.getLatitudeAsString();
				lon = wellbore.getLongitudeAsString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			results.add(buildWellHeadConstantItem("LATITUDE", lat, "DEGREES", "latitude"));
			results.add(buildWellHeadConstantItem("LONGITUDE", lon, "DEGREES", "longitude"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects every constant into one list and adds it as a single constant item under the set's
	 * name. Most lookups fall back instead of failing: calc method and remark become empty, survey
	 * date becomes now, Kind becomes 0, and the north reference or course length is omitted.
	 * Exceptions from the unguarded calls reach convertObject's catch.
	 */
	private final void buildDirectionalLogConstantValues(BaseObject obj, WellboreObject topestWb) {
		WellpathObject srcWellpath = (WellpathObject)obj;
		int curTime = (int)(System.currentTimeMillis() / 1000);
		Property[] constDataProps = new Property[0];
		// SimpleDateFormat uses the default locale and time zone, so month abbreviations and clock
		// times follow the host settings.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		ArrayList constants = new ArrayList();
		
		// Send a list of constants to the directional log set
		
		WDSDataItem constantsSetWDS = new WDSDataItem("constant",
													  setItem.getProjName(),
													  setItem.getHostName(),
													  setItem.getWellName(),
													  setItem.getSetName(),
													  "",
													  null);
		
		// Insert the create date
		
		String date = formatter.format(new Date(System.currentTimeMillis()));
		constants.add(new ConstantData("CREATE_DATE", "", "", 1, date.length(), date.getBytes(), "", curTime, setItem.getProjName(), constDataProps));
		
		// Find the calculation method
		
		String calcMethod = null;
		Object calcWellpath = null;
		
		try {
			calcWellpath = srcWellpath.getPointerAttribute("RefWellpathCalc", BaseObject.NO_LOCK);
			// A wellpath without a calculation reference gets an empty CALC_METHOD rather than a
			// missing one.
			calcMethod = calcWellpath != null ? ((BaseObject)calcWellpath).getStringAttribute("ShortName") : "";
		} catch (Exception e) {
			e.printStackTrace();
			calcMethod = "";
		}
		
		constants.add(new ConstantData("CALC_METHOD", "", "", 1, calcMethod.length(), calcMethod.getBytes(), "", curTime, setItem.getProjName(), constDataProps));
		
		// Insert the company name
		
		String companyName = COMPANY_NAME;
		constants.add(new ConstantData("COMPANY", "", "", 1, companyName.length(), companyName.getBytes(), "", curTime, setItem.getProjName(), constDataProps));
		
		// Insert the survey date
		
		String surveyDate = null;
		Date surveyDateObj = null;
		
		try {
			surveyDateObj = srcWellpath.getDateAttribute("Made");
		} catch (Exception e) {
			e.printStackTrace();
			// On a lookup failure the survey date falls back to the current time.
			surveyDateObj = new Date();
		}
		
		surveyDate = formatter.format(surveyDateObj);
		constants.add(new ConstantData("SURVEY_DATE", "", "", 1, surveyDate.length(), surveyDate.getBytes(), "", curTime, setItem.getProjName(), constDataProps));
		
		double vertSec = Double.NaN;
		byte[] doubleBuf = null;
		
		// Insert the grid correction as the north reference
		
		try {
			doubleBuf = WDSConstants.getBytes(topestWb.getGridCorrection());
			constants.add(new ConstantData("NORTH_REF", "", "", 5, 1, doubleBuf, "", curTime, setItem.getProjName(), constDataProps));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Insert the create user
		
		ConnectionData connData = engine.getSinkRepositoryConnector().getConnectionData();
		String userName = connData.getUserName();
		constants.add(new ConstantData("CREATE_USER_ID", "", "", 1, userName.length(), userName.getBytes(), "", curTime, setItem.getProjName(), constDataProps));
		
		// Insert the remark
		
		String remark = null;
		
		try {
			remark = srcWellpath.getStringAttribute("Note");
		} catch (Exception e) {
			e.printStackTrace();
			remark = "";
		}
		
		constants.add(new ConstantData("REMARK", "", "", 1, remark.length(), remark.getBytes(), "", curTime, setItem.getProjName(), constDataProps));
		
		// Insert the tie mode
		
		String tieMode = srcWellpath.getTieMode().toString();
		constants.add(new ConstantData("TIE_MODE", "", "", 1, tieMode.length(), tieMode.getBytes(), "", curTime, setItem.getProjName(), constDataProps));
		
		// Does this wellpath have stochastic tools?
		
		String stochToolFace = Boolean.toString(srcWellpath.getStochasticToolface());
		constants.add(new ConstantData("STOCHASTIC_TOOL_FACE", "", "", 1, stochToolFace.length(), stochToolFace.getBytes(), "", curTime, setItem.getProjName(), constDataProps));  
		
		// What is course length?
		
		double courseLength = srcWellpath.getCourseLength();
		
		// Course length is written only when it is a number; NaN leaves the constant out.
		if (!Double.isNaN(courseLength)) {
			doubleBuf = WDSConstants.getBytes(courseLength);
			constants.add(new ConstantData("COURSE_LENGTH", "", "", 5, 1, doubleBuf, "", curTime, setItem.getProjName(), constDataProps));
		}
		
		int intVal = 0;
		
		try {
			intVal = srcWellpath.getIntegerAttribute("Kind");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Kind is stored as type 3 with count 1, encoded as an integer.
		doubleBuf = WDSConstants.getBytes(intVal, WDSConstants.TYPE_INTEGER);
		constants.add(new ConstantData("IDEAS_KIND", "", "", 3, 1, doubleBuf, "", curTime, setItem.getProjName(), constDataProps));
		
		constantsSetWDS.setDataObject(constants);
		results.add(constantsSetWDS);
	}
	
	/**
	 * Length helper whose unit string gains a "2", so a unit U becomes U2, for the M2 covariance
	 * logs.
	 */
	class PositionUncertainityConversionHelper extends ConversionHelper {

		public PositionUncertainityConversionHelper(IdeasSession session,
				long convId) throws IdeasException
		{
			super(session, convId);
			
			unitStr += "2";
		}
		
		/**
		 * Applies the helper's rational transform (b + a·v)/(d + c·v) twice. With a=3, b=0, c=0,
		 * d=1, a value of 2 becomes 6 and then 18, nine times the input, as a squared unit needs.
		 * A denominator within epsilon·0.0001 of zero gives NaN, and NaN then passes through the
		 * second step unchanged.
		 */
		public double convertValue(double value) {
			double e_u = d + c*value;
			double once;
			
			if (Math.abs(e_u) <= epsilon*0.0001) once = Double.NaN;
			else once = (b + a*value) / e_u;
			
			e_u = d + c*once;
			
			if (Math.abs(e_u) <= epsilon*0.0001) e_u = Double.NaN;
			else e_u = (b + a*once) / e_u;
			
			return e_u;
		}
	}
}
