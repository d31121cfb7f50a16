/*
 * Builds one Compass FIELD record from an IDEAS field object and attaches it to the Compass
 * CUSTOMER passed as the target. convertObject checks the target type and records the customer
 * key. convertField then reads the field's grid definition, coordinate system, location and latest
 * revision, and copies or derives each FIELD attribute from them. The new record is kept in
 * convertedField so the engine can read it through getConvertedObject after conversion. reset
 * clears the keys and the record so the one converter instance can handle the next field.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassObjectDescription;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class FieldConverter extends CompassObjectConverter {

    /**
     * Compass magnetic model name prefixes; determineMagneticModelName appends a year to one of
     * these.
     */
    public static final String COMPASS_BGGM_NAME = "BGGM";
    public static final String COMPASS_IGRF_NAME = "igrf";

    /**
     * Prefixes matched against the Source text of a structure's declination to choose the Compass
     * model.
     */
    public static final String IDEAS_IGRF_MODEL_NAME = "IGRF Model";
    public static final String IDEAS_BGGM_MODEL_NAME = "BGS Global Geomagnetic Model";

    /**
     * Per-conversion state, set during convertObject and cleared by reset; fieldKey is the primary
     * key drawn from the repository for the new FIELD row.
     */
    private Long fieldKey = null;
    private Long customerKey = null;
    private CompassObject convertedField = null;

    /**
     * Accepts only a target whose object description is the very CUSTOMER description held by the
     * repository, compared by identity rather than equals; any other target is rejected. Returns a
     * one-element collection holding the new FIELD.
     */
    public Collection convertObject(Object source, Object target) throws MappingEngineException {
        super.convertObject(source, target);

        BaseObject ideasField = (BaseObject)source;
        Collection fields = null;
        CompassObject compassCustomer = (CompassObject)target;

        if (compassCustomer.getObjectDescription() == this.repository.getObjectDescription("CUSTOMER")) {
            // Kept so convertField can copy it into the FIELD's CUSTID, which links the field to
            // its customer.
            customerKey = (Long)compassCustomer.getAttribute("CUSTID");

            if (fields == null)
                return convertField(ideasField);
            else {
                fields.addAll(convertField(ideasField));
                return fields;
            }
        }
        else {
            throw new MappingEngineException("To convert a field, a compass CUSTOMER must be selected.");
        }
    }

    /**
     * Allocates the next FIELD primary key, then fills a new CompassObject attribute by attribute.
     * Every failure inside the try is rethrown wrapped as "Error converting field", including the
     * missing coordinate-system mapping below and a null grid definition. The specific message is
     * therefore only reachable as the cause.
     */
    private Collection convertField(BaseObject ideasField) throws MappingEngineException {
        CompassObject field = null;

        try {
            CompassObjectDescription fieldDesc = this.repository.getObjectDescription("FIELD");
            fieldKey = this.repository.getNextPrimaryKey(fieldDesc, null, null);
            field = new CompassObject(fieldDesc, true);

            // We will be using the following in the conversion
            BaseObject gridDefn = ideasField.getPointerAttribute("GridDefn", BaseObject.NO_LOCK);
            BaseObject coordSystem = gridDefn.getPointerAttribute("CoordSystem", BaseObject.NO_LOCK);
            BaseObject location = ideasField.getPointerAttribute("Location", BaseObject.NO_LOCK);

            String coordSystemName = coordSystem.getStringAttribute("Name");
            // The Compass geodetic, zone and datum names all come from this lookup by the IDEAS
            // coordinate system name; an unknown name yields null.
            CoordinateSystemInfo ci = CoordinateSystemInfo.getIdeasInfo(coordSystemName);

            if (ci == null) {
                throw new MappingEngineException("No coordinate system mapping to compass for \"" + coordSystemName + "\" exists!");
            }

            BaseObject lastRevision = IdeasToCompassEngine.determineLastHistoryForObject(ideasField);
            // With no revision history, the record is stamped with the current time and an empty
            // user id.
            String revisedBy = "";
            Date dateRevised = new java.util.Date();

            if (lastRevision != null) {
                dateRevised = lastRevision.getDateAttribute("DateRevised");
                revisedBy = lastRevision.getPointerAttribute("RevisionBy", BaseObject.NO_LOCK).getStringAttribute("UserID");
            }

            field.setAttribute("FIELDID", fieldKey);
            field.setAttribute("CUSTID", customerKey);

            // The IDEAS name may be longer than FIELDNM allows, so it is cut into a FIELDNM-sized
            // part and a FADDR1-sized part, and any text beyond both widths is dropped. A name
            // shorter than the FIELDNM width leaves FADDR1 empty.
            String[] names = IdeasToCompassEngine.splitString(ideasField.getStringAttribute("Name"),
                    new int[] {
                        fieldDesc.getAttributeDescription("FIELDNM").getSize(),
                        fieldDesc.getAttributeDescription("FADDR1").getSize()
                    });

            field.setAttribute("FIELDNM", names[0]);
            field.setAttribute("FADDR1", names[1]);
            field.setAttribute("FADDR2", location.getStringAttribute("Name"));
            field.setAttribute("ELDESC", gridDefn.getStringAttribute("OriginVname"));
            field.setAttribute("LADESC", "");
            field.setAttribute("TVDSYS", new Long(2L)); // CONSTANT PLACE HOLDER
            field.setAttribute("GEONAME", ci.getGeoName());
            field.setAttribute("MAGNAME", determineMagneticModelName(ideasField));
            field.setAttribute("COORDSYS", new Long(1L)); // CONSTANT PLACE HOLDER
            field.setAttribute("LOCNORTH", new Long(Long.MAX_VALUE)); // CONSTANT PLACE HOLDER
            field.setAttribute("ZONENAME", ci.getZoneName());
            field.setAttribute("GEODATUM", ci.getGeoDatumName());
            field.setAttribute("READONLY", new Long(0L)); // CONSTANT PLACE HOLDER
            // Inverts the IDEAS flag: DontApplyLsf true stores 0, and false stores 1.
            field.setAttribute("USESCALE", new Long(gridDefn.getBooleanAttribute("DontApplyLsf") ? 0L: 1L));
            field.setAttribute("ISTIGHT", new Long(0L)); // CONSTANT PLACE HOLDER
            field.setAttribute("COMMENTS", "Imported from Sysdrill IDEAS");
            field.setAttribute("LASTDATE", dateRevised);
            field.setAttribute("LASTUSER", revisedBy);
        }
        catch (Exception e) {
            throw new MappingEngineException("Error converting field", e);
        }

        // Set only after a successful conversion; after a failure, getConvertedObject still
        // returns what was held before, which is null after reset.
        convertedField = field;

        Collection fieldCollection = new HashSet();
        fieldCollection.add(field);

        return fieldCollection;
    }

    /**
     * Walks the field's structures in collection order and returns a name from the first structure
     * whose CurrentDecl Source starts with a known model prefix; structures with no declination or
     * another source are skipped. For IGRF, the year is the text between the last '-' and the last
     * '.', parsed as a number: a Source of "IGRF Model-2005.0" gives "2005" and so "igrf2005". A
     * BGGM source always gives "BGGM2002", and no match gives "igrf2000". A Source lacking those
     * characters in that order makes substring or parseLong throw, which is rethrown as a
     * MappingEngineException.
     */
    private String determineMagneticModelName(BaseObject ideasField) throws MappingEngineException {
        try {
            Collection structures = ideasField.getSetAttribute("StructureList", BaseObject.NO_LOCK);

            for (Iterator i = structures.iterator(); i.hasNext(); ) {
                BaseObject structure = (BaseObject) i.next();
                BaseObject mag = structure.getPointerAttribute("CurrentDecl", BaseObject.NO_LOCK);

                if (mag != null) {
                    String source = mag.getStringAttribute("Source");

                    if (source.startsWith(IDEAS_IGRF_MODEL_NAME)) {
                        String year = source.substring(source.lastIndexOf('-') + 1,
                                                         source.lastIndexOf('.'));
                        return COMPASS_IGRF_NAME + Long.parseLong(year);
                    }
                    else if (source.startsWith(IDEAS_BGGM_MODEL_NAME)) {
                        return COMPASS_BGGM_NAME + "2002";
                    }
                }
            }

            // If we make it out to here, pass back a default
            return COMPASS_IGRF_NAME + "2000";
        }
        catch (Exception e) {
            throw new MappingEngineException("Error while attempting to determine the Magnetic Model in use!", e);
        }
    }

    /**
     * The engine calls this before each use, because one converter instance is shared across all
     * field conversions.
     */
    public void reset(ObjectMappingEngine engine) {
        super.reset(engine);

        fieldKey = null;
        customerKey = null;
        convertedField = null;
    }

    /**
     * Returns the FIELD built by the last successful convertObject; the engine uses it as the
     * target for any children.
     */
    public Object getConvertedObject() {
        return convertedField;
    }
}
