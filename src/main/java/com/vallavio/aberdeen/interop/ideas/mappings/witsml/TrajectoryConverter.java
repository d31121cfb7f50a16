/*
 * Turns a WITSML trajectory, or a log carrying depth, inclination and azimuth curves, into three
 * parallel arrays of station values and writes them into a survey log object. convertObject casts
 * the target and calls getStationValues to build the arrays. It then opens the target, picks its
 * update mode from the mapping engine and the "MDRefSlot" option, and hands the arrays over with
 * the current time. For trajectories, getStationValues converts each value through convertToIdeas,
 * and it fetches stations from the source connector when the trajectory holds none. In both
 * branches, row 0 holds measured depth, row 1 inclination and row 2 azimuth.
 */
package com.vallavio.aberdeen.interop.ideas.mappings.witsml;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasSurveyLogObject;
import com.vallavio.aberdeen.interop.ideas.sdk.UpdateMode;
import com.vallavio.aberdeen.interop.model.mappings.ObjectConverter;
import com.vallavio.aberdeen.interop.wds.mappings.witsml.NoTrajectoryStationsException;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnectionData;
import com.vallavio.aberdeen.interop.witsml.WITSMLConnector;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * canConvertObject passes only parts named "trajectory", so the "log" branch of getStationValues
 * is reached only when it is called directly.
 */
public class TrajectoryConverter extends ObjectConverter {

    public TrajectoryConverter() {

    }

    /**
     * Determine if the specified object, when in combination with the supplied target, can be converted. The specified <code>target</code> allows the
     * <code>ObjectConverter</code> to decide how the object to be converted should be converted.
     * 
     * @param source
     *            The object that is to be converted.
     * 
     * @param target
     *            The target of the conversion.
     * 
     * @return <code>true</code> if the object can be converted, <code>false</code> if not.
     */
    public boolean canConvertObject(Object source, Object target) {
        if (source instanceof WITSMLDocumentPart) {
            // The name match uses String.equals, so it is case-sensitive; any source that is not a
            // WITSMLDocumentPart falls through to false.
            return ((WITSMLDocumentPart) source).getName().equals("trajectory");
        }

        return false;
    }

    /**
     * Converts the specified object to whatever format is appropriate based on the current mapping engine. The target is also allowed to influence the
     * conversion process of the object.
     * 
     * @param source
     *            The object that is to be converted.
     * 
     * @param target
     *            The target of the conversion.
     * 
     * @return The converted object.
     */
    public synchronized Collection convertObject(Object source, Object target) throws MappingEngineException {
        Object converted = null;
        WITSMLDocumentPart src = (WITSMLDocumentPart) source;

        double[][] stationVals = null;
        IdeasSurveyLogObject tgt = (IdeasSurveyLogObject) target;

        // Station values are built before the target is opened, so a malformed source fails with a
        // MappingEngineException before the target is touched.
        stationVals = getStationValues(src);
        tgt.open(true);
        try {
            // Overwriteable engines replace the whole log; otherwise the new stations extend the
            // existing one.
            if (getMappingEngine().overwriteable()) {
                tgt.setUpdateMode(UpdateMode.REPLACE_LOG);
            } else {
                tgt.setUpdateMode(UpdateMode.EXTEND_LOG);
            }
            // The option is parsed with Boolean.valueOf, so only "true" in any letter case sets
            // the flag; null or any other text leaves the mode unchanged. For example, "TRUE" ORs
            // MD_REF_FROM_SLOT into the mode chosen above.
            String refSlot = (String) super.engine.getOption("MDRefSlot");
            if (refSlot != null) {
                if (Boolean.valueOf(refSlot).booleanValue()) {
                    tgt.setUpdateMode(tgt.getUpdateMode() | UpdateMode.MD_REF_FROM_SLOT);
                }
            }

            // Whatever addStations returns becomes the converted collection, and a new Date stamps
            // this batch of stations.
            return tgt.addStations(stationVals, new Date());
        } catch (IdeasException e) {
            // Both catch branches wrap the failure in the same message and keep the cause.
            throw new MappingEngineException("Error occured adding a survey station!!", e);
        } catch (Exception e) {
            throw new MappingEngineException("Error occured adding a survey station!!", e);
        }
    }

    /**
     * Parses the part's text and converts it by its "uom" attribute: the degree and metre
     * spellings pass through, radians become degrees and feet become metres. For example,
     * "328.084" with uom "ft" gives 328.084 × 0.3048 ≈ 100.0, and "3.14159" in "rad" gives about
     * 180.0.
     */
    double convertToIdeas(WITSMLDocumentPart p) throws Exception {
        double ideasVal = Double.NaN;
        double val = Double.parseDouble(p.getTextdata());
        String unit = p.getAttribute("uom");
        // A missing unit is an error here; the trajectory branch of getStationValues writes
        // default units before calling.
        if (unit == null)
            throw new Exception("no units accompanied value of type: " + p.getName());
        if (unit.equalsIgnoreCase("dega") || unit.equalsIgnoreCase("deg") || unit.equalsIgnoreCase("degs") || unit.equalsIgnoreCase("degrees")) {
            ideasVal = val;
        }
        if (unit.equalsIgnoreCase("rad") || unit.equalsIgnoreCase("radians") || unit.equalsIgnoreCase("radian")) {
            ideasVal = !Double.isNaN(val) ? Math.toDegrees(val) : Double.NaN;
        }
        if (unit.equalsIgnoreCase("m") || unit.equalsIgnoreCase("metres") || unit.equalsIgnoreCase("meters")) {
            ideasVal = val;
        }
        if (unit.equalsIgnoreCase("ft") || unit.equalsIgnoreCase("feet")) {
            ideasVal = !Double.isNaN(val) ? val * 0.3048 : Double.NaN;
        }
        // NaN at this point means either that no spelling matched or that the parsed text was
        // itself NaN, so both cases raise an exception rather than producing a NaN station.
        if (Double.isNaN(ideasVal))
            throw new Exception("unknown unit type for conversion!");

        return ideasVal;
    }

    /**
     * Dispatches on the part name and returns null for any name other than "log" or "trajectory".
     */
    public double[][] getStationValues(WITSMLDocumentPart source) throws MappingEngineException {
        if ("log".equals(source.getName())) {
            WITSMLDocumentPart lh = null;
            try {
                // A lookup failure is swallowed and treated as an absent header, which then
                // produces the specific message below.
                lh = source.getPart("logHeader");
            } catch (Exception e) {
            }
            if (lh == null)
                throw new MappingEngineException("No log header information");
            Collection curvesInfo = null;
            try {
                curvesInfo = lh.getParts("logCurveInfo");
            } catch (Exception e) {
            }

            if (curvesInfo == null || curvesInfo.size() == 0)
                throw new MappingEngineException("No logCurveInfo information");

            int depth = -1;
            int azimuth = -1;
            int incl = -1;
            // Maps each recognised mnemonic, matched case-insensitively, to its columnIndex text.
            // Unmatched curves are ignored, and a later curve with the same mnemonic overwrites an
            // earlier index.
            for (Iterator iter = curvesInfo.iterator(); iter.hasNext();) {
                WITSMLDocumentPart info = (WITSMLDocumentPart) iter.next();
                String mnem = null;
                String colIndex = null;
                try {
                    mnem = info.getPart("mnemonic").getTextdata();
                    colIndex = info.getPart("columnIndex").getTextdata();
                } catch (Exception e) {
                }
                if (mnem != null && (mnem.equalsIgnoreCase("mdepth") || mnem.equalsIgnoreCase("depth"))) {
                    depth = Integer.parseInt(colIndex);
                    continue;
                }
                if (mnem != null && (mnem.equalsIgnoreCase("azi") || mnem.equalsIgnoreCase("azimuth"))) {
                    azimuth = Integer.parseInt(colIndex);
                    continue;
                }
                if (mnem != null && (mnem.equalsIgnoreCase("incl") || mnem.equalsIgnoreCase("inclination"))) {
                    incl = Integer.parseInt(colIndex);
                }
            }

            // Each of the three curves must have been found; an index that was never set stays at
            // -1.
            if (depth < 0 || azimuth < 0 || incl < 0)
                throw new MappingEngineException("This log does not contain Depth, Azimuth and Inclination components");

            // This first pass counts every data line across all logData blocks so the result
            // arrays can be sized exactly before they are filled.
            int lineCount = 0;
            Iterator iter = null;
            WITSMLDocumentPart ld = null;
            try {
                iter = lh.getParts("logData").iterator();
            } catch (Exception e1) {
                throw new MappingEngineException("The log contains no data");
            }
            Collection col = null;
            while (iter != null && iter.hasNext()) {
                ld = (WITSMLDocumentPart) iter.next();
                try {
                    col = ld.getParts("data");
                    lineCount += col.size();
                } catch (Exception e) {
                    throw new MappingEngineException("The log contains no data frames");
                }
            }

            // A second pass re-reads the same logData parts and fills column j for each data line,
            // in order.
            double[][] ret = new double[3][lineCount];
            int j = 0;
            try {
                iter = lh.getParts("logData").iterator();
            } catch (Exception e) {
            }
            while (iter.hasNext()) {
                ld = (WITSMLDocumentPart) iter.next();
                Iterator iterPart = null;
                try {
                    iterPart = ld.getParts("data").iterator();
                } catch (Exception e) {
                }
                while (iterPart != null && iterPart.hasNext()) {
                    WITSMLDocumentPart data = (WITSMLDocumentPart) iterPart.next();
                    String dataline = data.getTextdata();
                    // The limit of -1 keeps trailing empty fields, so field positions still line
                    // up with the column indexes.
                    String[] elements = dataline.split(",", -1);
                    for (int k = 0; k < elements.length; k++) {
                        String val = elements[k];

                        // columnIndex is one-based, hence k + 1. For example, with depth=1, incl=2
                        // and azimuth=3, the line "1500,12.5,270" puts 1500 in row 0, 12.5 in row
                        // 1 and 270 in row 2. Log values are taken as they stand, without unit
                        // conversion.
                        if (k + 1 == depth) {
                            ret[0][j] = Double.parseDouble(val);
                            continue;
                        }
                        if (k + 1 == incl) {
                            ret[1][j] = Double.parseDouble(val);
                            continue;
                        }
                        if (k + 1 == azimuth) {
                            ret[2][j] = Double.parseDouble(val);
                        }
                    }
                    j++;
                }
            }

            return ret;
        } else if ("trajectory".equals(source.getName())) {
            Collection stations = null;

            try {
                // A lookup failure is treated the same as an empty station list.
                stations = source.getParts("trajectoryStation");
            } catch (Exception e) {

            }

            // This would mean that the trajectory was loaded as a dynamic document and thus contains less than the full
            // amount of data
            // (e.g only the statistical info, and the statistics info includes a station count > 0!!)
            if (stations == null || stations.size() <= 0) {
                WITSMLConnector conn = (WITSMLConnector) engine.getSourceRepositoryConnector();
                WITSMLConnectionData connData = (WITSMLConnectionData) conn.getConnectionData();
                // If the source was a file or a null object then we can safely assume the data is complete!!!
                if (!connData.isFile() && !connData.isNullSource()) {
                    // File and null sources skip this download, so the station list stays empty
                    // and the method throws below.
                    try {
                        // Fetches station data for this trajectory through the connector's
                        // context. A result without a trajectoryStation part raises
                        // NoTrajectoryStationsException, which the catch below wraps.
                        WITSMLDocumentPart fullSource = WITSMLTools.downloadTrajectoryStations(conn, source, conn.getContext());
                        if (!fullSource.hasPart("trajectoryStation")) {
                            throw new NoTrajectoryStationsException("Trajectory " + fullSource.getDescriptor() + " has no stations");
                        }
                        stations = fullSource.getParts("trajectoryStation");
                    } catch (Exception e) {
                        throw new MappingEngineException("Failed to load trajectory stations", e);
                    }
                }
            }

            if (stations != null && stations.size() > 0) {
                double[][] stationvals = new double[3][stations.size()];
                int i = 0;
                for (Iterator iter = stations.iterator(); iter.hasNext(); i++) {
                    WITSMLDocumentPart st = (WITSMLDocumentPart) iter.next();
                    try {
                        WITSMLDocumentPart md = st.getPart("md");
                        WITSMLDocumentPart incl = st.getPart("incl");
                        WITSMLDocumentPart azi = st.getPart("azi");
                        // Missing units default to metres for md and "dega" for both angles; each
                        // default is written into the station part itself before conversion.
                        if (md.getAttribute("uom") == null) {
                            md.setAttribute("uom", "m");
                        }
                        if (azi.getAttribute("uom") == null)
                            azi.setAttribute("uom", "dega");
                        if (incl.getAttribute("uom") == null)
                            incl.setAttribute("uom", "dega");

                        // The row order md, incl, azi matches the order used in the log branch.
                        stationvals[0][i] = convertToIdeas(md);
                        stationvals[1][i] = convertToIdeas(incl);
                        stationvals[2][i] = convertToIdeas(azi);
                    } catch (Exception e) {
                        // Any missing md, incl or azi element, parse failure or unknown unit
                        // aborts the whole conversion, and the underlying exception is not
                        // attached as the cause.
                        throw new MappingEngineException("Failed to create survey log data from trajectory");
                    }
                }
                return stationvals;
            } else {
                throw new MappingEngineException("getStationValues(): No trajectory stations found");
            }
        }

        return null;
    }
}
