/*
 * Converts one wellbore part, under a project item, into a new well item followed by header
 * constants read from the owning well part. The well item comes first, then any of latitude,
 * longitude, x and y coordinates, datum elevation, wellhead elevation, API number and operator
 * that are present and readable. Coordinates and the wellhead elevation are stored as parsed
 * doubles, and the other three as text. A missing or unreadable value skips only its own constant,
 * except that one failed location read stops the remaining coordinate reads. canConvertObject
 * accepts only a wellbore part paired with a project item.
 */
package com.vallavio.aberdeen.interop.wds.mappings.witsml;

import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.WellData;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.wds.WDSConstants;
import com.vallavio.aberdeen.interop.wds.WDSDataItem;
import com.vallavio.aberdeen.interop.wds.WDSStringValidate;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.Vector;

public class WellboreConverter extends ObjectConverter {
	
	public WellboreConverter() {
		super();
	}
	
	public synchronized Collection convertObject(Object source, Object context) throws MappingEngineException {
		Collection collection = new Vector();
		WITSMLDocumentPart plugObj = null;
		WITSMLDocumentPart well = null;
		WDSDataItem wdsObj;
		try {
			plugObj = (WITSMLDocumentPart)source;
			wdsObj = (WDSDataItem)context;
			
		}
		catch (Exception anyE) {
			// A failed source cast leaves plugObj null, and a failed context cast happens after it
			// is set, which is how the message picks its cause.
			String message = (plugObj==null)?"WellboreConverter: Could not identify WITSML object to convert.":
				"WellboreConverter: Could not identify contextual WDS object.";
			throw new MappingEngineException(message);
		}

		// This one property array is shared by the well and every constant it creates.
		Property [] properties = {
				new Property("key","value")
		};
		
    	WellData wd = new WellData();
		wd.name = WDSStringValidate.validateName(plugObj.getDescriptor(),2);
		// Epoch seconds truncated to int, e.g. 1,234,567,890,123 ms gives 1,234,567,890.
		wd.dtm = (int)(System.currentTimeMillis()/1000);
		wd.properties = properties;
		// The new well is created as a child of the project item passed as context.
		WDSDataItem well_p = new WDSDataItem("well",wdsObj.getProjName(),wdsObj.getHostName(),
				wd.name,"","",wdsObj);
    	well_p.setDataObject(wd);
    	collection.add(well_p);

		WDSDataItem well_cp = well_p;
    	
		// the well is either the wellbore's parent or its grandparent
		try {
			// A missing parent throws and leaves well null; when the parent is not named "well",
			// the grandparent is taken without checking its name.
			if ("well".equals(plugObj.getParent().getName())) {
				well = plugObj.getParent();
			}
			else {
	    		well = plugObj.getParent().getParent();
	    	}
		}
		catch (Exception anyE) {
		}
		if (well == null) {
			throw new MappingEngineException("WellboreConverter: Unable to determine Well object in conversion process.");
		}
		
		// Read separately from wd.dtm, so the constants' time may differ from the well's by a
		// second.
		int dtm = (int)(System.currentTimeMillis()/1000);
		
		WITSMLDocumentPart location = null;
		try {
			// If the lookup throws, location stays null and all four coordinate constants are
			// skipped.
			location = well.getPart("location");
		}
		catch (Exception anyE) {
		}
    	if (location!=null) {
    		String latitude = null;
    		String longitude = null;
    		String xCoord = null;
    		String yCoord = null;
			try {
				// One try covers all four reads, so if the latitude read throws, longitude and
				// both coordinates are never read either.
				if (location.hasPart("latitude")) {
					latitude = location.getPart("latitude").getTextdata();
				}
				if (location.hasPart("longitude")) {
					longitude = location.getPart("longitude").getTextdata();
				}
				if (location.hasPart("xCoord")) {
					xCoord = location.getPart("xCoord").getTextdata();
				}
				if (location.hasPart("yCoord")) {
					yCoord = location.getPart("yCoord").getTextdata();
				}
			}
			catch (Exception anyE) {
			}
			if (latitude != null) {
				String value = null;
				value = latitude;
				if (value!=null && isNumber(value)) {
					// Non-numeric text is skipped, so only this constant is left out.
					double dblValue = Double.parseDouble(value);
					// Numeric constants pass 5 and 1 here, while the text constants below pass 1
					// and the string length.
					byte [] data = WDSConstants.getBytes(dblValue);
					
				    ConstantData cd = new ConstantData("LATITUDE",
				    		"","",5,1,data,
				    		"",dtm,well_cp.getProjName(),properties);
				    // Every constant is attached to the new well under the WELL_HEADER group.
				    WDSDataItem obj = new WDSDataItem("constant",well_cp.getProjName(),
				    		well_cp.getHostName(),well_cp.getWellName(),"WELL_HEADER","",well_cp);
				    obj.setDataObject(cd);
					collection.add(obj);
				}
			}
			if (longitude != null) {
				String value = null;
				value = longitude;
				if (value!=null && isNumber(value)) {
					double dblValue = Double.parseDouble(value);
					byte [] data = WDSConstants.getBytes(dblValue);
					
				    ConstantData cd = new ConstantData("LONGITUDE",
				    		"","",5,1,data,
				    		"",dtm,well_cp.getProjName(),properties);
				    WDSDataItem obj = new WDSDataItem("constant",well_cp.getProjName(),
				    		well_cp.getHostName(),well_cp.getWellName(),"WELL_HEADER","",well_cp);
				    obj.setDataObject(cd);
					collection.add(obj);
				}
			}
			if (xCoord != null) {
				String value = null;
				value = xCoord;
				if (value!=null && isNumber(value)) {
					double dblValue = Double.parseDouble(value);
					byte [] data = WDSConstants.getBytes(dblValue);
					
				    ConstantData cd = new ConstantData("X_LOCATION",
				    		"","",5,1,data,
				    		"",dtm,well_cp.getProjName(),properties);
				    WDSDataItem obj = new WDSDataItem("constant",well_cp.getProjName(),
				    		well_cp.getHostName(),well_cp.getWellName(),"WELL_HEADER","",well_cp);
				    obj.setDataObject(cd);
					collection.add(obj);
				}
			}
			if (yCoord != null) {
				String value = null;
				value = yCoord;
				if (value!=null && isNumber(value)) {
					double dblValue = Double.parseDouble(value);
					byte [] data = WDSConstants.getBytes(dblValue);
					
				    ConstantData cd = new ConstantData("Y_LOCATION",
				    		"","",5,1,data,
				    		"",dtm,well_cp.getProjName(),properties);
				    WDSDataItem obj = new WDSDataItem("constant",well_cp.getProjName(),
				    		well_cp.getHostName(),well_cp.getWellName(),"WELL_HEADER","",well_cp);
				    obj.setDataObject(cd);
					collection.add(obj);
				}
			}

		}
			
    	String value = null;
    	if (well.hasPart("dtmPermanent")) {
    		try {
				value = well.getPart("dtmPermanent").getTextdata();
				// Stored as text, not parsed; if getTextdata returns null, length throws and the
				// catch drops just this constant.
				ConstantData cd = new ConstantData("DATUM_ELEVATION",
						"","",1,value.length(),WDSConstants.getBytes(value),
						"",dtm,well_cp.getProjName(),properties);
				WDSDataItem obj = new WDSDataItem("constant",well_cp.getProjName(),well_cp.getHostName(),well_cp.getWellName(),"WELL_HEADER","",well_cp);
				obj.setDataObject(cd);
				collection.add(obj);
			}
			catch (Exception anyE) {
			}
    		value = null;
    	}
    	
    	if (well.hasPart("dtmPermToWellhead")) {
    		try {
				value = well.getPart("dtmPermToWellhead").getTextdata();
				
				if (value!=null) {
					// Parsed without the isNumber check, so text such as "n/a" throws
					// NumberFormatException and the catch skips the constant.
					double dblValue = Double.parseDouble(value);
					byte [] data = WDSConstants.getBytes(dblValue);
					
				    ConstantData cd = new ConstantData("ELEV_MEAS_REF",
				    		"","",5,1,data,
				    		"",dtm,well_cp.getProjName(),properties);
				    WDSDataItem obj = new WDSDataItem("constant",well_cp.getProjName(),
				    		well_cp.getHostName(),well_cp.getWellName(),"WELL_HEADER","",well_cp);
				    obj.setDataObject(cd);
					collection.add(obj);
				}
			}
			catch (Exception anyE) {
			}
    		value = null;
    	}
    	
    	if (well.hasPart("numApi")) {
    		try {
				value = well.getPart("numApi").getTextdata();
				// API number and operator are kept verbatim as text constants, like the datum
				// elevation.
				ConstantData cd = new ConstantData("API_NUMBER",
						"","",1,value.length(),WDSConstants.getBytes(value),
						"",dtm,well_cp.getProjName(),properties);
				WDSDataItem obj = new WDSDataItem("constant",well_cp.getProjName(),well_cp.getHostName(),well_cp.getWellName(),"WELL_HEADER","",well_cp);
				obj.setDataObject(cd);
				collection.add(obj);
			}
			catch (Exception anyE) {
			}
    		value = null;
    	}
    	if (well.hasPart("operator")) {
    		try {
				value = well.getPart("operator").getTextdata();
				ConstantData cd = new ConstantData("OPERATOR",
						"","",1,value.length(),WDSConstants.getBytes(value),
						"",dtm,well_cp.getProjName(),properties);
				WDSDataItem obj = new WDSDataItem("constant",well_cp.getProjName(),well_cp.getHostName(),well_cp.getWellName(),"WELL_HEADER","",well_cp);
				obj.setDataObject(cd);
				collection.add(obj);
			}
			catch (Exception anyE) {
			}
    		value = null;
    	}
		
		// Order: the well, then latitude, longitude, X, Y, datum, wellhead elevation, API number,
		// operator, each only if produced.
		return collection;
	}
	
	/**
	 * Accepts whatever Double.parseDouble accepts, so " 12.5 ", "1e3" and "NaN" all count as
	 * numbers.
	 */
	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * The engine accepts well and set sinks too, but a wellbore converts only under a project
	 * item; a failed cast or null name returns false.
	 */
	public boolean canConvertObject(Object source, Object context) {
		WITSMLDocumentPart sColl = null;
		WDSDataItem rContext = null;
		boolean rType = false;
		boolean wellbore = false;
		try {
			sColl = (WITSMLDocumentPart)source;
			if (context != null && context instanceof WDSDataItem) {
				rContext = (WDSDataItem) context;
			}
			rType = (rContext != null && rContext.getDataType()==WDSDataItem.PROJECT);
			wellbore = (sColl != null && sColl.getName().equals("wellbore"));
			if (rType && wellbore) {
				return true;
			}
		}
		catch (Exception anyE) {
		}
		return false;
	}
	
	public void reset(ObjectMappingEngine engine) {
		// The engine is the only state this converter keeps between calls.
		this.engine = engine;
	}
}
