/*
 * Converts a DEX bottom hole assembly into a WITSML "tubulars" document. The document holds one
 * "tubular" header and one "tubularComponent" per BHA_COMPONENTS child. convertObject runs the
 * base conversion first, then convertBHA, then convertBHAComponents. The order matters because
 * convertBHA assigns the shared witsml node that the component step appends to. Each component's
 * fields come from triplet tables of WITSML name, DEX attribute and target unit. Output differs
 * between WITSML 1.2.0 and 1.3.1 in uid attribute names, the name element, the connection position
 * case and whether sequence numbers are written.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.sql.Types;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class BHAConverter extends DEXConverter{


	private static final String BO_BHA                = "Bottom Hole Assembly";
	private static final String INST_BHA               = "BHA";
	
	
	
	/**
	 * Set from uidWell only while still null, so it keeps its value across conversions until reset
	 * clears it.
	 */
	private String uidWellbore 		= null;
	/**
	 * Assembly name taken from NAME, then BHA_NUMBER, then an empty string, so it is never null
	 * after extractUids.
	 */
	private String uidTubular 	= null;

	
	
	
	/**
	 * Triplets of WITSML element name, DEX attribute name and target unit
	 * (<b>null</b> when the value is copied without unit conversion).
	 */
	private final String[]connectionNames = new String[] {
		"od"                        ,"CONNECTION_OD","mm"
		,"id"                       ,"CONNECTION_ID","mm"
		,"len"   					,"TOOL_JOINT_LENGTH","m"
		,"typeThread"   			,"CONNECTION",null
		,"sizeThread"				,"CONNECTION_SIZE","in"
	};
	
	/**
	 * Same triplet layout as connectionNames; every jar force is converted to newtons.
	 */
	private final String[]jarNames = new String[] {
		"forUpSet"                    ,"JAR_UP_SET_FORCE","N"
		,"forDownSet"                   ,"JAR_DOWN_SET_FORCE","N"
		,"forUpTrip"   					,"JAR_UP_TRIP_FORCE","N"
		,"forDownTrip"   				,"JAR_DOWN_TRIP_FORCE","N"
		,"forPmpOpen"					,"JAR_PUMP_OPEN_FORCE","N"
		,"forSealFric"					,"JAR_SEAL_FRICTION_FORCE","N"
	};
	private final String[]motorNames = new String[] {
			"bendSettingsMn"                    ,"STEERING_TOOL_BEND_ANGLE","dega"
			,"bendSettingsMx"                   ,"STEERING_TOOL_REF_ANGLE","dega"
			,"offsetTool"   					,"STEERING_TOOL_OFFSET","m"
		};
	private final String[]mwdNames = new String[] {
			"flowrateMn"                    ,"MWD_FLOW_RATE_1","m3/s"
			,"flowrateMx"                   ,"MWD_FLOW_RATE_2","m3/s"
		};
	private final String[]stabiliserNames = new String[] {
			"lenBlade"                    ,"STAB_BLADE_LENGTH","m"
			,"odBladeMx"                   ,"STAB_BLADE_OD","mm"
		};

	
	
	/**
	 * Written straight into each tubularComponent; entries with a null unit, such as counts and
	 * text, are copied without conversion.
	 */
	private final String[]coreNames = new String[] {
		 "len"                    ,"LENGTH","m"
		,"od"                        ,"BODY_OD","mm"
		,"id"                       ,"BODY_ID","mm"
		,"numJointStand"   					,"NUMBER_JOINTS",null
		,"wtPerLen"   			,"APPROXIMATE_WEIGHT","kg"
		,"grade"							,"GRADE",null
		,"tensYield"						,"MIN_YIELD_STRESS","Pa"
		,"stressFatig"						,"FATIGUE_ENDURANCE_LIMIT","Pa"
		,"typeMaterial"						,"MATERIAL",null
		,"description"						,"ITEM",null
		,"numSerial"						,"SERIAL_NUMBER",null
		,"classService"						,"SERVICE_CLASS",null
		,"cfgConn"							,"PIN_BOX",null
		,"lenFishneck"							,"FISHNECK_LENGTH","m"
		,"odFishneck"							,"FISHNECK_OD","mm"
		,"presCollapse"						,"COLLAPSE_RESISTANCE","Pa"
	};
	
	
	

	
	@Override
	public final String getBusinessObjectName(){
		return BO_BHA;
	}
	
	@Override
	public final String getInstanceObjectName(){
		return INST_BHA;
	}
	
	/**
	 * Returns the base collection with the assembly document added by convertBHA.
	 */
	@Override
	public synchronized Collection convertObject(final Object source, final Object key)throws MappingEngineException{
		Collection ret = super.convertObject(source, key);
		convertBHA(ret);
		convertBHAComponents(ret);
		return ret;
	}

	
	@Override
	protected void extractUids(){
		super.extractUids();
		if (uidWellbore == null)
			uidWellbore = uidWell;
		uidTubular = (String)dex.getAttribute("NAME");
		if (uidTubular == null)
			uidTubular = (String)dex.getAttribute("BHA_NUMBER");
		if (uidTubular == null)
			uidTubular = "";
	}
	
	
	private void convertBHA(Collection coll)throws MappingEngineException{
		try{
			// Stored in the inherited witsml field so that convertBHAComponents adds components
			// under this tubular rather than under the outer wrapper.
			witsml = new WITSMLDocumentPart("tubular");
			WITSMLDocumentPart ret = new WITSMLDocumentPart("tubulars");
			ret.addPart(witsml);
			witsml.setAttribute("uidWell", uidWell);
			witsml.setAttribute("uidWellbore", uidWellbore);
			// Under 1.2.0 the assembly uid goes in uidTubularAssy together with uidSource; under
			// 1.3.1 it goes in a plain uid attribute.
			if (is120){
				witsml.setAttribute("uidTubularAssy", uidTubular);
				witsml.setAttribute("uidSource", uidSource);
			}else if (is131){
				witsml.setAttribute("uid", uidTubular);
			}
			witsml.addPart(new WITSMLDocumentPart("nameWell", uidWell));
			witsml.addPart(new WITSMLDocumentPart("nameWellbore", uidWellbore));
			if (is120)
				witsml.addPart(new WITSMLDocumentPart("nameTubularAssy", uidTubular));
			else if (is131)
				witsml.addPart(new WITSMLDocumentPart("name", uidTubular));
			String type = null;
			String purpose = (String)dex.getAttribute("PURPOSE");
			//DEX mapping to the WITSML tubular assembly type
			String vers = is131 ? "WITSML.131" : "WITSML.120";
			if (purpose != null)
				type = TypeMap.getMapping("TubularAssemblyType", vers, "DEX", purpose);
			if (purpose == null)
				type = TypeMap.getMappingDefault("TubularAssemblyType", vers);
			witsml.addPart(new WITSMLDocumentPart("typeTubularAssy", type));
			//common data
			WITSMLDocumentPart cmdata = new WITSMLDocumentPart("commonData");
			witsml.addPart(cmdata);
			if (modDate != null)
				cmdata.addPart(new WITSMLDocumentPart("dTimLastChange", WITSMLTools.getWITSMLDate(modDate)));
			// DESCRIPTION and COMMENTS are joined with a newline only when both are present; if
			// both are missing, no comments element is written.
			StringBuffer cmt = new StringBuffer();
			String tmp = (String)dex.getAttribute("DESCRIPTION");
			if (tmp != null)
				cmt.append(tmp);
			tmp = (String)dex.getAttribute("COMMENTS");
			if (tmp != null){
				if (cmt.length() > 0)
					cmt.append("\n");
				cmt.append(tmp);
			}
			if (cmt.length() > 0)
				cmdata.addPart(new WITSMLDocumentPart("comments", cmt.toString()));
			coll.add(ret);
		}catch (final Exception e){
			throw new MappingEngineException("Failed to convert BHA", e);
		}
	}
	
	
	private void convertBHAComponents(Collection coll)throws MappingEngineException{
		try{
			ObjectDescription comp = dex.getObjectDescription().getChild("BHA_COMPONENTS");
			// Kept apart from witsml's children so that only components are numbered in the
			// sequence pass; the initial capacity is just the child count.
			Vector<WITSMLDocumentPart> mylist = new Vector<WITSMLDocumentPart>(dex.getChildCount());
			// 1 means components are numbered top-down; it switches to 0 once, under 1.3.1, when a
			// bit-like component appears after the first one, and it never switches back within a
			// call.
			int dir = 1;
			Iterator itor = dex.getChildIterator();
			while (itor.hasNext()){
				ObjectInstance inst = (ObjectInstance)itor.next(); 
				// Compares by reference, so only children whose description is the same
				// BHA_COMPONENTS object are converted.
				if (inst.getObjectDescription() != comp)
					continue;
				//witsml node
				WITSMLDocumentPart witemp = new WITSMLDocumentPart("tubularComponent");
				String ctp = determineComponentType(inst);
				
				//if this is the bit or has bit in the name and this is not the first "component" then this is inverted
				if (is131 && typeIsBit(inst) && mylist.size() != 0)
					dir = 0;
				
				witemp.addPart(new WITSMLDocumentPart("typeTubularComp", ctp));
				convertComponentAttributes(inst, witemp, coreNames);
				// The connection node is created only if at least one connection attribute is
				// present, so components without connection data get no empty node.
				if (dexAttributesAvailable(inst, connectionNames)){
					WITSMLDocumentPart temp = new WITSMLDocumentPart("connection");
					temp.addPart(new WITSMLDocumentPart("position", is131 ? "bottom" : "Bottom"));
					convertComponentAttributes(inst, temp, connectionNames);
					// Runs after unit conversion, so a 0.4 m tool joint length is written as 0.2.
					if (temp.hasPart("len")){ //halve the DEX tool joint length
						WITSMLDocumentPart len = temp.getPart("len");
						len.setTextdata(Double.toString(Double.parseDouble(len.getTextdata()) / 2.0));
					}
					witemp.addPart(temp);
				}
				//now see about custom nodes
				if (ctp.equalsIgnoreCase("jar") && dexAttributesAvailable(inst, jarNames)){
					WITSMLDocumentPart temp = new WITSMLDocumentPart("jar");
					convertComponentAttributes(inst, temp, jarNames);
					witemp.addPart(temp);
				}
				if (ctp.equalsIgnoreCase("motor") && dexAttributesAvailable(inst, motorNames)){
					WITSMLDocumentPart temp = new WITSMLDocumentPart("motor");
					convertComponentAttributes(inst, temp, motorNames);
					// The motor node also receives the flow rate fields from mwdNames when they
					// are present.
					convertComponentAttributes(inst, temp, mwdNames);
					witemp.addPart(temp);
				}else if ((ctp.equalsIgnoreCase("LWDTool") || ctp.equalsIgnoreCase("logging while drilling tool")) && dexAttributesAvailable(inst, mwdNames)){
					WITSMLDocumentPart temp = new WITSMLDocumentPart("mwdTool");
					convertComponentAttributes(inst, temp, mwdNames);
					witemp.addPart(temp);
				}
				if (ctp.equalsIgnoreCase("stabilizer") && dexAttributesAvailable(inst, stabiliserNames)){
					WITSMLDocumentPart temp = new WITSMLDocumentPart("stabilizer");
					convertComponentAttributes(inst, temp, stabiliserNames);
					witemp.addPart(temp);
				}
				//add the temp variable to the witsml part block
				witsml.addPart(witemp);
				mylist.add(witemp);
			}
			//sequence order
			if (is131){
				int len = mylist.size();
				int sl = 0;
				for (int i = 0; i < len; i++){
					WITSMLDocumentPart part = mylist.get(i);
					sl = (dir == 0) ? (len - i) : (i+1);
					part.addPart(new WITSMLDocumentPart("sequence", Integer.toString(sl)));
				}
			}
		}catch (final Exception e){
			throw new MappingEngineException("Failed to convert BHA_COMPONENTS", e);
		}
	}
	/**
	 * determine the component type and perform a type mapping from DEX
	 */
	private String determineComponentType(ObjectInstance inst){
		// Falls back in this order: the combined key "section,component", the section type alone,
		// the component type alone, then the default TubularType.
		String sectype = inst.getAttributeAsString("SECTION_TYPE");
		String comtype = inst.getAttributeAsString("COMPONENT_TYPE");
		String type = null;
		String vers = is131 ? "WITSML.131" : "WITSML.120";
		if (sectype != null && comtype != null)
			type = TypeMap.getMapping("TubularType", vers, "DEX", sectype + "," + comtype);
		if (type == null && sectype != null)
			type = TypeMap.getMapping("TubularType", vers, "DEX", sectype);
		if (type == null && comtype != null)
			type = TypeMap.getMapping("TubularType", vers, "DEX", comtype);
		if (type == null)
			type = TypeMap.getMappingDefault("TubularType", vers);
		return type;
	}
	/**
	 * checks attributes SECTION_TYPE and COMPONENT_TYPE for the word "BIT" in any case
	 * @return <b>true</b> if the word "BIT" is found, <b>false</b> otherwise
	 */
	private final boolean typeIsBit(ObjectInstance inst){
		// Uses a case-insensitive substring test, so any value containing BIT anywhere matches.
		String type = inst.getAttributeAsString("SECTION_TYPE");
		if (type != null && type.toUpperCase().contains("BIT"))
			return true;
		type = inst.getAttributeAsString("COMPONENT_TYPE");
		if (type != null && type.toUpperCase().contains("BIT"))
			return true;
		return false;
	}
	
	
	
	/**
	 * Walks names in steps of three and appends one child to dest per present attribute;
	 * attributes that are absent are skipped silently.
	 */
	private void convertComponentAttributes(ObjectInstance source, WITSMLDocumentPart dest, String names[])throws Exception{
		ObjectDescription osrc = source.getObjectDescription();
		DEXToWITSMLEngine eng = (DEXToWITSMLEngine)engine;
		int len = names.length;
		for (int i = 0; i < len; i += 3){
			final String dstname = names[i];
			final String srcname = names[i + 1];
			final String format = names[i + 2];
			Object tmp = source.getAttribute(srcname);
			if (tmp == null)
				continue;
			
			final FieldDescription fld = osrc.getFieldDescription(srcname);
			final boolean isUnit = format != null;
			WITSMLDocumentPart part = null;
			// The part type is chosen from the DEX field's SQL type, not from the runtime value.
			switch (fld.getType()){
				case (Types.BIGINT):
				case (Types.INTEGER):
				case (Types.SMALLINT):
				case (Types.TINYINT):
						part = new WITSMLDocumentPart(dstname);
						part.setTextdata(tmp.toString());
						break;
				case (Types.CHAR):
				case (Types.LONGVARCHAR):
				case (Types.VARCHAR):
						part = new WITSMLDocumentPart(dstname);
						part.setTextdata((String)tmp);
						break;
				case (Types.DECIMAL):
				case (Types.FLOAT):
				case (Types.DOUBLE):
				case (Types.REAL):
				case (Types.NUMERIC):
					part = new WITSMLDocumentPart(dstname);
					// Floating types are read as Double and converted from the field's own unit to
					// the table's unit, which is then written as uom.
					Double dbl = (Double)tmp;
					if (isUnit){
						double dbl2 = dbl;
						part.setTextdata(Double.toString(eng.getUnitConverter(fld.getUnit(), format).convertValue(dbl2)));
						part.setAttribute("uom", format);
					}else
						part.setTextdata(dbl.toString());
					break;
				default:
					// Any other field type aborts the whole component conversion, and the caller
					// wraps the error in a MappingEngineException.
					throw new MappingEngineException("Unsupported DEX type: " + fld.getType());
			}
			dest.addPart(part);
		}
	}
	
	
	
	/**
	 * Returns true as soon as any DEX attribute in the table is non-null; this parameter shadows
	 * the dex field.
	 */
	private boolean dexAttributesAvailable(ObjectInstance dex, String names[]){
		int len = names.length;
		for (int i = 0; i < len; i += 3){
			Object tmp = dex.getAttribute(names[i+1]);
			if (tmp != null)
				return true;
		}
		return false;
	}
	
	
	
	/**
	 * Clears the per-assembly uids so that the next conversion derives them again.
	 */
	@Override
	public void reset(final ObjectMappingEngine newEngine){
		super.reset(newEngine);
		uidWellbore = null;
		uidTubular = null;
	}
}
