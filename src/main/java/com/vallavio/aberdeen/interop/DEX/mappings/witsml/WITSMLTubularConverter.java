/*
 * Converts one WITSML tubular element into DEX object instances and returns them as a set.
 * convertObject checks the input and the sink connection, then runs convertTubular, which finds or
 * makes the Bottom Hole Assembly business object and its BHA child instance, and then
 * convertTubularComponents, which adds one BHA_COMPONENTS instance per tubularComponent, each
 * parented to that BHA child. The inherited bo, inst and results fields are shared state: the
 * component pass reads the bo and inst that the first pass set, so the two passes must run in that
 * order. Field values are copied through convertComponentAttributes using the name-pair tables,
 * and any bitRecord also triggers convertBitRecord, which adds Bit Record objects to the same
 * results.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.ObjectModelException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Conversion of WITSML Tubular related objects to DEX
 * 
 * WITSML - V1.2.0
 * WITSML - V1.3.1
 */

public class WITSMLTubularConverter extends WITSMLConverter {

	/**
	 * Tubular element being converted. convertObject sets it and every helper reads it, including
	 * its uidWellbore attribute when a business object has to be made; reset clears it.
	 */
	private WITSMLDocumentPart tubularObj;

	public WITSMLTubularConverter() {
		tubularObj = null;
	}

    /**
     * Pairs of names: each even entry names a WITSML child element and the odd entry after it
     * names the DEX field it fills. convertComponentAttributes walks the array two entries at a
     * time, so the length must stay even.
     */
    private final String[] coreNames = {
    	    "len", "LENGTH",
    	    "od", "BODY_OD",
    	    "id", "BODY_ID",
    	    "numJointStand", "NUMBER_JOINTS",
    	    "wtPerLen", "APPROXIMATE_WEIGHT",
    	    "grade", "GRADE",
    	    "tensYield", "MIN_YIELD_STRESS",
    	    "stressFatig", "FATIGUE_ENDURANCE_LIMIT",
    	    "typeMaterial", "MATERIAL",
    	    "description", "ITEM",
    	    "numSerial", "SERIAL_NUMBER",
    	    "classService", "SERVICE_CLASS",
    	    "cfgConn", "PIN_BOX",
    	    "lenFishneck", "FISHNECK_LENGTH",
    	    "odFishneck", "FISHNECK_OD",
    	    "presCollapse", "COLLAPSE_RESISTANCE",
    	  };

    /**
     * Applied to only one chosen connection, so with several connections these diameter and thread
     * values all come from that one piece rather than from a mix.
     */
    private final String[] connectionNames = { 
	      "od", "CONNECTION_OD",
	      "id", "CONNECTION_ID",
	      "typeThread", "CONNECTION",
	      "sizeThread", "CONNECTION_SIZE",
	    };

	    /**
	     * Applied to every connection in turn, each write replacing the last; the per-connection
	     * values are summed separately and written back as the final TOOL_JOINT_LENGTH.
	     */
	    private final String[] connectionLengthNames = { 
    	      "len", "TOOL_JOINT_LENGTH"
    	    };

    /**
     * Written onto the BHA instance (inst), not the component, so the last component whose
     * bitRecord has numBit decides BIT_NUMBER there.
     */
    private final String[] bitNames = { 
	      "numBit", "BIT_NUMBER"
	    };

    private final String[] jarNames = { 
	      "forUpSet", "JAR_UP_SET_FORCE",
	      "forDownSet", "JAR_DOWN_SET_FORCE",
	      "forUpTrip", "JAR_UP_TRIP_FORCE",
	      "forDownTrip", "JAR_DOWN_TRIP_FORCE",
	      "forPmpOpen", "JAR_PUMP_OPEN_FORCE",
	      "forSealFric", "JAR_SEAL_FRICTION_FORCE",
	    };

    private final String[] mwdNames = { 
		       "flowrateMn", "MWD_FLOW_RATE_1",
		       "flowrateMx", "MWD_FLOW_RATE_2"
		      };

    /**
     * Shares both flow rate fields with mwdNames; motor is applied after mwdTool, so a component
     * with both keeps the motor values.
     */
    private final String[] motorNames = { 
		       "flowrateMn", "MWD_FLOW_RATE_1",
		       "flowrateMx", "MWD_FLOW_RATE_2",
		       "bendSettingsMn", "STEERING_TOOL_BEND_ANGLE",
		       "bendSettingsMx", "STEERING_TOOL_REF_ANGLE",
		       "offsetTool", "STEERING_TOOL_OFFSET"
		      };

    private final String[] stabiliserNames = { 
  		       "lenBlade", "STAB_BLADE_LENGTH",
  		       "odBladeMx", "STAB_BLADE_OD"
  		      };

    /**
     * These DEX names are fields of the BITS child of the Bit Record object; convertBitRecord
     * applies the table to the whole bitRecord element.
     */
    private final String[] bitRecordNames = { 
		      "numBit", "BIT-NUMBER",
		      "diaBit", "SIZE",
		      "manufacturer", "MANUFACTURER",
		      "typeBit", "TYPE",
		      "cost", "BIT-COST",
		      "codeIADC", "IADC-CODE",
		      "condFinalInner", "CONDITION-INNER",
		      "condFinalOuter", "CONDITION-OUTER",
		      "condFinalDull", "CONDITION-DULL",
		      "condFinalLocation", "CONDITION-LOCATION",
		      "condFinalBearing", "CONDITION-BEARING",
		      "condFinalGauge", "CONDITION-GAUGE",
		      "condFinalOther", "CONDITION-OTHER",
		      "condFinalReason", "CONDITION-REASON",
		      "areaNozzleFlow", "FLOW-AREA",
		      "drive", "DRIVE",
		      "bitClass", "CLASS",
		      "model", "COMMENTS"
	};

    /**
     * Project WITSML object fields onto DEX object Fields
     * May use a table of Field Names
     * 
     * @param witsmlObject The recordset to project
     * @param partitionKey The partition to use 
     */
	public Collection convertObject(Object witsmlObject, Object partitionKey) 
			throws MappingEngineException {

		// A null input, an object that is not a WITSMLDocumentPart (the cast fails) and an element
		// not named tubular all end in the same "No object to convert" error.
		try {
			tubularObj = (WITSMLDocumentPart)witsmlObject;
			if (tubularObj == null || !tubularObj.getName().equals("tubular"))
				throw new Exception();
		} catch (Exception $ex) {
			throw new MappingEngineException("No object to convert");
		}
		// Checked only after the input is accepted, so a bad input reports the mapping error
		// first; an unready sink fails with IllegalArgumentException rather than
		// MappingEngineException.
		if (dexConn == null || dexConn.getFileData() == null)
			throw new IllegalArgumentException(
					"Sink repository is not ready !!");
		super.convertObject(witsmlObject, partitionKey);

		// A new set on every call, so objects from an earlier conversion are not returned again.
		results = new HashSet();

		// Must run before the component pass, which reads the bo and inst fields set here.
		convertTubular();

		convertTubularComponents();

		return results;
	}
	
	private void convertTubular() throws MappingEngineException {

		try {
			// Any failure to find an existing Bottom Hole Assembly falls through to making one
			// keyed by the tubular's uidWellbore attribute; either way the object is added to
			// results.
			bo = findBusinessObject("Bottom Hole Assembly", true);
		} catch (Exception $e) {
			bo = makeBusinessObject("Bottom Hole Assembly", tubularObj.getAttribute("uidWellbore")); 
		}
		results.add(bo);

		try {
			ObjectDescription parentDesc = bo.getObjectDescription();
			ObjectDescription objDesc = parentDesc.getChild("BHA");
			inst = new ObjectInstance(objDesc);
			// nameTubularAssy takes priority over name; with neither present, NAME stays unset.
			if (tubularObj.hasPart("nameTubularAssy"))
				inst.setAttribute("NAME", tubularObj.getPart("nameTubularAssy").getTextdata());
			else if (tubularObj.hasPart("name"))
				inst.setAttribute("NAME", tubularObj.getPart("name").getTextdata());
			if (tubularObj.hasPart("commonData")) {
				WITSMLDocumentPart sub = tubularObj.getPart("commonData");
				if (sub.hasPart("comments"))
					inst.setAttribute("COMMENTS",sub.getPart("comments").getTextdata()); 
			}
			if (tubularObj.hasPart("diaHoleAssy")) { 
				WITSMLDocumentPart sub = tubularObj.getPart("diaHoleAssy");
				// Blank or non-numeric text throws NumberFormatException, which the catch below
				// wraps as the Bottom Hole Assembly error.
				double mid = Double.parseDouble(sub.getTextdata());
				String uom = sub.getAttribute("uom");
				setDoubleAttribute(inst, "MIN_STRING_ID", mid, uom);
			}
			inst.setParent(bo);
			results.add(inst);
		} catch (Exception e) {
			throw new MappingEngineException("Unable to create Bottom Hole Assembly Object", e);
		}

	}

	private String determineType(String witsmlTypeIn) {

		// The source key depends on isWITSML12, so one WITSML type can map differently for 1.2.0
		// and 1.3.1 input. A missing mapping falls back to the DEX default for TubularType; null
		// comes back only when that default is missing too.
		String type = TypeMap.getMapping(
				"TubularType", "DEX", (isWITSML12 ? "WITSML.120" : "WITSML.131"), witsmlTypeIn);
		if (type == null) {
			type = TypeMap.getMappingDefault("TubularType", "DEX");
		}
		return type;
	}

	private void convertTubularComponents() throws MappingEngineException {

		Collection components = null;
		// Any exception from getParts is swallowed, so it and an empty collection both end in the
		// single "No tubular components found!" error.
		try { // force an exception if not present
			components = (Collection)tubularObj.getParts("tubularComponent");
		} catch (Exception e) {}

		if (components == null || components.size() == 0)
			throw new MappingEngineException(
					"No tubular components found!");

		Iterator c = components.iterator();
		WITSMLDocumentPart component;

		// These lookups sit outside the try, so a failure here is not wrapped in the component
		// error message.
		ObjectDescription parentDesc = bo.getObjectDescription();
		parentDesc = parentDesc.getChild("BHA");
		try {
			ObjectDescription objDesc = parentDesc.getChild("BHA_COMPONENTS");
			while (c.hasNext()) {
				component = (WITSMLDocumentPart) c.next();
				ObjectInstance compDe = new ObjectInstance(objDesc);
				String witsmlType, type;
				// Without typeTubularComp, SECTION_TYPE and COMPONENT_TYPE are both left unset.
				if (component.hasPart("typeTubularComp")) {
					witsmlType = component.getPart("typeTubularComp").getTextdata();
					type = determineType(witsmlType);
					// Reached only when neither the version mapping nor the default exists; the
					// raw WITSML type then fills both fields.
					if (type == null) {
						setStringAttribute(compDe, "SECTION_TYPE", witsmlType);
						setStringAttribute(compDe, "COMPONENT_TYPE", witsmlType);
					} else {
						// A mapped value carries section and component type split at the first
						// comma: "A, B" gives section "A" and component "B", and "A, B, C" gives
						// component "B, C". With no comma the whole value fills both.
						int ix = type.indexOf(',');
						if (ix != -1) { 
							setStringAttribute(compDe, "SECTION_TYPE", type.substring(0, ix).trim());
							setStringAttribute(compDe, "COMPONENT_TYPE", type.substring(ix + 1).trim());
						} else {
							setStringAttribute(compDe, "SECTION_TYPE", type);
							setStringAttribute(compDe, "COMPONENT_TYPE", type);
						}

					}
				}
				convertComponentAttributes(component, compDe, coreNames);

				if (component.hasPart("connection")) {
					Collection connectionPieces = component.getParts("connection");
					Iterator it = connectionPieces.iterator();
					WITSMLDocumentPart connection, botPiece, topPiece, bothPiece;
					botPiece = topPiece = bothPiece = null;
					// Sum of the lengths of those connections that carry a len element.
					double totalLen = 0;
					while (it.hasNext()) {
						connection = (WITSMLDocumentPart)it.next();
						// A missing position, or one other than top, bottom or both, leaves the
						// connection unclassified; a later piece with the same position replaces
						// an earlier one.
						if (connection.hasPart("position")) {
							witsmlType = connection.getPart("position").getTextdata();
							if (witsmlType.equalsIgnoreCase("top"))
								topPiece = connection;
							else if (witsmlType.equalsIgnoreCase("bottom"))
								botPiece = connection;
							else if (witsmlType.equalsIgnoreCase("both"))
								bothPiece = connection;
						}
						convertComponentAttributes(connection, compDe, connectionLengthNames);
						// Reads back the value just written; the hasPart check stops a value left
						// by an earlier connection from being counted twice. Example: lengths 0.5
						// and 0.7 give totalLen 1.2.
						Double len = (Double)compDe.getAttribute("TOOL_JOINT_LENGTH");
						if (len != null && connection.hasPart("len")) {
							totalLen += len.doubleValue(); 
						}
					}
					// Dimensions and thread come from the bottom piece, else the both piece, else
					// the top piece, else the first connection in the collection.
					if (botPiece != null)
						convertComponentAttributes(botPiece, compDe, connectionNames);
					else if (bothPiece != null)
						convertComponentAttributes(bothPiece, compDe, connectionNames);
					else if (topPiece != null)
						convertComponentAttributes(topPiece, compDe, connectionNames);
					else
						convertComponentAttributes((WITSMLDocumentPart)connectionPieces.iterator().next(), compDe, connectionNames);
					// If the sum is not positive, the field keeps whatever the loop last wrote, or
					// stays unset when no connection had len.
					if (totalLen > 0)
						compDe.setAttribute("TOOL_JOINT_LENGTH", new Double(totalLen));
				}

				// A bitRecord puts BIT_NUMBER on the BHA instance and, through convertBitRecord,
				// adds a separate Bit Record object with its own BITS line.
				if (component.hasPart("bitRecord")) {
					WITSMLDocumentPart bitRecord = component.getPart("bitRecord");
					convertComponentAttributes(bitRecord, inst, bitNames);
					convertBitRecord(bitRecord);
				}

				if (component.hasPart("jar"))
					convertComponentAttributes(component.getPart("jar"), compDe, jarNames);
				
				if (component.hasPart("mwdTool"))
					convertComponentAttributes(component.getPart("mwdTool"), compDe, mwdNames);

				if (component.hasPart("motor"))
					convertComponentAttributes(component.getPart("motor"), compDe, motorNames);

				if (component.hasPart("stabilizer"))
					convertComponentAttributes(component.getPart("stabilizer"), compDe, stabiliserNames);

				// Each component is parented to the BHA child instance, not to the business
				// object.
				compDe.setParent(inst);
				results.add(compDe);
			}
		} catch (Exception e) {
			throw new MappingEngineException(
					"Unable to create Bottom Hole Assembly Component Objects", e);
		}

	}

	/**
	 * Builds one BITS instance from a bitRecord element under a found-or-made Bit Record business
	 * object. nbr's parent is read as the tubular component, and its numSerial becomes
	 * SERIAL-NUMBER.
	 */
	private void convertBitRecord(WITSMLDocumentPart nbr) 
	throws MappingEngineException {

		ObjectInstance newBitLineItem = null; 
		try {
			// Same find-or-make pattern as the Bottom Hole Assembly, again keyed on the tubular's
			// uidWellbore.
			newBitLineItem = findBusinessObject("Bit Record", true);
		} catch (Exception $e) {
			newBitLineItem = makeBusinessObject("Bit Record", tubularObj.getAttribute("uidWellbore")); 
		}
		results.add(newBitLineItem);

		ObjectInstance objMe;
		try {
			ObjectDescription parentDesc = newBitLineItem.getObjectDescription();
			ObjectDescription objDesc = parentDesc.getChild("BITS");
			objMe = new ObjectInstance(objDesc);
			
			convertComponentAttributes(nbr, objMe, bitRecordNames);

			// The table above maps the amount of cost; only its currency attribute is added here.
			if (nbr.hasPart("cost"))
				setStringAttribute(objMe, "CURRENCY", nbr.getPart("cost").getAttribute("currency"));
			
			if (nbr.getParent().hasPart("numSerial"))
				setStringAttribute(objMe, "SERIAL-NUMBER", nbr.getParent().getPart("numSerial").getTextdata());

			// nozzles
			Collection nozzles = null;
			try {
				nozzles = (Collection)nbr.getParts("nozzle");
			} catch (Exception e) {}
			if (nozzles != null) {
				Iterator n = nozzles.iterator();
				WITSMLDocumentPart nozzle;
				// Ten slots; slot i becomes field NOZZLE-(i+1).
				WITSMLDocumentPart[] nozzleSet = new WITSMLDocumentPart[10];
				int nzlSetIx = 0;
				boolean indexError = false;
				while (n.hasNext()) {
					nozzle = (WITSMLDocumentPart)n.next();
					// Nozzles without index fill slots in document order from slot 0 and stop
					// after ten. The first indexed nozzle switches to index placement with offset
					// -1, so indices are treated as 1-based and index 1 lands in slot 0.
					if (nozzle.hasPart("index")) {
						if (!indexError) {
							indexError = true; 
							nzlSetIx = -1;
						}
						int ix = (Integer.parseInt(nozzle.getPart("index").getTextdata())); 
						// Example: indices 1, 2, 0 first land in slots 0 and 1; index 0 then moves
						// them to slots 1 and 2 and takes slot 0 itself. Whatever held slot 9 is
						// lost in the shift.
						if (ix == 0 && nzlSetIx == -1) {
							// indices turned out to be zero based: shift the stored nozzles up by one
							nzlSetIx = 0;
							for (int i = 8; i >= 0; i--) {
								nozzleSet[i + 1] = nozzleSet[i];
							}
							nozzleSet[0] = null;
						}
						// A computed slot of exactly 10 is skipped. Any other slot outside 0 to 9
						// raises an array index exception, which the outer catch reports as the
						// Bit Record error.
						if (ix + nzlSetIx == 10)
							continue;
						nozzleSet[ix + nzlSetIx] = nozzle;
					}
					else {
						// nzlSetIx is the next free slot here only while no indexed nozzle has
						// been seen.
						nozzleSet[nzlSetIx] = nozzle;
						if (++nzlSetIx == 10)
							break;
					}
				}
				for (int i = 0; i < 10; i++) {
					// Empty slots and nozzles without diaNozzle produce no field, so nozzle
					// numbers follow slot position, not how many nozzles were found.
					if (nozzleSet[i] != null && nozzleSet[i].hasPart("diaNozzle")) {
						WITSMLDocumentPart sub = nozzleSet[i].getPart("diaNozzle");
						double mid = Double.parseDouble(sub.getTextdata());
						String uom = sub.getAttribute("uom");
						setDoubleAttribute(objMe, "NOZZLE-" + (i+1), 
								 mid, uom);
					}
				}
			}

			objMe.setParent(newBitLineItem);
			results.add(objMe);
		} catch (Exception e) {
			throw new MappingEngineException("Unable to create Bit Record Object", e);
		}

	}

	/**
	 * Copies each listed WITSML child of obj that exists into objMe, parsing its text by the JDBC
	 * type of the target DEX field: integers as Long, decimals as double with the element's uom
	 * passed to setDoubleAttribute, text unchanged. Empty text gives 0 for numeric types,
	 * non-numeric text throws NumberFormatException, and any other field type throws
	 * MappingEngineException. Absent children leave their fields untouched.
	 */
	private void convertComponentAttributes (WITSMLDocumentPart obj, 
			ObjectInstance objMe, String[] attMatrix) 
			throws Exception, ObjectModelException, MappingEngineException  {

		FieldDescription fd;
		double mid;
		String uom;
		WITSMLDocumentPart sub;
		String value;
		int fieldType = 0;
		ObjectDescription parentDesc = objMe.getObjectDescription();

		for (int i = 0; i < attMatrix.length; i += 2){
			if (obj.hasPart(attMatrix[i])) {
				// The type is looked up on objMe's own description, so every DEX name in attMatrix
				// must be a field of that object.
				fd = parentDesc.getFieldDescription(attMatrix[i + 1]);
				fieldType = fd.getType();
				switch (fieldType) {
					case java.sql.Types.SMALLINT: 
					case java.sql.Types.BIGINT:
					case java.sql.Types.TINYINT: 
					case java.sql.Types.INTEGER:
						value = obj.getPart(attMatrix[i]).getTextdata();
						if (value.length() > 0) {
							objMe.setAttribute(attMatrix[i + 1], Long.valueOf(value)); 
						} else
							objMe.setAttribute(attMatrix[i + 1], new Long(0)); 
						continue;
					case java.sql.Types.FLOAT: 
					case java.sql.Types.DOUBLE: 
					case java.sql.Types.REAL:
					case java.sql.Types.NUMERIC: 
					case java.sql.Types.DECIMAL:  
						sub = obj.getPart(attMatrix[i]);
						uom = sub.getAttribute("uom");
						value = sub.getTextdata();
						if (value.length() > 0) {
							mid = Double.parseDouble(value);
							setDoubleAttribute(objMe, attMatrix[i + 1], mid, uom);
						} else
							setDoubleAttribute(objMe, attMatrix[i + 1], 0, uom);
						continue;
					case java.sql.Types.CHAR: 
					case java.sql.Types.VARCHAR:
					case java.sql.Types.LONGVARCHAR:
						value = obj.getPart(attMatrix[i]).getTextdata();
						setStringAttribute(objMe, attMatrix[i + 1], value);
						continue;
					default:
						throw new MappingEngineException("Unsupported DEX type: " + fieldType);
				}
			}
		}
	}			
	
	/**
	 * Clears the tubular element after the superclass reset, so a reused converter keeps no
	 * reference to its last input.
	 */
	public void reset(ObjectMappingEngine engine) {
		super.reset(engine);
		tubularObj = null;
	}

}
