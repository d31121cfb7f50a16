/*
 * Converts a parsed LAS block, other than the well block, into a WITSML log tree, in either the
 * 1.3.1 layout or the older layout depending on the inherited is131 flag. convertObject first lets
 * the superclass build the result collection. makeLog then creates the log with its identifiers,
 * names and header, filling the header through makeLogHeader, which uses addParameter and
 * addCurve, and adds the log to that collection inside a logs part. makeLogData finally appends
 * the data rows to the same log. Well-wide values come from the parser's well parameters, while
 * run number, log parameters and curves come from the block itself, and every unit string passes
 * through the engine's unit mapping.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.las;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.las.LasParser;
import com.vallavio.aberdeen.interop.las.formats.LasFormat;
import com.vallavio.aberdeen.interop.las.selector.LasTreeModel;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * WITSML Log (LAS ~CURVE) requirements:
 * 	UID
 *
 */
public final class LogConverter extends LasConverter {

    /**
     * Each array lists candidate mnemonics that getParameter tries in order; the first name whose
     * lookup returns a collection is the only one used.
     */
    private final static String[] WELL_NAMES = new String[] { "WELL" };
    /**
     * UWI is tried before API, so API is consulted only when the lookup for UWI returns null.
     */
    private final static String[] WELL_IDS = new String[] { "UWI", "API" };
    /**
     * SRVC appears here and in SERVICE_COMPANY_NAMES, so one parameter can feed both uidSource and
     * serviceCompany.
     */
    private final static String[] SOURCE_NAMES = new String[] { "COMP", "SRVC" };
    private final static String[] RUN_NAMES = new String[] { "RUN" };
    private final static String[] DATE_NAMES = new String[] { "DATE" };
    private final static String[] SERVICE_COMPANY_NAMES = new String[] { "SRVC" };

    /**
     * These range mnemonics are read only when the converted block is the ascii block.
     */
    private final static String[] START_INDEX_NAMES = new String[] { "STRT" };
    private final static String[] STOP_INDEX_NAMES = new String[] { "STOP" };
    private final static String[] STEP_NAMES = new String[] { "STEP" };

	public LogConverter()
	{
        // Do nothing
	}

    /**
     * Accepts any named LAS block except the well block.
     */
    public boolean canConvertObject(Object fromObject, Object toObject) {
        // Unwrapping the tree-node wrapper lets both raw blocks and tree selections be accepted.
        if (fromObject != null && fromObject instanceof LasTreeModel.LasObjectInstance)
            fromObject = ((LasTreeModel.LasObjectInstance) fromObject).getObject();
        if (fromObject != null && fromObject instanceof LasParser.Block) {
            String name = ((LasParser.Block) fromObject).getName();
            if (name != null) {
                // The match ignores case, so "Well" and "W" are rejected; a block with a null name
                // also ends up rejected.
                return !(name.equalsIgnoreCase("well") || name.equalsIgnoreCase("w"));
            }
        }
        return false;
    }

    public Collection convertObject(Object fromObject, Object toObject) throws MappingEngineException {
        // The superclass collection is the one returned, and makeLog adds to it; makeLogData must
        // follow makeLog because it writes into the log that makeLog returns.
        Collection witsmlObjects = super.convertObject(fromObject, toObject);
        WITSMLDocumentPart log = makeLog(witsmlObjects);
        makeLogData(log);
        return witsmlObjects;
    }

    /**
     * Searches well-scope parameters when wellScope is set, otherwise this block's own parameters,
     * and returns the first Parameter found or null.
     */
    private final LasParser.Parameter getParameter(String[] names, boolean wellScope, boolean requireValue) {
        LasParser.Parameter out = null;
        Collection params = null;
        if (wellScope && block.getParser().hasWellParameters()) {
            // The loop stops at the first name whose lookup gives a non-null collection, even if
            // that collection holds no usable parameter, so later names are then not tried.
            for (int i = 0; params == null && i < names.length; i++)
                params = block.getParser().getWellParameters(names[i]);
        } else if (!wellScope && block.hasParameters()) {
            for (int i = 0; params == null && i < names.length; i++)
                params = block.getParameters(names[i]);
        }
        if (params != null) {
            for (Iterator i = params.iterator(); i.hasNext();) {
                Object obj = i.next();
                if (obj instanceof LasParser.Parameter) {
                    out = (LasParser.Parameter) obj;
                    // With requireValue, a parameter without a value is skipped so a later entry
                    // of the same collection can be used; if none has a value the result stays
                    // null.
                    if (requireValue && out.getValue() == null) {
                        out = null;
                        continue;
                    }
                    break;
                }
            }
        }
        return out;
    }

    private final Object getParameterValue(String[] names, boolean wellScope, boolean requireValue) {
        Object out = null;
        LasParser.Parameter param = getParameter(names, wellScope, requireValue);
        if (param != null)
            out = param.getValue();
        // With requireValue the result is never null: an empty string stands in when nothing is
        // found, which lets makeLog call toString without checks.
        if (out == null && requireValue)
            out = "";
        return out;
    }

    private final WITSMLDocumentPart makeLog(Collection witsmlObjects) throws MappingEngineException {
        try {
            // Make log
            WITSMLDocumentPart log = new WITSMLDocumentPart("log");

            // Add uidWell and uidWellbore attributes
            Object wellId = getParameterValue(WELL_IDS, true, true);
            Object wellName = getParameterValue(WELL_NAMES, true, true);
            String blockName = block.getName();
            // The well id fills uidWell, uidWellbore and, outside 1.3.1, uidLog; it is an empty
            // string when neither UWI nor API has a value.
            log.setAttribute("uidWell", wellId.toString());
            log.setAttribute("uidWellbore", wellId.toString());
            if (!is131) {
                log.setAttribute("uidLog", wellId.toString());
                // COMP is tried before SRVC for the source uid.
                Object source = getParameterValue(SOURCE_NAMES, true, true);
                log.setAttribute("uidSource", source.toString());
            } else if (is131) {
               log.setAttribute("uid", wellId.toString());
            }

            // Add nameWell and nameWellbore parts
            log.addPart(new WITSMLDocumentPart("nameWell", wellName.toString()));
            log.addPart(new WITSMLDocumentPart("nameWellbore", wellName.toString()));
            // Only the element name differs between versions; both carry the block name.
            if (!is131)
                log.addPart(new WITSMLDocumentPart("nameLog", blockName));
            else
                log.addPart(new WITSMLDocumentPart("name", blockName));

            // Create log header (for 1.3.1 the log itself holds the header)
            WITSMLDocumentPart header = null;
            // Outside 1.3.1 header fields go into a separate logHeader child; in 1.3.1 they are
            // written straight into the log.
            if (!is131) {
                header = new WITSMLDocumentPart("logHeader");
                log.addPart(header);
            } else {
                header = log;
            }

            // Make log header
            makeLogHeader(header);

            // Add log to logs
            WITSMLDocumentPart logs = new WITSMLDocumentPart("logs");
            logs.addPart(log);
            // Only the logs container joins the output collection; the log is returned so
            // makeLogData can add logData to it, which outside 1.3.1 makes logData a sibling of
            // logHeader.
            witsmlObjects.add(logs);

            return log;
        } catch (Exception ex) {
            // Any failure in building the log, including those from makeLogHeader, is rewrapped
            // here.
            throw new MappingEngineException("Error occurred while constructing Wellbore", ex);
        }
    }

    private final void makeLogHeader(WITSMLDocumentPart logHeader) throws MappingEngineException {

        // The engine is needed only for getUnitMapping, which every unit below goes through.
        LasToWitsmlEngine eng = (LasToWitsmlEngine) getMappingEngine();

        try {

            // Add serviceCompany
            Object company = getParameterValue(SERVICE_COMPANY_NAMES, true, false);
            // serviceCompany is looked up without requireValue, so it is simply omitted when no
            // SRVC value exists.
            if (company != null)
                logHeader.addPart(new WITSMLDocumentPart("serviceCompany", company.toString()));

            // Add runNumber
            Object run = getParameterValue(RUN_NAMES, false, false);
            // Outside 1.3.1 runNumber is always written, empty when the block has no RUN value; in
            // 1.3.1 it is omitted in that case.
            if (run == null && !is131)
                run = "";
            if (run != null)
                logHeader.addPart(new WITSMLDocumentPart("runNumber", run.toString()));

            // Add creationDate
            Object date = getParameterValue(DATE_NAMES, true, false);
            // Only a value already held as a Date is written; a DATE kept as text produces no
            // creationDate.
            if (date != null && date instanceof Date) {
                logHeader.addPart(new WITSMLDocumentPart("creationDate", WITSMLTools.getWITSMLDate((Date) date)));
            }

            // Add description
            String comments = block.getParser().getComments();
            if (comments != null)
                logHeader.addPart(new WITSMLDocumentPart("description", comments));

            // Add index type
            logHeader.addPart(new WITSMLDocumentPart("indexType", (is131 ? "measured depth" : "Depth")));

            // Set up parameter variables that will be used later
            LasParser.Parameter startParam = null;
            Object start = null;
            Object stop = null;
            Object step = null;
            int index = 1;

            // Get start, stop, and step
            String blockName = block.getName();
            // Only the ascii block gets start, stop and step; for other blocks they stay null.
            if (blockName.equalsIgnoreCase("ascii") || blockName.equalsIgnoreCase("a")) {
                // The STRT Parameter itself is kept, not just its value, so its unit can later
                // serve as the index unit.
                startParam = getParameter(START_INDEX_NAMES, true, false);
                start = (startParam != null ? startParam.getValue() : null);
                stop = getParameterValue(STOP_INDEX_NAMES, true, false);
                step = getParameterValue(STEP_NAMES, true, false);
            }

            // Determine start and stop as numbers if they were specified
            double startNumber = Double.NaN;
            double stopNumber = Double.NaN;
            // A Number is used directly, otherwise the text is parsed; unparsable text leaves NaN,
            // which suppresses direction while the raw text is still written as startIndex.
            if (start != null) {
                if (start instanceof Number)
                    startNumber = ((Number) start).doubleValue();
                else {
                    try {
                        startNumber = Double.parseDouble(start.toString());
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }
            } else if (!is131) {
                // The empty placeholder makes startIndex appear outside 1.3.1 even without STRT;
                // endIndex below gets the same treatment.
                start = "";
            }
            if (stop != null) {
                if (stop instanceof Number)
                    stopNumber = ((Number) stop).doubleValue();
                else {
                    try {
                        stopNumber = Double.parseDouble(stop.toString());
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }
            } else if (!is131) {
                stop = "";
            }

            // Determine direction
            String direction = null;
            // Direction needs both bounds numeric. STRT 1000 and STOP 1500 give increasing; STRT
            // 1500 and STOP 1000 give decreasing, and equal bounds also give decreasing because
            // the test is strict.
            if (Double.isNaN(startNumber) == false && Double.isNaN(stopNumber) == false) {
                if (startNumber < stopNumber)
                    direction = (is131 ? "increasing" : "Increasing");
                else
                    direction = (is131 ? "decreasing" : "Decreasing");
            }

            // Determine first curve
            LasParser.Curve firstCurve = null;
            // The first curve in iteration order becomes the index curve and the fallback source
            // of the index unit.
            if (block.hasCurves())
                firstCurve = (LasParser.Curve) block.getCurveIterator().next();

            // Determine general index units
            String indexUnits = (startParam != null ? startParam.getUnit() : null);
            // Units come from STRT first, then the first curve, then the engine mapping; when none
            // is found they become an empty string, never null.
            if (indexUnits == null && firstCurve != null)
                indexUnits = firstCurve.getUnit();
            if (indexUnits != null)
                indexUnits = eng.getUnitMapping(indexUnits);
            if (indexUnits == null)
                indexUnits = "";

            // Add start, stop, step, and direction
            if (start != null) {
                WITSMLDocumentPart p = new WITSMLDocumentPart("startIndex", start.toString());
                if (is131)
                    p.setAttribute("uom", indexUnits);
                logHeader.addPart(p);
            }
            if (stop != null) {
                WITSMLDocumentPart p = new WITSMLDocumentPart("endIndex", stop.toString());
                if (is131)
                    p.setAttribute("uom", indexUnits);
                logHeader.addPart(p);
            }
            // In 1.3.1 stepIncrement is placed before direction with a uom; other versions write
            // it later, after indexCurve, without a uom.
            if (step != null && is131) {
                WITSMLDocumentPart p = new WITSMLDocumentPart("stepIncrement", step.toString());
                if (is131)
                    p.setAttribute("uom", indexUnits);
                logHeader.addPart(p);
            }
            if (direction != null)
                logHeader.addPart(new WITSMLDocumentPart("direction", direction));

            // Determine index curve
            WITSMLDocumentPart indexCurvePart = new WITSMLDocumentPart("indexCurve", (firstCurve != null ? firstCurve.getName() : ""));
            if (is131)
                indexCurvePart.setAttribute("columnIndex", "1");
            logHeader.addPart(indexCurvePart);

            // Add stepIncrement and indexUnits for versions other than 1.3.1
            if (!is131) {
                // Outside 1.3.1 indexUnits is always written, possibly empty, since indexUnits is
                // never null here.
                if (step != null)
                    logHeader.addPart(new WITSMLDocumentPart("stepIncrement", step.toString()));
                logHeader.addPart(new WITSMLDocumentPart("indexUnits", indexUnits));
            }

            // Add parameters (resetting index to 1 first)
            if (block.hasParameters()) {
                // Parameter indices start at 1 and rise only when a parameter is actually written.
                index = 1;
                Iterator iter = block.getParameterIterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    // A parameter array is flattened, each element becoming its own header
                    // parameter with its own index.
                    if (obj instanceof LasParser.ParameterArray) {
                        LasParser.ParameterArray arr = (LasParser.ParameterArray) obj;
                        int count = arr.size();
                        for (int i = 0; i < count; ++i) {
                            LasParser.Parameter param = arr.getElement(i);
                            String unit = param.getUnit();
                            if (unit != null)
                                unit = eng.getUnitMapping(unit);
                            // In 1.3.1 valueless parameters are skipped without using an index, so
                            // numbering stays consecutive; for three parameters where the second
                            // has no value, the written ones get 1 and 2.
                            if (!is131 || param.getValue() != null) {
                                addParameter(logHeader, index, param.getName(), unit, param.getDescription(), param.getValue());
                                ++index;
                            }
                        }
                    } else {
                        LasParser.Parameter param = (LasParser.Parameter) obj;
                        String unit = param.getUnit();
                        if (unit != null)
                            unit = eng.getUnitMapping(unit);
                        if (!is131 || param.getValue() != null) {
                            addParameter(logHeader, index, param.getName(), unit, param.getDescription(), param.getValue());
                            ++index;
                        }
                    }
                }
            }

            // Add curves
            if (block.hasCurves()) {
                // offset counts array slots collapsed in 1.3.1, so later columns shift back to
                // match the data rows.
                int offset = 0;
                Iterator curveIter = block.getCurveIterator();
                while (curveIter.hasNext()) {
                    LasParser.CurveObject obj = (LasParser.CurveObject) curveIter.next();

                    // Versions other than 1.3.1 don't support curve arrays, so arrays are expanded there
                    String mnemonic = obj.getName();

                    // Curve units
                    String units = obj.getUnit();
                    if (units != null)
                        units = eng.getUnitMapping(units);

                    // Type
                    LasFormat format = obj.getFormat();
                    String dataType = null;
                    // Formats are checked as date, float, integer, then string; any other format
                    // throws, and the outer catch rewraps it as a header failure.
                    if (format.isDate())
                        dataType = (is131 ? "date time" : "DateTime");
                    else if (format.isFloat())
                        dataType = (is131 ? "double" : "Double");
                    else if (format.isInteger())
                        dataType = (is131 ? "long" : "Long");
                    else if (format.isString())
                        dataType = (is131 ? "string" : "String");
                    else
                        throw new MappingEngineException("Unable to determine log data type for: " + obj.getName());

                    // If array, just finish up with this array
                    if (obj instanceof LasParser.CurveArray) {
                        LasParser.CurveArray arr = (LasParser.CurveArray) obj;
                        int count = arr.size();

                        // For 1.3.1, add the array as a single curve with an axis definition
                        if (is131) {
                            WITSMLDocumentPart currentCurve = null;
                            // The column is the curve's own index plus one, minus slots already
                            // collapsed; after a three-element array offset is 2, so a later curve
                            // with index 4 gets column 4 + 1 - 2 = 3.
                            currentCurve = addCurve(logHeader, obj.getIndex() + 1 - offset, mnemonic, units, null, null, null, dataType, obj.getDescription());

                            // Add array substructure
                            WITSMLDocumentPart axisDef = new WITSMLDocumentPart("axisDefinition");
                            axisDef.addPart(new WITSMLDocumentPart("order", "1"));
                            axisDef.addPart(new WITSMLDocumentPart("count", Integer.toString(count)));
                            StringBuffer values = new StringBuffer(100);
                            // The axis values simply number the slots, so a count of 3 gives "1 2
                            // 3".
                            for (int j = 1; j <= count; ++j) {
                                if (j > 1)
                                    values.append(' ');
                                values.append(j);
                            }
                            // The values are labelled doubleValues only for float arrays; every
                            // other format uses stringValues.
                            axisDef.addPart(new WITSMLDocumentPart((format.isFloat() ? "doubleValues" : "stringValues"), values.toString()));
                            currentCurve.addPart(axisDef);

                            // Later columns shift back by the collapsed array slots
                            offset = offset + (count - 1);

                        // Otherwise add one curve per array element
                        } else {
                            // Outside 1.3.1 each array element becomes its own logCurveInfo in
                            // consecutive columns.
                            for (int i = 0; i < count; ++i) {
                                LasParser.Curve elem = arr.getElement(i);
                                mnemonic = elem.getName();
                                // Element names lacking a bracket get a 1-based suffix, so an
                                // element "NMR" at position 1 becomes "NMR[2]"; names already
                                // containing '[' are kept as they are.
                                if (mnemonic.indexOf('[') == -1)
                                    mnemonic = mnemonic + "[" + (i + 1) + "]";
                                // An element without its own unit keeps the units left by the
                                // array or by the previous element.
                                if (elem.getUnit() != null) {
                                    units = elem.getUnit();
                                    if (units != null)
                                        units = eng.getUnitMapping(units);
                                }
                                // offset is not subtracted here because only the 1.3.1 path ever
                                // raises it; every element reuses the array's description.
                                addCurve(logHeader, obj.getIndex() + i + 1, mnemonic, units, null, null, null, dataType, obj.getDescription());
                            }
                        }
                    }
                    else
                        addCurve(logHeader, obj.getIndex() + 1 - offset, mnemonic, units, null, null, null, dataType, obj.getDescription());
                }
            }
        } catch (Exception ex) {
            throw new MappingEngineException("Unable to populate log header", ex);
        }
    }

    /**
     * Children are added as mnemonic, unit, nullValue, startIndex, endIndex, columnIndex,
     * curveDescription, typeLogData, each optional one only when non-null. Callers here pass null
     * for nullValue, start and end. The part is returned so a caller can attach an axisDefinition.
     */
    private final WITSMLDocumentPart addCurve(WITSMLDocumentPart logHeader, int index, String mnemonic, String units, String nullValue, String start, String end, String dataType, String description) throws MappingEngineException {
        try {
            WITSMLDocumentPart curveInfo = new WITSMLDocumentPart("logCurveInfo");
            curveInfo.addPart(new WITSMLDocumentPart("mnemonic", mnemonic));
            if (units != null)
                curveInfo.addPart(new WITSMLDocumentPart("unit", units));
            if (nullValue != null)
                curveInfo.addPart(new WITSMLDocumentPart("nullValue", nullValue));
            if (start != null)
                curveInfo.addPart(new WITSMLDocumentPart("startIndex", start));
            if (end != null)
                curveInfo.addPart(new WITSMLDocumentPart("endIndex", end));
            curveInfo.addPart(new WITSMLDocumentPart("columnIndex", Integer.toString(index)));
            if (description != null)
                curveInfo.addPart(new WITSMLDocumentPart("curveDescription", description));
            if (dataType != null)
                curveInfo.addPart(new WITSMLDocumentPart("typeLogData", dataType));
            logHeader.addPart(curveInfo);
            return curveInfo;
        } catch (Exception ex) {
            throw new MappingEngineException("Failed to create logCurveInfo for " + mnemonic, ex);
        }
    }

    /**
     * Writes one data element per row of the block, each holding that row's values as
     * comma-separated text in curve order.
     */
    private final void makeLogData(WITSMLDocumentPart log) throws MappingEngineException {

        // Check if there is data at all
        if (!block.hasData())
            return;

        try {

            // Create logData
            WITSMLDocumentPart logData = new WITSMLDocumentPart("logData");
            // logData is attached to the log itself, not to any logHeader.
            log.addPart(logData);

            // Create a single buffer that will be used to generate all data
            int index = 1;
            // One buffer is reused across all rows and cleared after each row is stored.
            StringBuffer data = new StringBuffer(256);

            // Determine how many curves we have
            LasParser.Block.DataIterator i = block.getDataIterator();
            // The curve count comes from the data iterator, where a curve array counts as a single
            // curve with several values.
            int curves = i.getCurveCount();

            // Make data rows
            while (i.nextRow()) {

                // Current row
                WITSMLDocumentPart row = new WITSMLDocumentPart("data");
                // Outside 1.3.1 each row carries a 1-based index attribute.
                if (!is131)
                    row.setAttribute("index", Integer.toString(index));

                // Populate row
                for (int k = 0; k < curves; ++k) {

                    LasParser.CurveObject obj = i.getCurve(k);
                    boolean isFloat = obj.getFormat().isFloat();

                    if (obj instanceof LasParser.CurveArray) {
                        int count = ((LasParser.CurveArray) obj).size();
                        for (int j = 0; j < count; ++j) {
                            // Fields are comma-separated except before the first curve. In 1.3.1
                            // only an array's first element gets the comma and the rest are
                            // space-separated, so the array fills one column matching its single
                            // logCurveInfo.
                            if (!is131 || j == 0) {
                                if (k > 0)
                                    data.append(',');
                            } else if (is131) {
                                data.append(' ');
                            }
                            if (isFloat) {
                                double d = i.getCurveAsDouble(k, j);
                                // A NaN appends nothing, leaving an empty field; values 1000.0,
                                // NaN and 2.5 give "1000.0,,2.5".
                                if (!Double.isNaN(d))
                                    data.append(d);
                            } else
                                data.append(i.getCurveAsString(k, j));
                        }
                    } else {
                        if (k > 0)
                            data.append(',');
                        if (isFloat) {
                            double d = i.getCurveAsDouble(k);
                            if (!Double.isNaN(d))
                                data.append(d);
                        } else
                            data.append(i.getCurveAsString(k));
                    }
                }

                // Set row contents
                row.setTextdata(data.toString());
                // Without this reset each row's text would also contain every earlier row.
                data.setLength(0);

                // Add row to log
                logData.addPart(row);
                ++index;
            }

        } catch (Exception ex) {
            throw new MappingEngineException("Unable to populate log data", ex);
        }
    }

    /**
     * Writes one header parameter with its number, name and value; 1.3.1 uses logParam, other
     * versions logHeaderParam.
     */
    private final void addParameter(WITSMLDocumentPart logHeader, int index, String name, String units, String description, Object value) throws MappingEngineException {
        try {
            WITSMLDocumentPart param = new WITSMLDocumentPart((is131 ? "logParam" : "logHeaderParam"));
            param.setAttribute("index", Integer.toString(index));
            param.setAttribute("name", name);
            if (units != null)
                param.setAttribute("uom", units);
            // A description is written only when it is non-empty; an empty string is treated like
            // null.
            if (description != null && description.length() > 0)
                param.setAttribute("description", description);
            // A null value yields a parameter element with no text, which only the non-1.3.1
            // callers pass in.
            if (value != null)
                param.setTextdata(value.toString());
            logHeader.addPart(param);
        } catch (Exception ex) {
            throw new MappingEngineException("Failed to create " + (is131 ? "logParam" : "logHeaderParam") + " for " + name, ex);
        }
    }

}
