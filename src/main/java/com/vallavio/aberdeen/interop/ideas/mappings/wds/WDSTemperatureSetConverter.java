package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.wds.WDSAliasMap;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A converter to convert a WDS set containing temperature data to an IDEAS
 * temperature log.
 */
public final class WDSTemperatureSetConverter extends ObjectConverter
{
    // The indices of various WDS logs. Where several depth logs are present,
    // the one with the highest index determines the depth written.
    private static final int INDEX_MD = 0;
    /**
     * These positions index the logsToUse, logInfo and logConverters arrays, not positions inside
     * the WDS set. Values are written in ascending order, so TVDSS overrides TVD, and TVD
     * overrides MD.
     */
    private static final int INDEX_TVD = 1;
    private static final int INDEX_TVDSS = 2;
    private static final int INDEX_FT = 3;
    /**
     * INDEX_COUNT sizes every per-log array, so a new log needs an index below it.
     */
    private static final int INDEX_FTG = INDEX_FT + 1;
    private static final int INDEX_COUNT = INDEX_FTG + 1;

	/**
	 * Gets a value indicating if the converter can convert a WDS set to an IDEAS
	 * object.
	 * @param source		The WDS source object to convert.
	 * @param sink			The IDEAS object to create.
	 * @return				true if the converter can perform the conversion.
	 */
	public boolean canConvertObject(Object source, Object sink)
	{
    // WDS has no explicit data type and IDEAS only uses a generic "parameter
    // trace" so we cannot do a generic conversion. We have to restrict the
    // conversions to cases where the source is a set and the sink is a
    // wellbore parameter table.
    WDSDataItem dataItem = (WDSDataItem)source;
    // Only data type 3 is accepted.
    if (dataItem.getDataType() != WDSDataItem.SET)
    {
      return false;
    }

    // A sink that is not a BaseObject fails with a ClassCastException rather than returning false.
    BaseObject ideasObject = (BaseObject)sink;
    if (!ideasObject.getType().equals("wellboreParameterTable"))
    {
      return false;
    }

    return true;
	}

	/**
	 * Converts the WDS data set to an IDEAS temperature log.
	 * @param source		The WDS source object to convert.
	 * @param sink			The IDEAS object to create.
	 * @return				The a collection of objects created during conversion
	 *						or <code>null</code> if no objects were created.
	 * @throws MappingEngineException
	 */
	public Collection convertObject(Object source, Object sink)
		throws MappingEngineException
	{
		String errorMsg = null;

    // retrieve the set
    WDSDataItem setDataItem = (WDSDataItem)source;
		WDSIDEASEngine engine = (WDSIDEASEngine)getMappingEngine();
		WDSConnector sourceConnector = (WDSConnector)engine.getSourceRepositoryConnector();
		WDSRepository repository = sourceConnector.getRepository();


    BaseObject traceTable = (BaseObject)sink;
    BaseObject parameterTrace = null;

    // Find the parameter trace for the parameter table
    try
    {
      // Exactly one parameter trace is required. Every record created below points at it.
      traceTable.open(false);
      BaseObject table = traceTable.getPointerAttribute(
        "EntityTypeDetail", BaseObject.NO_LOCK);
      table.open(false);
      Collection traceSet = table.getSetAttribute("ParameterTraceSet", BaseObject.NO_LOCK);
      if (traceSet == null || traceSet.size() == 0)
      {
        throw new IdeasException("No traces found");
      }
      if (traceSet.size() > 1)
      {
        throw new IdeasException("More than one trace found");
      }
      parameterTrace = (BaseObject)traceSet.iterator().next();
    }
    catch (IdeasException ie1)
    {
      throw new MappingEngineException("Failed to load log detail", ie1);
    }


		Collection wdsLogs = null;

		try
		{
			// ask the repository for the logs in the set
			wdsLogs = repository.getWDSDataItems(setDataItem);
		}
		catch (Exception ex1)
		{
			errorMsg = "Unable to retrieve log headers for set";
			throw new MappingEngineException(errorMsg, ex1);
		}

		WDSSet wdsSet = null;

    WDSDataItem logDetail = null;
    WDSDataItem[] logsToUse = new WDSDataItem[INDEX_COUNT];
    boolean haveDepth = false;
    boolean haveValue = false;

    if (wdsLogs != null)
    {
      String name;
      for (Iterator iter=wdsLogs.iterator(); iter.hasNext();)
      {
				logDetail = ((WDSDataItem)iter.next());
        name = logDetail.getName();

        // check if this log is an alias for the depth log we are looking for
        if (WDSAliasMap.isAliasForName(name, "DEPTH"))
        {
          // The first matching alias wins. A later log of the same kind replaces an earlier one.
          haveDepth = true;
          logsToUse[INDEX_MD] = logDetail;
        }
        else if (WDSAliasMap.isAliasForName(name, "TVD"))
        {
          haveDepth = true;
          logsToUse[INDEX_TVD] = logDetail;
        }
        else if (WDSAliasMap.isAliasForName(name, "TVDSS"))
        {
          haveDepth = true;
          logsToUse[INDEX_TVDSS] = logDetail;
        }
        else if (WDSAliasMap.isAliasForName(name, "FT"))
        {
          haveValue = true;
          logsToUse[INDEX_FT] = logDetail;
        }
        else if (WDSAliasMap.isAliasForName(name, "FTGRAD"))
        {
          // A gradient log alone does not count as a value log, so haveValue is left unchanged.
          logsToUse[INDEX_FTG] = logDetail;
        }
      }
    }

    if (!haveDepth)
    {
      errorMsg = "Set does not contain a recognisable depth log";
      throw new MappingEngineException(errorMsg);
    }

    if (!haveValue)
    {
      errorMsg = "Set does not contain a recognisable value log";
      throw new MappingEngineException(errorMsg);
    }

    // Load the set
    wdsSet = new WDSSet(repository, setDataItem);
    // Entries stay null for absent logs, and every later loop skips nulls.
    WDSSet.LogInfo[] logInfo = new WDSSet.LogInfo[INDEX_COUNT];
    for (int log = 0; log < INDEX_COUNT; ++log)
    {
      if (logsToUse[log] != null)
      {
        logInfo[log] = wdsSet.createLog(logsToUse[log]);
        wdsSet.addLog(logInfo[log]);
      }
    }

    try
    {
      wdsSet.loadLogs();
    }
    catch (Exception e)
    {
      throw new MappingEngineException("Failed to load temperature logs", e);
    }

    // determine the units of the source logs
    UnitConverter[] logConverters = new UnitConverter[INDEX_COUNT];
    // This tracks the highest present log so the write loop stops there. Because an FT log is
    // required, it is at least INDEX_FT.
    int lastLogIndex = 0;
    for (int log = 0; log < INDEX_COUNT; ++log)
    {
      if (logInfo[log] != null)
      {
        try
        {
          switch(log)
          {
            case INDEX_MD:
            case INDEX_TVD:
            case INDEX_TVDSS:
              logConverters[log] = engine.getUnitConverter(logInfo[log].getUnits(), "m");
              break;

            case INDEX_FT:
              logConverters[log] = engine.getUnitConverter(logInfo[log].getUnits(), "degC");
              break;
                                     
            case INDEX_FTG:
              logConverters[log] = engine.getUnitConverter(logInfo[log].getUnits(), "degC/m");
              break;

            default:
              break;
          }
        }
        catch (NoConvertibleUnitsException e)
        {
          if (log != INDEX_FTG)
          {
            throw new MappingEngineException("Unable to convert log units", e);
          }
          e.printStackTrace();
        }
        lastLogIndex = log;
      }
    }

    // If we need to calculate the TVD from TVDSS determine the elevation above
    // field
    double elevationAboveField = 0;
    // The slot elevation is needed only when TVDSS is present.
    if (logInfo[INDEX_TVDSS] != null)
    {
      try
      {
        WellboreObject wellbore = (WellboreObject)traceTable.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
        wellbore.open(false);
        BaseObject slot = wellbore.getPointerAttribute("Slot", BaseObject.NO_LOCK);
        elevationAboveField = ((SlotObject)slot).getElevationAboveField();
    
      }
      catch (IdeasException e)
      {
        throw new MappingEngineException("Failed to load determine Slot elevation above field", e);
      }
    }

    int frameCount;
    Collection records = null;
    WDSSet.LogFrameWalker lfw = wdsSet.newFrameWalker(true);

    // allocate an IDEAS depthBasedRealParameter object for each row
    try
    {
      // One depthBasedRealParameter is allocated per frame, so the iterator below must yield
      // exactly as many records as there are frames.
      long[] ids = ((BaseObjectProvider)traceTable.getSession()).newObjects(
        "depthBasedRealParameter", lfw.getLogFrameCount());
      records = BaseObject.newInstances(traceTable.getSession(), ids);
    }
    catch (IdeasException ie2)
    {
      throw new MappingEngineException("Failed to allocate new depthBasedRealParameters", ie2);
    }
    // Now fill in the records from the WDS set
    Iterator spi;
    BaseObject record;
    double logValue;
    frameCount = lfw.getLogFrameCount();
    spi = records.iterator();
    HashMap attribs = new HashMap();
    while (lfw.nextFrame())
    {
      // If the walker yields more frames than were allocated, next() throws a
      // NoSuchElementException instead of a MappingEngineException.
      record = (BaseObject)spi.next();
      attribs.clear();
      attribs.put("ParameterTrace", parameterTrace);

      // Write out the values
      for (int log = 0; log <= lastLogIndex; ++log)
      {
        if (logInfo[log] != null)
        {
          // The log's position inside the set comes from getIndex(). It differs from the array
          // position whenever earlier logs are absent. Every log is read as a double whatever its
          // type.
          logValue = lfw.getLogDoubleValue(logInfo[log].getIndex());
          if (logConverters[log] != null)
          {
            logValue = logConverters[log].convertValue(logValue);
          }

          switch(log)
          {
            case INDEX_MD:
              attribs.put("Depth", new Double(logValue));
              // DepthMode holds the character code, so 'M' is stored as 77 and 'T' as 84.
              attribs.put("DepthMode", new Integer('M'));
              break;

            case INDEX_TVD:
              attribs.put("Depth", new Double(logValue));
              attribs.put("DepthMode", new Integer('T'));
              break;

            case INDEX_TVDSS:
              // TVDSS is turned into TVD by adding the elevation. For example, 1500 plus an
              // elevation of 25 gives a Depth of 1525 with mode 'T'.
              attribs.put("Depth", new Double(logValue + elevationAboveField));
              attribs.put("DepthMode", new Integer('T'));
              break;

            case INDEX_FT:
              attribs.put("Value", new Double(logValue));
              break;
          }
        }
      }

      try
      {
        record.open(true);
        record.setAttributes(attribs);
      }
      catch (IdeasException ie3)
      {
        throw new MappingEngineException("Failed to set porePressureRecord attributes", ie3);
      }
    }

    // Records left over after the last frame mean the set returned fewer frames than it reported.
    if (spi.hasNext())
    {
      throw new MappingEngineException("WDSSet returned the wrong number of frames");
    }

		return records;
	}

}
