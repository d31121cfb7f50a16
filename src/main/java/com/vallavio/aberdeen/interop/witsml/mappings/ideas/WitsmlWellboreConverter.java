/*
 * Converts an IDEAS wellbore into a single WITSML "wellbore" document part. Type, status, purpose
 * and shape go through TypeMap lookups, using the table name picked from the sink connector's
 * WITSML context. Name, spud date, official name and the owning well come from one attribute
 * fetch. Any failure while building the part is wrapped in a MappingEngineException. If a geometry
 * converter is set, its output for the same source is added after the wellbore part.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class WitsmlWellboreConverter extends ObjectConverter
{	
	/**
	 * Optional second converter. When it is set, it is reset to this converter's mapping engine
	 * and its results for the same source and data are appended to the returned collection.
	 */
	protected ObjectConverter geomConverter = null;
			
	
	
	@Override
	public Collection convertObject(Object source, Object data) throws MappingEngineException
	{
		Collection returnCollection = new ArrayList();

		WellboreObject wellbore = (WellboreObject) source;
				
		WITSMLDocumentPart mainPart = new WITSMLDocumentPart("wellbore");
		
		try
		{
			// The wellbore is opened before any of its keys or attributes are read below.
			wellbore.open(false);
			
			WITSMLContext wContext = ((WITSMLConnector)engine.getSinkRepositoryConnector()).getContext();
			
			String versionString = null;
			// Only the 1.3.1 context selects the "WITSML.131" tables. Every other context falls
			// back to "WITSML.120" for all TypeMap lookups in this method.
			if (wContext == WITSMLContext.VERSION_1_3_1 )
				versionString = "WITSML.131";
			else
				versionString = "WITSML.120";
			
			
			// map the wellbore type and status
			String type = TypeMap.getMapping( "WellboreType", versionString, "IDEAS", IdeasKey.keyToString(wellbore.getWellboreTypeKey()) );
			// If no mapping exists for this IDEAS key, the table default is used. If that is also
			// null, the matching element is left out by the checks that follow.
			if (type == null)
				type = TypeMap.getMappingDefault( "WellboreType", versionString);
			
			String status = TypeMap.getMapping( "WellboreStatus", versionString, "IDEAS", IdeasKey.keyToString(wellbore.getWellboreStatusKey()) );
			if (status == null)
				status = TypeMap.getMappingDefault( "WellboreStatus", versionString);
			
			
			if (type != null)
			{						
				WITSMLDocumentPart part = new WITSMLDocumentPart("typeWellbore", type );			
				mainPart.addPart(part);
			}
						
			if (status != null)
			{						
				WITSMLDocumentPart part = new WITSMLDocumentPart("statusWellbore", status);
				mainPart.addPart(part);
			}
			
								
			
			// gather the attributes
			HashMap attrArray = new HashMap();    			
			// The keys are seeded with null so that getAttributes knows which attributes to fill.
			// Any attribute it does not supply stays null.
			attrArray.put("Name", null);
			attrArray.put("SpudDate", null);
			attrArray.put("Well", null);
			attrArray.put("OfficialName", null);
			wellbore.getAttributes(attrArray, BaseObject.NO_LOCK);					
			
			{
				// The nameWellbore element is always added, even when the Name attribute came back
				// null.
				WITSMLDocumentPart part = new WITSMLDocumentPart("nameWellbore", (String) attrArray.get("Name"));									
				mainPart.addPart(part);						
			}
			
			// The uid is the decimal text of the IDEAS numeric key, so key 42 becomes "42".
			mainPart.setAttribute("uidWellbore", Long.toString(wellbore.getKey()) );
			mainPart.setAttribute("uidSource", "Sysdrill IDEAS");
			
			WellboreObject parentWellbore = wellbore.determineParentWellbore();
			if( parentWellbore != null )
			{
				String pName = parentWellbore.getName();
				WITSMLDocumentPart part = new WITSMLDocumentPart("parentWellbore", pName );									
				mainPart.addPart(part);		
				
				WITSMLDocumentPart nPart = new WITSMLDocumentPart("nameParentWellbore", pName );									
				mainPart.addPart(nPart);						
				// The parent name fills both parentWellbore and nameParentWellbore. Its uid comes
				// from toString() rather than getKey().
				mainPart.setAttribute("uidParentWellbore", parentWellbore.toString());
			}			
    			       		       				
			Date spud = (Date) attrArray.get("SpudDate");
									
			WITSMLDocumentPart part = null;
			if (spud != null)
			{
				// The spud date is passed as epoch milliseconds to the WITSML date formatter and
				// written as dTimKickoff.
				part = new WITSMLDocumentPart("dTimKickoff", WITSMLTools.getWITSMLDate(spud.getTime()) );
				mainPart.addPart(part);
			}
    		
			String govNum =	(String) attrArray.get("OfficialName"); 
    	
			// numGovt is added only when the official name has at least one character.
			if (govNum.length() > 0 )
			{
				part = new WITSMLDocumentPart("numGovt", govNum);
				mainPart.addPart(part);
			}
						

			BaseObject well = (BaseObject)attrArray.get("Well");
    		
			// The owning well is opened before its Name attribute is read further down.
			well.open(false);
    		
    		// The type variable is reused here to hold the purpose mapping, since the wellbore
    		// type was already added to the part.
    		type = TypeMap.getMapping( "WellborePurpose", versionString, "IDEAS", IdeasKey.keyToString(wellbore.getWellborePurposeKey()) );
			if (type == null)
				type = TypeMap.getMappingDefault( "WellborePurpose", versionString);
			
			String shapeType = TypeMap.getMapping( "WellboreShape", versionString, "IDEAS", IdeasKey.keyToString(wellbore.getWellboreGeometryKey()) );
			if (shapeType == null)
				shapeType = TypeMap.getMappingDefault( "WellboreShape", versionString);
    		
			if( type != null)
			{
				part = new WITSMLDocumentPart("purposeWellbore",type);					
				mainPart.addPart(part);
			}
			
			if( shapeType != null)
			{
				part = new WITSMLDocumentPart("shape",shapeType);									
				mainPart.addPart(part);
			}
			
			String wellName =  well.getStringAttribute("Name");
			
			WITSMLDocumentPart wellPart = new WITSMLDocumentPart("nameWell", wellName);									
			mainPart.addPart(wellPart);						
			// uidWell is the decimal text of the well's numeric key.
			mainPart.setAttribute("uidWell", new Long(well.getKey()).toString() ); 

		}
    	catch(Exception ex)
    	{
    		// Any failure in the block above discards the partly built mainPart, and callers
    		// receive only this wrapped exception.
    		throw new MappingEngineException("Failed to convert Ideas Wellbore", ex);    		
    	}
		
		
		// The wellbore part is always the first element of the returned collection, ahead of any
		// geometry parts.
		returnCollection.add(mainPart);
		
		// null check
		if( geomConverter != null )
		{
			geomConverter.reset(this.getMappingEngine());		
			Collection geomCollection = geomConverter.convertObject(source, data);
			returnCollection.addAll(geomCollection);
		}

		return returnCollection;
	}	  
	
}
