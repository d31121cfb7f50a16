package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.BaseObjectClass;
import com.vallavio.aberdeen.net.model.BaseObjectException;
import com.vallavio.aberdeen.net.model.Key;
import com.vallavio.aberdeen.util.InternCache;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * MenuRequest is a class for formulating menu requests to the server
 * received replies.
 */
public class MenuRequest extends Request
{

//^STATICMEMBER	DATAMEMBER	DESCRIPTION	TYPE
	static public final int		SORT_DIRECTION_DESCENDING	= 0;
	/**
	 * Any sortDirection other than SORT_DIRECTION_ASCENDING is sent as DESCENDING.
	 */
	static public final int		SORT_DIRECTION_ASCENDING	= 1;

///////////////////////////////////////////////////////////////////////////////
//^DATAMEMBER	DESCRIPTION	TYPE
	private Vector			requests	= null;
///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// Constructor(s)
	///////////////////////////////////////////////////////////////////////////////
		
	/**
	 * @param transaction
	 */
	protected MenuRequest(Transaction transaction) {
		super(transaction);
	}

	/**
	 * Adds an extent menu for a class
	 * 
	 * @param aBaseObjectClass	The attribute's class
	 * 
	 * @return	The handler used for the results
	 */
	public MenuHandler addMenu(BaseObjectClass aBaseObjectClass, String sortAttr, int sortDirection, String[] selectedAttr) {
		long keys[] = new long[1];
		// The extent menu uses a key built from the class ID, with the other two parts set to 0.
		keys[0] = Key.makeKey(0L, aBaseObjectClass.getID(), 0L);
		return addMenu(keys, "EXTENT", sortAttr, sortDirection, selectedAttr);
	}

	/**
	 * Adds a key set
	 * 
	 * @param key	The attribute's key
	 * @param setName	The set
	 * 
	 * @return	Results
	 */
	public MenuHandler addMenu(long key, String setName, String sortAttr, int sortDirection, String[] selectedAttr)	{
		
		long keys[] = new long[1];
		keys[0] = key;
		
		return	addMenu(keys, setName, sortAttr, sortDirection, selectedAttr);
		
	}

	/**
	 * Adds a key set
	 * 
	 * @param keys	The attribute's keys
	 * @param setName	The set
	 * 
	 * @return	Results
	 */
	public MenuHandler addMenu(long keys[], String setName, String sortAttr, int sortDirection, String[] selectedAttr)	{

		MenuHandler	handler	= null;

		// Check to see that it doesnt already exist
		if (requests!=null)
			for (int i=0, n=requests.size(); i<n; i++)	{
				MenuHandler	req	= (MenuHandler)requests.get(i);
				// setName and sortAttr are compared by value, so equal text held in
				// different String instances shares a handler.
				if (sameText(req.setName, setName)	&&	sameText(req.sortAttr, sortAttr)	&&	(req.sortDirection==sortDirection))	{
					// Attribute lists match when both are null, or when both have the same length
					// and equal entries in the same order.
					if ((req.attrs==null)&&(selectedAttr==null))	{
						handler	= req;
						break;
					}
					else if ((req.attrs!=null)&&(selectedAttr!=null)&&(req.attrs.length==selectedAttr.length))	{
						boolean	matched	= true;
						for (int j=0; j<selectedAttr.length; j++)
							if (req.attrs[j].compareTo(selectedAttr[j])!=0)	{
								matched	=	false;	break;
							}
						if (matched)	{
							handler	= req;
							break;
						}
					}
				}
			}
		
		// Otherwise the keys are merged into the matched handler, and that handler is shared by
		// every caller that matched it.
		if (handler==null)	{
			
			// Add a new handler
			handler	= new MenuHandler(setName,selectedAttr, sortAttr, sortDirection, new TreeSet());
			if (requests==null)	requests	= new Vector(1);
			requests.add(handler);
			
		}
		
		// Add the keys
		for (int i=0; i<keys.length; i++) {
			// Keys go into a TreeSet, so a key given again across calls is held once.
			handler.keys.add(InternCache.intern(keys[i]));
		}
		
		return handler;
	}
	
	private static boolean sameText(String a, String b) {
		return (a==null) ? (b==null) : a.equals(b);
	}

	///////////////////////////////////////////////////////////////////////////////
	// Protected
	///////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void buildRequest(Message message) {
		
		int				i, j, n;
		MenuHandler	request;
		StringBuffer	sb;

		if (requests!=null)	{

			for (i=0, n=requests.size(); i<n; i++)	{

				request	= (MenuHandler)requests.get(i);
				// One line per handler, e.g. "Menu SET=EXTENT;ATR=a,b;SRT=name,ASCENDING;". ATR
				// and SRT are left out when null. The line is followed by the keys and "End Menu".
				sb		= new StringBuffer();

				// Compose set name and tag
				sb.append("Menu SET=");
				sb.append(request.setName);
				sb.append(';');

				// Any attributes for the menu?
				if (request.attrs!=null)	{
					sb.append("ATR=");
					for (j=0; j<request.attrs.length; j++)	{
						if (j>0)	sb.append(',');
						sb.append(request.attrs[j]);
					}
					sb.append(';');
				}

				if (request.sortAttr != null) {
					sb.append ("SRT=");
					sb.append (request.sortAttr);
					sb.append (',');
					if (request.sortDirection == SORT_DIRECTION_ASCENDING) {
						sb.append("ASCENDING");
					} else {
						sb.append("DESCENDING");
					}
					sb.append (';');
				}
				// Append request
				message.appendLine(sb.toString());

				// Any keys for the menu?
				addKeysToMessage(message, request.keys);

				message.appendLine("End Menu");
			}
		}
	}

	@Override
	protected void processReply(Message reply) throws Exception {
		
		String[]		tokens;
		Long			marker;
		int			i, n;
		MenuHandler	req	= null;
		String		line;
		  
		// requests is read without a null check, so at least one menu must have been added.
		n	= requests.size();
		// Headers taken so far by each handler, which gets one header for each of its keys.
		int[]		headers	= new int[n];
  
		for (Iterator	iter	= reply.listIterator(); iter.hasNext();)	{
  
			line	= (String)iter.next();
  
			// An "m <key> <set>" header selects the first handler whose set name equals the set
			// token, whose keys contain the key and that has not yet had a header for each of its
			// keys, so menus on the same set and key take their replies in order. Following "M "
			// lines go to that handler until the next header.
			if (line.startsWith("m "))	{		  // Menu Header
  
				  // Parse the string
				tokens	= line.split(" ");
				  
				  // Sanity check
				if (tokens.length!=3)	throw	new BaseObjectException("A menu header reply should have 3 tokens");
  
				marker	= InternCache.intern(Key.parseKey(tokens[1]));
  
				for (i=0, req=null; i<n; i++)	{
					MenuHandler	newReq	= (MenuHandler)requests.get(i);
					
					if (newReq.setName.equals(tokens[2])&&	newReq.keys.contains(marker)&&	(headers[i]<newReq.keys.size()))	{
						req	= newReq;
						headers[i]++;
						break;
					}
				}
				if (req==null)	throw	new BaseObjectException("No menu handler identified for server reply: "+line);
				  
			}	else if (line.startsWith("M ")) {		  // Menu reply
					
				// An "M " line before any header throws.
				if (req==null)	throw	new BaseObjectException("A menu header line should preceed a menu reply");
					
				if (req.results == null)	{
					req.results	= new Vector();
				}
					
				// The "M " prefix is stripped. results stays null if no line arrives for a
				// handler.
				req.results.add((line.substring(2)));
					
			}

		} // end more replies
	}
		
	///////////////////////////////////////////////////////////////////////////////
	// MenuHandler
	//////////////////////////////////////////////////////////////////////////////
	
	public class MenuHandler	{

		///////////////////////////////////////////////////////////////////////////////
		//^DATAMEMBER	DESCRIPTION	TYPE
		protected String				setName;
		protected String[]			attrs;
		protected String				sortAttr = null;
		protected int					sortDirection = SORT_DIRECTION_DESCENDING;
		protected Collection				keys;
		protected Collection				results;
		///////////////////////////////////////////////////////////////////////////////
  
		/**
		 * Constructor
		 * 
		 * @param setName
		 * @param attrs
		 * @param keys
		 */
		protected	MenuHandler(String setName, String[] attrs, String sortAttr, int sortDirection, Collection keys)	{
			this.setName			= setName;
			this.attrs				= attrs;
			this.sortAttr		= sortAttr;
			this.sortDirection	= sortDirection;
			this.keys				= keys;
		}
		
		/**
		 * @return	The results in the form of a Vector of String
		 */
		public Collection getResults()	{
			return results;
		}
		  
	} // End Menu handler
	
	
}
