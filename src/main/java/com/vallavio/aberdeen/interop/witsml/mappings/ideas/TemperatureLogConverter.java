/*
 * Turns the single parameter trace set of a temperature log into a WITSML log with five curves:
 * measured depth, true vertical depth, subsea depth, formation temperature and its gradient.
 * makeLogHeader must run first. It loads and sorts the parameter list into records and writes the
 * header, including empty startIndex and endIndex parts. makeLogData then walks records in that
 * order and builds one comma-separated data row per parameter. It then overwrites those two header
 * parts with the first and last measured depths. reset clears records so that a later conversion
 * starts from nothing.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.ideas;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.SlotObject;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WellboreProvider;
import com.vallavio.aberdeen.interop.model.mappings.ObjectMappingEngine;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TemperatureLogConverter extends WellboreLogConverter
{
    /**
     * Holds the log's parameter objects. makeLogHeader sets and sorts them in place, and
     * makeLogData reads them in that order; the field is null until the header is built and again
     * after reset.
     */
    private Collection records = null;

    protected boolean makeLogHeader() throws MappingEngineException
    {
        try
        {
            Collection parameterTraceSets = wblog.getSetAttribute("ParameterTraceSet", BaseObject.NO_LOCK);
            // With no trace set, or with more than one, the method returns true before any header
            // part is written.
            if (parameterTraceSets == null || parameterTraceSets.size() != 1)
            {
                return true;
            }

            BaseObject param = (BaseObject)parameterTraceSets.iterator().next();
            param.open(true);
            records = param.getSetAttribute("ParameterList", BaseObject.NO_LOCK);
            // An empty or absent parameter list also ends early with true.
            if (records == null || records.size() == 0) return true;

            if (!(records instanceof List))
            {
                // Sorting needs a list
                records = new Vector(records);
            }

            WellboreProvider session = null;
            // If the session can't be obtained it stays null and is still handed to the
            // comparator.
            try { session = (WellboreProvider) wb.getSession(); } catch (Exception ignore) {}

            // Sorts records in place, so makeLogData emits rows in the comparator's order, and the
            // first and last rows give startIndex and endIndex.
            Collections.sort((List) records, new WellboreLogConverter.DepthBasedRealParameterComparator(session, wb));

        }
        catch (Exception e)
        {
            throw new MappingEngineException("Unable to obtain depthBasedRealParameters", e);
        }

        try
        {
            logheader.addPart(new WITSMLDocumentPart("runNumber","1.0"));
            // The creation date comes from the Made date attribute, formatted by WITSMLTools.
            logheader.addPart(new WITSMLDocumentPart("creationDate", WITSMLTools.getWITSMLDate(wbpt.getDateAttribute("Made").getTime())));
            logheader.addPart(new WITSMLDocumentPart("description","Temperature Log"));
            // The is120 flag picks the WITSML 1.2.0 spelling of enumerated values; other versions
            // get the lower-case forms.
            logheader.addPart(new WITSMLDocumentPart("indexType", (is120) ? "Depth" : "measured depth"));
            // Left empty here and filled by makeLogData once the depths are known; that method
            // finds these parts by these exact names.
            logheader.addPart(new WITSMLDocumentPart("startIndex",""));
            logheader.addPart(new WITSMLDocumentPart("endIndex",""));
            logheader.addPart(new WITSMLDocumentPart("direction", (is120) ? "Increasing" : "increasing"));

            // add the indexCurve
            WITSMLDocumentPart idxc = new WITSMLDocumentPart("indexCurve", "DEPTH");
            if (is131) idxc.setAttribute("columnIndex", "1");  // always index 1
            logheader.addPart(idxc);

            if (is120) logheader.addPart(new WITSMLDocumentPart("indexUnits","m"));

            String dataType = (is120) ? "Double" : "double";

            // Curve numbers 1 to 5 fix the column order that makeLogData follows when it writes
            // each row.
            addCurve(1,"DEPTH","m",DEFAULT_NULL_VALUE,null,null,dataType,"Measured Depth");
            addCurve(2,"TVD","m",DEFAULT_NULL_VALUE,null,null,dataType,"True Vertical Depth");
            addCurve(3,"TVDSS","m",DEFAULT_NULL_VALUE,null,null,dataType,"True Vertical Depth Sub-Sea");

            addCurve(4,"FT","degC",DEFAULT_NULL_VALUE,null,null,dataType,"Formation Temperature");
            addCurve(5,"FTGRAD","degC/m",DEFAULT_NULL_VALUE,null,null,dataType,"Formation Temperature Gradiant");

        }
        catch (Exception e)
        {
            throw new MappingEngineException("Unable to populate log header", e);
        }

        return false;
    }

    protected void makeLogData() throws MappingEngineException
    {
        // Stays 0.0 if the elevation lookup fails, so TVDSS then equals TVD.
        double elevAboveField = 0.0;

        WellboreProvider wellboreSession = null;
        try { wellboreSession = (WellboreProvider) wb.getSession(); } catch (Exception ignore) {}

        // Get the elevation above field if present
        try
        {
            elevAboveField = ((SlotObject) slt).getElevationAboveField();
        }
        catch (IdeasException ie)
        {
            ie.printStackTrace();
        }

        try
        {
            double startIndexValue = Double.NaN;
            double endIndexValue = Double.NaN;
            double prevTVD = Double.NaN;
            double prevTF = Double.NaN;

            int count = 1;
            double measuredDepth;
            double vertDepth;

            StringBuffer sb = new StringBuffer(100);
            for (Iterator iter = records.iterator(); iter.hasNext();)
            {
                BaseObject realpar = (BaseObject) iter.next();
                realpar.open(false);

                measuredDepth = Double.NaN;
                vertDepth = Double.NaN;
                double depthValue = realpar.getDoubleAttribute("Depth");

                //  Determine whether the depth value is MD (mode 77) or TVD
                int depthMode = realpar.getIntegerAttribute("DepthMode");
                // The other depth is derived only when both wb and the session are present;
                // otherwise it stays NaN and is written as the null value in the row.
                if (depthMode == 77)
                {
                    measuredDepth = depthValue;
                    if (wb != null && wellboreSession != null)
                    {
                        vertDepth = wellboreSession.wellboreComputeTVDFromMD(wb.getKey(), measuredDepth);
                    }
                }
                else
                {
                    vertDepth = depthValue;
                    if (wb != null && wellboreSession != null)
                    {
                        measuredDepth = wellboreSession.wellboreComputeMDFromTVD(wb.getKey(), vertDepth);
                    }
                }

                double formationTemperature = realpar.getDoubleAttribute("Value");

                // The gradient is taken against the previous row: a previous TVD of 1000 at 50
                // degC and a current TVD of 1100 at 53 degC give (53 - 50) / 100 = 0.03 degC/m. On
                // the first row the previous values are NaN, so the result is NaN, and two rows at
                // equal TVD give an infinite or NaN value; both are written as the null value
                // below.
                double gradient = (formationTemperature - prevTF) / (vertDepth - prevTVD);
                if (count == 1)
                {
                    // The first row's measured depth becomes the start index even when it is NaN;
                    // each later row moves the end index.
                    startIndexValue = measuredDepth;
                    endIndexValue = measuredDepth;
                }
                else
                {
                    endIndexValue = measuredDepth;
                }

                if (Double.isNaN(measuredDepth) || Double.isInfinite(measuredDepth))
                {
                    sb.append(DEFAULT_NULL_VALUE);
                }
                else
                {
                    sb.append(measuredDepth);
                }
                sb.append(',');
                if (Double.isNaN(vertDepth) || Double.isInfinite(vertDepth))
                {
                    sb.append(DEFAULT_NULL_VALUE);
                    sb.append(',');
                    sb.append(DEFAULT_NULL_VALUE);
                }
                else
                {
                    sb.append(vertDepth);
                    sb.append(',');
                    // Subsea depth: a TVD of 1200 with an elevation of 25 gives 1175.
                    sb.append(vertDepth - elevAboveField);
                }

                sb.append(',');
                if (Double.isNaN(formationTemperature) || Double.isInfinite(formationTemperature))
                {
                    sb.append(DEFAULT_NULL_VALUE);
                }
                else
                {
                    sb.append(formationTemperature);
                }
                sb.append(',');

                if (Double.isNaN(gradient) || Double.isInfinite(gradient))
                {
                    sb.append(DEFAULT_NULL_VALUE);
                }
                else
                {
                    sb.append(gradient);
                }

                WITSMLDocumentPart datapart = new WITSMLDocumentPart("data",sb.toString());

                if (is120)
                {
                    // Only 1.2.0 rows carry an index attribute, which is the 1-based row count.
                    datapart.setAttribute("index", Integer.toString(count));
                }

                logdata.addPart(datapart);

                // Keep values for the next gradient
                prevTVD = vertDepth;
                prevTF = formationTemperature;

                // Clearing the buffer lets one StringBuffer be reused for every row.
                sb.setLength(0);
                count++;
            }

            // Start and end stay NaN when there are no records, or when the first or last measured
            // depth could not be derived.
            if (Double.isNaN(startIndexValue))
            {
                // No usable start depth
                logheader.getPart("startIndex").setTextdata(DEFAULT_NULL_VALUE);
            }
            else
            {
                logheader.getPart("startIndex").setTextdata(Double.toString(startIndexValue));
            }

            if (Double.isNaN(endIndexValue))
            {
                // No usable end depth
                logheader.getPart("endIndex").setTextdata(DEFAULT_NULL_VALUE);
            }
            else
            {
                logheader.getPart("endIndex").setTextdata(Double.toString(endIndexValue));
            }
        }
        catch (Exception e)
        {
            throw new MappingEngineException("Unable to populate log data", e);
        }
    }

    public void reset(ObjectMappingEngine engine)
    {
        super.reset(engine);
        // Dropping records keeps a reused converter from carrying the previous log's parameters
        // into the next one.
        records = null;
    }
}
