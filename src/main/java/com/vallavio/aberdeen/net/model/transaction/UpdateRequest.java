package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.BaseObjectException;
import com.vallavio.aberdeen.net.model.Key;
import com.vallavio.aberdeen.net.model.baseObject;
import com.vallavio.aberdeen.util.InternCache;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Handles sending a message that will save information to the server
 */
public class UpdateRequest extends Request 
{
	/**
	 * These are sorted sets, so duplicates collapse and the written order follows the set's
	 * ordering. deletes holds interned keys, not objects.
	 */
	private TreeSet inserts = null;
	private TreeSet updates = null;
	private TreeSet deletes = null;
	
	protected UpdateRequest(Transaction trans)
	{
		super(trans);
	}
		
	/** Schedule the specified object for insertion at the next update call 
	 * @param uid key of object to insert
	 * @exception ClassNotFoundException, BaseObjectException 
	*/
	public void addInsert (long uid) throws Exception {
		long[] uids = new long[1];
		
		uids[0] = uid;
		addInsert (uids);
	}
	
	/** Schedule the specified objects for insertion at the next update call 
	 * @param uids keys of objects to insert
	 * @exception ClassNotFoundException, BaseObjectException 
	*/
	public void addInsert (long uids[]) throws Exception {
		for (int x=0; x<uids.length; x++) {
			baseObject obj = transaction.getObject (uids[x]);
			// Only objects with status 2 are queued; others are skipped without notice. getObject
			// throws rather than return null.
			if (obj != null && obj.getStatus() == baseObject.STATUS_NEW_DATA) {
				if (inserts ==  null) {
					inserts = new TreeSet();
				}
				inserts.add (obj);
			}
		}
	}
	
	/** Schedule an object for update at the next update call for update 
	 * @param uid Key of object to update
	 * @exception BaseObjectException, ClassNotFoundException 
	*/
	public void addUpdate (long uid) throws Exception {
		long[] uids = new long[1];
		
		uids[0] = uid;
		addUpdate (uids);
	}
	
	/** Schedule objects for update at the next update call for update 
	 * @param uids Keys of objects to update
	 * @exception BaseObjectException, ClassNotFoundException 
	*/
	public void addUpdate (long uids[]) throws Exception {
		for (int x=0; x<uids.length; x++) {
			baseObject obj = transaction.getObject (uids[x]);
			if (obj != null && (obj.getStatus() == baseObject.STATUS_NEW_DATA || obj.getStatus() == baseObject.STATUS_TOUCHED)) {
				if (updates == null) {
					updates = new TreeSet();
				}
				updates.add (obj);
			}
		}	
	}
	
	/** Schedule an object for deletion at the next update call for update 
	 * @param uid Key of object to delete
	 * @exception ClassNotFoundException, BaseObjectException 
	*/
	public void addDelete (long uid) throws Exception {
		long[] uids = new long[1];
		
		uids[0] = uid;
		addDelete(uids);
	}
	
	/** Schedule objects for deletion at the next update call for update 
	 * @param uids Keys of objects to delete
	 * @exception ClassNotFoundException, BaseObjectException 
	*/
	public void addDelete (long uids[]) throws Exception {
		for (int x=0; x<uids.length; x++) {
			baseObject obj = transaction.getObject (uids[x]);
			// Objects with status 2 or 8 are never queued for deletion.
			if (obj != null && obj.getStatus() != baseObject.STATUS_NEW_DATA && obj.getStatus() != baseObject.STATUS_INCOMPLETE_LOAD) {
				if (deletes == null) {
					deletes = new TreeSet();
				}
				deletes.add (InternCache.intern(obj.getUid()));
			}
		}	
	}
	
	private void writeObjects (Message msg, Collection inObjs) throws Exception {
		java.util.Iterator treeIt = inObjs.iterator();
		baseObject crnt;
		String[] values;
		StringBuffer buf = new StringBuffer();
		// Every field, with null written as empty, is followed by this separator, so positions
		// stay aligned. For example, {"a", null, "c"} gives a, sep, sep, c, sep. Each object takes
		// one line.
		int fieldSep = 22;
		int x, valCount;
		String crntField;
		char trm = (char)fieldSep;
		
		while (treeIt.hasNext()) {
			crnt = (baseObject)treeIt.next();

			values = crnt.baseObjectClass.writeObject (crnt);
			valCount = values.length;

			for (x=0; x<valCount; x++) {
				crntField = values[x];
			
				if (crntField != null)
					buf.append (crntField);
				buf.append (trm);
			}
			msg.appendLine(buf.toString());
			buf.setLength(0);
		}
	}
	
	/**
	 * Build the Update request to send to the server
	 */
	protected void buildRequest(Message msg) {
		
		// Sections are written as Insert, then Update, then Delete, and only for sets that were
		// created. If a write fails, the trace is printed and the error is passed to the caller.
		if (inserts != null) {
			msg.appendLine("Insert");
			
			try {
				writeObjects (msg, inserts);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}
			msg.appendLine("End Insert");
		}
		
		if (updates != null) {
			msg.appendLine("Update");
			
			try {
				writeObjects (msg, updates);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}
			
			msg.appendLine("End Update");
		}
		
		if (deletes != null) {
			msg.appendLine("Delete");
			addKeysToMessage(msg, deletes);
			msg.appendLine("End Delete");
		}
		
	}

	protected void processReply(Message msg) throws Exception {
		
		Iterator treeIt = msg.listIterator();
		String line;
		while (treeIt.hasNext())  {
			line = (String)treeIt.next();
			// The expected form is "I <old>=<new>". Splitting on a space or '=' must give exactly
			// three tokens. The object found by its old key takes the new key and status 1.
			if (line.startsWith("I ")) {
				// this is an insert reply
				String[] tokens = line.split("[ =]");
				if (tokens.length != 3)
					throw new BaseObjectException("An insert reply should have 3 tokens");
				long oldkey = Key.parseKey(tokens[1]);
				long newkey = Key.parseKey(tokens[2]);
				baseObject obj = transaction.getObject(oldkey);
				if (obj != null) {
					obj.setUid(newkey);
					obj.setStatus(baseObject.STATUS_UNTOUCHED);
				}
			}
			else if (line.startsWith("U ")) {
				// this is an update reply
				// iterate through updates and change their status
				Iterator treeIt2 = updates.iterator();
				while (treeIt2.hasNext())  {
					baseObject obj = (baseObject)treeIt2.next();
					obj.setStatus(baseObject.STATUS_UNTOUCHED);
				}
			}
			else if (line.startsWith("X ")) {
				// this is an delete reply
				// remove the objects
				long key = Key.parseKey(line.substring(2));
				baseObject obj = null;
				try
				{
					obj = transaction.getObject(key);
				}
				catch (Exception ex)
				{
				}
				if (obj != null) {
					obj.baseObjectClass.removeInstance(obj);
				}
			}
		}
	}
}
