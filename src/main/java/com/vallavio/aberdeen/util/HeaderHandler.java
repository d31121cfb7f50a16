package com.vallavio.aberdeen.util;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler for reading an XML header.
 * Subclasses store any match they find in 'match'.
 */
public abstract 
class HeaderHandler extends DefaultHandler
{
	protected Object match = null;

	
	protected 
	String extractElementTagName(String uri, String localName, String qName)
	{
		// An empty localName, as SAX can report without namespace processing, falls back to the
		// qualified name.
		String tagName = localName;
		if (tagName.equals("")){
			tagName = qName;
		}
		// Interned, so the result can be compared with string literals using ==.
		return tagName.intern();
	}
	

	/**
	 * Returns null if no match has been found
	 * 
	 * @return match 
	 */
	public final 
	Object getMatch() 
	{
		return match;
	}

}
