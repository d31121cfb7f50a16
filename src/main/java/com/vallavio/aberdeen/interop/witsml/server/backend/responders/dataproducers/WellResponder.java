/*
 * Answers WITSML well queries by reading wells from the repository and rebuilding each one as a
 * tree of WITSMLDocumentPart objects, then printing the wrapping wells part as the reply; add,
 * update and delete requests always throw instead. processQuery chooses the wells for each
 * requested well element, createWells builds each well's part, and makeWellDatums,
 * makeReferencePoints and makeCRSs build the nested parts. Each nested object comes from the
 * model's own getter first and is fetched from the repository by uid only when that getter returns
 * null. The flag is131, true only for the VERSION_1_3_1 context, switches attribute and element
 * names and which element lists are written.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.dataproducers;

import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.CommonData;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.GeodeticModel;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.LocalCRS;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Location;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Projectionx;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.RefWellWellbore;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.RefWellWellboreRig;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.ReferencePoint;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.Well;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WellCRS;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WellDatum;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * The static arrays name the model fields handed to addElements together with the model object;
 * each ..._ATTRIBUTES array has one entry per name in its partner ..._ELEMENTS array, at the same
 * position, and some entries are null.
 */
public final class WellResponder extends DataProducerResponder {
    /**
     * Written for every well right after the uid and name, in every context.
     */
    private static final String[] WELL_ELEMENTS = {
        "nameLegal", "numLicense", "numGovt", "dTimLicense", "field", "country", "state", "county",
        "region", "district", "block", "timeZone", "operator", "operatorDiv", "pcInterest",
        "numAPI", "statusWell", "purposeWell"
    };

    /**
     * Written only when the context is not VERSION_1_3_1, between WELL_ELEMENTS and
     * WELL2_ELEMENTS.
     */
    private static final String[] WELL_120_ELEMENTS = {
        "fluidWell", "directionWell"
    };

    private static final String[] WELL2_ELEMENTS = {
        "dTimSpud", "dTimPa"
    };

    private static final String[] WELLHEAD_ELEMENTS = {
        "wellheadElevation"
    };

    private static final String[] WELLHEAD_ATTRIBUTES = {
        "uom:datum"
    };

    private static final String[] ELEVATION_ELEMENTS = {
        "groundElevation", "waterDepth"
    };

    /**
     * Paired with ELEVATION_ELEMENTS in the VERSION_1_3_1 context; ELEVATION_120_ATTRIBUTES takes
     * its place in any other context.
     */
    private static final String[] ELEVATION_ATTRIBUTES = {
        "uom:datum", "uom:datum"
    };

    private static final String[] ELEVATION_120_ATTRIBUTES = {
        "uom", "uom"
    };

    /**
     * DATUM_ELEMENTS is written before a datum's wellbore and rig references and DATUM2_ELEMENTS
     * after them, so the references sit between the two groups.
     */
    private static final String[] DATUM_ELEMENTS = {
        "name", "code", "datumName", "kind"
    };

    private static final String[] DATUM_ATTRIBUTES = {
        null, null, "namingSystem:code", null
    };

    private static final String[] DATUM2_ELEMENTS = {
        "elevation", "measuredDepth", "comment"
    };

    private static final String[] DATUM2_ATTRIBUTES = {
        "uom:datum", "uom:datum", null
    };

    /**
     * Shared by a datum's wellbore reference and its rig reference, so both are written from the
     * same two fields.
     */
    private static final String[] REF_WELL_WB_ELEMENTS = {
        "wellboreReference", "wellParent"
    };

    private static final String[] REF_WELL_WB_ATTRIBUTES = {
        "uidRef", "uidRef"
    };

    /**
     * Written before a reference point's locations; REF_POINT2_ELEMENTS follows them.
     */
    private static final String[] REF_POINT_ELEMENTS = {
        "name", "type", "elevation", "measuredDepth"
    };

    private static final String[] REF_POINT_ATTRIBUTES = {
        null, null, "uom:datum", "uom:datum"
    };

    private static final String[] REF_POINT2_ELEMENTS = {
        "description"
    };

    /**
     * The CRS name is written first and its description (CRS2_ELEMENTS) last, with the projection,
     * geodetic and local parts in between.
     */
    private static final String[] CRS_ELEMENTS = {
        "name"
    };

    private static final String[] CRS2_ELEMENTS = {
        "description"
    };

    private static final String[] PROJECTIONX_ELEMENTS = {
        "nameCRS", "projectionCode", "projectedFrom", "stdParallel1", "stdParallel2",
        "centralMeridian", "originLatitude", "originLongitude", "latitude1", "longitude1",
        "latitude2", "longitude2", "latitudeForScale", "longitudeForScale", "trueScaleLatitude",
        "spheroidRadius", "scaleFactor", "methodVariant", "perspectiveHeight", "zone",
        "NADType", "falseEasting", "falseNorthing", "bearing", "hemisphere",
        "description"
    };

    /**
     * 26 entries, one per PROJECTIONX_ELEMENTS name; for example index 0 pairs nameCRS with
     * namingSystem:code and index 2 pairs projectedFrom with uidRef.
     */
    private static final String[] PROJECTIONX_ATTRIBUTES = {
        "namingSystem:code", null, "uidRef", "uom", "uom",
        "uom", "uom", "uom", "uom", "uom",
        "uom", "uom", "uom", "uom", "uom",
        "uom", null, null, "uom", null,
        null, "uom", "uom", "uom", null,
        null
    };

    private static final String[] GEODETIC_ELEMENTS = {
        "nameCRS", "geodeticDatumCode", "xTranslation", "yTranslation", "zTranslation",
        "xRotation", "yRotation", "zRotation", "scaleFactor", "ellipsoidCode",
        "ellipsoidSemiMajorAxis", "ellipsoidInverseFlattening"
    };

    /**
     * 12 entries matching GEODETIC_ELEMENTS by position.
     */
    private static final String[] GEODETIC_ATTRIBUTES = {
        "namingSystem:code", null, "uom", "uom", "uom",
        "uom", "uom", "uom", null, null,
        "uom", null
    };

    private static final String[] LOCAL_ELEMENTS = {
        "usesWellAsOrigin", "origin", "originDescription", "yAxisAzimuth", "yAxisDescription",
        "xRotationCounterClockwise"
    };

    /**
     * 6 entries matching LOCAL_ELEMENTS; origin pairs with uidRef and yAxisAzimuth with
     * uom:northDirection.
     */
    private static final String[] LOCAL_ATTRIBUTES = {
        null, "uidRef", null, "uom:northDirection", null,
        null
    };

    public WellResponder(WITSMLRepository repository) {
        super(repository);
    }

    /**
     * Adding wells is not supported: always throws WITSMLServerException with code -1002, as
     * processDelete and processUpdate do.
     */
    public String processAdd(WITSMLDocumentPart part, WITSMLContext context) throws WITSMLServerException {
        throw new WITSMLServerException(-1002);
    }

    public void processDelete(WITSMLDocumentPart part, WITSMLContext context) throws WITSMLServerException {
        throw new WITSMLServerException(-1002);
    }

    /**
     * Builds one wells part and fills it from each well element of the request; any exception
     * inside is caught and dropped, so the method then returns null instead of throwing. Example:
     * a request holding a well with uid "W1" followed by one with a blank uid yields W1's part and
     * then every stored well, so W1 appears twice.
     */
    public String processQuery(WITSMLDocumentPart part, WITSMLContext context) throws WITSMLServerException {
        String result = null;
        try {
            WITSMLDocumentPart wellsPart = new WITSMLDocumentPart("wells");
            boolean allWellsGenerated = false;
            boolean is131 = context == WITSMLContext.VERSION_1_3_1;
            for (WITSMLDocumentPart wellPart: (Vector<WITSMLDocumentPart>) part.getParts("well")) {
                // The attribute read is uid in the VERSION_1_3_1 context and uidWell otherwise; a
                // well element without it is skipped.
                String uid = wellPart.getAttribute(is131 ? "uid" : "uidWell");
                if (uid == null) {
                    continue;
                }
                // A blank uid selects all wells; they are added only once
                if (uid.trim().length() == 0 && !allWellsGenerated) {
                    // createWells(is131) passes a null uid, which makes createWells load every
                    // stored well instead of querying.
                    wellsPart.addParts("well", createWells(is131));
                    allWellsGenerated = true;
                } else {
                    wellsPart.addParts("well", createWells(uid, is131));
                }
            }
            if (wellsPart != null) {
                result = WITSMLDocumentPart.print(wellsPart, context, true, false, true);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    private Vector createWells(boolean is131) {
        return createWells(null, is131);
    }

    /**
     * A null or empty uid loads all wells; otherwise the repository is queried with uid as the
     * only parameter. The length test does not trim, so a uid of spaces goes to the query as it
     * is. Exceptions are printed and swallowed: wells finished before the failure are still
     * returned, and a failure on the first well gives an empty Vector.
     */
    private Vector createWells(String uid, boolean is131) {
        Vector wells = new Vector();
        try {
            Set wellSet = null;
            if (uid == null || uid.length() == 0) {
                wellSet = this.repository.loadObjects(Well.class);
            } else {
                HashMap params = new HashMap();
                params.put("uid", uid);
                wellSet = this.repository.queryObjects(Well.class, params);
            }
            if (wellSet != null) {
                for (Iterator it = wellSet.iterator(); it.hasNext();) {
                    Well well = (Well)it.next();
                    // The element name comes from the model object, not a fixed string.
                    WITSMLDocumentPart wellPart = new WITSMLDocumentPart(well.getWITSMLType());
                    wellPart.setAttribute(is131 ? "uid" : "uidWell", well.getUid());
                    // Uid and name always come first, as uid/name for VERSION_1_3_1 and
                    // uidWell/nameWell otherwise.
                    wellPart.addPart(new WITSMLDocumentPart(is131 ? "name" : "nameWell", well.getName()));
                    this.addElements(well, WELL_ELEMENTS, wellPart, is131);
                    if (!is131) {
                        this.addElements(well, WELL_120_ELEMENTS, wellPart, is131);
                    }
                    this.addElements(well, WELL2_ELEMENTS, wellPart, is131);
                    // The order of the calls from here on is the order in which children are added
                    // to wellPart, so moving one call moves its element among the well's children.
                    this.addElements(well, WELLHEAD_ELEMENTS, WELLHEAD_ATTRIBUTES, wellPart, is131);
                    // A null datum set from the well triggers a query keyed on uidWell; an empty
                    // non-null set is used as is and yields no wellDatum parts. The location,
                    // reference point and CRS lookups below follow the same rule.
                    Set wellDatumSet = well.getWellDatumSet();
                    if (wellDatumSet == null) {
                        HashMap params = new HashMap();
                        params.put("uidWell", well.getUid());
                        wellDatumSet = this.repository.queryObjects(WellDatum.class, params);
                    }
                    // wellDatum parts are added after the wellhead elevation and before ground
                    // elevation and water depth.
                    Collection wellDatums = makeWellDatums(wellDatumSet, well, is131);
                    if (wellDatums != null) {
                        wellPart.addParts("wellDatum", wellDatums);
                    }
                    // Attribute specs differ by context: uom:datum entries for VERSION_1_3_1,
                    // plain uom otherwise.
                    this.addElements(well, ELEVATION_ELEMENTS, is131 ? ELEVATION_ATTRIBUTES : ELEVATION_120_ATTRIBUTES, wellPart, is131);
                    Set wellLocationSet = well.getWellLocationSet();
                    if (wellLocationSet == null) {
                        HashMap params = new HashMap();
                        params.put("uidWell", well.getUid());
                        wellLocationSet = this.repository.queryObjects(Location.class, params);
                    }
                    // makeLocations receives the child element name; wells pass wellLocation while
                    // reference points pass location.
                    Collection wellLocations = makeLocations(wellLocationSet, "wellLocation", is131);
                    if (wellLocations != null) {
                        wellPart.addParts("wellLocation", wellLocations);
                    }
                    Set referencePointSet = well.getReferencePointSet();
                    if (referencePointSet == null) {
                        HashMap params = new HashMap();
                        params.put("uidWell", well.getUid());
                        referencePointSet = this.repository.queryObjects(ReferencePoint.class, params);
                    }
                    Collection referencePoints = makeReferencePoints(referencePointSet, well, is131);
                    if (referencePoints != null) {
                        wellPart.addParts("referencePoint", referencePoints);
                    }
                    Set wellCRSSet = well.getWellCRSSet();
                    if (wellCRSSet == null) {
                        HashMap params = new HashMap();
                        params.put("uidWell", well.getUid());
                        wellCRSSet = this.repository.queryObjects(WellCRS.class, params);
                    }
                    Collection wellCRSs = makeCRSs(wellCRSSet, well, is131);
                    if (wellCRSs != null) {
                        wellPart.addParts("wellCRS", wellCRSs);
                    }
                    // Common data, when present, is the last child of the well.
                    CommonData commonData = well.getCommonData();
                    if (commonData != null) {
                        wellPart.addPart(this.makeCommonData(commonData, is131));
                    }
                    wells.add(wellPart);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wells;
    }

    /**
     * Returns null for a null or empty set so the caller adds nothing; otherwise one wellDatum
     * part per datum in the set's iteration order. The well is used only to look up fallback
     * wellbore and rig references.
     */
    private Collection<WITSMLDocumentPart> makeWellDatums(Set<WellDatum> wellDatums, Well well, boolean is131) throws Exception {
        if (wellDatums != null && wellDatums.size() > 0) {
            Vector<WITSMLDocumentPart> result = new Vector<WITSMLDocumentPart>(wellDatums.size());
            for (WellDatum wellDatum: wellDatums) {
                WITSMLDocumentPart wellDatumPart = new WITSMLDocumentPart("wellDatum");
                wellDatumPart.setAttribute("uid", wellDatum.getUid());
                // Each default flag becomes a "true" attribute only when set; a false flag leaves
                // the attribute out rather than writing "false".
                if (wellDatum.getDefaultMeasuredDepth()) {
                    wellDatumPart.setAttribute("defaultMeasuredDepth", "true");
                }
                if (wellDatum.getDefaultVerticalDepth()) {
                    wellDatumPart.setAttribute("defaultVerticalDepth", "true");
                }
                if (wellDatum.getDefaultElevation()) {
                    wellDatumPart.setAttribute("defaultElevation", "true");
                }
                this.addElements(wellDatum, DATUM_ELEMENTS, DATUM_ATTRIBUTES, wellDatumPart, is131);
                RefWellWellbore refWellWellbore = wellDatum.getRefWellWellbore();
                // With no wellbore reference on the datum, the one the query's set yields first
                // for this well is used, so every datum of the well lacking its own reference gets
                // that same one; the rig reference below falls back the same way.
                if (refWellWellbore == null) {
                    HashMap params = new HashMap();
                    params.put("uidWell", well.getUid());
                    Set refWellWellboreSet = this.repository.queryObjects(RefWellWellbore.class, params);
                    if (refWellWellboreSet != null && !refWellWellboreSet.isEmpty()) {
                        refWellWellbore = (RefWellWellbore) refWellWellboreSet.iterator().next();
                    }
                }
                if (refWellWellbore != null) {
                    // The reference goes under a wellbore element, and the rig reference below
                    // reuses the same field names under a rig element.
                    WITSMLDocumentPart wellboreReferencePart = new WITSMLDocumentPart("wellbore");
                    this.addElements(refWellWellbore, REF_WELL_WB_ELEMENTS, REF_WELL_WB_ATTRIBUTES, wellboreReferencePart, is131);
                    wellDatumPart.addPart(wellboreReferencePart);
                }
                RefWellWellboreRig refWellWellboreRig = wellDatum.getRefWellWellboreRig();
                if (refWellWellboreRig == null) {
                    HashMap params = new HashMap();
                    params.put("uidWell", well.getUid());
                    Set refWellWellboreRigSet = this.repository.queryObjects(RefWellWellboreRig.class, params);
                    if (refWellWellboreRigSet != null && !refWellWellboreRigSet.isEmpty()) {
                        refWellWellboreRig = (RefWellWellboreRig) refWellWellboreRigSet.iterator().next();
                    }
                }
                if (refWellWellboreRig != null) {
                    WITSMLDocumentPart rigReferencePart = new WITSMLDocumentPart("rig");
                    this.addElements(refWellWellboreRig, REF_WELL_WB_ELEMENTS, REF_WELL_WB_ATTRIBUTES, rigReferencePart, is131);
                    wellDatumPart.addPart(rigReferencePart);
                }
                // Elevation, measured depth and comment come after both references.
                this.addElements(wellDatum, DATUM2_ELEMENTS, DATUM2_ATTRIBUTES, wellDatumPart, is131);
                result.add(wellDatumPart);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Same null-or-empty rule as makeWellDatums. When a point's own location set is null,
     * locations are queried by uidReferencePoint, and they are placed between REF_POINT_ELEMENTS
     * and the description.
     */
    private Collection<WITSMLDocumentPart> makeReferencePoints(Set<ReferencePoint> referencePoints, Well well, boolean is131) throws Exception {
        if (referencePoints != null && referencePoints.size() > 0) {
            Vector<WITSMLDocumentPart> result = new Vector<WITSMLDocumentPart>(referencePoints.size());
            for (ReferencePoint referencePoint: referencePoints) {
                WITSMLDocumentPart referencePointPart = new WITSMLDocumentPart("referencePoint");
                referencePointPart.setAttribute("uid", referencePoint.getUid());
                this.addElements(referencePoint, REF_POINT_ELEMENTS, REF_POINT_ATTRIBUTES, referencePointPart, is131);
                Set referencePointLocationSet = referencePoint.getLocationSet();
                if (referencePointLocationSet == null) {
                    HashMap params = new HashMap();
                    params.put("uidReferencePoint", referencePoint.getUid());
                    referencePointLocationSet = this.repository.queryObjects(Location.class, params);
                }
                Collection referencePointLocations = makeLocations(referencePointLocationSet, "location", is131);
                if (referencePointLocations != null) {
                    referencePointPart.addParts("location", referencePointLocations);
                }
                this.addElements(referencePoint, REF_POINT2_ELEMENTS, referencePointPart, is131);
                result.add(referencePointPart);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Builds one wellCRS part per entry, each with optional mapProjection, geographic and localCRS
     * children in that order. Each child comes from the CRS getter or, if that is null, the first
     * object of a query keyed on uidWellCRS; when neither yields one the child is left out.
     */
    private Collection<WITSMLDocumentPart> makeCRSs(Set<WellCRS> wellCRSs, Well well, boolean is131) throws Exception {
        if (wellCRSs != null && wellCRSs.size() > 0) {
            Vector<WITSMLDocumentPart> result = new Vector<WITSMLDocumentPart>(wellCRSs.size());
            for (WellCRS wellCRS: wellCRSs) {
                WITSMLDocumentPart wellCRSPart = new WITSMLDocumentPart("wellCRS");
                wellCRSPart.setAttribute("uid", wellCRS.getUid());
                this.addElements(wellCRS, CRS_ELEMENTS, wellCRSPart, is131);
                Projectionx projection = wellCRS.getProjectionx();
                if (projection == null) {
                    HashMap params = new HashMap();
                    params.put("uidWellCRS", wellCRS.getUid());
                    Set projectionSet = this.repository.queryObjects(Projectionx.class, params);
                    if (projectionSet != null && !projectionSet.isEmpty()) {
                        projection = (Projectionx) projectionSet.iterator().next();
                    }
                }
                if (projection != null) {
                    // Projection data is written under mapProjection and the geodetic model under
                    // geographic, not under the model class names.
                    WITSMLDocumentPart projectionPart = new WITSMLDocumentPart("mapProjection");
                    this.addElements(projection, PROJECTIONX_ELEMENTS, PROJECTIONX_ATTRIBUTES, projectionPart, is131);
                    wellCRSPart.addPart(projectionPart);
                }
                GeodeticModel geodeticModel = wellCRS.getGeodeticModel();
                if (geodeticModel == null) {
                    HashMap params = new HashMap();
                    params.put("uidWellCRS", wellCRS.getUid());
                    Set geodeticModelSet = this.repository.queryObjects(GeodeticModel.class, params);
                    if (geodeticModelSet != null && !geodeticModelSet.isEmpty()) {
                        geodeticModel = (GeodeticModel) geodeticModelSet.iterator().next();
                    }
                }
                if (geodeticModel != null) {
                    WITSMLDocumentPart geodeticPart = new WITSMLDocumentPart("geographic");
                    this.addElements(geodeticModel, GEODETIC_ELEMENTS, GEODETIC_ATTRIBUTES, geodeticPart, is131);
                    wellCRSPart.addPart(geodeticPart);
                }
                LocalCRS localCRS = wellCRS.getLocalCRS();
                if (localCRS == null) {
                    HashMap params = new HashMap();
                    params.put("uidWellCRS", wellCRS.getUid());
                    Set localSet = this.repository.queryObjects(LocalCRS.class, params);
                    if (localSet != null && !localSet.isEmpty()) {
                        localCRS = (LocalCRS) localSet.iterator().next();
                    }
                }
                if (localCRS != null) {
                    WITSMLDocumentPart localPart = new WITSMLDocumentPart("localCRS");
                    this.addElements(localCRS, LOCAL_ELEMENTS, LOCAL_ATTRIBUTES, localPart, is131);
                    wellCRSPart.addPart(localPart);
                }
                this.addElements(wellCRS, CRS2_ELEMENTS, wellCRSPart, is131);
                result.add(wellCRSPart);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Updates are refused with the same -1002 exception as add and delete.
     */
    public void processUpdate(WITSMLDocumentPart part, WITSMLContext context) throws WITSMLServerException {
        throw new WITSMLServerException(-1002);
    }
}
