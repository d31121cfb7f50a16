/*
 * Base for converters that turn parts of a WITSML source into DEX sink business objects through an
 * ObjectMappingEngine. reset ties the converter to an engine and clears the state kept between
 * calls. convertObject records which WITSML version the source data store reports, so subclasses
 * call it first and then read isWITSML12 and isWITSML13. makeBusinessObject and findBusinessObject
 * read ObjectDescriptions through dexConn, so reset must have been called with a non-null engine
 * before them.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.witsml;

import com.vallavio.aberdeen.interop.DEX.DEXRepositoryConnector;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.ObjectModelException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public abstract class WITSMLConverter extends ObjectConverter {
    /**
     * Sink connector cached by reset; it stays null until reset receives a non-null engine.
     */
    protected DEXRepositoryConnector dexConn=null;
    /**
     * Output of the current conversion, filled by subclasses and cleared on reset.
     */
    protected Collection results=null;
    /**
     * Business object that subclasses attach child point instances to.
     */
    protected ObjectInstance bo=null;
    protected ObjectInstance inst=null;
    /**
     * Both flags stay false when the source reports any version other than 1.2.0 or 1.3.1.
     */
    protected boolean isWITSML12 = false;
    protected boolean isWITSML13 = false;

    public Collection convertObject(Object obj, Object condidate) throws MappingEngineException {
	// The flags are cleared before each conversion so that a reused converter does not keep the
	// previous source's version.
	isWITSML12 = isWITSML13 = false;
	// The version is compared by identity against the WITSMLContext constants.
	WITSMLContext version = (WITSMLContext)engine.getSourceRepositoryConnector().getDataSource().getDataStoreVersion();
	if (version == WITSMLContext.VERSION_1_2_0)
	    isWITSML12 = true;
	else if (version == WITSMLContext.VERSION_1_3_1)
	    isWITSML13 = true;
	// The base class builds no objects; subclasses return their own collection.
	return null;
    }

    public void reset(ObjectMappingEngine engine) {
	super.reset(engine);
	if (engine != null)
	    dexConn = (DEXRepositoryConnector)engine.getSinkRepositoryConnector();
	else
	    dexConn = null;
	results = null;
	bo = inst = null;
	isWITSML12 = isWITSML13 = false;
    }
    
    /**
     * The value is converted from the given unit into the unit that the target field's
     * FieldDescription declares; when the unit is null nothing is set, so the attribute keeps its
     * prior value.
     */
    protected void setDoubleAttribute(ObjectInstance inst, String name, double val, String unit) 
	throws ObjectModelException {
	if (unit != null) {
	    FieldDescription fd = inst.getObjectDescription().getFieldDescription(name);
	    inst.setAttribute(name, new Double(WITSMLToDEXEngine.convertUnit(val, unit, fd.getUnit())));
	}
    }

    protected void setStringAttribute(ObjectInstance inst, String name, String val) 
	throws ObjectModelException {
	if (val != null)
	    inst.setAttribute(name, val);
    }
    
    /**
     * Every existing instance of the description is removed first, so each conversion produces
     * exactly one fresh object of that kind; Author and Version come from system properties, with
     * defaults.
     */
    protected ObjectInstance makeBusinessObject(String boName, String wellUid) throws MappingEngineException {
	ObjectDescription bod = dexConn.getFileData().getObjectDescription(boName);
	if (bod == null)
	    throw new MappingEngineException("Sink repository has no ObjectDescription for "+boName);
	((WITSMLToDEXEngine)engine).removeAllInstances(bod);
	ObjectInstance inst = new ObjectInstance(bod);
	try {
	    inst.setAttribute("WellID", wellUid);
	    inst.setAttribute("Author", System.getProperty("com.vallavio.aberdeen.ApplicationName", "Sysdrill"));
	    inst.setAttribute("Version", System.getProperty("com.vallavio.aberdeen.ApplicationVersion", "1.0"));
	    inst.setAttribute("Date", new Date());
	} catch(ObjectModelException ome) {
	    ((WITSMLToDEXEngine)engine).removeAllInstances(bod);
	    throw new MappingEngineException("Unable to create "+boName+" BusinessObject", ome);
	}
	return inst;
    }

    /**
     * Exactly one instance must exist: zero or more than one throws. When requireConverted is set,
     * that instance must also be among the engine's translated objects.
     */
    protected ObjectInstance findBusinessObject(String boName, boolean requireConverted) throws MappingEngineException {
	ObjectDescription od = dexConn.getFileData().getObjectDescription(boName);
	if (od == null)
	    throw new MappingEngineException("Sink repository has no ObjectDescription for "+boName);
	Iterator boi = od.getInstanceIterator();
	while (boi.hasNext()) {
	    ObjectInstance inst = (ObjectInstance)boi.next();
	    // A second element after the first means the instance is not unique.
	    if (boi.hasNext())
		throw new MappingEngineException("More than one instance of "+boName+" found");
	    if (requireConverted && !engine.getTranslatedObjects().contains(inst))
		throw new MappingEngineException("Found business object"+boName+
						 " was not converted by current mapping engine");
	    return inst;
	}
	throw new MappingEngineException("No instance of business object "+boName+" exist");
    }
}
