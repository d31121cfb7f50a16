/*
 * MapItem for IDEAS objects. load takes one BaseObject or a collection of them, opens any that are
 * closed, and passes them to complete. complete keeps only objects whose type matches this item's
 * type name, storing them both as the item's objects and as its key.
 */
package com.vallavio.aberdeen.interop.ideas;

import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class IdeasMapItem extends MapItem {
    /**
     * 
     * @param type
     * @param source
     */
    public IdeasMapItem(MapItemType type, DataSource source) {
        super(type, source);
    }
    
    /**
     * Opens the given objects where needed and completes the item with them.
     * @param key a BaseObject or a Collection of BaseObjects
     * @throws MapContextException
     * @see com.vallavio.aberdeen.interop.context.MapItem#load(java.lang.Object)
     */
    public void load(Object key) throws MapContextException {
        Object repositoryKey = null;
        Collection repositoryKeys;
        // A single key is wrapped in a one-element Vector so both forms take the same path; every
        // element must be a BaseObject.
        if (key instanceof Collection) {
            repositoryKeys = (Collection) key;
        } else {
            repositoryKeys = new Vector(1);
            repositoryKeys.add(key);
        }
        Iterator iter = repositoryKeys.iterator();
        while (iter.hasNext()) {
            BaseObject baseObject = (BaseObject)iter.next();
            // Only closed objects are opened; objects that are already open are left as they are.
            if (!baseObject.isOpen()) {
                baseObject.open(false);
            }
        }
        this.complete(repositoryKeys);
    }
    
    /**
     * Collects the objects whose type matches this item's type as key and objects.
     * @param objects
     * @throws MapContextException
     * @see com.vallavio.aberdeen.interop.context.MapItem#complete(java.util.Collection)
     */
    public void complete(Collection objects) throws MapContextException {
        // Reset first, so each call replaces earlier results rather than adding to them.
        this.key = null;
        this.objects = new Vector();
        Iterator iter;
        iter = objects.iterator();
        while (iter.hasNext()) {
            BaseObject baseObject = (BaseObject)iter.next();
            String baseObjectType = baseObject.getType();
            if (this.type.getName().equals(baseObjectType)) {
                // The key is a single BaseObject when one object matches and a Vector when several
                // match. For example, for a "wellbore" item given well, wellbore and wellbore, the
                // key is a Vector of the two wellbores, and objects holds the same two.
                if (this.key == null) {
                    this.key = baseObject;
                } else {
                    if (!(this.key instanceof Collection)) {
                        Collection keys = new Vector(2);
                        keys.add(this.key);
                        this.key = keys;
                    }
                    ((Collection)this.key).add(baseObject);
                }
                this.objects.add(baseObject);
            }
        }
    }
}
