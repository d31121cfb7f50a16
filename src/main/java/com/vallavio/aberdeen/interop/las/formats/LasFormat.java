/*
 * A named java.text.Format that hands all formatting and parsing to a wrapped format and reports
 * what kind that format is. isFloat and isInteger split DecimalFormat by its parse-integer-only
 * flag, isDate matches SimpleDateFormat and isString matches StringFormat.
 */
package com.vallavio.aberdeen.interop.las.formats;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class LasFormat
	extends Format
{
	private static final long serialVersionUID = 6902493983381044027L;

	protected String name;
	/**
	 * format and parseObject call this field without a null check, so it must be set.
	 */
	protected Format wrapFormat;
	
	public LasFormat(
			final String name, final Format wrapFormat)
	{
		super();
		this.name = name;
		this.wrapFormat = wrapFormat;
	}

    public StringBuffer format(
		final Object obj, final StringBuffer sb, final FieldPosition fp)
	{
		return wrapFormat.format(obj, sb, fp);
	}

	public Object parseObject(final String data, final ParsePosition ppos)
	{
		return wrapFormat.parseObject(data, ppos);
	}

	final public Format getWrapFormat()
	{
		return wrapFormat;
	}

	final public String getName() {
		return name;
	}
    
    /**
     * Produces the braced form that LasFormats.getFormat accepts back, for example {F10.4}.
     */
    public String toString()
    {
        if(name != null)
            return "{" + name + "}";
        
        return super.toString();
    }
    
    /**
     * If the wrapped format is not a DecimalFormat, both isFloat and isInteger return false.
     */
    final public boolean isFloat()
    {
        if(wrapFormat instanceof DecimalFormat)
            return !((DecimalFormat)wrapFormat).isParseIntegerOnly();

        return false;
    }
    
    final public boolean isInteger()
    {
        if(wrapFormat instanceof DecimalFormat)
            return ((DecimalFormat)wrapFormat).isParseIntegerOnly();

        return false;
    }
    
    final public boolean isDate()
    {
        return wrapFormat instanceof SimpleDateFormat;
    }
    
    final public boolean isString()
    {
        return wrapFormat instanceof StringFormat;
    }
}
