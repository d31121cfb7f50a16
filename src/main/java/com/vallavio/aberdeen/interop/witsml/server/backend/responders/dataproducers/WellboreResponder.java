/*
 * Answers WITSML wellbore queries: processQuery collects wellbore parts for each requested
 * wellbore element and prints them under one wellbores part, while add, update and delete always
 * throw WITSMLServerException with code -1002. createWellbores picks wellbores by well uid and
 * wellbore uid, then writes names, the parent reference, fixed element lists, depths and common
 * data into each part. The flag is131, true only for the VERSION_1_3_1 context, switches attribute
 * names, the parent format and which lists are written.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Wellbore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Each ..._ATTRIBUTES array has one entry per name in its partner ..._ELEMENTS array, at the same
 * position.
 */
public final class WellboreResponder extends DataProducerResponder {
    private static final String[] WELLBORE_ELEMENTS = {
        "number", "suffixAPI", "numGovt", "statusWellbore", "purposeWellbore", "typeWellbore", "shape", "dTimKickoff"
    };

    /**
     * Written only in the VERSION_1_3_1 context, after WELLBORE_ELEMENTS.
     */
    private static final String[] WELLBORE_130_ELEMENTS = {
        "achievedTD"
    };

    private static final String[] WELLBORE_DEPTH_ELEMENTS = {
        "mdCurrent", "tvdCurrent", "mdKickoff", "tvdKickoff", "mdPlanned", "tvdPlanned", "mdSubSeaPlanned", "tvdSubSeaPlanned",
        "dayTarget"
    };

    /**
     * Nine entries matching WELLBORE_DEPTH_ELEMENTS, the last (dayTarget) null; used for
     * VERSION_1_3_1, with WELLBORE_DEPTH_120_ATTRIBUTES in any other context.
     */
    private static final String[] WELLBORE_DEPTH_ATTRIBUTES = {
        "uom:datum", "uom:datum", "uom:datum", "uom:datum", "uom:datum", "uom:datum", "uom:datum", "uom:datum",
        null
    };

    private static final String[] WELLBORE_DEPTH_120_ATTRIBUTES = {
        "uom", "uom", "uom", "uom", "uom", "uom", "uom", "uom",
        null
    };

    /**
     * Used only for VERSION_1_3_1; other contexts write separate uidParentWellbore and
     * nameParentWellbore elements instead.
     */
    private static final String[] PARENT_ELEMENTS = {
        "parentWellbore"
    };

    private static final String[] PARENT_ATTRIBUTES = {
        "uidRef"
    };

    public WellboreResponder(WITSMLRepository repository) {
        super(repository);
    }

    public String processAdd(WITSMLDocumentPart part, WITSMLContext context) throws WITSMLServerException {
        throw new WITSMLServerException(-1002);
    }

    public void processDelete(WITSMLDocumentPart part, WITSMLContext context) throws WITSMLServerException {
        throw new WITSMLServerException(-1002);
    }

    /**
     * A requested wellbore is skipped unless it has both a uidWell attribute and a wellbore uid
     * attribute (uid for VERSION_1_3_1, uidWellbore otherwise). Any exception is swallowed and
     * leaves the result null.
     */
    public String processQuery(WITSMLDocumentPart part, WITSMLContext context) throws WITSMLServerException {
        String result = null;
        try {
            WITSMLDocumentPart wellboresPart = new WITSMLDocumentPart("wellbores");
            boolean is131 = context == WITSMLContext.VERSION_1_3_1;
            boolean allWellboresGenerated = false;
            for (Iterator it = ((Vector) part.getParts("wellbore")).iterator(); it.hasNext();) {
                WITSMLDocumentPart wellborePart = (WITSMLDocumentPart)it.next();
                if (wellborePart.getAttribute("uidWell") == null || wellborePart.getAttribute(is131 ? "uid" : "uidWellbore") == null) {
                    continue;
                }
                // Blank well and wellbore uids select all wellbores; they are added only once
                if (wellborePart.getAttribute("uidWell").trim().length() == 0 && wellborePart.getAttribute(is131 ? "uid" : "uidWellbore").trim().length() == 0) {
                    if (!allWellboresGenerated) {
                        wellboresPart.addParts("wellbore", this.createWellbores(wellborePart, is131));
                        allWellboresGenerated = true;
                    }
                } else {
                    // Reached when at least one uid is non-blank; for example uidWell "W1" with an
                    // empty wellbore uid makes createWellbores return every wellbore of W1.
                    wellboresPart.addParts("wellbore", this.createWellbores(wellborePart, wellborePart.getAttribute("uidWell"), wellborePart.getAttribute(is131 ? "uid" : "uidWellbore"), is131));
                }
            }
            if (wellboresPart != null) {
                result = WITSMLDocumentPart.print(wellboresPart, context, true, false, true);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    private Vector createWellbores(WITSMLDocumentPart part, boolean is131) {
        return createWellbores(part, null, null, is131);
    }

    /**
     * Picks the query by precedence: a non-empty wellbore uid queries on uidWell and uid together,
     * even if uidWell is empty; else a non-empty uidWell queries on it alone; else all wellbores
     * are loaded. Exceptions are printed and swallowed, returning the wellbores built so far.
     */
    private Vector createWellbores(WITSMLDocumentPart part, String uidWell, String uid, boolean is131) {
        Vector wellbores = new Vector();
        try {
            Set wellboreSet = null;
            if (uid != null && uid.length() != 0) {
                HashMap params = new HashMap();
                params.put("uidWell", uidWell);
                params.put("uid", uid);
                wellboreSet = this.repository.queryObjects(Wellbore.class, params);
            } else if (uidWell != null && uidWell.length() != 0) {
                HashMap params = new HashMap();
                params.put("uidWell", uidWell);
                wellboreSet = this.repository.queryObjects(Wellbore.class, params);
            } else {
                wellboreSet = this.repository.loadObjects(Wellbore.class);
            }
            if (wellboreSet != null) {
                for (Iterator it = wellboreSet.iterator(); it.hasNext();) {
                    Wellbore wellbore = (Wellbore)it.next();
                    WITSMLDocumentPart wellborePart = new WITSMLDocumentPart(wellbore.getWITSMLType());
                    wellborePart.setAttribute(is131 ? "uid" : "uidWellbore", wellbore.getUid());
                    wellborePart.setAttribute("uidWell", wellbore.getUidWell());
                    // nameWell is read from the wellbore record itself, with no lookup of the
                    // well.
                    wellborePart.addPart(new WITSMLDocumentPart("nameWell", wellbore.getNameWell()));
                    wellborePart.addPart(new WITSMLDocumentPart(is131 ? "name" : "nameWellbore", wellbore.getName()));
                    if (is131) {
                        this.addElements(wellbore, PARENT_ELEMENTS, PARENT_ATTRIBUTES, wellborePart, is131);
                    } else {
                        // Each of these two parent elements is written only when its value is
                        // non-null and non-empty.
                        String parentWellboreUidRef = wellbore.getParentWellboreUidRef();
                        if (parentWellboreUidRef != null && parentWellboreUidRef.length() > 0) {
                            wellborePart.addPart(new WITSMLDocumentPart("uidParentWellbore", parentWellboreUidRef));
                        }
                        String parentWellbore = wellbore.getParentWellbore();
                        if (parentWellbore != null && parentWellbore.length() > 0) {
                            wellborePart.addPart(new WITSMLDocumentPart("nameParentWellbore", parentWellbore));
                        }
                    }
                    this.addElements(wellbore, WELLBORE_ELEMENTS, wellborePart, is131);
                    if (is131) {
                        this.addElements(wellbore, WELLBORE_130_ELEMENTS, wellborePart, is131);
                    }
                    // Depth attribute specs are uom:datum for VERSION_1_3_1 and plain uom
                    // otherwise.
                    this.addElements(wellbore, WELLBORE_DEPTH_ELEMENTS, is131 ? WELLBORE_DEPTH_ATTRIBUTES : WELLBORE_DEPTH_120_ATTRIBUTES, wellborePart, is131);
                    CommonData commonData = wellbore.getCommonData();
                    if (commonData != null) {
                        // Common data, when present, is the last child of the wellbore.
                        wellborePart.addPart(this.makeCommonData(commonData, is131));
                    }
                    wellbores.add(wellborePart);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wellbores;
    }

    /**
     * Updates are refused with the same -1002 exception as add and delete.
     */
    public void processUpdate(WITSMLDocumentPart part, WITSMLContext context) throws WITSMLServerException {
        throw new WITSMLServerException(-1002);
    }
}
