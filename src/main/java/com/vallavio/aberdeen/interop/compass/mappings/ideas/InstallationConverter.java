/*
 * Turns an IDEAS structure object into a Compass SITE record under the Compass FIELD given as the
 * target. convertObject checks that the target is a FIELD and keeps it. convertInstallation reads
 * the structure's block, grid definition, declination, position and latest revision, and fills
 * every SITE attribute from them. getChildrenToConvert hands the structure's slots back to the
 * engine, which converts them with the new SITE as their target. The SITE is held until reset so
 * the engine can fetch it through getConvertedObject.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassObjectDescription;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.PositionedObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class InstallationConverter extends CompassObjectConverter {
    // Installation level information
    private Long installationKey = null;
    /**
     * Per-object state: the SITE key from the repository, the parent FIELD and the built SITE, all
     * cleared by reset.
     */
    private CompassObject field = null;
    private CompassObject convertedInstallation = null;

    public InstallationConverter() { super(); }

    /**
     * Rejects any target whose description is not, by identity, the repository's FIELD
     * description; otherwise returns a one-element collection with the new SITE.
     */
    public Collection convertObject(Object source, Object target)
            throws MappingEngineException {
        super.convertObject(source, target);

        BaseObject ideasInstallation = (BaseObject) source;
        field = (CompassObject) target;

        if (field.getObjectDescription() != this.repository.getObjectDescription("FIELD")) {
            throw new MappingEngineException(
                    "To convert an installation, a compass FIELD must be selected.");
        }
        else {
            return convertInstallation(ideasInstallation);
        }
    }

    /**
     * All failures inside the try, including a missing grid definition or a source that is not a
     * PositionedObject, are rethrown as "Error converting installation" with the cause attached. A
     * missing Block gives an empty BLOCKNM, and a missing CurrentDecl gives a declination of 0.0.
     */
    private Collection convertInstallation(BaseObject ideasInstallation) // Structure
            throws MappingEngineException {
        CompassObject site = null;

        try {
            // Grab the installation description off of the repository
            CompassObjectDescription siteDesc = this.repository.getObjectDescription("SITE");

            // Generate a primary key for this object
            installationKey = this.repository.getNextPrimaryKey(siteDesc, null, null);

            // Create the instance of this installation.
            site = new CompassObject(siteDesc, true);

            // We will be using the following in the conversion
            BaseObject block = ideasInstallation.getPointerAttribute("Block", BaseObject.NO_LOCK);
            String blockName = "";

            if (block != null) {
                blockName = block.getStringAttribute("Name");
            }

            BaseObject gridDefn = ideasInstallation.getPointerAttribute("GridDefn", BaseObject.NO_LOCK);
            BaseObject currentDecl = ideasInstallation.getPointerAttribute("CurrentDecl", BaseObject.NO_LOCK);
            Double declination = new Double(0.0);

            if (currentDecl != null) {
                declination = new Double(currentDecl.getDoubleAttribute("Value"));
            }

            // Same rule as for fields: with no revision history, the record gets the current time
            // and an empty user.
            BaseObject lastRevision = IdeasToCompassEngine.determineLastHistoryForObject(ideasInstallation);
            String revisedBy = "";
            java.util.Date dateRevised = new java.util.Date();

            if (lastRevision != null) {
                dateRevised = lastRevision.getDateAttribute("DateRevised");
                revisedBy = lastRevision.getPointerAttribute("RevisionBy", BaseObject.NO_LOCK)
                                                      .getStringAttribute("UserID");
            }

            site.setAttribute("SITEID", installationKey);
            // Links the SITE to its parent by copying the FIELD's own key.
            site.setAttribute("FIELDID", field.getAttribute("FIELDID"));
            site.setAttribute("SITENAME", ideasInstallation.getStringAttribute("Name"));
            site.setAttribute("BLOCKNM", blockName);
            site.setAttribute("DISTNM", "");

            // The grid's unit id indexes MAP_TO_METRIC, so an id outside that table throws and is
            // wrapped below. The factor is that entry times the fixed multiplier that is also
            // applied to water depth and position error: for unit id 0 (entry 1.0), an Origin_y of
            // 100 gives MAPNORTH 328.0839895013123.
            int ideasUnitId = gridDefn.getIntegerAttribute("Units");
            double conversionFactor = IdeasToCompassEngine.MAP_TO_METRIC[ideasUnitId] * 3.280839895013123;

            site.setAttribute("MAPNORTH",
                new Double(gridDefn.getDoubleAttribute("Origin_y") * conversionFactor));
            site.setAttribute("MAPEAST",
                new Double(gridDefn.getDoubleAttribute("Origin_x") * conversionFactor));
            site.setAttribute("LATDEG",
                new Double(((PositionedObject)ideasInstallation).getLatitude()));
            site.setAttribute("LONGDEG",
                new Double(((PositionedObject)ideasInstallation).getLongitude()));
            site.setAttribute("DECLIN", declination);
            // Origin_c here and Origin_lsf below are copied without scaling.
            site.setAttribute("CONVERGE",
                new Double(gridDefn.getDoubleAttribute("Origin_c")));
            site.setAttribute("LLNSTYPE", new Long(0L));
            site.setAttribute("LLNSDIST", new Double(0.0));
            site.setAttribute("LLEWTYPE", new Long(0L));
            site.setAttribute("LLEWDIST", new Double(0.0));

            double waterDepth = ideasInstallation.getDoubleAttribute("WaterDepth");
            site.setAttribute("WATERDEP", new Double(waterDepth * 3.280839895013123));
            // A negative value becomes 0, a positive one becomes its square root, and zero stays
            // zero, all before scaling; for example, 4.0 gives 2.0 and a LATERROR of
            // 6.561679790026246.
            double latError = ideasInstallation.getDoubleAttribute("PositionErrorXX");

            if (latError < 0) {
                latError = 0.0;
            }
            else if (latError > 0) {
                latError = Math.sqrt(latError);
            }

            site.setAttribute("LATERROR", new Double(latError * 3.280839895013123));
            site.setAttribute("FIELDCEN", new Long(0L));
            site.setAttribute("SITETYPE", new Long(1L));
            site.setAttribute("CORDTYPE", new Long(1L));
            site.setAttribute("READONLY", new Long(0L));
            site.setAttribute("TBRADIUS", new Double(0.0));
            site.setAttribute("ISTIGHT", new Long(0L));
            site.setAttribute("SCALEFAC",
                new Double(gridDefn.getDoubleAttribute("Origin_lsf")));
            // The integer Alignment is stored as is.
            site.setAttribute("ISPLANED",
                new Long(gridDefn.getIntegerAttribute("Alignment")));
            site.setAttribute("PLANNORT", new Double(0.0));
            site.setAttribute("PLANEAST", new Double(0.0));
            site.setAttribute("PLANLAT", new Double(0.0));
            site.setAttribute("PLANLONG", new Double(0.0));
            site.setAttribute("COMMENTS", "Imported from Sysdrill IDEAS");
            site.setAttribute("LASTDATE", dateRevised);
            site.setAttribute("LASTUSER", revisedBy);
        }
        catch (Exception e) {
            throw new MappingEngineException("Error converting installation", e);
        }

        // Set only after a successful conversion; after a failure, getConvertedObject still
        // returns what was held before, which is null after reset.
        convertedInstallation = site;

        Collection instCollection = new HashSet();
        instCollection.add(site);

        return instCollection;
    }

    /**
     * Returns the structure's SlotList set for the engine to convert next; a failure reading it
     * becomes a MappingEngineException.
     */
    public Collection getChildrenToConvert(Object source)
            throws MappingEngineException {
        BaseObject ideasSite = (BaseObject) source;

        try {
            return ideasSite.getSetAttribute("SlotList", BaseObject.NO_LOCK);
        }
        catch (Exception e) {
            throw new MappingEngineException("Failed to load installation and/or slots", e);
        }
    }

    public Object getConvertedObject() {
        return convertedInstallation;
    }

    /**
     * The engine calls this before each conversion, because one shared instance handles every
     * structure.
     */
    public void reset(ObjectMappingEngine engine) {
        super.reset(engine);

        field = null;
        convertedInstallation = null;
        installationKey = null;
    }
}
