/*
 * Turns one WITSML "wellbore" part into a DEX "Wellbore" business object plus one WELLBORE child
 * instance that holds its names, numbers, kickoff data and current depths. convertObject checks
 * the input and the sink connection. It then stores the part in wbObj and a fresh results set, and
 * convertWellbore reads wbObj to fill that set. Because the two methods share this field state,
 * convertWellbore depends on convertObject having run first. reset clears the stored part along
 * with the inherited state.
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

public class WITSMLWellboreConverter extends WITSMLConverter
{
	/**
	 * Holds the part being converted between convertObject and convertWellbore; it is null before
	 * the first call and after reset.
	 */
	private WITSMLDocumentPart wbObj = null;
	
    public void reset(ObjectMappingEngine engine)
    {
    	super.reset(engine);
    	wbObj = null;
    }
    
    @Override
    public Collection convertObject(Object from, Object option)
            throws MappingEngineException
    {
    	try {
    		// A non-part input fails the cast, and a null part or one named other than "wellbore"
    		// throws here. All three end in the same MappingEngineException, and the underlying
    		// cause is dropped.
    		wbObj = (WITSMLDocumentPart) from;
    		if (wbObj == null || !wbObj.getName().equals("wellbore"))
    			throw new Exception();
    	} catch (Exception e) {
    		throw new MappingEngineException("No object to convert");
    	}
    	// An unready sink is reported as an unchecked IllegalArgumentException, not the declared
    	// MappingEngineException.
    	if ((dexConn == null) || (dexConn.getFileData() == null))
    	    throw new IllegalArgumentException("Sink repository is not ready !!");

    	// A new set on each call, so instances from an earlier conversion are not returned again.
    	results = new HashSet();
    	convertWellbore();
    	return results;
    }

    /**
     * The main converter to convert a wellbore object into a wellbore in DEX
     * 
     * @throws MappingEngineException
     */
    private void convertWellbore() throws MappingEngineException {

    	//### Create wellbore object, then its names, numbers and depths
    	bo = makeBusinessObject("Wellbore", wbObj.getAttribute("uidWellbore"));
    	// The finished results hold exactly the business object and the WELLBORE instance whose
    	// parent it is.
    	results.add(bo);

    	ObjectDescription boh;

    	try {
    		//Add WELLBORE (frame) object 
    		boh = bo.getObjectDescription().getChild("WELLBORE");
    		inst = new ObjectInstance(boh);

    		if (wbObj.hasPart("number"))
    			setStringAttribute(inst, "WELLBORE-NUMBER", wbObj.getPart("number").getTextdata());
    		
    		// Without a nameWellbore part, the uid stands in for every name; a wellbore with
    		// uidWellbore "W-1" gets "W-1" as WELLBORE-NAME, COMMON-WELL-NAME and LEGAL-WELL-NAME.
    		String n = wbObj.hasPart("nameWellbore") ? wbObj.getPart("nameWellbore").getTextdata() : wbObj.getAttribute("uidWellbore");
    		inst.setAttribute("WELLBORE-NAME", n);
    		inst.setAttribute("COMMON-WELL-NAME", n);
    		// Both branches store the same value that n already holds.
    		if (wbObj.hasPart("nameWellbore"))
    			inst.setAttribute("LEGAL-WELL-NAME", n);
    		else
    			inst.setAttribute("LEGAL-WELL-NAME", wbObj.getAttribute("uidWellbore"));
    		
    		if (wbObj.hasPart("numGovt"))
    			setStringAttribute(inst, "GOVERNMENT-NUMBER", wbObj.getPart("numGovt").getTextdata());
    		if (wbObj.hasPart("nameParentWellbore"))
    			setStringAttribute(inst, "PARENT-WELLBORE", wbObj.getPart("nameParentWellbore").getTextdata());
    		if (wbObj.hasPart("suffixAPI"))
    			setStringAttribute(inst, "API-SUFFIX", wbObj.getPart("suffixAPI").getTextdata());
    		
    		if (wbObj.hasPart("dTimKickoff"))
    		{
    			// The timestamp is passed to Date as milliseconds since the epoch.
    			long time = WITSMLTools.getTimestamp(wbObj.getPart("dTimKickoff").getTextdata());
    			inst.setAttribute("KICK-OFF-DATE", new Date(time));
    		}
    		// Text that is not a number makes parseDouble throw, and the catch below turns that
    		// into a failure of the whole wellbore; the part's uom attribute is passed through
    		// unchanged.
    		if (wbObj.hasPart("mdKickoff"))
    			setDoubleAttribute(inst, "KICK-OFF-DEPTH", Double.parseDouble(wbObj.getPart("mdKickoff").getTextdata()), wbObj.getPart("mdKickoff").getAttribute("uom"));
    		if (wbObj.hasPart("tvdKickoff"))
    			setDoubleAttribute(inst, "KICK-OFF-TVD", Double.parseDouble(wbObj.getPart("tvdKickoff").getTextdata()), wbObj.getPart("tvdKickoff").getAttribute("uom"));
    		
    		// mdCurrent and tvdCurrent become the bottom depths of the DEX wellbore.
    		if (wbObj.hasPart("mdCurrent"))
    			setDoubleAttribute(inst, "BOTTOM-DEPTH", Double.parseDouble(wbObj.getPart("mdCurrent").getTextdata()), wbObj.getPart("mdCurrent").getAttribute("uom"));
    		if (wbObj.hasPart("tvdCurrent"))
    			setDoubleAttribute(inst, "BOTTOM-TVD", Double.parseDouble(wbObj.getPart("tvdCurrent").getTextdata()), wbObj.getPart("tvdCurrent").getAttribute("uom"));

    		// The WELLBORE instance is linked to the business object before both sit in results.
    		inst.setParent(bo);
    		results.add(inst);           
    	} catch (Exception e) {
    		throw new MappingEngineException("Unable to create Survey Object", e);
    	}
    }

}
