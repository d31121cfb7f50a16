/*
 * Converts a single IDEAS vertical datum, with a compass SITE as context, into one new compass
 * DATUM and records the pair in the mapping engine. convertObject checks the site and loads the
 * datum's slot into a field; convertDatum then reads that slot to compute the height. Unlike the
 * datum pass in SlotConverter, there is no duplicate lookup, the made date keeps its time of day
 * and DEFDATUM is always 0.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassObjectDescription;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class VerticalDatumConverter extends CompassObjectConverter {
    private CompassObject convertedVerticalDatum = null;
    private CompassObject site                   = null;
    private BaseObject    slot                   = null;

    public Collection convertObject(Object verticalDatum, Object context) throws MappingEngineException {
        super.convertObject(verticalDatum, context);
        BaseObject ideasVerticalDatum = (BaseObject) verticalDatum;
        this.site = (CompassObject) context;

        if (site.getObjectDescription() != repository.getObjectDescription("SITE")) {
            throw new MappingEngineException("To convert a verticalDatum, a compass SITE must be selected.");
        }

        try {
            // A null Slot pointer is not caught here; it surfaces inside convertDatum when Coord_z
            // is read, and is wrapped there.
            slot = ideasVerticalDatum.getPointerAttribute("Slot", BaseObject.NO_LOCK);
        }
        catch (Exception e) {
            throw new MappingEngineException("Failed to load verticalDatum", e);
        }

        return this.convertDatum(ideasVerticalDatum);
    }

    private Collection convertDatum(BaseObject ideasDatum) throws MappingEngineException {
        CompassObject compassDatum = null;
        try {
            CompassObjectDescription compassDatumOD = repository.getObjectDescription("DATUM");
            Long datumKey;
            HashMap keys = new HashMap();
            keys.put("SITEID", this.site.getAttribute("SITEID"));
            datumKey = repository.getNextPrimaryKey(compassDatumOD, "DATUMID", keys);

            compassDatum = new CompassObject(compassDatumOD);
            compassDatum.setAttribute("DATUMID", datumKey);
            compassDatum.setAttribute("SITEID", site.getAttribute("SITEID"));
            compassDatum.setAttribute("DATUMNAM", ideasDatum.getStringAttribute("Name"));
            double measuredFromDatum = ideasDatum.getDoubleAttribute("ElevationAboveSlot");
            double measuredFromReference = slot.getDoubleAttribute("Coord_z");
            // ElevationAboveSlot of 25 and a slot Coord_z of 5 give 20 * 3.280839895013123 =
            // 65.61679790026246.
            compassDatum.setAttribute("DHEIGHT", new Double((measuredFromDatum - measuredFromReference) * 3.280839895013123));
            compassDatum.setAttribute("DATDESC", ideasDatum.getStringAttribute("Note"));
            compassDatum.setAttribute("DATERROR", new Double(Double.NaN));
            compassDatum.setAttribute("DATDATE", ideasDatum.getDateAttribute("Made"));
            compassDatum.setAttribute("DEFDATUM", new Long(0));
            compassDatum.setAttribute("DATUMTYP", new Long(Long.MAX_VALUE));

            // Keyed by the IDEAS datum key, so engine.getCompassObject with that key, as
            // WellConverter does for wells, can return this object.
            this.engine.setCompassObject(ideasDatum.getKey(), compassDatum);
            this.convertedVerticalDatum = compassDatum;
        }
        catch (Exception e) {
            throw new MappingEngineException("Error converting datum", e);
        }
        // Each call returns a fresh set holding only this datum; convertedVerticalDatum keeps only
        // the latest one until reset.
        Collection col = new HashSet();
        col.add(compassDatum);
        return col;
    }

    public Object getConvertedObject() {
        return convertedVerticalDatum;
    }

    public void reset(ObjectMappingEngine engine) {
        super.reset(engine);
        this.convertedVerticalDatum = null;
        this.site = null;
        this.slot = null;
    }

}
