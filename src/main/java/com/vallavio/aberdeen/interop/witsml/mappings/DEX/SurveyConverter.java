/*
 * Converts a DEX survey into a WITSML "trajectorys" document that holds one trajectory with its
 * stations. convertObject first runs the superclass conversion. It then calls
 * convertSurveyStations, which builds one station element per STATION child and records the
 * smallest and largest measured depth in fields. Only after that does convertSurvey write the
 * trajectory header, which needs those depth bounds and the first and last station times, so the
 * two steps must run in that order. extractUids fills the wellbore and trajectory identifiers, and
 * reset clears them and the depth bounds between objects. MAP_NAMES drives the copying of numeric
 * station attributes and their unit conversion.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * DEX survey to WITSML trajectory converter.
 * 
 */
public class SurveyConverter extends DEXConverter
{
	private static final String BO_SURVEY = "Survey";
	private static final String INST_SURVEY = "SURVEY";
	
	/**
	 * Set to uidWell by extractUids when still null.
	 */
	private String   uidWellbore = null;
	private String   uidTraj = null;
	/**
	 * NaN means no station has been seen yet; convertSurvey then omits mdMn and mdMx.
	 */
	private double   stationMDMin = Double.NaN;
	private double   stationMDMax = Double.NaN;

	/**
	 * Each row holds the DEX attribute, the WITSML element and the target unit. Row order matters:
	 * convertSurveyStations treats index 0 as MD, which is required, and index 1 as TVD, and it
	 * uses the row index to cache that column's converter.
	 */
	private static String[][] MAP_NAMES = {
	    // DEX             WITSML            UOM
		{ "MD",            "md",        "m" },
		{ "TVD",           "tvd",       "m" },
		{ "INCLINATION",   "incl",      "dega" },
		{ "AZIMUTH",       "azi",       "dega" },
		{ "NORTH",         "dispNs",    "m" },
		{ "EAST",          "dispEw",    "m" },
		{ "DLS",           "dls",       "dega/30m" },
		{ "TURN",          "rateTurn",  "dega/m" },
		{ "BUILD-UP-RATE", "rateBuild", "dega/m" }
	};
	private static final int MAP_NAMES_COUNT = MAP_NAMES.length;

	@Override
	public String getBusinessObjectName()
	{
		return BO_SURVEY;
	}
	
	@Override
	public String getInstanceObjectName() {
		return INST_SURVEY;
	}	
	
	@Override
	public Collection convertObject(Object obj, Object ctx) throws MappingEngineException
	{
		Collection ret = super.convertObject(obj, ctx);
		
		// Java evaluates the arguments first, so the stations are built and the depth bounds set
		// before convertSurvey runs.
		convertSurvey(ret, convertSurveyStations());
		
		return ret;
	}
	
	@Override
	protected void extractUids() {
		super.extractUids();
		
		if (uidWellbore == null)
			uidWellbore = uidWell;
		
		// The NAME attribute becomes the trajectory uid; it falls back to an empty string so uid
		// attributes and name elements never receive null.
		uidTraj = (String) dex.getAttribute("NAME");
		if (uidTraj == null)
			uidTraj = "";
	}
	
	private void convertSurvey(Collection ret, Vector stations) throws MappingEngineException {
		try {
			// The witsml field is replaced by a new trajectory element, wrapped in a trajectorys
			// element that is added to ret at the end.
			witsml = new WITSMLDocumentPart("trajectory");
			WITSMLDocumentPart trajs = new WITSMLDocumentPart("trajectorys");
			trajs.addPart(witsml);
			
			witsml.setAttribute("uidWell", uidWell);
			witsml.setAttribute("uidWellbore", uidWellbore);
			// is120 uses uidTraj and uidSource, while is131 uses a single uid; if neither flag is
			// set, no trajectory uid is written.
			if (is120) {
				witsml.setAttribute("uidTraj", uidTraj);
				witsml.setAttribute("uidSource", uidSource);
			}
			else if (is131)
				witsml.setAttribute("uid", uidTraj);

			witsml.addPart(new WITSMLDocumentPart("nameWell", uidWell));
			witsml.addPart(new WITSMLDocumentPart("nameWellbore", uidWellbore));
			
			if (is120)
				witsml.addPart(new WITSMLDocumentPart("nameTraj", uidTraj));
			else if (is131)
				witsml.addPart(new WITSMLDocumentPart("name", uidTraj));
			
			int count = stations.size();
			// Start and end times come from the first and last stations in iteration order, not
			// the earliest and latest dates. Every station carries dTimStn, because
			// convertSurveyStations always adds it.
			if (count > 0) {
				WITSMLDocumentPart firstStation = (WITSMLDocumentPart) stations.get(0);
				WITSMLDocumentPart lastStation = (WITSMLDocumentPart) stations.get(count-1);
				
				WITSMLDocumentPart firstEntry = firstStation.getPart("dTimStn");
				WITSMLDocumentPart lastEntry = lastStation.getPart("dTimStn");
				
				witsml.addPart(new WITSMLDocumentPart("dTimTrajStart", firstEntry.getTextdata()));
				witsml.addPart(new WITSMLDocumentPart("dTimTrajEnd", lastEntry.getTextdata()));
			}
			
			if (!Double.isNaN(stationMDMin)) {
				WITSMLDocumentPart stationMDMinXML = new WITSMLDocumentPart("mdMn", Double.toString(stationMDMin));
				stationMDMinXML.setAttribute("uom", "m");
				witsml.addPart(stationMDMinXML);
			}
			
			if (!Double.isNaN(stationMDMax)) {
				WITSMLDocumentPart stationMDMaxXML = new WITSMLDocumentPart("mdMx", Double.toString(stationMDMax));
				stationMDMaxXML.setAttribute("uom", "m");
				witsml.addPart(stationMDMaxXML);
			}
			
			DEXToWITSMLEngine me = (DEXToWITSMLEngine) getMappingEngine();
			
			// The vertical-section angle and origin are optional; each one present is converted
			// from its field's unit to dega or m.
			Double d = (Double) dex.getAttribute("VS-ANGLE");
			if (d != null) {
				double dd = d.doubleValue();
				UnitConverter unit = me.getUnitConverter(dex.getObjectDescription().getFieldDescription("VS-ANGLE").getUnit(), "dega");

				dd = unit.convertValue(dd);
				WITSMLDocumentPart angle = new WITSMLDocumentPart("aziVertSect", Double.toString(dd));
				angle.setAttribute("uom", "dega");
				witsml.addPart(angle);
			}
			
			d = (Double) dex.getAttribute("VS-NORTH");
			if (d != null) {
				double dd = d.doubleValue();
				UnitConverter unit = me.getUnitConverter(dex.getObjectDescription().getFieldDescription("VS-NORTH").getUnit(), "m");

				dd = unit.convertValue(dd);
				WITSMLDocumentPart north = new WITSMLDocumentPart("dispNsVertSectOrig", Double.toString(dd));
				north.setAttribute("uom", "m");
				witsml.addPart(north);
			}
			
			d = (Double) dex.getAttribute("VS-EAST");
			if (d != null) {
				double dd = d.doubleValue();
				UnitConverter unit = me.getUnitConverter(dex.getObjectDescription().getFieldDescription("VS-EAST").getUnit(), "m");
				
				dd = unit.convertValue(dd);
				WITSMLDocumentPart east = new WITSMLDocumentPart("dispEwVertSectOrig", Double.toString(dd));
				east.setAttribute("uom", "m");
				witsml.addPart(east);
			}
			
			// TRUE, MAGNETIC and GRID are matched without regard to case after trimming; for
			// example " magnetic " becomes "magnetic north" under is131. Any other value is
			// written trimmed but otherwise unchanged.
			String ref = (String) dex.getAttribute("AZIMUTH-REFERENCE");
			if (ref != null) {
				ref = ref.trim();
				if (is120) {
					if (ref.equalsIgnoreCase("TRUE"))
						ref = "True north";
					else if (ref.equalsIgnoreCase("MAGNETIC"))
						ref = "Magnetic north";
					else if (ref.equalsIgnoreCase("GRID"))
						ref = "Grid north";
				}
				else if (is131) {
					if (ref.equalsIgnoreCase("TRUE"))
						ref = "true north";
					else if (ref.equalsIgnoreCase("MAGNETIC"))
						ref = "magnetic north";
					else if (ref.equalsIgnoreCase("GRID"))
						ref = "grid north";
				}
			}
			// A missing reference defaults to "True north" under is120 and to "unknown" otherwise.
			if (ref == null) {
				if (is120)
					ref = "True north";
				else
					ref = "unknown";
			}
			witsml.addPart(new WITSMLDocumentPart("aziRef", ref));
			
			// Stations are appended after all header elements.
			witsml.addParts("trajectoryStation", stations);
			ret.add(trajs);
		}
		catch(Exception e) {
			throw new MappingEngineException("Error occurred while constructing Trajectory", e);
		}
	}
	
	private Vector convertSurveyStations() throws MappingEngineException {
		Vector stationsAsWITSML = null;
		
		try {
			DEXToWITSMLEngine me = (DEXToWITSMLEngine) getMappingEngine();
			// Children count as stations only when their description is this exact STATION
			// description.
			ObjectDescription stationOD = dex.getObjectDescription().getChild("STATION");
			
			Iterator iter = dex.getChildIterator();
			ObjectInstance inst;
			WITSMLDocumentPart stationAsWITSML;
	
			double prevMD = Double.NaN;
			double prevTVD = Double.NaN;
			String tieFlag;
			String tieFlagUOM;
			char tieChar;
			
			double mdVal;
			double tvdVal;
			Date   monitor;
			Date   inst_date;
			int    rank = 0;
			double d;
			Double dataAt;
			
			// A single timestamp, taken once, is used for every station without a DATE, so all
			// undated stations share the same time.
			monitor = new Date();
			stationsAsWITSML = new Vector(dex.getChildCount());
	
			UnitConverter unit[] = new UnitConverter[MAP_NAMES.length];
			while(iter.hasNext()) {
				inst = (ObjectInstance) iter.next();
				
				if (inst.getObjectDescription() == stationOD) {
					stationAsWITSML = new WITSMLDocumentPart("trajectoryStation");
	
					stationAsWITSML.setAttribute("uidWell", uidWell);
					stationAsWITSML.setAttribute("uidWellbore", uidWellbore);
					stationAsWITSML.addPart(new WITSMLDocumentPart("nameWell", uidWell));
					stationAsWITSML.addPart(new WITSMLDocumentPart("nameWellbore", uidWellbore));
					
					if (is120) {
						stationAsWITSML.setAttribute("uidTraj", uidTraj);
						// Station uids join the trajectory uid and a 0-based rank counted over
						// stations only; for example "S1_0", then "S1_1".
						stationAsWITSML.setAttribute("uidTrajStn", uidTraj+"_"+rank);
						stationAsWITSML.setAttribute("uidSource", uidSource);						
						stationAsWITSML.addPart(new WITSMLDocumentPart("nameTraj", uidTraj));
					}
					else if (is131) {
						stationAsWITSML.setAttribute("uidTrajectory", uidTraj);
						stationAsWITSML.setAttribute("uid", uidTraj+"_"+rank);
						stationAsWITSML.addPart(new WITSMLDocumentPart("nameTrajectory", uidTraj));
					}
					
					inst_date = (Date) inst.getAttribute("DATE");
					if (inst_date == null)
						inst_date = monitor;
	
					stationAsWITSML.addPart(new WITSMLDocumentPart("dTimStn", WITSMLTools.getWITSMLDate(inst_date)));
	
					tieFlag = is120 ? "Unknown" : "unknown";
					// A TIE-IN value whose first non-blank character is y or Y marks a tie-in
					// point. A blank value makes charAt throw, and the catch below wraps that
					// exception.
					tieFlagUOM = (String) inst.getAttribute("TIE-IN");
					if (tieFlagUOM != null) {
						tieChar = tieFlagUOM.trim().charAt(0);
						if (tieChar == 'y' || tieChar == 'Y') {
							tieFlag = is120 ? "TieInPoint" : "tie in point";
						}
					}
					stationAsWITSML.addPart(new WITSMLDocumentPart("typeTrajStation", tieFlag));
					
					mdVal = Double.NaN;
					tvdVal = Double.NaN;
					
					// Converters are cached per column from the first station that has the value,
					// so the unit of that station's field is applied to all later ones. A station
					// without an MD aborts the whole conversion.
					for(int i=0; i<MAP_NAMES_COUNT; ++i) {
						dataAt = (Double) inst.getAttribute(MAP_NAMES[i][0]);
						if (dataAt != null) {
							double value = dataAt.doubleValue();
							if (unit[i] == null)
								unit[i] = me.getUnitConverter(stationOD.getFieldDescription(MAP_NAMES[i][0]).getUnit(), MAP_NAMES[i][2]);
								
							value = unit[i].convertValue(value);
	
							WITSMLDocumentPart dex2witsml = new WITSMLDocumentPart(MAP_NAMES[i][1], Double.toString(value));
					        dex2witsml.setAttribute("uom", MAP_NAMES[i][2]);
	
					        stationAsWITSML.addPart(dex2witsml);
					        if (i == 0)
					        	mdVal = value;
					        else if (i == 1)
					        	tvdVal = value;
						}
						else if (i == 0)
							throw new MappingEngineException("Station " + rank + " does not have an MD");
					}
					
					// The first station sets both bounds; later stations widen them. mdVal is set
					// here because a missing MD throws above.
					if (Double.isNaN(stationMDMin) || Double.isNaN(stationMDMax)) {
						stationMDMin = mdVal;
						stationMDMax = mdVal;
					}
					else {
						if (mdVal > stationMDMax)
							stationMDMax = mdVal;
						if (mdVal < stationMDMin)
							stationMDMin = mdVal;
					}
					
					// Deltas are taken against the previous station; for example a previous MD of
					// 1000 and an MD of 1030 give an mdDelta of 30. A station without TVD leaves
					// prevTVD as NaN, so the next station gets no tvdDelta.
					if (!Double.isNaN(prevMD) && !Double.isNaN(mdVal)) {
						d = mdVal - prevMD;
						WITSMLDocumentPart dex2witsml = new WITSMLDocumentPart("mdDelta", Double.toString(d));
				        dex2witsml.setAttribute("uom", "m");
				        stationAsWITSML.addPart(dex2witsml);						
					}
	
					if (!Double.isNaN(prevTVD) && !Double.isNaN(tvdVal)) {
						d = tvdVal - prevTVD;
						WITSMLDocumentPart dex2witsml = new WITSMLDocumentPart("tvdDelta", Double.toString(d));
				        dex2witsml.setAttribute("uom", "m");
				        stationAsWITSML.addPart(dex2witsml);						
					}
					
					// The tool code is written as a string only when the attribute is present.
					String toolCode = inst.getAttributeAsString("TOOLCODE");
					if (toolCode != null)
						stationAsWITSML.addPart(new WITSMLDocumentPart("modelToolError", toolCode));
					
					stationsAsWITSML.add(stationAsWITSML);
					prevMD = mdVal;
					prevTVD = tvdVal;
					++rank;
				}
			}
		}
		catch(Exception e) {
			// Any failure, including a missing MD, is wrapped into one MappingEngineException.
			throw new MappingEngineException("Error occurred while constructing Trajectory Stations", e);
		}
		return stationsAsWITSML;
	}
	
	@Override
	public void reset(ObjectMappingEngine me)
	{
		// Clears the identifiers and depth bounds so values from a previous survey do not carry
		// over into the next one.
		super.reset(me);
		
		uidWellbore = null;
		uidTraj = null;
		stationMDMin = Double.NaN;
		stationMDMax = Double.NaN;
	}
}
