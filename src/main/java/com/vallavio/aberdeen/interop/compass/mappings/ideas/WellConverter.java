/*
 * Converts one IDEAS well into a compass WELLHEAD, taking the site key from a compass TEMPLAT or
 * SITE context and the position data from the single slot the well sits on. convertObject resolves
 * that slot through the well's only slot-well link and stores it with the well in fields that
 * convertWell and getChildrenToConvert read afterwards, so getChildrenToConvert must follow
 * convertObject for the same well. A wellhead the engine already maps to the well's key is reused
 * and overwritten, keeping its WELLID. The children returned are the well's top-level wellbores,
 * sorted with WellboreInfoComparator.
 */
package com.vallavio.aberdeen.interop.compass.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassObjectDescription;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.PositionedObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class WellConverter extends CompassObjectConverter {
    private CompassObject convertedWell = null;
    private Long          siteKey       = null;
    private Long          wellheadKey   = null;
    private BaseObject    slot          = null;
    private BaseObject    well          = null;

    public Collection convertObject(Object ideasWell, Object context) throws MappingEngineException {
        super.convertObject(ideasWell, context);
        BaseObject ideasWellObj = (BaseObject) ideasWell;
        CompassObject compassContextObj = (CompassObject) context;

        // Descriptions are compared by identity; both TEMPLAT and SITE objects carry SITEID, which
        // is all this converter takes from the context.
        if (compassContextObj.getObjectDescription() != repository.getObjectDescription("TEMPLAT") &&
            compassContextObj.getObjectDescription() != repository.getObjectDescription("SITE")
            ) {
            throw new MappingEngineException("To convert a well, a compass TEMPLAT or SITE must be selected.");
        }

        this.siteKey = (Long) compassContextObj.getAttribute("SITEID");
        try {
            this.well = ideasWellObj;
            Collection col = this.well.getSetAttribute("SlotWellList", BaseObject.NO_LOCK);

            if (col == null) {
                throw new MappingEngineException("Loacted a well without any slotWell associations");
            }

            // Exactly one slot-well link is required: null and any other count stop the
            // conversion, so a well on no slot or on several slots is not converted.
            if (col.size() != 1) {
                throw new MappingEngineException("Loacted a well with more than one slotWell association");
            }

            Iterator i = col.iterator();
            if (!i.hasNext()) {
                throw new MappingEngineException("Failed to locate a slot");
            }
            BaseObject slotwell = (BaseObject) i.next();
            slot = slotwell.getPointerAttribute("Slot", BaseObject.NO_LOCK);
        }
        catch (Exception e) {
            throw new MappingEngineException("Failed to load installation", e);
        }
        return this.convertWell(ideasWellObj);
    }

    public Object getConvertedObject() {
        return convertedWell;
    }

    public void reset(ObjectMappingEngine engine) {
        super.reset(engine);
        convertedWell = null;
        siteKey = null;
        wellheadKey = null;
        slot = null;
        well = null;
    }

    public Collection getChildrenToConvert(Object ideasObject) throws MappingEngineException {
        BaseObject ideasWell = (BaseObject) ideasObject;
        Collection allCompassWellbores = null;
        try {
            // Find the wellbores on this well
            Collection wellbores = this.slot.getSetAttribute("WellboreList", BaseObject.NO_LOCK);
            if (wellbores != null && wellbores.size() > 0) {
                Vector wellboreInfos = new Vector();
                for (Iterator i = wellbores.iterator(); i.hasNext();) {
                    BaseObject wellbore = (BaseObject) i.next();
                    WellboreInfo wInfo = WellboreInfo.findOrCreateInstance(wellbore);

                    // Wellbores that are part of another wellbore, or that WellboreInfo attributes
                    // to a different well, are left out; the result stays null when none remain.
                    if (!wInfo.isWellborePartOfAnother() && wInfo.getWell() == ideasWell) {
                        wellboreInfos.add(wInfo);
                    }
                }
                if (wellboreInfos.size() > 0) {
                    Collections.sort(wellboreInfos, new WellboreInfoComparator());
                    allCompassWellbores = new Vector();
                    if (IdeasToCompassEngine.DEBUG) System.out.println("Wellbore List for: " + well.getStringAttribute("Name"));
                    for (Iterator i = wellboreInfos.iterator(); i.hasNext();) {
                        WellboreInfo winfo = (WellboreInfo) i.next();
                        BaseObject wellbore = winfo.getWellbore();
                        allCompassWellbores.add(wellbore);
                        if (IdeasToCompassEngine.DEBUG) {
                            System.out.print("\tName=" + wellbore.getStringAttribute("Name"));
                            System.out.print("\tKind=");
                            // Only kinds 2 and 4 get a label in the debug listing; any other kind
                            // prints as Unknown.
                            switch (winfo.getKind()) {
                                case 2:
                                    System.out.print("Planned");
                                    break;
                                case 4:
                                    System.out.print("Actual");
                                    break;
                                default:
                                    System.out.print("Unknown");
                                    break;
                            }
                            System.out.print("\tParent=");
                            if (winfo.getParentWellbore() != null) {
                                System.out.print(winfo.getParentWellbore().getStringAttribute("Name"));
                            }
                            System.out.print("\tFulfills=");
                            if (winfo.getFulfills() != null) {
                                System.out.print(winfo.getFulfills().getStringAttribute("Name"));
                            }
                            System.out.println();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            throw new MappingEngineException("Failed to load wellbores", e);
        }
        return allCompassWellbores;
    }

    private Collection convertWell(BaseObject ideasWellObject) throws MappingEngineException {
        CompassObject compassWell = null;
        try {
            CompassObjectDescription compassWellOD = repository.getObjectDescription("WELLHEAD");

            // Looking up the engine first lets a well converted earlier be updated in place with
            // its WELLID reused; only a new wellhead asks the repository for a key, with both key
            // arguments null.
            compassWell = engine.getCompassObject(this.well.getKey());
            if (compassWell == null) {
                this.wellheadKey = repository.getNextPrimaryKey(compassWellOD, null, null);
                compassWell = new CompassObject(compassWellOD, true);
            }
            else {
                // reuse the key of the already converted wellhead
                this.wellheadKey = (Long) compassWell.getAttribute("WELLID");
            }
            // The mapping is recorded before the attributes are filled; the later set calls act on
            // this same instance.
            this.engine.setCompassObject(this.well.getKey(), compassWell);

            // The grid is needed for the Units value used for map coordinates; a null Structure
            // pointer throws and aborts the conversion.
            BaseObject ideasGrid = this.slot.getPointerAttribute("Structure", BaseObject.NO_LOCK).getPointerAttribute("GridDefn", BaseObject.NO_LOCK);
            // Without a history entry, LASTDATE is the current time and LASTUSER an empty string;
            // otherwise both come from that revision.
            BaseObject ideasHistory = IdeasToCompassEngine.determineLastHistoryForObject(ideasWellObject);
            String user = "";
            Date lastDate = new Date();
            if (ideasHistory != null) {
                lastDate = ideasHistory.getDateAttribute("DateRevised");
                BaseObject revisedBy = ideasHistory.getPointerAttribute("RevisionBy", BaseObject.NO_LOCK);
                user = revisedBy.getStringAttribute("UserID");
            }

            compassWell.setAttribute("WELLID", this.wellheadKey);
            compassWell.setAttribute("SITEID", this.siteKey);
            compassWell.setAttribute("WELLNAME", this.well.getStringAttribute("Name"));
            // The note is cut into two parts sized by the WELLDES1 and WELLDES2 attribute lengths
            // of the WELLHEAD description.
            String descriptions[] = IdeasToCompassEngine.splitString(this.well.getStringAttribute("Note"),
                new int[] {
                compassWellOD.getAttributeDescription("WELLDES1").getSize(),
                compassWellOD.getAttributeDescription("WELLDES2").getSize()
            }
            );
            compassWell.setAttribute("WELLDES1", descriptions[0]);
            compassWell.setAttribute("WELLDES2", descriptions[1]);

            // A slot name of the form "slot #<number>" is reduced to "#<number>"
            String slotName = this.slot.getStringAttribute("Name");
            // 'Slot # 7' trims to '#7'; an unparsable part such as 'Slot #A' gives '#2147483647';
            // any other name passes through unchanged.
            String str[] = slotName.split("#", 2);
            if (str.length == 2 && str[0].equalsIgnoreCase("slot ")) {
                int icon = Integer.MAX_VALUE;
                try {
                    icon = Integer.parseInt(str[1].trim());
                } catch (Exception e) {
                    // swallow any exception here.
                }
                slotName = "#" + Integer.toString(icon);
            }

            compassWell.setAttribute("SLOTNAME", slotName);
            compassWell.setAttribute("SLOTNORT", new Double(this.slot.getDoubleAttribute("Coord_y") * 3.280839895013123));
            compassWell.setAttribute("SLOTEAST", new Double(this.slot.getDoubleAttribute("Coord_x") * 3.280839895013123));

            // PositionErrorXX is treated as a variance: negative values become 0, zero stays 0 and
            // positive values become their square root, so 4 stores 2 * 3.280839895013123 =
            // 6.561679790026246.
            double varianceXX = this.slot.getDoubleAttribute("PositionErrorXX");
            if (varianceXX < 0) {
                varianceXX = 0;
            }
            else if (varianceXX > 0) {
                varianceXX = Math.sqrt(varianceXX);
            }
            compassWell.setAttribute("SLOTERR", new Double(varianceXX * 3.280839895013123));

            compassWell.setAttribute("CORDTYPE", new Long(0));
            compassWell.setAttribute("SELECTED", new Long(0));
            compassWell.setAttribute("READONLY", new Long(0));
            compassWell.setAttribute("ISTIGHT", new Long(0));
            compassWell.setAttribute("COMMENTS", "Imported from Sysdrill IDEAS");
            compassWell.setAttribute("LASTDATE", lastDate);
            compassWell.setAttribute("LASTUSER", user);
            compassWell.setAttribute("ISOFFSET", new Long(0));
            compassWell.setAttribute("WRPMD", new Double(0));
            compassWell.setAttribute("WRPINC", new Double(0));
            compassWell.setAttribute("WRPAZI", new Double(0));
            // WRPTVD is the slot's Coord_z scaled by the same factor; the other WRP fields are
            // zero.
            compassWell.setAttribute("WRPTVD", new Double(this.slot.getDoubleAttribute("Coord_z") * 3.280839895013123));
            compassWell.setAttribute("WRPNS", new Double(0));
            compassWell.setAttribute("WRPEW", new Double(0));

            // The cast requires the slot to be a PositionedObject, and open(true) is called before
            // the northing and easting are read; a failed cast or open aborts the conversion.
            PositionedObject posSlot = (PositionedObject) this.slot;
            this.slot.open(true);
            int unitsForXY = ideasGrid.getIntegerAttribute("Units");
            // The grid's Units value indexes MAP_TO_METRIC and the entry is multiplied by
            // 3.280839895013123; a Units value outside the array throws. With an entry of 1, a
            // northing of 1000 stores 3280.839895013123.
            double factor = (IdeasToCompassEngine.MAP_TO_METRIC[unitsForXY]) * 3.280839895013123;
            compassWell.setAttribute("MAPNORTH", new Double(posSlot.getNorthing() * factor));
            compassWell.setAttribute("MAPEAST", new Double(posSlot.getEasting() * factor));
        }
        catch (Exception e) {
            throw new MappingEngineException("Error converting well and slotWell", e);
        }
        // Set only after every attribute succeeds; on failure it keeps its previous value, while
        // the engine mapping recorded above stays in place.
        this.convertedWell = compassWell;
        Collection col = new HashSet();
        col.add(compassWell);
        return col;
    }

}
