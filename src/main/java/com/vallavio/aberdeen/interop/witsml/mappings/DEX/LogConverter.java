/*
 * Shared base for converters that produce a WITSML log. convertObject runs the common DEX setup,
 * then makeLog builds the log element with version-specific identifiers and names, asks the
 * subclass for its header, and wraps the log in a logs element added to the result. Finally the
 * subclass's makeLogData adds data rows to that log. addCurve helps subclasses declare columns.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;

import java.util.Collection;

public abstract class LogConverter extends DEXConverter {

    /**
     * Written wherever a value is absent, both in curve definitions and in data rows.
     */
    public static final String DEFAULT_NULL_VALUE = "-999.25";

    //-----------------------------------------------------------------
    // Implementation of ObjectConverter methods.
    //-----------------------------------------------------------------
    @Override
    public Collection convertObject(Object source, Object target) throws MappingEngineException {
        Collection result = super.convertObject(source, target);

        // witsml must be set before makeLogData runs, because the data rows are added to it.
        witsml = makeLog(result);
        makeLogData();

        return result;
    }

    //-----------------------------------------------------------------
    // Helper methods.
    //-----------------------------------------------------------------
    protected final WITSMLDocumentPart makeLog(Collection result) throws MappingEngineException {
        // The well and wellbore identifiers, and the 1.2 log uid, all come from uidWell.
        try {
            WITSMLDocumentPart log = new WITSMLDocumentPart("log");
            log.setAttribute("uidWell", uidWell);
            log.setAttribute("uidWellbore", uidWell);
            // Version 1.2 uses uidLog and uidSource, and 1.3 uses a single uid. Other versions get
            // neither, and no log name either.
            if (is120) {
                log.setAttribute("uidLog", uidWell);
                log.setAttribute("uidSource", uidSource);
            } else if (is131)
                log.setAttribute("uid", uidWell);

            log.addPart(new WITSMLDocumentPart("nameWell", uidWell));
            log.addPart(new WITSMLDocumentPart("nameWellbore", uidWell));
            if (is120)
                log.addPart(new WITSMLDocumentPart("nameLog", "Pressure Log"));
            else if (is131)
                log.addPart(new WITSMLDocumentPart("name", "Pressure Log"));

            WITSMLDocumentPart hdr = null;
            if (is120) {
                hdr = new WITSMLDocumentPart("logHeader");
                log.addPart(hdr);
            } else
                hdr = log;
            // Runs before the log is added to the result, so a header failure leaves the result
            // unchanged.
            makeLogHeader(hdr);

            WITSMLDocumentPart logs = new WITSMLDocumentPart("logs");
            logs.addPart(log);
            result.add(logs);

            // Returns the inner log, not the logs wrapper, so data rows go inside the log.
            return log;
        } catch (Exception ex) {
            throw new MappingEngineException("Error occurred while constructing Wellbore", ex);
        }
    }

    protected abstract void makeLogHeader(WITSMLDocumentPart log) throws MappingEngineException;
    protected abstract void makeLogData() throws MappingEngineException;

    /**
     * Optional children are left out when their argument is null. columnIndex is always written,
     * exactly as index is given.
     */
    protected void addCurve(WITSMLDocumentPart log, int index,
                            String mnemonic, String unit, String nullVal,
                            String startIndex, String endIndex, String typeLogData, String descr)
                            throws MappingEngineException {
        try {
            WITSMLDocumentPart logCurve = new WITSMLDocumentPart("logCurveInfo");
            logCurve.addPart(new WITSMLDocumentPart("mnemonic", mnemonic));
            if (unit != null)
                logCurve.addPart(new WITSMLDocumentPart("unit", unit));
            if (nullVal != null)
                logCurve.addPart(new WITSMLDocumentPart("nullValue", nullVal));
            if (startIndex != null)
                logCurve.addPart(new WITSMLDocumentPart("startIndex", startIndex));
            if (endIndex != null)
                logCurve.addPart(new WITSMLDocumentPart("endIndex", endIndex));
            logCurve.addPart(new WITSMLDocumentPart("columnIndex", Integer.toString(index)));
            if (descr != null)
                logCurve.addPart(new WITSMLDocumentPart("curveDescription", descr));
            if (typeLogData != null)
                logCurve.addPart(new WITSMLDocumentPart("typeLogData", typeLogData));

            log.addPart(logCurve);
        } catch (Exception ex) {
            throw new MappingEngineException("Failed to create logCurveInfo for " + mnemonic, ex);
        }
    }

}
