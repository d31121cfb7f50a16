/*
 * Picks, from a supplied collection of WDS data items, the key item matching this map item's type
 * and keeps the whole collection. Sets with reserved names are skipped. When the enclosing group
 * is a log-survey, log-pressure or log-temperature context, a set is kept only if the connector's
 * repository lists the required log names inside it.
 */
package com.vallavio.aberdeen.interop.wds;

import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemContextGroup;
import com.vallavio.aberdeen.interop.context.MapItemType;

import java.util.Collection;

public class WDSMapItem extends MapItem
{
  public WDSMapItem(MapItemType type, DataSource source)
  {
    super(type, source);
  }
  
  public void load(Object well)
    throws MapContextException
  {

    throw new MapContextException("TODO");

  }

  @SuppressWarnings("unchecked")
  public void complete(Collection objects)
    throws MapContextException
  {
    for (WDSDataItem item : (Collection<WDSDataItem>)objects)
    {
      if (!item.getTypeName().equals(type.getName()))
        continue;
      if (item.getDataType()==WDSDataItem.SET)
      {
        if (item.getSetName()!=null)
        {
          String setName = item.getSetName();
          if (setName!=null)
          {
            // Sets named REFERENCE or WELL_HEADER are never chosen as the key.
            if (setName.equals("REFERENCE") || setName.equals("WELL_HEADER"))
              continue;
          }
        }
      
        // Without a MapItemContextGroup there is no context type to check, so any set passing the
        // name test is accepted.
        if (group!=null && group instanceof MapItemContextGroup)
        {
          MapItemContextGroup milGroup = (MapItemContextGroup)group;
          MapContextType mapType = milGroup.getMapContextType();
          if (mapType!=null)
          {
            if (mapType==MapContextType.LOG_SURVEY || 
                mapType==MapContextType.LOG_PRESSURE ||
                mapType==MapContextType.LOG_TEMPERATURE)
            {
              // The group's connector is cast to WDSConnector, so any other connector type throws
              // ClassCastException here.
              if (!isSetOfType((WDSConnector)milGroup.getConnector(),item,mapType))
                continue;
            }
          }
        }
      }
      key = item;
      break;
    }
    if (key==null)
      throw new MapContextException("No key located");
    this.objects = objects;
  }

  /**
   * Fetches the set's logs through the repository and matches each log name against aliases via
   * WDSAliasMap; a retrieval failure becomes a MapContextException. Because each test is if/else,
   * a name counted as a depth alias is not also tested against the other aliases.
   */
  private final boolean isSetOfType(WDSConnector wds, WDSDataItem set, MapContextType type)
   throws MapContextException
  {
    Collection items = null;
    try
    {
      items = wds.getRepository().getWDSDataItems(set);
    }
    catch (Exception ioe)
    {
      throw new MapContextException("Unable to retrieve log headers for set",ioe);
    }
    if (type==MapContextType.LOG_TEMPERATURE)
    {
      boolean lookingForDepth = false;
      boolean lookingforTemp = false;
      for (WDSDataItem item : (Collection<WDSDataItem>)items)
      {
        String name = item.getName(); 
        if (WDSAliasMap.isAliasForName(name,"DEPTH") ||
            WDSAliasMap.isAliasForName(name,"TVD") ||
            WDSAliasMap.isAliasForName(name,"TVDSS"))
        {
          lookingForDepth = true;
        }
        else if (WDSAliasMap.isAliasForName(name,"FT"))
          lookingforTemp = true;
      }
      // Needs a DEPTH, TVD or TVDSS alias plus an FT alias; e.g. logs DEPTH and FT give true,
      // DEPTH alone gives false.
      return (lookingForDepth && lookingforTemp);
    }
    else if (type==MapContextType.LOG_PRESSURE)
    {
      boolean lookingForDepth = false;
      boolean lookingforBP = false;
      for (WDSDataItem item : (Collection<WDSDataItem>)items)
      {
        String name = item.getName(); 
        if (WDSAliasMap.isAliasForName(name,"DEPTH") ||
            WDSAliasMap.isAliasForName(name,"TVD") ||
            WDSAliasMap.isAliasForName(name,"TVDSS"))
        {
          lookingForDepth = true;
        }
        else if (WDSAliasMap.isAliasForName(name,"FP") ||
                 WDSAliasMap.isAliasForName(name,"FPGRAD") ||
                 WDSAliasMap.isAliasForName(name,"BP") ||
                 WDSAliasMap.isAliasForName(name,"BPGRAD") ||
                 WDSAliasMap.isAliasForName(name,"HC") ||
                 WDSAliasMap.isAliasForName(name,"HCGRAD") ||
                 WDSAliasMap.isAliasForName(name,"OB") ||
                 WDSAliasMap.isAliasForName(name,"OBGRAD"))
        {
          lookingforBP = true;
        }
      }
      // Needs a depth alias plus at least one of the eight other listed aliases.
      return (lookingForDepth && lookingforBP);
    }
    else if (type==MapContextType.LOG_SURVEY)
    {
      // Survey counts only the DEPTH alias as depth, not TVD or TVDSS, and also needs DEVI and
      // HAZI.
      boolean lookingForDepth = false;
      boolean lookingforInclination = false;
      boolean lookingforAzimuth = false;
      for (WDSDataItem item : (Collection<WDSDataItem>)items)
      {
        String name = item.getName(); 
        if (WDSAliasMap.isAliasForName(name,"DEPTH"))
          lookingForDepth = true;
        else if (WDSAliasMap.isAliasForName(name,"DEVI"))
          lookingforInclination = true;
        else if (WDSAliasMap.isAliasForName(name,"HAZI"))
          lookingforAzimuth = true;
      }
      return (lookingForDepth && lookingforInclination && lookingforAzimuth);
    }
    else
      return false;
  }

}
