/*
 * Builds a WITSML wellbore element from a DEX wellbore, wraps it in a wellbores container, and
 * appends that container to the collection from the inherited convertObject. The identity comes
 * from the well UID and the wellbore name. The other fields are copied through the MAP_NAMES
 * table.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;

/**
 * This object converts an instance of DEX Wellbore to a WITSML Wellbore.
 */
public final class WellboreConverter extends DEXConverter {

    private static final String BO_WELLBORE = "Wellbore";
    private static final String INST_WELLBORE = "WELLBORE";

    /**
     * Each row gives a DEX attribute, a WITSML element and a unit. The unit is m for the four
     * depth fields and null for the rest.
     */
    private static String[][] MAP_NAMES =
    {
        {"PARENT-WELLBORE",   "nameParentWellbore", null},
        {"WELLBORE-NUMBER",   "number",             null},
        {"API-SUFFIX",        "suffixAPI",          null},
        {"GOVERNMENT-NUMBER", "numGovt",            null},
        {"KICK-OFF-DATE",     "dTimKickoff",        null},

        {"BOTTOM-DEPTH",      "mdCurrent",  "m"},
        {"BOTTOM-TVD",        "tvdCurrent", "m"},
        {"KICK-OFF-DEPTH",    "mdKickoff",  "m"},
        {"KICK-OFF-TVD",      "tvdKickoff", "m"},
    };

    public final Collection convertObject(Object obj, Object stateInfo)
        throws MappingEngineException
    {
        Collection col = super.convertObject(obj, stateInfo);

        convertWellbore(col);

        return col;
    }

    private final void convertWellbore(Collection result)
        throws MappingEngineException
    {
        try {
            // Leaves the inherited witsml field pointing at the inner wellbore element, not at the
            // container.
            witsml = new WITSMLDocumentPart("wellbore");
            WITSMLDocumentPart wellbores = new WITSMLDocumentPart("wellbores");
            wellbores.addPart(witsml);

            // get uidWellbore, falling back to the well UID
            String uidWellbore = dex.getAttributeAsString("WELLBORE-NAME");
            // A wellbore with no name takes the well UID as its identifier.
            if (uidWellbore == null) uidWellbore = uidWell;

            witsml.setAttribute("uidWell",    uidWell);
            // 1.2.0 identifies the wellbore through uidWellbore and uidSource, while 1.3.1 uses a
            // single uid attribute.
            if      (is120) {
                witsml.setAttribute("uidWellbore", uidWellbore);
                witsml.setAttribute("uidSource",   uidSource);
            }
            else if (is131) {
                witsml.setAttribute("uid",uidWellbore);
            }

            witsml.addPart(new WITSMLDocumentPart("nameWell",    uidWell));
            if      (is120) witsml.addPart(new WITSMLDocumentPart("nameWellbore", uidWellbore));
            else if (is131) witsml.addPart(new WITSMLDocumentPart("name", uidWellbore));

            // "simple" calls for simple names
            mapAttributes(dex, witsml, MAP_NAMES);

            // Adds the wellbores container, so the caller receives the wrapped element.
            result.add(wellbores);
        } catch(Exception ex) {
            throw new MappingEngineException("Error occurred while constructing Wellbore", ex);
        }
    }

    public final String getBusinessObjectName() {
        return BO_WELLBORE;
    }
    public final String getInstanceObjectName() {
        return INST_WELLBORE;
    }

}
