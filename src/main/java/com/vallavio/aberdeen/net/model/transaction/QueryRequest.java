package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.Key;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class queries others permission to an attribute.
 */
public class QueryRequest extends Request
{

///////////////////////////////////////////////////////////////////////////////
//^DATAMEMBER	DESCRIPTION	TYPE
	private Vector		queries	=	null;
///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// Constructor(s)
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor for a QueryRequest
	 * 
	 * @param transaction	The transaction
	 */
	protected QueryRequest(Transaction transaction) {
		super(transaction);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Public
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Adds a single query for the attributes represented by an key
	 * 
	 * @param key	The attribute's key
	 */
	public void	addQuery(long key)	{
		
		long		keys[]	= new long[1];
		keys[0]	= key;
		
		addQuery(keys);
		
	}

	/**
	 * Adds a query for the attributes represented by an key
	 * 
	 * @param keys	The attribute's keys
	 */
	public void	addQuery(long keys[]) {
		
		for (int i=0; i<keys.length; i++) {
			long	key	= keys[i];
			
			// Skip invalid keys and keys of site 3
			if ((!Key.isValid(key,transaction.model))||(Key.getSiteID(key)==Key.SITE_CLIENT))	continue;
			
			// Does the object already exist in list
			if (queries != null) {
				boolean	found	= false;
				for (int j=0; j<queries.size(); j++) {
					if (((Result)queries.get(j)).key == key) {
						found	= true;
						break;
					}
				}
				
				if (found)	continue;

			} else {
				queries	= new Vector();
			}
			
			// A new Result reads success false and perms 0 until a reply fills it in.
			queries.add(new Result(key));			
		}		
	}

	/**
	 * @return The result of the query
	 */
	public Collection getResults() {
		// This returns the live list itself. It is null when no key has been accepted.
		return queries;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Protected
	///////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void buildRequest(Message message) {
		// Nothing is sent when every key was skipped.
		if (queries != null) {
			message.appendLine("Query");
			// The list holds Result objects, so append their keys
			for (int i=0; i<queries.size(); i++)
				message.appendLine(Key.toString(((Result)queries.get(i)).key));
			message.appendLine("End Query");
		}
	}
	
	@Override
	protected void processReply(Message reply) throws Exception {

		String		line;
		String[]	tokens;
		long		key;
		int		i, n, j, perms, size;

		Iterator	iter	= reply.listIterator();
		// queries is read without a null check, so at least one key must have been accepted.
		size	= queries.size();

		while (iter.hasNext())	{
			line	= (String)iter.next();
			
			// A "Q <key> <status> ..." line. The scan starts at tokens[2], so the status token is
			// also tested for the prefixes.
			if (line.startsWith("Q ")) {		// Permission request for attribute

				tokens	= line.split(" ");
				key = Key.parseKey(tokens[1]);

				// Setup
				for (i=0; i<size; i++) {

					// Does the key match?
					if (((Result)queries.get(i)).key == key) {
						
						// Does it exist at other otherSite?
						if (tokens[2].equals("NOTFOUND")) {
							((Result)queries.get(i)).success	= false;		// Nope it doesnt exist
						} else {
							((Result)queries.get(i)).success = true;			// It does exist
						}
						// Load other stuff
						for (j=2; j<tokens.length; j++) {
							
							// Each value drops its prefix and its last character, e.g. "READ=abc;"
							// gives "abc" and "OWNER=12;" gives 12. A bad number throws
							// NumberFormatException out of processReply.
							if (tokens[j].startsWith("READ=")) {
								((Result)queries.get(i)).readLocks	= tokens[j].substring(5, tokens[j].length()-1);
							} else if ((tokens[j]).startsWith("WRITE=")) {
								((Result)queries.get(i)).writeLocks	= tokens[j].substring(6, tokens[j].length()-1);
							} else if ((tokens[j]).startsWith("OWNER=")) {
								((Result)queries.get(i)).siteOwner = Long.parseLong(tokens[j].substring(6, tokens[j].length()-1));
							}								
						}

						// Keys are unique in the list, so the first match is the only one.
						break;

					}
				}
			} else if (line.startsWith("P ")) {		// Permission flags
				
				tokens	= line.split(" ");
				key = Key.parseKey(tokens[1]);

				// Setup
				for (i=0; i<size; i++) {

					// Does the key match?
					if (((Result)queries.get(i)).key == key) {

						// Construct the permissions
						for (j=0, n=tokens[2].length(), perms=0; j<n; j++) {
							
							switch ((tokens[2]).charAt(j)) {
							case 'R':		// Read
								perms	|= Result.PERMS_READ;
								break;
							case 'W':		// Write
								perms	|= Result.PERMS_WRITE;
								break;
							case 'D':		// Delete
								perms	|= Result.PERMS_DELETE;
								break;
							case 'G':		// Grant
								perms	|= Result.PERMS_GRANT;
								break;
							case 'C':		// Create (Inherits new object)
								perms	|= Result.PERMS_CREATE;
								break;
							case 'T':		// Transfer
								perms	|= Result.PERMS_TRANSFER;
								break;
							case 'L':		// Lock
								perms	|= Result.PERMS_LOCK;
								break;
							}
						}
						// Save flags
						((Result)queries.get(i)).perms	= perms;
						break;
					}
				}				
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Inner Classes
	///////////////////////////////////////////////////////////////////////////////

	public class Result {

		// Permission flags
		static public final int		PERMS_NONE				= 0x0000;	///< None		
		static public final int		PERMS_READ				= 0x0001;	///< Read
		static public final int		PERMS_WRITE				= 0x0002;	///< Write
		static public final int		PERMS_DELETE			= 0x0004;	///< Delete (aka Destroy)		
		static public final int		PERMS_GRANT				= 0x0008;	///< Grant changes in rights (aka chown/chmod)
		static public final int		PERMS_TRANSFER			= 0x0010;	///< Controls the object's ability to move from one domain to another
		static public final int		PERMS_CREATE			= 0x0020;	///< Controls if a new object can be created and if that new object shall inherit this permman
		static public final int		PERMS_LOCK				= 0x0080;	///< Are we allowed to lock
		/**
		 * Reply parsing never sets PERMS_FULL or PERMS_NONE explicitly.
		 */
		static public final int		PERMS_FULL				= 0x0100;	///<	Full rights

		///////////////////////////////////////////////////////////////////////////////
		//^DATAMEMBER	DESCRIPTION	TYPE
		protected long		key			= 0;
		protected boolean	success		= false;
		protected String	readLocks	= null;
		protected String	writeLocks	= null;
		protected long	siteOwner	= 0;
		protected int		perms		= 0;
		///////////////////////////////////////////////////////////////////////////////
		
		protected Result(long key) {
			super();
			this.key	= key;
		}
		
		///////////////////////////////////////////////////////////////////////////////
		// Public
		///////////////////////////////////////////////////////////////////////////////

		/**
		 * @return The attribute key
		 */
		public long getKey()	{
			return	key;
		}

		/**
		 * @return A String that represents the attributes currently read-locked
		 */
		public String getReadLocks() {
			return readLocks;
		}

		/**
		 * @return	The site id that owns the attribute
		 */
		public long getSiteOwner() {
			return siteOwner;
		}

		/**
		 * @return Whether the attribute exists on the server
		 */
		public boolean isSuccess() {
			return success;
		}
		
		/**
		 * @return A String that represents the attributes current write-locks
		 */
		public String getWriteLocks() {
			return writeLocks;
		}
		
		/**
		 * @return The current permissions
		 */
		public int getPermissions() {
			return perms;
		}

	}	

}
