/*
 * Answers WITSML trajectory requests against an Ideas store: queries render wellpaths and survey
 * logs as trajectory documents, adds create a planned wellpath or an actual survey log under a
 * wellbore, and deletes remove one trajectory. A query runs from processQuery through
 * createTrajectories, which gathers objects for the requested scope, into makeWellpathTrajectory
 * or makeSurveyTrajectory, which each build one trajectory part. processAdd picks
 * addPlannedTrajectory or addActualTrajectory by wellbore kind. Both fill a shared list that
 * processAdd stores in one call. VERSION_1_3_1 switches attribute names such as uid versus uidTraj
 * and the case of enumerated values.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.responders.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.EntityTypeDetail;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasSurveyLogObject;
import com.vallavio.aberdeen.interop.ideas.sdk.NamedObject;
import com.vallavio.aberdeen.interop.ideas.sdk.PlanStationMap;
import com.vallavio.aberdeen.interop.ideas.sdk.SurveyStation;
import com.vallavio.aberdeen.interop.ideas.sdk.UpdateMode;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellpathObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.WITSMLServerException;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ConvertValue;
import com.vallavio.aberdeen.math.InterpStation;
import com.vallavio.aberdeen.net.model.Key;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Keeps no state of its own between requests; every method reaches the store through the inherited
 * iconn and the session it hands out.
 */
public final class TrajectoryResponder extends IdeasResponder {

    public TrajectoryResponder(String url) {
        super(url);
    }

    
    /**
     * Builds a trajectorys document from each trajectory part of the query that carries uidWell,
     * uidWellbore and the version's trajectory uid attribute; parts lacking any of the three are
     * skipped. Returns the printed document, or null when anything throws, because the exception
     * is caught and dropped here and result keeps its initial null.
     */
    public String processQuery(WITSMLDocumentPart query, WITSMLContext version) {
        String result = null;

        try {
            WITSMLDocumentPart doc = new WITSMLDocumentPart("trajectorys");
            // Version 1.3.1 names the trajectory uid attribute uid while other versions use
            // uidTraj; this flag selects the name in every method of the class.
            boolean is131Request = version == WITSMLContext.VERSION_1_3_1;
            // A part whose three uids are all blank asks for every trajectory in the store; this
            // flag makes the full listing be added only once even when the query holds several
            // such parts, so the answer does not repeat trajectories.
            boolean emptyRequestProcessed = false;
            for (WITSMLDocumentPart pTrajectory : query.getParts("trajectory")) {
                if (pTrajectory.getAttribute("uidWell") != null && pTrajectory.getAttribute("uidWellbore") != null
                        && pTrajectory.getAttribute(is131Request ? "uid" : "uidTraj") != null) {
                    // all empty request
                    if (pTrajectory.getAttribute("uidWell").trim().length() == 0
                            && pTrajectory.getAttribute("uidWellbore").trim().length() == 0
                            && pTrajectory
                                    .getAttribute(is131Request ? "uid" : "uidTraj").trim().length() == 0) {
                        if (!emptyRequestProcessed) {
                            doc.addParts("trajectory",
                                    createTrajectories(pTrajectory, is131Request));
                            emptyRequestProcessed = true;
                        }
                    } else {
                        // Otherwise the non-blank uids narrow the scope, and createTrajectories
                        // uses the most specific one given; for example a blank trajectory uid and
                        // blank wellbore uid with a set well uid lists the trajectories of every
                        // wellbore of that well.
                        doc.addParts(
                                "trajectory",
                                createTrajectories(pTrajectory, pTrajectory.getAttribute("uidWell"),
                                        pTrajectory.getAttribute("uidWellbore"),
                                        pTrajectory.getAttribute(is131Request ? "uid" : "uidTraj"),
                                        is131Request));
                    }
                }
            }
            if (doc != null) {
                result = WITSMLDocumentPart.print(doc, version, true, false, true);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Full listing: passing null for all three uids makes the other overload fall through to its
     * last branch, which walks every well.
     */
    private Collection createTrajectories(WITSMLDocumentPart query, boolean is131Request) {
        return createTrajectories(query, null, null, null, is131Request);
    }

    /**
     * Collects wellpaths and survey logs for the narrowest scope given, then maps each into a
     * trajectory part. Precedence is trajectory uid, then wellbore uid, then well uid, then all
     * wells; a non-empty narrower value wins even when a broader one is also set. A failure while
     * collecting is printed and yields an empty collection, since mapping starts only after
     * collecting ends.
     */
    private Collection createTrajectories(WITSMLDocumentPart query, String uidWell, String uidWellbore,
            String uidTrajectory, boolean is131Request) {
        Vector returnTrajectories = new Vector();

        try {
            IdeasSession session = iconn.getIdeasSession();
            Collection trajectories = new Vector();
            // Each branch turns the uid text into a store key with Key.parseKey and loads that
            // object into the session with loadObjects before newInstance builds the wrapper for
            // it.
            if (uidTrajectory != null && uidTrajectory.length() != 0) {
                long key = Key.parseKey(uidTrajectory);
                ((BaseObjectProvider) session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);
                // A trajectory uid may name any kind of object; whatever it loads is kept here and
                // dropped in the mapping loop below if it is neither a wellpath nor a survey log.
                trajectories = BaseObject.newInstances(session, new long[] { key });
            } else if (uidWellbore != null && uidWellbore.length() != 0) {
                long key = Key.parseKey(uidWellbore);
                ((BaseObjectProvider) session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);
                WellboreObject wellbore = (WellboreObject) BaseObject.newInstance(session, key);
                processWellboreTrajectories(wellbore, trajectories);
            } else if (uidWell != null && uidWell.length() != 0) {
                long key = Key.parseKey(uidWell);
                ((BaseObjectProvider) session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);
                // The well is opened before its WellboreList is read; a null list simply
                // contributes no trajectories.
                NamedObject well = (NamedObject) BaseObject.newInstance(session, key);
                well.open(false);
                Collection wellbores = well.getSetAttribute("WellboreList", BaseObject.NO_LOCK);
                if (wellbores != null) {
                    Iterator it = wellbores.iterator();
                    while (it.hasNext()) {
                        WellboreObject wellbore = (WellboreObject) it.next();
                        processWellboreTrajectories(wellbore, trajectories);
                    }
                }
            }
            // full request
            else {

                // loadExtent returns the keys of all wells, so a full request opens every well and
                // every wellbore in the store before mapping starts.
                Collection wells = BaseObject.newInstances(session,
                        ((BaseObjectProvider) session).loadExtent("well", BaseObject.NO_LOCK));
                if (wells != null) {
                    Iterator itWells = wells.iterator();
                    while (itWells.hasNext()) {
                        NamedObject well = (NamedObject) itWells.next();
                        well.open(false);
                        Collection wellbores = well.getSetAttribute("WellboreList", BaseObject.NO_LOCK);
                        if (wellbores != null) {
                            Iterator itWellbores = wellbores.iterator();
                            while (itWellbores.hasNext()) {
                                WellboreObject wellbore = (WellboreObject) itWellbores.next();
                                processWellboreTrajectories(wellbore, trajectories);
                            }
                        }
                    }
                }
            }

            // Stations are mapped only when the query template holds a trajectoryStation element;
            // without it each answer carries header data only, and dTimTrajStart, dTimTrajEnd,
            // mdMn and mdMx are omitted because they are derived from the stations written.
            boolean requiresStations = query.hasPart("trajectoryStation");
            Iterator iter = trajectories.iterator();
            while (iter.hasNext()) {
                BaseObject trajectory = (BaseObject) iter.next();
                WITSMLDocumentPart mappedTrajectory = null;
                // Objects that are neither wellpaths nor survey logs are silently dropped from the
                // answer, as is a trajectory that fails mapping; the others are still mapped.
                try {
                    if (trajectory instanceof WellpathObject) {
                        mappedTrajectory = makeWellpathTrajectory(query, (WellpathObject) trajectory,
                                requiresStations, is131Request);
                    } else if (trajectory instanceof IdeasSurveyLogObject) {
                        mappedTrajectory = makeSurveyTrajectory(query,
                                (IdeasSurveyLogObject) trajectory, requiresStations, is131Request);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (mappedTrajectory != null) {
                    returnTrajectories.add(mappedTrajectory);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return returnTrajectories;
    }

    /**
     * Maps one wellpath into a trajectory part: ids and names, optional stations from the
     * interpolated net wellpath filtered by the query's mdMn and mdMx, the time and depth span of
     * the stations written, the definitive flag, aziRef and common data. Throws
     * MappingEngineException when stations are required but none exist or they fail to convert.
     */
    private WITSMLDocumentPart makeWellpathTrajectory(WITSMLDocumentPart query, WellpathObject wellpath, boolean requiresStations, boolean is131Request)
            throws Exception {
        // Each object is opened before its pointer attributes are read, down the chain wellpath,
        // wellbore, well.
        wellpath.open(false);
        WellboreObject wellbore = (WellboreObject) wellpath.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
        wellbore.open(false);

        NamedObject well = (NamedObject) wellbore.getPointerAttribute("Well", BaseObject.NO_LOCK);
        well.open(false);

        // Process mdMn and mdMx
        double mdMn = Double.NaN;
        // NaN marks a bound the query did not give, and the station filters test for it before
        // comparing. The unit names stay m unless the query states a uom; a stated unit is kept so
        // the answered mdMn and mdMx come back in that unit.
        double mdMx = Double.NaN;

        String mdMnUnits = "m";
        String mdMxUnits = "m";
        try {
            // A missing mdMn element, blank text or an unparsable number lands in the empty catch
            // and leaves the bound NaN. A value with a uom is converted into metres for
            // comparison, for example 100 with uom ft is compared as 30.48; with no uom the number
            // is taken as metres.
            WITSMLDocumentPart pMdMn = query.getPart("mdMn");
            String text = pMdMn.getTextdata().trim();
            String units = pMdMn.getAttribute("uom");
            double value = Double.parseDouble(text);
            if (units != null) {
                units = units.trim();
                ConvertValue cMdMn = new ConvertValue(value, units, "Ideas");
                cMdMn.convertValue("m");
                value = cMdMn.value;
                mdMnUnits = units;
            }
            mdMn = value;
        } catch (Exception ignore) {
        }

        try {
            // Parsed exactly like mdMn above, for the upper bound, with its own unit kept for the
            // answer.
            WITSMLDocumentPart pMdMx = query.getPart("mdMx");
            String text = pMdMx.getTextdata().trim();
            String units = pMdMx.getAttribute("uom");
            double value = Double.parseDouble(text);
            if (units != null) {
                units = units.trim();
                ConvertValue cMdMx = new ConvertValue(value, units, "Ideas");
                cMdMx.convertValue("m");
                value = cMdMx.value;
                mdMxUnits = units;
            }
            mdMx = value;
        } catch (Exception ignore) {
        }

        // Each uid written is Key.toString of the object's store key, and names come from the same
        // three objects.
        String wellUid = Key.toString(well.getKey());
        String wellboreUid = Key.toString(wellbore.getKey());
        String trajectoryUid = Key.toString(wellpath.getKey());
        String wellName = well.getName();
        String wellboreName = wellbore.getName();
        String trajectoryName = wellpath.getName();

        WITSMLDocumentPart trajectory = new WITSMLDocumentPart("trajectory");
        trajectory.setAttribute("uidWell", wellUid);
        trajectory.setAttribute("uidWellbore", wellboreUid);
        trajectory.setAttribute(is131Request ? "uid" : "uidTraj", trajectoryUid);

        trajectory.addPart(new WITSMLDocumentPart("nameWell", wellName));
        trajectory.addPart(new WITSMLDocumentPart("nameWellbore", wellboreName));
        trajectory.addPart(new WITSMLDocumentPart(is131Request ? "name" : "nameTraj", trajectoryName));

        // define a number formatter to remap the doubles
        DecimalFormat formatter = new DecimalFormat("#0.0000", new DecimalFormatSymbols(Locale.US));

        Collection mappedStations = null;
        String dTimStart = null;
        String dTimEnd = null;
        // Lowest and highest MD among the stations actually written, in internal metres; they stay
        // NaN when no station is written, and then mdMn and mdMx are left out of the answer.
        double mdInternalMn = Double.NaN;
        double mdInternalMx = Double.NaN;
        if (requiresStations) {
            Collection stations = null;
            try {
                // Any failure while fetching the stations aborts this trajectory, with the cause
                // wrapped in the MappingEngineException.
                stations = wellpath.interpolatedNetWellpath(0.0, false);
            } catch (Exception ex) {
                throw new MappingEngineException("Failed to retrieve net wellpath stations", ex);
            }
            // A null or empty station list is an error only because stations were asked for; the
            // else branch at the end of this block throws for it.
            if (stations != null && stations.size() != 0) {
                WITSMLDocumentPart pStation = null;
                try {
                    // pStation is the query's station template; it stays null when getPart throws,
                    // and getUOM is still called with it for every field.
                    pStation = query.getPart("trajectoryStation");
                } catch (Exception ignore) {
                }
                // Each converter starts from the internal unit (metres, degrees or degrees per
                // metre) and targets the unit getUOM returns for that station field. Where
                // converter is null the internal value is written unchanged, while tgtUnits always
                // supplies the uom attribute. They are built once here and reused for every
                // station in the loop.
                ConvertValue cToMd = new ConvertValue(1.0d, "m", "Ideas").convertValue(getUOM(pStation, "md"));
                ConvertValue cToTvd = new ConvertValue(1.0d, "m", "Ideas").convertValue(getUOM(pStation, "tvd"));
                ConvertValue cToIncl = new ConvertValue(1.0d, "dega", "Ideas").convertValue(getUOM(pStation, "incl"));
                ConvertValue cToAzi = new ConvertValue(1.0d, "dega", "Ideas").convertValue(getUOM(pStation, "azi"));
                ConvertValue cToDispNs = new ConvertValue(1.0d, "m", "Ideas").convertValue(getUOM(pStation, "dispNs"));
                ConvertValue cToDispEw = new ConvertValue(1.0d, "m", "Ideas").convertValue(getUOM(pStation, "dispEw"));
                ConvertValue cToDls = new ConvertValue(1.0d, "dega/m", "Ideas").convertValue(getUOM(pStation, "dls"));
                ConvertValue cToRateTurn = new ConvertValue(1.0d, "dega/m", "Ideas").convertValue(getUOM(pStation,
                        "rateTurn"));
                ConvertValue cToRateBuild = new ConvertValue(1.0d, "dega/m", "Ideas").convertValue(getUOM(pStation,
                        "rateBuild"));
                ConvertValue cToMdDelta = new ConvertValue(1.0d, "m", "Ideas").convertValue(getUOM(pStation,
                        "mdDelta"));
                ConvertValue cToTvdDelta = new ConvertValue(1.0d, "m", "Ideas").convertValue(getUOM(pStation,
                        "tvdDelta"));

                try {
                    // currIndex counts stations written, not stations read, so the first station
                    // inside the mdMn and mdMx window is index 0: it sets the start date and the
                    // initial depth span, and it gets no delta fields.
                    int currIndex = 0;
                    double prevMd = 0.0d;
                    double prevTvd = 0.0d;
                    mappedStations = new Vector(stations.size());
                    Iterator it = stations.iterator();
                    while (it.hasNext()) {
                        InterpStation station = (InterpStation) it.next();
                        double md = station.getMD();

                        // Stations below mdMn are skipped and the first one beyond mdMx ends the
                        // loop, which expects stations in increasing MD order. Example: with mdMn
                        // 30.48 and mdMx 100, stations at 0, 50 and 120 m yield only the station
                        // at 50.
                        if (!Double.isNaN(mdMn)) {
                            if (md < mdMn) {
                                continue;
                            }
                        }

                        if (!Double.isNaN(mdMx)) {
                            if (md > mdMx) {
                                break;
                            }
                        }

                        WITSMLDocumentPart mappedStation = new WITSMLDocumentPart("trajectoryStation");

                        // Answers for versions other than 1.3.1 repeat the parent uids and names
                        // on each station; 1.3.1 answers leave them to the enclosing trajectory.
                        if (!is131Request) {
                            mappedStation.setAttribute("uidWell", wellUid);
                            mappedStation.setAttribute("uidWellbore", wellboreUid);
                            mappedStation.setAttribute(is131Request ? "uidTrajectory" : "uidTraj", trajectoryUid);
                        }

                        // Station uids join the trajectory uid and the written index, such as
                        // uid#0 then uid#1; since the index restarts at the first station kept,
                        // the same station gets a different uid when mdMn changes.
                        mappedStation.setAttribute(is131Request ? "uid" : "uidTrajStn", trajectoryUid + "#"
                                + currIndex);

                        if (!is131Request) {
                            mappedStation.addPart(new WITSMLDocumentPart("nameWell", wellName));
                            mappedStation.addPart(new WITSMLDocumentPart("nameWellbore", wellboreName));
                            mappedStation.addPart(new WITSMLDocumentPart(is131Request ? "name" : "nameTraj",
                                    trajectoryName));
                        }

                        long idTarget = station.getTargetID();
                        // A zero target id writes no target element; any other id is rendered with
                        // IdeasKey.keyToString.
                        if (idTarget != 0) {
                            mappedStation.addPart(new WITSMLDocumentPart("target", IdeasKey.keyToString((idTarget))));
                        }

                        String sDate = null;
                        Date made = null;

                        // The station date is the Made attribute of the linked station object; a
                        // station with no object (id 0) gets the current time, so its dTimStn
                        // changes from one query to the next.
                        long idStationObject = station.getStationID();
                        if (idStationObject != 0) {
                            made = BaseObject.newInstance(wellpath.getSession(), idStationObject).getDateAttribute(
                                    "Made");
                        } else {
                            made = new Date();
                        }
                        // The first station written sets both the start and end dates and each
                        // later one moves only the end, so dTimTrajEnd is the date of the last
                        // station written, not necessarily the latest date.
                        if (currIndex == 0) {
                            sDate = WITSMLTools.getWITSMLDate(made.getTime());
                            dTimEnd = dTimStart = sDate;
                        } else {
                            sDate = WITSMLTools.getWITSMLDate(made.getTime());
                            dTimEnd = sDate;
                        }
                        mappedStation.addPart(new WITSMLDocumentPart("dTimStn", sDate));
                        mappedStation.addPart(new WITSMLDocumentPart("typeTrajStation", is131Request ?
                                "unknown" : "Unknown"));

                        // The span is tracked before unit conversion, in metres, so it can be
                        // converted afterwards into whatever unit the query used for mdMn and
                        // mdMx.
                        if (currIndex == 0) {
                            mdInternalMx = md;
                            mdInternalMn = md;
                        } else {
                            if (md > mdInternalMx) {
                                mdInternalMx = md;
                            }
                            if (md < mdInternalMn) {
                                mdInternalMn = md;
                            }
                        }
                        // process the md field
                        if (cToMd.converter != null) {
                            md = cToMd.converter.convertValue(md);
                        }
                        // md and tvd are formatted to four decimals, while incl, azi, dispNs,
                        // dispEw and the rates go through String.valueOf and keep full double
                        // precision.
                        String sValueMd = formatter.format(md);
                        WITSMLDocumentPart pMd = new WITSMLDocumentPart("md", sValueMd);
                        pMd.setAttribute("uom", cToMd.tgtUnits);
                        mappedStation.addPart(pMd);

                        // process the tvd field
                        double tvd = station.getTVD();
                        if (cToTvd.converter != null) {
                            tvd = cToTvd.converter.convertValue(tvd);
                        }
                        String sValueTVD = formatter.format(tvd);
                        WITSMLDocumentPart pTvd = new WITSMLDocumentPart("tvd", sValueTVD);
                        pTvd.setAttribute("uom", cToTvd.tgtUnits);
                        mappedStation.addPart(pTvd);

                        // process the incl field (radians to degrees)
                        double incl = (180d / Math.PI) * station.getInc();
                        if (cToIncl.converter != null) {
                            incl = cToIncl.converter.convertValue(incl);
                        }
                        WITSMLDocumentPart pIncl = new WITSMLDocumentPart("incl", String.valueOf(incl));
                        pIncl.setAttribute("uom", cToIncl.tgtUnits);
                        mappedStation.addPart(pIncl);

                        // process the azi field (radians to degrees)
                        double azi = (180d / Math.PI) * station.getAzi();
                        if (cToAzi.converter != null) {
                            azi = cToAzi.converter.convertValue(azi);
                        }
                        WITSMLDocumentPart pAzi = new WITSMLDocumentPart("azi", String.valueOf(azi));
                        pAzi.setAttribute("uom", cToAzi.tgtUnits);
                        mappedStation.addPart(pAzi);

                        // process the dispNs field
                        double dispNs = station.getNorth();
                        if (cToDispNs.converter != null) {
                            dispNs = cToDispNs.converter.convertValue(dispNs);
                        }
                        WITSMLDocumentPart pDispNs = new WITSMLDocumentPart("dispNs", String.valueOf(dispNs));
                        pDispNs.setAttribute("uom", cToDispNs.tgtUnits);
                        mappedStation.addPart(pDispNs);

                        // process the dispEw field
                        double dispEw = station.getEast();
                        if (cToDispEw.converter != null) {
                            dispEw = cToDispEw.converter.convertValue(dispEw);
                        }
                        WITSMLDocumentPart pDispEw = new WITSMLDocumentPart("dispEw", String.valueOf(dispEw));
                        pDispEw.setAttribute("uom", cToDispEw.tgtUnits);
                        mappedStation.addPart(pDispEw);

                        // process the dls field, it may be missing (NaN)
                        double dls = (180d / Math.PI) * station.getDogleg();
                        if (!Double.isNaN(dls)) {
                            if (cToDls.converter != null) {
                                dls = cToDls.converter.convertValue(dls);
                            }
                            WITSMLDocumentPart pDls = new WITSMLDocumentPart("dls", String.valueOf(dls));
                            pDls.setAttribute("uom", cToDls.tgtUnits);
                            mappedStation.addPart(pDls);
                        }

                        // Turn, like dogleg and build, is scaled from radians by 180/π; a NaN rate
                        // is left out of the station rather than written as NaN.
                        double turn = (180d / Math.PI) * station.getTurn();
                        if (!Double.isNaN(turn)) {
                            if (cToRateTurn.converter != null) {
                                turn = cToRateTurn.converter.convertValue(turn);
                            }
                            WITSMLDocumentPart pTurn = new WITSMLDocumentPart("rateTurn", String.valueOf(turn));
                            pTurn.setAttribute("uom", cToRateTurn.tgtUnits);
                            mappedStation.addPart(pTurn);
                        }

                        double build = (180d / Math.PI) * station.getBuild();
                        if (!Double.isNaN(build)) {
                            if (cToRateBuild.converter != null) {
                                build = cToRateBuild.converter.convertValue(build);
                            }
                            WITSMLDocumentPart pBuild = new WITSMLDocumentPart("rateBuild", String.valueOf(build));
                            pBuild.setAttribute("uom", cToRateBuild.tgtUnits);
                            mappedStation.addPart(pBuild);
                        }

                        // Deltas need a previous written station, so index 0 gets none. Example:
                        // written stations at MD 100 and 130 m with TVD 95 and 120 m give the
                        // second station mdDelta 30.0000 and tvdDelta 25.0000 in metres.
                        if (currIndex != 0) {
                            // process the mdDelta field
                            double mdDelta = station.getMD() - prevMd;
                            if (cToMdDelta.converter != null) {
                                mdDelta = cToMdDelta.converter.convertValue(mdDelta);
                            }
                            String sValueDeltaMd = formatter.format(mdDelta);
                            WITSMLDocumentPart pDeltaMd = new WITSMLDocumentPart("mdDelta", sValueDeltaMd);
                            pDeltaMd.setAttribute("uom", cToMdDelta.tgtUnits);
                            mappedStation.addPart(pDeltaMd);

                            // process the tvdDelta
                            double tvdDelta = station.getTVD() - prevTvd;
                            if (cToTvdDelta.converter != null) {
                                tvdDelta = cToTvdDelta.converter.convertValue(tvdDelta);
                            }
                            String sValueDeltaTvd = formatter.format(tvdDelta);
                            WITSMLDocumentPart pDeltaTvd = new WITSMLDocumentPart("tvdDelta",
                                    String.valueOf(sValueDeltaTvd));
                            pDeltaTvd.setAttribute("uom", cToTvdDelta.tgtUnits);
                            mappedStation.addPart(pDeltaTvd);
                        }
                        // prevMd and prevTvd hold internal metres, not the values as converted for
                        // output.
                        prevMd = station.getMD();
                        prevTvd = station.getTVD();
                        mappedStations.add(mappedStation);
                        ++currIndex;
                    }
                } catch (Exception ex) {
                    // A failure anywhere in the loop aborts the whole trajectory, not just one
                    // station.
                    throw new MappingEngineException("Failed to convert station data", ex);
                }
            } else {
                throw new MappingEngineException("The wellpath contains no station data");
            }
        }

        if (dTimStart != null) {
            trajectory.addPart(new WITSMLDocumentPart("dTimTrajStart", dTimStart));
        }

        if (dTimEnd != null) {
            trajectory.addPart(new WITSMLDocumentPart("dTimTrajEnd", dTimEnd));
        }

        // The span is converted back from metres only when the query gave a uom for that bound;
        // for example a span edge of 1000 m with mdMn in ft is written as 3280.8399 with uom ft.
        if (!Double.isNaN(mdInternalMn)) {
            if (!mdMnUnits.equals("m")) {
                ConvertValue cMdMn = new ConvertValue(mdInternalMn, "m", "Ideas");
                cMdMn.convertValue(mdMnUnits);
                mdInternalMn = cMdMn.value;
            }
            String sValue = formatter.format(mdInternalMn);
            WITSMLDocumentPart mdMnDoc = new WITSMLDocumentPart("mdMn", sValue);
            mdMnDoc.setAttribute("uom", mdMnUnits);

            trajectory.addPart(mdMnDoc);
        }

        if (!Double.isNaN(mdInternalMx)) {
            if (!mdMxUnits.equals("m")) {
                ConvertValue cMdMx = new ConvertValue(mdInternalMx, "m", "Ideas");
                cMdMx.convertValue(mdMxUnits);
                mdInternalMx = cMdMx.value;
            }
            String sValue = formatter.format(mdInternalMx);
            WITSMLDocumentPart mdMxDoc = new WITSMLDocumentPart("mdMx", sValue);
            mdMxDoc.setAttribute("uom", mdMxUnits);
            trajectory.addPart(mdMxDoc);
        }

        // identify the definitive trajectory
        BaseObject wellboreLink = wellpath.getPointerAttribute("WellboreLink", BaseObject.NO_LOCK);
        // A wellpath is definitive when its WellboreLink points back to the wellbore it belongs
        // to; processDelete refuses such a wellpath, and addPlannedTrajectory sets this link for a
        // definitive add.
        boolean isDefinitiveTrajectory = wellboreLink != null && wellboreLink.equals(wellbore);
        trajectory.addPart(new WITSMLDocumentPart("definitive", Boolean.toString(isDefinitiveTrajectory)));

        // identify aziRef
        String aziRef = null;
        // Grid alignment 1 maps to grid north and 0 to true north, any other value to unknown;
        // 1.3.1 uses lower-case text and other versions capitalise the first letter.
        switch (wellbore.getGridAlignment()) {
        case 1:
            aziRef = is131Request ? "grid north" : "Grid north";
            break;
        case 0:
            aziRef = is131Request ? "true north" : "True north";
            break;
        default:
            aziRef = is131Request ? "unknown" : "Unknown";
        }
        trajectory.addPart(new WITSMLDocumentPart("aziRef", aziRef));

        // append all mapped stations
        if (mappedStations != null) {
            trajectory.addParts("trajectoryStation", mappedStations);
        }

        // makeCommonData may return null, in which case the trajectory gets no common data
        // element.
        WITSMLDocumentPart commonData = makeCommonData(wellpath, is131Request);
        if (commonData != null) {
            trajectory.addPart(commonData);
        }

        return trajectory;
    }

    /**
     * Maps one survey log into a trajectory part shaped like makeWellpathTrajectory but with only
     * md, incl and azi per station: no tvd, displacements, rates or deltas. It always reports
     * definitive as false. An empty station list throws before any converter is built, and a
     * failure in the station loop propagates unwrapped.
     */
    private WITSMLDocumentPart makeSurveyTrajectory(WITSMLDocumentPart query, IdeasSurveyLogObject logObject,
            boolean requiresStations, boolean is131Request) throws Exception {
        logObject.open(false);
        WellboreObject wellbore = (WellboreObject) logObject.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
        wellbore.open(false);

        NamedObject well = (NamedObject) wellbore.getPointerAttribute("Well", BaseObject.NO_LOCK);
        well.open(false);

        // Process mdMn and mdMx
        double mdMn = Double.NaN;
        double mdMx = Double.NaN;

        String mdMnUnits = "m";
        String mdMxUnits = "m";
        // Bounds are parsed as in makeWellpathTrajectory and are compared against MD after the
        // datum offset is added.
        try {
            WITSMLDocumentPart pMdMn = query.getPart("mdMn");
            String text = pMdMn.getTextdata().trim();
            String units = pMdMn.getAttribute("uom");
            double value = Double.parseDouble(text);
            if (units != null) {
                units = units.trim();
                ConvertValue cMdMn = new ConvertValue(value, units, "Ideas");
                cMdMn.convertValue("m");
                value = cMdMn.value;
                mdMnUnits = units;
            }
            mdMn = value;
        } catch (Exception ignore) {
        }

        try {
            WITSMLDocumentPart pMdMx = query.getPart("mdMx");
            String text = pMdMx.getTextdata().trim();
            String units = pMdMx.getAttribute("uom");
            double value = Double.parseDouble(text);
            if (units != null) {
                units = units.trim();
                ConvertValue cMdMx = new ConvertValue(value, units, "Ideas");
                cMdMx.convertValue("m");
                value = cMdMx.value;
                mdMxUnits = units;
            }
            mdMx = value;
        } catch (Exception ignore) {
        }

        String wellUid = Key.toString(well.getKey());
        String wellboreUid = Key.toString(wellbore.getKey());
        String trajectoryUid = Key.toString(logObject.getKey());
        String wellName = well.getName();
        String wellboreName = wellbore.getName();
        String trajectoryName = logObject.getName();

        WITSMLDocumentPart trajectory = new WITSMLDocumentPart("trajectory");
        trajectory.setAttribute("uidWell", wellUid);
        trajectory.setAttribute("uidWellbore", wellboreUid);
        trajectory.setAttribute(is131Request ? "uid" : "uidTraj", trajectoryUid);

        trajectory.addPart(new WITSMLDocumentPart("nameWell", wellName));
        trajectory.addPart(new WITSMLDocumentPart("nameWellbore", wellboreName));
        trajectory.addPart(new WITSMLDocumentPart(is131Request ? "name" : "nameTraj", trajectoryName));

        DecimalFormat formatter = new DecimalFormat("#0.0000", new DecimalFormatSymbols(Locale.US));

        String dTimStart = null;
        String dTimEnd = null;
        double mdInternalMn = Double.NaN;
        double mdInternalMx = Double.NaN;

        Collection mappedStations = null;
        if (requiresStations) {
            // Stations are read directly from the log rather than interpolated.
            Collection stations = logObject.getStations();
            if (stations == null || stations.size() == 0) {
                throw new MappingEngineException("This Survey log contains no data");
            }

            WITSMLDocumentPart pStation = null;
            try {
                pStation = query.getPart("trajectoryStation");
            } catch (Exception ignore) {
            }

            // Only md, incl and azi converters are needed; the angle converters start from dega,
            // and survey angles are used with no radian scaling.
            ConvertValue cToMd = new ConvertValue(1.0d, "m", "Ideas").convertValue(getUOM(pStation, "md"));
            ConvertValue cToIncl = new ConvertValue(1.0d, "dega", "Ideas").convertValue(getUOM(pStation, "incl"));
            ConvertValue cToAzi = new ConvertValue(1.0d, "dega", "Ideas").convertValue(getUOM(pStation, "azi"));

            // Every station MD is shifted by this single offset before filtering, span tracking
            // and output, so mdMn, mdMx and md all refer to the shifted depth; for example a
            // stored MD of 500 with an offset of 25 is filtered and written as 525 m.
            double verticalDatumOffset = logObject.determineVerticalDatumOffset();

            int currIndex = 0;
            mappedStations = new Vector(stations.size());
            Iterator it = stations.iterator();
            while (it.hasNext()) {
                SurveyStation station = (SurveyStation) it.next();
                double md = station.getStationMD() + verticalDatumOffset;

                if (!Double.isNaN(mdMn)) {
                    if (md < mdMn) {
                        continue;
                    }
                }

                if (!Double.isNaN(mdMx)) {
                    if (md > mdMx) {
                        break;
                    }
                }

                WITSMLDocumentPart mappedStation = new WITSMLDocumentPart("trajectoryStation");

                if (!is131Request) {
                    mappedStation.setAttribute("uidWell", wellUid);
                    mappedStation.setAttribute("uidWellbore", wellboreUid);
                    mappedStation.setAttribute("uidTraj", trajectoryUid);

                }

                // Survey station uids are the stations' own keys, so unlike wellpath station uids
                // they do not depend on the filter window.
                mappedStation.setAttribute(is131Request ? "uid" : "uidTrajStn", Key.toString(station.getKey()));
                if (!is131Request) {
                    mappedStation.addPart(new WITSMLDocumentPart("nameWell", wellName));
                    mappedStation.addPart(new WITSMLDocumentPart("nameWellbore", wellboreName));
                    mappedStation.addPart(new WITSMLDocumentPart("nameTraj", trajectoryName));
                }

                // Each survey station carries its own date, and WITSMLTools.getWITSMLDate is given
                // the Date itself rather than its milliseconds.
                Date made = station.getStationDate();
                String sDate = null;
                if (currIndex == 0) {
                    sDate = WITSMLTools.getWITSMLDate(made);
                    dTimEnd = dTimStart = sDate;
                } else {
                    sDate = WITSMLTools.getWITSMLDate(made);
                    dTimEnd = sDate;
                }
                mappedStation.addPart(new WITSMLDocumentPart("dTimStn", sDate));

                mappedStation.addPart(new WITSMLDocumentPart("typeTrajStation", is131Request ? "unknown"
                        : "Unknown"));

                // NaN in either value marks the first station written, which matches the currIndex
                // test used for wellpath stations.
                if (Double.isNaN(mdInternalMn) || Double.isNaN(mdInternalMx)) {
                    mdInternalMn = md;
                    mdInternalMx = md;
                } else {
                    if (md > mdInternalMx) {
                        mdInternalMx = md;
                    }
                    if (md < mdInternalMn) {
                        mdInternalMn = md;
                    }
                }

                if (cToMd.converter != null) {
                    md = cToMd.converter.convertValue(md);
                }

                // Survey md goes through String.valueOf and is not rounded to four decimals,
                // whereas the answered mdMn and mdMx still use the formatter.
                WITSMLDocumentPart pMd = new WITSMLDocumentPart("md", String.valueOf(md));
                pMd.setAttribute("uom", cToMd.tgtUnits);
                mappedStation.addPart(pMd);

                double incl = station.getStationInc();
                if (cToIncl.converter != null) {
                    incl = cToIncl.converter.convertValue(incl);
                }
                WITSMLDocumentPart pIncl = new WITSMLDocumentPart("incl", String.valueOf(incl));
                pIncl.setAttribute("uom", cToIncl.tgtUnits);
                mappedStation.addPart(pIncl);

                double azi = station.getStationAzi();
                if (cToAzi.converter != null) {
                    azi = cToAzi.converter.convertValue(azi);
                }
                WITSMLDocumentPart pAzi = new WITSMLDocumentPart("azi", String.valueOf(azi));
                pAzi.setAttribute("uom", cToAzi.tgtUnits);
                mappedStation.addPart(pAzi);

                mappedStations.add(mappedStation);

                ++currIndex;
            }
        }

        if (dTimStart != null) {
            trajectory.addPart(new WITSMLDocumentPart("dTimTrajStart", dTimStart));
        }

        if (dTimEnd != null) {
            trajectory.addPart(new WITSMLDocumentPart("dTimTrajEnd", dTimEnd));
        }

        if (!Double.isNaN(mdInternalMn)) {
            if (!mdMnUnits.equals("m")) {
                ConvertValue cMdMn = new ConvertValue(mdInternalMn, "m", "Ideas");
                cMdMn.convertValue(mdMnUnits);
                mdInternalMn = cMdMn.value;
            }
            String sValue = formatter.format(mdInternalMn);
            WITSMLDocumentPart mdMnDoc = new WITSMLDocumentPart("mdMn", sValue);
            mdMnDoc.setAttribute("uom", mdMnUnits);

            trajectory.addPart(mdMnDoc);
        }

        if (!Double.isNaN(mdInternalMx)) {
            if (!mdMxUnits.equals("m")) {
                ConvertValue cMdMx = new ConvertValue(mdInternalMx, "m", "Ideas");
                cMdMx.convertValue(mdMxUnits);
                mdInternalMx = cMdMx.value;
            }
            String sValue = formatter.format(mdInternalMx);
            WITSMLDocumentPart mdMxDoc = new WITSMLDocumentPart("mdMx", sValue);
            mdMxDoc.setAttribute("uom", mdMxUnits);
            trajectory.addPart(mdMxDoc);
        }

        // Survey logs are always reported as not definitive.
        trajectory.addPart(new WITSMLDocumentPart("definitive", "false"));

        String aziRef = null;
        switch (wellbore.getGridAlignment()) {
        case 1:
            aziRef = is131Request ? "grid north" : "Grid north";
            break;
        case 0:
            aziRef = is131Request ? "true north" : "True north";
            break;
        default:
            aziRef = is131Request ? "unknown" : "Unknown";
        }
        trajectory.addPart(new WITSMLDocumentPart("aziRef", aziRef));

        // append all mapped stations
        if (mappedStations != null) {
            trajectory.addParts("trajectoryStation", mappedStations);
        }

        WITSMLDocumentPart commonData = makeCommonData(logObject, is131Request);
        if (commonData != null) {
            trajectory.addPart(commonData);
        }

        return trajectory;
    }

    /**
     * Appends every wellpath of the wellbore and, for actual wellbores only, each parameter table
     * that is a survey log; other parameter tables are ignored. Objects are appended to the
     * caller's collection, so calling it for several wellbores accumulates all of them.
     */
    private void processWellboreTrajectories(WellboreObject wellbore, Collection addTrajectories) throws IdeasException {
        wellbore.open(false);

        addTrajectories.addAll(wellbore.getSetAttribute("WellpathList", BaseObject.NO_LOCK));
        // actual (drilled) wellbores also expose their survey logs
        if (wellbore.getIntegerAttribute("Kind") == DataObject.KIND_ACTUAL) {
            Collection parameterTables = wellbore.getSetAttribute("WellboreParameterTableList", BaseObject.NO_LOCK);
            if (parameterTables != null) {
                Iterator it = parameterTables.iterator();
                while (it.hasNext()) {
                    BaseObject parameterTable = (BaseObject) it.next();
                    if (parameterTable instanceof IdeasSurveyLogObject) {
                        addTrajectories.add(parameterTable);
                    }
                }
            }
        }
    }

    public void processUpdate(WITSMLDocumentPart doc, WITSMLContext version) throws WITSMLServerException {
    }

    /**
     * Deletes one trajectory named by its uid attribute; the well and wellbore uids are not read.
     * Exactly one trajectory part and a non-blank uid are required, else -102. A wellpath that is
     * its wellbore's WellboreLink, or a detail object with survey segments, is refused with -206.
     * Server exceptions pass through unchanged; anything else is printed and wrapped as -999.
     */
    public void processDelete(WITSMLDocumentPart query, WITSMLContext version) throws WITSMLServerException {
        try {
            IdeasSession session = null;
            boolean is131Request = version == WITSMLContext.VERSION_1_3_1;

            Vector parts = (Vector) query.getParts("trajectory");

            // Trajectory has to be specified
            if (parts.size() != 1)
                throw new WITSMLServerException((short) -102);
            
            WITSMLDocumentPart part = (WITSMLDocumentPart) parts.get(0);
            String sValue = part.getAttribute(is131Request ? "uid" : "uidTraj");
            if (sValue == null)
                throw new WITSMLServerException((short) -102);
            
            sValue = sValue.trim();
            if (sValue.length() == 0)
                throw new WITSMLServerException((short) -102);

            // The session is fetched only after the request has passed every validation check.
            long key = Key.parseKey(sValue);
            session = iconn.getIdeasSession();

            // Does this trajectory exist.
            ((BaseObjectProvider) session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);
            BaseObject trajectory = BaseObject.newInstance(session, key);
            trajectory.open(false);

            // The same WellboreLink test that marks a trajectory definitive in a query answer
            // blocks its deletion here.
            if (trajectory instanceof WellpathObject) {
                BaseObject wellboreLink = trajectory.getPointerAttribute("WellboreLink", BaseObject.NO_LOCK);
                WellboreObject wellbore = (WellboreObject) trajectory.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
                boolean isWellboreLink = wellboreLink != null && wellboreLink.equals(wellbore);
                if (isWellboreLink) {
                    throw new WITSMLServerException((short) -206);
                }
            } else if (trajectory instanceof EntityTypeDetail) {
                Collection segmentList = trajectory.getSetAttribute("SvySegmentList", BaseObject.NO_LOCK);
                if (segmentList != null) {
                    if (segmentList.size() > 0) {
                        throw new WITSMLServerException((short) -206);
                    }
                }

                // delete the owning entity instead
                key = trajectory.getPointerAttribute("Entity", BaseObject.NO_LOCK).getKey();
            }

            ((BaseObjectProvider) session).deleteObjects(new long[] { key });

        } catch (WITSMLServerException witsmlEx) {
            throw witsmlEx;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new WITSMLServerException((short) -999, ex);
        }
    }

    /**
     * Adds one trajectory under the wellbore named by uidWellbore; uidWell must be present but is
     * not used further. A non-empty trajectory uid serves only the duplicate check: the new object
     * gets a fresh store key, and that key is the uid returned. Nothing is stored until the branch
     * method finishes; then all collected objects are stored in one storeObjects call.
     */
    public String processAdd(WITSMLDocumentPart query, WITSMLContext version) throws WITSMLServerException {
        try {
            IdeasSession session = null;
            String sIdResult = null;
            boolean is131Request = version == WITSMLContext.VERSION_1_3_1;

            Vector parts = (Vector) query.getParts("trajectory");

            // Single trajectory
            if (parts.size() != 1)
                throw new WITSMLServerException((short) -102);
            
            WITSMLDocumentPart part = (WITSMLDocumentPart) parts.get(0);
            String uidWell = part.getAttribute("uidWell");
            String uidWellbore = part.getAttribute("uidWellbore");
            String uidTrajectory = part.getAttribute(is131Request ? "uid" : "uidTraj");
            // All three uid attributes must be present; the trajectory uid may be empty
            if (uidWellbore == null || uidWell == null || uidTrajectory == null)
                throw new WITSMLServerException((short) -102);
            
            uidWell = uidWell.trim();
            uidWellbore = uidWellbore.trim();
            uidTrajectory = uidTrajectory.trim();

            session = iconn.getIdeasSession();

            // A given uid is tried as an existing object: if loading and reading its attributes
            // succeeds, the add is refused with -201, and any other failure counts as absent so
            // the add goes on. Key.parseKey runs outside this try, so any exception it raises
            // reaches the outer handler instead.
            if (uidTrajectory.length() != 0) {
                long key = Key.parseKey(uidTrajectory);
                try {
                    ((BaseObjectProvider) session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);
                    // a key that was not loaded throws here
                    BaseObject.newInstance(session, key).getAttributes(new HashMap(), BaseObject.NO_LOCK);
                    // the trajectory already exist
                    throw new WITSMLServerException((short) -201);
                } catch (WITSMLServerException duplicate) {
                    throw duplicate;
                } catch (Exception ignore) {
                    // Do absolutely nothing but tell the compiler that we want
                    // to continue
                }
            }

            long key = Key.parseKey(uidWellbore);
            ((BaseObjectProvider) session).loadObjects(new long[] { key }, BaseObject.NO_LOCK);
            WellboreObject wellbore = (WellboreObject) BaseObject.newInstance(session, key);
            // The wellbore is opened with true, as every changing step in this class opens its
            // objects, because both branches may link new objects to it.
            wellbore.open(true);

            Vector addedObjects = new Vector();
            int kind = wellbore.getIntegerAttribute("Kind");
            // Only planning (2) and drilled (4) wellbores accept a trajectory; any other kind is
            // refused with -1007 before anything is created.
            switch (kind) {
            case 2: // planning
                sIdResult = addPlannedTrajectory(part, wellbore, addedObjects, is131Request);
                break;
            case 4: // drilled
                sIdResult = addActualTrajectory(part, wellbore, addedObjects, is131Request);
                break;
            default:
                throw new WITSMLServerException((short) -1007);
            }

            // Keys are taken in list order and cover both new objects and existing ones that were
            // changed, such as an old current wellpath whose links were cleared.
            int n = addedObjects.size();
            long[] addedIds = new long[n];
            for (int i = 0; i < n; i++) {
                addedIds[i] = ((BaseObject) addedObjects.get(i)).getKey();
            }
            ((BaseObjectProvider) session).storeObjects(addedIds);

            return sIdResult;
        } catch (WITSMLServerException witsmlEx) {
            throw witsmlEx;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new WITSMLServerException((short) -999, ex);
        }
    }

    // Planned Trajectory
    private String addPlannedTrajectory(WITSMLDocumentPart trajectory, WellboreObject wellbore, Vector addedObjects,
            boolean is131Request) throws Exception {

        // Creates a planned wellpath using the minimum curvature calculation found by its cooked
        // key, links it to the wellbore, optionally makes it definitive, and adds one plan station
        // per trajectoryStation. Returns the new wellpath's uid, and puts every created or changed
        // object into addedObjects for processAdd to store.
        IdeasSession session = iconn.getIdeasSession();
        WellpathObject wellpath = (WellpathObject) BaseObject.newInstance(session, "wellpath");
        String sIdResult = Key.toString(wellpath.getKey());

        wellpath.open(false);
        addedObjects.add(wellpath);

        // Minimum curvature wellpath calculation
        long idMinCurveCalc = ((IdeasKeyProvider) session).getCookedKey("refWellpathCalc_MinimumCurvature");
        ((BaseObjectProvider) session).loadObjects(new long[] { idMinCurveCalc }, BaseObject.NO_LOCK);
        // The calculation object is only referenced from the wellpath and is not added to
        // addedObjects, so it is not stored here.
        BaseObject refWellpathCalc = BaseObject.newInstance(session, idMinCurveCalc);

        // One map serves both the wellpath's attributes and, after clearing, each plan station's,
        // so wellpath.setAttributes must run before the station loop clears it.
        HashMap prop = new HashMap();

        // Name
        WITSMLDocumentPart name = trajectory.getPart(is131Request ? "name" : "nameTraj");
        // The name is read from name in 1.3.1 and from nameTraj otherwise.
        prop.put("Name", name.getTextdata());

        // Link to the wellpath calculation
        prop.put("RefWellpathCalc", refWellpathCalc);

        // Planned = 2
        Integer kind = new Integer(2);
        prop.put("Kind", kind);

        // Link to wellbore
        prop.put("Wellbore", wellbore);

        // check for the definitive flag
        if (trajectory.hasPart("definitive")) {
            WITSMLDocumentPart pDefinitive = trajectory.getPart("definitive");
            String definitive = pDefinitive.getTextdata().trim();
            // Only true in any letter case or the text 1 mark the add definitive; false, 0 or any
            // other text leave the wellpath as an ordinary plan.
            if (definitive.equalsIgnoreCase("true") || definitive.equals("1")) {
                // we have to update the wellbore's current
                // wellpath
                WellpathObject oldCurrentWellpath = (WellpathObject) wellbore.getPointerAttribute(
                        "CurrentWellpath", BaseObject.NO_LOCK);
                // The previous current wellpath loses both WellboreLink and ActiveForWellbore, so
                // only the new wellpath links back to the wellbore, and it goes into the list so
                // its cleared links are stored too.
                if (oldCurrentWellpath != null && oldCurrentWellpath != wellpath) {
                    oldCurrentWellpath.open(true);
                    oldCurrentWellpath.setPointerAttribute("WellboreLink", null);
                    oldCurrentWellpath.setPointerAttribute("ActiveForWellbore", null);
                    addedObjects.add(oldCurrentWellpath);
                }

                // do the link with the wellbore
                prop.put("WellboreLink", wellbore);
                prop.put("ActiveForWellbore", wellbore);
                addedObjects.add(wellbore);
            }
        }

        // set the various attributes
        wellpath.setAttributes(prop);

        // adding the PlanStations
        if (trajectory.hasPart("trajectoryStation")) {
            Collection planStations = trajectory.getParts("trajectoryStation");
            PlanStationMap planStationMap = new PlanStationMap();

            // The same map string, with users 0, 1 and 2 set, is written on every plan station.
            planStationMap.setUser(0);
            planStationMap.setUser(1);
            planStationMap.setUser(2);

            String mapString = planStationMap.toString();

            // The Attributes value 0 and the Kind value 2 are shared boxed objects reused on every
            // station.
            Integer attributes = new Integer(0);

            Iterator it = planStations.iterator();
            while (it.hasNext()) {
                WITSMLDocumentPart stationPart = (WITSMLDocumentPart) it.next();

                WITSMLDocumentPart pMd = stationPart.getPart("md");
                WITSMLDocumentPart pIncl = stationPart.getPart("incl");
                WITSMLDocumentPart pAzi = stationPart.getPart("azi");
                WITSMLDocumentPart pMade = stationPart.hasPart("dTimStn") ? stationPart.getPart("dTimStn")
                        : null;

                // md, incl and azi are required on each station and must parse as numbers; a
                // missing or bad value aborts the whole add before processAdd reaches
                // storeObjects, so none of the created objects are stored.
                double md = Double.parseDouble(pMd.getTextdata());
                double incl = Double.parseDouble(pIncl.getTextdata());
                double azi = Double.parseDouble(pAzi.getTextdata());
                Date made = null;
                if (pMade != null) {
                    // dTimStn is optional; without it the plan station gets no Made attribute.
                    made = new Date(WITSMLTools.getTimestamp(pMade.getTextdata()));
                }

                // typecasting zone
                ConvertValue cMd = new ConvertValue(md, pMd.getAttribute("uom"), "Ideas").convertValue("m");
                ConvertValue cIncl = new ConvertValue(incl, pIncl.getAttribute("uom"), "Ideas").convertValue("dega");
                ConvertValue cAzi = new ConvertValue(azi, pAzi.getAttribute("uom"), "Ideas").convertValue("dega");

                // add the station to the wellpath
                BaseObject planStation = BaseObject.newInstance(session, "planStation");
                planStation.open(true);

                prop.clear();

                // MD
                prop.put("Depth", new Double(cMd.value));

                // Incl
                prop.put("DipVector_inc", new Double(cIncl.value));

                // Dir
                prop.put("DipVector_dir", new Double(cAzi.value));

                // Kind Planned
                prop.put("Kind", kind);

                // Link to owner
                prop.put("OwnerPath", wellpath);

                // Link attributes set == 0
                prop.put("Attributes", attributes);

                // Map
                prop.put("Map", mapString);

                if (made != null) {
                    prop.put("Made", made);
                }

                planStation.setAttributes(prop);

                addedObjects.add(planStation);
            }
        }

        // processCommonData runs last, on the new wellpath with the request part.
        processCommonData(wellpath, trajectory, is131Request, true);

        return sIdResult;
    }

    // Actual trajectory
    private String addActualTrajectory(WITSMLDocumentPart trajectory, WellboreObject wellbore, Collection addedObjects,
            boolean is131Request) throws Exception {
        // Creates a survey log, a wellbore parameter table with a wellboreSurvey detail, under a
        // drilled wellbore and fills it with the request's stations. On a definitive add it also
        // replaces the wellbore's current wellpath with a new actual wellpath, tied to the log by
        // a survey segment spanning the stations' depth range. Returns the parameter table's uid.
        IdeasSession session = iconn.getIdeasSession();
        IdeasSurveyLogObject parameterTable = (IdeasSurveyLogObject) BaseObject.newInstance(session,
                "wellboreParameterTable");
        String sIdResult = Key.toString(parameterTable.getKey());

        parameterTable.open(false);
        addedObjects.add(parameterTable);

        BaseObject wellboreSurvey = BaseObject.newInstance(session, "wellboreSurvey");
        addedObjects.add(wellboreSurvey);

        long idSurveyLog = ((IdeasKeyProvider) session).getCookedKey("log_WellboreSurveyLog");
        ((BaseObjectProvider) session).loadObjects(new long[] { idSurveyLog }, BaseObject.NO_LOCK);
        // The entity type is a shared object found by its cooked key and is only referenced, not
        // added to addedObjects.
        BaseObject entityType = BaseObject.newInstance(session, idSurveyLog);

        HashMap prop = new HashMap();

        // Name
        WITSMLDocumentPart name = trajectory.getPart(is131Request ? "name" : "nameTraj");
        prop.put("Name", name.getTextdata());

        // Entity type
        prop.put("EntityType", entityType);

        // Entity type detail
        prop.put("EntityTypeDetail", wellboreSurvey);

        // Link to wellbore
        prop.put("Wellbore", wellbore);

        // The table's header is set before any station is added, which frees the map for reuse
        // below.
        parameterTable.setAttributes(prop);

        BaseObject surveySegment = null;
        // check for the definitive flag
        if (trajectory.hasPart("definitive")) {
            WITSMLDocumentPart pDefinitive = trajectory.getPart("definitive");
            String definitive = pDefinitive.getTextdata().trim();
            if (definitive.equalsIgnoreCase("true") || definitive.equals("1")) {
                // we have to update the wellbore's current
                // wellpath
                WellpathObject oldCurrentWellpath = (WellpathObject) wellbore.getPointerAttribute(
                        "CurrentWellpath", BaseObject.NO_LOCK);
                // Unlike the planned branch, the old current wellpath is reloaded with WRITE_LOCK
                // before it is opened and unlinked.
                if (oldCurrentWellpath != null) {
                    ((BaseObjectProvider) session).loadObjects(new long[] { oldCurrentWellpath.getKey() }, BaseObject.WRITE_LOCK);
                    oldCurrentWellpath.open(true);
                    oldCurrentWellpath.setPointerAttribute("WellboreLink", null);
                    oldCurrentWellpath.setPointerAttribute("ActiveForWellbore", null);
                    addedObjects.add(oldCurrentWellpath);
                }

                // create a new actual wellpath
                WellpathObject wellpath = wellbore.setupWellpath(DataObject.KIND_ACTUAL, addedObjects);

                prop.clear();
                // Name
                WITSMLDocumentPart pName = trajectory.getPart(is131Request ? "name" : "nameTraj");
                prop.put("Name", pName.getTextdata());

                // Kind Actual
                Integer kind = new Integer(4);
                // The wellpath's map holds only Name; the Kind value 4 built above goes to the
                // survey segment instead.
                wellpath.setAttributes(prop);

                addedObjects.add(wellpath);
                addedObjects.add(wellbore);

                // The survey segment joins the new wellpath and the log's wellboreSurvey; it
                // exists only on a definitive add, and its depth range is filled in after the
                // stations.
                surveySegment = BaseObject.newInstance(session, "surveySegment");
                surveySegment.open(true);

                prop.clear();

                // Kind Actual
                prop.put("Kind", kind);

                // Link to target path
                prop.put("Wellpath", wellpath);

                // Link to survey log
                prop.put("WellboreSurvey", wellboreSurvey);

                surveySegment.setAttributes(prop);

                addedObjects.add(surveySegment);
            }
        }

        // add all the survey stations
        if (trajectory.hasPart("trajectoryStation")) {
            Collection surveyStations = trajectory.getParts("trajectoryStation");
            Iterator it = surveyStations.iterator();
            // minMd and maxMd track the converted station depths in metres for the segment range,
            // for example stations at 100, 250 and 180 m give FromDepth 100 and UntilDepth 250.
            double minMd = Double.MAX_VALUE;
            double maxMd = Double.MIN_VALUE;

            // The update mode is set once, before any addStation call.
            parameterTable.setUpdateMode(UpdateMode.EXTEND_LOG);

            while (it.hasNext()) {
                WITSMLDocumentPart stationPart = (WITSMLDocumentPart) it.next();

                WITSMLDocumentPart pMd = stationPart.getPart("md");
                WITSMLDocumentPart pIncl = stationPart.getPart("incl");
                WITSMLDocumentPart pAzi = stationPart.getPart("azi");
                WITSMLDocumentPart pMade = stationPart.hasPart("dTimStn") ? stationPart.getPart("dTimStn")
                        : null;

                double md = Double.parseDouble(pMd.getTextdata());
                double incl = Double.parseDouble(pIncl.getTextdata());
                double azi = Double.parseDouble(pAzi.getTextdata());
                Date made = null;
                if (pMade != null) {
                    made = new Date(WITSMLTools.getTimestamp(pMade.getTextdata()));
                }

                // typecasting zone
                ConvertValue cMd = new ConvertValue(md, pMd.getAttribute("uom"), "Ideas").convertValue("m");
                ConvertValue cIncl = new ConvertValue(incl, pIncl.getAttribute("uom"), "Ideas").convertValue("dega");
                ConvertValue cAzi = new ConvertValue(azi, pAzi.getAttribute("uom"), "Ideas").convertValue("dega");

                minMd = Math.min(minMd, cMd.value);
                maxMd = Math.max(maxMd, cMd.value);

                // Stations are handed to the log in request order; a missing dTimStn passes a null
                // date.
                parameterTable.addStation(cMd.value, cIncl.value, cAzi.value, made);
            }

            // read the stations
            addedObjects.addAll(parameterTable.getStations());

            // set the depth range of the survey segment when stations are provided
            if (surveySegment != null && surveyStations.size() > 0) {
                // The range is written only on a definitive add with at least one station; a
                // non-definitive add has no segment at all.
                prop.clear();

                // minMd
                prop.put("FromDepth", new Double(minMd));

                // maxMd
                prop.put("UntilDepth", new Double(maxMd));

                surveySegment.setAttributes(prop);
            }
        }

        // Common data from the request is applied to the parameter table, not to any actual
        // wellpath created above.
        processCommonData(parameterTable, trajectory, is131Request, true);

        return sIdResult;
    }
}
