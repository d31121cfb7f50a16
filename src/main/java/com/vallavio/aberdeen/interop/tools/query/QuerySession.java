package com.vallavio.aberdeen.interop.tools.query;

import com.vallavio.aberdeen.interop.ConnectionData;

import java.util.Vector;

/**
 * Session data.
 */
public class QuerySession extends QueryBase
{
	/**
	 * Transactions and listeners stay null until first set or added; hasTransactions handles the
	 * null list.
	 */
	private static final long serialVersionUID = 7691914681844679339L;

	///////////////////////////////////////////////////////////////////////////
	// Property names

	/**
	 * Property name for domain methods.
	 */
	public static final String PROPERTY_METHODS = "methods";
	/**
	 * Property name for session context.
	 */
	public static final String PROPERTY_CONTEXT = "context";
	/**
	 * Property name for a list of uids.
	 */
	public static final String PROPERTY_UIDS = "uids";

	///////////////////////////////////////////////////////////////////////////
	// Domain

	/**
	 * The connection data.
	 */
	private ConnectionData connectionData;
	/**
	 * The transactions.
	 */
	private Vector<QueryTransaction> transactions;
	/**
	 * Transaction listeners.
	 */
	private Vector<QuerySessionListener> listeners;

	/**
	 * Create a QuerySession, setting the connection data.
	 * 
	 * @param connectionData
	 *            the connection data to use.
	 */
	public QuerySession(ConnectionData connectionData)
	{
		setConnectionData(connectionData);
	}

	/**
	 * Returns the {@link ConnectionData} used to establish this
	 * connection.
	 * 
	 * @return the connectionData
	 */
	public final ConnectionData getConnectionData()
	{
		return connectionData;
	}

	/**
	 * Sets the connection data.
	 * 
	 * @param connectionData
	 *            the connectionData to set
	 */
	public final void setConnectionData(ConnectionData connectionData)
	{
		this.connectionData = connectionData;
	}

	/**
	 * Returns the list of {@link QueryTransaction}s run against this
	 * link.
	 * 
	 * @return the transactions
	 */
	public final Vector<QueryTransaction> getTransactions()
	{
		// Returns the stored Vector itself, which may be null. Changes made through it fire no
		// listener events.
		return transactions;
	}

	/**
	 * Sets the transactions.
	 * 
	 * @param transactions
	 *            the transactions to set
	 */
	public final void setTransactions(Vector<QueryTransaction> transactions)
	{
		this.transactions = transactions;
	}

	/**
	 * Adds a {@link QuerySessionListener} to this session.
	 * 
	 * @param listener
	 *            the listener to add.
	 */
	public final void addQuerySessionListener(QuerySessionListener listener)
	{
		if (listeners == null)
		{
			listeners = new Vector<QuerySessionListener>();
		}
		// Duplicates, judged by equals, are ignored, so each listener is notified at most once.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	/**
	 * Returns true if there <em>are</em> transactions.
	 * 
	 * @return <code>true</code> if this session contains transactions,
	 *         <code>false</code> otherwise.
	 */
	public final boolean hasTransactions()
	{
		// False both for a null list and for an empty one.
		return transactions != null && ! transactions.isEmpty();
	}

	/**
	 * Removes a {@link QuerySessionListener} from this session.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public final void removeQuerySessionListener(QuerySessionListener listener)
	{
		if (listeners != null)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Fires the {@link QuerySessionListener#queryTransactionAdded(QueryTransaction)}
	 * to registered listeners.
	 * 
	 * @param transaction
	 *            the added transaction.
	 */
	protected final void fireQueryTransactionAdded(QueryTransaction transaction)
	{
		if (listeners != null)
		{
			// Listeners must not add or remove listeners from within a callback. The Vector's
			// iterator would then throw ConcurrentModificationException.
			for (QuerySessionListener listener : listeners)
			{
				// A failing listener is only printed, and the remaining listeners are still
				// called.
				try
				{
					listener.queryTransactionAdded(transaction);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fires the {@link QuerySessionListener#queryTransactionRemoved(QueryTransaction)}
	 * to registered listeners.
	 * 
	 * @param transaction
	 *            the removed transaction.
	 */
	protected final void fireQueryTransactionRemoved(QueryTransaction transaction)
	{
		if (listeners != null)
		{
			for (QuerySessionListener listener : listeners)
			{
				try
				{
					listener.queryTransactionRemoved(transaction);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
