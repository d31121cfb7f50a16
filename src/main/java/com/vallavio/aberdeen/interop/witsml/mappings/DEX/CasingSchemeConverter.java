/*
 * Converts DEX casing scheme data into a WITSML "wbGeometrys" document holding a single wbGeometry
 * with a fixed name. Every sibling of the current instance whose description is named SCHEME
 * becomes one wbGeometrySection, so a single conversion covers all schemes under the same parent.
 * Each section gets a mapped hole/casing type and up to four depth and diameter values converted
 * to metres. The 1.2.0 and 1.3.1 variants differ only in uid attribute names and the name element.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.Iterator;

public final class CasingSchemeConverter extends DEXConverter{
	
	private static final String BO_CS		= "Casing Scheme";
	private static final String INST_CS		= "SCHEME";
	
	
	
	
	/**
	 * Always equal to uidWell after extractUids.
	 */
	private String uidWellbore = null;
	/**
	 * Fixed to the same constant for every conversion, so each well yields one geometry with that
	 * uid.
	 */
	private String uidGeometry = null;

	
	/**
	 <table>
	 	<tr><th>WITSML attribute</th><th>DEX attribute</th><th>WITSML unit</th></tr>
	 	<tr><td>mdTop</td><td>TOP-MEASURED-DEPTH</td><td>m</td></tr>
	 	<tr><td>mdBottom</td><td>SHOE-MEASURED-DEPTH</td><td>m</td></tr>
	 	<tr><td>odSection</td><td>NOMINAL-OD</td><td>m</td></tr>
	 	<tr><td>diaDrift</td><td>HOLESIZE</td><td>m</td></tr>
	 </table>
	 */
	private final String[]schemeNames = new String[] {
			"mdTop"                        ,"TOP-MEASURED-DEPTH","m"
			,"mdBottom"                     ,"SHOE-MEASURED-DEPTH","m"
			
			,"odSection"                    ,"NOMINAL-OD","m"
			,"diaDrift"                   ,"HOLESIZE","m"
		};

	

	@Override
	public String getBusinessObjectName(){
		return BO_CS;
	}
	
	@Override
	public String getInstanceObjectName(){
		return INST_CS;
	}
	
	
	
	@Override
	public synchronized Collection convertObject(final Object source, final Object key)throws MappingEngineException{
		// Returns the base collection with the geometry document appended.
		Collection ret = super.convertObject(source, key);
		convertCasingScheme(ret);
		return ret;
	}

	
	@Override
	protected void extractUids(){
		super.extractUids();
		uidWellbore = uidWell;
		uidGeometry = "DEX Casing Scheme";
	}
	
	
	/**
	 * Any failure, including a non-Double value in a scheme field, is rethrown as a
	 * MappingEngineException.
	 */
	private void convertCasingScheme(Collection coll)throws MappingEngineException{
		final DEXToWITSMLEngine eng = (DEXToWITSMLEngine)engine;
		try{
			witsml = new WITSMLDocumentPart("wbGeometry");
			WITSMLDocumentPart base = new WITSMLDocumentPart("wbGeometrys");
			base.addPart(witsml);
			witsml.setAttribute("uidWell", uidWell);
			witsml.setAttribute("uidWellbore", uidWellbore);
			if (is120){
				witsml.setAttribute("uidWbGeometry", uidGeometry);
				witsml.setAttribute("uidSource",   uidSource);
			}else if (is131)
				witsml.setAttribute("uid", uidGeometry);
			
			//make sure the reference attributes were added
			witsml.addPart(new WITSMLDocumentPart("nameWell", uidWell));
			witsml.addPart(new WITSMLDocumentPart("nameWellbore", uidWellbore));
			if (is120)
				witsml.addPart(new WITSMLDocumentPart("nameWbGeometry", uidGeometry));
			else if (is131)
				witsml.addPart(new WITSMLDocumentPart("name", uidGeometry));
			
			//every SCHEME sibling becomes a geometry section
			Iterator itor = dex.getParent().getChildIterator();
			// Counts only SCHEME siblings, so section uids run DEX#0, DEX#1 and so on without
			// gaps, in iteration order.
			int iterator = 0;
			while (itor.hasNext()){
				ObjectInstance inst = (ObjectInstance)itor.next();
				ObjectDescription desc = inst.getObjectDescription();
				if (!desc.getName().equals(INST_CS))
					continue;
				//sections
				WITSMLDocumentPart child = new WITSMLDocumentPart("wbGeometrySection");
				child.setAttribute("uidWbGeometrySection", "DEX#" + iterator);
				// If TYPE is missing, or has no mapping, the default WellboreGeometrySectionType
				// for the active version is used.
				String type = (String)inst.getAttribute("TYPE");
				if (type != null)
					type = TypeMap.getMapping("WellboreGeometrySectionType", is120 ? "WITSML.120" : "WITSML.131", "DEX", type);
				if (type == null)
					type = TypeMap.getMappingDefault("WellboreGeometrySectionType", is120 ? "WITSML.120" : "WITSML.131");
				child.addPart(new WITSMLDocumentPart("typeHoleCasing", type));
				
				//push each field in the component directly
				int len = schemeNames.length;
				for (int i = 0; i < len; i += 3){
					final String dstname = schemeNames[i];
					final String srcname = schemeNames[i + 1];
					final String format = schemeNames[i + 2];
					// Each field must hold a Double; fields that are absent are skipped, so a
					// section may carry fewer than four values.
					Double tmp = (Double)inst.getAttribute(srcname);
					if (tmp == null)
						continue;
					FieldDescription fld = desc.getFieldDescription(srcname);
					// The converter goes from the DEX field's declared unit to the table unit, for
					// example millimetres to metres.
					UnitConverter cvt = eng.getUnitConverter(fld.getUnit(), format);
					WITSMLDocumentPart part = new WITSMLDocumentPart(dstname);
					part.setTextdata(Double.toString(cvt.convertValue(tmp.doubleValue())));
					part.setAttribute("uom", format);
					child.addPart(part);
				}
				//add the child variable to the witsml part block
				witsml.addPart(child);
				iterator += 1;
			}
			coll.add(base);
		}catch (final Exception e){
			throw new MappingEngineException("Failed to convert Casing Scheme", e);
		}
	}
	
}
