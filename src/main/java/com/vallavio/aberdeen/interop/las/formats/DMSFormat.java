/*
 * Converts decimal degrees to degree-minute-second text and back. format splits the absolute value
 * into whole degrees, whole minutes and fractional seconds, snapping seconds within EPS of 0 or 60
 * and carrying into the next unit. parseObject finds the three unit marks, reads the number before
 * each with FLOAT_FORMAT, and recombines them using the sign of the degrees.
 */
package com.vallavio.aberdeen.interop.las.formats;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public final class DMSFormat
		extends Format
{

	private static final long serialVersionUID = 6497228605049652316L;

	/**
	 * Used only by parseObject, to read each of the three numbers.
	 */
	private static final DecimalFormat FLOAT_FORMAT;
	
	/**
	 * Tolerance in seconds for snapping floating-point remainders to whole values.
	 */
	private static final double EPS;

	static
	{
		FLOAT_FORMAT = new DecimalFormat("#.#"); 

		EPS = 0.00005d;
	}

	public StringBuffer format(
			final Object obj, final StringBuffer sb, final FieldPosition fp)
	{
		final int offset = sb.length();
        if(fp != null)
            fp.setBeginIndex(offset);
        // A non-Number obj throws ClassCastException; NaN appends nothing.
        double d = ((Number)obj).doubleValue(); 
		
        if(!Double.isNaN(d))
        {
            if(d < 0.0)
            {
            	sb.append('-');
            	d = Math.abs(d);
            }

            int degrees = (int)d;
            d -= (double)degrees;
            // Example: 10.99999999 gives 10 degrees, 59 minutes and about 59.99998 seconds. That
            // is within EPS of 60, so the seconds carry into 60 minutes and then into the degrees,
            // giving 11° 0' 0.0".
            int minutes = (int)( d * 60.0d );
            d -= ((double)minutes) / 60.0d;
            double seconds = d * 3600.0d;

            if(seconds >= 60.0d - EPS)
            {
            	minutes++;
            	seconds -= 60d;
            }

            if(seconds <= EPS)
            	seconds = 0d;

            if(minutes >= 60)
            {
            	degrees++;
            	minutes -= 60;
            }

            // Degrees above 180 are folded to 360 minus degrees, so 190 prints as 170. Minutes,
            // seconds and any minus sign already appended are kept.
            if(degrees > 180)
            	degrees = 360 - degrees;
                    
            sb.append(degrees);
            sb.append("\u00B0 ");
            sb.append(minutes);
            sb.append("' ");
            sb.append(seconds);
            sb.append("\" ");
        }

        if(fp != null)
            fp.setEndIndex(sb.length() - offset);            
        return sb;
	}

	public Object parseObject(final String data, ParsePosition pos)
	{
		// Searches for the degree sign, apostrophe and double quote that format writes, each
		// search starting at the previous mark. The method returns null when the minute or second
		// mark is missing or the marks are out of order.
		final int dmChar = data.indexOf((char)176, pos.getIndex());
		final int ms = data.indexOf((char)39, dmChar);
		final int sa = data.indexOf((char)34, ms);
		
		if(dmChar >= ms || ms >= sa)
			return null;
		
		int i;
		// Skips spaces before the degrees number.
		for(i = pos.getIndex(); i < dmChar && data.charAt(i) == ' '; ++i)
			;
		
		pos.setIndex(i);
		
		final Number degs, mins, secs;
		degs = (Number)FLOAT_FORMAT.parseObject(data, pos);
		if(degs == null)
			return null;
		
		// Skips spaces after the degree mark before reading the minutes.
		for(i = dmChar + 1; i < sa && data.charAt(i) == ' '; ++i)
			;

		pos.setIndex(i);
		mins = (Number)FLOAT_FORMAT.parseObject(data, pos);
		if(mins == null)
			return null;
		
		final int l = data.length();
		// Skips spaces after the minute mark before reading the seconds.
		for(i = ms + 1; i < l && data.charAt(i) == ' '; ++i)
			;
		pos.setIndex(i);
		secs = (Number)FLOAT_FORMAT.parseObject(data, pos);
		if(secs == null)
			return null;
		
		double degrees = degs.doubleValue();
		double minutes = mins.doubleValue();
		double seconds = secs.doubleValue();
		
		double sign = 1;
		
		// The reciprocal test also catches a degrees value of -0.0, so a negative zero degrees
		// field still makes the whole result negative.
		if(degrees < 0 || 1 / degrees < 0)
		{
			sign = -1;
			degrees *= sign;
		}

		// Signs on minutes and seconds are dropped; only the sign of the degrees counts.
		if(minutes < 0)
			minutes *= -1;
		if(seconds < 0)
			seconds *= -1;
		
		return sign * (degrees + minutes / 60.0d + seconds / 3600.0d);
	}
}
