package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.units.UnitConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Writes one depthBasedRealParameter per log frame, each linked to the first parameter trace of
 * the log detail.
 */
public final class TemperatureLogConverter extends WellboreLogConverter
{
  /**
   * The index order matters. In a frame holding several depth curves, later ones overwrite Depth,
   * so TVDSS beats TVD and TVD beats MD.
   */
  private static final int INDEX_MD = 0;
  private static final int INDEX_TVD = 1;
  private static final int INDEX_TVDSS = 2;
  private static final int INDEX_FT = 3;
  private static final int INDEX_FTG = 4;
  private static final int INDEX_COUNT = 5;
  
  @Override
  public synchronized Collection convertObject(Object input, Object context) throws MappingEngineException
  {
    initConversion(input, context);
    BaseObject logObject = (BaseObject) context;
    BaseObject logDetail = null;
    try
    {
      logObject.open(false);
      logDetail = logObject.getPointerAttribute("EntityTypeDetail", BaseObject.NO_LOCK);
    }
    catch (IdeasException inner)
    {
      throw new MappingEngineException("Failed to load log detail", inner);
    }

    Collection traces = null;
    try
    {
      // only the first parameter trace is used
      traces = logDetail.getSetAttribute("ParameterTraceSet", BaseObject.NO_LOCK);
    }
    catch (IdeasException inner)
    {
      throw new MappingEngineException("Failed to load ParameterTraces", inner);
    }
    BaseObject trace = null;
    if (traces != null && traces.size() > 0)
      trace = (BaseObject) traces.iterator().next();
    if (trace == null)
      throw new MappingEngineException("Failed to locate Temperature Trace");

    // now see if this is on  MD or TVD or TVDSS (distance from KB or distance from MSL)

    CurveInfo[] curves = new CurveInfo[INDEX_COUNT];

    curves[INDEX_MD] = getCurve(log, "DEPTH");
    curves[INDEX_TVD] = getCurve(log, "TVD");
    curves[INDEX_TVDSS] = getCurve(log, "TVDSS");
        
    curves[INDEX_FT] = getCurve(log, "FT");
    curves[INDEX_FTG] = getCurve(log, "FTGRAD");

    if (curves[INDEX_MD] == null && curves[INDEX_TVD] == null && curves[INDEX_TVDSS] == null)
      throw new MappingEngineException("Log does not contain a recognisable depth curve");

    if (curves[INDEX_FT] == null)
      throw new MappingEngineException("Log does not contain a recognisable value curve");
    

    // now get all valid converters and last of each null value
    UnitConverter[] converters = new UnitConverter[INDEX_COUNT];
    String[] nullValues = new String[INDEX_COUNT];
    // Frames are scanned only up to the last curve present, since curves beyond it are null.
    int maxCurve = INDEX_MD; // the last curve that is assigned

    // When a converter cannot be obtained the conversion fails, except for the gradient curve,
    // which is not stored and so may stay unconverted.
    for (int i = INDEX_MD; i < INDEX_COUNT; i++)
    {
      if (curves[i] == null) continue;
      try
      {
        switch (i)
        {
          case INDEX_MD:
          case INDEX_TVD:
          case INDEX_TVDSS: converters[i] = ((WITSMLIDEASEngine) engine).getUnitConverter(curves[i].getUnits(), "m");
            break;

            
          case INDEX_FT: converters[i] = ((WITSMLIDEASEngine) engine).getUnitConverter(curves[i].getUnits(), "degC");
            break;
          
          case INDEX_FTG: converters[i] = ((WITSMLIDEASEngine) engine).getUnitConverter(curves[i].getUnits(), "degC/m");
            break;
        }
      }
      catch (Exception e)
      {
        // the gradient curve is not stored, so it may be left unconverted
        if (i != INDEX_FTG)
          throw new MappingEngineException("Failed to obtain unit converter for log curve", e);
        e.printStackTrace();
      }
      try{ nullValues[i] = curves[i].getNullValue(); }catch(Exception e)
      {
        e.printStackTrace();
        nullValues[i] = "";
      }
      maxCurve = i;
    }
        
    // if tvdss is defined we might need to correct for true field elevation
    double slotElevation = 0;
    // Slot elevation is loaded only for TVDSS. It is added to turn subsea depth into depth from
    // field level, so 1000 m TVDSS with 25 m elevation stores 1025.
    if (curves[INDEX_TVDSS] != null)
    {
      try
      {
        WellboreObject wellbore = (WellboreObject) logObject.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
        wellbore.open(false);
        SlotObject slot = (SlotObject) wellbore.getPointerAttribute("Slot", BaseObject.NO_LOCK);
        slotElevation = slot.getElevationAboveField();

      }
      catch (IdeasException e)
      {
        throw new MappingEngineException("Failed to load determine Slot elevation above field", e);
      }
    }

        
    DataWalker walker = newDataWalker();

    // An empty log returns null rather than an empty collection.
    int frameCount = walker.getFrameCount();

    // there is nothing to convert 
    if (frameCount <= 0) return null;

    // Allocates objects up front
    Collection steps = null;
    try
    {
      // One parameter is allocated per frame up front. The walker must yield exactly frameCount
      // frames. Fewer would leave extra objects, which is caught below. More would make it.next()
      // throw NoSuchElementException.
      long[] parameters = ((BaseObjectProvider) logObject.getSession()).newObjects(
        "depthBasedRealParameter", frameCount);

      // these are all the steps we're going to create and insert
      steps = BaseObject.newInstances(logObject.getSession(), parameters);
    }
    catch (IdeasException e)
    {
      throw new MappingEngineException("Failed to allocate new depthBasedRealParameters", e);
    }

    // iterate through each frame to extract the depth/values
    Iterator it = steps.iterator();
    HashMap attributes = new HashMap();

    while (walker.nextFrame())
    {
      BaseObject par = (BaseObject) it.next();
      attributes.clear();

      attributes.put("ParameterTrace", trace);

      // now we can examine each curve
      for (int i = INDEX_MD; i <= maxCurve; i++)
      {
        if (curves[i] == null) continue;

        // obtain the value from WITSML file
        String value = walker.getCurveData(curves[i].getIndex());

        // Null cells are skipped, so that frame simply lacks the attribute for that curve.
        if (value.equals(nullValues[i])) continue;

        double val = Double.parseDouble(value);

        // perform a conversion on the value if there is one
        if (converters[i] != null)
          val = converters[i].convertValue(val);

        switch (i)
        {
          case INDEX_MD:
            attributes.put("Depth", new Double(val));
            attributes.put("DepthMode", new Integer(DataObject.DEPTH_ALONG_HOLE)); // 'M'
            break;

          case INDEX_TVD:
            attributes.put("Depth", new Double(val));
            attributes.put("DepthMode", new Integer(DataObject.DEPTH_TRUE_VERTICAL)); // 'T'
            break;

          // we need to add elevationAbove
          case INDEX_TVDSS:
            attributes.put("Depth", new Double(val + slotElevation));
            attributes.put("DepthMode", new Integer(DataObject.DEPTH_TRUE_VERTICAL)); // 'T'
            break;

          case INDEX_FT:
            attributes.put("Value", new Double(val));
            break;
        }
      }
      try
      {
        par.open(true);
        par.setAttributes(attributes);
      }
      catch (IdeasException e)
      {
        throw new MappingEngineException("Failed to set depthBasedRealParameter attributes", e);
      }
    }

    if (it.hasNext())
      throw new MappingEngineException("DataWalker returned the wrong number of frames");

    return steps;
  }
}
