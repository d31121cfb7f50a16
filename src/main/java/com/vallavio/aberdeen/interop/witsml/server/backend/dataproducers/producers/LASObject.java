/*
 * Holds the contents of a parsed LAS file: header values, curve definitions, parameters, other
 * information, and the data rows as lists of cells in curve order. A curve's column index comes
 * from its position in the curve list. removeCurve keeps curves and row cells aligned by dropping
 * that column from every row and renumbering the remaining curves. Header numbers start as NaN,
 * the log date as 0 and the version as VERSION_UNKNOWN until a setter fills them.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class LASObject implements Serializable {
	private static final long serialVersionUID = 3258407331158111800L;
	
	/**
	 * setVersion(String) maps a version number onto these constants by its integer part.
	 */
	public static final int VERSION_UNKNOWN = -1;
	public static final int VERSION_1_0 = 1;
	public static final int VERSION_2_00 = 2;

	/* Header Information */
    private int version = VERSION_UNKNOWN;
    private String source = null;
    private boolean wrap = false;
    private double startDepth = Double.NaN;
    private double stopDepth = Double.NaN;
    private String startUnits = null;
    private String stopUnits = null;
    private double increment = Double.NaN;
    private double nullvalue = Double.NaN;
    private String company = null;
    private String well = null;
    private String field = null;
    private String location = null;
    private String province = null;
    private String serviceCompany = null;
    /**
     * 0 means no date, and the trajectory producer reads it that way.
     */
    private long logdate = 0;
    private String uwi = null;
    /**
     * Each element is a LASCurve, kept in column order.
     */
    private ArrayList curves = new ArrayList();
    /**
     * Each element is a three-item list of mnemonic, unit and description.
     */
    private ArrayList parameters = new ArrayList();
    private ArrayList otherinfo = new ArrayList();
    
    /**
     * Each element is one data row, a list of cells indexed by curve column. The trajectory
     * producer reads the cells as strings.
     */
    private ArrayList datamatrix = new ArrayList();
	
	public void addCurve(String mnemonic, String unit, String curveDescription) {
		LASCurve curve = new LASCurve();
		curve.setMnemonic(mnemonic);
		curve.setUnit(unit);
		curve.setCurveDescription(curveDescription);
		// The column index is set when the curve is added. Removing an earlier curve renumbers it
		// along with the data rows.
		curve.setColumnIndex(curves.size());
		
		curves.add(curve);
	}
	
	/**
	 * Removes only the first curve whose mnemonic matches exactly; an unknown name changes
	 * nothing.
	 */
	public void removeCurve(String mnemonic) {
		Iterator iter = 
			curves.iterator();
		while(iter.hasNext()) {
			LASCurve curve = 
				(LASCurve)iter.next();
			if(curve.getMnemonic().equals(mnemonic)) {
				iter.remove();
				// Drop its column from the data rows and renumber the later curves, so names,
				// units and row cells keep the same positions.
				for(int i = 0; i < datamatrix.size(); i++) {
					ArrayList row = (ArrayList)datamatrix.get(i);
					// Rows too short to have this column are left as they are.
					if(curve.getColumnIndex() < row.size()) row.remove(curve.getColumnIndex());
				}
				for(int i = 0; i < curves.size(); i++) {
					getCurve(i).setColumnIndex(i);
				}
				break;
			}
		}
	}
	
	/**
	 * Returns null instead of throwing for an index out of range.
	 */
	private LASCurve getCurve(int index) {
		LASCurve rval = null;
		
		try {
			rval = (LASCurve)curves.get(index);
		}
		catch(Exception e) {
			//
			// Ignore ...
			//
		}
		
		return rval;
	}
	
	public void addParameter(String mnemonic, String unit, String description) {
		ArrayList parameter = new ArrayList();
		
		parameter.add(mnemonic);
		parameter.add(unit);
		parameter.add(description);
		
		parameters.add(parameter);
	}
	
	/**
	 * Matches on the string form of each entry's first item and removes only the first hit; null
	 * or empty entries are skipped.
	 */
	public void removeParameter(String mnemonic) {
		Iterator iter = parameters.iterator();
		while(iter.hasNext()) {
			ArrayList params =
				(ArrayList)iter.next();
			if(params != null && params.size() > 0 &&
				params.get(0).toString().equals(mnemonic)) {
				iter.remove();
				break;
			}
		}
	}
	
	/**
	 * Names come back in column order, so an array position equals the cell position in every data
	 * row, which the trajectory producer relies on.
	 */
	public String[] getCurveNames() {
		String[] rval = new String[curves.size()];
		
		for(int i = 0; i < rval.length; i++) {
			rval[i] = getCurve(i).getMnemonic();
		}
		
		return rval;
	}
	
	/**
	 * The match is exact and case-sensitive, and the method returns null when no curve matches.
	 */
	public String getCurveUnits(String mnemonic) {
		Iterator iter = curves.iterator();
		while(iter.hasNext()) {
			LASCurve curve = (LASCurve)iter.next();
			if(curve.getMnemonic().equals(mnemonic)) {
				return curve.getUnit();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null for an index past the end; a negative index still throws from ArrayList.get.
	 */
	public String getCurveUnits(int index) {
		if(index >= curves.size()) return null;
		
		return ((LASCurve)curves.get(index)).getUnit();
	}
	
	public String getCurveDescription(String mnemonic) {
		Iterator iter = curves.iterator();
		while(iter.hasNext()) {
			LASCurve curve = (LASCurve)iter.next();			
			if(curve.getMnemonic().equals(mnemonic)) {
				return curve.getCurveDescription();
			}
		}
		
		return null;
	}
	
	/**
	 * The row is added as given, with no check against the number of curves.
	 */
	public void addDataLine(ArrayList dataLine) {
		datamatrix.add(dataLine);
	}
	
	/**
	 * Returns the list itself, so callers see rows added later and share any changes.
	 */
	public ArrayList getDataMatrix() {
		return datamatrix;
	}

	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Only the integer part counts, so 2.0 and 2.1 give VERSION_2_00 and 1.2 gives VERSION_1_0.
	 * Any other number, or unparseable or null text, gives VERSION_UNKNOWN.
	 */
	public void setVersion(String version) {
		try {
			double dblVer = Math.floor(Double.parseDouble(version));
			if(dblVer == 2.0) {
				this.version = VERSION_2_00;
			}
			else if(dblVer == 1.0) {
				this.version = VERSION_1_0;
			}
			else {
				this.version = VERSION_UNKNOWN;
			}
		}
		catch(Exception e) {
			this.version = VERSION_UNKNOWN;
		}
	}

	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}

	public double getStartDepth() {
		return startDepth;
	}
	
	public void setStartDepth(double startDepth) {
		this.startDepth = startDepth;
	}

	public double getStopDepth() {
		return stopDepth;
	}
	
	public void setStopDepth(double stopDepth) {
		this.stopDepth = stopDepth;
	}

	public String getStartUnits() {
		return startUnits;
	}
	
	public void setStartUnits(String startUnits) {
		this.startUnits = startUnits;
	}
	
	public String getStopUnits() {
		return stopUnits;
	}
	
	public void setStopUnits(String stopUnits) {
		this.stopUnits = stopUnits;
	}

	public double getIncrement() {
		return increment;
	}
	
	public void setIncrement(double increment) {
		this.increment = increment;
	}

	public double getNullvalue() {
		return nullvalue;
	}
	
	public void setNullvalue(double nullvalue) {
		this.nullvalue = nullvalue;
	}

	public String getCompany() {
		return company;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}

	public String getWell() {
		return well;
	}
	
	public void setWell(String well) {
		this.well = well;
	}

	public String getField() {
		return field;
	}
	
	public void setField(String field) {
		this.field = field;
	}

	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}

	public String getProvince() {
		return province;
	}
	
	public void setProvince(String province) {
		this.province = province;
	}

	public String getServiceCompany() {
		return serviceCompany;
	}
	
	public void setServiceCompany(String serviceCompany) {
		this.serviceCompany = serviceCompany;
	}

	public long getLogDate() {
		return logdate;
	}
	
	public void setLogDate(long logdate) {
		this.logdate = logdate;
	}

	public String getUWI() {
		return uwi;
	}
	
	public void setUWI(String uwi) {
		this.uwi = uwi;
	}
	
	public ArrayList getOtherInfo() {
		return otherinfo;
	}

	public boolean getWrap() {
		return wrap;
	}
	
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}
	
	/* --------------------- The Rest is ancillary ----------------- */
	
	class LASCurve implements Serializable {
		private String mnemonic = null;
		private String unit = null;
		private String curveDescription = null;
		/**
		 * Integer.MAX_VALUE marks a curve that addCurve has not yet numbered.
		 */
		private int index = Integer.MAX_VALUE;

		
		public LASCurve() {
				
		}
		
		public void setMnemonic(String mnemonic) {
			this.mnemonic = mnemonic;
		}
		
		public void setUnit(String unit) {
			this.unit = unit;
		}
		
		public void setCurveDescription(String description) {
			this.curveDescription = description;
		}
		
		public void setColumnIndex(int index) {
			this.index = index;
		}
		
		public String getMnemonic() {
			return mnemonic;
		}
		
		public String getUnit() {
			return unit;
		}
		
		public String getCurveDescription() {
			return curveDescription;
		}
		
		public int getColumnIndex() {
			return index;
		}
	}
}
