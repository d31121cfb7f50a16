package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.BaseObjectException;
import com.vallavio.aberdeen.net.model.Key;
import com.vallavio.aberdeen.net.model.baseObject;
import com.vallavio.aberdeen.util.InternCache;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * This class is for locking attributes - a LockRequest class is generated
 * from Transactions and locks or unlocks attributes on the server.
 */
public class LockRequest extends Request
{

	///////////////////////////////////////////////////////////////////////////////
	//^DATAMEMBER	DESCRIPTION	TYPE
	// writes		List of keys to lock for write		TreeSet
	// unlocks		List of keys to unlock			TreeSet
	// demotes		List of keys to demote			TreeSet
	///////////////////////////////////////////////////////////////////////////////

	private TreeSet			writes		= null;
	private TreeSet			unlocks		= null;
	private TreeSet			demotes		= null;

	///////////////////////////////////////////////////////////////////////////////
	// Constructor(s)
	///////////////////////////////////////////////////////////////////////////////

	protected LockRequest(Transaction transaction) {
		super(transaction);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Public
	///////////////////////////////////////////////////////////////////////////////

	/**
	 * Adds a single object key to lock for writing.
	 * 
	 * @param key	The attribute's key
	 * 
	 * @throws ClassNotFoundException			Thrown if an attribute class is not found in the giver model
	 * @throws BaseObjectException			Thrown if error requesting attributes from server
	 */
	public void	addLock(long key)	throws ClassNotFoundException, BaseObjectException	{
		
		// Get Object
		baseObject	obj	= transaction.getObject(key);
		  
		// Write-lock must dump attributes if we don't already have a read-lock
		if ( !obj.isReadLocked())	transaction.getDumpRequest().addDump(key, DumpRequest.LOCK_TYPE_READ);

		// The set is created only on first use, so a null set means no "Lock Write" section is
		// sent. TreeSet keeps the keys sorted and sends a key added twice only once.
		if (writes==null)	writes	= new TreeSet();
		writes.add(InternCache.intern(key));
		
	}
		
	/**
	 *	Adds object keys to lock for writing
	 * 
	 * @param keys	The attributes' keys
	 * 
	 * @throws ClassNotFoundException			Thrown if an attribute class is not found in the giver model
	 * @throws BaseObjectException			Thrown if error requesting attributes from server
	 */
	public void	addLock(long keys[])	throws ClassNotFoundException, BaseObjectException	{
		
		// Get Object
		baseObject[]	objs	= transaction.getObjects(keys);

		// Write-lock must dump attributes if we don't already have a read-lock
		for (int i=0; i<objs.length; i++)	{
			// Dumps are requested by each object's own uid, for those not already read-locked.
			baseObject	obj	= objs[i];
			if ( !obj.isReadLocked())	transaction.getDumpRequest().addDump(obj.getUid(), DumpRequest.LOCK_TYPE_READ);
		}

		// Keys are stored only after every object has been fetched, so an exception from
		// getObjects leaves the write set unchanged.
		if (writes==null)	writes	= new TreeSet();
		for (int i=0; i<keys.length; i++)
			writes.add(InternCache.intern(keys[i]));
			
	}

	/**
	 * Adds an object key to unlock
	 * 
	 * @param key	The attribute's key
	 * 
	 * @throws ClassNotFoundException			Thrown if an attribute class is not found in the giver model
	 * @throws BaseObjectException			Thrown if error requesting attributes from server
	 */
	public void	addUnlock(long key)	throws ClassNotFoundException, BaseObjectException	{
  
		// Keys already unlocked are skipped, so the unlock set can stay null and no Unlock section
		// is sent.
		if ( !transaction.getObject(key).isUnLocked())	{

			if (unlocks==null)	unlocks	= new TreeSet();
			unlocks.add(InternCache.intern(key));			

		}		

	}
		
	/**
	 * Adds object keys to unlock
	 * 
	 * @param keys	The attributes' keys
	 * 
	 * @throws ClassNotFoundException			Thrown if an attribute class is not found in the giver model
	 * @throws BaseObjectException			Thrown if error requesting attributes from server
	 */
	public void	addUnlock(long keys[])	throws ClassNotFoundException, BaseObjectException	{
		
		// Get Object
		baseObject[]	objs	= transaction.getObjects(keys);

		// Only add the objects that are not already unlocked
		for (int i=0; i<objs.length; i++)		
			if ( !objs[i].isUnLocked())	{

				if (unlocks==null)	unlocks	= new TreeSet();
				// This relies on objs[i] being the object for keys[i].
				unlocks.add(InternCache.intern(keys[i]));			

			}
			
	}

	/**
	 * Adds an object key to demote
	 * 
	 * @param key	The attribute's key
	 * 
	 * @throws ClassNotFoundException						Thrown if an attribute class is not found in the giver model
	 * @throws BaseObjectException	Thrown if attributes is not write or read/write locked
	 */
	public void	addDemote(long key)	throws ClassNotFoundException, BaseObjectException	{
		if ( transaction.getObject(key).isUnLocked())
			throw	new BaseObjectException("Object("+Key.toString(key)+") does not have a read/write locked!");

		// The state check comes before the set is touched, so a throw leaves the demote set as it
		// was.
		if (demotes==null)	demotes	= new TreeSet();
		demotes.add(InternCache.intern(key));			
	}
	  
	/**
	 * Adds object keys to demote
	 *
	 * @param keys	The attributes' keys
	 *
	 * @throws ClassNotFoundException						Thrown if an attribute class is not found in the giver model
	 * @throws BaseObjectException	Thrown if attributes is not write or read/write locked
	 */
	public void	addDemote(long keys[])	throws ClassNotFoundException, BaseObjectException	{
		// Get Object
		baseObject[]	objs	= transaction.getObjects(keys);
		  
		// Go through checking the lock state of each object
		for (int i=0; i<objs.length; i++)		
			if ( objs[i].isUnLocked())
				throw	new BaseObjectException("Object("+Key.toString(keys[i])+") does not have a read/write locked!");

		// Every key is checked before any is added, so one failing key means none of the array is
		// added.
		if (demotes==null)	demotes	= new TreeSet();

		for (int i=0; i<keys.length; i++)			
			demotes.add(InternCache.intern(keys[i]));		
	}

	///////////////////////////////////////////////////////////////////////////////
	// Protected
	///////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void buildRequest(Message message) {
		
		// Sections go out in a fixed order (write locks, then removals, then demotions), each only
		// when its set exists.
		if (writes!=null)	{
			message.appendLine("Lock Write");
			addKeysToMessage(message,writes);			
			message.appendLine("End Lock");
		}
		if (unlocks!=null)	{
			message.appendLine("Unlock MOD=Remove;");
			addKeysToMessage(message,unlocks);			
			message.appendLine("End Unlock");
		}
		if (demotes!=null)	{
			// A demotion uses the same Unlock block as a removal, differing only in MOD.
			message.appendLine("Unlock MOD=Demote;");
			addKeysToMessage(message, demotes);
			message.appendLine("End Unlock");
		}
	}
	
	@Override
	protected void	processReply(Message message)	{
		
		Iterator	iter	= message.listIterator();
		
		// Only lines starting with "L " are handled; all others are ignored. The expected form is
		// "L <key> <lock> <owner>", split on a space or tab.
		while (iter.hasNext())	{
			String	line	= (String) iter.next();
			if (line.startsWith("L ")) {
				// Lock message received for request
	
				String[]	tokens	= line.split("[ \t]");
  
				// Sanity check
				if (tokens.length != 4)	throw	new RuntimeException("A locking reply should have 4 tokens");
  	
				long			attribKey	= Key.parseKey(tokens[1]);
				// The local instance is found through the class ID carried in the key.
				baseObject	attrib	= transaction.model.getBaseObjectClass(Key.getClassID(attribKey)).getInstance(attribKey);
				
				// An owner token starting with 'O' means this client holds the lock. Any other
				// value is treated as someone else's lock.
				boolean		owned		= (tokens[3].charAt(0)=='O');
				
				// Bits used here: 1|4 mark our read lock, 2 our write lock, 8 a foreign read and
				// 0x10 a foreign write. An unknown lock letter leaves the flags unchanged.
				int		lockFlags = attrib.getLockStatus();
				if (owned)	{
					switch(tokens[2].charAt(0))		{	// Which lock?
						case 'R':	{	// Read
							// Set read flags, clear the foreign reading flag
							lockFlags	= (lockFlags | 5) & ~8;
							break;
						}
						case 'W':	{	// Write
							// Set read/write flags, clear the foreign writing flag
							lockFlags	= (lockFlags | 7) & ~0x10;
							break;
						}
						case 'U':	{
							// Unlock the attribute by clearing all flags
							lockFlags	= 0;
							break;
						}
						case 'D':	{	// Demote from write to read
							// A demote sets the flags to exactly 1 or 0, which also drops any
							// foreign-lock bits.
							if ((lockFlags & 2)==2)	lockFlags	= 1;
							// Otherwise lock is clear
							else lockFlags	= 0;
							
							break;
						}
					}
				} else {
					// The attribute's local instance is not the locker's
					// Simply set the reading or writing flags
					switch(tokens[2].charAt(0))		{	// Which lock?
						// For locks held elsewhere only 'R' and 'W' change anything. 'U' and 'D'
						// leave the flags as they are.
						case 'R':	{	// Read
							// Set flag
							lockFlags	= lockFlags | 8;
							break;
						}
						case 'W':	{	// Write
							// Set Flag
							lockFlags	= lockFlags | 0x10;
							break;
						}
					}
				}

				// Save the lock flags
				attrib.setLockStatus(lockFlags);
			} // end its a lock reply
		} // end while more lines
	}
}
