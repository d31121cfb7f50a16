/*
 * An LasFormat for array columns that also carries an optional index string. Its text form is the
 * name in braces, with a ';' and the indices added when present. For example, name AF10.4 with
 * indices 1:3 gives {AF10.4;1:3}, the form LasFormats.getFormat reads back.
 */
package com.vallavio.aberdeen.interop.las.formats;

final public class ArrayFormat
	extends LasFormat
{
	private static final long serialVersionUID = 3923542916432611524L;

	private String optionalIndices;
	
	public ArrayFormat(
			final String name, final LasFormat format, final String indices)
	{
		super(name, format);

		optionalIndices = indices;
	}
	
	final public String getOptionalIndices()
	{
		return optionalIndices;
	}
	public final void setOptionalIndices(String optionalIndices)
	{
		this.optionalIndices = optionalIndices;
	}
	
	public String toString()
	{
		if(name != null)
		{
			final StringBuilder sb = new StringBuilder();
			sb.append('{');
			sb.append(name);
			if(optionalIndices != null)
			{
				sb.append(';');
				sb.append(optionalIndices);
			}
			sb.append('}');
			
			return sb.toString();
		}
		
		return super.toString();
	}
}
