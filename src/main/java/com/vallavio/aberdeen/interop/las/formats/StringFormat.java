/*
 * A Format that passes text through unchanged, optionally capped at maxLength characters, where -1
 * means no cap. format appends at most that many characters of the object's string form.
 * parseObject takes at most that many characters from the parse position and moves the position
 * past them.
 */
package com.vallavio.aberdeen.interop.las.formats;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public final class StringFormat
	extends Format
{
	private static final long serialVersionUID = 318742847464302806L;

	/**
	 * -1 means unlimited; the one-argument constructor stores the cap as given.
	 */
	private int maxLength;
	
    public StringFormat()
    {
        this.maxLength = -1;
    }
    
	public StringFormat(final int maxLength)
	{
		this.maxLength = maxLength;
	}

	public StringBuffer format(
			final Object obj, final StringBuffer toAppendTo, final FieldPosition pos)
	{
		final String s = obj instanceof String ? (String)obj : obj.toString();
		int length;
		if(pos != null)
			pos.setBeginIndex(toAppendTo.length());
        
        // With a cap of 3, "abcdef" appends "abc" and the field end is set 3 past its start.
        if(maxLength == -1)
            length = s.length();
        else
            length = Math.min(maxLength, s.length());
        toAppendTo.append(s, 0, length);
		
		if(pos != null)
			pos.setEndIndex(pos.getBeginIndex() + length);
		
		return toAppendTo;
	}

	public Object parseObject(final String source, final ParsePosition pos)
	{
        final String s;
        if(maxLength == -1)
		{
            // Without a cap, the rest of the source is consumed and the position moves to its end.
            s = source.substring(pos.getIndex());
            pos.setIndex(source.length());
        }
        else
		{
            // Takes the smaller of the cap and the characters left. A cap of 5 at index 8 of a
            // 10-character string reads 2 characters and moves the position to 10.
            final int length = Math.min(maxLength, source.length() - pos.getIndex());
			s = source.substring(pos.getIndex(), pos.getIndex() + length); 
			pos.setIndex(pos.getIndex() + length);
		}
		
		return s;
	}

}
