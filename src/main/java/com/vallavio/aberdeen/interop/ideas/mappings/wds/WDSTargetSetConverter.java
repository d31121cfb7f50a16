/*
 * Reads a well's target set from a WDS repository and turns each frame of it into one IDEAS
 * "target" object. loadTargetSet finds the set, picks five logs by name (index, name, depth, x,
 * y), adds them to a WDSSet in that fixed order and loads their data. convertObject relies on that
 * order: the LOG_ constants are the positions it passes to getLogHeader and the frame walker. It
 * checks that the depth and coordinate logs are numeric, converts each value to IDEAS units and
 * writes Name, Grid_x, Grid_y and a negated Grid_z onto each target.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.RefUnitMeasure;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Object converter responsible for mapping a log header containing targets to IDEAS target
 * objects.
 *
 */
public class WDSTargetSetConverter extends ObjectConverter
{
  // Log Indexes
  protected static final int LOG_INDEX = 0;
  /**
   * These positions must stay in step with the order of the createLog/addLog calls in
   * loadTargetSet; reordering either side makes convertObject read the wrong log.
   */
  protected static final int LOG_NAME = 1;
  protected static final int LOG_TVD = 2;
  protected static final int LOG_X = 3;
  protected static final int LOG_Y = 4;

  /**
   * Constructor.
   *
   */
  public WDSTargetSetConverter()
  {
  }

  /* (non-Javadoc)
   * @see com.vallavio.aberdeen.interop.model.mappings.ObjectConverter#canConvertObject(
   * java.lang.Object, java.lang.Object)
   */
  public boolean canConvertObject(Object source, Object sink)
  {
    // Only the source is checked; the sink is ignored, and a source that is not a WDSDataItem
    // raises ClassCastException instead of returning false.
    WDSDataItem dataItem = (WDSDataItem)source;
    if (dataItem.getDataType() != WDSDataItem.WELL)
    {
      return false;
    }
    return true;
  }

  /**
   * Retrieves the target set.
   *
   * @param dataItem              The WDS data item.
   * @param setName               The name of the set to retrieve or <code>null</code> if the
   *                              default name should be used.
   * @param repository            The WDS repository to read from.
   * @return                      The retrieved set.
   * @throws MappingEngineException
   */
  protected static WDSSet loadTargetSet(WDSDataItem dataItem, String setName,
      WDSRepository repository) throws MappingEngineException
  {
    if (setName == null)
    {
      // A null name, for example when the engine has no "setName" option, falls back to the
      // TARGETS set.
      setName = "TARGETS";
    }
    // Builds a lookup key for the named set under the same project, host and well as the incoming
    // well item.
    WDSDataItem setToConvert = new WDSDataItem("set", dataItem.getProjName(),
        dataItem.getHostName(), dataItem.getWellName(), setName, "", null);
    // The existence check runs first so that a missing set is reported by its name rather than as
    // a generic retrieval failure.
    if (!repository.canFind(setToConvert))
    {
      String message = setName + " set not found";
      throw new MappingEngineException(message);
    }

    // ask the repository for the logs in the set
    Collection wdsLogs = null;
    try
    {
      wdsLogs = repository.getWDSDataItems(setToConvert);
    }
    catch (Exception e)
    {
      throw new MappingEngineException("Unable to retrieve log headers for set", e);
    }

    // load the log details
    WDSSet wdsSet = null;
    wdsSet = new WDSSet(repository, setToConvert);
    WDSDataItem logDetail = null;
    WDSDataItem index = null;
    HashMap logItems = new HashMap();
    WDSDataItem name = null, tvd = null, x = null, y = null;
    WDSSet.LogInfo indexInfo = null, nameInfo = null, tvdInfo = null, xInfo = null, yInfo = null;
    if (wdsLogs != null)
    {
      // Logs are keyed by name, so if two logs share a name the one met later in iteration
      // replaces the earlier one.
      for (Iterator iter = wdsLogs.iterator(); iter.hasNext();)
      {
        logDetail = ((WDSDataItem)iter.next());
        String node = logDetail.getName();
        logItems.put(node, logDetail);
      }
    }

    index = (WDSDataItem)logItems.get("INDEX");
    if (index == null)
    {
      String message = "Cannot find INDEX log";
      throw new MappingEngineException(message);
    }

    // Each required log has a preferred name and one fallback. A set holding both TARGETS and NAME
    // uses TARGETS. A set with neither aborts before any log data is loaded.
    name = (WDSDataItem)logItems.get("TARGETS");
    if (name == null)
    {
      name = (WDSDataItem)logItems.get("NAME");
    }
    if (name == null)
    {
      String message = "Cannot find TARGETS/NAME log";
      throw new MappingEngineException(message);
    }

    tvd = (WDSDataItem)logItems.get("TVDSS");
    if (tvd == null)
    {
      tvd = (WDSDataItem)logItems.get("TVD");
    }
    if (tvd == null)
    {
      String message = "Cannot find TVDSS/TVD log";
      throw new MappingEngineException(message);
    }

    x = (WDSDataItem)logItems.get("XCOORD");
    if (x == null)
    {
      x = (WDSDataItem)logItems.get("XOFFSET");
    }
    if (x == null)
    {
      String message = "Cannot find XCOORD/XOFFSET log";
      throw new MappingEngineException(message);
    }

    y = (WDSDataItem)logItems.get("YCOORD");
    if (y == null)
    {
      y = (WDSDataItem)logItems.get("YOFFSET");
    }
    if (y == null)
    {
      String message = "Cannot find YCOORD/YOFFSET log";
      throw new MappingEngineException(message);
    }

    try
    {
      // Every log is added before the single loadLogs call, so the data is read once for all five.
      // A failure in any step is rethrown as one MappingEngineException.
      indexInfo = wdsSet.createLog(index);
      wdsSet.addLog(indexInfo);
      nameInfo = wdsSet.createLog(name);
      wdsSet.addLog(nameInfo);
      tvdInfo = wdsSet.createLog(tvd);
      wdsSet.addLog(tvdInfo);
      xInfo = wdsSet.createLog(x);
      wdsSet.addLog(xInfo);
      yInfo = wdsSet.createLog(y);
      wdsSet.addLog(yInfo);
      wdsSet.loadLogs();
    }
    catch (Exception e)
    {
      throw new MappingEngineException("Failed to load target log data", e);
    }

    return wdsSet;
  }

  /* (non-Javadoc)
   * @see com.vallavio.aberdeen.interop.model.mappings.ObjectConverter#convertObject(java.lang.Object,
   * java.lang.Object)
   */
  public Collection convertObject(Object source, Object sink) throws MappingEngineException
  {
    String errorMsg = null;


    // retrieve the set
    WDSDataItem dataItem = (WDSDataItem)source;
    // The engine supplies the source and sink connectors and the optional set name. A null name
    // leads loadTargetSet to use its default.
    WDSIDEASEngine engine = (WDSIDEASEngine)getMappingEngine();

    WDSConnector sourceConnector = (WDSConnector)engine.getSourceRepositoryConnector();
    IdeasConnector sinkConnector = (IdeasConnector)engine.getSinkRepositoryConnector();
    String setName = (String)engine.getOption("setName");
    Collection targets = new HashSet();
    WDSSet setToConvert = loadTargetSet(dataItem, setName, sourceConnector.getRepository());

    // sanity check log types (5 = DOUBLE, 4 = FLOAT)
    WDSSet.LogInfo tvdLogInfo = setToConvert.getLogHeader(LOG_TVD);
    WDSSet.LogInfo xLogInfo = setToConvert.getLogHeader(LOG_X);
    WDSSet.LogInfo yLogInfo = setToConvert.getLogHeader(LOG_Y);
    int tvdLogType = tvdLogInfo.getType();
    String message = null;
    // A log of any other type aborts the whole conversion before any IDEAS object is created, so
    // no partial targets are left behind.
    if (tvdLogType != 5 && tvdLogType != 4)
    {
      message = "TVD log is not of type DOUBLE or FLOAT";
      throw new MappingEngineException(message);
    }
    int xLogType = xLogInfo.getType();
    if (xLogType != 5 && xLogType != 4)
    {
      message = "XCOORD log is not of type DOUBLE or FLOAT";
      throw new MappingEngineException(message);
    }
    int yLogType = yLogInfo.getType();
    if (yLogType != 5 && yLogType != 4)
    {
      message = "YCOORD log is not of type DOUBLE or FLOAT";
      throw new MappingEngineException(message);
    }

    // read the wds data
    try
    {
      // Initialize the output hash map
      LinkedHashMap attrValues = new LinkedHashMap();
      WDSSet.LogFrameWalker lfw = setToConvert.newFrameWalker(true);

      // Convert from WDS units to IDEAS units
      UnitsConverter converter = engine.getGeologUnitConverter();

      // Each log's units are resolved once here, not per frame. The resulting measures are reused
      // for every value converted in the loop.
      RefUnitMeasure tvdMeasure = converter.determineRefUnitMeasure(tvdLogInfo.getUnits());
      RefUnitMeasure xMeasure = converter.determineRefUnitMeasure(xLogInfo.getUnits());
      RefUnitMeasure yMeasure = converter.determineRefUnitMeasure(yLogInfo.getUnits());

      // One target is allocated per frame up front. The loop stops when either the frames or the
      // targets run out, so the two counts are expected to match.
      Collection ideasTargets = BaseObject.newInstances(sinkConnector.getIdeasSession(), "target",
          lfw.getLogFrameCount());
      Iterator iter = ideasTargets.iterator();
      while (lfw.nextFrame() && iter.hasNext())
      {
        BaseObject target = (BaseObject)iter.next();
        target.open(true);

        double value;
        double tvdValue = 0;
        // The type code read before the loop picks the accessor. A FLOAT value is widened to
        // double so every value goes through the same conversion.
        if (tvdLogType == 5)
        {
          value = lfw.getLogDoubleValue(LOG_TVD);
        }
        else
        {
          value = (double)lfw.getLogFloatValue(LOG_TVD);
        }
        // The converted depth is stored with its sign flipped. For example, a TVD value of 1500
        // that converts to 1500 ends up as Grid_z -1500.
        tvdValue = -1 * converter.convertToIdeasValue(value, tvdMeasure);

        double xValue = 0;
        if (xLogType == 5)
        {
          value = lfw.getLogDoubleValue(LOG_X);
        }
        else
        {
          value = (double)lfw.getLogFloatValue(LOG_X);
        }
        xValue = converter.convertToIdeasValue(value, xMeasure);

        double yValue = 0;
        if (yLogType == 5)
        {
          value = lfw.getLogDoubleValue(LOG_Y);
        }
        else
        {
          value = (double)lfw.getLogFloatValue(LOG_Y);
        }
        yValue = converter.convertToIdeasValue(value, yMeasure);

        String name = lfw.getLogStringValue(LOG_NAME);

        targets.add(target);
        // The same map is refilled for each frame. Clearing it ensures that only this frame's four
        // values are passed to setAttributes.
        attrValues.clear();
        attrValues.put("Name", name);
        attrValues.put("Grid_x", new Double(xValue));
        attrValues.put("Grid_y", new Double(yValue));
        attrValues.put("Grid_z", new Double(tvdValue));

        target.setAttributes(attrValues);
      }
    }
    catch (Exception e)
    {
      // Any failure while reading frames or writing attributes ends the conversion with this
      // message. Targets already handled are not returned.
      errorMsg = "Unable to create IDEAS Targets";
      throw new MappingEngineException(errorMsg, e);
    }

    // The returned collection holds one target for each frame that was processed.
    return targets;
  }
}
