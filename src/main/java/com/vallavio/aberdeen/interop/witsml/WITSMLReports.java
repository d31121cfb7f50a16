/*
 * Builds plain-text summary reports from parsed WITSML document parts. createReport looks at the
 * first element of the input and sends it to one builder: a nested vector, or a single part named
 * "log", goes to createLogReport; a "trajectory" part goes to createTrajectoryReport; a
 * "realtimes" part sends the whole collection to createRealtimeReport. Each builder appends
 * labeled lines to its own StringBuffer, reading names from child parts and falling back to uid
 * attributes. The log and trajectory builders also switch element names when the context is
 * VERSION_1_2_0. The methods share no state, and the builders catch their own exceptions, so a
 * report can stop partway.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Provides subscription specific functionality.
 *
 *
 */
public class WITSMLReports {

    /**
     * Create the reports for a Subscription
     *
     * @param parts   Parts of WITSMLDocument
     *
     * @return  Text report for a subscription
     */
    public static String createReport(Vector parts, WITSMLContext context) {
        // A null input gives null, but an empty or unrecognised input gives an empty string, so
        // callers must handle both.
        if (parts == null) {
            return null;
        }

        WITSMLDocumentPart part1 = null;
        Vector part1Vector = null;

        // An empty vector skips all dispatch and reaches the final empty-string return.
        if (parts.size() > 0) {
            // A nested vector holds several log fragments; part1 is its first element, or null
            // when that inner vector is empty.
            if (parts.get(0) instanceof Vector) {
                part1Vector = (Vector) parts.get(0);
                part1 = (part1Vector.isEmpty() == false ? (WITSMLDocumentPart) part1Vector.get(0) : null);
            } else {
                part1 = (WITSMLDocumentPart) parts.get(0);
                // A lone log part is wrapped in a one-element vector so that createLogReport
                // always receives the same shape.
                if ("log".equals(part1.getName())) {
                    part1Vector = new Vector();
                    part1Vector.add(part1);
                }
            }

            try {
                // A non-null part1Vector takes priority, so an empty inner vector still reaches
                // createLogReport, which returns null for it.
                if (part1Vector != null) {
                    return createLogReport(part1Vector, context);
                } else if ("trajectory".equals(part1.getName())) {
                    return createTrajectoryReport(part1, context);
                } else if ("realtimes".equals(part1.getName())) {
                    // The whole collection is passed on because the realtime report reads both the
                    // first and the last record.
                    return createRealtimeReport(parts, context);
                }
            } catch (Exception ex) {
                // Catches exceptions that escape a builder's own handler, such as a
                // ClassCastException when a vector element is not a WITSMLDocumentPart, and turns
                // them into an empty report.
                return "";  //couldn't report.
            }
        }
        return "";
    }

    /**
     * Create Realtime Reports.
     *
     * @param parts   Parts of WITSMLDocument
     *
     * @return Realtime Report.
     */
    public static String createRealtimeReport(Collection parts, WITSMLContext context) {
        StringBuffer report = new StringBuffer();

        try {
            //this should be a collection of realtimes parts...need first
            //and last
            Iterator it = parts.iterator();
            // One pass finds the first element and the element with nothing after it; with a
            // single record, first and last are the same part.
            WITSMLDocumentPart first = null, last = null;
            Object curr = null;

            while (it.hasNext()) {
                curr = it.next();
                if (first == null) {
                    first = (WITSMLDocumentPart) curr;
                }
                if (it.hasNext() == false) {
                    last = (WITSMLDocumentPart) curr;
                }
            }

            // If the collection is empty, first stays null and the next hasPart call throws; the
            // catch below then returns only this heading.
            report.append("Realtime Summary Report\n\n");

            if (first.hasPart("nameWell")) {
                report.append("Well:        " + first.getPart("nameWell").getTextdata() + "\n");
            } else {
                report.append("Well:        " + first.getAttribute("uidWell") + "\n");
            }

            if (first.hasPart("nameWellbore")) {
                report.append("Wellbore:    " + first.getPart("nameWellbore").getTextdata() + "\n");
            } else {
                report.append("Wellbore:    " + first.getAttribute("uidWellbore") + "\n");
            }

            // md is preferred over dTim. Values are not compared: the first record's text is
            // labeled min and the last record's text is labeled max.
            if (first.hasPart("md")) {
                report.append("Md min:      " + first.getPart("md").getTextdata() + "\n");
                report.append("Md max:      " + last.getPart("md").getTextdata() + "\n");
                // The unit is read from the first record only.
                if (first.getPart("md").getAttribute("uom") != null) {
                    report.append("Md Units:    " + first.getPart("md").getAttribute("uom") + "\n");
                }
            } else if (first.hasPart("dTim")) {
                long time1, time2;
                // Both timestamps are turned into epoch milliseconds, then printed with
                // Date.toString, which uses the JVM's default time zone.
                time1 = WITSMLTools.getTimestamp(first.getPart("dTim").getTextdata());
                time2 = WITSMLTools.getTimestamp(last.getPart("dTim").getTextdata());

                report.append("DTim min:    " + (new Date(time1)).toString() + "\n");
                report.append("DTim max:    " + (new Date(time2)).toString() + "\n");
            }

            report.append("\nChannel Summary:\n");

            Iterator channels;
            if (first.hasPart("channel")) {
                channels = first.getParts("channel").iterator();

            } else {
                channels = null;
            }
            // count pairs channel i of the first record with channel i of the last record by
            // position, not by mnemonic.
            int count = 0;

            while (channels != null && channels.hasNext()) {
                WITSMLDocumentPart c1 = (WITSMLDocumentPart) channels.next();
                // If the last record has fewer channels, get(count) throws; the exception is
                // swallowed and the report ends after the channels already written.
                Vector channels2 = new Vector(last.getParts("channel"));
                WITSMLDocumentPart c2 = null;

                c2 = (WITSMLDocumentPart) channels2.get(count);

                report.append("  Name:          " + c1.getPart("mnemonic").getTextdata() + "\n");
                report.append("  Min Value:     " + c1.getPart("value").getTextdata() + "\n");
                report.append("  Max Value:     " + c2.getPart("value").getTextdata() + "\n");

                if (c1.getAttribute("uom") != null) {
                    report.append("  Units:         " + c1.getAttribute("uom") + "\n");
                }
                report.append("\n");

                count++;
            }

        } catch (Exception ex) {
        }

        // Returns whatever was appended before any exception.
        return report.toString();
    }

    /**
     * Create the report for a WITSML Log
     *
     * @param parts log of WITSMLDocumentParts
     * @return  return String buffer of log object
     */
    public static String createLogReport(Vector parts, WITSMLContext context) {
        StringBuffer report = new StringBuffer();

        WITSMLDocumentPart log = null, lastLog = null;

        // A null or empty vector returns null rather than an empty report.
        if (parts == null || parts.size() <= 0) {
            return null;
        }

        // Header fields and start indexes come from the first fragment; end indexes come from the
        // last fragment.
        log = (WITSMLDocumentPart) parts.get(0);
        lastLog = (WITSMLDocumentPart) parts.get(parts.size() - 1);

        // The check is by identity against the shared context constant.
        boolean is_1_2_0 = (context == WITSMLContext.VERSION_1_2_0);

        report.append("Log Summary Report\n\n");
        try {
            // add common parts
            if (log.hasPart("nameWell")) {
                report.append("Well:        " + log.getPart("nameWell").getTextdata() + "\n");
            } else {
                report.append("Well:        " + log.getAttribute("uidWell") + "\n");
            }

            if (log.hasPart("nameWellbore")) {
                report.append("Wellbore:    " + log.getPart("nameWellbore").getTextdata() + "\n");
            } else {
                report.append("Wellbore:    " + log.getAttribute("uidWellbore") + "\n");
            }

            // Version 1.2.0 names the element nameLog and falls back to uidLog; other versions use
            // name and uid.
            String nameKey = is_1_2_0 ? "nameLog" : "name";

            if (log.hasPart(nameKey)) {
                report.append("Log:         " + log.getPart(nameKey).getTextdata() + "\n\n");
            } else {
                report.append("Log:         " + log.getAttribute(is_1_2_0 ? "uidLog" : "uid") + "\n\n");
            }

            // now add the log header parts
            String indexCurve = null;
            String indexUnit = null;
            // Version 1.2.0 nests the index fields under logHeader, while other versions keep them
            // directly on the log part.
            if (is_1_2_0) {
                WITSMLDocumentPart logHeader;
                if (log.hasPart("logHeader")) {
                    logHeader = log.getPart("logHeader");
                    if (logHeader.hasPart("indexType")) {
                        report.append("Index Type:  " + logHeader.getPart("indexType").getTextdata() + "\n");
                    }
                    if (logHeader.hasPart("indexCurve")) {
                        indexCurve = logHeader.getPart("indexCurve").getTextdata();
                        report.append("Index Curve: " + indexCurve + "\n");
                    }
                    if (logHeader.hasPart("indexUnits")) {
                        report.append("Index Units: " + logHeader.getPart("indexUnits").getTextdata() + "\n\n");
                        // In 1.2.0 the index unit comes from the indexUnits text and is printed
                        // only when present.
                        indexUnit = logHeader.getPart("indexUnits").getTextdata();
                    }
                    if (logHeader.hasPart("startIndex")) {
                        report.append("Start Index: " + logHeader.getPart("startIndex").getTextdata() + "\n");
                    }
                }
                if (lastLog.hasPart("logHeader")) {
                    logHeader = lastLog.getPart("logHeader");
                    if (logHeader.hasPart("endIndex")) {
                        report.append("End Index:   " + logHeader.getPart("endIndex").getTextdata() + "\n\n");
                    }
                }
            } else {
                if (log.hasPart("indexType")) {
                    report.append("Index Type:  " + log.getPart("indexType").getTextdata() + "\n");
                }
                if (log.hasPart("indexCurve")) {
                    indexCurve = log.getPart("indexCurve").getTextdata();
                    report.append("Index Curve: " + indexCurve + "\n");
                }
                WITSMLDocumentPart docPart;
                if (log.hasPart("startIndex")) {
                    docPart = log.getPart("startIndex");
                    report.append("Start Index: " + docPart.getTextdata() + "\n");
                    // Outside 1.2.0, the unit comes from the startIndex uom, or failing that from
                    // the lastLog endIndex uom.
                    if (docPart.getAttribute("uom") != null) {
                        indexUnit = docPart.getAttribute("uom");
                    }
                }
                if (lastLog.hasPart("endIndex")) {
                    docPart = lastLog.getPart("endIndex");
                    report.append("End Index:   " + docPart.getTextdata() + "\n");
                    if (indexUnit == null && docPart.getAttribute("uom") != null) {
                        indexUnit = docPart.getAttribute("uom");
                    }
                }
                if (log.hasPart("startDateTimeIndex")) {
                    report.append("Start DateTime Index: " + log.getPart("startDateTimeIndex").getTextdata() + "\n");
                }
                if (lastLog.hasPart("endDateTimeIndex")) {
                    report.append("End DateTime Index:   " + lastLog.getPart("endDateTimeIndex").getTextdata() + "\n");
                }
                // Outside 1.2.0, this line is always printed and is blank when no unit was found.
                report.append("Index Units: " + (indexUnit == null ? "" : indexUnit) + "\n\n");
            }

            report.append("  Curve Summary\n");
            report.append("  -------------\n");

            // The unit is joined to numeric indexes with no separator, for example "1500.0" plus
            // "m" gives "1500.0m". Date-time indexes get no unit.
            String units = (indexUnit == null ? "" : indexUnit);
            // chashMap merges curves by mnemonic across fragments, and the TreeSet orders the
            // table rows by CurveInfo's natural ordering.
            HashMap chashMap = new HashMap();
            TreeSet curves = new TreeSet();
            CurveInfo curve = null;

            // the actual logCurveInfos, keyed by mnemonic
            Iterator partsIt = parts.iterator();
            WITSMLDocumentPart part2 = null;
            WITSMLDocumentPart part = null;

            String key;

            while (partsIt.hasNext()) {
                part2 = (WITSMLDocumentPart) partsIt.next();
                // In 1.2.0, fragments without a logHeader add no curves.
                if (is_1_2_0) {
                    if (part2.hasPart("logHeader")) {
                        part = part2.getPart("logHeader");
                    } else {
                        continue;
                    }
                } else {
                    part = part2;
                }

                if (part.hasPart("logCurveInfo")) {
                    Iterator logCurveIt = part.getParts("logCurveInfo").iterator();
                    while (logCurveIt.hasNext()) {
                        WITSMLDocumentPart logCurveInfo = (WITSMLDocumentPart) logCurveIt.next();
                        key = logCurveInfo.getPart("mnemonic").getTextdata();
                        curve = (CurveInfo) chashMap.get(key);

                        // A curve is created the first time its mnemonic is seen; isIndex is set
                        // only when an index curve name was found above.
                        if (curve == null) {
                            curve = new CurveInfo(key);
                            if (indexCurve != null) {
								curve.isIndex = key.equals(indexCurve) ? true : false;
                            }
                            curves.add(curve);
                            chashMap.put(key, curve);
                        }

                        // The first non-empty unit is kept; an empty string is reset to null so
                        // that a later fragment can still supply a unit.
                        if (curve.unit == null && logCurveInfo.hasPart("unit")) {
                            curve.unit = logCurveInfo.getPart("unit").getTextdata();
                            if (curve.unit.length() == 0) {
                                curve.unit = null;
                            }
                        }

                        String endIndex = null;

                        // The start index is taken from the first fragment that provides one and
                        // is never overwritten.
                        if (curve.startIndex == null) {
                            if (is_1_2_0) {
                                if (logCurveInfo.hasPart("startIndex")) {
                                    curve.startIndex = logCurveInfo.getPart("startIndex").getTextdata();
                                    if (curve.startIndex != null) {
                                        curve.startIndex += units;
                                    }
                                }
                            } else {
                                if (logCurveInfo.hasPart("minIndex")) {
                                    curve.startIndex = logCurveInfo.getPart("minIndex").getTextdata();
                                    if (curve.startIndex != null) {
                                        curve.startIndex += units;
                                    }
                                } else if (logCurveInfo.hasPart("minDateTimeIndex")) {
                                    curve.startIndex = logCurveInfo.getPart("minDateTimeIndex").getTextdata();
                                }
                            }
                        }

                        // The end index is overwritten by each later fragment that has one. For
                        // example, maxIndex 100 and then 200 leaves "200" plus the unit.
                        if (is_1_2_0) {
                            if (logCurveInfo.hasPart("endIndex")) {
                                endIndex = logCurveInfo.getPart("endIndex").getTextdata();
                                if (endIndex != null) {
                                    endIndex += units;
                                }
                            }
                        } else {
                            if (logCurveInfo.hasPart("maxIndex")) {
                                endIndex = logCurveInfo.getPart("maxIndex").getTextdata();
                                if (endIndex != null) {
                                    endIndex += units;
                                }
                            } else if (logCurveInfo.hasPart("maxDateTimeIndex")) {
                                endIndex = logCurveInfo.getPart("maxDateTimeIndex").getTextdata();
                            }
                        }

                        if (endIndex != null) {
                            curve.endIndex = endIndex;
                        }
                    } // while
                }
            }

            // The curve table and its column header are written only when at least one
            // logCurveInfo was found.
            if (curves.size() > 0) {
                report.append("\n");
                report.append("    Name                 Unit       Start Index          End Index\n");
                report.append("    -------------------------------------------------------------------------\n");
                Iterator curvesit = curves.iterator();
                while (curvesit.hasNext()) {
                    curve = (CurveInfo) curvesit.next();
                    report.append("    ");
                    // The columns are 20, 10, 20 and 20 characters wide, with a separating space
                    // after every column except the last.
                    formatString(report, curve.name, 20, true, true);
                    formatString(report, curve.unit, 10, true, true);
                    formatString(report, curve.startIndex, 20, true, true);
                    formatString(report, curve.endIndex, 20, true, false);
                    report.append("\n");
                }
            }
        } catch (Exception ex) {
            // The exception is logged at DEBUG level, and the partial report is still returned.
            InteropLogger.logMessage(WITSMLReports.class, Level.DEBUG, "Error occured creating subscription report", ex);
        }

        return report.toString();
    }

    /**
     * Formats a string to a specific length
     *
     * appends to existing string buffer.
     *
     * @param target    target StringBuffer to append to.
     * @param data      data to append.
     * @param length    length of the string to create
     * @param needTab   if the string should be padded.
     * @param needSpace if a trailing space should be appended.
     */
    private static void formatString(StringBuffer target, String data, int length, boolean needTab, boolean needSpace) {
        // padLength stays 0 for null data, so a null value becomes a blank cell of the full width.
        int padLength = 0;

        if (data != null) {
            padLength = data.length();

            // Over-long data is cut to length, for example a 25-character name in a 20-wide column
            // keeps 20 characters and gets no padding.
            if (padLength > length) {
                data = data.substring(0, length);
            }

            target.append(data);
        }

        // Pads with spaces up to length, for example "GR" in width 20 gets 18 spaces, and
        // needSpace adds one more, for 21 characters in all.
        if (padLength < length && needTab) {
            for (int i = padLength; i < length; i++) {
                target.append(' ');
            }
        }

        if (needSpace) {
            target.append(' ');
        }
    }

    /**
     * Create trajectory data.
     *
     * @param traj  Parts of WITSMLDocument
     *
     * @return  Text report for a subscription
     */
    public static String createTrajectoryReport(WITSMLDocumentPart traj, WITSMLContext context) {
        StringBuffer report = new StringBuffer();
        // Selects the 1.2.0 element name for the trajectory; the well and wellbore lookups are the
        // same for every version.
        boolean is_1_2_0 = (context == WITSMLContext.VERSION_1_2_0);

        try {
            report.append("Trajectory Summary Report\n\n");

            if (traj.hasPart("nameWell")) {
                report.append("Well:            " + traj.getPart("nameWell").getTextdata() + "\n");
            } else {
                report.append("Well:            " + traj.getAttribute("uidWell") + "\n");
            }

            if (traj.hasPart("nameWellbore")) {
                report.append("Wellbore:        " + traj.getPart("nameWellbore").getTextdata() + "\n");
            } else {
                report.append("Wellbore:        " + traj.getAttribute("uidWellbore") + "\n");
            }

            // Unlike the log report, there is no uid fallback, so the Trajectory line is left out
            // when the name part is missing.
            String nameKey = is_1_2_0 ? "nameTraj" : "name";

            if (traj.hasPart(nameKey)) {
                report.append("Trajectory:      " + traj.getPart(nameKey).getTextdata() + "\n\n");
            }

            // Start and end times go through WITSMLTools.getTimestamp and are printed with
            // Date.toString.
            if (traj.hasPart("dTimTrajStart")) {
                long time;
                time = WITSMLTools.getTimestamp(traj.getPart("dTimTrajStart").getTextdata());
                report.append("DTim start:      " + (new Date(time)).toString() + "\n");
            }

            if (traj.hasPart("dTimTrajEnd")) {
                long time;
                time = WITSMLTools.getTimestamp(traj.getPart("dTimTrajEnd").getTextdata());

                report.append("DTim end:        " + (new Date(time)).toString() + "\n");
            }

            //serviceCompany
            if (traj.hasPart("serviceCompany")) {
                report.append("Service Company: " + traj.getPart("serviceCompany").getTextdata() + "\n");
            }

            //mdMin
            if (traj.hasPart("mdMn")) {
                // Md values are printed as raw text; the units come only from the mdMx uom
                // attribute.
                report.append("Md Min:          " + traj.getPart("mdMn").getTextdata() + "\n");
            }

            //mdMax
            if (traj.hasPart("mdMx")) {
                report.append("Md Max:          " + traj.getPart("mdMx").getTextdata() + "\n");
                if (traj.getPart("mdMx").getAttribute("uom") != null) {
                    report.append("Md Units:        " + traj.getPart("mdMx").getAttribute("uom") + "\n");
                }
            }
        } catch (Exception ex) {
        }

        // Returns the report as built so far; exceptions are swallowed without logging.
        return report.toString();
    }
}
