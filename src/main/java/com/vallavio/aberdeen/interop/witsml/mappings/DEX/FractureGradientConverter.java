/*
 * Converts a DEX fracture-gradient object into a WITSML log with three curves: measured depth,
 * true vertical depth and breakdown pressure. makeLogHeader writes the index description and curve
 * definitions for the selected WITSML version. makeLogData then walks the sibling instances of the
 * same kind, converts each field to metres or pascals, and writes one comma-separated data row per
 * instance.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Iterator;

public final class FractureGradientConverter extends LogConverter {

    /**
     * Name of the business object; INST_FG is the name each row instance carries.
     */
    private static final String BO_FG = "Fracture Gradient";
    private static final String INST_FG = "FRACPRESSURE";
    /**
     * Zero-based value positions used by the converter array. Curve column numbers are one higher.
     */
    private static final int INDEX_DEPTH = 0;
    private static final int INDEX_TVD = 1;
    private static final int INDEX_BP = 2;
    private static final int INDEX_COUNT = INDEX_BP + 1;

    @Override
    public String getBusinessObjectName() {
        return BO_FG;
    }

    @Override
    public String getInstanceObjectName() {
        return INST_FG;
    }

    @Override
    protected void makeLogHeader(WITSMLDocumentPart log) throws MappingEngineException {
        // Receives the nested logHeader element for 1.2 and the log itself otherwise, as chosen by
        // makeLog.
        try {
            log.addPart(new WITSMLDocumentPart("runNumber", "1.0"));
            log.addPart(new WITSMLDocumentPart("creationDate", WITSMLTools.getWITSMLDate(modDate)));
            log.addPart(new WITSMLDocumentPart("description", "Pore Pressure Log"));

            // Version 1.2 uses capitalised enumeration values ("Depth", "Increasing", "Double")
            // and other versions use lowercase ones.
            log.addPart(new WITSMLDocumentPart("indexType", is120 ? "Depth" : "measured depth"));
            log.addPart(new WITSMLDocumentPart("startIndex", ""));
            log.addPart(new WITSMLDocumentPart("endIndex", ""));
            log.addPart(new WITSMLDocumentPart("direction", is120 ? "Increasing" : "increasing"));

            // Version 1.3 gives the index column number on indexCurve, while 1.2 adds indexUnits
            // instead.
            WITSMLDocumentPart indexCurve = new WITSMLDocumentPart("indexCurve", "DEPTH");
            if (is131)
                indexCurve.setAttribute("columnIndex", "1");
            log.addPart(indexCurve);
            if (is120)
                log.addPart(new WITSMLDocumentPart("indexUnits", "m"));

            // add the log curves to this log
            addCurve(log, INDEX_DEPTH + 1, "DEPTH", "m", DEFAULT_NULL_VALUE, null, null,
                     is120 ? "Double" : "double", "Measured Depth");
            // Column numbers follow the order in which makeLogData writes values on each row:
            // depth, TVD, pressure.
            addCurve(log, INDEX_TVD + 1, "TVD", "m", DEFAULT_NULL_VALUE, null, null,
                     is120 ? "Double" : "double", "True Vertical Depth");
            addCurve(log, INDEX_BP + 1, "BP", "Pa", DEFAULT_NULL_VALUE, null, null,
                     is120 ? "Double" : "double", "Formation Breakdown Pressure");
        } catch (Exception ex) {
            throw new MappingEngineException("Unable to populate log header", ex);
        }
    }

    @Override
    protected void makeLogData() throws MappingEngineException {
        try {
            // convertObject has already unwrapped any wrapper, so dex is normally a row instance,
            // and the else branch moves up to its parent to reach all its siblings. If dex is
            // still the wrapper, desc is narrowed to its child description instead.
            ObjectDescription desc = dex.getObjectDescription();
            if (desc.getName().equals(BO_FG))
                desc = desc.getChild(INST_FG);
            else
                dex = dex.getParent();

            WITSMLDocumentPart logData = new WITSMLDocumentPart("logData");
            // logData is attached to the log before any rows are added to it.
            witsml.addPart(logData);

            int rowNum = 1;
            Iterator iter;
            // One converter per column, fetched on first use and kept for the rest of this call.
            // The unit comes from the shared field description, so every row uses the same unit.
            UnitConverter[] convs = new UnitConverter[INDEX_COUNT];
            ObjectInstance inst;
            double doubleVal;
            double depth, tvd, bp;
            StringBuffer bufText = new StringBuffer(100);
            WITSMLDocumentPart row;

            for (iter = dex.getChildIterator(); iter.hasNext();) {
                inst = (ObjectInstance)iter.next();
                // Descriptions are compared by identity, so only children with this exact
                // description object become rows.
                if (inst.getObjectDescription() == desc) {
                    row = new WITSMLDocumentPart("data");
                    row.setAttribute("index", Integer.toString(rowNum));

                    // NaN marks a value as missing, so the output step below writes the null value
                    // for it.
                    depth = tvd = bp = Double.NaN;

                    Double doubObjVal = (Double)inst.getAttribute("MEASURED-DEPTH");
                    if (doubObjVal != null) {
                        doubleVal = doubObjVal.doubleValue();
                        if (convs[INDEX_DEPTH] == null) {
                            String units = desc.getFieldDescription("MEASURED-DEPTH").getUnit();
                            convs[INDEX_DEPTH] = ((DEXToWITSMLEngine)engine).getUnitConverter(
                                units, "m"
                            );
                        }
                        depth = convs[INDEX_DEPTH].convertValue(doubleVal);
                    }

                    doubObjVal = (Double)inst.getAttribute("TRUE-VERTICAL-DEPTH");
                    if (doubObjVal != null) {
                        doubleVal = doubObjVal.doubleValue();
                        if (convs[INDEX_TVD] == null) {
                            String units = desc.getFieldDescription("TRUE-VERTICAL-DEPTH").getUnit();
                            convs[INDEX_TVD] = ((DEXToWITSMLEngine)engine).getUnitConverter(
                                units, "m"
                            );
                        }
                        tvd = convs[INDEX_TVD].convertValue(doubleVal);
                    }

                    doubObjVal = (Double)inst.getAttribute("PRESSURE");
                    if (doubObjVal != null) {
                        doubleVal = doubObjVal.doubleValue();
                        if (convs[INDEX_BP] == null) {
                            String units = desc.getFieldDescription("PRESSURE").getUnit();
                            convs[INDEX_BP] = ((DEXToWITSMLEngine)engine).getUnitConverter(
                                units, "Pa"
                            );
                        }
                        bp = convs[INDEX_BP].convertValue(doubleVal);
                    }

                    // Missing or non-finite values become -999.25. For example, a converted depth
                    // of 1500.0, no TVD and a pressure of 2.1E7 give "1500.0,-999.25,2.1E7".
                    if (!Double.isNaN(depth) && !Double.isInfinite(depth))
                        bufText.append(depth);
                    else
                        bufText.append(DEFAULT_NULL_VALUE);
                    bufText.append(',');
                    if (!Double.isNaN(tvd) && !Double.isInfinite(tvd))
                        bufText.append(tvd);
                    else
                        bufText.append(DEFAULT_NULL_VALUE);
                    bufText.append(',');
                    if (!Double.isNaN(bp) && !Double.isInfinite(bp))
                        bufText.append(bp);
                    else
                        bufText.append(DEFAULT_NULL_VALUE);

                    row.setTextdata(bufText.toString());
                    // The buffer is reused across rows, so it must be emptied after each one.
                    bufText.setLength(0);
                    logData.addPart(row);
                    rowNum++;
                }
            }
        } catch (Exception ex) {
            // Any failure, including a unit lookup, aborts the whole data section.
            throw new MappingEngineException("Unable to populate log data", ex);
        }
    }
}
