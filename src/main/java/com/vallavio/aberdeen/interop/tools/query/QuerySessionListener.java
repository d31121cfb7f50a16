package com.vallavio.aberdeen.interop.tools.query;

/**
 * An implementor of this is notified of changes in the data of a
 * session (the list of transactions).
 * 
 * @see QuerySession
 */
public interface QuerySessionListener
{
	/**
	 * Called through QuerySession; any exception thrown here is printed and swallowed.
	 */
	public void queryTransactionAdded(QueryTransaction transaction);

	public void queryTransactionRemoved(QueryTransaction transaction);
}
