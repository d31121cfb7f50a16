/*
 * Converts a WITSML trajectory part into a WDS directional set item and a list of WDS constant
 * items, all returned to the mapping engine in one collection. convertObject checks the input and
 * stores the source part, the contextual item and the sink repository in fields. init then builds
 * the target set item and swaps it into wdsDataItem, and process fills a WDSSet from the stations
 * and appends the trajectory constants. Because this state lives in fields, convertObject is
 * synchronized and reset clears it between conversions. Log headers are declared in a fixed order,
 * and each station frame writes its values by position in that same order.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSPns3Repository;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * This class handles conversions of WITSML trajectory objects to a WDSSet
 * and WDS constants.
 */
public class TrajectoryConverter extends ObjectConverter {

	/**
	 * The trajectory part being converted; set by convertObject and read by init, getWDSSet and
	 * getTrajectoryConstants.
	 */
	private WITSMLDocumentPart wobj = null;
	/**
	 * Starts as the container passed to convertObject, but init replaces it with the new set item,
	 * so process and later steps see the set item.
	 */
	private WDSDataItem wdsDataItem = null;
	/**
	 * May stay null when no connector is present; determineConvergenceAngle then yields NaN.
	 */
	private WDSRepository wdsRepository = null;
	/**
	 * Accumulates the set item and constants; this same collection is returned by convertObject
	 * and is emptied only by reset.
	 */
	private Collection<WDSDataItem> results = new Vector<WDSDataItem>();

	/**
	 * Type code that addConstant stores as the text "true" or "false".
	 */
	private static final int TYPE_BOOLEAN = 101; 

	/**
	 * SimpleDateFormat is not thread-safe, so getWDSDate synchronizes on this shared instance; it
	 * formats with the default locale and time zone.
	 */
	private static final SimpleDateFormat WDS_DATE_FORMAT = new SimpleDateFormat(
		"dd-MMM-yyyy HH:mm:ss"
	);

	/**
	 * Synchronized because every step communicates through instance fields; the returned
	 * collection holds the set item first, then any constants.
	 */
	public synchronized Collection<?> convertObject(Object obj, Object container) 
	throws MappingEngineException {
		
		// Resolve the object type.
		// --------------------------------------------------------------------
		
		try {
			// A failed cast, a null object and a part with another name all end in the same
			// exception.
			wobj = (WITSMLDocumentPart)obj;
			if(wobj == null || !"trajectory".equals(wobj.getName())) {
				throw new Exception();
			}
			
		} catch(Exception e) {
			throw new MappingEngineException(
				"TrajectoryConverter: Could not identify Trajectory object"
			);
		}
		
		// Resolve the container
		// --------------------------------------------------------------------
		
		try {
			// The container cast runs before the repository lookup, so when the cast fails
			// wdsDataItem keeps its earlier value, which is null after reset.
			wdsDataItem = (WDSDataItem)container;
			wdsRepository = (WDSPns3Repository)((WDSConnector)
				getMappingEngine().getSinkRepositoryConnector()
			).getRepository();

		} catch(Exception e) {
			
			String ermsg = wdsDataItem == null
				? "TrajectoryConverter: Could not identify contextual WDS object." 
				: "TrajectoryConverter: No WDS Repository could be obtained.";

			// Throws unless the container resolved and the repository stayed null; in that case
			// only a warning is printed and conversion goes on without a repository.
			if(wdsDataItem == null || wdsRepository != null) {
				throw new MappingEngineException(ermsg);

			} else {
				System.err.println("WARNING: Converting WITSML trajectories to WDS data with no connector present.");
			}
		}
		
		
		// init must run first: it replaces wdsDataItem with the set item that process uses as the
		// parent of the WDSSet.
		init();
		process();
		
		return results;
	}
	
	/**
	 * Checks only the runtime types; the part-name check happens in convertObject.
	 */
	public boolean canConvertObject(Object obj, Object dataItem) {
		if(obj == null || dataItem == null) {
			return false;
		}
		
		if(obj instanceof WITSMLDocumentPart && dataItem instanceof WDSDataItem) {
			return true;
		}
		
		return false;
	}
	
	public void reset(ObjectMappingEngine engine) {
		super.reset(engine);
		
		wobj = null;
		wdsDataItem = null;
		wdsRepository = null;
		results.clear();
	}
	
	private void init() throws MappingEngineException {
		WITSMLDocumentPart well = null;
		try {
			// The trajectory's grandparent part is taken as the well; any failure leaves it null,
			// and the wellbore fields are used instead.
			well = wobj.getParent().getParent();
		} catch(Exception e) {
		}
		
		// Determine well name into which to store data.
		
		String wwn = null;
		
		// For WELL or SET containers the name comes from the container; otherwise it is the well's
		// nameWell text, else its uidWell attribute, else the trajectory's nameWellbore text, else
		// its uidWellbore attribute.
		if(
			wdsDataItem.getDataType() == WDSDataItem.WELL  ||
			wdsDataItem.getDataType() == WDSDataItem.SET
		) {
			wwn = wdsDataItem.getWellName();
			
		} else {
			if(well != null) {
				try {
					wwn = well.getPart("nameWell").getTextdata();
					
				} catch(Exception x) {
					wwn = well.getAttribute("uidWell");
				}
				
			} else {
				// Fall back to the wellbore name or uid.
				try {
					wwn = wobj.getPart("nameWellbore").getTextdata();
					
				} catch(Exception wndx) {
					wwn = wobj.getAttribute("uidWellbore");
				}
			}
		}
		
		// A name found here is passed through WDSStringValidate; a null name stays null.
		wwn = wwn == null? null : WDSStringValidate.validateName(wwn, 2);
		
		// Always create well and set here.
		// --------------------------------------------------------------------
		
		String sn = null;
		SetData set = null;
		
		// Outside a SET container, a new DIRECTIONAL set is made and stamped with the current time
		// in whole seconds since the epoch; a SET container's own SetData and name are reused.
		if(wdsDataItem.getDataType() != WDSDataItem.SET) {
			set = new SetData();
			set.name = "DIRECTIONAL";
			set.dtm = (int)(System.currentTimeMillis()/1000);
		} else {
			set = (SetData)wdsDataItem.getDataObject();
		}
		
		sn = set.name;
		
		// The original container becomes the parent of the new set item, and its project and host
		// are copied.
		WDSDataItem dataItem = new WDSDataItem(
			"set", wdsDataItem.getProjName(),
			wdsDataItem.getHostName(), new String(wwn), 
			sn, "", wdsDataItem
		);
		dataItem.setDataObject(set);
	
		
		
		if(dataItem != null) {
			results.add(dataItem);
		}

		// From here on the original container is reachable only as the set item's parent.
		wdsDataItem = dataItem;
	}
	
	private void process() throws MappingEngineException {
		// Create the uninitialized WDSSet for writing.
		
		WDSSet wdsSet = getWDSSet(wobj);
		wdsDataItem.setDataObject2(wdsSet);

		// Overwrite is on if the system property is "true" (any case) or the engine reports it can
		// overwrite.
		boolean overwrite = 
			"true".equalsIgnoreCase(System.getProperty(
				"com.vallavio.aberdeen.interop.wds.overwrite"
			));
		
		wdsDataItem.setOverwrite(overwrite || getMappingEngine().overwriteable());

		// Any UpdateMode option forces overwrite, whatever the earlier flags say.
		Object mode = getMappingEngine().getOption("UpdateMode");
		mode = mode != null? (String)getMappingEngine().getOption("UpdateMode") : null;
		if(mode != null) {
			// Just overwrite it, ignoring the flag.
			wdsDataItem.setOverwrite(true);
		}
		
		// Constants are appended after the set item, so they follow it in the returned collection.
		Vector<WDSDataItem> constants = getTrajectoryConstants(wdsDataItem);
		if(constants != null) {
			results.addAll(constants);
		}
	}
	
	/**
	 * Reads stations from the wobj field; the parameter is used only for the debug dump.
	 */
	private WDSSet getWDSSet(WITSMLDocumentPart theTrajectory) 
	throws MappingEngineException {
		Collection<WITSMLDocumentPart> stations = null;
		
		try {
			stations = wobj.getParts("trajectoryStation");
		} catch(Exception x) {
		}
		
		if(stations == null || stations.size() == 0) {
			throw new MappingEngineException("No trajectory stations found");
		}
		
		WDSSet set = new WDSSet(wdsRepository, wdsDataItem);
		
		Iterator<WITSMLDocumentPart> I = stations.iterator();
		// The first station acts as the template: md, incl, azi and both displacements are looked
		// up only on it to decide which logs exist.
		WITSMLDocumentPart thisStation = I.hasNext()? I.next() : null;
		
		WITSMLDocumentPart md = null;
		WITSMLDocumentPart incl = null;
		WITSMLDocumentPart azi = null;
		WITSMLDocumentPart transOffXPart = null;
		WITSMLDocumentPart transOffYPart = null;
		boolean hasTransOff = false;
		String x = null;
		String y = null;
		boolean isTransOffFromDecimalLocation = false;
		boolean isTransOffFromIntegerLocation = false;
		
		// When a lookup throws, the catch reports the first of md, azi and incl that is still
		// null; if all three were found, conversion continues and displacements may be left unset.
		try {
			md = thisStation.getPart("md");
			incl = thisStation.getPart("incl");
			azi = thisStation.getPart("azi");
			transOffXPart = thisStation.getPart("dispNs");
			transOffYPart = thisStation.getPart("dispEw");
			
		} catch(Exception e) {
			if(md == null) {
				throw new MappingEngineException(
					"This trajectory does not contain any MD data."
				);
				
			} else if(azi == null) {
				throw new MappingEngineException(
					"This trajectory does not contain any Azimuth data."
				);
				
			} else if(incl == null) {
				throw new MappingEngineException(
					"This trajectory does not contain any Inclination data."
				);
			}	
		}
		
		// Displacement logs need both dispNs and dispEw on the first station.
		hasTransOff = transOffXPart != null && transOffYPart != null;
		
		// Determine if there is location data.
		
		try {
			// Coordinates on the first station set one flag; failing that, coordinates on the well
			// set the other. The flag chosen decides how X_LOCATION and Y_LOCATION are filled
			// later.
			x = thisStation.getPart("location").getPart("xCoord")
				.getTextdata();
			y = thisStation.getPart("location").getPart("yCoord")
				.getTextdata();
			
		} catch(Exception e) {
		}
		
		if(x != null && y != null) {
			isTransOffFromIntegerLocation = true;
		}
		
		else {
			try {
				WITSMLDocumentPart well = wobj.getParent().getParent();
				x = well.getPart("location").getPart("xCoord").getTextdata();
				y = well.getPart("location").getPart("yCoord").getTextdata();
				isTransOffFromDecimalLocation = true;

			} catch(Exception e) {
			}
		}
		
		// Offset and location logs exist only when displacements and some coordinate source are
		// both present.
		hasTransOff = hasTransOff && (
			isTransOffFromDecimalLocation || isTransOffFromIntegerLocation
		);
		
		WITSMLDocumentPart tvd = null;
		WITSMLDocumentPart dls = null;
		WITSMLDocumentPart rateTurn = null;
		WITSMLDocumentPart rateBuild = null;
		WITSMLDocumentPart vertSect = null;
		WITSMLDocumentPart nameTarget = null;
		
		// Scans from the first station onward until all six optional parts are found or stations
		// run out. An optional log is created if any station has the element, and the first one
		// found gives its unit. An exception silently ends the scan.
		try {
			WITSMLDocumentPart p = thisStation;
			do {
				if(tvd == null && p.hasPart("tvd")) {
					tvd = p.getPart("tvd");
				}
				if(dls == null && p.hasPart("dls")) {
					dls = p.getPart("dls");
				}
				if(rateTurn == null && p.hasPart("rateTurn")) {
					rateTurn = p.getPart("rateTurn");
				}
				if(rateBuild == null && p.hasPart("rateBuild")) {
					rateBuild = p.getPart("rateBuild");
				}
				if(vertSect == null && p.hasPart("vertSect")) {
					vertSect = p.getPart("vertSect");
				}
				if(nameTarget == null && p.hasPart("nameTarget")) {
					nameTarget = p.getPart("nameTarget");
				}
			} while(
				I.hasNext() &&
				(p = I.next()) != null &&
				(
					tvd == null || dls == null || rateTurn == null ||
					rateBuild == null || vertSect == null || nameTarget == null
				)
			);
		} catch(Exception e) {
		}
		
		// Header order is DEPTH, TVD?, DEVIATION, AZIMUTH, TYPE, STATUS, DATETIME, then XOFFSET,
		// YOFFSET, X_LOCATION, Y_LOCATION if present, then DLS?, TURN?, BUILD?, VERTICAL_SECTION?,
		// TARGET?. Frames rely on this order, so DEVIATION is index 1 without TVD and index 2 with
		// it.
		try {
			WDSSet.LogInfo info = set.createLog("DEPTH");
			
			info.setUnits(
				WITSMLToWDSEngine.convertUnitName(
					md.getAttribute("uom")
				)
			);
			info.setKind("REFERENCE");
			// Type 5 is used for numeric logs and type 1 for text logs, the same codes addConstant
			// uses for doubles and strings.
			info.setType(5);
			
			set.addLog(info);
			
			
			if(tvd != null) {
				info = set.createLog("TVD");
				info.setKind("DIRECTIONAL");
				info.setUnits(
					WITSMLToWDSEngine.convertUnitName(
						tvd.getAttribute("uom")
					)
				);
				info.setType(5);
				
				set.addLog(info);
			}
			
			info = set.createLog("DEVIATION");
			info.setUnits(
				WITSMLToWDSEngine.convertUnitName(
					incl.getAttribute("uom")
				)
			);
			info.setType(5);
			info.setKind("DIRECTIONAL");
			
			set.addLog(info);
			
			info = set.createLog("AZIMUTH");
			info.setUnits(
				WITSMLToWDSEngine.convertUnitName(
					azi.getAttribute("uom")
				)
			);
			info.setType(5);
			info.setKind("DIRECTIONAL");
			
			set.addLog(info);
			
			info = set.createLog("TYPE");
			info.setType(1);
			info.setSamplingType(1);
			info.setDirection(0);
			info.setRepeat(14);
						
			set.addLog(info);
			
			info = set.createLog("STATUS");
			info.setType(1);
			info.setSamplingType(1);
			info.setDirection(0);
			info.setRepeat(9);
						
			set.addLog(info);
			
			info = set.createLog("DATETIME");
			info.setType(1);
			info.setSamplingType(1);
			info.setDirection(0);
			info.setRepeat(21);
						
			set.addLog(info);
			
			if(hasTransOff) {
				String xUnit = null;
				String yUnit = null;
				
				try {
					// X takes its unit from dispEw and Y from dispNs; if the lookup fails, the
					// units stay null.
					xUnit = WITSMLToWDSEngine.convertUnitName(
						thisStation.getPart("dispEw").getAttribute("uom")
					);
					yUnit = WITSMLToWDSEngine.convertUnitName(
						thisStation.getPart("dispNs").getAttribute("uom")
					);
					
				} catch(Exception ee) {
				}
				
				info = set.createLog("XOFFSET");
				info.setUnits(xUnit);
				info.setSamplingType(1);
				info.setKind("DIRECTIONAL");
				info.setType(5);
				
				set.addLog(info);
				
				info = set.createLog("YOFFSET");
				info.setUnits(yUnit);
				info.setSamplingType(1);
				info.setKind("DIRECTIONAL");
				info.setType(5);
				
				set.addLog(info);
				
				info = set.createLog("X_LOCATION");
				info.setUnits(xUnit);
				info.setSamplingType(1);
				info.setKind("DIRECTIONAL");
				info.setType(5);
				
				set.addLog(info);
				
				info = set.createLog("Y_LOCATION");
				info.setUnits(yUnit);
				info.setSamplingType(1);
				info.setKind("DIRECTIONAL");
				info.setType(5);
				
				set.addLog(info);
			}
			
			if(dls != null) {
				info = set.createLog("DLS");
				info.setUnits(
					WITSMLToWDSEngine.convertUnitName(
						dls.getAttribute("uom")
					)
				);
				info.setSamplingType(1);
				info.setType(5);
				
				set.addLog(info);
			}
			
			if(rateTurn != null) {
				info = set.createLog("TURN");
				info.setUnits(
					WITSMLToWDSEngine.convertUnitName(
						rateTurn.getAttribute("uom")
					)
				);
				info.setSamplingType(1);
				info.setType(5);
				
				set.addLog(info);
			}
			
			if(rateBuild != null) {
				info = set.createLog("BUILD");
				info.setUnits(
					WITSMLToWDSEngine.convertUnitName(
						rateBuild.getAttribute("uom")
					)
				);
				info.setSamplingType(1);
				info.setType(5);
				
				set.addLog(info);
			}
			
			if(vertSect != null) {
				info = set.createLog("VERTICAL_SECTION");
				info.setUnits(
					WITSMLToWDSEngine.convertUnitName(
						vertSect.getAttribute("uom")
					)
				);
				info.setSamplingType(1);
				info.setType(5);
				
				set.addLog(info);
			}
			
			if(nameTarget != null) {
				info = set.createLog("TARGET");
				info.setType(1);
				info.setSamplingType(1);
				info.setDirection(0);
				info.setRepeat(51);

				set.addLog(info);
			}
		}
		catch(Exception e) {
			throw new MappingEngineException("Unable to create log headers");
		}
		
		I = stations.iterator();
		WDSSet.LogFrameWalker walker = set.newFrameWalker(false);
		
		// Holds the MD of the last accepted station, and a station whose MD compares exactly equal
		// is skipped with a warning. Only consecutive repeats are caught: MDs 100, 100, 200 drop
		// the second 100, while 100, 200, 100 keep all three.
		double theIgnoredDepth = Double.NaN;
		
		while(I.hasNext()) {
			thisStation = I.next();
			
			walker.nextFrame();
			
			int logsIndex = 0;
			
			double depth = Double.NaN;
			
			// Check for duplicate stations
			try {
				// A missing or unparsable md on any station aborts the whole conversion.
				depth = Double.parseDouble(thisStation.getPart("md").getTextdata());

				if(!Double.isNaN(theIgnoredDepth) && Double.compare(theIgnoredDepth, depth) == 0) {
					String uom = thisStation.getPart("md").getAttribute("uom");
					getWarnings().add(
						"Duplicate Station at depth " + depth + uom + 
						"discarded." 
					);
					continue;
				}

			} catch(Exception e) {
				throw new MappingEngineException("An error occurred parsing MD data");
			}
			
			theIgnoredDepth = depth;
			
			walker.setLogDoubleValue(logsIndex++, depth);
			
			
			// A missing tvd on a station is written as NaN and logged, so the later columns keep
			// their positions.
			if(tvd != null) {
				double ftvd = Double.NaN;
				try {
					ftvd = 
						Double.parseDouble(thisStation.getPart("tvd").getTextdata());
				} catch (Exception nfe) {
					InteropLogger.logMessage(
						getClass(),
						Level.ERROR,
						"Attempted to Parse Empty <tvd/> element in Trajectory",
						nfe
					);
				}
				
				walker.setLogDoubleValue(logsIndex++, ftvd);
			}
			
			// incl and azi are required on every station. type and status are written only when
			// present, but the index still advances past them.
			try {
				
				walker.setLogDoubleValue(
					logsIndex++,
					Double.parseDouble(
						thisStation.getPart("incl").getTextdata()
					)
				);
				
				walker.setLogDoubleValue(
					logsIndex++,
					Double.parseDouble(
						thisStation.getPart("azi").getTextdata()
					)
				);
				
				if(thisStation.hasPart("typeTrajStation")) {
					walker.setLogStringValue(
						logsIndex, 
						thisStation.getPart("typeTrajStation").getTextdata()
					);
				}
				logsIndex++;
				
				if(thisStation.hasPart("statusTrajStation")) {
					walker.setLogStringValue(
						logsIndex,
						thisStation.getPart("statusTrajStation").getTextdata()
					);
				}
			}
			catch(Exception e) {
				throw new MappingEngineException("An error occurred converting trajectory data");
			}
			
			// The date comes from the station's dTimStn, else the trajectory's dTimTrajStart; a
			// parse failure leaves it blank. The increment inside the try moves the index from
			// STATUS to DATETIME.
			String datetime = null;
			try {
				logsIndex++;
				
				if(thisStation.hasPart("dTimStn")) {
					datetime = getWDSDate(
						WITSMLTools.getTimestamp(
						thisStation.getPart("dTimStn").getTextdata()
					));
					
				} else if(wobj.hasPart("dTimTrajStart")) {
					datetime = getWDSDate(
						WITSMLTools.getTimestamp(
						wobj.getPart("dTimTrajStart").getTextdata()
					));
				}
			}catch(Exception e) {
				
			}
			
			if(datetime != null) {
				walker.setLogStringValue(
					logsIndex, 
					datetime
				);
			}
			logsIndex++;
			
			// When offset headers exist but a station lacks a displacement, four columns are
			// skipped. If a displacement fails to parse, the rest of this frame is left unwritten
			// and the loop moves on to the next station.
			if(hasTransOff && thisStation.hasPart("dispNs") &&
			thisStation.hasPart("dispEw")) {
				
				double transOffX = Double.NaN;
				double transOffY = Double.NaN;
				
				try {
					transOffX = Double.parseDouble(
						thisStation.getPart("dispEw").getTextdata()
					);
					
					transOffY = Double.parseDouble(
						thisStation.getPart("dispNs").getTextdata()
					);
				}
				catch(Exception e) {
					continue;
				}
				
				walker.setLogDoubleValue(
					logsIndex++,
					transOffX
				);
				
				walker.setLogDoubleValue(
					logsIndex++,
					transOffY
				);
				
				// Location comes from the station's own coordinates, falling back to the x and y
				// strings captured from the first station.
				if(isTransOffFromIntegerLocation) {
					double locX = Double.NaN;
					double locY = Double.NaN;
					
					try {
						locX = Double.parseDouble(
							thisStation.getPart("location").getPart("xCoord")
								.getTextdata()
						);
				
						locY = Double.parseDouble(
							thisStation.getPart("location").getPart("yCoord")
								.getTextdata()
						);
						}catch(Exception e) {
						try{
							locX = Double.parseDouble(x);
							locY = Double.parseDouble(y);
							}catch(Exception ex){
							throw new MappingEngineException("An error occurred parsing xCoord/yCoord data");
							}
						}
						walker.setLogDoubleValue(
							logsIndex++,
							locX
						);
				
						walker.setLogDoubleValue(
							logsIndex++,
							locY
						);
				}
				
				else if (isTransOffFromDecimalLocation) {
					// The angle goes to Math.sin and Math.cos as radians. It stays 0 only if the
					// lookup throws; a missing constant gives NaN, which makes both locations NaN.
					double angle = 0;
					try {
						angle = determineConvergenceAngle();
					} catch(Exception ignore) {
					}
					
					double sin = Math.sin(angle);
					double cos = Math.cos(angle);
					
					// rotX is a temporary because the Y formula needs the unrotated X. With angle
					// 0, dispEw 10, dispNs 20 and well coordinates 1000 and 5000, the locations
					// come out as 1010 and 5020.
					double rotX = (transOffX * cos) - (transOffY * sin);
					transOffY = (transOffX * sin) + (transOffY * cos);
					transOffX = rotX;
					
					double offX = Double.NaN;
					double offY = Double.NaN;
					
					try {
						offX = transOffX + Double.parseDouble(x);
						offY = transOffY + Double.parseDouble(y);
					}
					catch(Exception e) {
						throw new MappingEngineException("An error occurred parsing well xCoord/yCoord data");
					}
					
					walker.setLogDoubleValue(
						logsIndex++,
						offX
					);
					
					walker.setLogDoubleValue(
						logsIndex++,
						offY
					);
				}
			} else if(hasTransOff) {
				logsIndex += 4;
			}
			
			// Each optional column gets NaN when the station's value is missing or unparsable.
			if(dls != null) {
				double dl = Double.NaN;
				try {
					dl = Double.parseDouble(
						thisStation.getPart("dls").getTextdata()
					);
				}
				catch(Exception e) {
				}
				
				walker.setLogDoubleValue(logsIndex++, dl);
			}
			
			if(rateTurn != null) {
				double rt = Double.NaN;
				try {
					rt = Double.parseDouble(
						thisStation.getPart("rateTurn").getTextdata()
					);
				}
				catch(Exception e) {
				}
				
				walker.setLogDoubleValue(logsIndex++, rt);
			}
			
			if(rateBuild != null) {
				double rb = Double.NaN;
				try {
					rb = Double.parseDouble(
						thisStation.getPart("rateBuild").getTextdata()
					);
				}
				catch(Exception e) {
				}
				
				walker.setLogDoubleValue(logsIndex++, rb);
			}
			
			if(vertSect != null) {
				double vs = Double.NaN;
				try {
					vs = Double.parseDouble(
						thisStation.getPart("vertSect").getTextdata()
					);
				}
				catch(Exception e) {
				}
				
				walker.setLogDoubleValue(logsIndex++, vs);
			}
			
			// The target text is written only when present, but its column index is always
			// advanced.
			if(nameTarget != null) {
				String target = null;
				try {
					target = thisStation.getPart("nameTarget").getTextdata();
				}
				catch(Exception e) {
				}
				
				if(target != null) {
					walker.setLogStringValue(logsIndex, target);
				}
				
				logsIndex++;
			}
		}
		
		// With the debug property set, the trajectory is dumped as XML to a file in the path
		// property (default "."). The prefix comes from the set, else the FragmentHashCode option,
		// else this converter's hashCode, and is stored on the set so later dumps share it.
		if(Boolean.getBoolean("com.vallavio.aberdeen.interop.wds.WDSSet.debug")) {
			
			String log_path = System.getProperty(
				"com.vallavio.aberdeen.interop.wds.WDSSet.path", "."
			);
			
			PrintWriter debugWriter = null;
			
			try {
				String log_name = set.getFilePrefix();
				if(log_name == null) {
					String fragHC = (String)getMappingEngine().getOption("FragmentHashCode");
					if(fragHC != null) {
						log_name = "log_" + fragHC + "_";
					}
					else {
						log_name = "log_" + hashCode() + "_";
					}
					
					set.setFilePrefix(log_name);
				}
				
				String file = log_path + "/" + log_name + 
					WDSSet.getNextFileNumber() + ".xml";
				
				PrintStream os = new PrintStream(new FileOutputStream(file));
				debugWriter = new PrintWriter(os);
				
				WITSMLDocumentPart.write(
					theTrajectory, null, debugWriter, false, false, true
				);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (debugWriter != null) {
					try {
						debugWriter.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		return set;
	}
	
	/**
	 * Returns null only when no trajectory is held. CONV_ANGLE comes first, then one item for each
	 * optional element present. An exception stops further additions and logs a warning, but items
	 * already added are kept.
	 */
	public Vector<WDSDataItem> getTrajectoryConstants(WDSDataItem item) {

		if (wobj == null) {
			return null;
		}
		
		int time = (int) (System.currentTimeMillis() / 1000);
		Property[] props = new Property[0];
		
		ConstantData cdata = null;
		Vector<WDSDataItem> result = new Vector<WDSDataItem>();

		try {

			// The convergence angle is read from the WELL_HEADER constants.

			double angle = Double.NaN;
			// CONV_ANGLE is always emitted, holding NaN when no repository or stored value exists.
			angle = determineConvergenceAngle();

			cdata = new ConstantData(
				"CONV_ANGLE", "",
				"DIRECTIONAL", 5,
				1, WDSConstants.getBytes(angle),
				"", time, item.getProjName(), props
			);

			WDSDataItem const0 = new WDSDataItem("constant",
					item.getProjName(), item.getHostName(),
					item.getWellName(), item.getSetName(),
					"", item);

			const0.setDataObject(cdata);

			result.add(const0);
			
			// Each addConstant call adds an item only if the trajectory has that child part and
			// the repository check allows it.
			addConstant(
				1, item, wobj,
				"dTimTrajStart", "START_DATE", "Measurement Start Time", result
			);
			
			addConstant(
				1, item, wobj,
				"dTimTrajEnd", "END_DATE", "Measurement End Time", result
			);
			
			addConstant(
				TYPE_BOOLEAN, item, wobj,
				"memory", "MEMORY", "", result
			);
			
			
			addConstant(
				TYPE_BOOLEAN, item, wobj,
				"finalTraj", "FINAL_TRAJECTORY", "", result
			);
			
			
			addConstant(
				TYPE_BOOLEAN, item, wobj,
				"definitive", "DEFINITIVE", "", result
			);
			
			
			addConstant(
				1, item, wobj,
				"aziRef", "NORTH_REF", "North Reference", result
			);
			
			
			addConstant(
				1, item, wobj,
				"serviceCompany", "SERVICE_COMPANY", "", result
			);
			
			addConstant(
				5, item, wobj,
				"magDeclUsed", "MAGNETIC_DECL", "Magnetic Declination", result
			);
			
			addConstant(
				5, item, wobj,
				"gridCorUsed", "GRID_COR_USED", "", result
			);
			
			addConstant(
				5, item, wobj,
				"aziVertSect", "AZI_VERT_SECTION", "", result
			);
			
			addConstant(
				5, item, wobj,
				"dispNsVertSectOrig", "DISP_NS_VERT_SECT_ORIG", "", result
			);
			
			addConstant(
				5, item, wobj,
				"dispEwVertSectOrig", "DISP_EW_VERT_SECT_ORIG", "", result
			);
			
			addConstant(
				1, item, wobj,
				"serviceCompany", "SERVICE_COMPANY", "", result
			);
		}

		catch (Exception e) {
			InteropLogger.getLogger(TrajectoryConverter.class).warn(
				"Failed to store trajectory constant data", e);
		}

		return result;
	}
	
	/**
	 * The repository is taken through the base class's engine field and cast the same way as in
	 * convertObject.
	 */
	private void addConstant(
		int type, WDSDataItem item, WITSMLDocumentPart document,
		String qname, String constantName, String comment,
		Vector<WDSDataItem> result) throws Exception {
		
		boolean overwrite = getMappingEngine().overwriteable();
		
		WDSPns3Repository repo = (WDSPns3Repository)
			((WDSConnector)engine.getSinkRepositoryConnector()).getRepository();
		
		if(document.hasPart(qname)) {				
			ConstantData r = new ConstantData();
			
			WITSMLDocumentPart target = document.getPart(qname);

			r.comment = comment;
			r.dtm = (int) (System.currentTimeMillis() / 1000);
			r.kind = "";
			r.name = constantName;
			r.project = wdsDataItem.getProjName();
			r.properties = new Property[0];
			r.type = type;
			r.units = "";
				
			// Type 1 stores the text with repeat set to its length. Boolean keeps only a
			// case-insensitive "true", so "TRUE" becomes "true" and "yes" becomes "false". Type 3
			// lets NumberFormatException propagate, and type 5 maps unparsable text to NaN.
			if(target.getTextdata() != null) {
				switch(type) {
					case 1: {
						r.value = WDSConstants.getBytes(
							target.getTextdata()
						);
						
						r.repeat = target.getTextdata().length();
						break;
					}
					case TYPE_BOOLEAN: {
						String v = Boolean.toString(
							Boolean.parseBoolean(target.getTextdata())
						);
						
						r.value = WDSConstants.getBytes(v);
						r.repeat = v.length();
						break;
					}
					case 3: {
						r.value = WDSConstants.getBytes(
							Integer.parseInt(target.getTextdata())
						);
						
						r.repeat = 1;
						break;
					}
					case 5: {
						try {
							r.value = WDSConstants.getBytes(
								Double.parseDouble(target.getTextdata())
							);
						}
						catch(NumberFormatException ignore) {
							r.value = WDSConstants.getBytes(Double.NaN);
						}
						
						r.repeat = 1;
						break;
					}
					default: {
						throw new Exception("Invalid constant type");
					}
				}
			}
			
			else {
				// With no text, types 1, boolean and 3 leave the value unset, and type 5 stores
				// NaN with repeat 1.
				switch(type) {
					case 1: 
					case TYPE_BOOLEAN:
					case 3: {
						break;
					}
					case 5: {
						r.value = type == 1 ? 
							WDSConstants.getBytes("") :
							WDSConstants.getBytes(Double.NaN);
						
						r.repeat = type == 1 ?
							"".length() : 1;
						break;
					}
					default: {
						throw new Exception("Invalid constant type");
					}
				}
			}
			
			WDSDataItem const0 = new WDSDataItem("constant",
					item.getProjName(), item.getHostName(),
					item.getWellName(), item.getSetName(),
					"", item);

			const0.setDataObject(r);
			
			// The constant is added when it is new, or when it exists and the engine allows
			// overwriting; since && binds tighter than ||, this reads as (exists && overwrite) ||
			// !exists.
			boolean exists = repo.canFind(const0);
			
			if(exists && overwrite || !exists) {
				result.add(const0);
			}
		}
	}
	
	/**
	 * Returns "" on failure; the caller writes any non-null result, so an empty string ends up in
	 * the DATETIME column.
	 */
	private String getWDSDate(long dtm) {
		try {
			synchronized (WDS_DATE_FORMAT) {
				return WDS_DATE_FORMAT.format(new Date(dtm));
			}
		}
		catch(Exception e) {	
		}
		
		return "";
	}
	
	/**
	 * Looks up CONV_ANGLE under WELL_HEADER for the well of wdsDataItem, which after init is the
	 * set item's well name. Returns NaN without a repository or a stored value; a non-Double value
	 * throws a ClassCastException.
	 */
	private final double determineConvergenceAngle() throws Exception {
		double ret = Double.NaN;
		
		if(wdsRepository != null) {
			Double result = (Double)wdsRepository.getConstantValue(
				wdsDataItem.getWellName(), "WELL_HEADER", "CONV_ANGLE"
			);
			
			if(result != null) {
				ret = result;
			}
		}
		
		return ret;
	}
}
