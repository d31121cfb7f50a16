package com.vallavio.aberdeen.interop.units.css;

/**
 * Checked exception for failures in this unit and operation layer. It carries a message and/or a
 * cause.
 */
public class CSSException extends Exception
{
	/**
	 * A fixed id keeps the serialized form stable across rebuilds.
	 */
	private static final long serialVersionUID = -2436413553212309475L;

	/**
	 * Constructs a CSSException
	 */
	public CSSException()
	{
		super();
	}

	/**
	 * constructs a CSSException
	 */
	public CSSException(String message)
	{
		super(message);
	}

	/**
	 * constructs a CSSException
	 */
	public CSSException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * constructs a CSSException
	 */
	public CSSException(Throwable cause)
	{
		super(cause);
	}
}
