/*
 * Turns DEX undisturbed-temperature records into a WITSML log with two curves: true vertical depth
 * in metres and formation temperature in degC. makeLogHeader writes the header fields and curve
 * definitions, spelling values the 1.2.0 or the 1.3.1 way. makeLogData then walks the records and
 * writes one comma-separated data row per record. makeLogData adds its logData part to the
 * inherited witsml part, so that part must already exist when it runs.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Iterator;

public final class UndisturbedTemperatureConverter extends LogConverter {

    private static final String BO_T    = "Undisturbed Temperature";
    private static final String INST_T = "ADDITIONAL-TEMP";

    private static final int INDEX_TVD   = 0;
    private static final int INDEX_FT    = 1;
    private static final int INDEX_COUNT = 2;

    public String getBusinessObjectName() {
        return BO_T;
    }
    public String getInstanceObjectName() {
        return INST_T;
    }

    protected void makeLogHeader(WITSMLDocumentPart log) throws MappingEngineException {
        try {

            log.addPart(new WITSMLDocumentPart("runNumber",      "1.0"));
            log.addPart(new WITSMLDocumentPart("creationDate",   WITSMLTools.getWITSMLDate(modDate)));
            log.addPart(new WITSMLDocumentPart("description",    "Temperature Log"));
            log.addPart(new WITSMLDocumentPart("indexType",      (is120 ? "Depth" : "vertical depth")));
            // Both index bounds are written as empty elements.
            log.addPart(new WITSMLDocumentPart("startIndex",     "")); // (we do not currently output these)
            log.addPart(new WITSMLDocumentPart("endIndex",       ""));
            log.addPart(new WITSMLDocumentPart("direction",      (is120 ? "Increasing" : "increasing")));

            WITSMLDocumentPart indexCurve = new WITSMLDocumentPart("indexCurve", "TVD");
                // The columnIndex attribute is set only for 1.3.1, and indexUnits is added only
                // for 1.2.0.
                if (is131) indexCurve.setAttribute("columnIndex", "1");
                log.addPart(indexCurve);
            if (is120)
                log.addPart(new WITSMLDocumentPart("indexUnits", "m"));

            // log curves
            addCurve(log, 1, "TVD", "m",   DEFAULT_NULL_VALUE, null, null,
                (is120 ? "Double" : "double"), "True Vertical Depth");
            // Curve numbers 1 and 2 match the column order of each data row, which is TVD first
            // and then FT.
            addCurve(log, 2, "FT",  "degC", DEFAULT_NULL_VALUE, null, null,
                (is120 ? "Double" : "double"), "Formation Temperature");

        } catch(Exception e) {
            throw new MappingEngineException("Unable to populate log header", e);
        }
    }

    protected void makeLogData() throws MappingEngineException {
        try {
            // loop through children of Wellbore, find all that match Undisturbed Temperature
            ObjectDescription realOD = dex.getObjectDescription();

            // When dex is the business object, the records are its children whose description is
            // ADDITIONAL-TEMP. Otherwise dex is taken as one record: its own description is kept
            // as the match, and the search moves up to the parent so that all sibling records are
            // scanned.
            if (realOD.getName().equals(BO_T)) {
                realOD    = realOD.getChild(INST_T);
            } else {
                dex       = dex.getParent();
            }

            // <logData>
            WITSMLDocumentPart logData = new WITSMLDocumentPart("logData");
            witsml.addPart(logData);

            WITSMLDocumentPart item;
            int                i     = 1;
            // Holds one converter per column. Each is built on the first non-null value and then
            // reused, because the source unit comes from the shared field description and is the
            // same for every record.
            UnitConverter[]    unit  = new UnitConverter[INDEX_COUNT];

            DEXToWITSMLEngine eng = (DEXToWITSMLEngine)this.engine;
            Iterator          it  = dex.getChildIterator();
            double            tvd = Double.NaN,
                              ft  = Double.NaN;
            ObjectInstance    kid;
            FieldDescription  fd;
            Double            o;
            StringBuffer buf = new StringBuffer(100);

            while (it.hasNext()) {

                kid = (ObjectInstance)it.next();
                if (kid.getObjectDescription() == realOD) {
                    item = new WITSMLDocumentPart("data");
                    item.setAttribute("index", Integer.toString(i));

                    // Resets both values for each record, so a missing attribute is written as the
                    // null value instead of repeating the previous record's number.
                    tvd = ft = Double.NaN;

                    o = (Double)kid.getAttribute("TVD");
                    if (o != null) {
                        tvd = o.doubleValue();
                        // convert the index value via TVD's field description
                        if (unit[INDEX_TVD] == null) {
                            fd = realOD.getFieldDescription("TVD");
                            unit[INDEX_TVD] = eng.getUnitConverter(fd.getUnit(), "m");
                        }
                        tvd = unit[INDEX_TVD].convertValue(tvd);
                    }

                    // convert the FT value
                    o = (Double)kid.getAttribute("TEMP");
                    if (o != null) {
                        ft = o.doubleValue();
                        if (unit[INDEX_FT] == null) {
                            fd = realOD.getFieldDescription("TEMP");
                            unit[INDEX_FT] = eng.getUnitConverter(fd.getUnit(), "degC");
                        }
                        ft = unit[INDEX_FT].convertValue(ft);
                    }

                    // <data index="n">TVD,FT</data>
                    if (Double.isNaN(tvd) || Double.isInfinite(tvd)) {
                        buf.append(DEFAULT_NULL_VALUE);
                    } else {
                        buf.append(tvd);
                    }
                    buf.append(',');
                    if (Double.isNaN(ft) || Double.isInfinite(ft)) {
                        buf.append(DEFAULT_NULL_VALUE);
                    } else {
                        buf.append(ft);
                    }

                    item.setTextdata(buf.toString());
                    // Clears the shared buffer so the next row starts empty.
                    buf.setLength(0);
                    logData.addPart(item);

                    // Counts only matching records, so the index attributes run 1, 2, 3 with no
                    // gaps.
                    i++;
                }
            }
        } catch(Exception e) {
            throw new MappingEngineException("Unable to populate log data", e);
        }
    }

}
