/*
 * Converts an IDEAS wellpath into a WITSML trajectory document. It first resolves well and
 * wellbore identity, taking uids and names from the source part when the sink is neither a file
 * nor a null source, and from the model objects otherwise; lookup failures are swallowed and leave
 * empty uids. It then fetches interpolated stations, planned or net depending on an engine option,
 * and turns each one into a trajectoryStation part with depths, angles, rates and deltas from the
 * previous station. Minimum and maximum measured depth and the first and last station times are
 * tracked along the way for the trajectory header. The result is either the bare trajectory or a
 * versioned trajectorys wrapper, and an empty station list raises an exception.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.TargetObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellboreObject;
import com.vallavio.aberdeen.interop.ideas.sdk.WellpathObject;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.math.InterpStation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class WellpathConverter extends IdeasWITSMLConverter {
    /**
     * Returns a list holding exactly one element; every other outcome throws.
     */
    public Collection convertObject(Object inputObject, Object sourcePart) throws MappingEngineException {
        super.convertObject(inputObject, sourcePart);
        ArrayList trajectorys = new ArrayList();
        MappingEngine engine = this.getMappingEngine();
        boolean useNameFromInput = false;
        WellpathObject traj = (WellpathObject) inputObject;
        traj.open(false);
        WITSMLConnector connector = (WITSMLConnector) engine.getSinkRepositoryConnector();
        WITSMLContext ctx = connector.getContext();
        WITSMLConnectionData conn = (WITSMLConnectionData) connector.getConnectionData();
        // Names come from the input only when the sink is neither a file nor a null source.
        useNameFromInput = conn.isFile() || conn.isNullSource() ? false : true;
        String nameWell = null;
        String nameWellBore = null;
        String uidWell = null;
        String uidWellBore = null;
        String aziRef = null;
        BaseObject lateralWellbore = null;
        boolean isDefinitive = false;
        Collection ps = null;

        try {
            WellboreObject wellbore = (WellboreObject) traj.getPointerAttribute("Wellbore", BaseObject.NO_LOCK);
            wellbore.open(false);
            lateralWellbore = traj.getPointerAttribute("WellboreLink", BaseObject.NO_LOCK);
            // The trajectory counts as definitive exactly when a WellboreLink pointer exists.
            isDefinitive = lateralWellbore == null ? false : true;
            if (useNameFromInput) {
                // Assumes sourcePart is a WITSMLDocumentPart carrying the wellbore uid and
                // nameWellbore child.
                WITSMLDocumentPart wellborePart = (WITSMLDocumentPart) sourcePart;
                uidWellBore = wellborePart.getAttribute("uidWellbore");
                nameWellBore = wellborePart.getPart("nameWellbore").getTextdata();
            } else {
                uidWellBore = IdeasKey.keyToString(wellbore.getKey());
                nameWellBore = wellbore.getStringAttribute("Name");
            }

            int gridAlignment = wellbore.getGridAlignment();
            // Grid alignment 1 maps to grid north and 0 to true north; any other value gives an
            // empty string when is120 is set, or "unknown" otherwise. The capitalisation also
            // follows is120.
            if (gridAlignment == 1) {
                aziRef = this.is120 ? "Grid north" : "grid north";
            } else if (gridAlignment == 0) {
                aziRef = this.is120 ? "True north" : "true north";
            } else {
                aziRef = this.is120 ? "" : "unknown";
            }

            BaseObject wellObject = wellbore.getPointerAttribute("Well", BaseObject.NO_LOCK);
            wellObject.open(false);
            if (useNameFromInput) {
                WITSMLDocumentPart wellPart = (WITSMLDocumentPart) sourcePart;
                uidWell = wellPart.getAttribute("uidWell");
                nameWell = wellPart.getPart("nameWell").getTextdata();
            } else {
                uidWell = IdeasKey.keyToString(wellObject.getKey());
                nameWell = wellObject.getStringAttribute("Name");
            }
        } catch (IdeasException e) {
            uidWellBore = uidWellBore == null ? "" : uidWellBore;
            uidWell = uidWell == null ? "" : uidWell;
        } catch (Exception e) {
            uidWellBore = uidWellBore == null ? "" : uidWellBore;
            uidWell = uidWell == null ? "" : uidWell;
        }

        ArrayList trajStations = new ArrayList();

        try {
            // Boolean.valueOf yields true only for "true" in any case, so a missing or other
            // option value selects the net wellpath.
            Boolean usePlan = Boolean.valueOf((String) engine.getOption(IdeasWITSMLEngine.OPTION_WELLPATH_PLAN));
            if (usePlan.booleanValue()) {
                ps = traj.interpolatedWellpath(0.0D, false);
            } else {
                ps = traj.interpolatedNetWellpath(0.0D, false);
            }
        } catch (Exception e) {
            throw new MappingEngineException("Failed to retrieve net wellpath stations", e);
        }

        // A null or empty station collection falls to the final else and throws.
        if (ps != null && ps.size() != 0) {
            // NaN until the first station sets them; later stations widen the range without
            // assuming the stations arrive sorted by depth.
            double minMd = Double.NaN;
            double maxMd = Double.NaN;
            String startTime = null;
            String endTime = null;
            String tdid = IdeasKey.keyToString(traj.getKey());
            String tdname = String.valueOf(traj.getName());
            // Always four decimals with at least one integer digit, e.g. 1234.5 becomes
            // "1234.5000" and 0.5 becomes "0.5000".
            DecimalFormat df = new DecimalFormat("#0.0000");

            try {
                double prev_md = 0.0D;
                double prev_tvd = 0.0D;
                int i1 = 0;
                // Total station count, used to recognise the last iteration for endTime.
                int max_i1 = ps.size();

                for (Iterator iterator = ps.iterator(); iterator.hasNext(); ++i1) {
                    InterpStation ts = (InterpStation) iterator.next();
                    WITSMLDocumentPart tse = new WITSMLDocumentPart("trajectoryStation");
                    // Per-station well, wellbore and trajectory identity is written only when
                    // is120 is set.
                    if (this.is120) {
                        tse.addPart(new WITSMLDocumentPart("nameWell", nameWell));
                        tse.addPart(new WITSMLDocumentPart("nameWellbore", nameWellBore));
                        tse.addPart(new WITSMLDocumentPart("nameTraj", tdname));
                        tse.setAttribute("uidWell", uidWell);
                        tse.setAttribute("uidWellbore", uidWellBore);
                        tse.setAttribute(this.is120 ? "uidTraj" : "uidTrajectory", tdid);
                    }

                    long tid = ts.getTargetID();
                    // A target ID of 0 means the station has no target; otherwise the target's key
                    // and name are added.
                    if (tid != 0L) {
                        TargetObject target = (TargetObject) BaseObject.newInstance(traj.getSession(), tid);
                        tse.addPart(new WITSMLDocumentPart("uidTarget", IdeasKey.keyToString(tid)));
                        tse.addPart(new WITSMLDocumentPart("nameTarget", target.getName()));
                    }

                    long sid = ts.getStationID();
                    Date dt;
                    // Stations with an ID take their date from the "Made" attribute; synthetic
                    // stations use the current time.
                    if (sid != 0L) {
                        BaseObject station = BaseObject.newInstance(traj.getSession(), sid);
                        dt = station.getDateAttribute("Made");
                    } else {
                        dt = new Date();
                    }

                    // With a single station only startTime is set, because index 0 never reaches
                    // the else branch, so dTimTrajEnd is later omitted.
                    if (i1 == 0) {
                        startTime = WITSMLTools.getWITSMLDate(dt.getTime());
                    } else if (i1 == max_i1 - 1) {
                        endTime = WITSMLTools.getWITSMLDate(dt.getTime());
                    }

                    tse.addPart(new WITSMLDocumentPart("dTimStn", WITSMLTools.getWITSMLDate(dt.getTime())));
                    // Stations without an ID get the trajectory's string form plus the index as
                    // uid, e.g. index 3 gives a "_3" suffix.
                    if (sid == 0L) {
                        tse.setAttribute(this.is120 ? "uidTrajStn" : "uid", traj.toString() + "_" + i1);
                    } else {
                        tse.setAttribute(this.is120 ? "uidTrajStn" : "uid", IdeasKey.keyToString(sid));
                    }

                    if (this.is120) {
                        // The source uid is written only when is120 is set.
                        tse.setAttribute("uidSource", "Sysdrill IDEAS server");
                    }

                    tse.addPart(new WITSMLDocumentPart("typeTrajStation", this.is120 ? "Unknown" : "unknown"));
                    double current_md = ts.getMD();
                    String mdStr = df.format(current_md);
                    WITSMLDocumentPart mdPart = new WITSMLDocumentPart("md", mdStr);
                    mdPart.setAttribute("uom", "m");
                    tse.addPart(mdPart);
                    if (i1 == 0) {
                        minMd = current_md;
                        maxMd = current_md;
                    } else {
                        if (current_md > maxMd) {
                            maxMd = current_md;
                        }

                        if (current_md < minMd) {
                            minMd = current_md;
                        }
                    }

                    double current_tvd = ts.getTVD();
                    String tvdStr = df.format(current_tvd);
                    WITSMLDocumentPart tvdPart = new WITSMLDocumentPart("tvd", tvdStr);
                    tvdPart.setAttribute("uom", "m");
                    tse.addPart(tvdPart);
                    // angles are converted from radians to degrees
                    WITSMLDocumentPart inclPart = new WITSMLDocumentPart("incl",
                            String.valueOf(ts.getInc() * 57.29577951308232D));
                    inclPart.setAttribute("uom", "dega");
                    tse.addPart(inclPart);
                    WITSMLDocumentPart aziPart = new WITSMLDocumentPart("azi",
                            String.valueOf(ts.getAzi() * 57.29577951308232D));
                    aziPart.setAttribute("uom", "dega");
                    tse.addPart(aziPart);
                    WITSMLDocumentPart dispNsPart = new WITSMLDocumentPart("dispNs", String.valueOf(ts.getNorth()));
                    dispNsPart.setAttribute("uom", "m");
                    tse.addPart(dispNsPart);
                    WITSMLDocumentPart dispEwPart = new WITSMLDocumentPart("dispEw", String.valueOf(ts.getEast()));
                    dispEwPart.setAttribute("uom", "m");
                    tse.addPart(dispEwPart);
                    double dls = ts.getDogleg() * 57.29577951308232D;
                    // A NaN rate stays NaN after scaling, and its element is then left out; the
                    // same holds for rateTurn and rateBuild below.
                    if (!Double.isNaN(dls)) {
                        WITSMLDocumentPart dlsPart = new WITSMLDocumentPart("dls", String.valueOf(dls));
                        dlsPart.setAttribute("uom", "dega/m");
                        tse.addPart(dlsPart);
                    }

                    double current_rt = ts.getTurn() * 57.29577951308232D;
                    if (!Double.isNaN(current_rt)) {
                        WITSMLDocumentPart rate_turn_value = new WITSMLDocumentPart("rateTurn",
                                String.valueOf(current_rt));
                        rate_turn_value.setAttribute("uom", "dega/m");
                        tse.addPart(rate_turn_value);
                    }

                    double current_rb = ts.getBuild() * 57.29577951308232D;
                    if (!Double.isNaN(current_rb)) {
                        WITSMLDocumentPart rate_build_value = new WITSMLDocumentPart("rateBuild",
                                String.valueOf(current_rb));
                        rate_build_value.setAttribute("uom", "dega/m");
                        tse.addPart(rate_build_value);
                    }

                    // Deltas are written from the second station on, e.g. md 1000.0 followed by
                    // 1030.5 gives mdDelta "30.5000"; tvdDelta is formatted the same way.
                    if (i1 != 0) {
                        String curr_mdStr = df.format(current_md - prev_md);
                        WITSMLDocumentPart curr_mdPart = new WITSMLDocumentPart("mdDelta", curr_mdStr);
                        curr_mdPart.setAttribute("uom", "m");
                        tse.addPart(curr_mdPart);
                        String curr_tvdStr = df.format(current_tvd - prev_tvd);
                        WITSMLDocumentPart curr_tvdPart = new WITSMLDocumentPart("tvdDelta",
                                String.valueOf(curr_tvdStr));
                        curr_tvdPart.setAttribute("uom", "m");
                        tse.addPart(curr_tvdPart);
                    }

                    // Carried forward so the next station's deltas are measured against this one.
                    prev_md = current_md;
                    prev_tvd = current_tvd;
                    trajStations.add(tse);
                }
            } catch (Exception e) {
                throw new MappingEngineException("Failed to convert station data", e);
            }

            try {
                WITSMLDocumentPart trajectory = new WITSMLDocumentPart("trajectory");
                WITSMLDocumentPart doc = new WITSMLDocumentPart("trajectorys");
                // Only the wrapper carries the version string from the connector context.
                doc.setAttribute("version", ctx.getVersionString());
                doc.addPart(trajectory);
                trajectory.addPart(new WITSMLDocumentPart("nameWell", nameWell));
                trajectory.addPart(new WITSMLDocumentPart("nameWellbore", nameWellBore));
                trajectory.addPart(new WITSMLDocumentPart(this.is120 ? "nameTraj" : "name", tdname));
                if (startTime != null) {
                    trajectory.addPart(new WITSMLDocumentPart("dTimTrajStart", startTime));
                }

                if (endTime != null) {
                    trajectory.addPart(new WITSMLDocumentPart("dTimTrajEnd", endTime));
                }

                // Both values are set here because the station list was non-empty and index 0
                // initialised them.
                String minMD = df.format(minMd);
                String maxMD = df.format(maxMd);
                WITSMLDocumentPart minMDPart = new WITSMLDocumentPart("mdMn", minMD);
                minMDPart.setAttribute("uom", "m");
                trajectory.addPart(minMDPart);
                WITSMLDocumentPart maxMDPart = new WITSMLDocumentPart("mdMx", maxMD);
                maxMDPart.setAttribute("uom", "m");
                trajectory.addPart(maxMDPart);
                trajectory.addPart(new WITSMLDocumentPart("definitive", Boolean.toString(isDefinitive)));
                trajectory.addPart(new WITSMLDocumentPart("aziRef", aziRef));
                trajectory.setAttribute("uidWell", uidWell);
                trajectory.setAttribute("uidWellbore", uidWellBore);
                trajectory.setAttribute(this.is120 ? "uidTraj" : "uid", tdid);
                // The trajectory's uid attribute and id are both set from the wellpath key.
                trajectory.setId(tdid);
                if (this.is120) {
                    trajectory.setAttribute("uidSource", "Sysdrill IDEAS Server");
                }

                // Stations are added after all header elements, so they follow the header in the
                // document.
                trajectory.addParts("trajectoryStation", trajStations);
                // When names come from the input, only the bare trajectory is returned; otherwise
                // the versioned trajectorys wrapper is returned.
                if (useNameFromInput) {
                    trajectorys.add(trajectory);
                } else {
                    trajectorys.add(doc);
                }

                return trajectorys;
            } catch (Exception e) {
                throw new MappingEngineException("Failed to convert wellpath", e);
            }
        } else {
            throw new MappingEngineException("The wellpath contains no station data");
        }
    }
}
