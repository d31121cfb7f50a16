/*
 * Builds a synthetic well trajectory in a WITSML repository, adding one station each time a
 * scheduled task fires. startup finds or creates the well, wellbore and trajectory by name and
 * resumes from the last stored station. It then resolves each configured curve's unit text to enum
 * constants and schedules run with a fixed delay. Each run either seeds a station from the curves'
 * minimum values or advances the previous station by each curve's step. It stores the station,
 * updates the trajectory, and calls shutdown once MD reaches its maximum or storing fails.
 * shutdown cancels the schedule and clears all transient state, so startup must run before run can
 * be used again.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.TrajectoryProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.CurveDefinition;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedTrajectoryConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Trajectory;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.TrajectoryStation;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLObject;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Well;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Wellbore;
import com.vallavio.aberdeen.math.GeomlibMath;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UserDefinedTrajectoryProducer implements TrajectoryProducer, Runnable
{
	private static final long serialVersionUID = -8124610145660915856L;
	
	/**
	 * Identity used by equals and compareTo; config is the only other field kept across
	 * serialization, and every transient field is rebuilt by startup.
	 */
	private Long						id;
	private UserDefinedTrajectoryConfig								config;
	private transient WITSMLRepository								repository;
	/**
	 * Null before startup and after shutdown cancels the schedule; isComplete and isRunning are
	 * derived from it.
	 */
	private transient ScheduledFuture<?>							future;
	private transient Trajectory									trajectory;
	/**
	 * Station produced by the previous run; while null, the next run seeds a station from the
	 * curves' minimum values instead of stepping.
	 */
	private transient TrajectoryStation								lastStation;
	/**
	 * Curve definitions looked up by fixed names in startup; MD is required, and a null entry for
	 * any other curve leaves that station field unset.
	 */
	private transient CurveDefinition								mdCurve;
	private transient CurveDefinition								tvdCurve;
	private transient CurveDefinition								incCurve;
	private transient CurveDefinition								aziCurve;
	private transient CurveDefinition								nsCurve;
	private transient CurveDefinition								ewCurve;
	/**
	 * Unit constants resolved from each curve's unit text by getUnitEnum; a field is null when no
	 * constant matches or the curve is absent.
	 */
	private transient WITSMLModel.MeasuredDepthUom					mdUnits;
	private transient WITSMLModel.WellVerticalCoordinateUom			tvdUnits;
	private transient WITSMLModel.PlaneAngleUom						incUnits;
	private transient WITSMLModel.PlaneAngleUom						aziUnits;
	private transient WITSMLModel.LengthUom							nsUnits;
	private transient WITSMLModel.LengthUom							ewUnits;
	/**
	 * Build and turn rate units are looked up from text of the form angle unit, slash, MD unit, so
	 * they depend on both incUnits or aziUnits and mdUnits.
	 */
	private transient WITSMLModel.AnglePerLengthUom					buildUnits;
	private transient WITSMLModel.AnglePerLengthUom					turnUnits;
	
	public final Trajectory getTrajectory()
	{
		return trajectory;
	}
	
	@Override
	public final DataProducerConfig getConfig()
	{
		return config;
	}

	@Override
	public final void setConfig(DataProducerConfig config)
	{
		// Any config that is not a UserDefinedTrajectoryConfig fails here with a
		// ClassCastException.
		this.config = ((UserDefinedTrajectoryConfig)config);
	}

	@Override
	public final Long getId()
	{
		return id;
	}

	@Override
	public final void setId(Long id)
	{
		this.id = id;
	}
	
	@Override
	public final boolean isComplete()
	{
		return future == null;
	}

	@Override
	public final boolean isRunning()
	{
		// A cancelled future reports isDone, so a producer stops counting as running as soon as
		// shutdown cancels it.
		return future != null && !future.isDone();
	}

	@Override
	public final void shutdown() throws DataProducerException
	{
		// cancel(false) does not interrupt a run in progress, which matters because run calls
		// shutdown on itself after its final station.
		if(future != null && !future.isDone())
		{
			future.cancel(false);
			future = null;
		}
		
		// After this clearing, run would fail on null fields, so startup has to be called again to
		// resume.
		repository = null;
		trajectory = null;
		lastStation = null;
		mdCurve = null;
		tvdCurve = null;
		incCurve = null;
		aziCurve = null;
		nsCurve = null;
		ewCurve = null;
		mdUnits = null;
		tvdUnits = null;
		incUnits = null;
		aziUnits = null;
		nsUnits = null;
		ewUnits = null;
		buildUnits = null;
		turnUnits = null;
	}
	
	// Finds the enum constant whose toString() or name() matches the given unit text
	private Enum getUnitEnum(Class clss, String unit)
	{
		// getEnumConstants returns null for a non-enum class, so both that case and a text with no
		// matching constant give null.
		Enum<?>[] units = (Enum[])clss.getEnumConstants();
		if(units != null)
			for(int i = 0; i < units.length; i++)
				if(units[i].toString().equals(unit) || units[i].name().equals(unit))
					return units[i];
		
		return null;
	}

	@Override
	public final void startup(WITSMLRepository repository, ScheduledThreadPoolExecutor executor) throws DataProducerException
	{
		this.repository = repository;
		// Runs before the curves are read, so a repository failure here aborts startup with
		// nothing scheduled.
		this.trajectory = findOrCreateTrajectory();
		// A restart steps on from the last station an earlier start stored.
		Set<TrajectoryStation> stored = trajectory.getTrajectoryStationSet();
		// The loop leaves lastStation at the final element in the set's iteration order; an empty
		// or null set keeps it null, so the first run seeds.
		if(stored != null)
			for(TrajectoryStation station : stored)
				lastStation = station;
		
		mdCurve = config.getCurve("MD");
		tvdCurve = config.getCurve("TVD");
		incCurve = config.getCurve("INC");
		aziCurve = config.getCurve("AZI");
		nsCurve = config.getCurve("nsOFFSET");
		ewCurve = config.getCurve("ewOFFSET");
		
		// The MD units also form the denominator of the build and turn rate units below, so they
		// are resolved first.
		mdUnits = ((WITSMLModel.MeasuredDepthUom)getUnitEnum(WITSMLModel.MeasuredDepthUom.class, mdCurve.getUnits()));
		
		if(tvdCurve != null)
			tvdUnits = ((WITSMLModel.WellVerticalCoordinateUom)getUnitEnum(WITSMLModel.WellVerticalCoordinateUom.class, tvdCurve.getUnits()));
		
		if(incCurve != null)
		{
			incUnits = ((WITSMLModel.PlaneAngleUom)getUnitEnum(WITSMLModel.PlaneAngleUom.class, incCurve.getUnits()));
			buildUnits = ((WITSMLModel.AnglePerLengthUom)getUnitEnum(WITSMLModel.AnglePerLengthUom.class, incUnits.toString() + "/" + mdUnits.toString()));
		}
		
		if(aziCurve != null)
		{
			aziUnits = ((WITSMLModel.PlaneAngleUom)getUnitEnum(WITSMLModel.PlaneAngleUom.class, aziCurve.getUnits()));
			turnUnits = ((WITSMLModel.AnglePerLengthUom)getUnitEnum(WITSMLModel.AnglePerLengthUom.class, aziUnits.toString() + "/" + mdUnits.toString()));
		}
		
		if(nsCurve != null)
			nsUnits = ((WITSMLModel.LengthUom)getUnitEnum(WITSMLModel.LengthUom.class, nsCurve.getUnits()));
		
		if(ewCurve != null)
			ewUnits = ((WITSMLModel.LengthUom)getUnitEnum(WITSMLModel.LengthUom.class, ewCurve.getUnits()));
		
		int interval = config.getInterval();
		// The first run fires after one interval and each later run follows the previous one's end
		// by one interval, so slow repository calls delay later stations; a zero or negative
		// interval makes the executor throw IllegalArgumentException.
		future = executor.scheduleWithFixedDelay(this, interval, interval, TimeUnit.SECONDS);
	}
	
	private Trajectory findOrCreateTrajectory() throws DataProducerException
	{
		Trajectory trajectory = null;
		try
		{
			// The same map is reused for all three queries, so keys accumulate: the wellbore query
			// also matches uidWell, and the trajectory query adds uidWellbore.
			Map<String, Object>	fieldMap = new HashMap<String, Object>();
			Set<WITSMLObject> models = new TreeSet<WITSMLObject>();
			Well well = null;
			
			String nameWell = config.getNameWell();
			// With no configured well name, no query runs and a new unnamed well is always
			// created.
			if(nameWell != null)
			{
				fieldMap.put("name", nameWell);
				Set<Well> wells = repository.queryObjects(Well.class, fieldMap);
				// Exactly one match is required; zero or several matches both lead to creating a
				// new well.
				if(wells != null && wells.size() == 1)
					well = wells.iterator().next();
			}
			
			if(well == null)
			{
				// Each new object is stored, then its uid is used as the owner of a new
				// CommonData, which is stored before the object is updated to link to it.
				well = new Well();
				well.setName(nameWell);
				models.add(well);
				repository.storeObjects(models);
				models.clear();
				
				CommonData	commonData = makeCommonData(well.getUid());
				well.setCommonData(commonData);
				models.add(commonData);
				repository.storeObjects(models);
				models.clear();
					
				models.add(well);
				repository.updateObjects(models);
				models.clear();
			}
			
			Wellbore wellbore = null;
			fieldMap.put("uidWell", well.getUid());
			// This put replaces the well name from the earlier query with the wellbore name.
			fieldMap.put("name", config.getNameWellbore());
			Set<Wellbore> wellbores = repository.queryObjects(Wellbore.class, fieldMap);
			if(wellbores != null && wellbores.size() == 1)
				wellbore = wellbores.iterator().next();
			
			if(wellbore == null)
			{
				wellbore = new Wellbore();
				wellbore.setName(config.getNameWellbore());
				wellbore.setNameWell(well.getName());
				wellbore.setUidWell(well.getUid());
				// Only the in-memory well's wellbore set gets the new wellbore; the well is not
				// updated in the repository afterwards.
				Set<Wellbore> wellboreSet = well.getWellboreSet();
				if(wellboreSet == null)
				{
					wellboreSet = new TreeSet<Wellbore>();
					well.setWellboreSet(wellboreSet);
				}
				wellboreSet.add(wellbore);
				models.add(wellbore);
				repository.storeObjects(models);
				models.clear();
				
				CommonData commonData = makeCommonData(wellbore.getUid());
				wellbore.setCommonData(commonData);
				models.add(commonData);
				repository.storeObjects(models);
				models.clear();
					
				models.add(wellbore);
				repository.updateObjects(models);
				models.clear();
			}
			
			String nameTrajectory = config.getNameTrajectory();
			fieldMap.put("uidWell", well.getUid());
			fieldMap.put("uidWellbore", wellbore.getUid());
			fieldMap.put("name", nameTrajectory);
			Set<Trajectory> trajectories = repository.queryObjects(Trajectory.class, fieldMap);
			if(trajectories != null && trajectories.size() == 1)
				trajectory = trajectories.iterator().next();
			
			if(trajectory == null)
			{
				trajectory = new Trajectory();
				trajectory.setName(nameTrajectory);
				trajectory.setUidWell(well.getUid());
				trajectory.setUidWellbore(wellbore.getUid());
				trajectory.setNameWell(wellbore.getNameWell());
				trajectory.setNameWellbore(wellbore.getName());
				trajectory.setAziRef(config.getAzimuthReference());
				// The trajectory is marked growing until run produces the station that reaches the
				// MD maximum.
				trajectory.setObjectGrowing(true);
				
				if(config.getNorthSouthOffset() != null)
					trajectory.setDispNsVertSectOrig(config.getNorthSouthOffset(), config.getNorthSouthOffsetUnits());
				
				if(config.getEastWestOffset() != null)
					trajectory.setDispEwVertSectOrig(config.getEastWestOffset(), config.getEastWestOffsetUnits());
				
				String serviceCompany = config.getServiceCompany();
				if(serviceCompany != null)
					trajectory.setServiceCompany(serviceCompany);
				
				// Start and end are both set to the creation time; each run later moves the end to
				// its station's time.
				Date currentDate = new Date();
				trajectory.setDTimTrajStart(currentDate);
				trajectory.setDTimTrajEnd(currentDate);
				models.add(trajectory);
				repository.storeObjects(models);
				models.clear();
				
				CommonData commonData = makeCommonData(trajectory.getUid());
				trajectory.setCommonData(commonData);
				models.add(commonData);
				repository.storeObjects(models);
				models.clear();
					
				models.add(trajectory);
				repository.updateObjects(models);
				models.clear();
			}
			
			return trajectory;
		}
		catch(Exception e)
		{
			throw new DataProducerException("Failed to find or create trajectory", e);
		}
	}
	
	private CommonData makeCommonData(String uidOwner)
	{
		CommonData commonData = new CommonData();
		Date	currentDate = new Date();
		commonData.setDTimCreation(currentDate);
		commonData.setDTimLastChange(currentDate);
		commonData.setItemState(WITSMLModel.ItemState.MODEL);
		// The source name carries the configured producer name, so objects created by different
		// producers can be told apart.
		commonData.setSourceName("User Defined Trajectory Producer: " + config.getName());
		commonData.setUidOwner(uidOwner);
		
		return commonData;
	}
	
	@Override
	public final boolean equals(Object o)
	{
		// Any DataProducer with the same id counts as equal, whatever its concrete class.
		if(o instanceof DataProducer)
		{
			DataProducer object = (DataProducer)o;
			return getId().equals(object.getId());
		}
		else
			return super.equals(o);
	}

	@Override
	public final int compareTo(DataProducer object)
	{
		// Orders by id through the sign of the difference; for example, ids 5 and 3 give 2, so id
		// 5 sorts after id 3.
		return (int)(getId() - object.getId());
	}

	@Override
	public final void run()
	{
		TrajectoryStation station = new TrajectoryStation();
		boolean done = false;
		
		if(lastStation == null)
		{
			// The minimum MD of the trajectory is set only on this seeding run.
			station.setMd((Double)mdCurve.getMinValue(), mdUnits);
			trajectory.setMdMn(station.getMd(), mdUnits);
			
			if(tvdCurve != null)
				station.setTvd((Double)tvdCurve.getMinValue(), tvdUnits);
			
			if(incCurve != null)
				station.setIncl((Double)incCurve.getMinValue(), incUnits);
			
			if(aziCurve != null)
				station.setAzi((Double)aziCurve.getMinValue(), aziUnits);
			
			if(nsCurve != null)
				station.setDispNs((Double)nsCurve.getMinValue(), nsUnits);
			
			if(ewCurve != null)
				station.setDispEw((Double)ewCurve.getMinValue(), ewUnits);
		}
		else
		{
			// MD is stepped without a cap and done is set once the maximum is reached or passed;
			// with min 0, step 100 and max 250, stations fall at 0, 100, 200 and 300, and 300 is
			// stored as the last one.
			station.setMd(lastStation.getMd() + (Double)mdCurve.getStepValue(), mdUnits);
			station.setMdDelta(station.getMd() - lastStation.getMd(), mdUnits);
			done = station.getMd() >= ((Double)mdCurve.getMaxValue()).doubleValue();
			
			if(tvdCurve != null)
			{
				// TVD is stepped on every run, with no NaN check and no maximum.
				station.setTvd(lastStation.getTvd() + (Double)tvdCurve.getStepValue(), tvdUnits);
				station.setTvdDelta(station.getTvd() - lastStation.getTvd(), tvdUnits);
			}
			
			if(incCurve != null)
			{
				// Inclination holds its previous value when the step is NaN or would pass the
				// maximum; with 28, step 5 and max 30 it stays 28, while a step landing exactly on
				// 30 is taken.
				double	inc = lastStation.getIncl();
				Double	stepInc = ((Double)incCurve.getStepValue());
				if(!Double.isNaN(stepInc.doubleValue()))
				{
					double maxInc = ((Double)incCurve.getMaxValue()).doubleValue();
					if(inc + stepInc.doubleValue() <= maxInc)
						inc += stepInc.doubleValue();
				}
				
				station.setIncl(inc, incUnits);
				// The build rate is the absolute change in inclination divided by the MD step, so
				// it is never negative and is zero once inclination holds.
				station.setRateBuild((Math.max(lastStation.getIncl(), inc) - Math.min(lastStation.getIncl(), inc)) / station.getMdDelta(), buildUnits);
			}
			
			if(aziCurve != null)
			{
				double	azi = lastStation.getAzi();
				Double	stepAzi = ((Double)aziCurve.getStepValue());
				if(!Double.isNaN(stepAzi.doubleValue()))
				{
					double maxAzi = ((Double)aziCurve.getMaxValue()).doubleValue();
					if(azi + stepAzi.doubleValue() <= maxAzi)
						azi += stepAzi.doubleValue();
				}
				
				station.setAzi(azi, aziUnits);
				
				// The turn rate is set only when eZERO, with tolerance 0.00001, is false for both
				// the previous and the new azimuth; otherwise the station has no turn rate.
				if(!GeomlibMath.eZERO(lastStation.getAzi(), 0.00001) && !GeomlibMath.eZERO(azi, 0.00001))
					station.setRateTurn((Math.max(lastStation.getAzi(), azi) - Math.min(lastStation.getAzi(), azi)) / station.getMdDelta(), turnUnits);
			}
			
			if(nsCurve != null)
			{
				// The north-south and east-west offsets follow the same rule as inclination: they
				// hold when the step is NaN or would pass the curve's maximum.
				double	nsOffset = lastStation.getDispNs();
				Double	stepNs = ((Double)nsCurve.getStepValue());
				if(!Double.isNaN(stepNs.doubleValue()))
				{
					double maxNsOffset = ((Double)nsCurve.getMaxValue()).doubleValue();
					if(nsOffset + stepNs.doubleValue() <= maxNsOffset)
						nsOffset += stepNs.doubleValue();
				}
				
				station.setDispNs(nsOffset, nsUnits);
			}
			
			if(ewCurve != null)
			{
				double	ewOffset = lastStation.getDispEw();
				Double	stepEw = ((Double)ewCurve.getStepValue());
				if(!Double.isNaN(stepEw.doubleValue()))
				{
					double maxEwOffset = ((Double)ewCurve.getMaxValue()).doubleValue();
					if(ewOffset + stepEw.doubleValue() <= maxEwOffset)
						ewOffset += stepEw.doubleValue();
				}
				
				station.setDispEw(ewOffset, ewUnits);
			}
		}
		
		station.setTypeTrajStation(config.getTrajectoryStationType());
		station.setDTimStn(new Date());
		
		// The trajectory's maximum MD and end time always track the newest station.
		trajectory.setMdMx(station.getMd(), mdUnits);
		trajectory.setDTimTrajEnd(station.getDTimStn());
		trajectory.getCommonData().setDTimLastChange(new Date());
		
		if(done)
			trajectory.setObjectGrowing(false);
		
		try
		{
			// The station is stored before the trajectory update that reflects it.
			Set<WITSMLObject> objects = new LinkedHashSet<WITSMLObject>();
			objects.add(station);
			repository.storeObjects(objects);
			objects.clear();
			objects.add(trajectory);
			repository.updateObjects(objects);
		
			// The in-memory station set is extended only after both repository calls succeed, so a
			// failed store leaves it unchanged.
			Set<TrajectoryStation> trajectoryStationSet = trajectory.getTrajectoryStationSet();
			if(trajectoryStationSet == null)
			{
				trajectoryStationSet = new LinkedHashSet<TrajectoryStation>();
				trajectory.setTrajectoryStationSet(trajectoryStationSet);
			}
			trajectoryStationSet.add(station);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A failed store or update ends production, just as reaching the MD maximum does.
			done = true;
		}
	
		// lastStation is set even after a failure; shutdown then clears it.
		lastStation = station;
			
		if(done)
		{
			try
			{
				// Calling shutdown from inside the scheduled task cancels all later runs and
				// releases the repository and curve state.
				shutdown();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
