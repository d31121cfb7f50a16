package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.LogProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.CurveDefinition;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.UserDefinedLogConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Log;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.LogCurveInfo;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.LogData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLObject;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Well;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Wellbore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class UserDefinedLogProducer
	implements LogProducer, Runnable
{
	private static final long serialVersionUID = -1986012221960409110L;

	private Long id;
	private UserDefinedLogConfig config;
	/**
	 * Transient fields are not serialized. startup() rebuilds them from the id and config.
	 */
	private transient WITSMLRepository repository;
	private transient ScheduledFuture future;
	private transient Log log;
	private transient LogCurveInfo[] curves;
	private transient CurveDefinition[] curveDefs;
	private transient double[] curveDepths;
	private transient boolean complete;

	@Override
	public Log getLog()
	{
		return log;
	}

	@Override
	public DataProducerConfig getConfig()
	{
		return config;
	}

	@Override
	public Long getId()
	{
		return id;
	}

	@Override
	public boolean isComplete()
	{
		// The producer counts as complete once it was shut down with a finished log and has no
		// scheduled task.
		return future == null && complete;
	}

	@Override
	public boolean isRunning()
	{
		return future != null && !future.isDone();
	}

	@Override
	public void setConfig(final DataProducerConfig config)
	{
		this.config = (UserDefinedLogConfig) config;
	}

	@Override
	public void setId(final Long id)
	{
		this.id = id;
	}

	@Override
	public void shutdown()
		throws DataProducerException
	{
		if (future != null && !future.isDone())
		{
			// cancel(false) does not interrupt a run in progress. This matters because run() calls
			// shutdown() on its own thread.
			future.cancel(false);
			future = null;
		}
		repository = null;
		complete = log != null && !log.getObjectGrowing();
		log = null;
	}

	@Override
	public void startup(final WITSMLRepository repository, final ScheduledThreadPoolExecutor executor)
		throws DataProducerException
	{
		this.repository = repository;

		log = findOrCreateLog();
		createLogCurves();

		final int interval = config.getInterval();

		// The delay counts from the end of each run, so runs never overlap. The first row appears
		// one interval after startup, and an interval of zero or less is rejected by the executor.
		future = executor.scheduleWithFixedDelay(this, interval, interval, TimeUnit.SECONDS);
	}

	@Override
	public boolean equals(final Object object)
	{
		if (object instanceof DataProducer)
		{
			final DataProducer dp = (DataProducer) object;

			return getId().equals(dp.getId());
		}

		return super.equals(object);
	}

	@Override
	public int compareTo(final DataProducer o)
	{
		return (int) (getId() - o.getId());
	}

	private CommonData makeCommonData(final String uidOwner)
	{
		final CommonData commonData = new CommonData();
		final Date date = new Date();

		commonData.setDTimCreation(date);
		commonData.setDTimLastChange(date);

		// TODO: what is the difference between ITEM_STATE_MODEL and ITEM_STATE_TEMPLATE?
		commonData.setItemState(WITSMLModel.ItemState.MODEL);
		commonData.setSourceName("User Defined Log Producer: " + config.getName());
		commonData.setUidOwner(uidOwner);

		return commonData;
	}

	private Log findOrCreateLog()
		throws DataProducerException
	{
		Log log = null;

		try
		{
			final HashMap<String, Serializable> params = new HashMap<String, Serializable>();
			final TreeSet<WITSMLObject> toStore = new TreeSet<WITSMLObject>(); // TreeSets iterate in order of ascending natural ordering
			Well well = null;
			final String nameWell = config.getNameWell();

			if (nameWell != null)
			{
				params.put("name", nameWell);

				final Set<Well> wells = repository.queryObjects(Well.class, params);

				// Only exactly one match is reused; zero or several matches lead to a new object
				// being created.
				if (wells != null && wells.size() == 1)
				{
					well = wells.iterator().next();
				}
			}

			if (well == null)
			{
				well = new Well();
				well.setName(nameWell);

				toStore.add(well);
				repository.storeObjects(toStore); // store so we have a uid
				toStore.clear();

				// The common data needs its owner's uid, which exists only after the first store.
				final CommonData commonData = makeCommonData(well.getUid());

				well.setCommonData(commonData);
				toStore.add(commonData);
				repository.storeObjects(toStore); // store so we have the common data uid and id
				toStore.clear();
				toStore.add(well);
				repository.updateObjects(toStore); // update so we set the common data reference
				toStore.clear();
			}

			Wellbore wellbore = null;

			// The params map is reused, so later queries still carry the keys set earlier. "name"
			// is overwritten each time; the log data query starts afresh with the log uid alone.
			params.put("uidWell", well.getUid());
			params.put("name", config.getNameWellbore());

			final Set<Wellbore> wellbores = repository.queryObjects(Wellbore.class, params);

			if (wellbores != null && wellbores.size() == 1)
			{
				wellbore = wellbores.iterator().next();
			}

			if (wellbore == null)
			{
				wellbore = new Wellbore();
				wellbore.setName(config.getNameWellbore());
				wellbore.setNameWell(well.getName());
				wellbore.setUidWell(well.getUid());

				Set<Wellbore> wellboreSet = well.getWellboreSet();

				if (wellboreSet == null)
				{
					wellboreSet = new TreeSet<Wellbore>();
					well.setWellboreSet(wellboreSet);
				}

				wellboreSet.add(wellbore);
				toStore.add(wellbore);
				repository.storeObjects(toStore); // store so we have a uid
				toStore.clear();

				final CommonData commonData = makeCommonData(wellbore.getUid());

				wellbore.setCommonData(commonData);
				toStore.add(commonData);
				repository.storeObjects(toStore); // store so we have the common data uid and id
				toStore.clear();
				toStore.add(wellbore);
				repository.updateObjects(toStore); // update so we set the common data reference
				toStore.clear();
			}

			final String nameLog = config.getNameLog();

			params.put("uidWell", well.getUid());
			params.put("uidWellbore", wellbore.getUid());
			params.put("name", nameLog);

			final Set<Log> logs = repository.queryObjects(Log.class, params);

			if (logs != null && logs.size() == 1)
			{
				log = logs.iterator().next();
			}

			if (log == null)
			{
				log = new Log();
				
				// TODO: remove duplicate information, just populate the uids and let the repository populate the names
				log.setUidWell(well.getUid());
				log.setUidWellbore(wellbore.getUid());
				log.setNameWell(wellbore.getNameWell());
				log.setNameWellbore(wellbore.getName());
				log.setName(nameLog);
				log.setNullValue(""); // TODO: handle null values
				log.setIndexType(WITSMLModel.LogIndexType.UNKNOWN);
				log.setObjectGrowing(true);

				toStore.add(log);
				repository.storeObjects(toStore); // store so we have a uid
				toStore.clear();

				final CommonData commonData = makeCommonData(log.getUid());

				log.setCommonData(commonData);
				toStore.add(commonData);
				repository.storeObjects(toStore); // store so we have the common data uid and id
				toStore.clear();
				toStore.add(log);
				repository.updateObjects(toStore); // update so we set the common data reference
				toStore.clear();
			}

			LogData logData = log.getLogData();

			if (logData == null)
			{
				// TODO: does it make sense to store/restore just a single LogData??
				params.clear();
				params.put("uidLog", log.getUid());

				final Set<LogData> logDatas = repository.queryObjects(LogData.class, params);

				if (logDatas != null && logDatas.size() == 1)
				{
					logData = logDatas.iterator().next();
				}
			}

			if (logData == null)
			{
				logData = new LogData();
				logData.setUidLog(log.getUid());
				log.setLogData(logData);

				toStore.add(logData);
				repository.storeObjects(toStore); // store so we have a uid
				toStore.clear();
				toStore.add(log);
				repository.updateObjects(toStore); // update so we set the log data reference
			}
		}
		catch (final Exception e)
		{
			throw new DataProducerException("Failed to find or create log", e);
		}

		return log;
	}

	private void createLogCurves()
		throws DataProducerException
	{
		// All three arrays share this length, and run() indexes them together.
		final int curveCount = config.getCurveCount();

		curves = new LogCurveInfo[curveCount];
		curveDefs = new CurveDefinition[curveCount];
		curveDepths = new double[curveCount];

		final LinkedHashSet<LogCurveInfo> toStore = new LinkedHashSet<LogCurveInfo>();

		for (int i = 0; i < curveCount; i ++)
		{
			final CurveDefinition curve = config.getCurve(i);
			final String name = curve.getName();
			final LogCurveInfo curveInfo = new LogCurveInfo();

			curveInfo.setMnemonic(name); // TODO: do we keep these here but not hook them up to the log?
			curveInfo.setMnemAlias(name);
			curveInfo.setColumnIndex(i + 1); // witsml starts at 1
			curveInfo.setNullValue("");  // TODO: get this from config
			
			
			final String units = curve.getUnits();
			
			curveInfo.setUnit(units);
			
			// for now we determine this based on whether we have units
			
			if (units != null && units.length() > 0)
			{
				curveInfo.setTypeLogData(WITSMLModel.LogDataType.DOUBLE);
			}
			else
			{
				curveInfo.setTypeLogData(WITSMLModel.LogDataType.STRING);
			}

			// index curve application
			
			if (i == 0)
			{
				// The first configured curve is always the index curve, in WITSML column 1.
				log.setIndexCurve(name, i + 1);
				
				final String nameUpper = name.toUpperCase();
				
				// The name is upper-cased first, so the match ignores case. Any name starting with
				// MD counts as measured depth.
				if (nameUpper.equals("DEPTH") || nameUpper.equals("DEPT") || nameUpper.equals("DEP") || nameUpper.startsWith("MD"))
				{
					log.setIndexType(WITSMLModel.LogIndexType.MEASURED_DEPTH);
				}
				else if (nameUpper.equals("TVD"))
				{
					log.setIndexType(WITSMLModel.LogIndexType.VERTICAL_DEPTH);
				}
				else
				{
					/* TODO: other cases: elapsed time
						CF_BOREHOLE_AXIS
						CF_TIME or CF_DATETIME
						GPS_TIME
						PD_BHSTIME
						PREC_DATETIME (resolution is 0.1 microsecond)
						PREC_TIME (resolution is 0.1 microsecond)
						SYNC1_DATETIME
						SYNC2_DATETIME
						SYNC1_TIME
						SYNC2_TIME
					*/
				}
				// TODO: min/max
			}

			toStore.add(curveInfo);
			curves[i] = curveInfo;
			curveDefs[i] = curve;
		}

		final Set<LogCurveInfo> storedCurves = log.getLogCurveInfoSet();

		if (storedCurves != null && storedCurves.size() == curveCount)
		{
			// A restart keeps the curves an earlier start stored, and each numeric curve steps on
			// from its value in the log's last row. An empty value stays empty, as past its max.
			curves = storedCurves.toArray(new LogCurveInfo[curveCount]);
			final List<String> rows = log.getLogData().getDataList();

			if (rows != null && !rows.isEmpty())
			{
				final String[] last = rows.get(rows.size() - 1).split(",", -1);

				for (int i = 0; i < curveCount; i ++)
				{
					curveDepths[i] = curveDefs[i].getMinValue() instanceof Double && last[i].length() > 0 ? Double.parseDouble(last[i]) : Double.NaN;
				}
			}
			return;
		}

		try
		{
			repository.storeObjects(toStore);
			
			Set<LogCurveInfo> logCurveInfoSet = log.getLogCurveInfoSet();
			if(logCurveInfoSet == null)
			{
					logCurveInfoSet = new LinkedHashSet<LogCurveInfo>();
					log.setLogCurveInfoSet(logCurveInfoSet);
			}
			logCurveInfoSet.addAll(toStore);
			// recreate curves so any uids/ids are populated 
			curves = toStore.toArray(new LogCurveInfo[toStore.size()]);
		}
		catch (final Exception e)
		{
			throw new DataProducerException("Failed to store log curves", e);
		}
	}

	@Override
	public void run()
	{
		final int length = curves.length;
		boolean indexCurveFixed = false;
		final StringBuffer data = new StringBuffer(100);
		boolean scheduleShutdown = false;
		double indexValue = Double.NaN;
		String indexUom = null;
		final LinkedHashSet<WITSMLObject> toChange = new LinkedHashSet<WITSMLObject>();

		for (int i = 0; i < length; i ++)
		{
			final LogCurveInfo curveInfo = curves[i];
			final CurveDefinition curveDef = curveDefs[i];

			// index

			if (i == 0)
			{
				// A NaN min index on the index curve marks that no row has been written yet. The
				// first row sets it, so every later run takes the stepping branch instead.
				indexCurveFixed = Double.isNaN(curves[i].getMinIndex());
			}

			// data

			if (i > 0)
			{
				// Rows hold one comma-separated column per curve, e.g. "1000.0,12.5,ON".
				data.append(',');
			}

			if (indexCurveFixed)
			{
				// The first row writes every curve's min value as given, whatever its type.
				data.append(curveDef.getMinValue().toString());

				if (curveDef.getMinValue() instanceof Double)
				{
					// remember the first value so the next rows step on from it
					curveDepths[i] = (Double) curveDef.getMinValue();
				}

				if (i == 0 && curveDef.getMinValue() instanceof Double)
				{
					indexValue = (Double) curveDef.getMinValue();
					indexUom = curveInfo.getUnit();

					// If the first index value is already at or above the max, no row is ever
					// appended and the log is just marked as not growing.
					scheduleShutdown = indexValue >= (Double) curveDef.getMaxValue();
				}

				curveInfo.setMinIndex(indexValue);
				curveInfo.setMinIndexUom(indexUom);
			}
			else if (curveDef.getMinValue() instanceof Double)
			{
				if (curveDef.getMaxValue() == null)
				{
					// Without a max, a numeric curve repeats its min value on every row.
					data.append(curveDef.getMinValue().toString());
				}
				else
				{
					final double previousValue = curveDepths[i];

					if (!Double.isNaN(previousValue))
					{
						// Each run adds one step to the value from the previous row. With min
						// 1000.0, step 0.5 and max 1001.0 the rows are 1000.0, 1000.5 and 1001.0;
						// the next run computes 1001.5 on the index curve and stops the log.
						final double currentValue = previousValue + (Double) curveDef.getStepValue();
						final double maxValue = (Double) curveDef.getMaxValue();

						if (currentValue <= maxValue)
						{
							data.append(currentValue);

							if (i == 0)
							{
								indexValue = currentValue;
								indexUom = curveInfo.getUnit();
							}
						}
						else if (i == 0)
						{
							scheduleShutdown = true;
							// Only the index curve (i == 0) ends the log, and it is the first
							// column, so the partial row is dropped and nothing is appended.
							break;
						}

						// A non-index curve past its max leaves an empty column between its commas
						// but keeps advancing.
						curveDepths[i] = currentValue;
					}
				}
			}
			else // concat the values
			{
				// Non-numeric min values are repeated unchanged on every row.
				data.append(curveDef.getMinValue().toString());
			}

			// Every curve's max index follows the current row's index value. It stays NaN if the
			// index curve is not numeric.
			curveInfo.setMaxIndex(indexValue);
			curveInfo.setMaxIndexUom(indexUom);
			toChange.add(curveInfo);
		}

		if (!scheduleShutdown)
		{
			final LogData logData = log.getLogData();
			List<String> dataList = logData.getDataList(); // TODO: store the log as regular text, with new line separators, instead of an array of strings?

			if (dataList == null)
			{
				dataList = new ArrayList<String>();
				logData.setDataList(dataList);
			}

			dataList.add(data.toString());

			// update the start/end index of the log

			if (indexCurveFixed)
			{
				// The start index is set only on the first row; the end index moves with every
				// row.
				log.setStartIndex(indexValue);
				log.setStartIndexUom(indexUom);
			}

			log.setEndIndex(indexValue);
			log.setEndIndexUom(indexUom);
			log.setDataRowCount(dataList.size());
			log.getCommonData().setDTimLastChange(new Date());

			toChange.add(logData);
			toChange.add(log.getCommonData());
			toChange.add(log);
		}
		else
		{
			// Reaching the max, or a failed store, marks the log as no longer growing.
			log.setObjectGrowing(false);
			log.getCommonData().setDTimLastChange(new Date());

			toChange.add(log.getCommonData());
			toChange.add(log);
		}

		try
		{
			repository.updateObjects(toChange);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			// The row has already been added to the in-memory data list, but a failed store still
			// ends the producer.
			scheduleShutdown = true;
		}

		if (scheduleShutdown)
		{
			try
			{
				shutdown();
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
