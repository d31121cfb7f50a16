package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>
 * TargetChain is a client tool to associate targets to a TargetObject. It is not
 * part of ideas, but a client side tool to help manage the several step process
 * </p>
 * 
 * 
 * 
 */
public class TargetChain extends BaseObject {

	/**
	 * Keys are kept in insertion order, and duplicates are not removed.
	 */
	private Collection keyChain = new LinkedList();

	/**
	 * <p>
	 * constructor
	 * </p>
	 * 
	 * 
	 * 
	 * @param session
	 *            the Session for this object.
	 * 
	 * 
	 * 
	 */
	public TargetChain(IdeasSession session) {
		// Key 0, because the chain is a client-side helper with no stored object of its own.
		setup(session, 0L);
	}

	/**
	 * <p>
	 * add a target object key to the chain.
	 * </p>
	 * 
	 * 
	 * 
	 * @param key
	 *            the key of the target object
	 * 
	 * 
	 * 
	 */
	public void addObject(long key) {
		keyChain.add(new Long(key));
	}

	/**
	 * <p>
	 * get IDEAS object type.
	 * </p>
	 * 
	 * 
	 */
	public String getType() {
		return "targetChain";
	}

	/**
	 * <p>
	 * get the target chain as a collection of SDK wrapper objects
	 * </p>
	 * 
	 * 
	 * 
	 * @return a Collection of BaseObject (TargetObjects)
	 * 
	 * 
	 * 
	 */
	public Collection getChain() {
		Collection chain = new ArrayList();
		Iterator it = keyChain.iterator();
		while (it.hasNext()) {
			try {
				// A key that cannot be resolved is printed and skipped, so the result can be
				// shorter than the key list. Each call builds a new collection.
				chain.add(BaseObject.newInstance(session, ((Long) it.next()).longValue()));
			} catch (IdeasException ie) {
				ie.printStackTrace();
			}
		}
		return chain;
	}
}
