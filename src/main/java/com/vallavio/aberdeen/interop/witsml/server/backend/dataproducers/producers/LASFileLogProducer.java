/*
 * Replays a parsed LAS file into a WITSML repository as a growing log, a batch of rows at a time.
 * startup parses the file named in the config, finds or creates the well, wellbore, log and log
 * data to write into, and resumes after any rows the log data already holds. It then builds the
 * curve descriptors and schedules run on the executor with a fixed delay of the configured
 * interval in seconds. Each run publishes the rows whose index advance fits the configured
 * increment, updates the log's index range and row count, and pushes the changed objects to the
 * repository. Once the last row is out, or an update fails, run calls shutdown, which cancels the
 * schedule and drops the transient state.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.DataProducerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.LogProducer;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.DataProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config.LASFileProducerConfig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Log;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.LogCurveInfo;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.LogData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Well;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Wellbore;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;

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

public final class LASFileLogProducer implements LogProducer, Runnable {

	private static final long serialVersionUID = -6522919613103315108L;

	private Long id;
	private LASFileProducerConfig config;
	private transient WITSMLRepository repository;
	private transient ScheduledFuture future;

	// Used for processing
	private transient LASObject las;
	/**
	 * Filled by startup and cleared by shutdown; run reads las, log and curves without null
	 * checks, so it only works between those two calls.
	 */
	private transient Log log;
	/**
	 * One descriptor per LAS column, in column order; run picks curves[c] for column c, so the
	 * array must be at least as long as every data row.
	 */
	private transient LogCurveInfo[] curves;
	/**
	 * Position in the LAS data matrix of the next row to publish; it is also written to the log as
	 * its data row count and compared with the matrix size to detect the end.
	 */
	private transient int newArrayIndex = 0;
	/**
	 * Set by shutdown when every LAS data row had been published.
	 */
	private transient boolean complete = false;

	public LASFileLogProducer() {
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	public DataProducerConfig getConfig() {
		return config;
	}

	public Long getId() {
		return id;
	}

	/**
	 * True only after shutdown has cleared the schedule and found every row published; a producer
	 * that was never started reports false.
	 */
	@Override
	public boolean isComplete() {
		return future == null && complete;
	}

	@Override
	public boolean isRunning() {
		// A cancelled or finished future counts as done, so this turns false once run has shut the
		// producer down.
		return future != null && !future.isDone();
	}

	@Override
	public void setConfig(final DataProducerConfig config) {
		// The cast throws ClassCastException for any other config type.
		this.config = (LASFileProducerConfig) config;
	}

	@Override
	public void setId(final Long id) {
		this.id = id;
	}

	@Override
	public void startup(
		final WITSMLRepository repository,
		final ScheduledThreadPoolExecutor executor)
		throws DataProducerException {
		this.repository = repository;

		// Read LAS file
		try {
			// The whole file is parsed up front; run later walks the resulting data matrix and
			// never rereads the file.
			las = new LASFileParser(config.getLasFileName()).parse();
		} catch (Exception e) {
			throw new DataProducerException(
				"Failed to parse file: " + config.getLasFileName(),
				e);
		}

		// Find or create the target log
		log = findOrCreateLog();
		// Rows the log already holds were published by an earlier start, so publishing resumes
		// after them.
		final List stored = log.getLogData().getDataList();
		newArrayIndex = stored == null ? 0 : stored.size();

		// Create the curves
		createLogCurves();
		
		// Start the repeater
		final int interval = config.getInterval();
		// The first run comes one interval after startup, and each later run starts one interval
		// after the previous one ends, so runs never overlap. Example: interval 5 gives a run at 5
		// s, then another 5 s after each run completes.
		future =
			executor.scheduleWithFixedDelay(
				this,
				interval,
				interval,
				TimeUnit.SECONDS);
	}

	/**
	 * A well, wellbore, log or log data is reused only when its query matches exactly one object;
	 * no match or several matches create a new one. The fields map keeps earlier keys, so each
	 * later query also filters on the name and uids set before it; the log data query asks by the
	 * log uid alone.
	 */
	private Log findOrCreateLog() throws DataProducerException {
		// Attempt to find an existing log
		Log log = null;
		try {
			final HashMap fields = new HashMap();
			final Set objects = new TreeSet();
			// Find or create the well
			Well well = null;
			// The LAS WELL value names the well, the wellbore and the log; when it is null the
			// well query is skipped and a new well is created.
			final String wellName = las.getWell();
			if (wellName != null) {
				fields.put("name", wellName);
				final Set wells = repository.queryObjects(Well.class, fields);
				if (wells != null && wells.size() == 1)
					well = (Well) wells.iterator().next();
			}
			if (well == null) {
				// Create the well object from the LAS well information
				well = new Well();
				well.setName(wellName);
				final String field = las.getField();
				final String location = las.getLocation();
				final String province = las.getProvince();
				if (field != null)
					well.setField(field);
				if (location != null)
					well.setRegion(location);
				if (province != null)
					well.setDistrict(province);
				// Each new object is stored, then given common data built from the uid it reports
				// after that store, then updated so the link reaches the repository; the same
				// three steps repeat for the wellbore and the log.
				objects.add(well);
				repository.storeObjects(objects);
				objects.clear();

				// Create the well's common data
				final CommonData wellCommon = makeCommonData(well.getUid());
				well.setCommonData(wellCommon);
				objects.add(wellCommon);
				repository.storeObjects(objects);
				objects.clear();

				objects.add(well);
				repository.updateObjects(objects);
				objects.clear();
			}

			// Find or create the wellbore
			Wellbore wellbore = null;
			fields.put("uidWell", well.getUid());
			fields.put("name", wellName);
			final Set wellbores =
				repository.queryObjects(Wellbore.class, fields);
			if (wellbores != null && wellbores.size() == 1)
				wellbore = (Wellbore) wellbores.iterator().next();
			if (wellbore == null) {
				// Create the wellbore object. By default, only the UidWell and
				// its name will be set
				wellbore = new Wellbore();
				wellbore.setName(well.getName());
				wellbore.setNameWell(well.getName());
				wellbore.setUidWell(well.getUid());
				// The new wellbore is also added to the well's in-memory wellbore set, which is
				// created if missing; the well is not updated in the repository here.
				Set wellbores0 = well.getWellboreSet();
				if (wellbores0 == null) {
					wellbores0 = new TreeSet();
					well.setWellboreSet(wellbores0);
				}
				wellbores0.add(wellbore);
				objects.add(wellbore);
				repository.storeObjects(objects);
				objects.clear();

				// Create the wellbore's common data
				final CommonData wellboreCommon =
					makeCommonData(wellbore.getUid());
				wellbore.setCommonData(wellboreCommon);
				objects.add(wellboreCommon);
				repository.storeObjects(objects);
				objects.clear();

				objects.add(wellbore);
				repository.updateObjects(objects);
				objects.clear();
			}

			// Find or create the log
			final String logName = wellName;
			fields.put("uidWell", well.getUid());
			fields.put("uidWellbore", wellbore.getUid());
			fields.put("name", logName);
			final Set logs = repository.queryObjects(Log.class, fields);
			if (logs != null && logs.size() == 1)
				log = (Log) logs.iterator().next();
			if (log == null) {
				// Create the log object. By default, only the UidWell,
				// UidWellbore and its name will be set
				log = new Log();
				log.setUidWell(well.getUid());
				log.setUidWellbore(wellbore.getUid());
				log.setNameWell(wellbore.getNameWell());
				log.setNameWellbore(wellbore.getName());
				log.setName(logName);
				// Fill in some additional fields
				final String serviceCompany = las.getServiceCompany();
				if (serviceCompany != null)
					log.setServiceCompany(serviceCompany);
				// The log null value is the LAS NULL value as decimal text, e.g. -999.25 becomes
				// "-999.25".
				log.setNullValue(Double.toString(las.getNullvalue()));
				// The index type stays UNKNOWN unless createLogCurves recognises the first curve's
				// name; objectGrowing stays true until run publishes the last row.
				log.setIndexType(WITSMLModel.LogIndexType.UNKNOWN);
				log.setObjectGrowing(true);
				objects.add(log);
				repository.storeObjects(objects);
				objects.clear();

				// Create the log's common data
				final CommonData logCommon = makeCommonData(log.getUid());
				log.setCommonData(logCommon);
				objects.add(logCommon);
				repository.storeObjects(objects);
				objects.clear();

				objects.add(log);
				repository.updateObjects(objects);
				objects.clear();
			}

			// Find or create the log data
			LogData logData = log.getLogData();
			if (logData == null) {
				fields.clear();
				fields.put("uidLog", log.getUid());
				final Set logDatas =
					repository.queryObjects(LogData.class, fields);
				if (logDatas != null && logDatas.size() == 1) {
					logData = (LogData) logDatas.iterator().next();
					log.setLogData(logData);
				}
			}
			// With no single match the log data is created empty, linked to the log, and the log
			// is updated; the data list itself is created on demand by run.
			if (logData == null) {
				logData = new LogData();
				logData.setUidLog(log.getUid());
				log.setLogData(logData);
				objects.add(logData);
				repository.storeObjects(objects);
				objects.clear();
				objects.add(log);
				repository.updateObjects(objects);
			}
		} catch (Exception e) {
			throw new DataProducerException("Failed to find or create log", e);
		}
		return log;
	}

	/**
	 * Creation and last-change times start equal; run later moves the log's last-change time
	 * forward on every publish.
	 */
	private CommonData makeCommonData(final String uidOwner) {
		final CommonData common = new CommonData();
		final Date now = new Date();
		common.setDTimCreation(now);
		common.setDTimLastChange(now);
		common
			.setItemState(com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.ItemState.MODEL);
		common.setSourceName("LAS File Log Producer: " + config.getName());
		common.setUidOwner(uidOwner);
		return common;
	}

	private void createLogCurves() throws DataProducerException {
		final String[] curveNames = las.getCurveNames();
		final Set stored = log.getLogCurveInfoSet();
		// Stored curves are reused only when their count equals the LAS column count; the array
		// then follows the stored set's iteration order, which run treats as column order.
		if (stored != null && stored.size() == curveNames.length) {
			// A restart keeps the curves an earlier start stored for this log.
			curves = (LogCurveInfo[]) stored.toArray(new LogCurveInfo[curveNames.length]);
			return;
		}
		final LinkedHashSet objects = new LinkedHashSet();
		for (int i = 0; i < curveNames.length; i++) {
			final String name = curveNames[i];
			final LogCurveInfo curve = new LogCurveInfo();
			curve.setMnemonic(name);
			curve.setMnemAlias(name);
			curve.setCurveDescription(las.getCurveDescription(name));
			// Column indexes are 1-based, so the LAS index column is 1.
			curve.setColumnIndex(i + 1);
			final String unit = fixUnits(las.getCurveUnits(name));
			curve.setUnit(unit);
			// A curve with a unit is numeric, and run parses its values; a unitless curve is
			// stored as text with an empty null value, and run skips it when tracking index
			// ranges.
			if (unit != null && unit.length() > 0) {
				// This is a value curve
				curve.setNullValue(Double.toString(las.getNullvalue()));
				curve
					.setTypeLogData(WITSMLModel.LogDataType.DOUBLE);
			} else {
				curve.setNullValue("");
				curve.setTypeLogData(WITSMLModel.LogDataType.STRING);
			}

			// See if this is the log index curve
			if (i == 0) {
				log.setIndexCurve(name, i + 1);
				// Figure out the log type if possible
				final String testName = name.toUpperCase();
				// The match ignores case: e.g. "dept" or "MD_RKB" give measured depth, "TVD" gives
				// vertical depth, and any other name leaves UNKNOWN.
				if (testName.equals("DEPTH") || testName.equals("DEPT")
					|| testName.equals("DEP") || testName.startsWith("MD"))
					log.setIndexType(WITSMLModel.LogIndexType.MEASURED_DEPTH);
				else if (testName.equals("TVD"))
					log.setIndexType(WITSMLModel.LogIndexType.VERTICAL_DEPTH);
			}

			objects.add(curve);
		}
		try {
			// All curves are stored in one call and then appended to the log's in-memory curve
			// set; the log is not updated in this method.
			repository.storeObjects(objects);
			Set logCurves = log.getLogCurveInfoSet();
			if (logCurves == null) {
				logCurves = new LinkedHashSet();
				log.setLogCurveInfoSet(logCurves);
			}
			logCurves.addAll(objects);
			curves =
				(LogCurveInfo[]) objects
					.toArray(new LogCurveInfo[objects.size()]);
		} catch (Exception e) {
			throw new DataProducerException(
				"Failed to store log curves",
				e);
		}
	}

	@Override
	public void shutdown() throws DataProducerException {
		// cancel(false) lets a run already in progress finish; when run calls shutdown itself,
		// this is what stops further runs.
		if (future != null && !future.isDone()) {
			future.cancel(false);
			future = null;
		}
		repository = null;
		// Completion is judged before the index is reset: true only when a file was loaded and
		// every row of its matrix has been published.
		complete = las != null && newArrayIndex == las.getDataMatrix().size();
		newArrayIndex = 0;
		las = null;
		log = null;
		curves = null;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof DataProducer) {
			final DataProducer that = (DataProducer) obj;
			// Producers are equal when their ids are equal, so getId must return non-null here.
			return getId().equals(that.getId());
		}
		return super.equals(obj);
	}

	public int compareTo(final DataProducer o) {
		return (int) (getId() - o.getId());
	}

	public void run() {

		// Check to see if there are any new data lines
		double increment = config.getIncrement();
		final ArrayList lasData = las.getDataMatrix();
		final LogData logData = log.getLogData();
		// Get the current samples
		final int samples = lasData.size();

		// Create the new log data
		LinkedHashSet data = new LinkedHashSet();
		LinkedHashSet objects = null;
		// lastIndex starts at the log's end index; when that is NaN the first row spends nothing
		// from the budget.
		double lastIndex = log.getEndIndex();
		double minIndex = log.getStartIndex();
		double maxIndex = log.getEndIndex();
		String minOom = null, maxUom = null;
		final StringBuffer buffer = new StringBuffer();
		// Stops when the budget is used up or the matrix is exhausted; a zero or negative
		// configured increment publishes nothing.
		while (increment > 0 && newArrayIndex != samples) {
			final ArrayList row = (ArrayList) lasData.get(newArrayIndex);
			buffer.setLength(0);
			double dataIndex = increment;
			final int cols = row.size();
			// Each row is published as its raw values joined by commas, e.g. ["1000","12.5"]
			// becomes "1000,12.5", while numeric columns also update the curve index ranges.
			for (int c = 0; c < cols; c++) {
				final String value = (String) row.get(c);
				if (c > 0)
					buffer.append(',');
				buffer.append(value);
				// Store the min/max index for the column and log
				final LogCurveInfo curve = curves[c];
				// Parse the data value
				final String unit = curve.getUnit();
				if (unit != null && unit.length() > 0) {
					// Process a value curve
					double dataValue = Double.NaN;
					try {
						dataValue = Double.parseDouble(value);
						// Values equal to the LAS null value, or that fail to parse, become NaN
						// and leave the curve ranges untouched.
						if (dataValue == las.getNullvalue())
							dataValue = Double.NaN;
					} catch (Exception e) {
					}
					if (!Double.isNaN(dataValue)) {
						// Column 0 is the index: its value becomes the row index used for the
						// min/max of every later column, and its unit becomes the uom recorded for
						// them.
						if (c == 0) {
							dataIndex = dataValue;
							minOom = maxUom = unit;
							// The log start index is taken only from the very first LAS row; later
							// runs keep the start index already on the log.
							if (newArrayIndex == 0)
								minIndex = dataIndex;
						}
						// A curve's min index is set the first time it sees a valid value and its
						// max index on every valid value, so both follow row order, not numeric
						// order.
						if (Double.isNaN(curve.getMinIndex())) {
							curve.setMinIndex(dataIndex);
							curve.setMinIndexUom(minOom);
						}
						curve.setMaxIndex(dataIndex);
						curve.setMaxIndexUom(maxUom);
						maxIndex = dataIndex;
					}
				}
			}
			data.add(buffer.toString());
			newArrayIndex++;
			if (!Double.isNaN(lastIndex))
				increment -= dataIndex - lastIndex;
			lastIndex = dataIndex;
		}
		// New rows are appended to the log data's in-memory list and then sent with the log and
		// its common data in one update.
		if (data.size() > 0) {
			log.setStartIndex(minIndex);
			log.setStartIndexUom(minOom);
			log.setEndIndex(maxIndex);
			log.setEndIndexUom(maxUom);
			// The row count is the total published since the first LAS row, not just this batch.
			log.setDataRowCount(newArrayIndex);
			log.getCommonData().setDTimLastChange(new Date());
			if (objects == null)
				objects = new LinkedHashSet();
			if (!objects.contains(log)) {
				objects.add(log);
				objects.add(log.getCommonData());
			}
			List logDataArray = logData.getDataList();
			if (logDataArray == null) {
				logDataArray = new ArrayList();
				logData.setDataList(logDataArray);
			}
			logDataArray.addAll(data);
			objects.add(logData);
		}
		boolean exit = false;
		// Once every row is published the log stops growing, and the producer shuts itself down
		// after this update.
		if (newArrayIndex == samples) {
			// Update the log to reflect the fact that there won't be any more
			// updates
			log.setObjectGrowing(false);
			log.getCommonData().setDTimLastChange(new Date());
			if (objects == null)
				objects = new LinkedHashSet();
			if (!objects.contains(log)) {
				objects.add(log);
				objects.add(log.getCommonData());
			}
			exit = true;
		}

		// Update the repository
		if (objects != null)
			try {
				// A failed update is printed and also ends the producer.
				repository.updateObjects(objects);
			} catch (Exception e) {
				e.printStackTrace();
				exit = true;
			}
		if (exit) {
			// Shutdown ourselves
			try {
				shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps LAS unit spellings: "f" in any case to "ft", "deg" in any case or exactly "DEGA" to
	 * "dega", and everything else through ConvertValue.determineUOM; null stays null, so the curve
	 * is treated as text.
	 */
	private String fixUnits(final String units) {
		if (units == null)
			return null;
		if (units.equalsIgnoreCase("f")) {
			return "ft";
		} else if (units.equalsIgnoreCase("deg")
			|| units.equals("DEGA"))
			return "dega";
		return ConvertValue.determineUOM(units, null);
	}

}
