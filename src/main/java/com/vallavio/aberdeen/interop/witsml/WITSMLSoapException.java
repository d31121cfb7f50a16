/*
 * Checked exception that carries, beside its message and optional cause, an integer error code and
 * the query text tied to a failed WITSML search; constructors fill whichever of these are known,
 * and setters let a caller add them later.
 */
package com.vallavio.aberdeen.interop.witsml;

/**
* Exceção utilizada para representar possível problema ao tentar realizar pesquisa em um determinado servidor
* WITSML.
*/
public class WITSMLSoapException extends Exception
{

	private static final long	serialVersionUID	= 1310659387678211559L;

	/**
	 * Stays Integer.MAX_VALUE when a constructor without a code argument is used and setErrorCode
	 * is never called.
	 */
	private int					errorCode			= Integer.MAX_VALUE;
	/**
	 * Only the four-argument and three-argument (message, code, queryString) constructors or
	 * setQueryString give this a value.
	 */
	private String				queryString			= null;

	public WITSMLSoapException()
	{
		super();
	}

	public WITSMLSoapException(String message)
	{
		super(message);
	}

	public WITSMLSoapException(String message, int code)
	{
		super(message);
		this.errorCode = code;
	}

	/**
	 * Keeps the cause but leaves errorCode at its Integer.MAX_VALUE default.
	 */
	public WITSMLSoapException(String message, Exception e)
	{
		super(message, e);
	}

	public WITSMLSoapException(String message, int code, Exception e)
	{
		super(message, e);
		this.errorCode = code;
	}

	public WITSMLSoapException(String message, int code, String queryString, Exception e)
	{
		super(message, e);
		this.errorCode = code;
		this.queryString = queryString;
	}
	
	public WITSMLSoapException(String message, int code, String queryString)
	{
		super(message);
		this.errorCode = code;
		this.queryString = queryString;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getQueryString()
	{
		return queryString;
	}

	public void setQueryString(String queryString)
	{
		this.queryString = queryString;
	}
}
