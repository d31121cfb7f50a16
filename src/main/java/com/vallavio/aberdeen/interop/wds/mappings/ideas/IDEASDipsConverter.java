package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.TopsChain;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.ConversionHelper;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;
import com.vallavio.aberdeen.net.model.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Maps a tops chain into a WDS set holding DEPTH, AZIMUTH and DIP logs.
 */
public class IDEASDipsConverter extends ObjectConverter
	{
	
	/**
	 * Determines whether this converter can handle the supplied source object and
	 * sink context.
	 * 
	 * @param sourceObject	the source object to check.
	 * @param sinkContext	the sink context object.
	 * 
	 * @return true if the converter is suitable otherwise false.
	 * 
	 */
	@Override
	public boolean canConvertObject(Object sourceObject, Object sinkContext)
		{
		// Both arguments are cast without checks, so callers must pass a BaseObject and a non-null
		// WDSDataItem.
		BaseObject object = (BaseObject)sourceObject;
		WDSDataItem dataItem = (WDSDataItem)sinkContext;
		
		boolean canConvert = false;
		
		if (dataItem.getTypeName().equals("well"))
			{
			if (object instanceof TopsChain)
				canConvert = true;
			}
		
		return canConvert;
		}

	/**
	 * Converts a tops chain into a WDS set holding depth, azimuth and dip logs.
	 * 
	 * @param value	the tops chain to convert.
	 * @param context	the sink data item.
	 * 
	 * @return the produced data items.
	 */
	@Override
	public Collection convertObject( Object value, Object context ) throws MappingEngineException
		{
		IdeasWDSEngine ideasEngine = ((IdeasWDSEngine)engine);
		String setName = (String)ideasEngine.getOption("setName");
		
		if (setName == null)
			setName = "DIPS";
		
		// Validation runs after the default is applied, so "DIPS" passes through the same rules as
		// a supplied name.
		setName = WDSStringValidate.validateName(setName, 3);
		if( value == null )
			throw new IllegalArgumentException( "No object specified" );
		if( context == null )
			throw new IllegalArgumentException( "No context specified" );
		
		ArrayList al = new ArrayList();
		WDSConnector conn = (WDSConnector)engine.getSinkRepositoryConnector();
		
		TopsChain chain = (TopsChain)value;
		WDSDataItem parentDataItem = (WDSDataItem)context;
		
		int creationTime = (int)(System.currentTimeMillis() / 1000);
		
		Property[] props = new Property[0];
		WDSDataItem setDataItem = new WDSDataItem("set", parentDataItem.getProjName(), parentDataItem.getHostName(), parentDataItem.getWellName(),
				setName,
				"", null);
		setDataItem.setUsername(parentDataItem.getUsername());
		// Add the set object
		//
		
		SetData wdsSet = new SetData( setDataItem.getSetName(), creationTime, props );
		setDataItem.setDataObject( wdsSet );
		al.add(setDataItem);
		
		// Remove any existing set of that name
		//
		WDSRepository repository = conn.getRepository();
		// An existing set of this name is removed immediately, before any logs are built. The
		// export therefore replaces it rather than merging, and it stays removed even if
		// conversion later fails.
		if (repository.canFind(setDataItem) == true)
			repository.removeObject(setDataItem);
		
		// See if we should be converting depths...
		//
		ConversionHelper conversionHelper = null;
		String conv = (String)getMappingEngine().getOption("depthConv");
		if (conv != null)
			{
			try
				{
				long convObject = Key.parseKey( conv );
				IdeasSession iSession = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
				// An IdeasException leaves the helper null, so depths are written as read and
				// labelled METERS.
				conversionHelper = new ConversionHelper( iSession, convObject );
				}
			catch (IdeasException e) { }
			}
		
		WDSSet wdsSet2 = new WDSSet( repository, setDataItem);
		setDataItem.setDataObject2( wdsSet2 );
		
		String kind = "TOPS";
		
		WDSSet.LogInfo depthLI = wdsSet2.createLog( "DEPTH" );
		
		// Set the units if we have them - else assume it's metres
		//
		if (conversionHelper != null)
			depthLI.setUnits(conversionHelper.getUnitString());
		else
			depthLI.setUnits("METERS");
		
		depthLI.setKind(kind);
		depthLI.setSamplingType(2);
		depthLI.setDirection(0);
		depthLI.setDateTime(creationTime);
		depthLI.setProperties(props);
		
		wdsSet2.addLog( depthLI );
		
		WDSSet.LogInfo azimuthLI = wdsSet2.createLog( "AZIMUTH" );
		azimuthLI.setUnits( "DEGREES" );
		azimuthLI.setKind(kind);
		azimuthLI.setSamplingType(2);
		azimuthLI.setDirection(0);
		azimuthLI.setDateTime(creationTime);
		azimuthLI.setProperties(props);
		
		wdsSet2.addLog( azimuthLI );
		
		WDSSet.LogInfo dipLI = wdsSet2.createLog( "DIP" );
		dipLI.setUnits( "DEGREES" );
		dipLI.setKind(kind);
		dipLI.setSamplingType(2);
		dipLI.setDirection(0);
		dipLI.setDateTime(creationTime);
		dipLI.setProperties(props);
		
		wdsSet2.addLog( dipLI );
		
		// The keys name the attributes getAttributes fills. The map is reused, so each top
		// overwrites the previous values.
		HashMap whatAttributes = new HashMap();
		whatAttributes.put("Depth", "");
		whatAttributes.put("DipVector_dir", "");
		whatAttributes.put("DipVector_inc", "");
		
		// The wellbore and the datum delta to add to depths
		//
		WellboreObject wellbore = null;
		double tadDelta = 0.0;
		
		Iterator iter = chain.getChain().iterator();
		int i = 0;
		WDSSet.LogFrameWalker walker = wdsSet2.newFrameWalker(false);
		while (iter.hasNext())
			{
			BaseObject obj = (BaseObject)iter.next();
			try
				{
				obj.open(false);
				
				// Get the datum - if we haven't got one
				//
				if (wellbore == null)
					{
					// The datum delta is taken once, from the first top's wellbore, and applied to
					// every top. determineDatumDelta receives al and may add items to it.
					wellbore = (WellboreObject)obj.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
					tadDelta = ((IdeasWDSEngine)engine).determineDatumDelta(setDataItem, wellbore, al);
					}
				
				obj.getAttributes(whatAttributes, BaseObject.NO_LOCK);
				
				// The delta is added in source units before conversion. The casts need all three
				// attributes filled as Double.
				double depth = (Double)whatAttributes.get("Depth") + tadDelta;
				double vectInc = (Double)whatAttributes.get("DipVector_inc");
				double vectDir = (Double)whatAttributes.get("DipVector_dir");
				
				// Radians to degrees
				//
				double dip = vectInc * (180.0 / Math.PI);
				double azimuth = vectDir * (180.0 / Math.PI);
				
				if (i++ == 0)
					{
					if (walker.nextFrame() == false)
						throw new MappingEngineException("Unable to add a frame to the tops set");
					
					// Depth initial
					walker.setLogDoubleValue(0, 0.0);
					
					// Set the azimuth
					walker.setLogDoubleValue(1, azimuth);
					
					// Set the dip
					walker.setLogDoubleValue(2, dip);
					}
				// Add the sample.
				//
				if (walker.nextFrame() == false)
					throw new MappingEngineException("Unable to add a frame to the tops set");
				
				// Depth
				if (conversionHelper != null)
					depth = conversionHelper.convertValue(depth);
				
				// Indices 0, 1 and 2 follow the order in which DEPTH, AZIMUTH and DIP were added.
				walker.setLogDoubleValue(0, depth);
				
				// Set the azimuth
				walker.setLogDoubleValue(1, azimuth);
				
				// Set the dip
				walker.setLogDoubleValue(2, dip);
				}
			catch (MappingEngineException e)
				{
				// Rethrown as is so frame failures are not wrapped twice. The IdeasException catch
				// must stay ahead of the general Exception catch.
				throw e;
				}
			catch (IdeasException e)
				{
				throw new MappingEngineException("Error extracting formation top properties", e);
				}
			catch (Exception e)
				{
				throw new MappingEngineException("Error converting formation tops", e);
				}
			}
		
		// Return the collection with the wds set and logs within it.
		//
		return al;
		}
	}
