/*
 * Tracks which attributes of a type-detail object have values and which attributes, once set, make
 * the provider switch the object to another class. An EntityProvider session fills both sets in
 * setup and refreshes them in setAttributes. With any other session the sets stay empty and
 * setAttributes just delegates.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.EntityProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class EntityTypeDetail extends BaseObject
{
	private HashSet enteredValues;
	private HashSet possibleValues;
	
	public EntityTypeDetail() {
		enteredValues = new HashSet();
		possibleValues = new HashSet();
	}
	
	protected void setup(IdeasSession session, long objectKey) {
		// The base setup runs first so objectKey is set before the provider reads it; a failure is
		// printed and leaves the sets as they were.
		super.setup(session, objectKey);
		if (session instanceof EntityProvider) {
			try {
				EntityProvider prov = (EntityProvider)this.session;
				prov.entityTypeDetailPopulatePossibleValues(
						this.objectKey, enteredValues, possibleValues);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void setAttributes(Map attrs) throws IdeasException {
		if (session instanceof EntityProvider) {
 			for (Iterator it = attrs.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				String attr = (String) entry.getKey();
				if (entry.getValue() == null) {
					if (enteredValues.contains(attr))
						enteredValues.remove(attr);
				}
				else {
					enteredValues.add(attr);
					if (possibleValues.contains(attr)) {
						EntityProvider prov = (EntityProvider)session;
						// Setting an attribute listed in possibleValues changes the object's
						// class. The new key replaces objectKey before possibleValues is refilled,
						// and super.setAttributes below sees that key.
						this.objectKey = prov.entityTypeDetailChangeClass(
								this.objectKey, enteredValues);
						prov.entityTypeDetailPopulatePossibleValues(
								this.objectKey, enteredValues, possibleValues);
					}
				}
			}
		}
		
		super.setAttributes(attrs);
	}
}
