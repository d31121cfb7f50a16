package com.vallavio.aberdeen.interop.ideas.mappings.wds;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.units.NoConvertibleUnitsException;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.units.UnitManager;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <h1>
 * WDS to Ideas Mapping Engine
 * </h1>
 * This engine is built using the Aberdeen SDK framework.
 * It provides the various converters needed to convert <b>WDS</b> data items into <b>IDEAS</b> objects
 *
 * <p>  Entry point to mapping engine is invokeEngine method. This class is not threadsafe please
 *      use only one engine for one thread, make sure you are using instances
 */
public class WDSIDEASEngine extends ObjectMappingEngine
{
  /**
   * Shared by all engines and filled only once. Because the same converter objects serve every
   * engine, invokeEngine rebinds each one to this engine before use.
   */
  private static HashMap converters  = null;
  private UnitsConverter                 unitConv    = null;
  /**
   * Cache of converters per "from-->to" unit pair, kept per engine instance.
   */
  private HashMap                   unitConvs   = new HashMap();

  /**
   * Creates a new engine with default properties.
   */
  public WDSIDEASEngine()
  {
    super();
  }

  /**
   * Creates a new engine with the specified data source and sink
   *
   * @param source the source WDSConnector (the one we wish to translate)
   * @param sink   the destination IdeasConnector (the one we wish to write objects to)
   */
  public WDSIDEASEngine(RepositoryConnector source, RepositoryConnector sink)  throws MappingEngineException
  {
    super(source, sink);

    //if super doesn't throw an error then we are garunteed initialised objects
    unitConv = new UnitsConverter(((IdeasConnector)sink).getIdeasSession());
  }

  /**
   * @inheritDoc
   */
  public boolean canTranslateObject(Object ideasObject)
  {
    return false;
  }

  /**
   * @inheritDoc
   */
  public Collection validateObjectSet(Collection c)
  {
    return null;
  }

  /**
   * @inheritDoc
   */
  protected ObjectConverter determineConverterForObject(Object data, Object left)
  {
    ObjectConverter conObject = null;
    WDSDataItem      wdsItem    = (WDSDataItem)data;
    String        typeName   = null;

    if(wdsItem == null)
      throw new IllegalArgumentException("No object to determine converter for !!");

    typeName = wdsItem.getTypeName();

    //for wells and sets the options and the parent object may select a more
    //specific converter; otherwise the converter for the type name is used
    if(typeName.equals("well"))
    {
      String               targetImport  = (String)this.getOption("useTargetSetConverter");

      // The option must be exactly "true". The match is case-sensitive, and any other value falls
      // back to the converter for the type name.
      if((targetImport != null) && (targetImport.compareTo("true") == 0))
        conObject = (ObjectConverter)converters.get("target");
    }
    else if(typeName.equals("set"))
    {
      String               wellplanImport  = (String)this.getOption("WellplanImport");

      if((wellplanImport != null) && (wellplanImport.compareTo("true") == 0))
      {
        conObject = (ObjectConverter)converters.get("wellplan");
      }
      else
      {
        // Sets that are not wellplan imports need a BaseObject parent. A wellboreParameterTable
        // parent whose EntityType matches the pressure or temperature log key gets the matching
        // converter.
        BaseObject parent = (BaseObject)left;

        if (parent.getType().equals("wellboreParameterTable"))
        {
          try
          {
            BaseObject e = parent.getPointerAttribute("EntityType", BaseObject.NO_LOCK);

            long key = ((IdeasKeyProvider)parent.getSession()).getCookedKey("log_PressureLog");
            if (e.getKey() == key)
              conObject =  (ObjectConverter)converters.get("pressure");
            else
            {
              key =  ((IdeasKeyProvider)parent.getSession()).getCookedKey("log_TemperatureLog");
              if (e.getKey() == key)
                conObject =  (ObjectConverter)converters.get("temperature");
            }
          }
          catch (IdeasException e)
          {
          	// A failed key lookup is only printed, and the converter for the type name is used
          	// instead.
          	e.printStackTrace();
          }
        }
      }
    }

    // An unknown type name yields null, which makes invokeEngine throw.
    if(conObject == null)
      conObject = (ObjectConverter)converters.get(wdsItem.getTypeName());

    return conObject;
  }

  /**
   * @inheritDoc
   */
  public void invokeEngine(Collection objects, Object left) throws MappingEngineException
  {
    if(objects == null)
      throw new IllegalArgumentException("Collection passed to invokeEngine is null!!");

    Iterator              iter = objects.iterator();
    ObjectConverter converter = null;

    while(iter.hasNext())
    {
      WDSDataItem nextItem   = (WDSDataItem)iter.next();

      converter = determineConverterForObject(nextItem, left);

      // The first item that cannot be converted stops the batch. Items converted before it stay in
      // the translated cache.
      if((converter == null) || (!converter.canConvertObject(nextItem, left)))
        throw new MappingEngineException("Cannot convert object: " + nextItem.toString());

      synchronized(converter)
      {
        converter.setMappingEngine(this);

        try
        {
          Collection convertedObjects = converter.convertObject(nextItem, left);
          this.addObjectsToTranslatedCache(convertedObjects);
        }
        catch(MappingEngineException mapError)
        {
          // Rethrown unchanged so that it is not wrapped a second time.
          throw mapError;
        }
        catch(Exception e)
        {
          throw new MappingEngineException("Failed to convert" + nextItem.getName(), e);
        }
      }
    }
  }

  /**
   * @inheritDoc
   */
  protected void setupConversionHelpers()
  {
    //we need only on of each helper for all instances
    if(converters == null)
    {
      // Created once. Later engines reuse these instances.
      converters = new HashMap();
      converters.put("log", new WDSLogConverter());
      converters.put("set", new WDSSetConverter());
      converters.put("well", new WDSWellConverter());
      converters.put("wellplan", new WDSWellplanConverter());
      converters.put("target", new WDSTargetSetConverter());
      converters.put("pressure", new WDSPressureSetConverter());
      converters.put("temperature", new WDSTemperatureSetConverter());
    }
  }

  public UnitsConverter getGeologUnitConverter()
  {
    return unitConv;
  }

  /**
   * Method overrides ObjectMappingEngine's method in order to catch any DataSource objects
   * that we cannot map from. If the DataSource returns null for getDataStoreVersion()
   * the we are not able to determine whether it is WDS and thus we cannot map it
   * @param childError the DataSource to check
   * @return true if the data store major version is 3, otherwise false
   */
  public boolean isValidDataSource(DataSource childError)
  {
    boolean        retBool   = false;
    RepositoryVersion cstVersion   = childError.getDataStoreVersion();

    // Only major version 3 is accepted. A null version is rejected.
    if((cstVersion != null) && (cstVersion.getMajor() == 3))
    {
      retBool = true;
    }

    return retBool;
  }

  /**
   * Method overrides ObjectMappingEngine's method in order to catch any DataSink objects
   * that we cannot map to. If the DataSink returns null for getDataStoreVersion()
   * the we are not able to determine its version and thus we cannot map to it
   * @param childError the DataSink to check
   * @return true if the data store major version is 3, otherwise false
   */
  public boolean isValidDataSink(DataSink childError)
  {
    boolean        retBool   = false;
    RepositoryVersion cstVersion   = childError.getDataStoreVersion();

    if((cstVersion != null) && (cstVersion.getMajor() == 3))
    {
      retBool = true;
    }

    return retBool;
  }

  /**
   * Gets a UnitConverter instance, caching it per unit pair.
   * fromGeologUnit - The string representing the Geolog units of the datasource.
   * toIdeasUnit - The IDEAS unit to convert to.
   */
  public UnitConverter getUnitConverter(String fromGeologUnit, String toIdeasUnit) throws NoConvertibleUnitsException
  {
  	UnitConverter converter = null;
  	// The key is built from the caller's spelling, before the unit names are normalized below.
  	String hashKey = fromGeologUnit+"-->"+toIdeasUnit;

  	if (unitConvs != null){
 	 	converter = (UnitConverter)unitConvs.get(hashKey);
 	}
  	else
  		unitConvs = new HashMap();

 	if(converter == null)
 	{
 		try {
 			// Three Geolog unit spellings are rewritten to the form expected by UnitManager.
 			if (fromGeologUnit.equals("feet"))
 				fromGeologUnit = "FEET";
 			else if (fromGeologUnit.equals("deg/100 feet"))
 				fromGeologUnit = "deg/100ft";
 			else if (fromGeologUnit.equals("METRES"))
 				fromGeologUnit = "M";
 			UnitManager um = UnitManager.getManager();
			converter = um.getConverter(fromGeologUnit, "Geolog", toIdeasUnit, "Ideas");
 		}
 		catch (Exception ex)
 		{
 			// A null converter is not cached, so the lookup is repeated on the next call.
 			throw new NoConvertibleUnitsException("Unable to get converter for "+fromGeologUnit+"->"+toIdeasUnit,ex);
 		}

 		if(converter != null)
 		{
 			unitConvs.put(hashKey, converter);
 		}
 	}
 	return converter;
  }

}
