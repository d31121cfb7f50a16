/*
 * A checked exception for unknown field names, duplicate descriptions and unparseable numeric
 * values, carrying only a message.
 */
package com.vallavio.aberdeen.interop.wellview;

/**
 * Exceptions.
 *
 */

public class WellviewException
extends Exception
{
	private static final long serialVersionUID = 3618421514362564656L;

	public WellviewException()
    {
    }

    public WellviewException(String message)
    {
        super( message );
    }
}
