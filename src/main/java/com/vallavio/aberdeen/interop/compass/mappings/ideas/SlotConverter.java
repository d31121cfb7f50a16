/*
 * Converts one IDEAS slot, given with a compass SITE as context, into a compass TEMPLAT object
 * plus new DATUM objects for the slot's vertical datums, and lists the slot's wells as the next
 * children to convert. convertObject checks the site, then runs convertSlot and
 * convertVerticalDatums in turn. Both methods append to the shared convertedObjects vector and
 * read the site field set just before them. convertedSlot, site and convertedObjects persist
 * across calls until reset clears them, so objects from earlier calls stay in the returned
 * collection.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassObjectDescription;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class SlotConverter extends CompassObjectConverter {
    private CompassObject convertedSlot = null;
    private CompassObject site          = null;
    /**
     * Holds every compass object produced since the last reset, slot first and then any new
     * datums; convertObject returns this same vector rather than a copy.
     */
    private Collection    convertedObjects;

    public SlotConverter() {
        super();
        this.convertedObjects = new Vector(10);
    }

    public Collection convertObject(Object slot, Object context) throws MappingEngineException {
        super.convertObject(slot, context);
        BaseObject ideasSlot = (BaseObject) slot;
        this.site = (CompassObject) context;

        // Description objects are compared by identity, so the context must carry the very
        // description the repository returns for SITE; any other context, such as a TEMPLAT, is
        // refused before anything is built.
        if (site.getObjectDescription() != repository.getObjectDescription("SITE")) {
            throw new MappingEngineException("To convert a slot, a compass SITE must be selected.");
        }

        // Slot conversion runs first so the TEMPLAT object precedes the datums in
        // convertedObjects; the datum step reads only the site and the IDEAS slot, not
        // convertedSlot.
        this.convertSlot(ideasSlot);
        this.convertVerticalDatums(ideasSlot);
        return convertedObjects;
    }

    private void convertSlot(BaseObject ideasSlot) throws MappingEngineException {
        CompassObject compassSlot = null;
        try {
            CompassObjectDescription compassSlotOD = repository.getObjectDescription("TEMPLAT");
            // Both key arguments are null here, unlike the datum keys, which pass DATUMID and a
            // SITEID map.
            Long slotKey = repository.getNextPrimaryKey(compassSlotOD, null, null);
            compassSlot = new CompassObject(compassSlotOD, true);
            compassSlot.setAttribute("SITEID", site.getAttribute("SITEID"));
            compassSlot.setAttribute("TEMPID", slotKey);

            String shortName = null;
            String fullName = ideasSlot.getStringAttribute("Name");
            shortName = fullName;
            // The limit of 2 keeps any later '#' in the second part. 'Slot #12' gives ['Slot ',
            // '12'] and a short name of '#12'; 'Slot #A' fails to parse, so icon keeps
            // Integer.MAX_VALUE and the short name becomes '#2147483647'; 'Well #3' or a name
            // without '#' keeps the full name.
            String str[] = fullName.split("#", 2);
            if (str.length == 2 && str[0].equalsIgnoreCase("slot ")) {
                int icon = Integer.MAX_VALUE;
                try {
                    icon = Integer.parseInt(str[1].trim());
                } catch (Exception e) {
                    // swallow any exception here.
                }
                shortName = "#" + Integer.toString(icon);
            }

            compassSlot.setAttribute("TEMPNAME", fullName);

            // Coord_y feeds the northing and Coord_x the easting, each multiplied by
            // 3.280839895013123; a Coord_y of 100 stores 328.0839895013123.
            compassSlot.setAttribute("TEMPNORT", new Double(ideasSlot.getDoubleAttribute("Coord_y") * 3.280839895013123));
            compassSlot.setAttribute("TEMPEAST", new Double(ideasSlot.getDoubleAttribute("Coord_x") * 3.280839895013123));
            compassSlot.setAttribute("SLOTRAD", new Double(1));

            compassSlot.setAttribute("ORIENT", new Double(Double.NaN));

            compassSlot.setAttribute("NUMROWS", new Long(0));
            compassSlot.setAttribute("NUMCOLS", new Long(0));
            compassSlot.setAttribute("SPACEROW", new Double(0));
            compassSlot.setAttribute("SPACECOL", new Double(0));
            compassSlot.setAttribute("RADEDGE", new Double(Double.NaN));
            compassSlot.setAttribute("RADSLOT", new Double(Double.NaN));
            compassSlot.setAttribute("NTOSEDGE", new Double(0));
            compassSlot.setAttribute("ETOWEDGE", new Double(0));
            compassSlot.setAttribute("NAMEDIR", new Long(0));
            compassSlot.setAttribute("STARTNUM", new Long(1));
            compassSlot.setAttribute("SHORTNAM", shortName);

            // convertedSlot is set only after every attribute is written, so a failure leaves it
            // unchanged and adds nothing to convertedObjects.
            this.convertedSlot = compassSlot;
            this.convertedObjects.add(compassSlot);
        }
        catch (Exception e) {
            throw new MappingEngineException("Error converting slot", e);
        }
    }

    /**
     * Creates a DATUM for each vertical datum the repository does not already hold for this site,
     * then picks the latest-dated datum as the site default.
     */
    private void convertVerticalDatums(BaseObject ideasSlot) throws MappingEngineException {
        CompassObject compassDatum = null;
        try {
            // A null list skips the whole step, including the default-datum pass.
            Collection verticalDatums = ideasSlot.getSetAttribute("VerticalDatumList", BaseObject.NO_LOCK);

            if (verticalDatums != null) {
                CompassObjectDescription compassDatumOD = repository.getObjectDescription("DATUM");
                Long datumKey;
                Calendar cal = new GregorianCalendar();
                HashMap keys = new HashMap();
                for (Iterator i = verticalDatums.iterator(); i.hasNext();) {
                    BaseObject ideasDatum = (BaseObject) i.next();

                    String datumName = ideasDatum.getStringAttribute("Name");
                    // The made date is truncated to midnight in the calendar's default time zone
                    // so the lookup and the stored DATDATE compare by day: a datum made at 14:35
                    // is stored at 00:00:00.000 of that day. A null date throws and aborts the
                    // conversion.
                    cal.setTime(ideasDatum.getDateAttribute("Made"));
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date datumDate = cal.getTime();

                    double elevation = ideasDatum.getDoubleAttribute("ElevationAboveSlot");
                    // The height is ElevationAboveSlot minus the slot's Coord_z, times the same
                    // factor: 30 and 10 give 20 * 3.280839895013123 = 65.61679790026246.
                    Double datumElevation = new Double((elevation - ideasSlot.getDoubleAttribute("Coord_z")) * 3.280839895013123);

                    // A datum counts as present only when site, name, day and height all match;
                    // any difference creates a new DATUM.
                    keys.clear();
                    keys.put("SITEID", this.site.getAttribute("SITEID"));
                    keys.put("DATUMNAM", datumName);
                    keys.put("DATDATE", datumDate);
                    keys.put("DHEIGHT", datumElevation);
                    Vector existing = this.repository.getObjects(compassDatumOD, keys);
                    if (existing == null || existing.size() == 0) {
                        keys.clear();
                        keys.put("SITEID", this.site.getAttribute("SITEID"));
                        datumKey = repository.getNextPrimaryKey(compassDatumOD, "DATUMID", keys);

                        compassDatum = new CompassObject(compassDatumOD, true);
                        compassDatum.setAttribute("DATUMID", datumKey);
                        compassDatum.setAttribute("SITEID", site.getAttribute("SITEID"));
                        compassDatum.setAttribute("DATUMNAM", datumName);
                        compassDatum.setAttribute("DHEIGHT", datumElevation);
                        compassDatum.setAttribute("DATDESC", ideasDatum.getStringAttribute("Note"));
                        compassDatum.setAttribute("DATERROR", new Double(Double.NaN));
                        compassDatum.setAttribute("DATDATE", datumDate);
                        compassDatum.setAttribute("DEFDATUM", new Long(0));
                        compassDatum.setAttribute("DATUMTYP", new Long(Long.MAX_VALUE));

                        // compassDatum keeps the last datum created in the loop; it stays null
                        // when every datum already existed, which skips the default pass.
                        this.convertedObjects.add(compassDatum);
                    }
                }
                // keys is reset to SITEID alone so every datum of the site is fetched.
                keys.clear();
                keys.put("SITEID", this.site.getAttribute("SITEID"));
                Vector allDatums = repository.getObjects(compassDatumOD, keys);
                // Starting from the last created datum as default, the walk moves the flag to any
                // datum dated later than the current default and clears it elsewhere; ties keep
                // the current default. With the new datum on day 1 and others on days 3 and 2,
                // only the day 3 datum ends with DEFDATUM 1.
                if (compassDatum != null && allDatums != null && allDatums.size() > 1) {
                    // Make the most recent datum the default one
                    CompassObject defaultDatum = compassDatum;
                    defaultDatum.setAttribute("DEFDATUM", new Long(1));
                    Date defaultDate = (Date) defaultDatum.getAttribute("DATDATE");
                    for (int i = 0; i < allDatums.size(); i++) {
                        CompassObject aDatum = (CompassObject) allDatums.get(i);
                        if (aDatum != defaultDatum) {
                            Date aDatumDate = (Date) aDatum.getAttribute("DATDATE");
                            if (aDatumDate.after(defaultDate)) {
                                defaultDatum.setAttribute("DEFDATUM", new Long(0));
                                aDatum.setAttribute("DEFDATUM", new Long(1));
                                defaultDatum = aDatum;
                                defaultDate = aDatumDate;
                            }
                            else {
                                aDatum.setAttribute("DEFDATUM", new Long(0));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            throw new MappingEngineException("Error converting verticalDatums", e);
        }
    }

    /**
     * Returns IDEAS well objects, not compass objects: only wells with at least one kept wellbore,
     * or null when the slot has no slot-well list or no well qualifies.
     */
    public Collection getChildrenToConvert(Object ideasObject) throws MappingEngineException {
        BaseObject ideasSlot = (BaseObject) ideasObject;
        Collection allCompassWells = null;
        try {
            // Find the wells on this slot
            Collection slotWells = ideasSlot.getSetAttribute("SlotWellList", BaseObject.NO_LOCK);
            if (slotWells != null) {
                Vector wellInfos = new Vector();
                for (Iterator i = slotWells.iterator(); i.hasNext();) {
                    BaseObject ideasSlotWell = (BaseObject) i.next();
                    BaseObject ideasWell = ideasSlotWell.getPointerAttribute("Well", BaseObject.NO_LOCK);
                    Collection wellbores = ideasWell.getSetAttribute("WellboreList", BaseObject.NO_LOCK);
                    if (wellbores != null) {
                        WellInfo wellInfo = new WellInfo(ideasWell);
                        for (Iterator j = wellbores.iterator(); j.hasNext();) {
                            BaseObject wellbore = (BaseObject) j.next();
                            WellboreInfo wInfo = WellboreInfo.findOrCreateInstance(wellbore);
                            // The identity check drops wellbores listed under this well that
                            // WellboreInfo attributes to another well, as well as those that are
                            // part of another wellbore.
                            if (!wInfo.isWellborePartOfAnother() && wInfo.getWell() == ideasWell) {
                                wellInfo.wellbores.add(wInfo);
                            }
                        }
                        if (wellInfo.wellbores.size() > 0) {
                            wellInfos.add(wellInfo);
                        }
                    }
                }

                // WellInfo.compareTo puts a well ahead of any well whose wellbores descend from
                // its wellbores; unrelated wells fall back to hash-code order.
                Collections.sort(wellInfos);
                if (IdeasToCompassEngine.DEBUG) System.out.println("Well List:");
                for (Iterator i = wellInfos.iterator(); i.hasNext();) {
                    WellInfo wellInfo = (WellInfo) i.next();
                    // The vector is created lazily, which is why an empty filtered list yields
                    // null rather than an empty collection.
                    if (allCompassWells == null) {
                        allCompassWells = new Vector();
                    }
                    if (IdeasToCompassEngine.DEBUG) System.out.println("\tName=" + wellInfo.well.getStringAttribute("Name"));
                    allCompassWells.add(wellInfo.well);
                }

            }
        }
        catch (Exception e) {
            throw new MappingEngineException("Failed to load installation and/or slots", e);
        }
        return allCompassWells;
    }

    public Object getConvertedObject() {
        return convertedSlot;
    }

    public void reset(ObjectMappingEngine engine) {
        super.reset(engine);
        // Clearing in place also empties any collection an earlier convertObject call returned,
        // since it is the same vector.
        this.convertedObjects.clear();
        this.convertedSlot = null;
        this.site = null;
    }
}
