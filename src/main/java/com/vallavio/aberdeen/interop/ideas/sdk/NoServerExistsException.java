package com.vallavio.aberdeen.interop.ideas.sdk;

/**
 * An IdeasException which is thrown when the server is not available or exist.
 */
public class NoServerExistsException extends IdeasException
{
	/**
	 * Fixed serialVersionUID keeps serialized instances readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 3545515118823026992L;
	public NoServerExistsException()
	{
		super();
	}
	public NoServerExistsException(String msg)
	{
		super(msg);
	}
}
