/*
 * Converts one ideas wellbore into three DEX business objects: General Well Information, Detail
 * Well Information and Survey. Each gets a child record, and the survey record also gets one
 * STATION record per interpolated wellpath point. reset must run first with the owning engine,
 * because it binds the DEX sink connector that convertObject checks. convertObject opens the chain
 * from wellbore through slot, installation, field, block, location and operator into fields. The
 * three builders then read those fields in turn and add every instance they create to one shared
 * result set. Each builder clears old instances of its sink description before writing, and
 * lengths are converted from meters to feet.
 */
package com.vallavio.aberdeen.interop.DEX.mappings.ideas;

import com.vallavio.aberdeen.interop.DEX.DEXRepositoryConnector;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Field;
import com.vallavio.aberdeen.interop.ideas.sdk.InstallationObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Operator;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellpathObject;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.ObjectModelException;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.math.Ellipse;
import com.vallavio.aberdeen.math.InterpStation;
import com.vallavio.aberdeen.math.StationVector;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

// ******************************************************************************
// ideas:Wellbore to DEX Object Converter
// ******************************************************************************

public class WellboreConverter extends ObjectConverter
{
    // ------------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------------

    private static final double METERS_TO_FEET = 3.280839895013123;

    // ------------------------------------------------------------------------------
    // Instance members
    // ------------------------------------------------------------------------------

    private DEXRepositoryConnector dexConn = null;

    /**
     * These are the source objects loaded by convertObject for the builder methods; reset sets
     * them all back to null.
     */
    private WellboreObject         wellboreObj = null;
    private SlotObject             slotObj = null;
    private InstallationObject     instObj = null;
    private Field                  fieldObj = null;
    private Operator               operatorObj = null;
    private BaseObject             blockObj = null; // No Block class yet.
    private BaseObject             locationObj = null; // No Location class yet.

    /**
     * Holds every instance made during one conversion; convertObject returns this set.
     */
    private Collection             results = null;

    // ------------------------------------------------------------------------------
    // Methods (Overriden)
    // ------------------------------------------------------------------------------

    public Collection convertObject(Object source, Object sink) throws MappingEngineException
    {
        // Both checks run before any field changes. The sink counts as ready only after reset has
        // bound a connector whose file data exists.
        if (!(source instanceof WellboreObject))
            throw new IllegalArgumentException("Object supplied for conversion is not a Survey Log !!");
        if ((this.dexConn == null) || (this.dexConn.getFileData() == null))
            throw new IllegalArgumentException("Sink repository is not ready !!");

		this.wellboreObj = (WellboreObject) source;
		// A fresh set is made on each call, so instances from an earlier conversion are not
		// returned again.
		this.results = new HashSet();

        try
        {
            // Each object is opened before the next one is read from it, and any exception
            // anywhere in this chain is rethrown as one MappingEngineException.
            this.wellboreObj.open(false);

            this.slotObj = this.wellboreObj.getSlot();
            this.slotObj.open(false);

            this.instObj = this.slotObj.getInstallation();
            this.instObj.open(false);

            this.fieldObj = this.instObj.getField();
            this.fieldObj.open(false);

            this.blockObj = this.instObj.getBlock();
            // Block and operator are optional; when they are absent they stay null and the
            // builders skip their attributes.
            if (this.blockObj != null)
                this.blockObj.open(false);

            this.locationObj = this.fieldObj.getLocation();
            this.locationObj.open(false);

            this.operatorObj = this.wellboreObj.determineOperator();
            if (this.operatorObj != null)
                this.operatorObj.open(false);
        }
        catch (Exception e)
        {
            throw new MappingEngineException("Failed to load core objects", e);
        }
        
		// The builders run in this order only after all core objects are open, and each one throws
		// on failure, so a later builder never runs once an earlier one has failed.
		this.makeGeneralWellInformation();
		this.makeDetailWellInformation();
		this.makeSurvey();

		return this.results;
    }

    /**
     * Finds the named top-level description in the sink file data and clears its existing
     * instances along with those of its children. It then creates one instance carrying the header
     * attributes shared by all three objects. The cast requires the owning engine to be an
     * IdeasToDEXEngine.
     */
    private ObjectInstance makeBusinessObject(String name) throws MappingEngineException
    {
        // Create BusinessObject
        ObjectDescription desc = this.dexConn.getFileData().getObjectDescription(name);
        if (desc == null)
            throw new MappingEngineException("Sink repository has no ObjectDescription for " + name);

        ((IdeasToDEXEngine) this.engine).removeAllInstances(desc);
        ObjectInstance instance = new ObjectInstance(desc);
        try
        {
            instance.setAttribute("WellID", this.wellboreObj.getName());
            // When the application properties are not set, the fixed defaults are written instead.
            instance.setAttribute("Author", System.getProperty("com.vallavio.aberdeen.ApplicationName", "Sysdrill"));
            instance.setAttribute("Version", System.getProperty("com.vallavio.aberdeen.ApplicationVersion", "1.0"));
            instance.setAttribute("Date", new Date());
            this.results.add(instance);

            return instance;
        }
        catch (ObjectModelException e)
        {
            ((IdeasToDEXEngine) this.engine).removeAllInstances(desc);
            throw new MappingEngineException("Unable to create " + name + " BusinessObject", e);
        }
    }

	private void makeGeneralWellInformation() throws MappingEngineException
	{
        ObjectInstance bus = this.makeBusinessObject("General Well Information");
        // The record is a child of the business object's description and gets its own instance.
        ObjectDescription desc = bus.getObjectDescription().getChild("GENERAL");
        ObjectInstance instance = new ObjectInstance(desc);
        try
        {
            // Water depth comes from the installation, not the wellbore; for example, 100 m is
            // written as about 328.08 ft.
            Double waterDepth = new Double(this.instObj.getDoubleAttribute("WaterDepth") * METERS_TO_FEET);

			instance.setAttribute("WELL-DESCRIPTION", this.wellboreObj.getName());
			// METERS_TO_FEET is the reciprocal of 0.3048, so 1000 m of measured depth is written
			// as about 3280.84 ft.
			instance.setAttribute("TOTAL-MEASURED-DEPTH", new Double(
                                                        this.wellboreObj.getDepth() * METERS_TO_FEET));
            instance.setAttribute("WATER-DEPTH", waterDepth);
            instance.setAttribute("ELEVATION", new Double(0)); // No elevation yet
			instance.setAttribute("REF-POINT", "RKB"); // No reference point yet
			instance.setAttribute("WELLHEAD-DEPTH", new Double(Double.NaN));
			instance.setAttribute("COMMENT", this.wellboreObj.getStringAttribute("Note"));

            // The parent link is set only after every attribute succeeds. On failure the child
            // description is cleared instead.
            instance.setParent(bus);
            this.results.add(instance);
        }
        catch (Exception e)
        {
            ((IdeasToDEXEngine) this.engine).removeAllInstances(desc);
            throw new MappingEngineException("Unable to create General Well Information Object", e);
        }
	}

	private void makeDetailWellInformation() throws MappingEngineException
	{
        ObjectInstance bus = this.makeBusinessObject("Detail Well Information");
        ObjectDescription desc = bus.getObjectDescription().getChild("DETAILS");
        ObjectInstance instance = new ObjectInstance(desc);
        try
        {
            // A blank or missing official name falls back to the wellbore name, so "  " yields the
            // same value as COMMON-WELL-NAME.
            String friendly = this.wellboreObj.getStringAttribute("OfficialName");
            if ((friendly == null) || (friendly.trim().length() == 0))
                friendly = this.wellboreObj.getName();
            instance.setAttribute("LEGAL-WELL-NAME", friendly);
            instance.setAttribute("COMMON-WELL-NAME", this.wellboreObj.getName());

            instance.setAttribute("FIELD", this.fieldObj.getName());
			// FIELD and LOCATION both take the field name, while the location object supplies
			// REGION.
			instance.setAttribute("LOCATION", this.fieldObj.getName());
            if (this.blockObj != null)
    			instance.setAttribute("OFFSHORE-BLOCK", this.blockObj.getName());
			instance.setAttribute("REGION", this.locationObj.getName());
			instance.setAttribute("SPUD-DATE", this.wellboreObj.getDateAttribute("SpudDate"));
			instance.setAttribute("LATITUDE", new Double(this.slotObj.getLatitude()));
			instance.setAttribute("LONGITUDE", new Double(this.slotObj.getLongitude()));
            if (this.operatorObj != null)
    			instance.setAttribute("COMPANY", this.operatorObj.getStringAttribute("Name"));
			instance.setAttribute("WELL-TYPE", this.wellboreObj.getWellboreType());

			// Lower-casing makes the prefix test case-insensitive. For example, "Slot #12" becomes
			// "slot #12", the text after the six-character prefix is "12", and SLOT-NUMBER is set
			// to 12.
			String slotName = this.slotObj.getName().toLowerCase();
			if (slotName.startsWith("slot #"))
			{
				try
				{
                    // A non-numeric remainder, as from "Slot #A", throws a NumberFormatException
                    // that is swallowed here, leaving SLOT-NUMBER unset. Names without the prefix
                    // never set it either.
                    instance.setAttribute("SLOT-NUMBER", new Long(slotName.substring("slot #".length())));
				}
				catch (Exception e)
				{
					 // Cannot determine Slot Number from string !!
				}
			}

            instance.setParent(bus);
            this.results.add(instance);
        }
        catch (Exception e)
        {
            ((IdeasToDEXEngine) this.engine).removeAllInstances(desc);
            throw new MappingEngineException("Unable to create Detail Well Information Object", e);
        }
	}

	private void makeSurvey() throws MappingEngineException
	{
        ObjectInstance bus = this.makeBusinessObject("Survey");
        ObjectDescription desc = bus.getObjectDescription().getChild("SURVEY");
        ObjectInstance instance = new ObjectInstance(desc);
        try
        {
            // The vertical-section origin is converted to feet, with Vs_y giving north and Vs_x
            // giving east. The VsAzi angle is passed through unchanged.
            Double vsNorth = new Double(this.wellboreObj.getDoubleAttribute("Vs_y") * METERS_TO_FEET);
            Double vsEast  = new Double(this.wellboreObj.getDoubleAttribute("Vs_x") * METERS_TO_FEET);
			Double vsAngle = new Double(this.wellboreObj.getDoubleAttribute("VsAzi"));

            instance.setAttribute("NAME", this.wellboreObj.getName());
            instance.setAttribute("VS-NORTH", vsNorth);
            instance.setAttribute("VS-EAST", vsEast);
            instance.setAttribute("VS-ANGLE", vsAngle);

            // Only alignments 0 and 1 set an azimuth reference; any other value leaves the
            // attribute unset.
            switch (this.wellboreObj.getGridAlignment())
            {
            	case 0: // true north
                    instance.setAttribute("AZIMUTH-REFERENCE", "TRUE");
            		break;
            	case 1: // grid north
                    instance.setAttribute("AZIMUTH-REFERENCE", "GRID");
            		break;
            }

			ObjectDescription stationDesc = desc.getChild("STATION");

			// Each station of the current wellpath's interpolated net wellpath becomes one STATION
			// record.
			WellpathObject wellpath = (WellpathObject) this.wellboreObj.getPointerAttribute("CurrentWellpath", BaseObject.NO_LOCK);
			Collection stations = wellpath.interpolatedNetWellpath(0, false);

			// Holds the last survey date seen, carried across loop iterations. Stations with ID 0
			// reuse it, and stations before the first surveyed one get null.
			Date survey = null;
			// One probe vector is reused for every ellipse; it is set before each extraction, so
			// no value carries over between stations.
			StationVector probe = new StationVector();
			// Without an operator, the Operator getters' fixed fallbacks apply: 95.45% and no
			// EC-Trak emulation.
			double confCoeff = (this.operatorObj != null) ? this.operatorObj.getConfidenceLimit() : 0.9545;
			// Bit value 4 is set only when an operator exists and asks for EC-Trak ellipse
			// emulation.
			int flags = 0;
			if (this.operatorObj != null && this.operatorObj.emulateECTrakEllipses())
			    flags |= 4;

			for (Iterator iter = stations.iterator(); iter.hasNext();)
			{
				InterpStation station = (InterpStation) iter.next();
                ObjectInstance s_instance = new ObjectInstance(stationDesc);

				if (station.getStationID() != 0L)
				{
					// A non-zero station ID identifies a source survey object, and its Made date
					// becomes the current date.
					BaseObject surveyObj = BaseObject.newInstance(this.wellboreObj.getSession(),
																  station.getStationID());
					survey = surveyObj.getDateAttribute("Made");
				}

				s_instance.setAttribute("DATE", survey);
				s_instance.setAttribute("MD", new Double(station.getMD() * METERS_TO_FEET));
				s_instance.setAttribute("INCLINATION", new Double(station.getInc()));
				s_instance.setAttribute("AZIMUTH", new Double(station.getAzi()));
				s_instance.setAttribute("TVD", new Double(station.getTVD() * METERS_TO_FEET));
				s_instance.setAttribute("NORTH", new Double(station.getNorth() * METERS_TO_FEET));
				s_instance.setAttribute("EAST", new Double(station.getEast() * METERS_TO_FEET));
				s_instance.setAttribute("DLS", new Double(station.getDogleg()));
				s_instance.setAttribute("TFA", new Double(station.getToolface()));
				s_instance.setAttribute("BUILD-UP-RATE", new Double(station.getBuild()));
				s_instance.setAttribute("TURN", new Double(station.getTurn()));
				
				// The first ellipse is taken at the station's own inclination and azimuth. Its
				// axes are converted to feet, while the rotation is written as returned.
				probe.set(station.getInc(), station.getAzi());
				Ellipse ellipse = Ellipse.extractConfidenceEllipse(station.getCovMatrix(), probe, confCoeff, flags);
				s_instance.setAttribute("ELLIPSE-ORTH-MAJ", new Double(ellipse.major_axis * METERS_TO_FEET));
				s_instance.setAttribute("ELLIPSE-ORTH-MIN", new Double(ellipse.minor_axis * METERS_TO_FEET));
				s_instance.setAttribute("ELLIPSE-ORTH-ANG", new Double(ellipse.rotation));

				// The second ellipse is taken at zero inclination. Below 0.00001 inclination the
				// azimuth is forced to 0, so near-vertical stations do not use their own azimuth.
				probe.set(0, (station.getInc() < 0.00001) ? 0 : station.getAzi());
				ellipse = Ellipse.extractConfidenceEllipse(station.getCovMatrix(), probe, confCoeff, flags);
				s_instance.setAttribute("ELLIPSE-HORZ-MAJ", new Double(ellipse.major_axis * METERS_TO_FEET));
				s_instance.setAttribute("ELLIPSE-HORZ-MIN", new Double(ellipse.minor_axis * METERS_TO_FEET));
				s_instance.setAttribute("ELLIPSE-HORZ-ANG", new Double(ellipse.rotation));
				s_instance.setAttribute("ELLIPSE-HORZ-NORTHOFFSET", new Double(0)); // Not defined
				s_instance.setAttribute("ELLIPSE-HORZ-EASTOFFSET", new Double(0)); //  Not defined
	
				// Stations are parented to the SURVEY record, which is parented to the business
				// object only after every station succeeds.
				s_instance.setParent(instance);
				this.results.add(s_instance);
			}

            instance.setParent(bus);
            this.results.add(instance);
        }
        catch (Exception e)
        {
            ((IdeasToDEXEngine) this.engine).removeAllInstances(desc);
            throw new MappingEngineException("Unable to create Survey Object", e);
        }
	}

    /**
     * Binds the converter to an engine and clears all per-conversion state. A null engine unbinds
     * the sink, after which convertObject refuses to run.
     */
    public void reset(ObjectMappingEngine engine)
    {
        super.reset(engine);

        // The cast requires the engine's sink connector to be a DEXRepositoryConnector.
        if (engine != null)
            this.dexConn = (DEXRepositoryConnector) engine.getSinkRepositoryConnector();
        else
            this.dexConn = null;
        this.wellboreObj = null;
        this.slotObj = null;
        this.instObj = null;
        this.fieldObj = null;
        this.operatorObj = null;
        this.blockObj = null;
        this.locationObj = null;
        this.results = null;
    }
}
