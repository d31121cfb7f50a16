package com.vallavio.aberdeen.interop.ideas.sdk.providers.java;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.net.model.BaseObjectClass;
import com.vallavio.aberdeen.net.model.BaseObjectModel;
import com.vallavio.aberdeen.net.model.Key;
import com.vallavio.aberdeen.net.model.baseObject;
import com.vallavio.aberdeen.net.model.transaction.Transaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Breadth-first walk from the roots. For each object, it follows only the attributes listed for
 * its class in walk.
 */
public class ObjectWalker {
	
	private BaseObjectModel model = null;
	private Map walk = null;
	/**
	 * 2 locks the results after the walk and -1 unlocks them. A positive value requests
	 * read-locked data, and 0 or -1 loads without locks.
	 */
	private int lock_type = 0;
	private TreeSet frontier = new TreeSet();
	private TreeSet results = new TreeSet();
	private boolean debug = false;
	
	protected ObjectWalker(BaseObjectModel model, Map walk, Collection roots, int lock_type) {
		this.model=model;
		this.walk=walk;
		this.lock_type=lock_type;
		// Roots must be mutually comparable baseObjects, because TreeSet orders its elements.
		frontier.addAll(roots);
		debug = Boolean.getBoolean("com.vallavio.aberdeen.debug");
	}
	
	public Collection walk() throws IdeasException {
		doWalk();
		
		// Lock or unlock is sent once for the whole result set. Unlock failures are only printed;
		// lock failures are thrown.
		if( lock_type == 2 ) {
			try {
				doLock();
			} catch (RuntimeException ex) {
				throw new IdeasException("Unable to lock walk results", ex);
			}
		} else if ( lock_type == -1 ) {
			doUnlock();
		}
		
		return getResults();
	}
	
	private void doLock() {
		try {
            Transaction t = new Transaction(model);
            t.getLockRequest().addLock(JavaIdeasSession.objectsToKeys(results));

			t.sendTransaction();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	private void doUnlock() {
		try {
			Transaction t = new Transaction(model);
			t.getLockRequest().addUnlock(JavaIdeasSession.objectsToKeys(results));
			t.sendTransaction();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void doWalk() throws IdeasException {
		try {
			// we have roots as our base frontier
			TreeSet new_frontier = new TreeSet();
			
			// Each round first batches every needed load into one transaction, then follows
			// references. The second pass relies on the data loaded by the first.
			while( frontier.size() > 0 ) {
				// first load all of the collections for each object
                Transaction t = null;
				
				for( Iterator objIter = frontier.iterator(); objIter.hasNext(); ) {
					baseObject o = (baseObject)objIter.next();
					
					// find the walk for this class
					String [] attrs = (String[])walk.get(o.baseObjectClass);
					if( attrs != null ) {
						for( int i = 0; i < attrs.length; i++ ) {
							// find the attribute type for this attribute
							Class typeClass = o.baseObjectClass.getAttribute(attrs[i]).getTypeClass();
							if( typeClass == baseObject.class ) {
								// just load into this object
								// check if we have the object we want in memory
								Long bo = (Long)o.getAttribute(attrs[i]);
								if (bo != null) {
                                    // and import it...
                                    long uid = bo.longValue();
                                    BaseObjectClass boc = model.getBaseObjectClass(Key.getClassID(uid));
                                    if (boc!=null) {
								        baseObject gotOne = boc.getInstance(uid);								    
								        
								        // Reloads when the object is not in memory, or when
								        // locking is requested and the object lacks a read lock.
								        if( gotOne == null || ( lock_type > 0 && ! gotOne.isReadLocked() ) ) {
								            if( t == null ) {
								            	t = new Transaction(model);
								            }
                                                
								            // Mode 1 only when lock_type is positive.
								            t.getDumpRequest().addDump(uid, (lock_type == 0 || lock_type == -1)?0:1);
								        }
							        } // only do it if the class is loaded...
								} // only do it if the object is found...
							} else if( typeClass == Vector.class ) {
								// only load this collection if we have the object loaded
								if( ! o.isAttributeCollectionLoaded(attrs[i]) 
								    || (
											lock_type > 0
											&&
											! JavaIdeasSession.collectionHasLockType(o.getAttributeCollectionIterator(attrs[i]), 1)
									   )
								   ) 
								{
									if( t == null ) {
										t = new Transaction(model);
									}
									
									// Loads the collection when it is missing, or when locking is
									// wanted and collectionHasLockType does not report lock type
									// 1.
									t.getDumpRequest().addDump(o.getUid(), attrs[i], (lock_type == 0 || lock_type == -1)?0:1);
								}
							}
						}
					}
				} // load all items in the frontier
				
				// send the transaction to make sure we have everything
				if( t != null ) {
					t.sendTransaction();
				}
				
				// now iterate across the frontier to build the next one
				for( Iterator objIter = frontier.iterator(); objIter.hasNext(); ) {
					baseObject o = (baseObject)objIter.next();
					
					// find the walk for this class
					String [] attrs = (String[])walk.get(o.baseObjectClass);
					if( attrs != null ) {
						for( int i = 0; i < attrs.length; i++ ) {
							// find the attribute type for this attribute
							Class typeClass = o.baseObjectClass.getAttribute(attrs[i]).getTypeClass();
							if( typeClass == baseObject.class ) {
								// add if not already in the results
								Long bo = (Long)o.getAttribute(attrs[i]);
								if (bo != null) {
								    long uid = bo.longValue();
								    BaseObjectClass boc = model.getBaseObjectClass(Key.getClassID(uid));
								    if (boc!=null) {
									baseObject gotOne = boc.getInstance(uid);
									    // we have to have this object in memory
									    new_frontier.add(gotOne);
									    if( debug ) {
										    System.out.println(
										    	o.baseObjectClass.getName()+"("+o.getUid()+")->("+attrs[i]+")->"
										    );
										    System.out.println(
										    	"    "+gotOne.baseObjectClass.getName()+"("+gotOne.getUid()+")"
										    );
									    }
								    }
                                } // the objectClass associated with the object must be loaded...
							} else if( typeClass == Vector.class ) {
								// add all objects referenced in this collection to the frontier
								Collection coll = o.getAttributeCollection(attrs[i]);
								new_frontier.addAll(coll);
								if( debug ) {
									System.out.println(
										o.baseObjectClass.getName()+"("+o.getUid()+")->("+attrs[i]+")->"
									);
									for( Iterator iter = coll.iterator(); iter.hasNext(); ) {
										baseObject cobj = (baseObject)iter.next();
										System.out.println(
											"    "+cobj.baseObjectClass.getName()+"("+cobj.getUid()+")"
										);
									}
								}
							}
						}
					}
				}
				
				// make sure we only process those this class walks that we haven't
				// processed already
				new_frontier.removeAll(results);
				
				// add the ones we just processed to the results
				results.addAll(frontier);
				
				// replace the frontier with the new frontier
				TreeSet tmp = frontier;
				// Swaps the sets so the old frontier is reused, cleared, for the next round.
				frontier = new_frontier;
				new_frontier = tmp;
				new_frontier.clear();
			}
		} catch (Exception ex) {
			// Any failure, including unknown attributes, ends the walk, and results keeps what was
			// gathered so far.
			throw new IdeasException("Unknown execption while performing walk",ex);
		}
	}
	
	/**
	 * This is the live set, not a copy.
	 */
	public Collection getResults() {
		return results;
	}
}
