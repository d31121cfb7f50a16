/*
 * Feeds trajectory stations from a parsed LAS file into a WITSML repository a few rows at a time,
 * so the stored trajectory grows on a schedule. startup parses the file and picks the depth, TVD,
 * inclination, azimuth and displacement columns by mnemonic. It then finds or creates the well,
 * wellbore and trajectory in the repository and schedules run with a fixed delay of the configured
 * interval. Each run turns rows into stations until the configured measured-depth increment is
 * used up, stores them and updates the trajectory's depth range. The transient fields carry this
 * state between runs; shutdown clears it, and run calls shutdown itself once every row is fed or
 * storing fails.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.TrajectoryProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.LASFileProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Trajectory;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.TrajectoryStation;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Well;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Wellbore;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;
import com.vallavio.aberdeen.math.GeomlibMath;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts both as the producer driven through startup and shutdown and as the Runnable the executor
 * calls. One instance holds the state for one LAS file and one trajectory.
 */
public final class LASFileTrajectoryProducer implements
        TrajectoryProducer, Runnable {

    /**
     * Only id and config are non-transient, so they are all that serialization keeps; every feed
     * field is rebuilt by startup.
     */
    private static final long serialVersionUID = -8460068440786666221L;

    private Long id;
    private LASFileProducerConfig config;
    private transient WITSMLRepository repository;
    /**
     * Handle to the scheduled run task. It is null before startup and after shutdown, and
     * isComplete and isRunning use that to tell the states apart.
     */
    private transient ScheduledFuture future;

    private transient LASObject las;
    private transient Trajectory trajectory;
    /**
     * Index of the next data-matrix row to turn into a station. run advances it and stops when it
     * reaches the row count.
     */
    private transient int newArrayIndex = 0;
    /**
     * Column and unit for each recognised curve, set by findStationCurves. Any of these but
     * mdCurve may stay null, and run then leaves that station value unset.
     */
    private transient CurveInfo<WITSMLModel.MeasuredDepthUom> mdCurve;
    private transient CurveInfo<WITSMLModel.WellVerticalCoordinateUom> tvdCurve;
    private transient CurveInfo<WITSMLModel.PlaneAngleUom> incCurve;
    private transient CurveInfo<WITSMLModel.PlaneAngleUom> aziCurve;
    private transient CurveInfo<WITSMLModel.LengthUom> nsCurve;
    private transient CurveInfo<WITSMLModel.LengthUom> ewCurve;
    
    /* --------------------- Begin: DataProducer Interface ------------------- */
	
	@Override
	public DataProducerConfig getConfig() {
		return config;
	}

	@Override
    public void setConfig(DataProducerConfig config) {
        // Any other config type fails here with a ClassCastException.
        this.config = (LASFileProducerConfig)config;
    }

    @Override
    public Trajectory getTrajectory() {
        return trajectory;
    }

    @Override
    public boolean isComplete() {
        // Complete means the task has been dropped while a trajectory is still held. run arranges
        // this only after the last row has been fed, because an outside shutdown also nulls the
        // trajectory.
        return (future == null && trajectory != null);
    }

    @Override
    public boolean isRunning() {
        // A periodic task becomes done when it is cancelled or when a run throws, so either case
        // reads as not running.
        return (future != null && !future.isDone());
    }

    @Override
    public void shutdown() throws DataProducerException {
        if(future != null && !future.isDone()) {
            // cancel(false) lets a run already in progress finish instead of interrupting it.
            future.cancel(false);
            future = null;
        }
        
        repository = null;
        // Resetting the index and curves means a later startup rebuilds them from a fresh parse.
        newArrayIndex = 0;
        las = null;
        mdCurve = null;
        tvdCurve = null;
        incCurve = null;
        aziCurve = null;
        nsCurve = null;
        ewCurve = null;

        trajectory = null;
    }

    @Override
    public void startup(WITSMLRepository repository,
            ScheduledThreadPoolExecutor executor) throws DataProducerException {
        
        // Must be set before findOrCreateTrajectory, which queries and stores through it.
        this.repository = repository;
        
        try {
            // The whole file is parsed up front, and any parse failure is rethrown as a
            // DataProducerException naming the file.
            this.las = new LASFileParser(this.config.getLasFileName()).parse();
        }
        catch(Exception ex) {
            throw new DataProducerException("Failed to parse file: " +
                this.config.getLasFileName(), ex);
        }        
        
        // Curves are found before the trajectory, so a file without a depth column fails before
        // any well, wellbore or trajectory is stored.
        findStationCurves();
        trajectory = findOrCreateTrajectory();
        // Stations the trajectory already holds came from an earlier start, so the feed resumes
        // after them.
        Set stored = trajectory.getTrajectoryStationSet();
        newArrayIndex = (stored == null ? 0 : stored.size());

        // The interval serves both as the first delay and as the gap after each run ends, in
        // seconds.
        int interval = this.config.getInterval();
        future = executor.scheduleWithFixedDelay(this, interval, interval,
                TimeUnit.SECONDS);
    }
    
    /* ------------------------------------------------------------------------
     * Private Methods
     * ------------------------------------------------------------------------ */
     
    @SuppressWarnings("unchecked")
    private Trajectory findOrCreateTrajectory() throws DataProducerException{
        // Looks up the well, wellbore and trajectory in turn, each matched by the LAS well name
        // and, for the last two, by their parents' uids. Any object not matched by exactly one
        // result is created, so zero matches and several matches both lead to a new object. The
        // trajectory is returned, and startup keeps it.
        Trajectory trajectory = null;
        
        try {  
            // params is reused for all three queries, so keys from earlier lookups stay in the
            // map; each later lookup overwrites name and adds its own uid keys.
            HashMap params = new HashMap();
            TreeSet objects = new TreeSet();
            
            //
            // Find the well object. If one doesn't
            // exist already, create it.
            //
            Well well = null;
            String wellName = las.getWell();
            // With no well name the query is skipped and a new well is created with a null name.
            if(wellName != null) {
                //
                // Try a repository query.
                //
                params.put("name", wellName);
                Set wells = repository.queryObjects(Well.class, params);
                if(wells != null && wells.size() == 1) {
                    well = (Well)wells.iterator().next();
                }
            }
                
            if(well == null) {
                //
                // Create a new well.
                //
                well = new Well();
                well.setName(wellName);
                
                String field = las.getField();
                String location = las.getLocation();
                String province = las.getProvince();
                if(field != null) well.setField(field);
                if(location != null) well.setRegion(location);
                if(province != null) well.setDistrict(province);
                
                /*
                 * We can't create the well's common data
                 * until the well UID has been assigned.
                 */
                objects.add(well);
                repository.storeObjects(objects);
                objects.clear();
                
                // The uid assigned by the storeObjects call above becomes the owner of the common
                // data. The update that follows saves the well's link to the stored common data.
                CommonData wellCommon = makeCommonData(well.getUid());
                well.setCommonData(wellCommon);
                objects.add(wellCommon);                
                repository.storeObjects(objects);
                objects.clear();
                
                objects.add(well);
                repository.updateObjects(objects);
                objects.clear();
            }
            
            //
            //  Find the wellbore object. If one doesn't
            //  exist already, create it.
            //
            Wellbore wellbore = null;
            // The wellbore query reuses the well name as the wellbore name, matching how a new
            // wellbore is named below.
            params.put("uidWell", well.getUid());
            params.put("name", wellName);
            Set wellbores = repository.queryObjects(Wellbore.class, params);
            if(wellbores != null && wellbores.size() == 1) {
                wellbore = (Wellbore)wellbores.iterator().next();
            }
            
            if(wellbore == null) {
                //
                // Create a new wellbore.
                //
                wellbore = new Wellbore();
                wellbore.setName(well.getName());
                wellbore.setNameWell(well.getName());
                wellbore.setUidWell(well.getUid());
                
                /*
                 * We can't create the wellbore's common data
                 * until the wellbore UID has been assigned.
                 */
                Set wellboreSet = well.getWellboreSet();
                if(wellboreSet == null) {
                    wellboreSet = new TreeSet();
                    well.setWellboreSet(wellboreSet);
                }
                
                // The new wellbore is also added to the in-memory well's wellbore set, so the well
                // object reflects it without a fresh query.
                wellboreSet.add(wellbore);                
                
                objects.add(wellbore);               
                repository.storeObjects(objects);
                objects.clear();
                
                CommonData wellboreCommon = makeCommonData(wellbore.getUid());
                wellbore.setCommonData(wellboreCommon);
                objects.add(wellboreCommon);               
                repository.storeObjects(objects);
                objects.clear();
                
                objects.add(wellbore);
                repository.updateObjects(objects);
                objects.clear();
            }
            
            //
            // Find the trajectory object. If one doesn't
            // exist already, create it.
            //
            String trajName = wellName;
            params.put("uidWell", well.getUid());
            params.put("uidWellbore", wellbore.getUid());
            params.put("name", trajName);
            Set trajectories = repository.queryObjects(Trajectory.class, params);
            if(trajectories != null && trajectories.size() == 1) {
                trajectory = (Trajectory)trajectories.iterator().next();
            }
            
            if(trajectory == null) {
                //
                // Create a new trajectory.
                //
                trajectory = new Trajectory();
                trajectory.setName(trajName);
                trajectory.setUidWell(well.getUid());
                trajectory.setUidWellbore(wellbore.getUid());
                trajectory.setNameWell(wellbore.getNameWell());
                trajectory.setNameWellbore(wellbore.getName());
                trajectory.setAziRef(WITSMLModel.AziRef.TRUE_NORTH);
                // Marked growing because stations arrive over several runs; run clears the flag
                // after the last row.
                trajectory.setObjectGrowing(true);
                
                String serviceCompany = las.getServiceCompany();
                if(serviceCompany != null) {
                    trajectory.setServiceCompany(serviceCompany);
                }
                
                // A log date of 0 means none. Otherwise it becomes both the start and end time,
                // and run stamps every station with that start time.
                long logDate = las.getLogDate();
                if(logDate != 0) {
                    Date ldate = new Date(logDate);
                    trajectory.setDTimTrajStart(ldate);
                    trajectory.setDTimTrajEnd(ldate);
                }
                
                objects.add(trajectory);
                repository.storeObjects(objects);
                objects.clear();
                
                CommonData trajectoryCommon = makeCommonData(trajectory.getUid());
                trajectory.setCommonData(trajectoryCommon);
                objects.add(trajectoryCommon);
                repository.storeObjects(objects);
                objects.clear();
                
                objects.add(trajectory);
                repository.updateObjects(objects);
                objects.clear();
            }
        }
        catch(Exception e) {
            throw new DataProducerException("Failed to find or create trajectory",
                e);
        }
        
        return trajectory;
    }
    
    /**
     * Builds the metadata record for a newly stored object. Creation and last-change times are set
     * to now, the item state to MODEL, and the given uid becomes the owner. run later refreshes
     * the last-change time on the trajectory's record.
     */
    private CommonData makeCommonData(String objectId) {
        CommonData common = new CommonData();
        
        Date now = new Date();
        common.setDTimCreation(now);
        common.setDTimLastChange(now);
        common.setItemState(WITSMLModel.ItemState.MODEL);
        common.setSourceName("LAS File Trajectory Producer: " +
                this.config.getName());
        common.setUidOwner(objectId);
        
        return common;
    }
    
    /**
     * Scans the curve mnemonics, upper-cased and in file order, and keeps the first curve matching
     * each role. The else-if order settles names that fit several tests: DEVI is not depth,
     * because DE is excluded when it starts DEV, so it becomes inclination. MDAZI is taken as
     * depth before the azimuth test is reached. Units pass through fixUnits, and CurveInfo throws
     * a RuntimeException, not a DataProducerException, if the result is not a constant of that
     * role's unit enum.
     */
    private void findStationCurves() throws DataProducerException { 
        // Cleared first so a repeated call cannot keep a curve from an earlier file.
        mdCurve = null;
        tvdCurve = null;
        incCurve = null;
        aziCurve = null;
        nsCurve = null;
        ewCurve = null;
        
        String[] curveNames = this.las.getCurveNames();
        for(int i = 0; i < curveNames.length; i++) {
            String curveName = curveNames[i].toUpperCase();
            
            if(curveName.equals("DEPTH") ||
                    curveName.equals("DEPT") ||
                    curveName.equals("DEP") ||
                    curveName.startsWith("MD") ||
                    (curveName.startsWith("DE") && !curveName.startsWith("DEV")))
            {
                // The first matching column wins; later columns of the same role are ignored.
                if(mdCurve == null) {
                    mdCurve = new CurveInfo(WITSMLModel.MeasuredDepthUom.class,
                            curveNames[i], fixUnits(this.las.getCurveUnits(i)), i);
                }
            }
            else if(curveName.equals("TVD") ||
                    curveName.startsWith("TV"))
            {
                if(tvdCurve == null) {
                    tvdCurve = new CurveInfo(WITSMLModel.WellVerticalCoordinateUom.class,
                            curveNames[i], fixUnits(this.las.getCurveUnits(i)), i);
                }
            }
            else if(curveName.equals("INCL") ||
                    curveName.equals("INC") ||
                    curveName.startsWith("DEV"))
            {
                if(incCurve == null) {
                    incCurve = new CurveInfo(WITSMLModel.PlaneAngleUom.class,
                            curveNames[i], fixUnits(this.las.getCurveUnits(i)), i);
                }
            }
            else if(curveName.equals("AZI") ||
                    curveName.indexOf("AZI") >= 0)
            {
                if(aziCurve == null) {
                    aziCurve = new CurveInfo(WITSMLModel.PlaneAngleUom.class,
                            curveNames[i], fixUnits(this.las.getCurveUnits(i)), i);
                }
            }
            else if(curveName.equals("NORTH")) {
                if(nsCurve == null) {
                    nsCurve = new CurveInfo(WITSMLModel.LengthUom.class,
                            curveNames[i], fixUnits(this.las.getCurveUnits(i)), i);
                }
            }
            else if(curveName.equals("EAST")) {
                if(ewCurve == null) {
                    ewCurve = new CurveInfo(WITSMLModel.LengthUom.class,
                            curveNames[i], fixUnits(this.las.getCurveUnits(i)), i);
                }
            }
        }
        
        if(mdCurve == null) {
            //
            // Can't make station objects without
            // at least a MeasuredDepth.
            //
            throw new DataProducerException("Failed to find a depth log in the LAS file");
        }
    }
    
    /**
     * The executor calls this every interval. Rows from newArrayIndex onward become stations until
     * this run has covered the configured measured-depth increment or the rows run out. For
     * example, with increment 100, a previous station at 970 and rows at 1000, 1030, 1060 and
     * 1090, the remaining increment goes 70, 40, 10, then -20, so four stations are made. Any run
     * with a positive increment and rows left makes at least one station.
     */
    public void run() {    
        double increment = this.config.getIncrement();
        ArrayList lasMatrix = las.getDataMatrix();        
        // The range starts from the trajectory's stored values, so it extends across runs.
        double mdMin = trajectory.getMdMn();
        double mdMax = trajectory.getMdMx();
        
        int maxIndex = lasMatrix.size();
        Set trajStationSet = new LinkedHashSet();
        Set trajSet = new LinkedHashSet();
        TrajectoryStation station = null;
        TrajectoryStation prevStation = null;
                
        // The last station of the stored set becomes the previous station, so deltas and rates
        // chain across runs. That set's iteration order decides which station it is.
        Set existingStations = trajectory.getTrajectoryStationSet();
        if(existingStations != null) {
            Iterator iter = existingStations.iterator();
            while(iter.hasNext()) {
                prevStation = (TrajectoryStation)iter.next();
            }
        }
        
        while(increment > 0 && newArrayIndex != maxIndex) {
            ArrayList line = (ArrayList)lasMatrix.get(newArrayIndex);
            
            station = new TrajectoryStation();
            station.setTypeTrajStation(WITSMLModel.TrajStationType.UNKNOWN);
            station.setUidTrajectory(trajectory.getUid());

            // Cells are parsed from strings here. A non-numeric cell throws out of run, and a
            // periodic task that throws is not scheduled again.
            double dBuf = Double.parseDouble((String)line.get(mdCurve.index));
            station.setMd(dBuf, mdCurve.units);
            // Deltas need a previous station, so the first station of the whole file has none.
            if(prevStation != null) {
                station.setMdDelta(dBuf - prevStation.getMd(), mdCurve.units);
            }
            
            if(tvdCurve != null) {
                station.setTvd(Double.parseDouble((String)line.get(tvdCurve.index)), tvdCurve.units);
                if(prevStation != null) {
                    station.setTvdDelta(station.getTvd() - prevStation.getTvd(), tvdCurve.units);
                }
            }
            
            if(incCurve != null) {
                station.setIncl(Double.parseDouble((String)line.get(incCurve.index)), incCurve.units);
                if(prevStation != null)  {
                    double minBuf = prevStation.getIncl();
                    double maxBuf = station.getIncl();  
                    String rateUnit = station.getInclUom().toString() + "/" +
                        station.getMdDeltaUom().toString();
                    // Build rate is the absolute change in inclination divided by the MD delta;
                    // for example, 2 to 5 over a delta of 30 gives 0.1. Its unit is found by
                    // joining the angle and length unit strings with a slash, and it is null if no
                    // AnglePerLengthUom matches.
                    station.setRateBuild(((Math.max(minBuf, maxBuf) -
                        Math.min(minBuf, maxBuf))/station.getMdDelta()),
                        (WITSMLModel.AnglePerLengthUom)getUnitEnum(WITSMLModel.AnglePerLengthUom.class, rateUnit));
                }
            }
            
            if(aziCurve != null) {
                station.setAzi(Double.parseDouble((String)line.get(aziCurve.index)), aziCurve.units);
                if(prevStation != null)  {
                    double minBuf = prevStation.getAzi();
                    double maxBuf = station.getAzi();  
                    
                    // The azimuth rate is computed only when GeomlibMath.eZERO reports neither
                    // azimuth as zero within 1e-5.
                    if(!GeomlibMath.eZERO(minBuf, 1e-5) &&
                            !GeomlibMath.eZERO(maxBuf, 1e-5))
                    {
                        String rateUnit = station.getAziUom().toString() + "/" +
                            station.getMdDeltaUom().toString();
                        // A difference of more than half a turn is taken the short way round:
                        // azimuths 350 and 10 in dega differ by 340, which becomes 20. Units other
                        // than dega and rad are not wrapped.
                        double aziDiff = Math.max(minBuf, maxBuf) - Math.min(minBuf, maxBuf);
                        if(aziCurve.units == getUnitEnum(WITSMLModel.PlaneAngleUom.class, "dega") && aziDiff > 180) {
                            aziDiff = 360 - aziDiff;
                        }
                        else if(aziCurve.units == getUnitEnum(WITSMLModel.PlaneAngleUom.class, "rad") && aziDiff > Math.PI) {
                            aziDiff = 2 * Math.PI - aziDiff;
                        }
                        station.setRateTurn((aziDiff/station.getMdDelta()),
                            (WITSMLModel.AnglePerLengthUom)getUnitEnum(WITSMLModel.AnglePerLengthUom.class, rateUnit));
                    }
                }
            }
            
            if(this.nsCurve != null) {
                station.setDispNs(Double.parseDouble((String)line.get(nsCurve.index)), nsCurve.units);
            }
            
            if(this.ewCurve != null) {
                station.setDispEw(Double.parseDouble((String)line.get(ewCurve.index)), ewCurve.units);
            }
            
            // Every station gets the trajectory start time, which stays null when the file had no
            // log date.
            station.setDTimStn(trajectory.getDTimTrajStart());
            trajStationSet.add(station);
            mdMax = station.getMd();
            
            // The minimum is taken only from the file's first row; later runs keep the minimum
            // already stored on the trajectory.
            if(newArrayIndex == 0) {
                mdMin = mdMax;
            }
            
            ++newArrayIndex;
            // Subtracts the MD step from the previous station, which is zero for the file's very
            // first row. The loop condition then stops once this run has covered the increment.
            increment -= dBuf - (prevStation != null ? prevStation.getMd() : dBuf);
            prevStation = station;
        }
        
        // station is non-null only if this run made at least one; only then are the depth range
        // and change time updated.
        if(station != null) {
            trajectory.setMdMn(mdMin, station.getMdUom());
            trajectory.setMdMx(mdMax, station.getMdUom());
            trajectory.getCommonData().setDTimLastChange(new Date());
            
            trajSet.add(trajectory);
        }
        
        // Feeding ends once every row of the file has become a station.
        boolean doShutdown = (newArrayIndex == maxIndex ? true : false);
        if(doShutdown) {
            trajectory.setObjectGrowing(false);
            trajectory.getCommonData().setDTimLastChange(new Date());
            if(!trajSet.contains(trajectory)) {
                trajSet.add(trajectory);
            }
        }
        
        try {
            // New stations are stored before the trajectory is updated. Only after both calls
            // succeed are they added to the in-memory set, so a failure leaves that set as it was.
            repository.storeObjects(trajStationSet);
            repository.updateObjects(trajSet);
            if(existingStations == null) {
                existingStations = new LinkedHashSet();
                trajectory.setTrajectoryStationSet(existingStations);
            }
            existingStations.addAll(trajStationSet);
        }
        catch(Exception e) {
            // Any repository failure ends the feed. The producer shuts down, and the trajectory is
            // dropped unless every row had already been fed.
            e.printStackTrace();
            doShutdown = true;
        }
        
        if(doShutdown) {
            try {
                // This is called from inside the scheduled task. The cancel(false) in shutdown
                // does not interrupt this thread, so the run finishes normally. A fully fed
                // trajectory stays available to getTrajectory and isComplete.
                Trajectory finished = (newArrayIndex == maxIndex ? trajectory : null);
                shutdown();
                trajectory = finished;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the first constant of clazz, in declaration order, whose toString or name equals
     * unit exactly. It returns null when nothing matches or clazz is not an enum. run compares the
     * result by identity to the azimuth unit and passes it as the rate unit.
     */
    @SuppressWarnings("unchecked")
    private Enum getUnitEnum(Class clazz, String unit) {
        Object[] objects = clazz.getEnumConstants();
        if(objects != null) {
            for(int i = 0; i < objects.length; i++) {
                if(((Enum)objects[i]).toString().equals(unit) ||
                        ((Enum)objects[i]).name().equals(unit)) {
                    return (Enum)objects[i];
                }
            }
        }
        
        return null;
    }
    
    /**
     * Maps LAS unit spellings to strings the unit enums accept. f in any case becomes ft, and deg
     * in any case or DEGA exactly becomes dega; these are checked first. A null unit stays null,
     * and every other unit goes through ConvertValue.determineUOM.
     */
    private String fixUnits(String unit) {
        if(unit == null) return null;
        
        if(unit.equalsIgnoreCase("f")) {
            return "ft";
        }
        else if(unit.equalsIgnoreCase("deg") ||
                unit.equals("DEGA")) {
           return "dega"; 
        }
        
        return ConvertValue.determineUOM(unit, null);
    }
    
    /* ------------------------------------------------------------------------
     * Public Methods
     * ------------------------------------------------------------------------ */
     
    public final Long getId() {
        return id;
    }
    
    public final void setId(Long id) {
        this.id = id;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DataProducer) {
            DataProducer conf = (DataProducer)obj;
            // Equality compares ids only, against any DataProducer, and needs this producer's id
            // to be non-null.
            return (getId().equals(conf.getId()));
        }
        else {
            return super.equals(obj);
        }
    }

    @Override
    public int compareTo(DataProducer otherObj) {
        // The sign of the id difference gives the order; for example, ids 7 and 4 give 3, so 7
        // sorts after 4.
        return (int)(getId() - otherObj.getId());
    }
    
    /* ------------------------------------------------------------------------
     * Object Class
     * ------------------------------------------------------------------------ */
    
    protected class CurveInfo<T extends Enum<T>> {
        /**
         * Ties a LAS column's mnemonic and index to a unit constant of the role's enum type T.
         */
        final public String name;
        public T units;
        final public int index;
        
        /**
         * Resolves unit to the first constant of clazz whose toString or name matches. A null or
         * unmatched unit throws a RuntimeException, which findStationCurves lets escape.
         */
        protected CurveInfo(Class<T> clazz, String name, String unit, int index) {
            this.name = name;
            
            Object[] objects = clazz.getEnumConstants();
            if(objects != null) {
                for(int i = 0; i < objects.length; i++) {
                    if(((Enum)objects[i]).toString().equals(unit) ||
                            ((Enum)objects[i]).name().equals(unit)) {
                        this.units = (T)objects[i];
                        break;
                    }
                }
            }
            
            if(units == null) {
                throw new RuntimeException("Invalid unit=" + unit);
            }
            
            this.index = index;
        }
    }
}
