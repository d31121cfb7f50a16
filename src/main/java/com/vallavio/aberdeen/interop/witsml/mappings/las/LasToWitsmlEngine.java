/*
 * Routes LAS parser blocks to WITSML log conversion. A block arrives either bare or wrapped in a
 * LasObjectInstance. Well blocks get no converter, and all other named blocks go to one shared log
 * converter created in setupConversionHelpers. Sinks are accepted only for WITSML 1.1 through 1.3,
 * and getWITSMLVersion gives converters the version they should write. getUnitMapping translates
 * LAS unit names to WITSML names through UnitManager and caches each successful result.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.las;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.las.LasParser;
import com.vallavio.aberdeen.interop.las.selector.LasTreeModel;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.units.UnitManager;
import com.vallavio.aberdeen.interop.units.css.CSSException;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.HashMap;

public final class LasToWitsmlEngine extends ObjectMappingEngine
{
	private ObjectConverter logConverter;		
	/**
	 * Maps a target item type to its source item type. Only WITSML_LOG to LAS_LOG is registered,
	 * so getSourceMapItems returns null for any other type.
	 */
	private static HashMap sourceItemTypes = null;
	
	static
	{
		sourceItemTypes = new HashMap();
		
		sourceItemTypes.put(MapItemType.WITSML_LOG, MapItemType.LAS_LOG);		
	}
	
	
	public LasToWitsmlEngine()
	{
		super();
	}
	
	
	public LasToWitsmlEngine(RepositoryConnector sourceConnector,
							 RepositoryConnector sinkConnector)
	    throws MappingEngineException
	{
		super(sourceConnector, sinkConnector);
	}
	
		
	@Override
	public boolean isValidDataSink(DataSink sink)
	{
		// Only WITSML versions 1.1 to 1.3 are supported
		RepositoryVersion repversion = sink.getDataStoreVersion();

		// A null version is rejected. Otherwise the major must be 1 and the minor 1 to 3, so 1.3
		// passes while 1.0, 1.4 and 2.0 fail.
		if(repversion == null) return false;
		else if(repversion.getMajor() != 1) return false;
		else if(repversion.getMinor() < 1
				|| repversion.getMinor() > 3) return false;
		else return true;
		
		
	}	


	@Override
	public boolean isValidDataSource(DataSource source)
	{
		// Valid for all LAS sources basically
		return true;
	}	


	
	@Override
	protected ObjectConverter determineConverterForObject(Object source,
                                                          Object data)
	{

		if( (source == null) || !(source instanceof LasTreeModel.LasObjectInstance) )
		{
			if(source == null || !(source instanceof LasParser.Block) )
      		{
				// Objects that are neither a LasObjectInstance nor a Block get no converter.
				return null;
      		}
			else
			{
				// Every block except the well block is handled by the logConverter
				LasParser.Block paramWell = (LasParser.Block)source;
				String paramWellName = paramWell.getName();
				if(paramWellName == null) return null;
				
				// The name is matched without regard to case, so "WELL", "Well" and "W" are all
				// skipped. A block with a null name is skipped as well.
				paramWellName = paramWellName.toLowerCase();
				if(paramWellName.equalsIgnoreCase("well") || paramWellName.equalsIgnoreCase("w"))
				{
					return null;
				}
				
				else
				{
					return logConverter;
				}
				
			}
		}
		else
		{
			Object object = ((LasTreeModel.LasObjectInstance) source).getObject();
      		// The same rules apply to a block wrapped in a LasObjectInstance. A null or non-Block
      		// payload, a null name, or a well name yields null.
      		if(object == null || !(object instanceof LasParser.Block) ) return null;
      		else
      		{
      			String blockName = ((LasParser.Block) object).getName();
      			if(blockName == null) return null;
      			if(blockName.equalsIgnoreCase("well") || blockName.equalsIgnoreCase("w")) return null;
      			return logConverter;      			
      		}
		}
	}

	@Override
	protected void setupConversionHelpers()
	{
		// Until this runs, logConverter is null, so determineConverterForObject returns null even
		// for log blocks.
		logConverter = new LogConverter();	
	}
	
	
	@Override
	public Object getSourceMapItems(MapItemType targetType)
	{
		return sourceItemTypes.get(targetType);
	}
	
	
	/**
	 * Caches source unit names against their WITSML names. Only non-null results are stored, so a
	 * unit with no WITSML name is queried again on every call.
	 */
	private HashMap<String, String> unitLookup = new HashMap<String, String>();
	
	
	public String getUnitMapping(String unit)
	{
		String outputUnit = null;
		
		if(unitLookup != null)
			outputUnit = unitLookup.get(unit);			
		else
			unitLookup = new HashMap<String, String>();				
		
		if (outputUnit == null)
		{
			try
			{
				// A CSSException from loading the unit system is rethrown unchecked, because this
				// method declares no checked exceptions.
				outputUnit = UnitManager.getManager().getAlternateUnitName(unit, "WITSML");
			}
			catch (CSSException e)
			{
				throw new RuntimeException("Unable to load CSS", e);				
			}
			
			if (outputUnit != null)
				unitLookup.put(unit, outputUnit);		
		}
		
		return outputUnit;
	}
	
	
	public RepositoryVersion getWITSMLVersion()
	{
		// The sink connector is treated as a DataSink. When it reports no store version,
		// VERSION_DEPRECATED is returned so that callers never receive null.
		DataSink sink = (DataSink)sinkConnector;
		RepositoryVersion version = sink.getDataStoreVersion();
		if(version != null) 
			return version;
		else
			return WITSMLContext.VERSION_DEPRECATED;
	}	

}
