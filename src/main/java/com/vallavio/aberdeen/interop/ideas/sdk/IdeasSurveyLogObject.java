/*
 * Wraps a stored survey log reached through the session, so callers can open and close it with a
 * walk, add, replace or delete its survey stations, and look up its tie station or whether it was
 * run with an inertial tool. Each station operation goes through the log's "EntityTypeDetail"
 * object. That object holds the station set, the end depth and the segment list, and changes to it
 * need a write lock. The mode given to setUpdateMode decides two things: whether a new station may
 * replace one at the same depth or must lie at or beyond EndDepth, and whether depths are shifted
 * by the vertical datum offset. LogUpdater records that mode and caches the detail object, the
 * offset, the end depth and a depth-sorted station list, so repeated additions do not read them
 * again.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.SurveyLogProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IdeasSurveyLogObject extends NamedObject
{
	/**
	 * Zero means no mode has been set; addStation, addStations and LogUpdater all reject it, so
	 * setUpdateMode must be called before any station is added.
	 */
	private int updateMode = 0;

	public boolean open(boolean bModify) {
		try {
			Walks.checkWalk(session, "SurveyLogWalk");
			long[] keys = {this.objectKey};
			int[] editStatus = ((BaseObjectProvider) session).getEditStatus(keys);
			// An edit status of 2 is treated as already open, so no second walk is made; otherwise
			// the walk runs in mode 2 for modify or 0 for read.
			open = (editStatus != null && editStatus[0] == 2);
			if (!open) {
				open = (((WalkProvider) session).walk(keys, "SurveyLogWalk", (bModify ? 2 : 0)) != null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing walk, leaves the log closed and returns false
			// rather than throwing.
			open = false;
		}
		System.out.println("Opened Survey Log");
		return open;
	}

	public boolean close()
	{
		if (isOpen()) {
			try {
				// The walk in mode -1 releases the log; the result is the negation of the flag
				// this assignment leaves behind.
				open = (((WalkProvider) session).walk(new long[]{this.objectKey}, "SurveyLogWalk", -1) != null);
			} catch (Exception e) {
				e.printStackTrace();
				open = false;
			}
			System.out.println("Closed Survey Log");
		}
		return !open;
	}
	

	public int getUpdateMode() {
		return this.updateMode;
	}

	public void setUpdateMode(int updateMode) {
		// Other flags such as MD_REF_FROM_SLOT may be combined, but at least one of REPLACE_LOG or
		// EXTEND_LOG must be active.
		if (UpdateMode.isModeActive(updateMode, UpdateMode.REPLACE_LOG) ||
		    UpdateMode.isModeActive(updateMode, UpdateMode.EXTEND_LOG))
		{
			this.updateMode = updateMode;
		} else {
			throw new IllegalArgumentException("Unkown update mode!");
		}
	}
	
	/**
	 * Finds only an exact match: Collections.binarySearch calls each element's compareTo with the
	 * Double key, so the stations must accept a Double and be sorted by depth. A miss or a missing
	 * station set gives null.
	 */
	public SurveyStation determineStationAtDepth(double depth) throws IdeasException
	{
		Collection stations = getStations();
		if (stations == null) {
			return null;
		}
		// stations are pre-sorted by depth
		int idx = Collections.binarySearch((List) stations, new Double(depth));
		if (idx >= 0) {
			return (SurveyStation) ((List) stations).get(idx);
		}
		return null;
	}
	
	// Calculate any offset between stored and user depths, typically this is
	// based on the path of the Wellbore, typically above slot from Datum this 
	// is associated with the Wellbore;
	public double determineVerticalDatumOffset() {

		try {
			// A log with no vertical datum has an offset of 0.0; the same value is returned if the
			// lookup throws.
			Number datumKey = ((PositionProvider) session).objectDetermineCoordinateValue(this.objectKey, PositionProvider.VERTICAL_DATUM);
			if (datumKey == null) {
				return 0.0;
			}
			Datum datum = (Datum) BaseObject.newInstance(session, datumKey.longValue());
			return datum.getAlongHoleAboveSlot();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0.0;
	}

	// Add a station to this survey log.
	public SurveyStation addStation(double depth, double inclination, double azimuth)
		throws IdeasException
	{
		return addStation(depth, inclination, azimuth, null);
	}
	
	// Add a station to this survey log.
	public SurveyStation addStation(double depth, double inclination, double azimuth, Date time)
		throws IdeasException
	{
		// Do not create and add station until all checks have been made
		SurveyStation newStation = null;
		
		// determine datum offset, this is typically above slot from Datum which is associated with the Wellbore
		// stored survey stations are relative to the Datum
		final double datumOffset = determineVerticalDatumOffset();
		
		// revert depth to stored station, unless we are using absoute depths
		double storedDepth = depth;
		
		// All checks run before the station is created, so invalid input leaves no new object
		// behind.
		if (!canModifySurveyLog()) {
			throw new IdeasException("The ability to modify a survey log that is contained in multiple wellpaths in not supported !");
		}
		
		// Without MD_REF_FROM_SLOT the caller's depth is shifted to the stored datum: with an
		// offset of 30, depth 100 is stored as 70. The test below then rejects any depth below
		// zero, since depth - 30 < -30 only when depth < 0.
		if (!UpdateMode.isModeActive(updateMode, UpdateMode.MD_REF_FROM_SLOT)) {
			storedDepth = storedDepth - datumOffset;
			
			if (storedDepth < -datumOffset) {
				throw new IllegalArgumentException("Invalid Measured Depth value passed to addStation!");
			}
		}
		
		if (inclination < 0.0) {
			throw new IllegalArgumentException("Negative inclination value passed to addStation!");
		}

		if (azimuth < 0.0) {
			throw new IllegalArgumentException("Negative azimuth value passed to addStation!");
		}

		try {
			// This check sits inside the try, but an IdeasException passes through the first catch
			// unchanged instead of being wrapped.
			if (updateMode == 0) {
				throw new IdeasException("Unknown Update Mode");
			}
			BaseObject detailObject = getPointerAttribute("EntityTypeDetail", NO_LOCK);
			double logDepth = detailObject.getDoubleAttribute("EndDepth");
			
			// The lock is checked on the detail object, not on the log itself, because the
			// stations are attached to the detail object.
			int[] lockMode = ((BaseObjectProvider) session).getLockStatus(
					new long[] { detailObject.objectKey });
			
			// Don't add the station until the the log is locked.
			if (lockMode[0] != WRITE_LOCK)
				throw new IdeasException("Trying to add a survey station to a survey log without a lock!!",
						detailObject.objectKey, 5007);
			
			// create and open the new station before any old station is deleted
			newStation = (SurveyStation) BaseObject
					.newInstance(session, "svyStation");
			// The new station is created and opened before any old one is deleted, as the comment
			// above says.
			newStation.open(true);
			SurveyStation oldStation = null;
			
			// Check for the existence of a station, at the specified depth		
			oldStation = this.determineStationAtDepth(storedDepth);
			
			// In EXTEND_LOG the depth must be new and not shallower than EndDepth. A NaN EndDepth,
			// as on an empty log, skips the depth test.
			if (UpdateMode.isModeActive(updateMode, UpdateMode.EXTEND_LOG)) {
				if(oldStation != null) {
					throw new IdeasException("Cannot replace existing stations in EXTEND_LOG mode !!");
				}
				if (!Double.isNaN(logDepth) && storedDepth < logDepth) {
					throw new IdeasException("Attempting to add a station at a depth less than the depth of the log in EXTEND_LOG mode !!");
				}
			} else { // MODE_REPLACE
				// If a station exists at the same depth and REPLACE_LOG is active, that station is
				// deleted and the new one takes its place.
				if (oldStation != null) {
					if (UpdateMode.isModeActive(updateMode, UpdateMode.REPLACE_LOG)) {
						this.deleteStation(oldStation);		
						oldStation = null;
					}
				}
			}
			
			Map attrs = new LinkedHashMap();
			attrs.put("MD", new Double(storedDepth));
			// Angles arrive in degrees and are stored in radians: an inclination of 90 becomes
			// about 1.5708.
			attrs.put("Vector_inc", new Double(Math.toRadians(inclination)));
			attrs.put("Vector_dir", new Double(Math.toRadians(azimuth)));
			// A null time from the three-argument overload is stored as is.
			attrs.put("Made", time);
			// Pointing the station at the detail object is what attaches it to this log's station
			// set.
			attrs.put("WellboreSurvey", detailObject);
			newStation.setAttributes(attrs);
			
		} catch (IdeasException e) {
			throw e;
		} catch (Exception e) {
			throw new IdeasException("Failed to add a station", e);
		}
		
		return newStation;
	}
	
	// Add a set of stations to this survey log.
	public Collection addStations(double[][] surveyData, Date time)
		throws IdeasException
	{
		// Stations are returned in the order of the input columns.
		Collection stations = new Vector();
		
		// determine datum offset, this is typically above slot from Datum which is associated with the Wellbore
		final double datumOffset = determineVerticalDatumOffset();
		
		if (updateMode == 0) {
			throw new IdeasException("Unknown Update Mode");
		}
		
		if (!canModifySurveyLog()) {
			throw new IdeasException("The ability to modify a survey log that is contained in multiple wellpaths in not supported !");
		}
		
		BaseObject detailObject = getPointerAttribute("EntityTypeDetail", NO_LOCK);
		
		// In REPLACE_LOG the whole existing set is deleted before any station is created, so a
		// later failure in the loop leaves the log without its old stations.
		if(UpdateMode.isModeActive(updateMode, UpdateMode.REPLACE_LOG)) {
			// delete any log station as we are adding a set
			Collection ss = this.getStations();
			
			if (ss != null) {
				this.deleteStations(ss);
			}
		}
		
			
		SurveyStation newStation = null;
		// EndDepth is read once, before the loop, so stations added in this call do not raise the
		// limit used for later ones.
		double logDepth = detailObject.getDoubleAttribute("EndDepth");
			
		try {
			// surveyData holds one row each for depth, inclination and azimuth, with one column
			// per station; the count comes from the depth row, and the other rows must be at least
			// as long.
			int numStations = surveyData[0].length;
			// All station objects are created up front in one call and then filled in column by
			// column.
			Collection newStations = BaseObject.newInstances(session, "svyStation", numStations);
			
			Iterator it = newStations.iterator();
			int idx = 0;
			while (it.hasNext()) {
				// revert depth to stored station, unless we are using absoute depths
				double storedDepth = surveyData[0][idx];
				double storedInc = surveyData[1][idx];
				double storedAz = surveyData[2][idx];
				
				// Unlike the single-station addStation, the shifted depth is not checked for being
				// below the datum, and no inclination check is made.
				if (!UpdateMode.isModeActive(updateMode, UpdateMode.MD_REF_FROM_SLOT)) {
					storedDepth = storedDepth - datumOffset;
				}
				
				if (storedAz < 0.0) {
					throw new IllegalArgumentException("Negative azimuth value passed to addStation!");
				}
		
				if (UpdateMode.isModeActive(updateMode, UpdateMode.EXTEND_LOG)) {
					// Check for the existence of a station, at the specified depth
					SurveyStation oldStation = this.determineStationAtDepth(storedDepth);
					if(oldStation != null) {
						throw new IdeasException("Cannot replace existing stations in EXTEND_LOG mode !!");
					}
					
					if (!Double.isNaN(logDepth) && storedDepth < logDepth) {
						throw new IdeasException("Attempting to add a station at a depth less than the depth of the log in EXTEND_LOG mode !!");
					}
					
				}
				Map attrs = new LinkedHashMap();
				attrs.put("MD", new Double(storedDepth));
				// Inclination and azimuth are converted from degrees to radians, as in addStation.
				attrs.put("Vector_inc", new Double(Math.toRadians(storedInc)));
				attrs.put("Vector_dir", new Double(Math.toRadians(storedAz)));
				attrs.put("Made", time);
				attrs.put("WellboreSurvey", detailObject);

				newStation = (SurveyStation) it.next();
				newStation.open(true);
				
				newStation.setAttributes(attrs);

				stations.add(newStation);
				idx++;
			}
		} catch (IdeasException e) {
			throw e;
		} catch (Exception e) {
			throw new IdeasException("Failed to add a station", e);
		}
		
		return stations;
	}


	// Get the survey stations associated with survey segment.
	public Collection getStations()
	{
		Collection log = null;
		try {
			BaseObject detail = getPointerAttribute("EntityTypeDetail", NO_LOCK);
			// Returns null when the detail object cannot be read, so callers must handle null as
			// well as an empty set.
			log = detail.getSetAttribute("SvyStationList", NO_LOCK);
		}
		catch (IdeasException e) {
			e.printStackTrace();
		}
		return log;
	}


	// Get true if this survey log was run with an inertial tool.
	public boolean isInertial()
	{
		boolean inertial = false;

		try {
			BaseObject detail = getPointerAttribute("EntityTypeDetail", NO_LOCK);
			BaseObject errorSpec = detail.getPointerAttribute("ErrorSpec", NO_LOCK);
			BaseObject entityType;

			// Return false if there is no error specification to tell from.
			if (errorSpec != null) {
				// Follows the chain from the error specification through its Tool and Entity to
				// the entity type; a null link along this chain is not caught here.
				entityType = errorSpec
				.getPointerAttribute("Tool", NO_LOCK)
				.getPointerAttribute("Entity", NO_LOCK)
				.getPointerAttribute("EntityType", NO_LOCK);

				// Walks up the ParentEntity chain until a type whose key has sequence 3 is found
				// or the chain ends; the type itself is tested first.
				do {
					if (IdeasKey.getSequence(entityType.objectKey) == 3) {
						inertial = true;
						break;
					}
					entityType = entityType.getPointerAttribute("ParentEntity", NO_LOCK);
				} while (entityType != null);
			}
		}
		catch (IdeasException e) {
			e.printStackTrace();
		}

		return inertial;
	}


	// Delete any stations at the location nominated.
	public BaseObject deleteStation(BaseObject station)
		throws IdeasException
	{
		if (station == null)
		{
			throw new IllegalArgumentException("Invalid Key passed to deleteStation !!");
		}

		if (!canModifySurveyLog()) {
			throw new IdeasException("The ability to modify a survey log that is contained in multiple wellpaths in not supported !");
		}

		BaseObject detailObject = this.getPointerAttribute("EntityTypeDetail", NO_LOCK);
		
		int[] lockMode = ((BaseObjectProvider) session).getLockStatus(
			 new long[] {detailObject.objectKey, station.objectKey });
		
		// Both the detail object and the station itself must be write-locked; otherwise nothing is
		// deleted.
		if (lockMode[0] == WRITE_LOCK &&
			 lockMode[1] == WRITE_LOCK)
		{
			((BaseObjectProvider) session).deleteObjects(new long[] {station.objectKey});
		} else {
			throw new IdeasException("Trying to delete a survey station from a survey log without a lock!!",
						this.objectKey, 5007);
		}
		
		
		return station;
	}
	
	/**
	 * Deletes all given stations in one call, or none if any lock is missing.
	 */
	private Collection deleteStations(Collection stations)
		throws IdeasException
	{
		BaseObject detailObject = this.getPointerAttribute("EntityTypeDetail", NO_LOCK);
		
		int[] lockMode = ((BaseObjectProvider) session).getLockStatus(
				 new long[] {detailObject.objectKey });
		
		// The detail object is checked first, then every station key, so a failure reports the key
		// of the first unlocked station.
		if (lockMode[0] != WRITE_LOCK)
			throw new IdeasException("Trying to delete a survey station from a survey log without a lock!!",
					this.objectKey, 5007);
		
		// Each element must be a SurveyStation; the keys are gathered in iteration order to match
		// the lock statuses returned below.
		long[] objectKeys = new long[stations.size()];
		int idx = 0;
		Iterator it = stations.iterator();
		while(it.hasNext()) {
			objectKeys[idx] = ((SurveyStation)it.next()).objectKey;
			idx++;
		}
		int[] lockModes = ((BaseObjectProvider) session).getLockStatus(objectKeys);

		for(int i=0; i<lockModes.length; i++) {
			if (lockModes[i] != WRITE_LOCK) {
				throw new IdeasException("Trying to delete a survey station from a survey log without a lock!!",
						objectKeys[i], 5007);
			}
		}
		
		((BaseObjectProvider) session).deleteObjects(objectKeys);
		
		return stations;
	}	

	// Get the WellpathStation object associated with the tie survey station of this survey log.
	public WellpathStation determineTieStation()
		throws IdeasException
	{
		BaseObject detailObject = getPointerAttribute("EntityTypeDetail", NO_LOCK);
		WellpathObject well = (WellpathObject) detailObject.getPointerAttribute("Wellbore", NO_LOCK)
                                              .getPointerAttribute("CurrentWellpath", NO_LOCK);
		WellpathStation tieStation = null;

		List segmentList = (List) well.getSetAttribute("SvySegmentList", NO_LOCK);
		Iterator iter = segmentList.iterator();
		BaseObject segment = null;

		while (iter.hasNext())
		{
			BaseObject wbSurvey = (BaseObject) iter.next();
			// Uses identity comparison, so a match relies on the provider returning the same
			// instance for the same stored object.
			if (wbSurvey.getPointerAttribute("WellboreSurvey", NO_LOCK) == detailObject) {
				if (segment != null) {
					// A log may appear in only one segment of the current wellpath.
					throw new IdeasException("Too many survey segments");
				}

				segment = wbSurvey;
			}
		}

		if (segment != null) {
			int segmentIndex = segmentList.indexOf(segment);
			if (segmentIndex > 0) {
				BaseObject prevSegment = (BaseObject) segmentList.get(segmentIndex-1);
				double md = prevSegment.getDoubleAttribute("UntilDepth");
				
				Collection stations = well.getSetAttribute("WellpathStation", NO_LOCK);
				Iterator stationIter = stations.iterator();
				// Scans from the start and keeps the last station within 0.005 of the tie depth,
				// returning at the first station outside it. With a tie depth of 1500 and stations
				// at 1500.0, 1500.004 and 1600, the second is returned; if the first station is
				// not at 1500, the result is null.
				while (stationIter.hasNext()) {
					WellpathStation station = (WellpathStation) stationIter.next();
					if (Math.abs(station.getMD() - md) < 0.005) {
						tieStation = station;
					} else {
						return tieStation; // Stop at the first station not at the tie depth.
					}
				}
				return tieStation;
			}
		}
		
		return null;
	}
	
	public boolean solve()
		 throws IdeasException {
		return ((SurveyLogProvider) session).surveyLogSolve(objectKey);
	}

	/**
	 * @return true if this SurveyLog can be modified by this process
	 */
	public boolean canModifySurveyLog() throws IdeasException {
		BaseObject entityDetail = getPointerAttribute("EntityTypeDetail", NO_LOCK);
		Collection segments =  entityDetail.getSetAttribute("SvySegmentList", NO_LOCK);
		if(segments == null || segments.size() == 0)
			return true;
		
		BaseObject owningWellpath = null;
		for (Iterator iter = segments.iterator(); iter.hasNext();) {
			BaseObject segment = (BaseObject) iter.next();
			BaseObject parentWp = segment.getPointerAttribute("Wellpath", NO_LOCK);
			if(parentWp == null)
				continue;
			if(owningWellpath == null)
				owningWellpath = parentWp;
			else {
				if(owningWellpath != parentWp)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns base unchanged only when the stored EntityType equals the survey-log key; any other
	 * type gives "NamedObject". If reading the type throws, base is also returned unchanged.
	 */
	public static String resolveClass(IdeasSession session, String base, String name, long key) throws IdeasException
	{
		try {
			Map params = new HashMap();
			params.put("EntityType", null);
			((BaseObjectProvider) session).getAttributes(key, params, NO_LOCK);
			long type = ((Long) params.get("EntityType")).longValue();
			long surveyLogType = ((IdeasKeyProvider) session).getCookedKey("log_WellboreSurveyLog");
			if(type != surveyLogType) 
				base = "NamedObject";
					
		} catch(Exception ex) {
			//ok it may not be a survey log
		}
		return base;	
	}
	
	/**
	 * The updater takes the mode as it is now; changing the mode later does not affect an updater
	 * already created.
	 */
	public LogUpdater newLogUpdater() throws IdeasException {
		return new LogUpdater(updateMode);
	}
	
	
	// Adds stations to this survey log, keeping a cached sorted list of its stations.
	public class LogUpdater {
		/**
		 * The update mode as captured when the updater was built.
		 */
		private int mode = 0;
		private double datumOffset = 0.0;
		
		private BaseObject detail = null;
		private double logDepth = 0.0;
		/**
		 * Station list sorted by depth, kept in order by each addStation call so later binary
		 * searches stay correct.
		 */
		private Vector stations = null;
		/**
		 * Reused for every station: WellboreSurvey is set once, and the remaining keys are
		 * overwritten on each call.
		 */
		private Map attrs = null;
		
		protected LogUpdater(int mode) throws IdeasException {
			this.mode = mode;
			if (this.mode == 0)
				throw new IdeasException("Unknown Update Mode");
			
			attrs = new LinkedHashMap();
			// The same checks as the outer addStation run once here, at construction, instead of
			// once per station.
			if (!IdeasSurveyLogObject.this.canModifySurveyLog())
				throw new IdeasException("The ability to modify a survey log that is contained in multiple wellpaths in not supported !");
			
			// determine datum offset, this is typically above slot from Datum which is associated with the Wellbore
			datumOffset = IdeasSurveyLogObject.this.determineVerticalDatumOffset();
			
			// Cache some stuff
			detail = IdeasSurveyLogObject.this.getPointerAttribute("EntityTypeDetail", NO_LOCK);
			logDepth = detail.getDoubleAttribute("EndDepth");
		
			attrs.put("WellboreSurvey", detail);
			
			int[] lockMode = ((BaseObjectProvider) IdeasSurveyLogObject.this.session).getLockStatus(
					 new long[] {detail.objectKey });
			
			if (lockMode[0] != WRITE_LOCK)
				throw new IdeasException("Trying to add a survey station to a survey log without a lock!!",
					detail.objectKey, 5007);
			
			Collection stations = IdeasSurveyLogObject.this.getStations();
			if (stations == null) {
				this.stations = new Vector();
			} else if(stations instanceof Vector) {
				this.stations = (Vector) stations;
			} else {
				this.stations = new Vector(stations);
			}
		}

		/**
		 * Works like the outer addStation but searches the cached list and makes no azimuth check.
		 * Inclination and azimuth are stored as passed, without the degree-to-radian conversion
		 * the outer methods apply.
		 */
		public SurveyStation addStation(double depth, double inclination, double azimuth, Date time) throws IdeasException {
			SurveyStation newStation = null;
			
			// revert depth to stored station, unless we are using absolute depths
			double storedDepth = depth;
			
			if (!UpdateMode.isModeActive(mode, UpdateMode.MD_REF_FROM_SLOT)) {
				storedDepth = storedDepth - datumOffset;
				
				if (storedDepth < -datumOffset) {
					throw new IllegalArgumentException("Invalid Measured Depth value passed to addStation!");
				}
			}
			
			if (inclination < 0.0) {
				throw new IllegalArgumentException("Negative inclination value passed to addStation!");
			}
			
			try {
				newStation = (SurveyStation) BaseObject
					.newInstance(IdeasSurveyLogObject.this.session, "svyStation");
				newStation.open(true);
				
				// Check for the existence of a station, at the specified depth
				int idx = Collections.binarySearch(this.stations, new Double(storedDepth));
				SurveyStation oldStation = null;
				if (idx >= 0) {
					oldStation = (SurveyStation) this.stations.get(idx);
				}
				
				if (UpdateMode.isModeActive(mode, UpdateMode.EXTEND_LOG)) {
					if (oldStation != null) {
						throw new IdeasException("Cannot replace existing stations in EXTEND_LOG mode !!");
					}
					if (!Double.isNaN(logDepth) && storedDepth < logDepth) {
						throw new IdeasException("Attempting to add a station at a depth less than the depth of the log in EXTEND_LOG mode !!");
					}
				} else
				// MODE_REPLACE
				if (oldStation != null) {
					if (UpdateMode.isModeActive(mode, UpdateMode.REPLACE_LOG)) {
						// The outer deleteStation also needs a write lock on the old station.
						IdeasSurveyLogObject.this.deleteStation(oldStation);
						oldStation = null;
					}
				}
				
				attrs.put("MD", new Double(storedDepth));
				attrs.put("Vector_inc", new Double(inclination));
				attrs.put("Vector_dir", new Double(azimuth));
				attrs.put("Made", time);
				
				newStation.setAttributes(attrs);
				
				// keep the cached list sorted by depth
				if (idx >= 0) {
					this.stations.set(idx, newStation);
				} else {
					this.stations.add(-(idx + 1), newStation);
				}
				
			} catch (IdeasException e) {
				throw e;
			} catch (Exception e) {
				throw new IdeasException("Failed to add a station",e);
			}
			
			return newStation;
		}
		
	}

}
