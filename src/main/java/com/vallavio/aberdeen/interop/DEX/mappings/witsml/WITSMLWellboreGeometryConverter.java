/*
 * Turns a WITSML "wbGeometry" part into a DEX "Casing Scheme" business object with one SCHEME
 * child per wbGeometrySection. Each child carries the geometry's name, a mapped section type, and
 * diameters and depths with their units. convertObject first runs the inherited convertObject,
 * then checks the part's name and the sink connection. It stores the part in geomObj and a fresh
 * results set, and convertGeometry then fills that set. A geometry without sections gives an empty
 * set and no business object at all.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.model.mappings.TypeMap;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class WITSMLWellboreGeometryConverter extends WITSMLConverter
{
	/**
	 * The geometry part being converted; set by convertObject and read by convertGeometry, and
	 * cleared by reset.
	 */
	private WITSMLDocumentPart geomObj = null;
	
    public void reset(ObjectMappingEngine engine)
    {
    	super.reset(engine);
    	geomObj = null;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public Collection convertObject(Object from, Object option)
            throws MappingEngineException
    {
    	// The inherited conversion runs before this class's own checks, and its return value is
    	// ignored.
    	super.convertObject(from, option);
    	
    	WITSMLDocumentPart obj = null;
    	try {
    		obj = (WITSMLDocumentPart)from;
    		if (obj == null || !"wbGeometry".equals(obj.getName()))
    			throw new Exception();
    	} catch (Exception e) {
    		throw new MappingEngineException("Object is not of type WbGeometry");
    	}
    	geomObj = obj;
    	if ((dexConn == null) || (dexConn.getFileData() == null))
    	    throw new IllegalArgumentException("Sink repository is not ready !!");

    	results = new HashSet();
    	convertGeometry();
    	return results;
    }

    /**
     * The main converter to convert a wellbore geometry object into a casing scheme in DEX
     * 
     * @throws MappingEngineException
     */
    private void convertGeometry() throws MappingEngineException {
    	Collection geoSections = null;
    	try {
    		// Any failure while reading the sections is treated as having none.
    		geoSections = (Collection)geomObj.getParts("wbGeometrySection");
    	} catch (Exception e) {}
    	// No sections means an empty result rather than an error, and no Casing Scheme is created.
    	if (geoSections == null || geoSections.size() == 0)
    		return;

    	//### Create casing scheme object
    	bo = makeBusinessObject("Casing Scheme", geomObj.getAttribute("uidWellbore"));
    	results.add(bo);

    	ObjectDescription boh;
    	
    	try {
    		
    		// Add SCHEME (section) children
    		boh = bo.getObjectDescription().getChild("SCHEME");
    		
    		Iterator iSec = geoSections.iterator();
    		while (iSec.hasNext()) {
    			WITSMLDocumentPart sec = (WITSMLDocumentPart)iSec.next();
    			inst = new ObjectInstance(boh);
    			
        		// NAME comes from the parent geometry, not the section, so every SCHEME of one
        		// geometry gets the same name. The tag is "name" when isWITSML13 is set and
        		// "nameWbGeometry" otherwise.
        		String n = geomObj.getPart(isWITSML13 ? "name" : "nameWbGeometry").getTextdata();
        		setStringAttribute(inst, "NAME", n);

        		if (sec.hasPart("typeHoleCasing")) {
        			n = sec.getPart("typeHoleCasing").getTextdata();
        			// The WITSML hole/casing type is translated into the DEX vocabulary; the
        			// source key is "WITSML.120" when isWITSML12 is set and "WITSML.131"
        			// otherwise.
        			n = TypeMap.getMapping("WellboreGeometrySectionType", 
        					"DEX", isWITSML12 ? "WITSML.120" : "WITSML.131", n);
        			// An unmapped type falls back to the DEX default, and if that is null too,
        			// TYPE stays unset.
        			if (n == null)
        				n = TypeMap.getMappingDefault("WellboreGeometrySectionType", "DEX");
        			if (n != null)
        				setStringAttribute(inst, "TYPE", n);
        		}

    			if (sec.hasPart("odSection"))
        			setDoubleAttribute(inst, "NOMINAL-OD", Double.parseDouble(
        					sec.getPart("odSection").getTextdata()), sec.getPart("odSection").getAttribute("uom"));
    			// mdTop maps to TOP-MEASURED-DEPTH and mdBottom to SHOE-MEASURED-DEPTH, each
    			// keeping its own uom.
    			if (sec.hasPart("mdTop"))
    				setDoubleAttribute(inst, "TOP-MEASURED-DEPTH", Double.parseDouble(
    						sec.getPart("mdTop").getTextdata()), sec.getPart("mdTop").getAttribute("uom"));
    			if (sec.hasPart("mdBottom"))
    				setDoubleAttribute(inst, "SHOE-MEASURED-DEPTH", Double.parseDouble(
    						sec.getPart("mdBottom").getTextdata()), sec.getPart("mdBottom").getAttribute("uom"));
    			if (sec.hasPart("diaDrift"))
    				setDoubleAttribute(inst, "HOLESIZE", Double.parseDouble(
    						sec.getPart("diaDrift").getTextdata()), sec.getPart("diaDrift").getAttribute("uom"));
    			
    			// Each section instance is parented to the one Casing Scheme created above.
    			inst.setParent(bo);
    			results.add(inst);
    		}
    	} catch (Exception e) {
    		throw new MappingEngineException("Unable to create Casing Scheme", e);
    	}
    }
}
