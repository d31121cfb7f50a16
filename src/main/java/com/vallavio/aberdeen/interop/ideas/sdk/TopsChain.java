package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>
 * TopsChain is a client tool to associate tops to a TopsObject. It is not
 * part of ideas, but a client side tool to help manage the several step process
 * </p>
 * 
 * 
 */
public class TopsChain extends BaseObject {

	/**
	 * Insertion order is kept, and the same key can be added more than once.
	 */
	private Collection keyChain = new LinkedList();

	/**
	 * <p>
	 * constructor
	 * </p>
	 * 
	 * @param session
	 *            the Session for this object.
	 */
	public TopsChain(IdeasSession session) {
		// Key 0, because the chain is a client-side helper, not a stored object.
		setup(session, 0L);
	}

	/**
	 * <p>
	 * add a Tops object key to the chain.
	 * </p>
	 * @param key
	 *            the key of the tops
	 */
	public void addObject(long key) {
		keyChain.add(new Long(key));
	}

	/**
	 * <p>
	 * get IDEAS object type.
	 * </p>
	 */
	public String getType() {
		return "topsChain";
	}

	/**
	 * <p>
	 * get the tops chain as a collection of SDK wrapper objects
	 * </p>
	 * @return a Collection of BaseObject (TopsObjects)
	 */
	public Collection getChain() {
		Collection chain = new ArrayList();
		Iterator it = keyChain.iterator();
		while (it.hasNext()) {
			try {
				// Unresolvable keys are printed and skipped, and each call returns a new
				// collection.
				chain.add(BaseObject.newInstance(session,((Long)it.next()).longValue()));
			} catch (IdeasException ie) {
				ie.printStackTrace();
			}
		}
		return chain;
	}
}
