package com.vallavio.aberdeen.interop.witsml.poll;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.math.GeomlibMath;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>stores indices of data. A LogIndex can be in various formats:
 * double, int, string, long, datetime.</p>
 *
 */
public class LogIndex implements Comparable<LogIndex>, Serializable
{
	
	/**
	 * Kept fixed so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -3771678828836214987L;

	public static final int TYPE_DOUBLE = 0;
	public static final int TYPE_LONG = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_DATETIME = 4;
	public static final int TYPE_UNKNOWN = 5;

	/**
	 * The id is never used by compareTo or isNull.
	 */
	private long id;
	private int dataType = TYPE_UNKNOWN;
	private double doubleValue = Double.NaN;
	private long longValue = Long.MIN_VALUE;
	private int intValue = Integer.MIN_VALUE;
	/**
	 * Transient; readObject rebuilds it from dateTimeString after deserialization. Calling
	 * setDateTimeString(getDateTimeString()) rebuilds it.
	 */
	private transient XMLGregorianCalendar dateTimeValue = null;
	private String stringValue = null;
	// used to preserve the actual datetime string sent back by the server
	private String dateTimeString = null;

	/**
	 * <p>Instantiate a log index of type TYPE_UNKNOWN.</p>
	 */
	public LogIndex()
	{
		dataType = TYPE_UNKNOWN;
	}
	/**
	 * <p>Instantiate a double log index.</p>
	 * @param d The index value.
	 */
	public LogIndex(double d)
	{
		doubleValue = d;
		dataType = TYPE_DOUBLE;
	}
	/**
	 * <p>Instantiate a long log index.</p>
	 * @param l The index value.
	 */
	public LogIndex(long l)
	{
		longValue = l;
		dataType = TYPE_LONG;
	}
	/**
	 * <p>Instantiate a long log index.</p>
	 * @param l The index value.
	 * @param t The data type.
	 */
	public LogIndex(long l, int t)
	{
		// The type is stored unchecked and only longValue is set, whatever t says.
		longValue = l;
		dataType = t;
	}
	/**
	 * <p>Instantiate a int log index.</p>
	 * @param d The index value.
	 */
	public LogIndex(int d)
	{
		intValue = d;
		dataType = TYPE_INTEGER;
	}
	/**
	 * <p>Instantiate a string log index.</p>
	 * @param s The index value. Any non-numeric value
	 * is stored as a string.
	 */
	public LogIndex(String s)
	{
		stringValue = s;
		dataType = TYPE_STRING;
	}
	/**
	 * <p>Instantiate a datetime log index.</p>
	 * @param s The index value. ISO8601 format.
	 * @param type TYPE_DATETIME
	 */
	public LogIndex(String s, int type)
	{
		// A null string still gets a calendar, an empty one with no fields set, which isNull()
		// reports as null.
		if (s != null)
		{
			try
			{
				setDateTimeString(s);
			}
			catch (Exception e)
			{
				InteropLogger.getLogger(LogIndex.class).error("LogIndex(String, int)",e);
				dateTimeString=null;
			}
		}
		else
		{
			try
			{
				setDateTimeString(null);
			}
			catch (Exception e)
			{
				InteropLogger.getLogger(LogIndex.class).error("LogIndex(String, int)",e);
				dateTimeString=null;
			}
		}
		dataType = TYPE_DATETIME;	//setting this last prevent premature sorting
	}
	/**
	 * <p>Get log index type.</p>
	 * @return Type. TYPE_DOUBLE, TYPE_LONG,
	 * TYPE_INTEGER, or TYPE_STRING.
	 */
	public int getDataType()
	{
		return(dataType);
	}
	/**
	 * <p>Set the data type of this LogIndex. includes
	 * all types.</p>
	 * @param type The data type integer. Should match
	 * one of TYPE_DOUBLE, TYPE_LONG,
	 * TYPE_INTEGER, TYPE_DATETIME,
	 * TYPE_STRING
	 */
	public void setDataType(int type)
	{
		this.dataType = type;
	}
	/**
	 * <p>Compares another log index to this log index.</p> 
	 * @param other A log index to test for equality against.
	 * @return a negative value if this is less than the other number.<p>
	 * 0 if the two values are equal.</p><p>
	 * a positive value if this is greater than the other number,
	 * or if the type is unknown.</p>
	 */
	public int compareTo(LogIndex other)
	{
		// Only this index's type picks the branch, and the matching field of other is read. Both
		// indexes must share a type, or this compares against other's default value for that
		// field.
		int compare = -1;
		switch (dataType)
		{
			case TYPE_DOUBLE:
				// GeomlibMath.eEQUAL with tolerance 1e-10 is tried first; only when it reports a
				// difference does Double.compare decide the order, and Double.compare ranks NaN
				// above every number.
				if (GeomlibMath.eEQUAL(doubleValue, other.doubleValue, 1e-10))
					compare = 0;
				else compare = Double.compare(doubleValue, other.doubleValue);
				break;
			case TYPE_LONG:
			{
				Long first = new Long(longValue);
				Long second = new Long(other.longValue);
				compare = first.compareTo(second);
			}
				break;
			case TYPE_INTEGER:
			{
				Integer first = new Integer(intValue);
				Integer second = new Integer(other.getIntValue());
				compare = first.compareTo(second);
			}
				break;
			case TYPE_STRING:
				// Needs a non-null stringValue on this index, or it throws NullPointerException.
				compare = stringValue.compareTo(other.getStringValue());
				break;
			case TYPE_DATETIME:
				// A null other, or one with no calendar, ranks this index higher.
				// XMLGregorianCalendar.compare can also return DatatypeConstants.INDETERMINATE
				// when the order cannot be decided, for example when only one side has a timezone.
				if (other != null && other.getDateTimeValue() != null)
					compare = dateTimeValue.compare(other.getDateTimeValue());
				else
					compare = 1;
				break;
			default:
				compare = 1;
				break;
		}
		return(compare);
	}
	/**
	 * <p>Get the index as a dateTimevalue.</p>
	 * @return null if not a dateTime type. An GregorianCalendar value
	 * if set otherwise.
	 */
	public XMLGregorianCalendar getDateTimeValue()
	{
		return(dateTimeValue);
	}
	/**
	 * <p>Get the index as a double.</p>
	 * @return Double.NaN if not a double index. A double value
	 * if set otherwise.
	 */
	public double getDoubleValue()
	{
		return(doubleValue);
	}
	/**
	 * <p>Set double value.</p>
	 */
	public void setDoubleValue(double d)
	{
		doubleValue = d;
	}
	/**
	 * <p>Get the index as a integer.</p>
	 * @return Integer.MIN_VALUE if not a integer index.
	 * A integer value if set otherwise.
	 */
	public int getIntValue()
	{
		return(intValue);
	}
	/**
	 * <p>Set integer value.</p>
	 */
	public void setIntValue(int d)
	{
		intValue = d;
	}
	/**
	 * <p>Get the index as a long.</p>
	 * @return Long.MIN_VALUE if not a long index.
	 * A long value if set otherwise.
	 */
	public long getLongValue()
	{
		return(longValue);
	}
	/**
	 * <p>Set the long value.</p>
	 */
	public void setLongValue(long d)
	{
		longValue = d;
	}
	/**
	 * <p>Get the index as a String.</p>
	 * @return null if not a String index.
	 * A String value if set otherwise.
	 */
	public String getStringValue()
	{
		return(stringValue);
	}
	/**
	 * <p>Set String value.</p>
	 */
	public void setStringValue(String d)
	{
		stringValue = d;
	}
	/**
	 * <p>Is this a null index value?</p>
	 */
	public boolean isNull()
	{
		boolean isNull = false;
		switch (dataType)
		{
			case TYPE_DOUBLE:
				isNull = Double.isNaN(doubleValue);
				break;
			case TYPE_LONG:
				isNull = (longValue == Long.MIN_VALUE);
				break;
			case TYPE_INTEGER:
				isNull = (intValue == Integer.MIN_VALUE);
				break;
			case TYPE_STRING:
				isNull = (stringValue == null);
				break;
			case TYPE_DATETIME:
			{
				// An empty calendar has every field undefined, so compare returns EQUAL only when
				// the stored value also has no fields set. If the factory cannot be created,
				// isNull stays false.
				XMLGregorianCalendar nullCal = null;
				if(getDateTimeValue()==null)
				{
					isNull=true;
				}
				else
				{
					try
					{	
						//null dateTime is defined as a calendar with no fields set
						nullCal = DatatypeFactory.newInstance().newXMLGregorianCalendar();
					}
					catch (DatatypeConfigurationException e)
					{
						InteropLogger.getLogger(LogIndex.class).warn("isNull() - exception ignored", e);
					}
					if (nullCal!=null)
							isNull = nullCal.compare(getDateTimeValue())==0;
				}
			}
				break;
			default:
				break;
		}
		return(isNull);
	}
	/**
	 * <p>String representation of this index.</p>
	 */
	public String toString()
	{
		String s = "";
		switch (dataType)
		{
			case TYPE_LONG:
				s = (isNull()) ? "" : Long.toString(longValue);
				break;
			case TYPE_DOUBLE:
				s = (isNull()) ? "" : Double.toString(doubleValue);
				break;
			case TYPE_INTEGER:
				s = (isNull()) ? "" : Integer.toString(intValue);
				break;
			case TYPE_STRING:
				s = (isNull()) ? "" : stringValue;
				break;
			case TYPE_DATETIME:
				// Datetime returns the server's string as received, which may be null. The other
				// types return "" when null.
				s = dateTimeString;
		}
		return(s);
	}

	public String getDateTimeString()
	{
		return(dateTimeString);
	}

	/**
	 * <p>Sets the DateTime String for this LogIndex. NOTE: this method
	 * also causes the creation of a second representation of this LogIndex
	 * that is not serialized.</p>
	 */
	public void setDateTimeString(String s) throws Exception
	{
		// The calendar is built before the string is stored. If parsing throws
		// IllegalArgumentException, the previous dateTimeString is kept.
		if (s != null)
			dateTimeValue = DatatypeFactory.newInstance().newXMLGregorianCalendar(s);
		else
			dateTimeValue = DatatypeFactory.newInstance().newXMLGregorianCalendar();
		dateTimeString = s;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		if (dataType == TYPE_DATETIME)
		{
			try
			{
				setDateTimeString(dateTimeString);
			}
			catch (Exception e)
			{
				InteropLogger.getLogger(LogIndex.class).error("readObject(ObjectInputStream)",e);
			}
		}
	}
}
