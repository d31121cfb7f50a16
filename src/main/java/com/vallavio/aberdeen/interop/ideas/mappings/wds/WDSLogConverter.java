package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.WDSAliasMap;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class WDSLogConverter extends ObjectConverter
{
  public boolean canConvertObject(Object data, Object left)
  {
    WDSDataItem wdsItem = (WDSDataItem)data;
    BaseObject       ideasObj = (BaseObject)left;
    boolean          retval   = false;

    // Accepts only items of data type 4 whose parent is a wellbore.
    if((wdsItem.getDataType() == WDSDataItem.LOG) &&
       (ideasObj.getType().equals("wellbore")))
    {
      retval = true ;
    }

    return retval;
  }

  public Collection convertObject(Object data, Object left) throws MappingEngineException
  {
    WDSDataItem wdsItem       = (WDSDataItem)data;
    WellboreObject   ideasParent  = (WellboreObject)left;
    WDSConnector  wdsCnct       = (WDSConnector)getMappingEngine().getSourceRepositoryConnector();
    ArrayList        objs         = new ArrayList();
    WDSIDEASEngine  ideasConEngine   = (WDSIDEASEngine)getMappingEngine();
    WDSRepository wds          = wdsCnct.getRepository();

    //do DEPTH search first but create a clone of WDSDataItem
    //so we do not disturb the calling method
    WDSDataItem singleLogHdr = null;

    try
    {
      // Works on a clone so that the renaming below does not change wdsItem, which the caller
      // still holds.
      singleLogHdr = (WDSDataItem)wdsItem.clone();

    }
    catch(Exception cloneEx)
    {
      throw new MappingEngineException("Unable to create WDSDataItem for set", cloneEx);
    }

    singleLogHdr.setName("");
    singleLogHdr.setDataType(3);
    singleLogHdr.setDataObject(null);
    singleLogHdr.setDataObject2(null);

    Collection logHdrs = null;

    //get ALL this well's logs headers so we can determine the depth log info
    //and other log headers to be loaded to memory
    try
    {
      logHdrs = wds.getWDSDataItems(singleLogHdr);
    }
    catch(Exception searchError)
    {
      throw new MappingEngineException("Unable to retrieve log headers for set", searchError);
    }

    //loop over and look for DEPTH header or Log we are interested in
    WDSDataItem lit = null;
    WDSDataItem logItem   = null;
    WDSDataItem depthItem = null;

    if(logHdrs != null)
    {
      for(Iterator filterIt = logHdrs.iterator(); filterIt.hasNext();)
      {
        lit = (WDSDataItem)filterIt.next();

        String aliasName = lit.getName();

        // The DEPTH alias is tested first, so a log named by a DEPTH alias is never chosen as
        // logItem. If several headers match, the last one wins.
        if(WDSAliasMap.isAliasForName(aliasName, "DEPTH"))
          depthItem = lit;
        else if ( aliasName.equals( wdsItem.getName() ) )
          logItem = lit;
      }
    }

    if(depthItem == null)
      throw new MappingEngineException("Unable to find depth log for set");
    else if ( logItem == null )
    	throw new MappingEngineException("Unable to find " + wdsItem.getName() + " log for set");

    //construct Set object and add the found logs
    WDSSet             wdsSet  = new WDSSet(wds, singleLogHdr);

    try
    {
      // The depth log must be added first. Header 0 and frame column 0 are read as depth, and
      // column 1 as the value.
      wdsSet.addLog(wdsSet.createLog(depthItem));
      wdsSet.addLog(wdsSet.createLog(logItem));

      //load the log information to memory this call should load data and headers
      wdsSet.loadLogs();

      double startDepth = Double.NaN;

    }
    catch(Exception loadException)
    {
      throw new MappingEngineException("Unable to load logs", loadException);
    }

    double datumCorr  = 0.0;

    try
    {
      datumCorr  = WDSConversionHelper.determineDatumDelta(wdsItem, ideasConEngine, wdsCnct, ideasParent);
    }
    catch(WDSConversionException wConEx)
    {
      throw new MappingEngineException("Failed to determine datum delta", wConEx);
    }

    //Create a parameter trace as container and then set the values for the parameterTrace
    BaseObject ideasParameterTrace = null;

    try
    {
      // Header 0 is the depth log, so the trace's top, bottom and units come from depth.
      WDSSet.LogInfo pHdr = wdsSet.getLogHeader(0);

      ideasParameterTrace  = WDSConversionHelper.buildIdeasParameterTrace(objs, wdsItem, ideasParent, pHdr,
  	        ideasConEngine,  pHdr.getUnits());

      // The records are appended after the table, log and trace already in objs.
      WDSConversionHelper.buildParameterObjects(ideasConEngine, ideasParameterTrace, wdsSet.newFrameWalker(true), datumCorr, objs);
    }
    catch(Exception parEx)
    {
      String errorString = "Failed to convert Log " + wdsItem.getName();
      parEx.printStackTrace();
      throw new MappingEngineException(errorString, parEx);
    }

    return objs;
  }
}
