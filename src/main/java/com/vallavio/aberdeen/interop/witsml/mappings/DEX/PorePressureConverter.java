/*
 * Builds the data section of a WITSML log from DEX pore-pressure records, and writes a header that
 * declares three curves: measured depth and true vertical depth in m, and formation pressure in
 * Pa. makeLogHeader writes version-dependent header text, using the is120 and is131 flags.
 * makeLogData finds the record description to match and walks the children of dex. For each
 * matching child it writes one comma-separated row, converting each value into its curve's unit.
 * Unit converters are created the first time a column has a value and are reused for the rest of
 * that call.
 */
package com.vallavio.aberdeen.interop.witsml.mappings.DEX;

import com.vallavio.aberdeen.interop.MappingEngineException;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.units.UnitConverter;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.WITSMLTools;

import java.util.Iterator;

/**
 * DEX pore pressure to WITSML log converter.
 * 
 */
public final class PorePressureConverter extends LogConverter
{
	private static final String BO_PP = "Pore Pressure";
	private static final String INST_PP = "POREPRESSURE";
	
	/**
	 * Column positions follow the curve order in the header; the loop indexes the converter cache
	 * with the same literal positions 0, 1 and 2, and INDEX_COUNT sizes that cache.
	 */
	private static final int INDEX_DEPTH = 0;
	private static final int INDEX_TVD = 1;
	private static final int INDEX_FP = 2;
	private static final int INDEX_COUNT = 3;
		
	@Override
	public String getBusinessObjectName()
	{
		return BO_PP;
	}

	@Override
	public String getInstanceObjectName() {
		return INST_PP;
	}
	
	@Override
	protected void makeLogHeader(WITSMLDocumentPart log) throws MappingEngineException
	{
		try {
			log.addPart(new WITSMLDocumentPart("runNumber", "1.0"));
			log.addPart(new WITSMLDocumentPart("creationDate", WITSMLTools.getWITSMLDate(modDate)));
			log.addPart(new WITSMLDocumentPart("description", "Pore Pressure Log"));
			// With is120 the enumeration values are capitalised; otherwise they are lower case.
			log.addPart(new WITSMLDocumentPart("indexType", is120 ? "Depth" : "measured depth"));
			// Start and end index are written with empty text.
			log.addPart(new WITSMLDocumentPart("startIndex", ""));
			log.addPart(new WITSMLDocumentPart("endIndex", ""));
			log.addPart(new WITSMLDocumentPart("direction", is120 ? "Increasing" : "increasing"));

			WITSMLDocumentPart indexCurve = new WITSMLDocumentPart("indexCurve", "DEPTH");
			// The columnIndex attribute is added only when is131 is set.
			if (is131)
				indexCurve.setAttribute("columnIndex", "1");
			log.addPart(indexCurve);

			if (is120)
				log.addPart(new WITSMLDocumentPart("indexUnits", "m"));

			// Curve numbers 1 to 3 match the order in which makeLogData appends the values of each
			// row.
			addCurve(log, 1, "DEPTH", "m", DEFAULT_NULL_VALUE, null, null, is120 ? "Double" : "double", "Measured Depth");
			addCurve(log, 2, "TVD", "m", DEFAULT_NULL_VALUE, null, null, is120 ? "Double" : "double", "True Vertical Depth");
			addCurve(log, 3, "FP", "Pa", DEFAULT_NULL_VALUE, null, null, is120 ? "Double" : "double", "Formation Pressure");
		}
		catch(Exception e) {
			throw new MappingEngineException("Unable to populate log header", e);
		}
	}

	@Override
	protected void makeLogData() throws MappingEngineException
	{
		try {
			ObjectDescription od = dex.getObjectDescription();
	
			// If dex is the business object, rows are its children that have the POREPRESSURE
			// description. Otherwise od stays dex's own description and dex is moved to its
			// parent, so the loop finds dex and its siblings; this reassigns the shared dex field.
			if (od.getName().equals(BO_PP)) {
				od = od.getChild(INST_PP);
			}
			else
				dex = dex.getParent();
			
			WITSMLDocumentPart logData = new WITSMLDocumentPart("logData");
			// The data section is attached to the witsml element prepared by the superclass before
			// any rows are added.
			witsml.addPart(logData);
	
			ObjectInstance ppdata;
			WITSMLDocumentPart dataas;
			Iterator iter = dex.getChildIterator();
			// rank starts at 1 and is incremented only for matching children, so index attributes
			// are 1-based and contiguous.
			int rank = 1;
			UnitConverter[] unit = new UnitConverter[INDEX_COUNT];
			Double dataAt;
	
			StringBuffer dataValue = new StringBuffer(100);
			
			while(iter.hasNext()) {
				ppdata = (ObjectInstance) iter.next();
				
				// Descriptions are compared by identity; children of any other type are skipped
				// without using a rank.
				if (ppdata.getObjectDescription() == od) {
					dataas = new WITSMLDocumentPart("data");
					dataas.setAttribute("index", Integer.toString(rank));
					
					double depth = Double.NaN;
					double tvd = Double.NaN;
					double fp = Double.NaN;
	
					dataAt = (Double) ppdata.getAttribute("MEASURED-DEPTH");
					if (dataAt != null) {
						double value = dataAt.doubleValue();
						// The source unit is read from the field description once, on the first
						// record that has a depth, and is assumed to hold for every later record.
						if (unit[0] == null) {
							String displayUnit = od.getFieldDescription("MEASURED-DEPTH").getUnit();
							unit[0] = ((DEXToWITSMLEngine) engine).getUnitConverter(displayUnit, "m");
						}
						
						depth = unit[0].convertValue(value);
					}
					
					dataAt = (Double) ppdata.getAttribute("TRUE-VERTICAL-DEPTH");
					if (dataAt != null) {
						double value = dataAt.doubleValue();
						if (unit[1] == null) {
							String displayUnit = od.getFieldDescription("TRUE-VERTICAL-DEPTH").getUnit();
							unit[1] = ((DEXToWITSMLEngine) engine).getUnitConverter(displayUnit, "m");
						}
						
						tvd = unit[1].convertValue(value);
					}
	
					dataAt = (Double) ppdata.getAttribute("PRESSURE");
					if (dataAt != null) {
						double value = dataAt.doubleValue();
						if (unit[2] == null) {
							String displayUnit = od.getFieldDescription("PRESSURE").getUnit();
							unit[2] = ((DEXToWITSMLEngine) engine).getUnitConverter(displayUnit, "Pa");
						}
						
						fp = unit[2].convertValue(value);
					}
					
					// A value stays NaN when its attribute is absent, and a conversion can yield
					// infinity; both are written as DEFAULT_NULL_VALUE. For example, with depth
					// 304.8 m, no TVD and a pressure of 2.0E7 Pa, the row is "304.8,<null
					// value>,2.0E7".
					if (Double.isNaN(depth) || Double.isInfinite(depth))
						dataValue.append(DEFAULT_NULL_VALUE);
					else
						dataValue.append(depth);
					dataValue.append(',');
	
					if (Double.isNaN(tvd) || Double.isInfinite(tvd))
						dataValue.append(DEFAULT_NULL_VALUE);
					else
						dataValue.append(tvd);
					dataValue.append(',');						
					
					if (Double.isNaN(fp) || Double.isInfinite(fp))
						dataValue.append(DEFAULT_NULL_VALUE);
					else
						dataValue.append(fp);
					
					dataas.setTextdata(dataValue.toString());
					// The buffer is cleared so the next row starts empty.
					dataValue.setLength(0);
	
					logData.addPart(dataas);
					++rank;
				}
			}
		}
		catch (Exception e) {
			// Any failure is rethrown as MappingEngineException, for example a ClassCastException
			// when an attribute is not a Double.
			throw new MappingEngineException("Unable to populate log data", e);
		}
	}
}
