/*
 * Turns one IDEAS wellbore into a new compass STRACK row for the WELLHEAD passed as context. The
 * row is registered with the mapping engine under the wellbore's key, so later sidetracks can look
 * up their parent's STRKID. The per-call state in convertedWellbore and wellhead stays until reset
 * clears it.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassObjectDescription;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Converts an IDEAS wellbore into a compass STRACK row under the WELLHEAD of its well. WellConverter
 * hands the wellbores over parents first, so a sidetrack finds the STRACK of the wellbore it leaves
 * and is tied on at the depth where it leaves it.
 */
public class WellboreConverter extends CompassObjectConverter {
    /**
     * The row made by the last successful convertObject, which getConvertedObject returns.
     */
    private CompassObject convertedWellbore = null;
    private CompassObject wellhead          = null;

    public Collection convertObject(Object ideasWellbore, Object context) throws MappingEngineException {
        super.convertObject(ideasWellbore, context);
        BaseObject wellbore = (BaseObject) ideasWellbore;
        this.wellhead = (CompassObject) context;

        // Description objects are compared by identity, so the context must be a row of the
        // repository's own WELLHEAD description; any other row throws before anything is created.
        if (wellhead.getObjectDescription() != repository.getObjectDescription("WELLHEAD")) {
            throw new MappingEngineException("To convert a wellbore, a compass WELLHEAD must be selected.");
        }

        CompassObject strack = null;
        try {
            CompassObjectDescription strackOD = repository.getObjectDescription("STRACK");
            WellboreInfo info = WellboreInfo.findOrCreateInstance(wellbore);

            // STRKID is allocated within the well only.
            HashMap keys = new HashMap();
            keys.put("WELLID", wellhead.getAttribute("WELLID"));
            Long strackKey = repository.getNextPrimaryKey(strackOD, "STRKID", keys);

            strack = new CompassObject(strackOD, true);
            strack.setAttribute("STRKID", strackKey);
            strack.setAttribute("WELLID", wellhead.getAttribute("WELLID"));
            strack.setAttribute("STRKNAME", wellbore.getStringAttribute("Name"));

            // A wellbore with no parent, or whose parent was not converted, is a main bore and
            // keeps PARENTID empty.
            if (info.getParentWellbore() != null) {
                // The parent is looked up by its IDEAS key in the engine, which holds only rows
                // registered earlier through setCompassObject.
                CompassObject parent = engine.getCompassObject(info.getParentWellbore().getKey());
                if (parent != null) {
                    strack.setAttribute("PARENTID", parent.getAttribute("STRKID"));
                }
            }
            // The start MD is scaled by a fixed factor; for example a start MD of 1000 gives a
            // TIEMD of about 3280.84.
            strack.setAttribute("TIEMD", new Double(info.getStartMD() * 3.280839895013123));
            // Kind 2 is a planned wellbore; every other kind is taken as drilled.
            strack.setAttribute("ISPLAN", new Long(info.getKind() == DataObject.KIND_PLANNED ? 1 : 0));

            // Without a history record the row gets the current time and an empty user; with one
            // it gets the last revision's date and the UserID of the person who revised it.
            BaseObject ideasHistory = IdeasToCompassEngine.determineLastHistoryForObject(wellbore);
            String user = "";
            Date lastDate = new Date();
            if (ideasHistory != null) {
                lastDate = ideasHistory.getDateAttribute("DateRevised");
                user = ideasHistory.getPointerAttribute("RevisionBy", BaseObject.NO_LOCK).getStringAttribute("UserID");
            }
            strack.setAttribute("COMMENTS", "Imported from Sysdrill IDEAS");
            strack.setAttribute("LASTDATE", lastDate);
            strack.setAttribute("LASTUSER", user);

            // Registered under the IDEAS key so that child wellbores converted later find this row
            // as their parent.
            this.engine.setCompassObject(wellbore.getKey(), strack);
        }
        catch (Exception e) {
            // Any exception from the steps above is wrapped, and convertedWellbore then keeps its
            // previous value.
            throw new MappingEngineException("Error converting wellbore", e);
        }
        this.convertedWellbore = strack;
        Collection col = new HashSet();
        // The result always holds exactly this one row.
        col.add(strack);
        return col;
    }

    public Object getConvertedObject() {
        return convertedWellbore;
    }

    public void reset(ObjectMappingEngine engine) {
        // Clears the per-run state after the superclass reset, so a reused converter starts
        // without the previous row or wellhead.
        super.reset(engine);
        convertedWellbore = null;
        wellhead = null;
    }
}
