/*
 * Builds a WITSML well part from an IDEAS well. The name and uidWell come from the well itself;
 * everything else is reached through its slot link, going from slot to installation to block,
 * field and operator. The well part is added to the returned collection only when the well has
 * exactly one slot link, so other wells give an empty collection. Any exception is printed and the
 * collection is returned as it stands.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Field;
import com.vallavio.aberdeen.interop.ideas.sdk.InstallationObject;
import com.vallavio.aberdeen.interop.ideas.sdk.Operator;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Converts an Ideas Well object to a WITSML Well
 *
 */
public class WellConverter extends ObjectConverter
{
    public WellConverter()
    {
    }

    public Collection convertObject(Object fromObject, Object toObject) throws MappingEngineException
    {
        Collection ret = new ArrayList();
        BaseObject well = (BaseObject)fromObject;

        WITSMLDocumentPart wellpart = new WITSMLDocumentPart("well");
        WITSMLDocumentPart locationpart = new WITSMLDocumentPart("location");

        try
        {

            wellpart.addPart(new WITSMLDocumentPart("nameWell", well.getName()));

            // uidWell is the well key written as a decimal long.
            wellpart.setAttribute("uidWell", Long.toString(well.getKey()));

            // Open the well record to activate the links

            well.open(false);

            // Find the slot this well is associated
            Collection slotWellList = well.getSetAttribute("SlotWellList", BaseObject.NO_LOCK);

            // With no slot link, or with several, nothing past the name and uid is built and ret
            // stays empty.
            if (slotWellList != null && slotWellList.size() == 1)
            {
                BaseObject slotWell = (BaseObject) slotWellList.iterator().next();
                slotWell.open(false);

                SlotObject slot = (SlotObject) slotWell.getPointerAttribute("Slot", BaseObject.NO_LOCK);
                slot.open(false);

                // Get the installation for this slot

                InstallationObject inst = slot.getInstallation();
                inst.open(false);
                // The block is optional and adds a block part only when present; the field is
                // opened and read for its name and its operator.
                BaseObject block = inst.getPointerAttribute("Block", BaseObject.NO_LOCK);
                Field field = (Field) inst.getPointerAttribute("Field", BaseObject.NO_LOCK);
                field.open(false);

                if (block != null)
                {
                    block.open(false);
                    String blockName = block.getStringAttribute("Name");
                    wellpart.addPart(new WITSMLDocumentPart("block", blockName));
                }

                // Get the field name for this installation
                String fieldName = field.getStringAttribute("Name");

                // Get the operator for this field
                Operator operator = field.determineOperator();
                // The operator part is likewise written only when the field determines one.
                if (operator != null)
                {
                    operator.open(false);
                    String operatorName = operator.getStringAttribute("Name");
                    wellpart.addPart(new WITSMLDocumentPart("operator", operatorName));
                }

                // Set the DD Latitude and Longitude
                WITSMLDocumentPart latxml = new WITSMLDocumentPart("latitude", (String.valueOf(inst.getLatitude())));
                // Latitude and longitude are written as the installation's plain double values
                // with uom dega.
                latxml.setAttribute("uom", "dega");
                WITSMLDocumentPart longxml = new WITSMLDocumentPart("longitude", (String.valueOf(inst.getLongitude())));
                longxml.setAttribute("uom", "dega");

                // Get the local grid units for x and y
                String coordinateSystemName = inst.getCoordinateSystemName();
                // The engine maps the installation's coordinate system name to the unit label used
                // as uom on both grid coordinates.
                String gridLabel = ((IdeasWITSMLEngine) engine).lookupGridUnitString(coordinateSystemName);

                // Set the x and y coordinates
                WITSMLDocumentPart xcoordxml = new WITSMLDocumentPart("xCoord", (String.valueOf(inst.getEasting())));
                xcoordxml.setAttribute("uom", gridLabel);
                WITSMLDocumentPart ycoordxml = new WITSMLDocumentPart("yCoord", (String.valueOf(inst.getNorthing())));
                ycoordxml.setAttribute("uom", gridLabel);

                locationpart.addPart(latxml);
                locationpart.addPart(longxml);
                locationpart.addPart(xcoordxml);
                locationpart.addPart(ycoordxml);
                locationpart.addPart(new WITSMLDocumentPart("inputType", "Local"));

                // Field and location are appended after block and operator, which fixes the child
                // order of the well part.
                wellpart.addPart(new WITSMLDocumentPart("field", fieldName));
                wellpart.addPart(locationpart);

                // Because the well part is added last, a failure anywhere above leaves ret empty.
                ret.add(wellpart);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return ret;
    }
}
