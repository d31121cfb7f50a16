package com.vallavio.aberdeen.interop.wds.mappings.ideas;

import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Datum;
import com.vallavio.aberdeen.interop.ideas.sdk.EditableObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.ConversionHelper;
import com.vallavio.aberdeen.interop.wds.WDSConnector;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSRepository;
import com.vallavio.aberdeen.interop.wds.WDSSet;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Maps a CALC_RESULT_LIST into a WDS set item, a CREATED_BY comment, optional rig constants, and
 * logs for DEPTH, TVD and each operation of each calculation.
 */
public final class IDEASCalcResultsConverter extends ObjectConverter
{
	/**
	 * Engine option key. Null or "T&D" selects TAD_OP_STRINGS and the rig constants; "Hydraulics"
	 * selects HYD_OP_STRINGS without constants.
	 */
	public static final String CALC_RESULTS_LOG_TYPE = "CalcResultsLogType";

	// Used for working out logs to create for T&D logs.  The
	// fields mean:
	//
	// [ log name, unit type, op name, method to get value ].
	//
	// The unittype may be the pseudo units of X or Y to mean one of the mass
	// or pressure units for that attribute (the mass and pressure units are
	// looked up from other properties).
	//
	// The value method may be a string embedding method to use....
	//
	static private final String []TAD_OP_STRINGS =
			{
				"TORQ", 
				"N.m", 
				"SurfaceTorque",
					null,

				"TORQMU",
					"N.m",
					"DeratedCxnTorsionalYield",
					"CalcItem",

				"DRPTORYLD",
					"N.m",
					"DeratedTorsionalYield",
					null,

				"HKLD",
					"X",
					"HookLoad",
					"KG->X",

				"PIPEYLD",
					"X",
					"MaximumHookLoad",
					"KG->X",

				"CONYLD",
					"X", 
					"CxnTensileYield",
					"KG->X",

				"PIPEYLDDR",
					"X", 
					"DeratedPipeTensileYield",
					"KG->X",

				"CONYLDDR",
					"X",
					"DeratedCxnTensileYield",
					"KG->X",


				"HKLDWOB",
					"X",
					"MaxWOBHookLoad",
					"KG->X",

				"VMSTRS",
					"Y",
					"VonMisesStress",
					"Pa->Y",

				"YLDSTRS",
					"Y",
					"YieldStress",
					"Pa->Y",


			};


	/**
	 * Same four-field layout as TAD_OP_STRINGS, read with a stride of 4. Z stands for the density
	 * units, so ECD goes through the density helper and SPP through the pressure helper.
	 */
	static private final String [] HYD_OP_STRINGS =
		{
		"ECD",
			"Z",
			"ECD",
			"KG/M3->Z",

		"SPP",
			"Y",
			"SPP",
			"Pa->Y"
			};

	
	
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
		boolean canConvert = false;
		
		// Can only do calc results lists
		//
		if (sourceObject instanceof EditableObject &&
				sinkContext != null &&
				sinkContext instanceof WDSDataItem)
			{
			String objectType = ((WDSDataItem) sinkContext).getTypeName();
			
			EditableObject eo = (EditableObject) sourceObject;
			
			// Accepts a results list only for a set or well sink. For a well sink, produceLogs
			// names the new set "T&D".
			if (eo.getType().equals("CALC_RESULT_LIST") &&
					(objectType.equals("set")|| objectType.equals("well")))
				{
				canConvert=true;
				}
			}
		return canConvert;
		}

	/**
	 * Converts a calc result list into a WDS set with its comment, constants and logs.
	 * 
	 * @param value	the calc result list to convert.
	 * @param context	the sink data item.
	 * 
	 * @return the produced data items, or null if there are no range results.
	 */
	@Override
	public Collection convertObject( Object value, Object context ) throws MappingEngineException
		{
		// Never assigned, so a list with no range results converts to null rather than an empty
		// collection.
		Collection koll = null;

		if( value == null )
			throw new IllegalArgumentException( "No object specified for conversion!!" );

		if( context == null )
			throw new IllegalArgumentException( "No conext specified for conversion!!" );

		if( !( value instanceof EditableObject) )
			throw new IllegalArgumentException( "Object supplied for conversion is not an Editable !!" );

		EditableObject eo = (EditableObject) value;
		WDSDataItem sinkContext = (WDSDataItem) context;
		
		// The calc range list has items in it of type CALC_RANGE_RESULT
		//
		Collection ranges = null;
		
		try
			{
			// Holds one entry per calculation; each entry supplies a CalcRangeResultList and a
			// CalcName.
			ranges = eo.getSetAttribute( "__SetContents__", BaseObject.NO_LOCK );
			}
		catch( IdeasException e )
			{
			throw new MappingEngineException( "Unable to get range results", e );
			}
		
		if( ranges != null && ranges.size() > 0 )
			{
			// The non-empty check guarantees rangeResults[0] exists in produceLogs.
			Vector v = new Vector();
			produceLogs( sinkContext, ranges, v);
			return v;
			}
		
		return koll;
		}

	private void produceLogs(WDSDataItem parentDataItem,Collection calcRangeResults,Collection pDataItems) throws MappingEngineException
		{
		try
			{
			// The operations that we will be moving into logs.  The fields
			// mean:
			//
			// [ log name, unit type, op name, method to get value ].
			//
			// The unittype may be the pseudo units of X or Y to mean one of the mass
			// or pressure units for that attribute (the mass and pressure units are
			// looked up from other properties).
			//
			// The value method may be a string embedding method to use....
			//
			String [] opStrings = null;
			
			int fieldCount = 0;
			
			boolean wantMaxStrings = false;
			
			String logType = (String) engine.getOption( CALC_RESULTS_LOG_TYPE );

			if (logType != null && !logType.equals("T&D"))
				{
				if (logType.equals("Hydraulics"))
					{
					opStrings = HYD_OP_STRINGS;
					wantMaxStrings = false;
					}
				}
			else
				{
				opStrings = TAD_OP_STRINGS;
				wantMaxStrings = true;
				}
				
			// Produce a depth log, a TVD log, and a log for each operation
			// of each calculation.
			//
			WDSDataItem setDataItem = new WDSDataItem( "set", parentDataItem.getProjName(), parentDataItem.getHostName(), parentDataItem.getWellName(),
														parentDataItem.getTypeName().equals("set")?
														parentDataItem.getSetName() : "T&D","", null );
			
			// Add the set object
			//
			int createdTime = (int) (System.currentTimeMillis()/1000);
			
			Property [] props = new Property[0];
			// createdTime is seconds since the epoch, truncated to int. It stamps the set,
			// comment, logs and constants alike.
			SetData wdsSet = new SetData( setDataItem.getSetName(),	createdTime, props );
			
			setDataItem.setDataObject( wdsSet );
			// The set item goes first in the output, ahead of the comment and constants. Its logs
			// travel with it through setDataObject2.
			pDataItems.add(setDataItem);
			
			// Add the created by comment
			//
			WDSDataItem commentDataItem = new WDSDataItem( "comment", setDataItem.getProjName(), setDataItem.getHostName(),
						setDataItem.getWellName(), setDataItem.getSetName(),"", null );
			
			CommentData comment = new CommentData( "CREATED_BY", "", "IDEAS Interop Framework", 
					createdTime, setDataItem.getProjName(), props);
			commentDataItem.setDataObject( comment );
			pDataItems.add( commentDataItem );
			
			// Create the WDS set - we will now add the logs
			//
			WDSConnector wdsConn = (WDSConnector)engine.getSinkRepositoryConnector();
			WDSRepository repos = wdsConn.getRepository();
			
			// Calcs are stored in iteration order, so index j of calcNames, calcs and rangeResults
			// refers to the same calculation.
			int noOfCalcs = calcRangeResults.size();
			
			String [] calcNames = new String[noOfCalcs];
			
			EditableObject [] calcs = new EditableObject[noOfCalcs];
			Vector [] rangeResults = new Vector [noOfCalcs];
			
			int index = 0;
			
			Iterator calcsIter = calcRangeResults.iterator();
			
			while(calcsIter.hasNext())
				{
				calcs[index] = (EditableObject) calcsIter.next();
				// Copied into a Vector so range results can be fetched by index in the frame loop.
				rangeResults[index] = new Vector( calcs[index].getSetAttribute("CalcRangeResultList",BaseObject.NO_LOCK));
				
				calcNames[index] = calcs[index].getStringAttribute("CalcName");
				
				index++;
				}
			
			// The first calc always determines the range that we export on.
			//
			int noOfRanges = rangeResults[0].size();
			
			// To convert the depth units
			//
			ConversionHelper depthCH = null;
			String depthConv = (String) getMappingEngine().getOption( "depthConv" );
			
			if ( depthConv != null )
				{
				// An IdeasException leaves the helper null, so depths are written unconverted and
				// labelled METRES. The mass, density and pressure blocks below follow the same
				// pattern, with KG, kg/m3 and Pa.
				try
					{
					long conv = Key.parseKey( depthConv );
					IdeasSession session = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
					depthCH = new ConversionHelper( session, conv );
					}
				catch ( IdeasException e )	{}
				}

			String depthUnits = ( depthCH!=null )?depthCH.getUnitString() : "METRES";
			
			// To convert the mass units
			//
			ConversionHelper massCH = null;
			String massConv = (String) getMappingEngine().getOption( "materialLargeMassConv" );
			
			if ( massConv != null )
				{
				try
					{
					long conv = Key.parseKey( massConv );
					IdeasSession session = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
					massCH = new ConversionHelper( session, conv );
					}
				catch ( IdeasException e )	{}
				}

			String massUnits = ( massCH!=null ) ? massCH.getUnitString() : "KG";
			
			// To convert the density units
			//
			ConversionHelper densityCH = null;
			String densityConv = (String) getMappingEngine().getOption( "fluidDensityConv" );
			
			if ( densityConv != null )
				{
				try
				{
				long conv = Key.parseKey( densityConv );
				IdeasSession session = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
				densityCH = new ConversionHelper( session, conv );
				}
				catch ( IdeasException e )	{}
				}
			
			String densityUnits = ( densityCH!=null ) ? densityCH.getUnitString() : "kg/m3";
			
			// To convert the pressure units
			//
			ConversionHelper pressureCH = null;
			String pressureConv = (String) getMappingEngine().getOption( "fluidPressureConv" );
			
			if ( pressureConv != null )
				{
				try
					{
					long conv = Key.parseKey( pressureConv );
					IdeasSession session = ((IdeasConnector)engine.getSourceRepositoryConnector()).getIdeasSession();
					pressureCH = new ConversionHelper( session, conv );
					}
				catch ( IdeasException e )	{}
				}
			
			String pressureUnits = ( pressureCH!=null )? pressureCH.getUnitString() : "Pa";
			
			// The alongHole and slot elevation datums of the wellbore
			//
			double alongHoleDatum = 0;
			double slotElevationDatum = 0;
			
			try
				{
				// Datum offsets come from the first calc's wellbore only. Any failure leaves both
				// offsets at 0 and the depths unshifted.
				long wbKey = calcs[0].getKeyAttribute("Wellbore");
				BaseObject wb = BaseObject.newInstance( calcs[0].getSession(),	wbKey);
				
				wb.open(false);
				
				IdeasSession session = wb.getSession();
				
				PositionProvider pp = (PositionProvider)session;
			
				// Get the default datum
				//
				Number coords = pp.objectDetermineCoordinateValue( wb.getKey(), PositionProvider.VERTICAL_DATUM );
				
				if ( coords != null )
					{
					Datum defDatum = (Datum) BaseObject.newInstance( session, coords.longValue() );
					
					if ( defDatum != null )
						{
						alongHoleDatum = defDatum.getAlongHoleAboveSlot();
						slotElevationDatum = defDatum.getElevationAboveSlot();
						}
					}
				}
			catch(Exception e) { }
			
			
			// Attach a WDS set to the set data item to hold the logs
			//
			WDSSet wdsSet2 = new WDSSet( repos, setDataItem );
			setDataItem.setDataObject2( wdsSet2 );
			
			// DEPTH and TVD must stay the first two logs, because the frame loop writes them as
			// fields 0 and 1.
			addLog( wdsSet2, "DEPTH", depthUnits, "p", createdTime );
			addLog( wdsSet2, "TVD", depthUnits, "p", createdTime );
			
			int i =0;
			
			// Generate a log for each operation on each calculation.
			//
			int operationCount = opStrings.length;
			
			// Logs are added with the op loop outside and the calc loop inside; the frame loop
			// must use the same nesting. Example: T&D with 2 calcs gives 11 ops x 2 = 22 logs in
			// fields 2..23, where field 2 is the first calc's TORQ and field 3 the second calc's
			// TORQ.
			for ( i = 0; i < operationCount; i += 4 )
				{
				for ( int j = 0; j < noOfCalcs; j++ )
					{
					 // First see whether units are to be taken from other properties
					 //
					String unitType = opStrings[i+1];
					
					if (opStrings[i+1].equals("X")) 
						unitType = massUnits;
					else if (opStrings[i+1].equals ("Y")) 
						unitType = pressureUnits;
					else if (opStrings[i+1].equals ("Z")) 
						unitType = densityUnits;
						
					// T&D logs are named "calcName:op", e.g. "Run1:TORQ"; hydraulics logs carry
					// only the op name when there is a single calc. The identity compare works
					// because opStrings is only ever one of the two arrays.
					String logName = ( opStrings == HYD_OP_STRINGS && noOfCalcs == 1 ) ? opStrings[i] : (calcNames[j] + ":" + opStrings[i]);
					
					addLog( wdsSet2, logName, unitType, "p", createdTime );
					}
				}
			
			// Add the rig max torque and pull constants to the set.
			//
			if ( noOfRanges > 0 && wantMaxStrings )
				{
				// The last range result of the first calc supplies the rig limits. Torque is
				// written in N.m as read; pull is converted to the mass units when a mass helper
				// exists.
				EditableObject highestCalcResult = (EditableObject) rangeResults[0].get(noOfRanges -1);
				
				WDSDataItem constDI = new WDSDataItem( "constant", setDataItem.getProjName(), setDataItem.getHostName(),
							setDataItem.getWellName(), setDataItem.getSetName(), "", null );
				
				ConstantData alCnst	= new ConstantData(	
						"RIG_MAX_TORQUE",
						"N.m",
						"",
						5,
						1,
						WDSConstants.getBytes( highestCalcResult.getDoubleAttribute("RigMaxTorque")), "Rig Max Torque", createdTime,  setDataItem.getProjName(), props);

				constDI.setDataObject( alCnst );
				pDataItems.add( constDI );
				
				constDI = new WDSDataItem( "constant", setDataItem.getProjName(), setDataItem.getHostName(),
						setDataItem.getWellName(), setDataItem.getSetName(), "", null );
				
				double maxPull = highestCalcResult.getDoubleAttribute("RigMaxHookLoad");
				
				if ( massCH != null )
					maxPull = massCH.convertValue( maxPull );
				
				alCnst	= new ConstantData( "RIG_MAX_PULL", massUnits, "",	5,
						1, WDSConstants.getBytes(maxPull), "Rig Max Pull", 	createdTime,  setDataItem.getProjName(), props);
				
				constDI.setDataObject( alCnst );
				pDataItems.add(constDI);
				}
			
			WDSSet.LogFrameWalker lfw = wdsSet2.newFrameWalker( false );
			
			// Only the first calc's range count is walked. Every other calc must hold at least as
			// many range results, or get(i) throws and the whole conversion fails. The loop stops
			// early if the walker cannot add a frame.
			for ( i = 0; i < noOfRanges; i++ )
				{
				if ( !lfw.nextFrame() )
					break;
				
				fieldCount = 0;
		
				EditableObject rangeRes = (EditableObject) rangeResults[0].get(i);
				double md = rangeRes.getDoubleAttribute("MD");
				double tvd = rangeRes.getDoubleAttribute("TVD");
				
				// The datum offset is added in source units before unit conversion, so both are in
				// the same unit.
				if ( !Double.isNaN( md ) )
					md += alongHoleDatum;
				if ( !Double.isNaN( tvd ) )
					tvd = tvd + slotElevationDatum;
				
				if (depthCH != null)
					{
					md = depthCH.convertValue(md );
					tvd = depthCH.convertValue(tvd );
					}
				
				lfw.setLogDoubleValue( fieldCount++, md );
				lfw.setLogDoubleValue( fieldCount++, tvd );
				
				for ( int j = 0; j < operationCount; j += 4 )
					{
					for ( int k = 0; k < noOfCalcs; k++ )
						{
						// "CalcItem" ops read from the first entry of the range result's
						// CalcItemList. All other ops read straight from the range result of calc
						// k.
						EditableObject calcItem = null;
						
						// Find the correct calcItem if required.
						String type = opStrings[ j + 3];
						
						// Sometimes we will be getting attributes direct from the range
						// results, on other occasions we will be getting values from a calc item.
						//
						if ( type!= null && type.indexOf("CalcItem") != -1 )
							{
							// Get the calc items
							//
							EditableObject calcRange = (EditableObject) rangeResults[k].get(i);
							// A null list leaves the value NaN. An empty list makes next() throw,
							// which fails the conversion.
							Collection calcItmList = calcRange.getSetAttribute("CalcItemList",BaseObject.NO_LOCK);
							
							if ( calcItmList != null )
								calcItem = (EditableObject) calcItmList.iterator().next();
							}
						else
							calcItem = (EditableObject) rangeResults[k].get(i);
						
						double attValue = Double.NaN;
							
						if ( calcItem != null )
							attValue = calcItem.getDoubleAttribute(opStrings[j+2]);
							
						// A null method writes the value as read. A conversion tag is applied only
						// when its helper exists; otherwise the value stays in source units.
						if ( type != null )
							{
							if ( type.indexOf("KG->X") != -1 && massCH != null) 
								attValue = massCH.convertValue( attValue );
							else if (type.indexOf("Pa->Y") != -1 && pressureCH != null)
								attValue = pressureCH.convertValue( attValue );
							else if (type.indexOf("KG/M3->Z") != -1 && densityCH != null)
								attValue = densityCH.convertValue( attValue );
							}

							// fieldCount advances once per log, matching the order the logs were
							// added.
							lfw.setLogDoubleValue(fieldCount++, attValue );
						}
					}
				}
			}
		catch (Exception e)
			{
			// Any failure while building items, logs or frames surfaces as one
			// MappingEngineException with the cause attached.
			throw new MappingEngineException("Failed to create logs",e);
			}
		}


	/**
	 * Adds a log
	 * 
	 * @param set
	 * @param name
	 */
	private WDSSet.LogInfo addLog(WDSSet set, String name, String units, String kind, int dateOfCreation)
		{
		// Only units, kind and creation time are set here. The log is returned so callers can set
		// more.
		WDSSet.LogInfo li = set.createLog( name );
		
		li.setUnits(units);
		li.setKind(kind);
		li.setDateTime(dateOfCreation);
		
		set.addLog( li );
		
		return li;
		}
	}
