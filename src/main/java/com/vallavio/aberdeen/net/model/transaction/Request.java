package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Iterator;

/**
 * The base class for all the request classes; requests are composed
 * and added to a Transaction. These request can be sent as part of
 * the transaction to the server.
 */
public abstract class Request
{

///////////////////////////////////////////////////////////////////////////////
//^DATAMEMBER	DESCRIPTION	TYPE
	protected Transaction			transaction;

	/* Data is for request to record data for later use */
	protected Object				data;

///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// Constructor(s)
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * 
	 * @param transaction	The Transaction of this request
	 */
	protected Request(Transaction transaction) {
		super();
		this.transaction	= transaction;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Protected
	///////////////////////////////////////////////////////////////////////////////
	protected abstract void buildRequest(Message message);
	
	/**
	 * Subclasses append only their own lines in buildRequest and nothing when they hold no data.
	 * processReply gets the whole reply and picks out lines by prefix.
	 */
	protected abstract void processReply(Message reply) throws Exception;
	
	/**
	 * By default this does nothing; subclasses may override it.
	 */
	protected void cancel()	{
	}

	/**
	 * Changes a collection of keys in the server format to a collection
	 * of string keys and appends them to the message
	 * 
	 * @param message	The message to append the keys as strings
	 * @param keys	The set of keys
	 */
	protected void addKeysToMessage(Message message,Collection keys)	{
		
		Long		key;

		for (Iterator	iter	= keys.iterator(); iter.hasNext();)	{
			// Every element must be a Long, or a ClassCastException is thrown. Keys go out in the
			// collection's iteration order, which is ascending for a TreeSet.
			key	= (Long)iter.next();
			message.appendLine(Key.toString(key.longValue()));
		}		
	}

}
