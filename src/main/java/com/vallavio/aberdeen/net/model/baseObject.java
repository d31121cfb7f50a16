package com.vallavio.aberdeen.net.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**************************************************************************
**
** Base object for connectivity to the database through the model
**
**************************************************************************/
public class baseObject implements Comparable {

    /*********************************************************************
    **  Locking, Status & Field ID constants
    *********************************************************************/
    static final public int STATUS_UNKNOWN = 0x0000;
    /**
     * Shares the value 0 with STATUS_UNKNOWN, so getStatus() cannot tell the two apart.
     */
    static final public int STATUS_NO_KEY_SUPPLIED    = 0x0000;
    static final public int STATUS_UNTOUCHED          = 0x0001;
    static final public int STATUS_NEW_DATA           = 0x0002;
    static final public int STATUS_TOUCHED            = 0x0004;
    static final public int STATUS_INCOMPLETE_LOAD    = 0x0008;
    static final public int STATUS_DELETED            = 0x0010;
    static final public int STATUS_TRANSFERRED        = 0x0020;  // Out of my hands...

    /**
     * Lock states are bit flags: isReadLocked() tests bit 0x0001 and isWriteLocked() tests bit
     * 0x0002.
     */
    static final public int LOCK_STATUS_NOLOCK            = 0x0000;
    static final public int LOCK_STATUS_READLOCK          = 0x0001;
    static final public int LOCK_STATUS_WRITELOCK         = 0x0002;
    static final public int LOCK_STATUS_DREADLOCK         = 0x0004;
    static final public int LOCK_STATUS_READLOCKFAIL      = 0x0008;
    static final public int LOCK_STATUS_WRITELOCKFAIL     = 0x0010;

    protected int lockStatus;                      // Locking status
    protected int status;                              // Baseobject status

    /*********************************************************************
    **  Object type (Class name), Key, & data areas / attributes
    *********************************************************************/
    private long uid;
    public BaseObjectClass baseObjectClass;
    protected Object[] values = null;

    /*********************************************************************
    **  Constructors
    *********************************************************************/

    /* baseObject(BaseObjectClass baseObjectClass)
    **
    ** Normal constructor for a new baseObject instance in the cache.  This
    ** will create a new key for the baseObject, and assign a temporary
    ** status to it.
    */
    public baseObject(BaseObjectClass bc) {
        setClass(bc);
        // The key goes through setAttribute rather than the field, so uid is set and the object is
        // registered in the class's instances map under it.
        setAttribute("Num", new Long(bc.getNextClientKey()));
        // Must follow setAttribute, whose last step would otherwise leave the status as
        // STATUS_TOUCHED.
        status = STATUS_NEW_DATA;
    }

    /* baseObject(BaseObjectClass baseObjectClass, long key)
    **
    ** Constructor for a baseObject with a given key.  Keys from the client
    ** site (site id 3) are treated as new data.
    */
    public baseObject(BaseObjectClass bc, long key) {
        setClass(bc);
        setAttribute("Num", new Long(key));
        // Status is assigned after setAttribute for the same reason as in the other constructor.
        if (Key.getSiteID(key) == Key.SITE_CLIENT) {
            status = STATUS_NEW_DATA;        // These ARE New data...
        }
        else {
            status = STATUS_UNTOUCHED;   // Not new data
        }
    }

    /* private void setClass(BaseObjectClass baseObjectClass)
    **
    ** Called from constructors to set up the data array and the pointer 
    ** to the BaseObjectClass
    */
    private void setClass(BaseObjectClass bc) {
        // Setup the class variables
        baseObjectClass = bc;
        // One slot per attribute, addressed by getIndex. For a set attribute the slot holds only
        // its loaded flag, a Boolean; the members live in the owning class's AttributeIndex.
        values = new Object[bc.sortedAttributes.size()];
    }
    
    /*********************************************************************
    **
    ** Normal Methods
    **
    *********************************************************************/

    /* long getUid()
    **
    ** Standard get method to return baseObject Key
    */
    public long getUid() {
        // Mirrors the "Num" attribute; it changes only inside setAttribute.
        return uid;
    }

    /* void setUid(long newUid)
    **
    ** Standard 'dangerous' set method to set baseObject Key
    */
    public void setUid(long newUid) {
        // Goes through setAttribute so the instances map and every key-based index are re-keyed as
        // well.
        setAttribute("Num", new Long(newUid));
    }

    /* Object getAttribute(String attrName)
    **
    ** Function to return the contained data object for the BaseObjectAttribute
    ** named by attrName.  For an attribute representing a set, the collection
    ** of contained objects is returned.
    */
    public Object getAttribute(String name) {
        // Unlike the methods below, ba is not checked for null, so name must be an attribute of
        // this class.
        BaseObjectAttribute ba = baseObjectClass.getAttribute(name);
        // Set attributes are not held in values; their members are looked up in the index by this
        // object.
        if (ba.type == Vector.class) {
            AttributeIndex attrIndex =
                ba.owner.getIndex(ba);
            return attrIndex.getCollectionForObject(this);
        }
         
        return values[ba.getIndex(baseObjectClass)];
    }

    /* Iterator getAttributeCollectionIterator(String attrName)
    **
    ** Function to return an iterator over the contained baseObjects in a
    ** BaseObjectAttribute that represents a Set.  Throws a null pointer
    ** exception if the attribute does not exist or does not represent a set.
    */
    public Iterator getAttributeCollectionIterator(String name) {
        BaseObjectAttribute ba = baseObjectClass.getAttribute(name);
        if (ba != null) {
            if (ba.type == Vector.class) {
                AttributeIndex attrIndex =
                    ba.owner.getIndex(ba);
                return attrIndex.getIteratorForObject(this);
            }
            else
                throw (
                    new NullPointerException("Attribute does not represent a set")
                );
        }
        throw (new NullPointerException("Attribute does not exist"));
    }

    /* Collection getAttributeCollection(String attrName)
    **
    ** Function to return an interface on the collection contained by the attribute.
    ** Throws a null pointer exception if the specified attrName is not a valid
    ** collection attribute.
    **
    ** NOTE!  WARNING!  DANGER!
    **
    ** Should only return to non-critical functions that also include mechanisims
    ** for knowing that they do not happen when a cook is in progress...
    */
    public Collection getAttributeCollection(String name) {
        BaseObjectAttribute ba = baseObjectClass.getAttribute(name);
        if (ba != null) {
            if (ba.type == Vector.class) {
                AttributeIndex attrIndex =
                    ba.owner.getIndex(ba);
                return attrIndex.getCollectionForObject(this);
            }
            else
                throw (
                    new NullPointerException("Attribute does not represent a set")
                );
        }
        throw (new NullPointerException("Attribute does not exist"));
    }

    /* boolean isAttributeCollectionLoaded(String)
    **
    ** Method to return the loaded state of a collection
    */
    public boolean isAttributeCollectionLoaded(String name) {
        BaseObjectAttribute ba = baseObjectClass.getAttribute(name);
        if (ba != null) {
            if (ba.type == Vector.class) {
                Boolean bool =
                        (Boolean)values[ba.getIndex(baseObjectClass)];
                // A flag that was never set counts as not loaded.
                if (bool == null) {
                    return false;
                }
                return (bool.booleanValue());
            }
            else
                throw (
                    new NullPointerException("Attribute does not represent a set")
                );
        }
        throw (new NullPointerException("Attribute does not exist"));
    }

    /* void setAttributeCollectionLoaded(String, boolean)
    **
    ** Method to set the loaded state of a collection attribute.  If the
    ** attribute is not a collection, or the name supplied does not represent
    ** a valid attribute, it will throw a null pointer exception
    */
    public void setAttributeCollectionLoaded(String name, boolean state) {
        BaseObjectAttribute ba = baseObjectClass.getAttribute(name);
        if (ba != null) {
            if (ba.type == Vector.class) {
                values[ba.getIndex(baseObjectClass)] = new Boolean(state);
            }
            else
                throw (
                    new NullPointerException("Attribute does not represent a set")
                );
        }
        else
            throw (new NullPointerException("Attribute does not exist"));
    }

    /* void setAttribute(String name, Object obj)
    **
    ** Function to set the contained data object for the BaseObjectAttribute
    ** named by name.
    */
    public void setAttribute(String name, Object obj) {
        BaseObjectAttribute ba = baseObjectClass.getAttribute(name);
        if (ba.type == Vector.class) {
            throw (new NullPointerException("Cannot set a BaseObjectAttribute representing a set"));
        }
         
        // The previous value is kept so that a direct reciprocal link to the old target can be
        // cleared below.
        Object old = values[ba.getIndex(baseObjectClass)];
        values[ba.getIndex(baseObjectClass)] = obj;

        if (name.equals("Num")) {
            // special case for the set of keys - this is an update to the reverse mapping from
            // key to object instance
            baseObjectClass.instances.remove(new Long(uid));
            // For "Num", obj must be a Long; anything else fails here.
            uid = ((Long)obj).longValue();
            baseObjectClass.instances.put(obj, this);
            // This has just updated the key - now we need to recalculate the hashcodes of all
            // collections that match on key value, so that they maintain a coherent data structure
            for (Iterator ii = baseObjectClass.attributes.values().iterator();
            ii.hasNext();) {
                BaseObjectAttribute ba1 = (BaseObjectAttribute)ii.next();
                // Indexes over references to this object and over set members hash on key values,
                // so each must be refreshed after the key changes.
                if (ba1.type == baseObject.class) {
                    if (values[ba1.getIndex(baseObjectClass)] != null) {
                        AttributeIndex attrIndex =
                            ba1.owner.getIndex(ba1.rrecipAttr);
                        if (attrIndex != null) {
                            attrIndex.updateValue(this);
                        }
                    }
                }
                else if (ba1.type == Vector.class) {
                    AttributeIndex attrIndex =
                            ba1.owner.getIndex(ba1);
                    for (Iterator ii1 = attrIndex.getCollectionForObject(this).iterator();
                    ii1.hasNext();) {
                        baseObject contained = (baseObject)ii1.next();
                        attrIndex.updateValue(contained);
                    }
                }
            }
        }
        
        // For a reference, either the reciprocal attribute's index is refreshed, or, for a link
        // with no index, both ends are written directly.
        if (ba.type == baseObject.class) {
            AttributeIndex attrIndex =
                ba.owner.getIndex(ba.rrecipAttr);
            if (attrIndex != null) {
                attrIndex.updateValue(this);
            }
            else if (ba.isLink) {
                // must update reciprocal link directly
                if (old != null) {
                    long oldKey = ((Long)old).longValue();
                    // A key of 0 means no object is referenced.
                    if (oldKey != 0) {
                        BaseObjectClass oldobjCls = baseObjectClass.getModel().getBaseObjectClass(Key.getClassID(oldKey));
                        baseObject oldobj = oldobjCls.getInstance(oldKey);
                        if (oldobj != null) {
                            // Written straight into values, bypassing setAttribute, so the other
                            // object's status is not changed and the update does not recurse.
                            oldobj.values[ba.rrecipAttr.getIndex(oldobjCls)] = new Long(0);
                        }
                    }
                }
                if (obj != null) {
                    long newKey = ((Long)obj).longValue();
                    if (newKey != 0) {
                        BaseObjectClass newobjCls = baseObjectClass.getModel().getBaseObjectClass(Key.getClassID(newKey));
                        baseObject newobj = newobjCls.getInstance(newKey);
                        if (newobj != null) {
                            newobj.values[ba.rrecipAttr.getIndex(newobjCls)] = new Long(uid);
                        }
                    }
                }
            }
        }
        
        // New objects stay STATUS_NEW_DATA. Any other status, including STATUS_INCOMPLETE_LOAD,
        // becomes STATUS_TOUCHED, even for a key change.
        if (status != STATUS_NEW_DATA) {
            status = STATUS_TOUCHED;
        }
    }
    
    /**
     * References are cleared first, which also clears reciprocal links. Then each set member's
     * back-reference is nulled. The status of this object becomes STATUS_TOUCHED unless it is new;
     * STATUS_DELETED is not set here.
     */
    protected void delete() {
        // bang all the objects
        for (Iterator ii = baseObjectClass.attributes.values().iterator();
        ii.hasNext();) {
            BaseObjectAttribute ba = (BaseObjectAttribute)ii.next();
            if (ba.type == baseObject.class) {
                setAttribute(ba.name, null);
            }
        }
        
        // bang all the Vectors
        for (Iterator ii = baseObjectClass.attributes.values().iterator();
        ii.hasNext();) {
            BaseObjectAttribute ba = (BaseObjectAttribute)ii.next();
            if (ba.type == Vector.class) {
                for (Iterator ii1 = getAttributeCollection(ba.name).iterator();
                ii1.hasNext();) {
                    ((baseObject)ii1.next()).setAttribute(ba.rrecipAttr.name, null);
                }
            }
        }
    }
    
    /* int getStatus()
    **
    ** Function to return the status of this object.
    */
    public int getStatus() {
        return (status);
    }

    /* void setStatus(int status)
    **
    ** used to manage the status of the object
    */
    public void setStatus(int s) {
        status = s;
    }

    /* int getLockStatus()
    **
    ** Function to return the current locking status of this object as seen by 
    ** the client.
    */
    public int getLockStatus() {
        return lockStatus;
    }
    
    /* void setLockStatus(int)
    **
    ** used to manage the lock status of the object
    */
    public void setLockStatus(int s) {
        lockStatus = s;
    }

    /* boolean isUnLocked()
    **
    ** Method to inform client if the Locking status on the object is
    ** UnLocked.
    */
    public boolean isUnLocked() { return ((lockStatus == 0));}

    /* boolean isReadLocked()
    **
    ** Method to inform client if the Locking status on the object is
    ** Readlocked.  Note that this method returns true if the object is new
    ** since new objects always result in a lock.  Therefore you don't need
    ** to check status when using this
    */
    public boolean isReadLocked() { 
        // New objects count as read locked whatever their lock bits are.
        return (
            ((lockStatus&1) == 1) ||
            (status == baseObject.STATUS_NEW_DATA)
        );
    }

    /* boolean isWriteLocked()
    **
    ** Method to inform client if the Locking status on the object is
    ** Writelocked
    */
    public boolean isWriteLocked() { 
        // New objects count as write locked whatever their lock bits are.
        return (
            ((lockStatus&2)==2) || 
            (status == baseObject.STATUS_NEW_DATA)
        ); 
    }

    /*******************************************************************
    ** Interface Methods
    ********************************************************************/

    /* public int compareTo(Object o)
    **
    ** Provides compareTo function to result in position in ascending uid
    ** order.
    */
    public int compareTo(Object o) {
        // Orders by uid; objects with equal uids are ordered by hashCode.
        int ii = (uid < ((baseObject)o).uid ? -1 : (uid == ((baseObject)o).uid ? 0 : 1));
        return (ii == 0 ? hashCode() - o.hashCode() : ii);
    }

    /* public String toString()
    **
    ** Method to allow printing of baseObject keys in a human readable
    ** (sortof) way.
    */
    public String toString() {
        return Key.toString(uid) + "(" + baseObjectClass.getName() + ")";
    }
}
