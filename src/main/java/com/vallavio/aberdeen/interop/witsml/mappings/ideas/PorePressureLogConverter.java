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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PorePressureLogConverter extends WellboreLogConverter {

	/*
	 * The collection of records which contain the data points
	 */
	private Collection records = null;

	/**
	 * Method to create the data elements of the log
	 * and populate them. This is coded in a generic
	 * manner so that it may work with all WITSML version 1.2
	 * and version 1.3 files.
	  *
	 * @throws MappingEngineException if an error occurs.
	 */
	@Override
	protected void makeLogData() throws MappingEngineException {
		/*
		 * Wellbore provider used for MD/TVD conversions
		 */
		WellboreProvider prov = null;
		try {
			// If wb is null, the exception is swallowed and prov stays null. The missing MD or TVD
			// is then left as NaN and written as -999.25.
			prov = (WellboreProvider) wb.getSession();
		}
		catch (Exception ex) { /* If it's null then it doesn't matter */ }

		//datum Elevation
		double datumElev = 0;
		try {
			// If the elevation cannot be read, datumElev stays 0, so TVDSS equals TVD.
			datumElev = ((SlotObject) slt).getElevationAboveField();
		}
		catch (IdeasException ex1) {
			ex1.printStackTrace();
		}

		try {
			double start = Double.NaN;
			double end = Double.NaN;
			int index = 1;

			//Reusable buffer
			StringBuffer buff = new StringBuffer(100);

			/*
			 * Loop through the collection of data points and convert them into the WITSML
			 * representation
			 */
			Iterator it = records.iterator();

			/*
			 * Container for the attribute retrieval of the parameter frame set
			 */
			HashMap attributes = new HashMap();
			// The keys are pre-seeded so getAttributes fills exactly these names. Each value is
			// then unboxed, so a null value throws and is reported as "Unable to populate log
			// data".
			attributes.put("Depth", null);
			attributes.put("DepthMode", null);
			attributes.put("FormationPorePressure", null);
			attributes.put("FormationPoreDensity", null);
			attributes.put("FractureBreakdownPressure", null);
			attributes.put("FractureBreakdownDensity", null);
			attributes.put("HoleCollapsePressure", null);
			attributes.put("HoleCollapseDensity", null);
			attributes.put("OverburdenPressure", null);
			attributes.put("OverburdenDensity", null);

			while (it.hasNext()) {
				BaseObject obj = (BaseObject) it.next();
				obj.open(false);

				obj.getAttributes(attributes, BaseObject.NO_LOCK);
				double MD = Double.NaN;
				double TVD = Double.NaN;
				double FP = ((Double) attributes.get("FormationPorePressure")).doubleValue();
				double FD = ((Double) attributes.get("FormationPoreDensity")).doubleValue();
				double BP = ((Double) attributes.get("FractureBreakdownPressure")).doubleValue();
				double BD = ((Double) attributes.get("FractureBreakdownDensity")).doubleValue();
				double HC = ((Double) attributes.get("HoleCollapsePressure")).doubleValue();
				double HCD = ((Double) attributes.get("HoleCollapseDensity")).doubleValue();
				double OP = ((Double) attributes.get("OverburdenPressure")).doubleValue();
				double OD = ((Double) attributes.get("OverburdenDensity")).doubleValue();
				double d = ((Double) attributes.get("Depth")).doubleValue();
				// A DepthMode equal to the character code of 'M' marks a measured depth. Any other
				// value is treated as TVD.
				if (((Integer) attributes.get("DepthMode")).intValue() == 'M') {
					MD = d;
					if ((wb != null) && (prov != null)) {
						TVD = prov.wellboreComputeTVDFromMD(wb.getKey(), MD);
					}
				}
				else {
					TVD = d;
					if ((wb != null) && (prov != null)) {
						MD = prov.wellboreComputeMDFromTVD(wb.getKey(), TVD);
					}
				}

				// start is taken from the first record in sorted order and end from the last. A
				// NaN MD becomes -999.25 in the header.
				if (index == 1) {
					start = end = MD;
				}
				else {
					end = MD;
				}

				// Each row has 11 columns in curve order: MD, TVD, TVDSS, FP, FD, BP, BD, HC, HCD,
				// OP, OD. Non-finite values are written as -999.25.
				if (!Double.isNaN(MD) && !Double.isInfinite(MD)) {
					buff.append(MD);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}

				buff.append(',');

				if (!Double.isNaN(TVD) && !Double.isInfinite(TVD)) {
					buff.append(TVD);
					buff.append(',');
					// TVDSS is TVD less the datum elevation. For example, TVD 1450 with datumElev
					// 25 gives "1450.0,1425.0".
					TVD -= datumElev;
					buff.append(TVD);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
					buff.append(',');
					buff.append(DEFAULT_NULL_VALUE);
				}

				buff.append(',');

				if (!Double.isNaN(FP) && !Double.isInfinite(FP)) {
					buff.append(FP);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}
				buff.append(',');
				if (!Double.isNaN(FD) && !Double.isInfinite(FD)) {
					buff.append(FD);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}
				buff.append(',');
				if (!Double.isNaN(BP) && !Double.isInfinite(BP)) {
					buff.append(BP);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}
				buff.append(',');
				if (!Double.isNaN(BD) && !Double.isInfinite(BD)) {
					buff.append(BD);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}
				buff.append(',');
				if (!Double.isNaN(HC) && !Double.isInfinite(HC)) {
					buff.append(HC);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}
				buff.append(',');
				if (!Double.isNaN(HCD) && !Double.isInfinite(HCD)) {
					buff.append(HCD);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}
				buff.append(',');
				if (!Double.isNaN(OP) && !Double.isInfinite(OP)) {
					buff.append(OP);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}
				buff.append(',');
				if (!Double.isNaN(OD) && !Double.isInfinite(OD)) {
					buff.append(OD);
				}
				else {
					buff.append(DEFAULT_NULL_VALUE);
				}

				/*created the data part*/
				WITSMLDocumentPart dataPart = new WITSMLDocumentPart("data", buff.toString());
				// Only 1.2 output carries a 1-based row index, so the first record gets index="1".
				if (is120) {
					dataPart.setAttribute("index", Integer.toString(index));
				}
				logdata.addPart(dataPart);

				//empty the buffer
				buff.setLength(0);
				index++;
			}
			//=============================================
			// Finish off the header with start/end
			// index values.
			//=============================================
			if (Double.isNaN(start)) {
				// This relies on the blank startIndex and endIndex parts added by makeLogHeader,
				// so that method must run first.
				logheader.getPart("startIndex").setTextdata(DEFAULT_NULL_VALUE);
			}
			else {
				logheader.getPart("startIndex").setTextdata(Double.toString(start));
			}
			if (Double.isNaN(end)) {
				logheader.getPart("endIndex").setTextdata(DEFAULT_NULL_VALUE);
			}
			else {
				logheader.getPart("endIndex").setTextdata(Double.toString(end));
			}
		}
		catch (Exception ex) {
			throw new MappingEngineException("Unable to populate log data", ex);
		}
	}

	/**
	 * Method to create the elements of the log header
	 * and populate it with the correct values. This is coded in a generic
	 * manner so that it may work with all WITSML version 1.2
	 * and version 1.3 files.
	 *
	 * @return if true the calling thread should return immediately.
	 * @throws MappingEngineException if an error occurs.
	 */
	@Override
	protected boolean makeLogHeader() throws MappingEngineException {
		/*
		 * Get the collection of porePressure Records.
		 */
		try {
			// With no records the method returns true, telling the caller to stop before any data
			// is built.
			records = wblog.getSetAttribute("ParameterFrameSet", BaseObject.NO_LOCK);

			//If there aren't any records then return 'immediate'
			if ((records == null) || (records.size() == 0)) return true;

			/*
			 * Sort the collection by depth
			 */
			if (!(records instanceof List)) records = new Vector(records);

			WellboreProvider prov = null;
			try {
				prov = (WellboreProvider) wb.getSession();
			}
			catch (Exception ex) { /* If it's null then it doesn't matter */ }

			// prov may be null here because it is passed exactly as obtained above.
			Collections.sort((List) records, new DepthBasedRealParameterComparator(prov, wb));
		}
		catch (Exception ex) {
			throw new MappingEngineException("Unable to obtain porePressureRecords", ex);
		}

		try {
			logheader.addPart(new WITSMLDocumentPart("runNumber", "1.0"));

			logheader.addPart(new WITSMLDocumentPart("creationDate", WITSMLTools.getWITSMLDate(wbpt.getDateAttribute("Made").getTime())));

			logheader.addPart(new WITSMLDocumentPart("description", "Pore Pressure Log"));

			// The same value is spelled differently for 1.2 and 1.3 output.
			logheader.addPart(new WITSMLDocumentPart("indexType", ((is120) ? "Depth" : "measured depth")));

			//these are blank
			logheader.addPart(new WITSMLDocumentPart("startIndex", ""));

			//these are blank
			logheader.addPart(new WITSMLDocumentPart("endIndex", ""));

			logheader.addPart(new WITSMLDocumentPart("direction", ((is120) ? "Increasing" : "increasing")));

			WITSMLDocumentPart index = new WITSMLDocumentPart("indexCurve", "DEPTH");
			if (is131) index.setAttribute("columnIndex", "1");

			logheader.addPart(index);

			if (is120) logheader.addPart(new WITSMLDocumentPart("indexUnits", "m"));

			//====================================
			//	Add in the curves
			//====================================
			String ddatatype = ((is120) ? "Double" : "double");

			//Index which always exists first
			addCurve(1, "DEPTH", "m", DEFAULT_NULL_VALUE, null, null, ddatatype, "Measured Depth");
			addCurve(2, "TVD", "m", DEFAULT_NULL_VALUE, null, null, ddatatype, "True Vertical Depth");
			addCurve(3, "TVDSS", "m", DEFAULT_NULL_VALUE, null, null, ddatatype, "True Vertical Depth Sub-Sea");

			//Get the values from the list
			addCurve(4, "FP", "Pa", DEFAULT_NULL_VALUE, null, null, ddatatype, "Formation Pore Pressure");
			addCurve(5, "FPGRAD", "kg/m3", DEFAULT_NULL_VALUE, null, null, ddatatype, "Formation Pore Gradient");

			addCurve(6, "BP", "Pa", DEFAULT_NULL_VALUE, null, null, ddatatype, "Formation Breakdown Pressure");
			addCurve(7, "BPGRAD", "kg/m3", DEFAULT_NULL_VALUE, null, null, ddatatype, "Formation Breakdown Gradient");

			addCurve(8, "HC", "Pa", DEFAULT_NULL_VALUE, null, null, ddatatype, "Hole Collapse Pressure");
			addCurve(9, "HCGRAD", "kg/m3", DEFAULT_NULL_VALUE, null, null, ddatatype, "Hole Collapse Gradient");

			addCurve(10, "OB", "Pa", DEFAULT_NULL_VALUE, null, null, ddatatype, "Overburden Pressure");
			addCurve(11, "OBGRAD", "kg/m3", DEFAULT_NULL_VALUE, null, null, ddatatype, "Overburden Gradient");
			return false;
		}
		catch (Exception ex) {
			throw new MappingEngineException("Unable to populate log header", ex);
		}
	}

	/**
	 * Resets the converter back to its original state before
	 * processing of any kind took place. This allows us to reuse
	 * them.
	 *
	 * @param engine The engine associated with the converter.
	 */
	@Override
	public void reset(ObjectMappingEngine engine) {
		super.reset(engine);
		// Clearing records keeps a reused converter from carrying the previous log's records into
		// the next one.
		records = null;
	}

}
