/*
 * Turns a WITSML trajectory part into a DEX wellpath plan: a PLAN instance with name, comment and
 * date, and one SECTION instance per usable trajectory station. convertObject stores the part,
 * then runs convertTrajectory and convertTrajectoryStations in that order; the second reads both
 * bo and inst left by the first. State that outlives one call lives in the engine options. The
 * plans owner is kept under the DEX_WELLPATH_PLANS name, and the trajectories already converted
 * are kept under that name plus "_trajectories". Converting the same part again therefore returns
 * an empty set.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public final class WITSMLWellplanConverter extends WITSMLConverter {
	
	/**
	 * The trajectory part for the current call; it is cleared by reset.
	 */
	private WITSMLDocumentPart trajObj = null;
	
    public void reset(ObjectMappingEngine engine)
    {
    	super.reset(engine);
    	trajObj = null;
    }

	@Override
    @SuppressWarnings("unchecked")
    public Collection convertObject(Object from, Object option)
            throws MappingEngineException
    {
    	super.convertObject(from, option);
    	WITSMLDocumentPart obj = null;
    	try {
    		obj = (WITSMLDocumentPart) from;
    		// Only null and non-part inputs are rejected here; the part's name is not checked.
    		if (obj == null)
    			throw new Exception();
    	} catch (Exception e) {
    		throw new MappingEngineException("Trajectory converter requires a trajectory to convert");
    	}
    	trajObj = obj;
    	if ((dexConn == null) || (dexConn.getFileData() == null))
    	    throw new IllegalArgumentException("Sink repository is not ready !!");

    	results = new HashSet();
    	String partsCacheKey = MapItemType.DEX_WELLPATH_PLANS.getName()+"_trajectories";
    	// Membership is decided by the collection's contains, that is by equals on the trajectory
    	// parts.
    	Collection cache = (Collection) engine.getOption(partsCacheKey);
    	// If this object has already been converted, don't do it again!
    	if (cache != null && cache.contains(trajObj))
    		return results; 
    	// Order matters: the stations are parented to the PLAN instance that convertTrajectory
    	// leaves in inst.
    	convertTrajectory();
    	convertTrajectoryStations();
    	// This runs only when both steps succeed, so a failed conversion neither records the owner
    	// nor marks the trajectory as done.
    	engine.setOption(MapItemType.DEX_WELLPATH_PLANS.getName(), bo);
    	if (cache == null) {
    		// The cache is created on the first successful conversion and registered once; later
    		// calls add to the same collection.
    		cache = new Vector(1);
    		engine.setOption(partsCacheKey, cache);
    	}
    	cache.add(trajObj);
    	return results;
    }

    /**
     * The main converter to convert a trajectory object into a wellpath plan in DEX
     * 
     * @throws MappingEngineException
     */
    private void convertTrajectory() throws MappingEngineException {

    	//### Get or create the plans owner object
    	String optionName = MapItemType.DEX_WELLPATH_PLANS.getName();
    	// One plans owner per engine, created by the first trajectory converted in full and reused.
    	// Only that first call adds it to results; later calls return plans whose parent is outside
    	// their own results.
    	bo = (ObjectInstance) engine.getOption(optionName);
    	if (bo == null) {
    		// The owner takes the uidWellbore of whichever trajectory creates it first.
    		bo = makeBusinessObject(optionName, trajObj.getAttribute("uidWellbore"));
    		results.add(bo); 
    	}

    	ObjectDescription boh;

    	try {
    		//### Create Plan object, then its name, comment and date
    		boh = bo.getObjectDescription().getChild("PLAN");
    		inst = new ObjectInstance(boh);
    		// The tags differ by version: "name" and "uid" when isWITSML13 is set, otherwise
    		// "nameTraj" and "uidTraj".
    		if (trajObj.hasPart(isWITSML13 ? "name" : "nameTraj"))
    			inst.setAttribute("NAME", trajObj.getPart(isWITSML13 ? "name" : "nameTraj").getTextdata());
    		else
    			inst.setAttribute("NAME", trajObj.getAttribute(isWITSML13 ? "uid" : "uidTraj"));

    		if (trajObj.hasPart("commonData")) {
    			WITSMLDocumentPart cmd = trajObj.getPart("commonData");
    			if (cmd.hasPart("comments")) {
    				String cmt = cmd.getPart("comments").getTextdata();
    				inst.setAttribute("COMMENT", cmt);
    			}
    			Date d = null;
    			// DATE prefers dTimLastChange over dTimCreation; with neither present, no DATE is
    			// set.
    			if (cmd.hasPart("dTimLastChange"))
    				d = new Date(WITSMLTools.getTimestamp(cmd.getPart("dTimLastChange").getTextdata()));
    			else if (cmd.hasPart("dTimCreation"))
    				d = new Date(WITSMLTools.getTimestamp(cmd.getPart("dTimCreation").getTextdata()));
				if (d != null)			
					inst.setAttribute("DATE", d);
    		}

    		inst.setParent(bo);
    		results.add(inst);
    	} catch (Exception e) {
    		throw new MappingEngineException("Unable to create Wellpath plan", e);
    	}
    }

    /**
     * This array and DEX_NAMES are parallel, so index i maps WITSML_NAMES[i] to DEX_NAMES[i]; for
     * example, "dispNs" at index 7 becomes "NORTH". Both must keep the same order, and the loop's
     * length comes from this array.
     */
    private static final String[] WITSML_NAMES = {"md", "incl", "azi", "rateBuild",
    	"rateTurn", "dls", "gtf", "dispNs", "dispEw", "tvd"};

    private static final String[] DEX_NAMES = {"MD", "INCLINATION", "AZIMUTH", "BUILD", "TURN",
    	"DLS", "TFA", "NORTH", "EAST", "TVD"};
    /** Convert trajectory stations into sections of the current plan in DEX */
    @SuppressWarnings("unchecked")
	private void convertTrajectoryStations() throws MappingEngineException {
    	Collection stns = null;
    	try {
    		stns = trajObj.getParts("trajectoryStation");
    	} catch (Exception e) {}
    	// Unlike a geometry without sections, a trajectory without stations is an error.
    	if (stns == null || stns.size() == 0)
    		throw new MappingEngineException("No trajectory stations found!");

    	final ObjectDescription planH = bo.getObjectDescription();
    	ObjectDescription boh = planH.getChild("PLAN");
    	try {
    		ObjectDescription sectH = boh.getChild("SECTION");
    		Iterator stnIter = stns.iterator();
    		while (stnIter.hasNext()) {
    			WITSMLDocumentPart sts = (WITSMLDocumentPart)stnIter.next();
    			try {
    				// A station whose uid does not parse as a Key is skipped silently; the parsed
    				// key itself is not used.
    				Key.parseKey(sts.getAttribute(isWITSML13 ? "uid" : "uidTrajStn"));
    			} catch (Exception e) {
    				// invalid key
    				continue;
    			}
    			ObjectInstance sect = new ObjectInstance(sectH);
    			sect.setAttribute("METHOD", 1L);
    			String name = null;
    			// 1.3 and 1.2 have different options for recording target names.
    			if (isWITSML13 && sts.hasPart("target")) {
    				WITSMLDocumentPart trgt = sts.getPart("target");
    				name = trgt.getTextdata();
    				if (name.length() == 0) {
        				String ref = trgt.getAttribute("uidRef");
        				if (ref != null)
        					name = ref;
    				}
    			} else if (isWITSML12) {
    				if (sts.hasPart("nameTarget"))
    					name = sts.getPart("nameTarget").getTextdata();
    				if ((name == null || name.length() == 0) && sts.hasPart("uidTarget"))
    					name = sts.getPart("uidTarget").getTextdata();
    			}
    			if (name != null)
    				sect.setAttribute("TARGET", name);
        		// Each station value present is parsed as a double with its uom; one non-numeric
        		// value aborts the whole conversion through the outer catch.
        		for (int i=0; i<WITSML_NAMES.length; i++) {
        			if (sts.hasPart(WITSML_NAMES[i])) {
            			double val = Double.parseDouble(sts.getPart(WITSML_NAMES[i]).getTextdata());
            			String uom = sts.getPart(WITSML_NAMES[i]).getAttribute("uom");
            			setDoubleAttribute(sect, DEX_NAMES[i], val, uom);
        			}
        		}
    			// Sections hang under the PLAN instance, not under the plans owner.
    			sect.setParent(inst);
    			results.add(sect);
    		}
    	} catch (Exception e) {
    		throw new MappingEngineException("Unable to create Survey Station Objects", e);
    	}
    }

}
