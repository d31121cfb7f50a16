/*
 * Registry and factory for LasFormat objects keyed by LAS format codes. Five defaults are
 * registered in the static block. getFormat strips optional braces and picks a branch by the first
 * letter: array, fixed float, integer, string or exponent. Otherwise it tries to read the code as
 * a date/time pattern. Formats built along the way are stored in the shared map under their key,
 * so repeat lookups return the same instance. Malformed or unknown codes fall back to a default
 * such as FLOAT_FORMAT, INTEGER_FORMAT or STRING_FORMAT.
 */
package com.vallavio.aberdeen.interop.las.formats;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

public final class LasFormats
{
	public static LasFormat FLOAT_FORMAT = 
		new LasFormat("F", new DecimalFormat("0.0"));
	/**
	 * Assigned in the static block, where its DecimalFormat is then set to parse integers only;
	 * that flag is what makes isInteger true for it.
	 */
	public static LasFormat INTEGER_FORMAT;
	public static LasFormat STRING_FORMAT = 
		new LasFormat("S", new StringFormat());
	public static LasFormat EXPONENT_FORMAT = 
		new LasFormat("E", new DecimalFormat("0.00E00"));
	public static LasFormat DMS_FORMAT =
		new LasFormat("\u00B0'\"", new DMSFormat());
	
	/**
	 * Cache keyed by format code without braces; getFormat adds each format it builds except
	 * arrays that carry indices.
	 */
	private static HashMap<String, LasFormat> formats = 
		new HashMap<String, LasFormat>();
    
	static
	{
		formats.put("F", FLOAT_FORMAT);
        
        INTEGER_FORMAT = new LasFormat("I", new DecimalFormat("0"));
        ((DecimalFormat)INTEGER_FORMAT.getWrapFormat()).setParseIntegerOnly(true);
		formats.put("I", INTEGER_FORMAT);
		
		formats.put("S", STRING_FORMAT);
		
		formats.put("E", EXPONENT_FORMAT);
		
		formats.put("\u00B0'\"", DMS_FORMAT);
	}

	public static final LasFormat getFormat(final String format)
	{
		// A null or empty code gives STRING_FORMAT.
		int length = format != null ? format.length() : 0;
		
		if(length <= 0)
            //XXX: Should be null?
			return STRING_FORMAT;
		
		// Removes one leading '{' and one trailing '}', each optional, so {F10.4} and F10.4
		// resolve alike.
		final String name = 
            format.substring( format.charAt(0) == '{' ? 1 : 0, 
			    format.charAt(length-1) == '}' ? length-1 : length);
		
		/*
		 * Begin format detection
		 */
		length = name.length();
		final StringBuffer sb = new StringBuffer();
		LasFormat lasFormat = null;
		// an empty name is handled as a date pattern
		switch(length > 0 ? name.charAt(0) : '\0')
		{
		case 'a':
		case 'A':
			// An array code is the letter A, an element code and optional ';' indices. For
			// example, AF10.4;1:3 gives id F10.4, indices 1:3 and key AF10.4.
			String indices = null;
			int j = name.indexOf(";");
			String id;
			if(j != -1)
			{
				indices = name.substring(j+1);
				id = name.substring(1, j);
			}
			else
				id = name.substring(1);
			
			String key = "A" + id;
			// Only index-less arrays are looked up and cached. With indices, a fresh ArrayFormat
			// is built on each call and never stored.
			if(indices == null )
				lasFormat = formats.get(key);
			
			if(lasFormat == null)
			{
				// The element format is resolved recursively, so AI5 wraps the I5 integer format.
				final LasFormat wrapFormat = getFormat(id);
				lasFormat = new ArrayFormat(key, wrapFormat, indices);
				if(indices == null)
					formats.put(key, lasFormat);
			}
			
			return lasFormat;

		case 'f':
		case 'F':

			int decimalPos, leftCount, rightCount;
			decimalPos = leftCount = rightCount = -1;
			// Needs at least the letter F, a left digit, a dot and a right digit, as in F5.2.
			// Parse failures leave both counts at -1.
			if(length >= 4 &&
			   ((decimalPos = name.indexOf('.')) != -1))
			{
				// This can throw an exception
				try
				{
					leftCount = Integer.parseInt(name.substring(1, decimalPos));
					rightCount = Integer.parseInt(name.substring(decimalPos + 1));
				}
				catch(Exception e) {;}
			}
			
			// Falls back to plain F unless both counts are positive and the total width leaves
			// room for the fraction plus two. F10.4 passes (10 ≥ 6); F4.3 does not (4 < 5).
			if(leftCount <=0 || rightCount <= 0 || leftCount < 2 + rightCount)
				return FLOAT_FORMAT;
			
			key = "F" + leftCount + "." + rightCount;
			lasFormat = formats.get(key);
			if(lasFormat == null)
			{
				// F10.4 becomes ten zeros, a dot and four zeros, which zero-pads the integer part
				// to ten digits.
				sb.setLength(0);
				for(j = 0; j < leftCount; j++)
					sb.append('0');
				sb.append('.');
				for(j = 0; j < rightCount; j++)
					sb.append('0');
				lasFormat = new LasFormat(key, new DecimalFormat(sb.toString()));
				formats.put(key, lasFormat);
			}
			
			return lasFormat;

		case 'i':
		case 'I':

			leftCount = -1;
			if(length >= 2)
			{
				try
				{
					// A non-numeric or non-positive width gives the shared INTEGER_FORMAT. I5
					// builds the pattern 00000 with integer-only parsing.
					leftCount = Integer.parseInt(name.substring(1));
				}
				catch(Exception e) {;}
			}
			
			if(leftCount <= 0)
				return INTEGER_FORMAT;
			
			key = "I" + leftCount;
			lasFormat = formats.get(key);
			if(lasFormat == null)
			{
				sb.setLength(0);
				for(j = 0; j < leftCount; j++)
					sb.append('0');
                
                final DecimalFormat df = new DecimalFormat(sb.toString());
                df.setParseIntegerOnly(true);
				lasFormat = new LasFormat(key, df);
				formats.put(key, lasFormat);
			}
			
			return lasFormat;

		case 's':
		case 'S':
			
			leftCount = -1;
			if(length >= 2)
			{
				try
				{
					// S20 becomes a StringFormat capped at 20 characters; a bad width gives
					// STRING_FORMAT.
					leftCount = Integer.parseInt(name.substring(1));
				}
				catch(Exception e){;}
			}
			
			if(leftCount <= 0)
				return STRING_FORMAT;
			
			key = "S" + leftCount;
			lasFormat = formats.get(key);
			if(lasFormat == null)
			{
				lasFormat = new LasFormat(key, new StringFormat(leftCount));
				formats.put(key, lasFormat);
			}
			
			return lasFormat;
			
		case 'e':
		case 'E':
			
			// A bare E reuses the registered EXPONENT_FORMAT.
			if(length < 2)
				return formats.get("E");
			
			// drop plus signs and the leading 'E' to get a DecimalFormat pattern
			final String eFormat = name.toUpperCase().replaceAll("\\+", "");
			// The cache key is the name as given, so E0.00E+00 and E0.00E00 are separate entries
			// even though both yield the pattern 0.00E00. An invalid remainder makes the
			// DecimalFormat constructor throw IllegalArgumentException.
			lasFormat = formats.get(name);
			if(lasFormat == null)
			{
				lasFormat = 
					new LasFormat(name, new DecimalFormat(eFormat.substring(1)));
				formats.put(name, lasFormat);
			}
			
			return lasFormat;
			
		case '\u00B0' /* degrees symbol */:
			// A spaced degree code maps to plain strings. Any other code starting with the degree
			// sign, including the registered DMS code, goes on to the lookup below.
			if(name.startsWith("\u00B0 ' \""))
				return STRING_FORMAT;
			// otherwise fall through
			
		default:

             // Registered codes, including date patterns built earlier, are found here before any
             // parsing.
             lasFormat = formats.get(name);
            
             if(lasFormat == null)
             {
			    // try to interpret the name as a date/time pattern
			    boolean dateFormat = true,
                        dateLit = false,
                        timeLit = false,
                        dateClosed = false,
                        timeClosed = false;

                sb.setLength(0);
                int oldChar, newChar;
                final Vector<String> l = new Vector<String>();
                
                // split into tokens and the ' ', ':' and '/' separators
                for(j = 0; j < length; j = newChar + 1)
                {
                    oldChar = name.indexOf(' ', j);
                    newChar = name.indexOf(':', j);
                    if(newChar != -1 && 
                        (oldChar == -1 || newChar < oldChar))
                        oldChar = newChar;
                    newChar = name.indexOf('/', j);
                    if(newChar != -1 && 
                        (oldChar == -1 || newChar < oldChar))
                        oldChar = newChar;
                    
                    l.add(name.substring(j, oldChar != -1 ?  oldChar : length));
                    
                    if(oldChar != -1)
                    {
                        l.add(name.substring(oldChar, oldChar + 1));    
                        newChar = oldChar;
                    }
                    else
                        break;
                }
                
                // Accepts only the listed date tokens and the time tokens hh, mm and ss. A space
                // closes the date or time group already started, and a further token of a closed
                // group rejects the name. '/' is valid only after a date token and ':' only after
                // a time token.
                for(j = 0, length = l.size(); dateFormat && j < length; j++)
                {
                    final String s = l.get(j);
                    
                    if(s.equals("D") || 
                       s.equals("DD") || 
                       s.equals("M") || 
                       s.equals("MM") ||
                       s.equals("MMM") ||
                       s.equals("MMMM") ||
                       s.equals("YYYY"))
                    {
                        char c = s.charAt(0);
                        switch(c)
                        {
                        case 'D':
                        case 'Y':
                            // SimpleDateFormat uses lower case for day and year
                            sb.append(s.toLowerCase());
                            break;
                            
                        default:
                               
                            sb.append(s);
                        }
                        if(dateClosed) 
                            dateFormat = false;
                        else
                            dateLit = true;
                    }
                    
                    else if(s.equals("hh") || s.equals("mm") || s.equals("ss"))
                    {
                        sb.append(s);
                        if(timeClosed)
                            dateFormat = false;
                        else
                            timeLit = true;
                    }
                    
                    else if(s.equals(" "))
                    {
                        sb.append(s);
                        if(timeLit) 
                            timeClosed = true;
                        else if(dateLit)
                            dateClosed = true;
                    }
                    
                    else if(s.equals("/"))
                    {
                        sb.append(s);
                        dateFormat = dateLit;
                    } 
                    
                    else if(s.equals(":"))
                    {
                        sb.append(s);
                        dateFormat = timeLit;
                    }
                    
                    else 
                        dateFormat = false;
                }

                // For example, DD/MM/YYYY is cached with a SimpleDateFormat on dd/MM/yyyy.
                if(dateFormat)
                {
                    final SimpleDateFormat sdf = new SimpleDateFormat(sb.toString());
                    lasFormat = new LasFormat(name, sdf);
                    formats.put(name, lasFormat);

                    return lasFormat;
                }
            }
            
			// Names that match nothing fall back to STRING_FORMAT and are not cached.
			return lasFormat != null ? lasFormat : STRING_FORMAT;
		}
	}
}
