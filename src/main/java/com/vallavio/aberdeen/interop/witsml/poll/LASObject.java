package com.vallavio.aberdeen.interop.witsml.poll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>Holds the header, curve, parameter and data contents of a LAS file.</p>
 *
 */
public class LASObject implements Serializable
{
	
	/**
	 * Kept fixed so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 3258407331158111800L;
	
	/** Version unknown.*/
	public static final int VERSION_UNKNOWN = -1;
	/** LAS v1.0 */
	public static final int VERSION_1_0 = 1;
	/** LAS v2.0 */
	public static final int VERSION_2_00 = 2;

	private int version = VERSION_UNKNOWN;
	private String source = null;
	private boolean wrap = false;
	/**
	 * Header numbers start as NaN so an unread value differs from zero. Test with Double.isNaN,
	 * because NaN never equals itself.
	 */
	private double  startDepth = Double.NaN; // STRT, s
	private double  stopDepth = Double.NaN;  // STOP, e
	private String  startUnits = null;       // STRT.unit, su
	private String  stopUnits = null;        // STOP.unit, eu
	private double  increment = Double.NaN;  // STEP
	private double  nullvalue = Double.NaN;  // NULL, n
	private String  company = null;
	private String  well = null;
	private String  field = null;
	private String  location = null;
	private String  province = null;
	private String  serviceCompany = null;
	/**
	 * 0 means no log date was set.
	 */
	private long    logdate = 0;
	private String  uwi = null;
	/**
	 * Raw lists: curves holds LASCurve, parameters holds three-element lists, otherinfo holds text
	 * lines, and datamatrix holds one ArrayList of String values per data line.
	 */
	private ArrayList curves = new ArrayList();
	private ArrayList parameters = new ArrayList();
	private ArrayList otherinfo = new ArrayList();
	private ArrayList datamatrix = new ArrayList();
	
	/**
	 * Curves are created only through addCurve, which also assigns their column.
	 */
	class LASCurve implements Serializable
	{
		private String mnemonic = null;
		private String unit = null;
		private String curveDescription = null;
		/**
		 * Stays Integer.MAX_VALUE until setColumnIndex runs, so it never matches a real column.
		 */
		private int index = Integer.MAX_VALUE;
		/**
		 * <p>Instantiate a curve.</p>
		 */
		public LASCurve() {}
		/**
		 * <p>Set curve mnemonic.</p>
		 * @param mnemonic The curve identifier
		 */
		public void setMnemonic(String mnemonic)
		{
			this.mnemonic = mnemonic;
		}
		/**
		 * <p>Set curve unit, case sensitive.</p>
		 * @param unit The curve unit.
		 */
		public void setUnit(String unit)
		{
			this.unit = unit;
		}
		/**
		 * <p>Set curve desription</p>
		 * @param curveDescription High level curve
		 * definition. Possibly in the form or
		 * MEM:DAT:INS:SRV:UNI: where
		 * MEM is the Memory type.
		 * DAT is the DAQ type.
		 * INS is the DAQ instrument name.
		 * SRV is the DAQ service company name.
		 * UNI is the units of the curve.
		 */
		public void setCurveDescription(String curveDescription)
		{
			this.curveDescription = curveDescription;
		}
		/**
		 * <p>Set curve order. Used for writing.</p>
		 * @param index The column number starting at 0
		 * for this curve.
		 */
		public void setColumnIndex(int index)
		{
			this.index = index;
		}
		/**
		 * <p>Get curve mnemonic.</p>
		 * @return The curve identifier.
		 */
		public String getMnemonic()
		{
			return mnemonic;
		}
		/**
		 * <p>Get curve unit, case sensitive.</p>
		 * @return The curve unit.
		 */
		public String getUnit()
		{
			return unit;
		}
		/**
		 * <p>Get curve description</p>
		 * @return High level curve
		 * definition. Possibly in the form or
		 * MEM:DAT:INS:SRV:UNI: where
		 * MEM is the Memory type.
		 * DAT is the DAQ type.
		 * INS is the DAQ instrument name.
		 * SRV is the DAQ service company name.
		 * UNI is the units of the curve.
		 */
		public String getCurveDescription()
		{
			return curveDescription;
		}
		/**
		 * <p>Get curve order. Used for writing.</p>
		 * @return The column number starting at 0
		 * for this curve.
		 */
		public int getColumnIndex()
		{
			return index;
		}
	}
	/**
	 * <p>Add a curve. This is the only way to
	 * add a curve, there is no setCurve()
	 * method. Also, adding a curve using the
	 * parameter add method will not add the
	 * curve.</p>
	 * @param mnemonic The curve identifier.
	 * @param unit The curve unit, case sensitive.
	 * @param curveDescription High level curve
	 * definition. Possibly in the form of
	 * MEM:DAT:INS:SRV:UNI: where
	 * MEM is the Memory type.
	 * DAT is the DAQ type.
	 * INS is the DAQ instrument name.
	 * SRV is the DAQ service company name.
	 * UNI is the units of the curve.
	 */
	public void addCurve(String mnemonic,
							  String unit,
							  String curveDescription)
	{
		// The column index is the list size before the add, so curves are numbered 0, 1, 2 in call
		// order; the third curve added gets index 2. Duplicate mnemonics are accepted, and lookups
		// by mnemonic return the first match.
		LASCurve curve = new LASCurve();
		curve.setMnemonic(mnemonic);
		curve.setUnit(unit);
		curve.setCurveDescription(curveDescription);
		curve.setColumnIndex(curves.size());
		curves.add(curve);
	}
	/**
	 * <p>Removes curve from list.</p>
	 * @param mnemonic Curve name
	 */
	public void removeCurve(String mnemonic)
	{
		Iterator itr = curves.iterator();
		LASCurve curve = null;
		while (itr.hasNext())
		{
			curve = (LASCurve)itr.next();
			// Every stored curve needs a non-null mnemonic, or this comparison throws
			// NullPointerException. Only the first match is removed, and an unknown mnemonic
			// changes nothing.
			if (curve.getMnemonic().equals(mnemonic))
			{
				itr.remove();
				break;
			}
		}
	}
	/**
	 * <p>Get curve object.</p>
	 * @param index The column index for this
	 * curve. first curve is index 0.
	 * @return The curve object or null if
	 * the index doesn't exist.
	 */
	private LASCurve getCurve(int index)
	{
		// An index outside 0..size-1 is caught and yields null.
		LASCurve curve = null;
		try
		{
			curve = (LASCurve)curves.get(index);
		}
		catch (Exception e)
		{
			// do nothing
		}
		return(curve);
	}
	/**
	 * <p>Stores parameter list data.</p>
	 * @param mnemonic The parameter identifier.
	 * @param unit The curve unit, case sensitive.
	 * @param value The parameter value string.
	 */
	public void addParameter(String mnemonic,
								  String unit,
								  String value)
	{
		// Each parameter is a three-element list in the fixed order mnemonic, unit, value.
		// removeParameter matches on element 0.
		ArrayList parameter = new ArrayList();
		parameter.add(mnemonic);
		parameter.add(unit);
		parameter.add(value);
		this.parameters.add(parameter);
	}
	/**
	 * <p>Removes parameter from list.</p>
	 * @param mnemonic Parameter identifier
	 */
	public void removeParameter(String mnemonic)
	{
		Iterator itr = parameters.iterator();
		ArrayList al = null;
		while (itr.hasNext())
		{
			al = (ArrayList)itr.next();
			// Null or empty entries are skipped. A null mnemonic in element 0 makes toString()
			// throw.
			if (al != null && al.size() > 0)
				if (al.get(0).toString().equals(mnemonic))
				{
					itr.remove();
					break;
				}
		}
	}
	/**
	 * <p>Get a listing of curve mnemonics, one for each column
	 * in the data. The list is ordered according to the file's
	 * column order.</p>
	 * 
	 * @return list of curve mnemonics
	 */
	public String[] getCurveNames()
	{
		// Names follow list position, not each curve's stored column index.
		String[] names = new String[curves.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = this.getCurve(i).getMnemonic();
		return(names);
	}
	/**
	 * <p>Get a curve's unit.</p>
	 * @param mnemonic Curve mnemonic
	 * @return String 
	 */
	public String getCurveUnits(String mnemonic)
	{
		Iterator itr = this.curves.iterator();
		LASCurve curve = null;
		while (itr.hasNext())
		{
			curve = (LASCurve)itr.next();
			if (curve.getMnemonic().equals(mnemonic))
				return(curve.getUnit());
		}
		return(null);
	}
	/**
	 * <p>Get a curve's unit.</p>
	 * @param index Column index
	 * @return String
	 */
	public String getCurveUnits(int index)
	{
		// Only an index that is too large returns null; a negative index still throws
		// IndexOutOfBoundsException.
		if (index >= this.curves.size()) return(null);
		return(((LASCurve)this.curves.get(index)).getUnit());
	}
	/**
	 * <p>Get a curve's description.</p>
	 * @param mnemonic Curve mnemonic
	 * @return String
	 */
	public String getCurveDescription(String mnemonic)
	{
		Iterator itr = this.curves.iterator();
		LASCurve curve = null;
		while (itr.hasNext())
		{
			curve = (LASCurve)itr.next();
			if (curve.getMnemonic().equals(mnemonic))
				return(curve.getCurveDescription());
		}
		return(null);		
	}
	/**
	 * <p>Adds a line of data to this LAS object.</p>
	 * @param data A line of data retrieved from
	 * a LAS file. An array list of String data values.
	 */
	public void addDataLine(ArrayList data)
	{
		// The list is stored by reference, so later changes by the caller show up in the matrix.
		this.datamatrix.add(data);
	}
	/**
	 * <p>Get the entire data matrix from this LAS object.</p>
	 * @return ArrayList of data lines. Each line is an ArrayList
	 * of String data values.
	 */
	public ArrayList getDataMatrix()
	{
		// Returns the live list; changes made by callers alter this object.
		return(this.datamatrix);
	}
	/**
	 * <p>the LAS version determined from the file.</p>
	 * @return version (either VERSION_UNKNOWN, VERSION_1_0, VERSION_2_00)
	 */
	public int getVersion()
	{
		return(version);
	}
	/**
	 * <p>Sets the LAS version.</p>
	 * @param version (either VERSION_UNKNOWN, VERSION_1_0, VERSION_2_00)
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}
	/**
	 * <p>Sets the LAS version from a string.</p>
	 * @param version Either "1" or "1.0", or "2" or "2.0".
	 */
	public void setVersion(String version)
	{
		try
		{
			// Flooring maps "2.0" or "2.1" to VERSION_2_00 and "1.2" to VERSION_1_0. "3", "0.9",
			// null or unparsable text all give VERSION_UNKNOWN.
			double vers = Math.floor(Double.parseDouble(version));
			if (vers == 2) this.version = VERSION_2_00;
			else if (vers == 1) this.version = VERSION_1_0;
			else this.version = VERSION_UNKNOWN;
		}
		catch (Exception e)
		{
			this.version = VERSION_UNKNOWN;
		}
	}
	/**
	 * <p>Source of the well log data
	 * @return The well log's source
	 */
	public String getSource()
	{
		return(source);
	}
	/**
	 * <p>Sets the well log's source data file.</p>
	 * @param source The name of the source.
	 */
	public void setSource(String source)
	{
		this.source = source;
	}
	/**
	 * <p>Get the start depth.</p>
	 * @return Starting depth.
	 */
	public double getStartDepth()
	{
		return(startDepth);
	}
	/**
	 * <p>Set the start depth.</p>
	 * @param startDepth The Starting depth.
	 */
	public void setStartDepth(double startDepth)
	{
		this.startDepth = startDepth;
	}
	/**
	 * <p>Get the stop depth.</p>
	 * @return Stopping depth.
	 */
	public double getStopDepth()
	{
		return(stopDepth);
	}
	/**
	 * <p>Set the stop depth.</p>
	 * @param stopDepth The stopping depth.
	 */
	public void setStopDepth(double stopDepth)
	{
		this.stopDepth = stopDepth;
	}
	/**
	 * <p>Get the start depth units.</p>
	 * @return The start depth units. Often equal to
	 * 'F'.
	 */
	public String getStartUnits()
	{
		return(startUnits);
	}
	/**
	 * <p>Set the start depth units.</p>
	 * @param startUnits The start depth units.
	 */
	public void setStartUnits(String startUnits)
	{
		this.startUnits = startUnits;
	}
	/**
	 * <p>Get the stop depth units.</p>
	 * @return The stop depth units. Often equal to
	 * 'F'.
	 */
	public String getStopUnits()
	{
		return(stopUnits);
	}
	/**
	 * <p>Set the stop depth units.</p>
	 * @param stopUnits The stop depth units.
	 */
	public void setStopUnits(String stopUnits)
	{
		this.stopUnits = stopUnits;
	}
	/**
	 * <p>Get the increment.</p>
	 * @return The depth/time difference between measurements.
	 */
	public double getIncrement()
	{
		return(increment);
	}
	/**
	 * <p>Set the increment.</p>
	 * @param increment The depth/time difference between measurements.
	 */
	public void setIncrement(double increment)
	{
		this.increment = increment;
	}
	/**
	 * <p>Get the null value.</p>
	 * @return The null value number, as given by the "NULL" tag
	 * of the "Well Information" section in a las file.
	 */
	public double getNullvalue()
	{
		return(nullvalue);
	}
	/**
	 * <p>Set the null value.</p>
	 * @param nullvalue The null value number.
	 */
	public void setNullvalue(double nullvalue)
	{
		this.nullvalue = nullvalue;
	}
	/**
	 * <p>Get the company name.</p>
	 * @return Company name.
	 */
	public String getCompany()
	{
		return(company);
	}
	/**
	 * <p>Set the company name.</p>
	 * @param company Company name.
	 */
	public void setCompany(String company)
	{
		this.company = company;
	}
	/**
	 * <p>Get the well name.</p>
	 * @return Name of well.
	 */
	public String getWell()
	{
		return(well);
	}
	/**
	 * <p>Set the well name.</p>
	 * @param well Name of well.
	 */
	public void setWell(String well)
	{
		this.well = well;
	}
	/**
	 * <p>Get the field name.</p>
	 * @return Field name.
	 */
	public String getField()
	{
		return(field);
	}
	/**
	 * <p>Set the field name.</p>
	 * @param field Name of field.
	 */
	public void setField(String field)
	{
		this.field = field;
	}
	/**
	 * <p>Get the location.</p>
	 * @return Location name.
	 */
	public String getLocation()
	{
		return(location);
	}
	/**
	 * <p>Set the location name.</p>
	 * @param location Location name.
	 */
	public void setLocation(String location)
	{
		this.location = location;
	}
	/**
	 * <p>Get the province or state.</p>
	 * @return Province or state.
	 */
	public String getProvince()
	{
		return(province);
	}
	/**
	 * <p>Set the province or state name.</p>
	 * @param province Province or state name.
	 */
	public void setProvince(String province)
	{
		this.province = province;
	}
	/**
	 * <p>Get the service company.</p>
	 * @return Service company.
	 */
	public String getServiceCompany()
	{
		return(serviceCompany);
	}
	/**
	 * <p>Set the service company name.</p>
	 * @param serviceCompany Service company name.
	 */
	public void setServiceCompany(String serviceCompany)
	{
		this.serviceCompany = serviceCompany;
	}
	/**
	 * <p>Get the log date.</p>
	 * @return Log date.
	 */
	public long getLogDate()
	{
		return(logdate);
	}
	/**
	 * <p>Set logdate.</p>
	 * @param logdate The log date.
	 */
	public void setLogDate(long logdate)
	{
		this.logdate = logdate;
	}
	/**
	 * <p>Get the UWI.</p>
	 * @return UWI.
	 */
	public String getUWI()
	{
		return(uwi);
	}
	/**
	 * <p>Set the UWI.</p>
	 * @param uwi The UWI.
	 */
	public void setUWI(String uwi)
	{
		this.uwi = uwi;
	}
	/**
	 * <p>Other information.</p>
	 * @return An arraylist of string data lines from the
	 * other information part of a las file. Each member
	 * of this arraylist is a line of data.
	 */
	public ArrayList getOtherInfo()
	{
		// The live list; lines are added to it directly, since there is no setter.
		return(otherinfo);
	}
	/**
	 * <p>Is this a wrapped file?</p>
	 * @return True if the wrap mode evaluates to true.
	 */
	public boolean getWrap()
	{
		return(this.wrap);
	}
    /**
     * <p>Is this a wrapped file?</p>
     * @param b Set to True if this is a wrapped file.
     */
    public void setWrap(boolean b)
    {
        this.wrap = b;
    }
}
