/*
 * Converts WITSML log document parts into WDS data items: a set item, string constants taken from
 * the log header, an optional TIMEINDEX constant, and a WDSSet whose frames are filled from the
 * comma-separated data rows. convertObject builds the set item, checks whether the sink already
 * holds logs for that set, and then calls process once per log, which delegates to getWDSSet.
 * getWDSSet uses extractIndexInfo and extractCurveInfo to describe the index and the curves,
 * optionally loads the existing data, and walks the deduplicated rows with a frame walker, writing
 * each row through updateFrame. The instance fields wdsDataItem, setDataItem, results, unitLookup,
 * firstTimeLogValue and offsetsInMeters carry state between these calls, which is why
 * convertObject is synchronized.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.GLDBObjNotFound;
import com.vallavio.LOG.KeyInfo;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.LogData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.units.UnitManager;
import com.vallavio.aberdeen.interop.units.WITSMLGeologUnits;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSPns3Repository;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * One converter instance keeps per-conversion state in its fields, so its private helpers assume
 * convertObject has already set wdsDataItem and setDataItem.
 */
public class LogConverter extends ObjectConverter {

	/**
	 * Base item passed to convertObject. Its data type (well, set or other) decides how the set
	 * item is named, and makeSetWDSDataItem writes the resolved well and set names back into it.
	 */
	private WDSDataItem wdsDataItem = null;
	/**
	 * Output returned by convertObject. makeSetWDSDataItem appends set items to it, and
	 * addStringConstant and addLogConstantValues append constant items. Every call returns this
	 * same vector object.
	 */
	private Vector results = new Vector(2);
	/**
	 * Set item currently being filled. process stores the built WDSSet as its second data object,
	 * and getWDSSet reuses that WDSSet when it is present, so the second and later logs add to the
	 * same set.
	 */
	private WDSDataItem setDataItem = null;
	/**
	 * A value of -1 means not yet loaded. loadTimeIndexValue replaces -1 with 0 or with the sink's
	 * stored TIMEINDEX constant. updateFrame records the first time index it sees while the value
	 * is negative. addLogConstantValues writes it out only when it is above zero.
	 */
	private double firstTimeLogValue = -1;
	/**
	 * Maps a curve name (mnemAlias or mnemonic) to a Geolog unit tag. determineCurveUnits clears
	 * and rebuilds it. extractCurveInfo and getWDSSet read it to set LogInfo units.
	 */
	private java.util.HashMap<String, String> unitLookup = new HashMap<String, String>();
	/**
	 * Holds depthOffset parts already rescaled from feet to metres, compared by identity.
	 * extractIndexInfo can run several times on the same log (unit detection, update detection,
	 * set building), and this set keeps getDepthOffset from multiplying the same part's text by
	 * 0.3048 more than once.
	 */
	private final java.util.Set<WITSMLDocumentPart> offsetsInMeters = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<WITSMLDocumentPart, Boolean>());

	/**
	 * Accepts a single log part or a collection of them; any other source type produces an early
	 * return of results. Each part must be named "log": the first is checked here and every part
	 * is checked again inside the loops before process runs. A baseObject that is not a
	 * WDSDataItem fails at the cast.
	 */
	public synchronized Collection convertObject(Object sourceObject, Object baseObject) throws MappingEngineException {
		if (InteropLogger.getLogger(LogConverter.class).isDebugEnabled()) {
			InteropLogger.getLogger(LogConverter.class).debug("convertObject(Object, Object) - start");
		}

		Vector docParts = new Vector();
		if (sourceObject instanceof WITSMLDocumentPart) {
			docParts.add((WITSMLDocumentPart)sourceObject);
		} else if (sourceObject instanceof Collection) {
			docParts.addAll((Collection)sourceObject);
		}
		wdsDataItem = (WDSDataItem)baseObject;

		if (docParts.size() == 0) {
			if (InteropLogger.getLogger(LogConverter.class).isDebugEnabled()) {
				InteropLogger.getLogger(LogConverter.class).debug("convertObject(Object, Object) - end");
			}
			return results;
		}

		// Only the first log names the set and supplies the index information used for unit and
		// update detection; the other parts only contribute data through process.
		WITSMLDocumentPart first = (WITSMLDocumentPart)docParts.get(0);
		if (!"log".equals(first.getName())) {
			throw new MappingEngineException("Conversion object is not a log");
		}

		// Create the Set object
		setDataItem = makeSetWDSDataItem(first);

		// See if there are existing logs and we're in update mode only
		boolean logsAlreadyExist = testForLogs();
		String updateOption = (String)getMappingEngine().getOption("UpdateMode");
		// Update mode needs all three conditions: logs already exist in the sink for this set, the
		// UpdateMode option is exactly "Update", and the engine is not overwriteable. For example,
		// an overwriteable engine always takes the else branch and rewrites every curve.
		boolean updateMode = logsAlreadyExist && updateOption != null && updateOption.equals("Update") && !getMappingEngine().overwriteable();
		// The system property is compared case-insensitively. process combines it with the
		// engine's overwriteable flag into the set item's overwrite flag.
		boolean overwrite = "true".equalsIgnoreCase(System.getProperty("com.vallavio.aberdeen.interop.wds.overwrite"));

		if (updateMode) {
			Vector updateCurves = new Vector();
			Vector newCurves = new Vector();
			// firstLog ensures header constants come only from the first log, and it makes later
			// logs pass setExists=true so their curves are not registered again.
			boolean firstLog = true;

			// Determine which curves exist and which are new
			determineUpdatesAndAdditions(docParts, updateCurves, newCurves);

			// Process updates first
			if (updateCurves.size() > 0) {
				firstLog = true;

				// Create the FrameWalkers and process the data
				Iterator itr = docParts.iterator();
				while (itr.hasNext()) {
					WITSMLDocumentPart log = null;
					log = (WITSMLDocumentPart)itr.next();
					if (!"log".equals(log.getName())) {
						throw new MappingEngineException("conversion object is not a log");
					}
					// update=true together with the updateCurves filter makes getWDSSet load the
					// existing data and keep only curves already in the sink, plus the index
					// curve.
					process(log, !firstLog, true, overwrite, updateCurves);
					if (firstLog) {
						addLogConstantValues(log, (WDSSet)setDataItem.getDataObject2());
						firstLog = false;
					}
				}
			}

			// Process new curves
			if (newCurves.size() > 0) {
				// When both existing and new curves are present, a second set item is created and
				// appended to results. Its second data object is empty, so getWDSSet builds a
				// separate WDSSet for the new curves instead of adding them to the one loaded for
				// updates.
				if (updateCurves.size() > 0)
					setDataItem = makeSetWDSDataItem(first);
				firstLog = true;

                    	// Create the FrameWalkers and process the data
                    	Iterator itr = docParts.iterator();
                    	while (itr.hasNext()) {
                    	    WITSMLDocumentPart log = null;
									log = (WITSMLDocumentPart)itr.next();
                        if (!"log".equals(log.getName())) {
                            throw new MappingEngineException("conversion object is not a log");
                        }

								// update=false means the first log's set is built without loading
								// existing frames, while the newCurves filter keeps only curves
								// whose status marked them as new.
								process(log, !firstLog, false, overwrite, newCurves);
                        if (firstLog) {
                            addLogConstantValues(log, (WDSSet)setDataItem.getDataObject2());
                            firstLog = false;
                        }
                    	}
			}
		} else {
			// Create the FrameWalkers and process the data
			determineCurveUnits(docParts, null);
			boolean firstLog = true;
			Iterator itr = docParts.iterator();
			while (itr.hasNext()) {
				WITSMLDocumentPart log = null;
				log = (WITSMLDocumentPart)itr.next();
				if (!"log".equals(log.getName())) {
					throw new MappingEngineException("conversion object is not a log");
				}
				// Without a curve filter (null), every curve of every log is written. updateMode
				// is always false on this path.
				process(log, !firstLog, updateMode, overwrite, null);
				if (firstLog) {
					addLogConstantValues(log, (WDSSet)setDataItem.getDataObject2());
					firstLog = false;
				}
			}
		}

		if (InteropLogger.getLogger(LogConverter.class).isDebugEnabled()) {
			InteropLogger.getLogger(LogConverter.class).debug("convertObject(Object, Object) - end");
		}
		return results;
	}

	/**
	 * Loads the sink's log headers into a temporary WDSSet built on setDataItem, then describes
	 * only the first log's curves against it. Status 0 (existing) curves that are not the
	 * reference log go to updateCurves, status 1 (new) curves go to newCurves, and any other
	 * status is left out of both lists. Reference curves are excluded because getWDSSet adds the
	 * reference log from the sink by itself.
	 */
	private final void determineUpdatesAndAdditions(Vector<WITSMLDocumentPart> docParts, Vector updateCurves, Vector newCurves)
	throws MappingEngineException {
		WITSMLDocumentPart log = docParts.get(0);

		// Retrieve the set, loading the Log Headers
		WDSConnector wdsc = (WDSConnector)getMappingEngine().getSinkRepositoryConnector();
		WDSPns3Repository repo = wdsc != null ? (WDSPns3Repository)wdsc.getRepository() : null;
		WDSSet set = new WDSSet(repo, setDataItem);
		try {
			set.loadLogHeaders(true);
		} catch (Exception e) {
			// The cause is not attached, so only this message reaches the caller.
			throw new MappingEngineException ("Failed to load log headers");
		}

		// Read the index info
		boolean isVersion131 = ((WITSMLConnector)getMappingEngine().getSourceRepositoryConnector()).getContext() == WITSMLContext.VERSION_1_3_1;
		IndexInfo ii = extractIndexInfo(log, isVersion131, false);

		// Look for Geolog unit hints so we know what the user wants
      determineCurveUnits(docParts, ii);

		// With no filter, every curve gets a LogInfo in logsByData, with its status set against
		// the loaded headers and a version leased from the wdsVersionMap option.
		CurveInfo ci = extractCurveInfo(ii, set, isVersion131, true, null);

      Iterator itr = ci.logsByData.iterator();
      while (itr.hasNext()) {
      	WDSSet.LogInfo li = (WDSSet.LogInfo)itr.next();
         switch (li.getStatus()) {
         case 0:		// curve already exists
         	if (!li.isReference())
              	updateCurves.add(li);
            break;

         case 1:		// curve is new
             newCurves.add(li);
             break;
         }
      }
	}

	/**
	 * For every log part and every logCurveInfo, looks up a Geolog unit tag for the curve's unit
	 * text. The UnitManager alternate name is tried first, then WITSMLGeologUnits. A lookup
	 * failure is only logged, and the curve then gets no entry. The alias choice comes from ii,
	 * which describes the first log, so it applies to every part. A later part with the same curve
	 * name overwrites the earlier tag.
	 */
	private void determineCurveUnits(Vector<WITSMLDocumentPart> docParts, IndexInfo ii) throws MappingEngineException {
		unitLookup.clear();

		boolean isVersion131 = ((WITSMLConnector)getMappingEngine().getSourceRepositoryConnector()).getContext() == WITSMLContext.VERSION_1_3_1;
		if (ii == null) {
			ii = extractIndexInfo(docParts.get(0), isVersion131, false);
		}

		Iterator itr = docParts.iterator();
		while (itr.hasNext()) {
			try {
				WITSMLDocumentPart log = (WITSMLDocumentPart)itr.next();
				WITSMLDocumentPart logHeader = log;
				// Logs other than 1.3.1 nest the curve definitions under logHeader; in 1.3.1 they
				// sit directly on the log.
				if (!isVersion131) {
					logHeader = log.getPart("logHeader");
				}

				Collection logCurves = logHeader.getParts("logCurveInfo");
				boolean allHaveUnits = true;
				Iterator curveItr = logCurves.iterator();
				while (curveItr.hasNext()) {
					WITSMLDocumentPart logCurve = (WITSMLDocumentPart)curveItr.next();
					String unitTag = null;
					WITSMLDocumentPart unitPart = null;
					try {
						unitPart = logCurve.hasPart("unit") ? logCurve.getPart("unit") : null;
						String unitString = unitPart != null ? unitPart.getTextdata() : null;
						unitTag = unitString != null ? UnitManager.getManager().getAlternateUnitName(unitString, "Geolog") : null;
						if (unitTag == null && unitString != null) {
							// Check the database
							unitTag = WITSMLGeologUnits.determineGeologUnitTag(unitString);
						}
					} catch (Exception ue) {
						String message = "Failed to determine Geolog unit for ";
						message += unitPart != null ? unitPart.getTextdata() : "unknown";
						InteropLogger.getLogger(LogConverter.class).warn(message, ue);
					}
					if (unitTag != null) {
						String unitCurveName = null;
						// The key must match the name extractCurveInfo uses for the curve
						// (checkName), so the alias is used only when the index curve itself was
						// matched by alias.
						if (ii.useMnemAlias && logCurve.hasPart("mnemAlias")) {
							unitCurveName = logCurve.getPart("mnemAlias").getTextdata();
						}
						if (unitCurveName == null) {
							unitCurveName = logCurve.getPart("mnemonic").getTextdata(); 
						}
						unitLookup.put(unitCurveName, unitTag);
					} else {
						allHaveUnits = false;
					}
				}
			} catch (Exception e) {
				// A missing logHeader, mnemonic or other structural failure aborts the whole
				// conversion rather than skipping the curve.
				InteropLogger.getLogger(LogConverter.class).error("determineCurveUnits(Vector<WITSMLDocumentPart>, IndexInfo)", e);
				throw new MappingEngineException("Failed to parse logCurveInfo", e);
			}
		}
	}

	/**
	 * Returns true only for a WITSMLDocumentPart named "log" paired with a WDSDataItem base. A
	 * failed cast, a null source and a wrong name all end in the catch block and return false.
	 */
	public boolean canConvertObject(Object sourceObject, Object baseObject) {
		try {
			WITSMLDocumentPart part = (WITSMLDocumentPart)sourceObject;
			if (!"log".equals(part.getName())) {
				throw new Exception();
			}
			if (!(baseObject instanceof WDSDataItem)) {
				throw new Exception();
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * A base item that is a set supplies its own SetData. Otherwise a new SetData is named from
	 * doc.toString() through validateName with argument 4, stamped with the current time in whole
	 * seconds. The well name comes from the base item for a well or set; otherwise from
	 * nameWellbore, falling back to the uidWellbore attribute when that part is missing. For
	 * example, a base well item named W1 yields well W1 and a set named after the log.
	 */
	private WDSDataItem makeSetWDSDataItem(WITSMLDocumentPart doc) throws MappingEngineException {
		SetData sd = null;
		if (wdsDataItem.getDataType() != WDSDataItem.SET) {		// not a set
			sd = new SetData();
			sd.name = WDSStringValidate.validateName(doc.toString(), 4);
			sd.dtm = (int)(System.currentTimeMillis() / 1000);
		} else {
			sd = (SetData)wdsDataItem.getDataObject();
		}

		String wellName = null;
		if (wdsDataItem.getDataType() == WDSDataItem.WELL || wdsDataItem.getDataType() == WDSDataItem.SET) {		// well or set
			wellName = wdsDataItem.getWellName();
		} else {
			try {
				wellName = doc.getPart("nameWellbore").getTextdata();
			} catch (Exception e) {
				wellName = doc.getAttribute("uidWellbore");
			}
		}
		// A null well name stays null and is passed on unvalidated; a non-null one goes through
		// validateName with argument 2.
		wellName = wellName == null ? null : WDSStringValidate.validateName(wellName, 2);

		WDSDataItem set = new WDSDataItem("set", wdsDataItem.getProjName(), wdsDataItem.getHostName(), wellName, sd.name,"", wdsDataItem);
		set.setDataObject(sd);
		// The new item is appended to results immediately, so a second call (the update and
		// new-curve split) produces two set items in the output.
		this.results.add(set);
		wdsDataItem.setWellName(wellName);
		if (wdsDataItem.getDataType() != WDSDataItem.WELL) {
			wdsDataItem.setSetName(sd.name);
		}

		return set;
	}

	/**
	 * Fills an empty well name from the parent's nameWellbore, ignoring failures, and an empty set
	 * name from the log itself. It then builds or extends the WDSSet and stores it on setDataItem
	 * so the next log reuses it. The overwrite flag is set when either the system property or the
	 * engine allows overwriting.
	 */
	private void process(WITSMLDocumentPart doc, boolean setExists, boolean update, boolean overwrite, Vector curveInfo) throws MappingEngineException {
		if (wdsDataItem.getWellName().length() == 0) {
			try {
				wdsDataItem.setWellName(doc.getParent().getPart("nameWellbore").getTextdata());
			} catch (Exception e) {}
		}

		if (wdsDataItem.getDataType() != WDSDataItem.WELL && wdsDataItem.getSetName().length() == 0) {
			wdsDataItem.setSetName(doc.toString());
		}

		WITSMLContext context = ((WITSMLConnector)getMappingEngine().getSourceRepositoryConnector()).getContext();
		WDSConnector wdsc = (WDSConnector)getMappingEngine().getSinkRepositoryConnector();
		// allowEmpty is false, so a log without logData fails. updateMode is setExists || update:
		// for the second and later logs, rows are positioned against frames already present in the
		// set rather than simply appended.
		WDSSet set = getWDSSet(doc, context, wdsc != null ? (WDSPns3Repository)wdsc.getRepository() : null, setDataItem, false, setExists, setExists || update, curveInfo);

		setDataItem.setWellName(wdsDataItem.getWellName());
		setDataItem.setDataObject2(set);
		setDataItem.setOverwrite(overwrite || getMappingEngine().overwriteable());
	}

	/**
	 * For 1.2.0 logs the header is the logHeader child, and the method returns without adding
	 * anything when it is missing; every other context reads the header fields from the log
	 * itself. Each known header element present becomes a string constant, and TIMEINDEX is added
	 * only when a positive first time value is known. Any failure is wrapped in a
	 * MappingEngineException.
	 */
	private void addLogConstantValues(WITSMLDocumentPart doc, WDSSet set) throws MappingEngineException {
		WITSMLContext context = ((WITSMLConnector)engine.getSourceRepositoryConnector()).getContext();
		WITSMLDocumentPart logHeader = null;
		try {
			if (context == WITSMLContext.VERSION_1_2_0) {
				if (!doc.hasPart("logHeader")) {
					return;
				}
				logHeader = doc.getPart("logHeader");
			} else {
				logHeader = doc;
			}
			addStringConstant(set.getSetDataItem(), logHeader, "serviceCompany", "SERVICE_COMPANY", "Service Company who acquired log data.");
			addStringConstant(set.getSetDataItem(), logHeader, "runNumber", "RUN_NUMBER", "Log Run Number.");
			addStringConstant(set.getSetDataItem(), logHeader, "creationDate", "CREATION_DATE", "Date that log file was created.");
			addStringConstant(set.getSetDataItem(), logHeader, "description", "DESCRIPTION", "Description of item and details");
			addStringConstant(set.getSetDataItem(), logHeader, "indexType", "INDEX_TYPE", "Primary index type of log");
			addStringConstant(set.getSetDataItem(), logHeader, "direction", "DIRECTION", "Indicates if log data is increasing or decreasing");
			addStringConstant(set.getSetDataItem(), logHeader, "indexCurve", "INDEX_CURVE", "The mnemonic of the index curve.");
			addStringConstant(set.getSetDataItem(), logHeader, "stepIncrement", "STEP_INCREMENT", "The sampling increment. Set to zero for unequal sampling.");
			addStringConstant(set.getSetDataItem(), logHeader, "indexUnits", "INDEX_UNITS", "The mnemonic of the index units.");
			addStringConstant(set.getSetDataItem(), logHeader, "nullValue", "NULL_VALUE", "An empty string is the default representation of a null value for curve(i.e. when the null value representation is not explicitly defined. ");
			addStringConstant(set.getSetDataItem(), logHeader, "uomNamingSystem", "UOM_NAMING_SYSTEM", "Name of units system (LIS or RP66 in POSC). ");

			// Add in the current initial time log index value
			if (firstTimeLogValue > 0.0) {
				ConstantData cd = new ConstantData();
				// Header 0 is the index curve, because extractCurveInfo inserts it at the front of
				// the set's logs.
				cd.comment = "Initial Timestamp for log " + set.getLogHeader(0).getName();
				cd.dtm = (int)(System.currentTimeMillis() / 1000);
				cd.kind = "";
				cd.name = "TIMEINDEX";
				cd.project = this.setDataItem.getProjName();
				cd.properties = new Property[0];
				// Type 5 with repeat 1 stores one double, converted to bytes by
				// WDSConstants.getBytes.
				cd.type = 5;		// double
				cd.units = "time";
				cd.value = WDSConstants.getBytes(firstTimeLogValue);
				cd.repeat = 1;

				WDSDataItem constant = new WDSDataItem("constant", setDataItem.getProjName(), setDataItem.getHostName(), setDataItem.getWellName(), setDataItem.getSetName(), "", setDataItem);
				constant.setDataObject(cd);
				results.add(constant);
			}
		} catch (Exception e) {
			throw new MappingEngineException("Failed to store Log Header constants", e);
		}
	}

	/**
	 * Runs its lookup only while firstTimeLogValue is -1. It sets 0 first, so a missing or failing
	 * lookup is not retried, then reads the TIMEINDEX constant for the set's well and set from the
	 * sink. A stored value lets new 1.3.1 time rows be measured from the same start as the
	 * existing ones.
	 */
	private void loadTimeIndexValue() {
		if (firstTimeLogValue == -1) {
			firstTimeLogValue = 0;
			WDSPns3Repository repo = (WDSPns3Repository)((WDSConnector)engine.getSinkRepositoryConnector()).getRepository();

			try {
				Double value = (Double)repo.getConstantValue(setDataItem.getWellName(), setDataItem.getSetName(), "TIMEINDEX");
				if (value != null) {
					firstTimeLogValue = value.doubleValue();
				}
			} catch (Exception e) {
				// No existing value
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when the header lacks the element. Otherwise it builds a type 1 (string)
	 * constant whose repeat is the text length, so "12" gives repeat 2 and null text gives an
	 * empty value with repeat 0. The constant is added to results only when the sink does not
	 * already hold it or the engine is overwriteable.
	 */
	private void addStringConstant(WDSDataItem setItem, WITSMLDocumentPart logHeader, String witsmlName, String wdsName, String description) throws Exception {
		boolean overwrite = getMappingEngine().overwriteable();
		WDSPns3Repository repo = (WDSPns3Repository)((WDSConnector)engine.getSinkRepositoryConnector()).getRepository();

		if (logHeader.hasPart(witsmlName)) {
			WITSMLDocumentPart part = logHeader.getPart(witsmlName);

			ConstantData cd = new ConstantData();
			cd.comment = description;
			cd.dtm = (int)(System.currentTimeMillis() / 1000);
			cd.kind = "";
			cd.name = wdsName;
			cd.project = this.setDataItem.getProjName();
			cd.properties = new Property[1];
			cd.properties[0] = new Property("key", "value");
			cd.type = 1;		// string
			cd.units = "";
			if (part.getTextdata() != null) {
				cd.value = WDSConstants.getBytes(part.getTextdata());
				cd.repeat = part.getTextdata().length();
			} else {
				cd.value = WDSConstants.getBytes("");
				cd.repeat = "".length();
			}

			WDSDataItem constant = new WDSDataItem("constant", setItem.getProjName(), setItem.getHostName(), setItem.getWellName(), setItem.getSetName(), "", setItem);
			constant.setDataObject(cd);

			boolean constantExists = repo.canFind(constant);
			// Equivalent to !constantExists || overwrite: existing constants are kept unless
			// overwriting is allowed.
			if ((constantExists && overwrite) || !constantExists) {
				results.add(constant);
			}
		}
	}

	/**
	 * Collects the header facts used to walk the data: logData, index curve name and type,
	 * direction, default null value, start/end index and their units, index column and depth
	 * offset. A missing logData throws unless allowEmpty is true. Other failures are logged; only
	 * MappingEngineExceptions are rethrown, and other errors leave the remaining fields at their
	 * defaults.
	 */
	private final IndexInfo extractIndexInfo(WITSMLDocumentPart log, boolean isVersion131, boolean allowEmpty) throws MappingEngineException {
		IndexInfo ii = new IndexInfo();

		ii.log = log;
		ii.logHeader = log;
		if (!isVersion131) {
			try {
				ii.logHeader = log.getPart("logHeader");
			} catch(Exception e) {
				InteropLogger.logMessage(LogConverter.class, Level.ERROR, "Failed to retrieve element from Log object", e);
			}
		}

		try {
			if (log.hasPart("logData")) {
				ii.logData = log.getPart("logData");
			}
			if (ii.logData == null && !allowEmpty) {
				throw new MappingEngineException("No log data information");
			}

			ii.indexCurveName = ii.logHeader.getPart("indexCurve").getTextdata();
			ii.logCurves = ii.logHeader.getParts("logCurveInfo");

			// Determine the index curve
			ii.indexTypeName = ii.logHeader.getPart("indexType").getTextdata();
			// These four spellings cover the index type names checked elsewhere for both the 1.3.1
			// and the other context.
			ii.isTime = ii.indexTypeName.equalsIgnoreCase("date time")|| ii.indexTypeName.equalsIgnoreCase("elapsed time")
			|| ii.indexTypeName.equalsIgnoreCase("DateTime") || ii.indexTypeName.equalsIgnoreCase("ElapsedTime");

			if (ii.logHeader.hasPart("direction")) {
				String direction = ii.logHeader.getPart("direction").getTextdata();
				// Direction becomes 1 (increasing) or 2 (decreasing) with even sampling only for
				// these two words; any other text keeps the defaults 0 (non monotonic) and 1
				// (evenly).
				if (direction.equalsIgnoreCase("Increasing")) {
					ii.direction = 1;		// increasing
					ii.sampling = 1;		// evenly
				} else if (direction != null && direction.equalsIgnoreCase("Decreasing")) {
					ii.direction = 2;		// decreasing
					ii.sampling = 1;		// evenly
				}
			}

			if (ii.logHeader.hasPart("nullValue")) {
				ii.defaultNullValue = ii.logHeader.getPart("nullValue").getTextdata();
			}

			// Determine linear/start/end index units and setup index values
			if (ii.logHeader.hasPart("startIndex")) {
				WITSMLDocumentPart index = ii.logHeader.getPart("startIndex");
				// Outside 1.3.1, an index type ending in "DateTime" holds a timestamp string,
				// which WITSMLTools.getTimestamp converts; every other index value is parsed as a
				// plain number.
				if (!isVersion131 && ii.indexTypeName.endsWith("DateTime"))
					ii.startIndex = WITSMLTools.getTimestamp(index.getTextdata());
				else
					ii.startIndex = Double.parseDouble(index.getTextdata());
				ii.startEndUnits = isVersion131 ? index.getAttribute("uom") : null;
			} else if (isVersion131 && ii.isTime && ii.logHeader.hasPart("startDateTimeIndex")) {
				ii.startIndex = WITSMLTools.getTimestamp(ii.logHeader.getPart("startDateTimeIndex").getTextdata());
				ii.startEndUnits = null;		// Must be epoch time
			}

			if (ii.logHeader.hasPart("endIndex")) {
				WITSMLDocumentPart index = ii.logHeader.getPart("endIndex");
				if (!isVersion131 && ii.indexTypeName.endsWith("DateTime"))
					ii.endIndex = WITSMLTools.getTimestamp(index.getTextdata());
				else
					ii.endIndex = Double.parseDouble(index.getTextdata());
				String uom = isVersion131 ? index.getAttribute("uom") : null;
				if (uom != null) {
					// Mismatched units are rejected: for example, startIndex uom "m" with endIndex
					// uom "ft" throws, and the catch below logs and rethrows it.
					if (ii.startEndUnits != null && !ii.startEndUnits.equals(uom))
						throw new MappingEngineException("startIndex/endIndex have different units");
					ii.startEndUnits = uom;
				}
			} else if (isVersion131 && ii.isTime && ii.logHeader.hasPart("endDateTimeIndex")) {
				ii.endIndex = WITSMLTools.getTimestamp(ii.logHeader.getPart("endDateTimeIndex").getTextdata());
				ii.startEndUnits = null;		// Must be epoch time
			}

			// Outside 1.3.1, the header's indexUnits element replaces any units set above.
			if (!isVersion131 && ii.logHeader.hasPart("indexUnits"))
				ii.startEndUnits = ii.logHeader.getPart("indexUnits").getTextdata();
		} catch(Exception e) {
			InteropLogger.logMessage(LogConverter.class, Level.ERROR, "Failed to retrieve element from Log object", e);
			if (e instanceof MappingEngineException) throw (MappingEngineException)e;
		}

		Property realCurveIndex = getRealCurveIndex(ii.log, ii.logCurves);
		// getRealCurveIndex returns the column number in the Property name and whether the alias
		// matched in its value.
		ii.indexColumn = Integer.parseInt(realCurveIndex.name);
		ii.useMnemAlias = realCurveIndex.value.equalsIgnoreCase("true");
		// -1 means the index curve was not found, so the first data column is taken as the index.
		if (ii.indexColumn < 0) {
			ii.indexColumn = 1;
		}

		ii.depthOffset = getDepthOffset(ii, isVersion131);

		return ii;
	}

	/**
	 * Builds a LogInfo for each logCurveInfo and fills the CurveInfo slots at the curve's data
	 * column, which is columnIndex, or its position when columnIndex is missing. It sets units,
	 * array repeat, leased version, direction, type and the index name DEPTH or TIME. It matches
	 * each curve to an existing header, adding a unit converter when units differ, and reads
	 * start/end index values. When curveInfo is given, non-index curves absent from it are skipped
	 * and their slots stay null.
	 */
	private final CurveInfo extractCurveInfo(IndexInfo ii, WDSSet set, boolean isVersion131, boolean assignVersion, Vector curveInfo) throws MappingEngineException {
		CurveInfo ci = new CurveInfo(ii.logCurves.size());
		int currentCurveNDX = 1;

		// Setup the curves and frame information
		Iterator curveItr = ii.logCurves.iterator();
		// The wdsVersionMap option is shared across calls, so every log in one run gives a
		// mnemonic the same version. For example, if the set's latest version is 3, the first
		// sighting leases 4 and stores it, and later logs reuse 4.
		HashMap<String, Integer> leaseMap = (HashMap<String, Integer>)getMappingEngine().getOption("wdsVersionMap");
		while (curveItr.hasNext()) {
			WITSMLDocumentPart logCurveInfo = (WITSMLDocumentPart)curveItr.next();

			// Determine if the curve exists
			String mnemonic = null;
			String mnemonicAlias = null;
			try {
				mnemonic = logCurveInfo.getPart("mnemonic").getTextdata();
				mnemonicAlias = logCurveInfo.hasPart("mnemAlias") ? logCurveInfo.getPart("mnemAlias").getTextdata() : null;
			} catch (Exception e) {
				InteropLogger.getLogger(LogConverter.class).warn("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector) - exception ignored", e);
			}
			// Uses the same naming rule as determineCurveUnits, so unitLookup finds the tag for
			// this curve.
			String checkName = ii.useMnemAlias && mnemonicAlias != null ? mnemonicAlias : mnemonic;
			String geologUnitTag = unitLookup.get(checkName);
			WDSSet.LogInfo logInfo = set.createLog(checkName);
			logInfo.setUnits(geologUnitTag == null ? new String("") : geologUnitTag);

			// Populate the Array Information for depth data
			try {
				Collection axisDefinitions = logCurveInfo.hasPart("axisDefinition") ? logCurveInfo.getParts("axisDefinition") : null;
				if (axisDefinitions != null) {
					if (axisDefinitions.size() == 1) {
						WITSMLDocumentPart axisPart = (WITSMLDocumentPart)axisDefinitions.iterator().next();
						int repeat = Integer.parseInt(axisPart.getPart("count").getTextdata());
						// A single axisDefinition gives the array length; more than one is logged
						// as unsupported and the curve stays scalar. Repeat is not changed once
						// the set already has frame data.
						if (!set.hasFrameData()) {
							logInfo.setRepeat(repeat);
						}
					} else {
						throw new Exception("Multi Dimensional arrays not supported");
					}
				}
			} catch(Exception e) {
				InteropLogger.getLogger(LogConverter.class).error("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector)", e);
			}

			// Assign the next free version to the curve
			if (assignVersion) {
				if (leaseMap != null) {
					// The lease map is keyed by the raw mnemonic, even when the curve is named by
					// its alias.
					Integer mapVersion = leaseMap.get(mnemonic);
					int nextVersion = mapVersion != null ? mapVersion.intValue() : -1;
					if (nextVersion == -1) {
						nextVersion = set.determineLatestLogVersion(mnemonic);
						if (nextVersion != -1) {
							nextVersion++;
						} else {
							nextVersion = 1;
						}
						leaseMap.put(mnemonic, new Integer(nextVersion));
					}
					logInfo.setVersion(nextVersion);
				}
			}

			// Set the columnIndex seperately to accomidate log headers with no data
			int columnIndex = -1;
			try {
				columnIndex = Integer.parseInt(logCurveInfo.getPart("columnIndex").getTextdata());
			} catch (Exception e) {
				InteropLogger.getLogger(LogConverter.class).warn("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector) - exception ignored", e);
			}

			// Determine the correct sampling direction
			if (columnIndex == ii.indexColumn) {
				logInfo.setDirection(ii.direction);
				logInfo.setSamplingType(ii.sampling);
			} else {
				logInfo.setDirection(0);		// non monotonic
				logInfo.setSamplingType(1);		// evenly
			}

			// Retrieve the data and calculate the curve type
			LogType type = determineCurveType(ii.log, logCurveInfo, ii.logData, columnIndex != -1 ? columnIndex : currentCurveNDX, ii.indexColumn, logInfo, set.hasFrameData());
			logInfo.setType(type.type);

			// Setup the index curve
			if (columnIndex == ii.indexColumn) {
				// Renaming to DEPTH or TIME and taking version 0, or the first header's version,
				// makes the index curve match the set's existing index curve.
				if (ii.indexTypeName.equalsIgnoreCase("Depth") || ii.indexTypeName.equalsIgnoreCase("measured depth") || ii.indexTypeName.equalsIgnoreCase("vertical depth")) {
					logInfo.setName("DEPTH");
					if (set.getLogHeaderCount() > 0) {
						logInfo.setVersion(set.getLogHeader(0).getVersion());		// Use the first log header's version
					} else {
						logInfo.setVersion(0);
					}
				} 

				if (ii.indexTypeName.equalsIgnoreCase("date time") || ii.indexTypeName.equalsIgnoreCase("elapsed time") || ii.indexTypeName.equalsIgnoreCase("DateTime") || ii.indexTypeName.equalsIgnoreCase("ElapsedTime")) {
					logInfo.setName("TIME");
					if (set.getLogHeaderCount() > 0) {
						logInfo.setVersion(set.getLogHeader(0).getVersion());		// Use the first log header's version
					} else {
						logInfo.setVersion(0);
					}
				}
			}

			// Setup the null value
			String nullValue = ii.defaultNullValue;
			if (logCurveInfo.hasPart("nullValue")) {
				try {
					nullValue = logCurveInfo.getPart("nullValue").getTextdata();
				} catch (Exception e) {
					InteropLogger.getLogger(LogConverter.class).warn("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector) - exception ignored", e);
				}
			}

			// Increment if not in the list to add...
			if ((curveInfo != null) && (columnIndex != ii.indexColumn)) {
				boolean equal = false;
				Iterator curveInfoItr = curveInfo.iterator();
				while (!equal && curveInfoItr.hasNext()) {
					WDSSet.LogInfo compare = (WDSSet.LogInfo)curveInfoItr.next();
					equal = logInfosEqual(logInfo, compare);
				}

				if (!equal) {
					currentCurveNDX++;
					continue;
				}
			}

			// See if the unit conversion factor can be determined
			UnitConverter uc = null;
			// The lookup uses the possibly renamed DEPTH/TIME name and the leased version.
			WDSSet.LogInfo exist = set.getLogHeader(logInfo.getName(), logInfo.getVersion());
			if (exist != null) {
				if (logInfo.getType() != -1 && exist.getType() != logInfo.getType()) {
					throw new MappingEngineException("Attempt to alter log curve("+ logInfo.getName() + ") failed as changing log type isn't supported");
				}

				if (!exist.getUnits().equals(logInfo.getUnits())) {
					try {
						String unitName = logInfo.getUnits();
						if (unitName != null && unitName.length() > 0) {
							// The converter goes from the incoming units to the existing curve's
							// units, so new values are stored in the units already on record. It
							// is built only when the incoming units are non-empty.
							uc = UnitManager.getManager().getConverter(logInfo.getUnits(), "Geolog", exist.getUnits(), "Geolog");
						}
					} catch (Exception e) {
						InteropLogger.getLogger(LogConverter.class).error("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector)", e);
						InteropLogger.logMessage(getClass(), Level.DEBUG, "Unable to determine unit converter from " + logInfo.getUnits() + " to " + exist.getUnits(), e);
					}
				}
				// Switching to the existing LogInfo makes frame writes land in the curve already
				// in the set.
				logInfo = exist;
			}

			// Save the curve information
			if (logInfo.getType() != -1) {
				// Add the timestamp/index curve first
				if (columnIndex == ii.indexColumn) {
					ci.logs.add(0, logInfo);
				} else {
					ci.logs.add(logInfo);
				}
			} else {
				String warning = "Unable to store curve " + mnemonic + ".  The server did not return a data type for the curve and it was not possible to determine from data"; 
				getWarnings().add(warning);
			}

			// Determine the start/end index values
			double startIndex = Double.NaN;
			double endIndex = Double.NaN;
			// 1.3.1 uses minIndex/maxIndex with a uom attribute, and other contexts use
			// startIndex/endIndex. A unit mismatch is thrown inside the try, so here it is only
			// logged as a warning and does not stop the conversion.
			if (logCurveInfo.hasPart(isVersion131 ? "minIndex" : "startIndex")) {
				try {
					WITSMLDocumentPart logCurveDef = logCurveInfo.getPart(isVersion131 ? "minIndex" : "startIndex");
					if ((!isVersion131 && ii.indexTypeName.endsWith("DateTime")))
						startIndex = WITSMLTools.getTimestamp(logCurveDef.getTextdata());
					else
						startIndex = Double.parseDouble(logCurveDef.getTextdata());
					String uom = isVersion131 ? logCurveDef.getAttribute("uom") : null;
					if (uom != null) {
						if (ii.startEndUnits != null && !ii.startEndUnits.equals(uom))
							throw new MappingEngineException("curve minIndex/startIndex has different units to the index curve");
						if (ii.startEndUnits == null)
							ii.startEndUnits = uom;
					}
				} catch (Exception e) {
					InteropLogger.getLogger(LogConverter.class).warn("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector) - exception ignored", e);
				}
			} else if (isVersion131 && logCurveInfo.hasPart("minDateTimeIndex")) {
				try {
					startIndex = WITSMLTools.getTimestamp(logCurveInfo.getPart("minDateTimeIndex").getTextdata());
				} catch (Exception e) {
					InteropLogger.getLogger(LogConverter.class).warn("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector) - exception ignored", e);
				}
			}
			if (logCurveInfo.hasPart(isVersion131 ? "maxIndex" : "endIndex")) {
				try {
					WITSMLDocumentPart logCurveDef = logCurveInfo.getPart(isVersion131 ? "maxIndex" : "endIndex");
					if ((!isVersion131 && ii.indexTypeName.endsWith("DateTime")))
						endIndex = WITSMLTools.getTimestamp(logCurveDef.getTextdata());
					else
						endIndex = Double.parseDouble(logCurveDef.getTextdata());
					String uom = isVersion131 ? logCurveDef.getAttribute("uom") : null;
					if (uom != null) {
						if (ii.startEndUnits != null && !ii.startEndUnits.equals(uom))
							throw new MappingEngineException("curve maxIndex/endIndex has different units to the index curve");
						if (ii.startEndUnits == null)
							ii.startEndUnits = uom;
					}
				} catch (Exception e) {
					InteropLogger.getLogger(LogConverter.class).warn("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector) - exception ignored", e);
				}
			} else if (isVersion131 && logCurveInfo.hasPart("maxDateTimeIndex")) {
				try {
					endIndex = WITSMLTools.getTimestamp(logCurveInfo.getPart("maxDateTimeIndex").getTextdata());
				} catch (Exception e) {
					InteropLogger.getLogger(LogConverter.class).warn("extractCurveInfo(IndexInfo, WDSSet, boolean, boolean, Vector) - exception ignored", e);
				}
			}

			// Put the information in the appropriate place
			int index = columnIndex != -1 ? columnIndex - 1 : currentCurveNDX - 1;
			ci.logsByData.setElementAt(logInfo, index);
			ci.curvesByData.setElementAt(logCurveInfo, index);
			ci.logTypes.setElementAt(type, index);
			ci.nullValues.setElementAt(nullValue, index);
			ci.startValues.setElementAt(new Double(startIndex), index);
			ci.endValues.setElementAt(new Double(endIndex), index);
			ci.converters.setElementAt(uc, index);

			currentCurveNDX++;
		}

		return ci;
	}

	/**
	 * Names match case-insensitively, and versions must be equal. The type is compared only when
	 * li1's type is known, so a li1 of type -1 matches a curve of any type with the same name and
	 * version.
	 */
	private final boolean logInfosEqual(WDSSet.LogInfo li1, WDSSet.LogInfo li2) {
		// Compare the name and version, and the type when it is known
		if (!li1.getName().equalsIgnoreCase(li2.getName())) {
			return false;
		}

		if (li1.getVersion() != li2.getVersion()) {
			return false;
		}

		if (li1.getType() != -1 && li1.getType() != li2.getType()) {
			return false;
		}

		return true;
	}

	/**
	 * Returns a non-zero offset only for depth logs indexed in feet that carry
	 * customData/depthOffset. Outside 1.3.1 the type must be DEPTH (any case) and
	 * logHeader/indexUnits "ft" or "feet"; in 1.3.1 the type must be one of three lowercase names
	 * and the log's startIndex uom "ft" or "feet". Any missing part or parse failure gives 0.
	 */
	private final double getDepthOffset(IndexInfo ii, boolean isVersion131) {
	    	double depthOffset = 0.0;		    // Default to 0 Offset
	    	
		try {
	    	if (!isVersion131)
    		{
	    	    	if (ii.indexTypeName.equalsIgnoreCase("DEPTH"))
	        		{
		        		String indexUnits = ii.log.getPart("logHeader").getPart("indexUnits").getTextdata();
	
		        		if (indexUnits != null && (indexUnits.equalsIgnoreCase("ft") || indexUnits.equalsIgnoreCase("feet"))) {
		        			WITSMLDocumentPart depthOffsetCustom = ii.log.getPart("customData").getPart("depthOffset");
		           	
		        			String strDepthOffset = depthOffsetCustom.getTextdata();
		        			depthOffset = Double.parseDouble(strDepthOffset);
	        				
	    	        			if (Double.isNaN(depthOffset))
	    	        				depthOffset = 0.0;
	    	                
		        			// The first time a part is seen, its text is rescaled and rewritten,
		        			// so "10" becomes 3.048 and the part now reads "3.048". Later calls on
		        			// the same part parse 3.048 and return it unchanged.
		        			if (offsetsInMeters.add(depthOffsetCustom)) {
		        			depthOffset *= 0.3048;              		// Set offset in Meters
		        			depthOffsetCustom.setTextdata(String.valueOf(depthOffset));		// Overwrite offset in meters
		        			}
		        		}
	            		}
	        }
	        else
	        {
	        		// (isVersion131)
	        		if (ii.indexTypeName.equals("measured depth") || ii.indexTypeName.equals("vertical depth") || ii.indexTypeName.equals("length"))
	    			{
	        			// In 1.3.1 the uom attribute of the log's own startIndex element decides
	        			// whether the offset is in feet.
	        			String indexUnits = ii.log.getPart("startIndex").getAttribute("uom");
	        			
	        			if (indexUnits != null && (indexUnits.equalsIgnoreCase("ft") || indexUnits.equalsIgnoreCase("feet")))
	        			{
	        				WITSMLDocumentPart depthOffsetCustom = ii.log.getPart("customData").getPart("depthOffset");
	        		    	
	        				String strDepthOffset = depthOffsetCustom.getTextdata();
	    		        		depthOffset = Double.parseDouble(strDepthOffset);
	    		        		
	    		        		if (Double.isNaN(depthOffset))
	    		        			depthOffset = 0.0;
	    		                
	    		        		if (offsetsInMeters.add(depthOffsetCustom)) {
	    		        		depthOffset *= 0.3048;              		// Set offset in Meters
	    		        		depthOffsetCustom.setTextdata(String.valueOf(depthOffset));		// Overwrite offset in meters
	    		        		}
	        			}
	        		}
	        }
		}
		catch (Exception e)
		{		    
		}

		return depthOffset;      		
	}

	/**
	 * A row counts as blank when every non-index curve with a known type holds only its null
	 * value. Types 1, 3 and 4 use isNullValue. Doubles also treat empty text as null, and arrays
	 * check the first min(token count, repeat) tokens. For example, with null value -999.25, the
	 * row "1500,-999.25,-999.25" is blank because the index column is skipped. Untyped and
	 * filtered curves are ignored.
	 */
	private boolean frameIsBlank(String[] data, IndexInfo ii, CurveInfo ci) {
        for (int ndx = 0; ndx < data.length; ndx++) {
            String value = data[ndx].trim();
            String nullValue = (String)ci.nullValues.get(ndx);
            LogType logType = (LogType)ci.logTypes.get(ndx);
            WDSSet.LogInfo logInfo = (WDSSet.LogInfo)ci.logsByData.get(ndx);

            if (ndx + 1 == ii.indexColumn || logType == null || value == null)
                continue;

            switch(logInfo.getType()) {
                case 1:		// string
                case 3:		// integer
                case 4:		// real
					if (!isNullValue(nullValue, value, logType.type))
                        return false;
                    break;

                case 5:		// double
                    if (logType.isDoubleArray) {
                        // Break it up for arrays
                        String[] values = value.split("\\s");
                        int repeat = logInfo.getRepeat();
                        for (int idx = 0, loops = Math.min(values.length, repeat); idx < loops; idx++) {
                            String val = values[idx];
								if (!isNullValue(nullValue, val, logType.type) && val.length() > 0)
									return false;
                        }
                    } else {
								if (!isNullValue(nullValue, value, logType.type) && value.length() > 0)
									return false;
                    }
                    break;
            }
        }

        return true;
    }

	/**
	 * Writes one row into the current frame, field by field, with data column ndx+1 mapped through
	 * the CurveInfo slots. Fields without a LogType (filtered or undefined curves) are skipped.
	 * The index curve is handled specially and every other field by its stored type. A parse or
	 * write failure in one field is printed and the remaining fields are still written.
	 */
	private void updateFrame(String[] data, WDSSet.LogFrameWalker curveFrame, boolean isVersion131, boolean currentSet, IndexInfo ii, CurveInfo ci, String rawData) throws MappingEngineException {
        for (int ndx = 0; ndx < data.length; ndx++) {
            String value = data[ndx].trim();
            WITSMLDocumentPart logCurveInfo = (WITSMLDocumentPart)ci.curvesByData.get(ndx);
            String nullValue = (String)ci.nullValues.get(ndx);
            String mnemonic = null;
            WDSSet.LogInfo logInfo = (WDSSet.LogInfo)ci.logsByData.get(ndx);
            LogType logType = (LogType)ci.logTypes.get(ndx);
            UnitConverter uc = (UnitConverter)ci.converters.get(ndx);

            if (logType == null) {
                continue;
            }

            try {
                mnemonic = logCurveInfo.getPart("mnemonic").getTextdata();
            } catch (Exception e) {}

            if (value == null) {
                continue;
            }

            // Determine if the primary index has been found
            if (!isVersion131) {
                // Outside 1.3.1, an ElapsedTime index is stored as its number and a DateTime index
                // as a timestamp only when the curve's typeLogData says DateTime, matching
                // determineCurveType. The first value seen becomes firstTimeLogValue when it is
                // still negative.
                if (mnemonic.equals(ii.indexCurveName)) {
                    // Timestamp curve...
                    if ("ElapsedTime".equals(ii.indexTypeName) || "DateTime".equals(ii.indexTypeName)) {
                        double currentIndex = 0;

                        if ("ElapsedTime".equals(ii.indexTypeName)) {
                            try {
                                // Elapsed time
                                currentIndex = Double.parseDouble(value);
                            } catch (Exception e) {}
                        } else {
                            // DateTime
                            WITSMLDocumentPart doc = null;
                            try {
                                doc = logCurveInfo.hasPart("typeLogData") ? logCurveInfo.getPart("typeLogData") : null;
                            } catch (Exception e) {}
							if (doc != null && doc.getTextdata().equals("DateTime")) {
								currentIndex = WITSMLTools.getTimestamp(value);
                            } else {
                                // Matches the logic in determineCurveType
                                currentIndex = Double.parseDouble(value);
                            }
                        }

                        if (firstTimeLogValue < 0) {
                            firstTimeLogValue = currentIndex;
                        }
                        curveFrame.setLogDoubleValue(logInfo.getIndex(), currentIndex);
                        continue;
                    }

                    // A depth index is converted to the existing curve's units if needed, then
                    // shifted by the depth offset in metres. An unparseable value stays NaN.
                    if (ii.indexTypeName.equalsIgnoreCase("DEPTH") && logInfo.getType()==5) {
                        double currentDepth = Double.NaN;
                        try {
	                    	currentDepth = Double.parseDouble(value);
		        		} catch (Exception e) {}
		                
						if (uc != null) {                  	
		                	currentDepth = uc.convertValue(currentDepth);
		                }

						currentDepth += ii.depthOffset;
                    	curveFrame.setLogDoubleValue(logInfo.getIndex(), currentDepth);
                    	continue;
                    }
                }
            } else {
                // Version 1.3.1
                if (mnemonic.equals(ii.indexCurveName)) {
                    // Attempt to derive a epoch TIME out of the index values
                    if ("elapsed time".equals(ii.indexTypeName) || "date time".equals(ii.indexTypeName)) {
                        double currentIndex = 0;
							// 1.3.1 time indexes are stored as seconds since the first timestamp.
							// For example, a first timestamp of 1,000,000 and a later one of
							// 1,060,000 store 0 and 60. The first row therefore defines zero
							// unless loadTimeIndexValue found a stored start.
							double timestamp = WITSMLTools.getTimestamp(value);
                        if (firstTimeLogValue < 0) {
                            firstTimeLogValue = timestamp;
                        }
                        currentIndex = (timestamp - firstTimeLogValue) / 1000;
                        curveFrame.setLogDoubleValue(logInfo.getIndex(), currentIndex);
                        continue;
                    }
                    
					if ((ii.indexTypeName.equalsIgnoreCase("measured depth") || ii.indexTypeName.equalsIgnoreCase("vertical depth") || ii.indexTypeName.equalsIgnoreCase("length")) && logInfo.getType()==5) {
                        double currentDepth = Double.NaN;
                        try {
	                    	currentDepth = Double.parseDouble(value);
		        		} catch (Exception e) {}
		                
						if (uc != null) {                  	
		                	currentDepth = uc.convertValue(currentDepth);
		                }

						currentDepth += ii.depthOffset;
                    	curveFrame.setLogDoubleValue(logInfo.getIndex(), currentDepth);
                    	continue;
                    }
                }
            }

			// Update the frame log cell with value depending on curve type
			try {
				switch(logInfo.getType()) {
				case 1:		// string
					// Null values become an empty string for string curves, MISS_INT for integers
					// and NaN for reals and non-array doubles. For integers and reals the
					// converter is applied only to non-missing values.
					if (isNullValue(nullValue, value, logType.type)) {
						value = "";
					}
					curveFrame.setLogStringValue(logInfo.getIndex(), value);
					break;
                    	
				case 3:		// integer
					int iValue = WDSConstants.MISS_INT;
						if (!isNullValue(nullValue, value, logType.type) && value.length() > 0) {
                            iValue = Integer.parseInt(value);
                        }

                        if (uc != null && iValue != WDSConstants.MISS_INT) {
                            iValue = (int)uc.convertValue(iValue);
                        }
                        
                        curveFrame.setLogIntegerValue(logInfo.getIndex(), iValue);
                        break;

                    case 4:		// real
                        float rValue = Float.NaN;
						if (!isNullValue(nullValue, value, logType.type) && value.length() > 0) {
                            rValue = Float.parseFloat(value);
                        }
                        if (uc != null && !Float.isNaN(rValue)) {
                            rValue = (float)uc.convertValue((double)rValue);
                        }
                        curveFrame.setLogFloatValue(logInfo.getIndex(), rValue);
                        break;

                    case 5:		// double
                        if (logType.isDateTime) {
                            double dValue = Double.NaN;
								if (!isNullValue(nullValue, value, logType.type) && value.length() > 0) {
									dValue = WITSMLTools.getTimestamp(value);
                            }
                            curveFrame.setLogDoubleValue(logInfo.getIndex(), dValue);
                            break;
                        }

                        // Array cells take whitespace-separated tokens up to the curve's repeat,
                        // and the cells after the last token are padded with NaN. For example,
                        // repeat 4 with "1 2" writes 1, 2, NaN, NaN. Array values are not
                        // unit-converted.
                        if (logType.isDoubleArray) {
                            // Break it up for arrays
                            String[] values = value.split("\\s");
                            int repeat = logInfo.getRepeat();
                            for (int idx = 0, loops = Math.min(values.length, repeat), index = logInfo.getIndex(); idx < loops; idx++) {
                                String val = values[idx];
                                double dVal = Double.NaN;
									if (!isNullValue(nullValue, val, logType.type) && val.length() > 0) {
										try {
                                            dVal = Double.parseDouble(val);
                                        } catch (NumberFormatException e) {
                                            dVal = Double.NaN;
                                        }
                                    }

                                curveFrame.setLogDoubleValue(index, idx, dVal);
                            }

                            // We need to fill out the rest with Null Values
                            for (int idx = Math.min(values.length, repeat), index = logInfo.getIndex(); idx < repeat; idx++) {
                                curveFrame.setLogDoubleValue(index, idx, Double.NaN);
                            }
                        } else {
                            double dValue = Double.NaN;
									if (!isNullValue(nullValue, value, logType.type) && value.length() > 0) {
                                dValue = Double.parseDouble(value);
                            }

                            if (uc != null) {
                                dValue = uc.convertValue(dValue);
                            }
                            curveFrame.setLogDoubleValue(logInfo.getIndex(), dValue);
                        }
                        break;
					}
				} catch (Exception e) {
				e.printStackTrace();
				}
        }
    }

	/**
	 * Builds a set as if it were new, with no update positioning and no curve filter.
	 */
	public WDSSet getWDSSet(WITSMLDocumentPart doc, WITSMLContext context, WDSRepository repo, WDSDataItem set, boolean allowEmpty) throws MappingEngineException {
		return getWDSSet(doc, context, repo, set, allowEmpty, false, false, null);
    }

	/**
	 * Describes the log, builds or reuses the WDSSet, and in update mode preloads the reference
	 * and existing curves and their data. It registers new curves unless setExists is true, then
	 * writes each deduplicated row. In update mode each row is positioned against the stored index
	 * before it is written. allowEmpty lets a log without curve information return null instead of
	 * throwing.
	 */
	public WDSSet getWDSSet(WITSMLDocumentPart doc, WITSMLContext context, WDSRepository repo, WDSDataItem set, boolean allowEmpty, boolean setExists, boolean updateMode, Vector curveInfo) throws MappingEngineException {
		boolean isVersion131 = context == WITSMLContext.VERSION_1_3_1;
		IndexInfo ii = extractIndexInfo(doc, isVersion131, allowEmpty);
		if (ii.logCurves == null) {
			if (allowEmpty) {
                return null;
            }
			throw new MappingEngineException("No log curve information");
		}

		// Create the WDSSet and FrameWalker's
		WDSSet wdsSet = null;
		// A WDSSet stored by an earlier process call is extended instead of being replaced.
		if (set.getDataObject2() != null) {
			wdsSet = (WDSSet)set.getDataObject2();
		} else {
			wdsSet = new WDSSet(repo, set);
		}

		// Add log headers
		if (set.getDataObject2() == null && updateMode && curveInfo != null) {
			try {
				// See if any of the curves already exist
				boolean existingCurves = false;
				Iterator curveInfoItr = curveInfo.iterator();
				while (curveInfoItr != null && curveInfoItr.hasNext()) {
					WDSSet.LogInfo li = (WDSSet.LogInfo)curveInfoItr.next();
					if (li != null && li.getStatus() == 0) {
						existingCurves = true;
						break;
					}
				}

				if (existingCurves) {
					// Add the reference log first
					for (WDSDataItem setRefLog : repo.getWDSDataItems(setDataItem)) {
						LogData data = (LogData)setRefLog.getDataObject();
						if (data.isReference) {
							wdsSet.addLog(wdsSet.createLog(setRefLog));
							break;
						}
					}

					// Create the log info
					curveInfoItr = curveInfo.iterator();
					while (curveInfoItr != null && curveInfoItr.hasNext()) {
						WDSSet.LogInfo li = (WDSSet.LogInfo)curveInfoItr.next();
						if (li != null && li.getStatus() == 0) {
							wdsSet.addLog(li);
						}
					}
				}
			} catch (Exception e) {
				throw new MappingEngineException("Failed to add log headers");
			}
		}

		// Process all the curve information
		CurveInfo ci = extractCurveInfo(ii, wdsSet, isVersion131, true, curveInfo);
		// Data is loaded only for a fresh set, after the headers it needs were added above.
		if (set.getDataObject2() == null && updateMode) {
			// Log Headers will have been loaded, load data
			try {
				wdsSet.loadLogs();
			} catch (Exception e) {
				throw new MappingEngineException("Failed to load log data");
			}
		}

		// Register the curves and their units
		if (!setExists) {
			Iterator curveInfoItr = ci.logsByData.iterator();
			while (curveInfoItr != null && curveInfoItr.hasNext()) {
				WDSSet.LogInfo logInfo = (WDSSet.LogInfo)curveInfoItr.next();
				if (logInfo != null) {
					// Add new curves
					if (logInfo.getStatus() == 1) {
						wdsSet.addLog(logInfo);
					}

					String geologUnitTag = unitLookup.get(logInfo.getName());
					if (geologUnitTag != null) {
						logInfo.setUnits(geologUnitTag);
					}
				}
			}
		}

		// Retrieve the time index value from the Sink.  Values must be in the correct order
		if (updateMode) {
			// Must run before the rows are walked, so that 1.3.1 relative times and the comparison
			// below use the stored start time.
			loadTimeIndexValue();
		}

		// Preprocess the data, removing duplicate indexes.  Open the index frame and start processing data
		int nullFrameCnt = 0;
		Collection data = preProcessData(ii.logData);
		Iterator curveDataItr = data.iterator();
		WDSSet.LogFrameWalker curveFrame = wdsSet.newFrameWalker(false);
		int previousFrame = 0;
		records:
		while (curveDataItr != null && curveDataItr.hasNext()) {
			String record = (String)curveDataItr.next();
			if (record == null)
				continue;

			String rawData = record.trim();
			if (rawData.length() == 0)
				continue;

			// The -1 limit keeps trailing empty fields, so "1500,2.5,," yields four fields. A row
			// may have fewer fields than curves but not more.
			String[] onePieceData = rawData.split(",", -1);
			if (onePieceData.length > ci.curveCount) {
				throw new MappingEngineException("Data contains more fields that logCurveInfo definitions");
			}

			// The frame being walked should be checked for the reference index
			curveFrame.nextFrame();

			// Until an empty frame is reached, position the data against the existing reference index
			if (updateMode && nullFrameCnt == 0) {
				// The incoming index field is parsed according to the reference curve's type,
				// mirroring updateFrame. A type other than integer, real or double cannot be
				// positioned and aborts the conversion.
				WDSSet.LogInfo refInfo = (WDSSet.LogInfo)ci.logsByData.get(ii.indexColumn - 1);
				String nullValue = (String)ci.nullValues.get(ii.indexColumn - 1);
				LogType logType = (LogType)ci.logTypes.get(ii.indexColumn - 1);
				String value = onePieceData[ii.indexColumn - 1];
				UnitConverter uc = null;
				double indexValue = Double.NaN;

				// Retrieve the reference index value
				switch (refInfo.getType()) {
					case 3:		// integer
						int iValue = WDSConstants.MISS_INT;
						if (!isNullValue(nullValue, value, logType.type) && value.length() > 0) {
							iValue = Integer.parseInt(value);
                        }

                        if (uc != null) {
                            iValue = (int)uc.convertValue(iValue);
                        }
                        indexValue = iValue;
                        break;

                    case 4:		// real
                        float rValue = Float.NaN;
						if (!isNullValue(nullValue, value, logType.type) && value.length() > 0) {
                            rValue = Float.parseFloat(value);
                        }
                        if (uc != null && !Float.isNaN(rValue)) {
                            rValue = (float)uc.convertValue((double)rValue);
                        }
                        indexValue = rValue;
                        break;

                    case 5:		// double
                        if (logType.isDateTime) {
                            double dValue = Double.NaN;
								if (!isNullValue(nullValue, value, logType.type) && value.length() > 0) {
									dValue = WITSMLTools.getTimestamp(value);
                            }
                            indexValue = dValue;
                        } else {
                            double dValue = Double.NaN;
									if (!isNullValue(nullValue, value, logType.type) && value.length() > 0) {
                                dValue = Double.parseDouble(value);
                            }

                            if (uc != null) {
                                dValue = uc.convertValue(dValue);
                            }
                            indexValue = dValue;
                        } 
                        break;

                    default:
                        throw new MappingEngineException("Invalid reference log type");
                }

                	// Convert according to indexUnits
                if (ii.startEndUnits != null) {
	                	uc = (UnitConverter)ci.converters.get(ii.indexColumn - 1);
	                if (uc != null) {
	                	indexValue = uc.convertValue(indexValue);
	                }
                }

				// Compare the values - look for blank frames
				double previousIndexValue = Double.NaN;
				double refIndexValue = Double.NaN;
				// Walks the stored frames until this row's place is found. An equal index means
				// the frame is overwritten in place. In the log's direction, an index that comes
				// before the stored one makes a new frame be inserted ahead of it, or, for a blank
				// row, makes the walker return to the previous frame and skip the row. An index
				// that comes after makes the walker advance and compare again. For example, with
				// stored 100, 110, 120 in an increasing log, 105 is inserted before 110.
				while (true) {
					switch (refInfo.getType()) {
						case 3:		// integer
							refIndexValue = curveFrame.getLogIntegerValue(0);
							break;

						case 4:		// real
							refIndexValue = curveFrame.getLogFloatValue(0);
							break;

						case 5:		// double
							refIndexValue = curveFrame.getLogDoubleValue(0);
							break;

						default:
							throw new MappingEngineException("Invalid reference log type");
				}

				// Convert stored relative seconds back to an absolute timestamp
				if (ii.isTime && isVersion131) {
					// For example, a stored 60 with a first time of 1,000,000 compares as
					// 1,060,000.
					refIndexValue = refIndexValue * 1000 + firstTimeLogValue;
				}

				// A NaN reference value is an empty frame; otherwise it holds a previously stored index value
				if (Double.isNaN(refIndexValue)) {
					// Past the last stored frame, so this and every later row skip positioning and
					// are written into new frames.
					nullFrameCnt = 1;
				} else if (refIndexValue != indexValue) {
					// With direction 0, neither comparison holds, so the walker keeps advancing
					// until it reaches an empty frame and the row is written after the existing
					// data.
					if ((ii.direction == 1 && indexValue < refIndexValue) || (ii.direction == 2 && indexValue > refIndexValue)) {
						// Insert a new frame in the correct location
						if (frameIsBlank(onePieceData, ii, ci)) {
							curveFrame.setFrame(previousFrame);
							continue records;
						}
						curveFrame.insertFrame();

						// Use curveFrameIndceValue as the value we should verify
						refIndexValue = indexValue;
					} else {
						// Move to the next frame
						curveFrame.nextFrame();
						previousIndexValue = refIndexValue;
						continue;
					}
				}

				// Out of order data isn't supported
				if (Double.isNaN(refIndexValue) && (!Double.isNaN(previousIndexValue) && ((ii.direction == 1 && indexValue < previousIndexValue) || (ii.direction == 2 && indexValue > previousIndexValue)))) {
					throw new MappingEngineException("Passed in data would corrupt the reference log");
				}
				break;
				}
			}

			// Update the frame
			updateFrame(onePieceData, curveFrame, isVersion131, updateMode, ii, ci, rawData);
			// Remembered so that a blank row falling between stored frames can return the walker
			// to the last written frame.
			previousFrame = curveFrame.getFrame();
		}

		// Keep for debugging information
		if (Boolean.getBoolean("com.vallavio.aberdeen.interop.wds.WDSSet.debug")) {
			// Store the processed witsml log
			String path = System.getProperty("com.vallavio.aberdeen.interop.wds.WDSSet.path", ".");

			PrintWriter out = null;
			try {
				String linePrefix = wdsSet.getFilePrefix();
				if (linePrefix == null) {
					linePrefix = (String)getMappingEngine().getOption("FragmentHashCode");
					linePrefix = linePrefix != null ? "log_" + linePrefix + "_" : "log_" + this.hashCode() + "_";
					wdsSet.setFilePrefix(linePrefix);
				}
				path += "/" + linePrefix + WDSSet.getNextFileNumber() + ".xml";
				out = new PrintWriter(new PrintStream(new FileOutputStream(path)));

				WITSMLDocumentPart.write(doc, null, out, false, false, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					e.printStackTrace();
					}
				}
			}
		}

		return wdsSet;
    }

	/**
	 * Groups consecutive rows whose text before the first comma is identical, and reduces each
	 * group to one row through processDuplicates, adding a warning for any group larger than one.
	 * For example, "10,a", "10,b", "20,c" become "10,a", "20,c" with a warning at 10. Only
	 * adjacent repeats are merged. A failure such as a row without a comma is logged, and the rows
	 * already flushed are returned.
	 */
	private Collection<String> preProcessData(WITSMLDocumentPart data) {
		Collection out = new Vector();

        // If there's no Data then an empty collection is returned
        Iterator itr = null;
        String lastIndex = "";
        Vector duplicates = new Vector();
        try {
            Collection rows = data.getParts("data");

            // Trap Duplicates
            itr = rows.iterator();
            while (itr.hasNext()) {
                String currentLine = ((WITSMLDocumentPart)itr.next()).getTextdata();
                String currentIndex = currentLine.substring(0, currentLine.indexOf(","));
                if (currentIndex.equals(lastIndex)) {
                    duplicates.add(currentLine);
                } else {
                    // A new index closes the pending group: a single row is passed through, a
                    // larger group is reduced, and the current row starts the next group.
                    if (duplicates.size() > 1) {
                        getWarnings().add("Duplicate index value found at " + lastIndex);
                        String value = processDuplicates(duplicates);
                        if (value != null) {
                            out.add(value);
                        }
                        duplicates.clear();
                        duplicates.add(currentLine);
                    } else if (duplicates.size() == 1) {
                       out.add(duplicates.elementAt(0));
                        duplicates.clear();
                        duplicates.add(currentLine);
                    } else {
                        duplicates.add(currentLine);
                    }
                 }

                lastIndex = currentIndex;
            }

            // See if there's a duplicate frame start that needs to be processed
            if (duplicates.size() > 0) {
                if (duplicates.size() > 1) {
                    getWarnings().add("Duplicate index value found at " + lastIndex);
                }
                String value = processDuplicates(duplicates);
                if (value != null) {
                    out.add(value);
                }
                duplicates.clear();
            }
        } catch (Exception e) {
            InteropLogger.getLogger(LogConverter.class).warn("preProcessData(WITSMLDocumentPart) - exception ignored", e);
        }

        return out;
    }

    /**
     * Keeps the first row of a duplicate group; an empty group yields null, which callers drop.
     */
    private String processDuplicates(Vector data) {
        if (data.size() > 0)
            return (String)data.elementAt(0);
        return null;
    }

    /**
     * Decides the stored type in three stages. The index curve becomes double, with a date flag
     * for time index types. Otherwise typeLogData is mapped. Each non-empty value in the curve's
     * data column then confirms or derives the type. Any value that fails its check turns the
     * curve into a string, so typeLogData Integer with a value of 3.5 ends as type 1. String and
     * array lengths are written to logInfo only when the set holds no frame data.
     */
    public LogType determineCurveType(WITSMLDocumentPart log, WITSMLDocumentPart logCurve, WITSMLDocumentPart logData, int columnNumber, int indexColumnNumber, WDSSet.LogInfo logInfo, boolean  setContainsFrameData) {
        LogType output = new LogType();

        // Determine if it's a time log
        String curveName = null;
        WITSMLConnector connector = (WITSMLConnector)getMappingEngine().getSourceRepositoryConnector();
        String indexCurve = null;
        try {
			// The presence of a logHeader child, not the context, decides where indexCurve and
			// indexType are read.
			indexCurve = log.hasPart("logHeader") ? log.getPart("logHeader").getPart("indexCurve").getTextdata() : log.getPart("indexCurve").getTextdata();
        } catch (Exception e) {}
        if (indexCurve != null) {
            String indexType = null;
            try {
                curveName = logCurve.getPart("mnemonic").getTextdata();
					indexType = log.hasPart("logHeader") ? log.getPart("logHeader").getPart("indexType").getTextdata() : log.getPart("indexType").getTextdata();
            } catch (Exception e) {}
            if (indexCurve.equals(curveName)) {
                if (indexType.equalsIgnoreCase("depth") || indexType.equalsIgnoreCase("measured depth") || indexType.equalsIgnoreCase("vertical depth") || indexType.equalsIgnoreCase("length")) {
                    output.type = 5;		// double
                } else if (indexType.equalsIgnoreCase("datetime") || indexType.equalsIgnoreCase("elapsedtime") || indexType.equalsIgnoreCase("date time") || indexType.equalsIgnoreCase("elapsed time")) {
                    output.type = 5;		// double
                    output.isDateTime = true;
                }
            }
        }

        if (output.type == -1 && logCurve.hasPart("typeLogData")) {
            String typeLogData = null;
            try {
                typeLogData = logCurve.getPart("typeLogData").getTextdata().trim();
            } catch (Exception e) {}

            if (typeLogData != null) {
                if (typeLogData.equalsIgnoreCase("Double")) {
                    output.type = 5;		// double
                } else if (typeLogData.equalsIgnoreCase("Integer")) {
                    output.type = 3;		// integer
                } else if (typeLogData.equalsIgnoreCase("DateTime") || typeLogData.equalsIgnoreCase("date time")) {
                    // DateTime isn't allowed except for the time index, assume it's a string
                    if (columnNumber == indexColumnNumber) {
                        output.type = 5;		// double
                        output.isDateTime = true;
                    } else {
                        output.type = 1;		// string
                    }
                } else if (typeLogData.equalsIgnoreCase("String")) {
                    output.type = 1;		// string
                }
            }
        }

        // The data may be optional, so the type will be determined when data exists
        Iterator data = null;
        try {
            data = logData.getParts("data").iterator();
        } catch (Exception e) {}
        while (data != null && data.hasNext()) {
            WITSMLDocumentPart witsLine = (WITSMLDocumentPart)data.next();
            if (witsLine == null)
                continue;

            String wholeLine = witsLine.getTextdata();
            if (wholeLine == null)
                continue;

            wholeLine = wholeLine.trim();
            if (wholeLine.length() == 0)
                continue;

            // Without a limit, trailing empty fields are dropped, and a column past the end reads
            // as an empty value and is ignored.
            String[] dataBits = wholeLine.split(",");
            String value = "";
            if (dataBits.length > columnNumber - 1)
                value = dataBits[columnNumber - 1];

            // WITSML 1.3.1 MAY be sending an array without using the starindex stuff.  Check it here.
            if (value.length() > 0) {
                try {
                    switch (output.type) {
                        case -1:
                            // Check that it's not in the list of value strings
                            try {
                                Double.parseDouble(value);
                                output.type = 5;		// double
                            } catch (NumberFormatException e2) {
                                output.type = 1;		// string
                            }

                            String warning = "No data type specified for curve " + curveName + ".  Assigning system derived type.";
                            getWarnings().add(warning);
                            break;

                        case 1:		// string
                            // No need to test if it's a string, but set the length
                            if (!setContainsFrameData)
                                logInfo.setRepeat(Math.min(72, value.length()));
                            break;

                        case 5:		// double
                            if (output.isDateTime) {
                                long dt = WITSMLTools.getTimestamp(value);
                                // An unparseable timestamp (-1) throws, and the catch below then
                                // stores the curve as a string.
                                if (dt == -1)
                                    throw new RuntimeException("Invalid WITSML DateTime Format: " + value);
                            } else {
                                if (logCurve.hasPart("axisDefinition")) {
                                    // Array Data
                                    output.isDoubleArray = true;
                                } else {
                                    try {
                                        Double.parseDouble(value);
                                    } catch (NumberFormatException ne) {
                                        // Treat whitespace separated values as an array
                                        String[] splitValues = value.split("\\s");
                                        Double.parseDouble(splitValues[0]);
                                        if (!setContainsFrameData)
                                            logInfo.setRepeat(splitValues.length);

                                        if (connector.getContext() == WITSMLContext.VERSION_1_3_1) {
                                            getWarnings().add("Log Curve " + curveName +" contains array data but no axis definitions.");
                                        }
                                        output.isDoubleArray = true;
                                    }
                                }
                            }
                            break;

                        case 3:		// integer
                            Integer.parseInt(value);
                            break;

                        case 4:		// real
                            Float.parseFloat(value);
                            break;

                        default:
                            throw new IllegalStateException("Invalid type");
                    }
                } catch (Exception e) {
                    // Failed to parse a value to determin type, use String
                    output.type = 1;
                }
            }
        }

        // Set the default size of a string but handle it without using a frame
        if (output.type == 1 && !setContainsFrameData && logInfo.getRepeat() == 1) {
            logInfo.setRepeat(64);
            }

	        return output;
    	}

    /**
    * Return the corrected indexCurve column number and a boolean flag to determine if the mnemAlias should be used.
    * If the indexCurve is invalid, a -1 will be returned in the Property.
    */
    public static Property getRealCurveIndex(WITSMLDocumentPart logParent, Collection parts) {
        String indexCurve = null;
        try {
			indexCurve = logParent.hasPart("logHeader") ? logParent.getPart("logHeader").getPart("indexCurve").getTextdata() : logParent.getPart("indexCurve").getTextdata();
        } catch (Exception e) {
            return new Property(String.valueOf(-1), String.valueOf(false));
        }

        // Find the curve
        FindMatch mnemonic = new FindMatch("mnemonic", indexCurve);
        FindMatch alias = new FindMatch("mnemAlias", indexCurve);

        Iterator itr = parts.iterator();
        while (itr.hasNext()) {
            WITSMLDocumentPart part = (WITSMLDocumentPart)itr.next();
            mnemonic.look(part);
            alias.look(part);
        }

        // Determine which found value is better
        if (mnemonic.better(alias)) {
            return new Property(String.valueOf(mnemonic.firstIndex), String.valueOf(false));
        } else if (alias.firstIndex == -1) {
            // No alias match was found
            return new Property(String.valueOf(alias.firstIndex), String.valueOf(false));
        } else {
            return new Property(String.valueOf(alias.firstIndex), String.valueOf(true));
        }
    }

    /**
     * Returns the first logCurveInfo directly under the given part whose columnIndex equals the
     * requested number. It returns null when there is none, when the part has no logCurveInfo, or
     * when a columnIndex is missing or unparseable. For logs that nest curves under logHeader,
     * that header part must be passed.
     */
    public static WITSMLDocumentPart getCurveByIndex(WITSMLDocumentPart log, int columnIndex) {
        try {
	            if (!log.hasPart("logCurveInfo"))
		            return null;

            Iterator logCurves = log.getParts("logCurveInfo").iterator();
            while (logCurves.hasNext()) {
                WITSMLDocumentPart part = (WITSMLDocumentPart)logCurves.next();
	                if (Integer.parseInt(part.getPart("columnIndex").getTextdata()) == columnIndex)
	                    return part;
            }
        } catch (Exception e) {
            return null;
	        }

	        return null;
	    }

	/**
	 * Parallel vectors indexed by data column minus one, so slot 0 describes the first
	 * comma-separated field. The logs vector instead holds the index curve first, followed by the
	 * others in definition order.
	 */
	private class CurveInfo {
		protected int curveCount;
		protected Vector logs;             // LogInfo, in Order of the index curve, 1, 2, 3, X, ...
		protected Vector logsByData;       // LogInfo, in Order of the data curves, 3, 1, 2, ...
		protected Vector curvesByData;     // WITSMLDocumentPart, curve information, in order of the data curves (1, 2, 3 ...)
		protected Vector logTypes;         // LogType, Type of log information
		protected Vector nullValues;       // String, the null value for the curve at current index
		protected Vector startValues;      // Double, the start index value
		protected Vector endValues;        // Double, the end index value
		protected Vector converters;       // UnitConverter

		/**
		 * setSize fills every slot with null, which lets setElementAt write any column in range.
		 * Slots of skipped curves stay null, and frameIsBlank and updateFrame skip them by their
		 * null LogType.
		 */
		protected CurveInfo(int components) {
			curveCount = components;

			logs = new Vector(components);
			logsByData = new Vector(components);
			curvesByData = new Vector(components);
			logTypes = new Vector(components);
			nullValues = new Vector(components);
			startValues = new Vector(components);
			endValues = new Vector(components);
			converters = new Vector(components);

			logs.setSize(components);
			logsByData.setSize(components);
			curvesByData.setSize(components);
			logTypes.setSize(components);
			nullValues.setSize(components);
			startValues.setSize(components);
			endValues.setSize(components);
			converters.setSize(components);
		}
	}

	/**
	 * Header summary for one log, built by extractIndexInfo. indexColumn is 1-based. direction is
	 * 0, 1 or 2. startEndUnits holds the index value units when known. depthOffset is in metres
	 * for feet-indexed depth logs and 0 otherwise.
	 */
	private final class IndexInfo {
		protected WITSMLDocumentPart log;
		protected WITSMLDocumentPart logHeader;
		protected WITSMLDocumentPart logData;
		protected Collection logCurves;
		protected String indexCurveName;
		protected String indexTypeName;
		protected String defaultNullValue = "";
		protected int direction = 0;		// non monotonic
		protected int sampling = 1;		// evenly
		protected int indexColumn;
		protected boolean useMnemAlias = false;
		protected double depthOffset;
		protected double startIndex = Double.NaN;
	    protected double endIndex = Double.NaN;
	    protected String startEndUnits = null;
		protected boolean isTime;
	}

	/** Utility Methods **/

	private static boolean isNullValue(String nullValue, String value, int type) {
		boolean isNull = false;
		switch (type) {
			case 3:		// integer
				// See if the null value is an integer
				if (nullValue != null && nullValue.length() > 0)
				{
					try
					{
						Integer null1 = Integer.valueOf(nullValue);
						Integer null2 = Integer.valueOf(value);

						isNull = null1.toString().equals(null2.toString());
					}
					catch (NumberFormatException e)
					{
						isNull = false;
					}
				}
				break;

			case 5:		// double
				// See if the null value is a double
				if (nullValue != null && nullValue.length() > 0)
				{
					try
					{
						Double null1 = Double.valueOf(nullValue);
						Double null2 = Double.valueOf(value);

						isNull = null1.toString().equals(null2.toString());
					}
					catch (NumberFormatException e)
					{
						isNull = false;
					}
				}
				break;
				
			default:
				isNull = nullValue.equals(value);
				break;
		}
		return isNull;
  }

  /**
   * Opens a session on the set item's project, lists the log keys under its well and set, and
   * returns true when there is at least one. Any failure, including a missing object, gives false.
   * The session is closed only when one was opened, and setDataItem must already exist when this
   * runs.
   */
  private boolean testForLogs() {
	boolean isAny = false;

	WDSConnector wdsc = (WDSConnector)getMappingEngine().getSinkRepositoryConnector();
	WDSPns3Repository repo = wdsc != null ? (WDSPns3Repository)wdsc.getRepository() : null;

	int session = -1;
	try
	{
		session = repo.openSession(setDataItem.getProjName());
		KeyInfo key = new KeyInfo(session, KeyType.KeySet, "", "", "", 0, "", 0, 0);
		key.well = setDataItem.getWellName();
		key.set = setDataItem.getSetName();
		KeyInfo[] logKeys = null;
		logKeys = repo.getWdsServer().list(key, KeyType.KeyLog);
		isAny = logKeys != null && logKeys.length > 0 ? true : false;
	}
	catch (GLDBObjNotFound gldbObjNf)
	{
		// NOOP
		isAny = false;
	}
	catch (Exception e)
	{
		// NOOP
		isAny = false;
	}
	finally
	{
		if (session != -1)
		{
			repo.closeSession(session);
		}
	}

	return isAny;
   }
}
