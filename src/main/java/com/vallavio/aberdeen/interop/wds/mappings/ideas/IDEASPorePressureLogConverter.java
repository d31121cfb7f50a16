/*
 * Converts an IDEAS pore pressure log, or the entity that owns it, into three WDS items: a set
 * named PORE_PRESSURE, a UID constant holding the log's key string, and a CREATED_BY comment. The
 * set item carries a WDSSet with eleven double logs: DEPTH, TVD and TVDSS, then a
 * pressure/gradient pair for each of FP, BP, HC and OB. These are filled one frame per parameter
 * frame, in measured-depth order. convertObject stores the wellbore in a field before sorting the
 * frames, because the comparator and the two depth helpers call its trajectory conversions through
 * that field. Converted depths are memoised in two maps that live on the converter instance, so
 * they carry over between conversions until reset clears them together with the wellbore.
 */
package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.ConversionHelper;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.net.model.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class IDEASPorePressureLogConverter extends ObjectConverter {

	/**
	 * Used as the set name for every converted log, so each conversion under the same parent
	 * produces a set with this same name.
	 */
	public static final String SET_PRESSURE = "PORE_PRESSURE";
	
	
	/**
	 * Null until convertObject loads it, and getDepthMD and getDepthTVD dereference it, so it must
	 * be assigned before the frames are sorted or converted.
	 */
	private WellboreObject wb = null;
	/**
	 * Maps a TVD value to the MD that wb.calculateMDFromTVD returned for it. It is created lazily
	 * on first use and keyed by the depth value alone.
	 */
	private HashMap tvdToMDcache = null;
	/**
	 * Maps an MD value to the TVD that wb.calculateTVDFromMD returned for it. It is created lazily
	 * and cleared only by reset.
	 */
	private HashMap mdToTVDcache = null;
	
	
	/**
	 * pContext must be a WDSDataItem, because it is cast without a check. A source that is not a
	 * pore pressure log throws an unwrapped IllegalArgumentException, while any IdeasException
	 * raised during loading is wrapped in a MappingEngineException.
	 */
	public Collection convertObject(Object srcObj, Object pContext) throws MappingEngineException {
		if (srcObj == null) {
			throw new IllegalArgumentException("No object specified for conversion!!");
		}
		if (pContext == null) {
			throw new IllegalArgumentException("No conext specified for conversion!!");
		}
		if (!(srcObj instanceof BaseObject)) {
			throw new IllegalArgumentException("Object supplied for conversion is not an Ideas object !!");
		}
		WDSRepository repository = ((WDSConnector)engine.getSinkRepositoryConnector()).getRepository();
		BaseObject logObj = (BaseObject)srcObj;
		BaseObject entityObj = null;
		
		// An object whose class is a kind of "entity" is treated as the owner, and the log is
		// reached through EntityTypeDetail. Otherwise the object is taken as the log, and its
		// owner is reached through the Entity pointer.
		if (((IdeasKeyProvider)logObj.getSession()).classIsKindOf(logObj.getType(), "entity")) {
			// Passed in object was entity rather than the log
			try {
				entityObj = logObj;
				logObj = entityObj.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
			} catch (IdeasException e) {
				throw new MappingEngineException("Cannot load log", e);
			}
		} else {
			try {
				entityObj = logObj.getPointerAttribute("Entity", BaseObject.NO_LOCK);
			} catch (IdeasException e) {
				throw new MappingEngineException("Cannot load log entity", e);
			}
		}
		// Check the object is a pore pressure log
		try {
			BaseObject entityTypeObj = entityObj.getPointerAttribute("EntityType", BaseObject.NO_LOCK);
			long logType = ((IdeasKeyProvider)entityObj.getSession()).getCookedKey("log_PressureLog");
			
			// The type check compares keys against the cooked key for "log_PressureLog". The
			// IllegalArgumentException is not an IdeasException, so it escapes the catch below.
			if (entityTypeObj.getKey() != logType) {
				throw new IllegalArgumentException("Object supplied for conversion is not an Ideas Pore Pressure Log!!");
			}
		} catch (IdeasException e) {
			throw new MappingEngineException("Cannot load log type", e);
		}
		
		try {
			// Assigned here, before the TreeSet below calls the comparator, because the comparator
			// reaches wb through getDepthMD.
			wb = (WellboreObject)entityObj.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
		} catch (IdeasException e) {
			throw new MappingEngineException("Failed to load Wellbore", e);
		}
		wb.open(false);
		double elevationAboveField = 0;
		SlotObject slot = null;
		try {
			slot = (SlotObject)wb.getPointerAttribute("Slot", BaseObject.NO_LOCK);
			// The slot elevation is later subtracted from each TVD to give TVDSS.
			elevationAboveField = slot.getElevationAboveField();
		} catch (IdeasException e) {
			throw new MappingEngineException("Failed to load Slot", e);
		}
		slot.open(false);
		logObj.open(false);
		
		ArrayList retArray = new ArrayList();
		
		WDSDataItem parent = (WDSDataItem)pContext;
		// Whole seconds since the epoch, truncated to int, used as the timestamp for every item
		// and log created below.
		int now = (int)(System.currentTimeMillis()/1000);
		
		// Create the set..
		Property useProperties[] = new Property[0];
		String setName = SET_PRESSURE;
		WDSDataItem set = new WDSDataItem("set", parent.getProjName(), parent.getHostName(), parent.getWellName(), setName, "", null);
		set.setDataObject(new SetData(setName, now, useProperties));
		retArray.add(set);
		
		WDSDataItem constant = new WDSDataItem("constant", parent.getProjName(), parent.getHostName(), parent.getWellName(), setName, "", null);
		// The UID stores the key of the log, not of the entity, and its size is the string's
		// length.
		String strKey = IdeasKey.keyToString(logObj.getKey());
		constant.setDataObject(new ConstantData("UID", "", "", 1, strKey.length(), strKey.getBytes(), "Uid", 
				now, parent.getProjName(), useProperties));
		retArray.add(constant);
		
		WDSDataItem comment = new WDSDataItem("comment", parent.getProjName(), parent.getHostName(), parent.getWellName(), setName, "", null);
		comment.setDataObject(new CommentData("CREATED_BY", "", "IDEAS Interop Framework", now, parent.getProjName(), useProperties));
		retArray.add(comment);

		// Now create a Log set object from the wds dataitem.
		WDSSet logSet = new WDSSet(repository, set);
		// Attaching the WDSSet to the set item lets the frame data travel with the returned item.
		set.setDataObject2(logSet);
		// Set up the log signature
		WDSSet.LogInfo depthInfo = logSet.createLog("DEPTH");
		depthInfo.setUnits("METRES");
		depthInfo.setKind("p");
		depthInfo.setDateTime(now);
		logSet.addLog(depthInfo);
		WDSSet.LogInfo logInfo = logSet.createLog("TVD");
		logInfo.setUnits("METRES");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		WDSSet.LogInfo tvdInfo = logInfo;
		logInfo = logSet.createLog("TVDSS");
		logInfo.setUnits("METRES");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		WDSSet.LogInfo tvdssInfo = logInfo;
		logInfo = logSet.createLog("FP");
		logInfo.setUnits("PA");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		logInfo = logSet.createLog("FPGRAD");
		logInfo.setUnits("KG/M3");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		logInfo = logSet.createLog("BP");
		logInfo.setUnits("PA");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		logInfo = logSet.createLog("BPGRAD");
		logInfo.setUnits("KG/M3");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		logInfo = logSet.createLog("HC");
		logInfo.setUnits("PA");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		logInfo = logSet.createLog("HCGRAD");
		logInfo.setUnits("KG/M3");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		logInfo = logSet.createLog("OB");
		logInfo.setUnits("PA");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		logInfo = logSet.createLog("OBGRAD");
		logInfo.setUnits("KG/M3");
		logInfo.setKind("p");
		logInfo.setDateTime(now);
		logSet.addLog(logInfo);
		
		// Get a depth convertor
		String units = (String)getMappingEngine().getOption("depthConv");
		ConversionHelper depthConv = null;
		
		// Without the depthConv option, all depths and the elevation stay in metres. Pressure and
		// gradient columns are never passed through the converter.
		if (units != null) {
			try {
				long key = Key.parseKey(units);
				IdeasSession sess = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
				
				// An IdeasException in this block is swallowed, and whatever was set before the
				// failing call stays in effect. If the helper itself was never built, depthConv
				// stays null and depths are written unconverted.
				depthConv = new ConversionHelper(sess, key);
				// The DEPTH, TVD and TVDSS values and the elevation all go through the converter.
				depthInfo.setUnits(depthConv.getUnitString());
				tvdInfo.setUnits(depthConv.getUnitString());
				tvdssInfo.setUnits(depthConv.getUnitString());
				// The elevation is converted so that TVD and elevation share units when TVDSS is
				// computed.
				elevationAboveField = depthConv.convertValue(elevationAboveField);
			} catch (IdeasException e) {
				// Ignore conversion setup failures
			}			
		}
		
		// Get all parameter frames for the Log
		Collection paramFrames = null;
		try {
			paramFrames = logObj.getSetAttribute("ParameterFrameSet", BaseObject.NO_LOCK);
		} catch (IdeasException e) {
			throw new MappingEngineException("Failed to load ParameterFrames", e);
		}
		// Wrap it in a sorted set...
		TreeSet frames = new TreeSet(new PorePressureRecordComparator());
		frames.addAll(paramFrames);
		try {
			// The keys name the attributes to fetch, and getAttributes fills in their values. The
			// same map is reused for every frame, so each iteration overwrites the previous
			// frame's values.
			HashMap attrs = new HashMap();
			attrs.put("Depth", null);
			attrs.put("DepthMode", null);
			attrs.put("FormationPorePressure", null);
			attrs.put("FormationPoreDensity", null);
			attrs.put("FractureBreakdownPressure", null);
			attrs.put("FractureBreakdownDensity", null);
			attrs.put("HoleCollapsePressure", null);
			attrs.put("HoleCollapseDensity", null);
			attrs.put("OverburdenPressure", null);
			attrs.put("OverburdenDensity", null);
			
			
			Iterator iter = frames.iterator();
			WDSSet.LogFrameWalker dataWalker = logSet.newFrameWalker(false);
			
			while (iter.hasNext()) {
				DataObject frame = (DataObject)iter.next();
				frame.getAttributes(attrs, BaseObject.NO_LOCK);
				double formationPore = ((Double)attrs.get("FormationPorePressure"));
				double formationPoreDen = ((Double)attrs.get("FormationPoreDensity"));
				
				double fracBreak = ((Double)attrs.get("FractureBreakdownPressure"));
				double fracBreakDen = ((Double)attrs.get("FractureBreakdownDensity"));
				
				double holeCollapse = ((Double)attrs.get("HoleCollapsePressure"));
				double holeCollapseDen = ((Double)attrs.get("HoleCollapseDensity"));
				
				double overBurden = ((Double)attrs.get("OverburdenPressure"));
				double overBurdenDen = ((Double)attrs.get("OverburdenDensity"));
				
				double depth = ((Double)attrs.get("Depth"));
				int depthMode = ((Integer)attrs.get("DepthMode")).intValue();
				// Skip invalid depths...
				double md = getDepthMD(depth, depthMode);
				// Only MD is validated. A frame whose MD lookup failed and returned NaN is skipped
				// and writes no row, while a NaN TVD is still written.
				if (Double.isNaN(md) || Double.isInfinite(md)) continue;
				if (depthConv != null) {
					md = depthConv.convertValue(md);
				}
				double tvd = getDepthTVD(depth, depthMode);
				if (depthConv != null) {
					tvd = depthConv.convertValue(tvd);
				}				
				// The walker advances only after a frame is accepted, so skipped frames leave no
				// empty rows. If the walker refuses a new frame, the loop stops and any remaining
				// frames are dropped.
				if (dataWalker.nextFrame() == false) break;
				dataWalker.setLogDoubleValue(0, md);
				dataWalker.setLogDoubleValue(1, tvd);
				// TVDSS is TVD minus the slot elevation. For example, a TVD of 1500 with an
				// elevation of 30 writes 1470.
				dataWalker.setLogDoubleValue(2, (tvd - elevationAboveField));
				dataWalker.setLogDoubleValue(3, formationPore);
				dataWalker.setLogDoubleValue(4, formationPoreDen);
				dataWalker.setLogDoubleValue(5, fracBreak);
				dataWalker.setLogDoubleValue(6, fracBreakDen);
				dataWalker.setLogDoubleValue(7, holeCollapse);
				dataWalker.setLogDoubleValue(8, holeCollapseDen);
				dataWalker.setLogDoubleValue(9, overBurden);
				dataWalker.setLogDoubleValue(10, overBurdenDen);
			}
		} catch (IdeasException e) {
			throw new MappingEngineException("Failed to convert porePressureRecords", e);
		}
		return retArray;
	}

	
	/**
	 * An inner class rather than a static one because it calls getDepthMD, which uses the outer
	 * instance's wb and caches. It keeps its own attrs map, which is overwritten for each object
	 * compared.
	 */
	private class PorePressureRecordComparator implements Comparator {
		private HashMap attrs = new HashMap();
		
		public PorePressureRecordComparator() {
			attrs.put("Depth", null);
			attrs.put("DepthMode", null);
		}
		
		public int compare(Object o1, Object o2) {
			DataObject t1 = (DataObject)o1;
			DataObject t2 = (DataObject)o2;
			double md1 = Double.NaN;
			double md2 = Double.NaN;
			
			// If fetching attributes fails, the exception is printed and that side keeps an MD of
			// NaN, so the object sorts as an invalid depth.
			try {
				t1.getAttributes(attrs, BaseObject.NO_LOCK);
				md1 = getDepthMD((Double)attrs.get("Depth"), ((Integer)attrs.get("DepthMode")).intValue());
				
				t2.getAttributes(attrs, BaseObject.NO_LOCK);
				md2 = getDepthMD((Double)attrs.get("Depth"), ((Integer)attrs.get("DepthMode")).intValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the depths are same we do a key comparison allowing for records with the same depths...
			double diff = 0;
			boolean nan1 = Double.isNaN(md1);
			boolean nan2 = Double.isNaN(md2);
			
			// A NaN MD sorts before any valid one. When both are NaN, diff stays 0 and the key
			// comparison decides the order.
			if (nan1 == false && nan2 == false) {
				diff = md1 - md2;
			} else if (nan1 == true && nan2 == false) {
				return -1;
			} else if (nan1 == false && nan2 == true) {
				return 1;
			}
			if (diff == 0) {
				// The long key difference sets the order. For example, MDs of 100 and 100 with
				// keys 7 and 5 give a diff of 2 and a result of 1.
				diff = (t1.getKey() - t2.getKey());
			}
			if (diff == 0) return 0;
			return (diff > 0) ? 1 : -1;
		}
		
	}
	
	
	/**
	 * Returns true for a non-null source whose context type name is "set" or "well". A non-null
	 * source that is not a BaseObject, or a context that is not a WDSDataItem, throws
	 * ClassCastException from the casts.
	 */
	public boolean canConvertObject(Object srcObj, Object pContext) {
		boolean ret = false;
		if ((BaseObject)srcObj != null && pContext != null) {
			WDSDataItem parent = (WDSDataItem)pContext;
			if (parent.getTypeName().equals("set") || parent.getTypeName().equals("well")) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Mode 77 returns the depth unchanged. Any other mode treats the depth as TVD, converts it
	 * through wb, and caches the result. An IdeasException yields NaN, which is not cached, so the
	 * lookup is retried on the next call.
	 */
	private double getDepthMD(double depth, int depthMode) {
		try {
			// Depth is already a measured depth
			if (depthMode == 77) {
				return depth;
			} else {
				Double key = new Double(depth);
				Double val = null;
				if (tvdToMDcache != null) {
					val = (Double)tvdToMDcache.get(key);
					if (val != null) {
						return val.doubleValue();
					}
				}
				double md = wb.calculateMDFromTVD(depth);
				if (tvdToMDcache == null) {
					tvdToMDcache = new HashMap();
				}
				tvdToMDcache.put(key, new Double(md));
				return md;
			}
		} catch (IdeasException e) {
			return Double.NaN;
		}		
	}

	/**
	 * Mode 84 returns the depth unchanged. Any other mode treats the depth as MD, converts it
	 * through wb, and caches the result. Failure yields NaN, which convertObject writes without
	 * checking.
	 */
	private double getDepthTVD(double depth, int depthMode) {
		try {
			// Depth is already a true vertical depth
			if (depthMode == 84) {
				return depth;
			} else {
				Double key = new Double(depth);
				Double val = null;
				if (mdToTVDcache != null) {
					val = (Double)mdToTVDcache.get(key);
					if (val != null) {
						return val.doubleValue();
					}
				}
				double tvd = wb.calculateTVDFromMD(depth);
				
				if (mdToTVDcache == null) {
					mdToTVDcache = new HashMap();
				}
				mdToTVDcache.put(key, new Double(tvd));
				return tvd;
			}
		} catch (IdeasException e) {
			return Double.NaN;
		}		
	}

	/**
	 * Dropping the wellbore and both caches makes the next conversion reload its trajectory rather
	 * than reuse depths cached from an earlier run.
	 */
	public void reset(ObjectMappingEngine engine) {
		super.reset(engine);
		wb = null;
		tvdToMDcache = null;
		mdToTVDcache = null;
	}
}
