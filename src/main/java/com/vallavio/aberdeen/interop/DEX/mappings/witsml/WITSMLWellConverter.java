/*
 * Converts one WITSML well element into a new Detail Well Information business object with one
 * DETAILS child instance, and returns the two together in a set. convertObject checks the input
 * and the sink connection and starts a fresh results set. convertWell then fills the DETAILS
 * fields from whichever well child elements are present and leaves the others unset.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * Conversion of WITSML Well related objects to DEX
 * 
 * WITSML - V1.2.0
 * WITSML - V1.3.1
 */

public class WITSMLWellConverter extends WITSMLConverter {
		
	/**
	 * Well element being converted; convertObject sets it, convertWell reads it and reset clears
	 * it.
	 */
	private WITSMLDocumentPart wellObj;
	
	public WITSMLWellConverter() {
		wellObj = null;
	}

	public void reset(ObjectMappingEngine engine) {
		super.reset(engine);
		wellObj = null;
	}

	/**
	 * Project WITSML well fields onto DEX Business Object Fields
	 * May use a table of Field Names
	 * 
	 * @param witsmlObject The recordset to project
	 * @param partitionKey The partition to use 
	 * @throws MappingEngineException Generic mapping Exception
	 */
	public Collection convertObject(Object witsmlObject, Object partitionKey) 
			throws MappingEngineException {

		// A null input, an object that is not a WITSMLDocumentPart and an element not named well
		// all end in the same "No object to convert" error.
		try {
			wellObj = (WITSMLDocumentPart)witsmlObject;
			if (wellObj == null || !wellObj.getName().equals("well"))
				throw new Exception();
		} catch (Exception $ex) {
			throw new MappingEngineException("No object to convert");
		}
		if (dexConn == null || dexConn.getFileData() == null)
			throw new IllegalArgumentException(
					"Sink repository is not ready !!");

		results = new HashSet();

		convertWell();

		return results;
	}

	private void convertWell() throws MappingEngineException {

		// Always makes a new business object keyed by uidWell; no lookup of an existing one is
		// tried.
		bo = makeBusinessObject("Detail Well Information", wellObj.getAttribute("uidWell"));
		results.add(bo);

		double mid;
		String uom;
		Date date;
		WITSMLDocumentPart sub;
		
		try {
			ObjectDescription parentDesc = bo.getObjectDescription();
			ObjectDescription objDesc = parentDesc.getChild("DETAILS");
			inst = new ObjectInstance(objDesc);

			// Without nameWell, the uidWell attribute stands in as the common name; the getName
			// test passes for any element that convertObject accepted.
			if (wellObj.hasPart("nameWell"))
				inst.setAttribute("COMMON-WELL-NAME", wellObj.getPart("nameWell").getTextdata());
			else if (wellObj.getName() != null)
				inst.setAttribute("COMMON-WELL-NAME", wellObj.getAttribute("uidWell"));
			
			// The legal name falls back first to nameWell and then to uidWell, so this field is
			// written on every call.
			if (wellObj.hasPart("nameLegal"))
				inst.setAttribute("LEGAL-WELL-NAME", wellObj.getPart("nameLegal").getTextdata());
			else if (wellObj.hasPart("nameWell"))
				inst.setAttribute("LEGAL-WELL-NAME", wellObj.getPart("nameWell").getTextdata());
			else
				inst.setAttribute("LEGAL-WELL-NAME", wellObj.getAttribute("uidWell"));
			
			if(wellObj.hasPart("dTimPa")){
				// WITSMLTools.getTimestamp parses the WITSML date-time text, and the catch below
				// wraps any exception it raises; the same holds for the spud and license dates.
				date = new Date (WITSMLTools.getTimestamp(wellObj.getPart("dTimPa").getTextdata()));
				inst.setAttribute("PA-DATE", date);
			} 
			
			if (wellObj.hasPart("dTimSpud")) {
				date = new Date (WITSMLTools.getTimestamp(wellObj.getPart("dTimSpud").getTextdata()));
				inst.setAttribute("SPUD-DATE", date);
			}
			
			if (wellObj.hasPart("dTimLicense")) {
				date = new Date (WITSMLTools.getTimestamp(wellObj.getPart("dTimLicense").getTextdata()));
				inst.setAttribute("LICENSE-DATE", date);
			}
			
			if (wellObj.hasPart("country"))
				setStringAttribute(inst, "COUNTRY", wellObj.getPart("country").getTextdata());
			
			if (wellObj.hasPart("region"))
				setStringAttribute(inst, "REGION", wellObj.getPart("region").getTextdata());
			
			if (wellObj.hasPart("district"))
				setStringAttribute(inst, "DISTRICT", wellObj.getPart("district").getTextdata());
			
			if (wellObj.hasPart("state"))
				setStringAttribute(inst, "STATE-PROVINCE", wellObj.getPart("state").getTextdata());
			
			if (wellObj.hasPart("block"))
				setStringAttribute(inst, "OFFSHORE-BLOCK", wellObj.getPart("block").getTextdata());
			
			if (wellObj.hasPart("field"))
				setStringAttribute(inst, "FIELD", wellObj.getPart("field").getTextdata());
			
			if (wellObj.hasPart("operator"))
				setStringAttribute(inst, "COMPANY", wellObj.getPart("operator").getTextdata());
			
			if (wellObj.hasPart("operatorDiv"))
				setStringAttribute(inst, "DIVISION", wellObj.getPart("operatorDiv").getTextdata());
			
			// The percentage text is stored unchanged through setAttribute, with no numeric
			// parsing.
			if (wellObj.hasPart("pcInterest"))
				inst.setAttribute("WORKING-INTEREST", 
						wellObj.getPart("pcInterest").getTextdata());
			
			if (wellObj.hasPart("location")) {
				// Once location exists, latitude and longitude must both be present and numeric;
				// otherwise this block fails and the catch reports the Detail Well Information
				// error.
				WITSMLDocumentPart lat = wellObj.getPart("location").getPart("latitude");
				WITSMLDocumentPart lon = wellObj.getPart("location").getPart("longitude");
				setDoubleAttribute(inst, "LATITUDE", 
						Double.parseDouble(lat.getTextdata()), lat.getAttribute("uom"));
				setDoubleAttribute(inst, "LONGITUDE", 
						Double.parseDouble(lon.getTextdata()), lon.getAttribute("uom"));
			}

			if (wellObj.hasPart("groundElevation")) {
				sub = wellObj.getPart("groundElevation");
				mid = Double.parseDouble(sub.getTextdata());
				uom = sub.getAttribute("uom");
				setDoubleAttribute(inst, "GROUND-LEVEL", mid, uom);
			}
			
			if (wellObj.hasPart("numApi"))
				setStringAttribute(inst, "API-NUMBER", wellObj.getPart("numApi").getTextdata());
			
			if (wellObj.hasPart("numLicense"))
				setStringAttribute(inst, "LICENSE-NUMBER", wellObj.getPart("numLicense").getTextdata());
			
			if (wellObj.hasPart("dtmPermanent"))
				setStringAttribute(inst, "DATUM", wellObj.getPart("dtmPermanent").getTextdata());
			
			// The DETAILS instance is parented to bo and added after it, so a successful call
			// returns both.
			inst.setParent(bo);
			results.add(inst);
		} catch (Exception e) {
			throw new MappingEngineException("Unable to create Detail Well Information Object", e);
		}

	}

}
