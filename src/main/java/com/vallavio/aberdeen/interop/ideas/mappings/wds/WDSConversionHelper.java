package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.GLDBObjNotFound;
import com.vallavio.LOG.GLDBServer;
import com.vallavio.LOG.KeyInfo;
import com.vallavio.LOG.KeyType;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.RefUnitMeasure;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSPns3Repository;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Class contains useful static methods common to the conversion classes
 */
public class WDSConversionHelper
{
  /**
   * Column 0 of the walker is read as depth and column 1 as the value. One record is appended to
   * objs per frame, up to the frame count. Depth is unit-converted first and datumDelta is added
   * afterwards, so datumDelta must already be in Ideas units. For example, a depth of 1000 that
   * needs no conversion, with datumDelta 25, is stored as 1025.
   */
  static void buildParameterObjects(MappingEngine engine, BaseObject ideasTrace, WDSSet.LogFrameWalker info, double datumDelta, ArrayList objs) throws Exception
  {
    int datumMode = 77;
    int frameCount = 0;
    int loadedValues = 0;

    // Zero or negative frame counts fail here, before any object is created.
    if((frameCount = info.getLogFrameCount()) <= 0)
      throw new Exception("buildParameterObjects expects a frame walker with at least one frame");

    WDSSet.LogInfo depthHeader = info.getLogHeader(0);
    WDSSet.LogInfo valHeader = info.getLogHeader(1);

    int wdsValType = valHeader.getType();
    String parameterTableName = determineIdeasParameterClassName(wdsValType);

    //check if we have any units to convert with
    UnitsConverter uc   = ((WDSIDEASEngine)engine).getGeologUnitConverter();
    long        depthRefKey = 0;
    RefUnitMeasure ideasUnitMeasure  = null;
    // The depth units must resolve to a RefUnitMeasure, because its key is read just below.
    RefUnitMeasure geologUnitMeasure = uc.determineRefUnitMeasure(depthHeader.getUnits());
    RefUnitMeasure valUnitMeasure    = uc.determineRefUnitMeasure(valHeader.getUnits());
    boolean        dontConvertDepth  = false;

    if(ideasUnitMeasure == null)
    { //it might have a IDEAS correspondant ... check
      // Depths are taken as read when the depth unit key equals this key. Otherwise each frame's
      // depth is converted.
      dontConvertDepth = (geologUnitMeasure.getKey() == 18090402250853L);
    }

    // Value types other than 1, 3, 4 and 5 stop here, before any object is added to objs.
    if(parameterTableName == null)
      throw new Exception("Invalid Data Type Specified for log values!!");

    //the parameterType is added to the objects before the parameters
    BaseObject parameterType = BaseObject.newInstance(ideasTrace.getSession(), "parameterType");

    // Every record's ParameterType attribute holds this key, whether or not parameterType itself
    // is added to objs.
    long tableKey = parameterType.getKey();
    BaseObject.newInstance(ideasTrace.getSession(), 18592913424388L);

    // parameterType goes into objs ahead of the records, but only when the value units resolve.
    if(valUnitMeasure != null)
    {
      parameterType.setAttribute("ParameterType", new Long(18592913424388L));
      parameterType.setPointerAttribute("RefMeasure", valUnitMeasure.getRefMeasure());
      objs.add(parameterType);
    }

    //Now construct values for the log
    Integer           tableID      = new Integer (datumMode);
    Long              tableKeyLong = new Long (tableKey);
    // One map is reused for every frame. All five keys are rewritten on each pass, so no value is
    // carried over from the previous frame.
    LinkedHashMap     paramRecVals = new LinkedHashMap();

    // All frameCount records are created up front. If the walker runs out early, the leftover
    // instances are never added to objs.
    Iterator itParameterRecords = BaseObject.newInstances(ideasTrace.getSession(), parameterTableName, frameCount).iterator();

    double depth = 0;
    //now iterate over the log data values and create the depthParameters objects
    while((info.nextFrame()) && (itParameterRecords.hasNext()))
    {
      // Stops after frameCount records even if the walker has more frames.
      if(loadedValues == frameCount) break;

      BaseObject targetPoint = (BaseObject)itParameterRecords.next();
      ++loadedValues;

      depth = info.getLogDoubleValue(0);
      if(!dontConvertDepth)
        depth = uc.convertToIdeasValue(depth, geologUnitMeasure);

      depth += datumDelta;
      Object value = null;

      // Types 4 and 5 are unit-converted. Type 3 is widened to Long and type 1 is stored as read.
      // Only these four types get this far.
      switch(wdsValType)
      {
        case 4:
          float val = info.getLogFloatValue(1);
          value = new Double(uc.convertToIdeasValue(val, valUnitMeasure));
          break;

        case 1:
          value = info.getLogStringValue(1);
          break;

        case 3:
          int ival = info.getLogIntegerValue(1);
          value = new Long(ival);
          break;

        case 5:
          double dval = info.getLogDoubleValue(1);
          value = new Double(uc.convertToIdeasValue(dval, valUnitMeasure));
          break;
      }

      paramRecVals.put("Depth", new Double(depth));
      // Every record gets the same DepthMode, taken from datumMode.
      paramRecVals.put("DepthMode", tableID);
      paramRecVals.put("Value", value);
      paramRecVals.put("ParameterType", tableKeyLong);
      paramRecVals.put("ParameterTrace", ideasTrace);

      targetPoint.setAttributes(paramRecVals);
      objs.add(targetPoint);
    }
  }

  /**
   * Method will return the Ideas table name that would be used to store the log type passed in
   * @param wdsLogType the WDS value type of the log
   * @return the Ideas table name, or null for an unsupported type
   */
  static final String determineIdeasParameterClassName(int wdsLogType) throws Exception
  {
    String retValObjectString = null;

    // Types 4 and 5 share the real table. Any other type returns null, which callers treat as
    // unsupported.
    switch(wdsLogType)
    {
      case 3:
        retValObjectString = "depthBasedIntegerParameter";
        break;

      case 4:
      case 5:
        retValObjectString = "depthBasedRealParameter";
        break;

      case 1:
        retValObjectString = "depthBasedTextParameter";
        break;
    }

    return retValObjectString;
  }

  /**
   * This method will add a parameterTrace object to the list passed in. This
   * is used as the Column attribute of the depthBasedXxxxxParameter.
   *
   * @param objs ArrayList that stores the newly created BaseObjects
   * @param wDataItem the WDSDataItem that is being converted
   * @param left the wellbore object to add the parameterTrace to
   * @param traceInfo the LogInfo object that contains the log info
   * @param engine the WDSIDEASEngine providing the unit converter
   * @param traceName the units string used to determine the RefUnitMeasure of the trace depths
   * @return a BaseObject for the parameterTrace created and set
   */
  static BaseObject buildIdeasParameterTrace(ArrayList objs, WDSDataItem wDataItem, BaseObject left,
    WDSSet.LogInfo traceInfo, MappingEngine engine,
    String traceName) throws Exception
  {
    String                  traceTitle     = null;
    IdeasSession           session        = left.getSession();
    UnitsConverter          uc             = null;
    RefUnitMeasure          refUnitMeasure = null;

    //check if we have a valid log trace as trace info
    if(traceInfo != null)
      traceTitle = traceInfo.getName();
    else
      traceTitle = wDataItem.getName();

    uc             = ((WDSIDEASEngine)engine).getGeologUnitConverter();
    refUnitMeasure = uc.determineRefUnitMeasure(traceName);

    try
    {
      //create base parameterTable, wellParameterLog, and parameterTrace
      BaseObject parameterTable  = BaseObject.newInstance(session, "wellboreParameterTable");
      BaseObject parameterLog    = BaseObject.newInstance(session, "wellboreLog");
      BaseObject parameterTrace  = BaseObject.newInstance(session, "parameterTrace");

      //entity type enum for the log
      BaseObject entityTypeEnumObj = BaseObject.newInstance(left.getSession(), IdeasKey.make(4326, 18));

      double traceTop  = Double.NaN;
      double traceBot  = Double.NaN;

      // Raw top and bottom are used when the units do not resolve or resolve to the no-conversion
      // key. Without traceInfo, top and bottom stay NaN.
      if((traceInfo != null) && (refUnitMeasure != null) && (refUnitMeasure.getKey() != 18090402250853L))
      {
        traceTop = uc.convertToIdeasValue(traceInfo.getTop(), refUnitMeasure);
        traceBot = uc.convertToIdeasValue(traceInfo.getBottom(), refUnitMeasure);
      }
      else if(traceInfo != null)
      {
        traceTop = traceInfo.getTop();
        traceBot = traceInfo.getBottom();
      }

      //set parameters for wellboreParameterTable
      parameterTable.open(true);
      parameterTable.setStringAttribute("Name", wDataItem.getName());

      LinkedHashMap wptValues     = new LinkedHashMap();
      wptValues.put("AccessParent", left);
      wptValues.put("Wellbore",     left);
      wptValues.put("EntityType",   entityTypeEnumObj);
      wptValues.put("Name",         traceTitle);

      parameterTable.setAttributes(wptValues);

      //set parameters for wellboreLog
      LinkedHashMap wellLogValues   = new LinkedHashMap();
      wellLogValues.put("Entity", parameterTable);
      wellLogValues.put("StartDepth", new Double(traceTop));
      wellLogValues.put("EndDepth", new Double(traceBot));

      parameterLog.setAttributes(wellLogValues);

      //set parameters for parameterTrace
      LinkedHashMap ptVals = new LinkedHashMap();
      ptVals.put("Column", parameterLog);

      parameterTrace.setAttributes(ptVals);

      //add objects to list and return
      objs.add(parameterTable);
      objs.add(parameterLog);
      objs.add(parameterTrace);

      return parameterTrace;
    }
    catch(Exception ex)
    {
      // Wrapped with the trace title so that the failing trace can be identified.
      throw new Exception("Failed to create parameterTrace for " + traceTitle, ex);
    }
  }

  /**
   * Method will attempt to query the WDS set that the WDSDataItem represents
   * for the constant ELEV_MEAS_REF. It will attempt to read it as an IEEE
   * double. This method will handle unit conversion if necessary, see
   * UnitsConverter#determineRefUnitMeasure for what is handled.
   *
   * @param item the WDSDataItem to query
   * @param wds2Ideas the WDSConnector whose repository is queried
   * @param engine the WDSIDEASEngine used to determine whether or not units
   * are required to be converted.
   *
   * @return an Double represneting the read in ELEV_MEAS_REF constatant value,
   * or null if it was not found in the set or unable to read value correctly
   */
  public static Object getElevMeasRef(WDSDataItem item, WDSConnector wds2Ideas,
				      MappingEngine engine)
  {
    Double           retDouble   = null;
    WDSPns3Repository wds         = (WDSPns3Repository)wds2Ideas.getRepository();
    GLDBServer          gldbServer = wds.getWdsServer();

    KeyInfo                  gldbKey         = new KeyInfo();
    ConstantData             cooValue        = null;
    WDSIDEASEngine     ideasConEngine  = (WDSIDEASEngine)engine;
    int                      sessionID       = -1;

    gldbKey.type = KeyType.KeyConstant;

    //set up the key with necessay attributes
    gldbKey.well  = item.getWellName();
    gldbKey.set   = item.getSetName();
    gldbKey.name  = "ELEV_MEAS_REF";
    gldbKey.event = 0;
    gldbKey.interval = "";
    gldbKey.dtm   = (int)(System.currentTimeMillis() / 1000);

    try
    {
      //open a session to the GLDB and retrieve the constant data value
      sessionID = wds.openSession(item.getProjName());
      gldbKey.sid   = sessionID;
      cooValue = gldbServer.queryConstant(gldbKey);

      // If the query throws, this line is skipped and the catch blocks close the session instead.
      wds.closeSession(sessionID);
    }
    catch(GLDBObjNotFound objNotFound)
    {
      //fall back to the WELL_HEADER set
      gldbKey.set = "WELL_HEADER";

      try
      {
        // Retries in WELL_HEADER on the still-open session, before it is closed below.
        cooValue = gldbServer.queryConstant(gldbKey);
      }
      catch(GLDBObjNotFound nfe)
      {
        //if we don't find in WELL_HEADER continue to else statement to return null
      }

      // sessionID stays -1 when openSession itself failed, so there is nothing to close.
      if(sessionID != -1)
        wds.closeSession(sessionID);
    }
    catch(Exception exc)
    {
      //if we find the well name but for some reason can't open a session or server goes down
      //then we must make we close the session that was opened
      if(sessionID != -1)
        wds.closeSession(sessionID);
    }

    //if the cooValue was found above then we can convert it below
    if(cooValue != null)
    {
      try
      {
        // DataInputStream reads the bytes as a big-endian IEEE double. Fewer than 8 bytes throws,
        // and the method then returns null.
        ByteArrayInputStream byteStream = new ByteArrayInputStream(cooValue.value);
        DataInputStream      dataStream = new DataInputStream(byteStream);

        retDouble = new Double(dataStream.readDouble());
        Double  retConvDouble = null;

        //check if we have any units to convert with
        UnitsConverter uc           = ideasConEngine.getGeologUnitConverter();
        RefUnitMeasure   geologMeasure  = uc.determineRefUnitMeasure(cooValue.units);
        // Despite its name, convert is true when the value must be kept as read. Conversion
        // happens only for a resolved measure with a different key.
        boolean          convert        = (geologMeasure != null) && (geologMeasure.getKey() == 18090402250853L);

        //lets just see if we can convert the stupid value
        if((!convert) && (geologMeasure != null))
        {
          double convertVal = uc.convertToIdeasValue(retDouble.doubleValue(), geologMeasure);
          retConvDouble = new Double(convertVal);
        }

        // With unresolved units, the raw value is returned.
        retDouble = (retConvDouble != null) ? retConvDouble : retDouble;
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
        // Null is treated by determineDatumDelta as a zero correction.
        retDouble = null;
      }
    }

    return retDouble;
  }

  /**
   * Helper method that will determine the current Datum elevation of the WDSDataItem
   * set. This will be used to correct future converted log values.
   *
   * @param item  WDSDataItem that is currently being converted
   * @param engine WDSIDEASEngine so we can get the unit converter
   * @param ideasCon WDSConnector used to query the ELEV_MEAS_REF constant
   * @param ourWell  Ideas Well that to check against and query for datum
   *
   * @return a double representing the delta that desired datum elevation and current
   * datum elevation
   */
  static double determineDatumDelta(WDSDataItem item, WDSIDEASEngine engine,
				    WDSConnector ideasCon, WellboreObject ourWell)
    throws WDSConversionException
  {
    double tmpDouble = 0.0;
    Double elevMeasRef = (Double)getElevMeasRef(item, ideasCon, engine);
    // A missing constant gives a correction of 0, so the delta equals the slot elevation.
    double correction = (elevMeasRef != null) ? elevMeasRef.doubleValue() : 0.0f;

    //open the wellbore so its slot can be read
    ourWell.open(false);

    double kb = tmpDouble;

    try
    {
      // The slot must be opened before its elevation can be read. Any failure here becomes a
      // WDSConversionException.
      SlotObject ourSlot = ourWell.getSlot();
      ourSlot.open(false);

      kb = ourSlot.getElevationAboveCoordinateSystemDatum();
    }
    catch(Exception e)
    {
      throw new WDSConversionException("Unable to determine Datum correction!", e);
    }

    // For example, a slot elevation of 30 and an ELEV_MEAS_REF of 25 give 5, which is added to
    // every converted depth.
    return (kb - correction);
  }
}
