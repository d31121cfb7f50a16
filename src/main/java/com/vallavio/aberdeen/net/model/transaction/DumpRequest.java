/*
 * Gathers requests for object dumps, builds the matching Dump blocks into a transaction message,
 * and reconciles the reply with the local object cache. A request takes one of three forms: single
 * objects, one attribute's collection per object, or a whole class extent. Each form is kept in
 * its own slot per lock type, dirty or read. processReply turns every "D " line into an object.
 * For list and extent requests only, it then finds local objects the server did not send back and
 * appends an "X" line with each one's key. The add methods must run before buildRequest, and
 * processReply reads the same request sets afterwards.
 */
package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.BaseObjectClass;
import com.vallavio.aberdeen.net.model.BaseObjectException;
import com.vallavio.aberdeen.net.model.Key;
import com.vallavio.aberdeen.net.model.baseObject;
import com.vallavio.aberdeen.util.InternCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class DumpRequest extends Request {

    static final public int LOCK_TYPE_DIRTY = 0;
    static final public int LOCK_TYPE_READ = 1;
    /**
     * Sizes the per-lock-type arrays; a lockType other than 0 or 1 indexes past them and throws
     * ArrayIndexOutOfBoundsException in the add methods.
     */
    private static final int LOCK_TYPE_NUM = 2;

    // The following are quantities requested by the user,
    // stored in arrays indexed by lock type
    private TreeSet[] nodeRequests = new TreeSet[LOCK_TYPE_NUM];
    /**
     * Keyed by attribute name; each value is a sorted set of the object keys whose collection for
     * that attribute is wanted.
     */
    private HashMap[] listRequests = new HashMap[LOCK_TYPE_NUM];
    /**
     * Holds keys built from a class ID alone by the extent form of addDump.
     */
    private TreeSet[] extentRequests = new TreeSet[LOCK_TYPE_NUM];


    protected DumpRequest(Transaction parent) {
        super(parent);
    }
    
    /**
     * Resolves the class from the class ID packed into the key and rejects unknown classes, so
     * every stored key can later be mapped back to a class.
     */
    private BaseObjectClass checkKeyClass(long key) throws ClassNotFoundException {
        BaseObjectClass objCls = transaction.model.getBaseObjectClass(Key.getClassID(key));
        if (objCls == null) {
            throw new ClassNotFoundException(
                "Specified key(" + Key.toString(key) + ") does not have a corresponding BaseObjectClass"
            );
        }
        return objCls;
    }

    public void addDump(long key, int lockType) throws ClassNotFoundException {
        checkKeyClass(key);
        if (nodeRequests[lockType] == null)
               nodeRequests[lockType] = new TreeSet();
        // The TreeSet keeps keys sorted and drops a key added twice under the same lock type.
        nodeRequests[lockType].add(InternCache.intern(key));
    }

    public void addDump(long[] keys, int lockType) throws ClassNotFoundException {
        // Checks every key before storing any, so one unknown class leaves the request unchanged
        // instead of half-filled.
        for (int ii=0; ii<keys.length; ii++) {
            checkKeyClass(keys[ii]);
        }
        if (nodeRequests[lockType] == null) {
            nodeRequests[lockType] = new TreeSet();
        }
        for (int ii=0; ii<keys.length; ii++) {
            nodeRequests[lockType].add(InternCache.intern(keys[ii]));
        }

    }

    public void addDump(long key, String attr, int lockType) throws ClassNotFoundException {
        BaseObjectClass objCls = checkKeyClass(key);

        // An attribute missing from the key's class is refused here rather than sent to the
        // server.
        if (objCls.getAttribute(attr) == null) {
            throw new RuntimeException(
                "Class (" + objCls.getName() + ") does not contain attribute(" + attr + "), passed in key(" + Key.toString(key) +")"
            );
        }

        if (listRequests[lockType] == null)
            listRequests[lockType] = new HashMap();
        TreeSet ts = (TreeSet)listRequests[lockType].get(attr);
        if (ts == null) {
            ts = new TreeSet();
            listRequests[lockType].put(attr, ts);
        }
        ts.add(InternCache.intern(key));
    }

    public void addDump(long[] keys, String attr, int lockType) throws ClassNotFoundException {
        // Validates the class and the attribute for all keys first, so a failure stores none of
        // them.
        for (int ii=0; ii<keys.length; ii++) {
            BaseObjectClass objCls = checkKeyClass(keys[ii]);
            if (objCls.getAttribute(attr) == null) {
                throw new RuntimeException(
                    "Class (" + objCls.getName() + ") does not contain attribute(" + attr + "), passed in key(" + Key.toString(keys[ii]) +")"
                );
            }
        }

        if (listRequests[lockType] == null)
            listRequests[lockType] = new HashMap();
        TreeSet ts = (TreeSet)listRequests[lockType].get(attr);
        if (ts == null) {
            ts = new TreeSet();
            listRequests[lockType].put(attr, ts);
        }
        for (int ii=0; ii<keys.length; ii++) {
            ts.add(InternCache.intern(keys[ii]));
        }
    }

    public void addDump(BaseObjectClass objCls, int lockType) {
        if (extentRequests[lockType] == null)
            extentRequests[lockType] = new TreeSet();
        // Only the class ID matters in this key; processReply turns it back into the class through
        // checkKeyClass.
        extentRequests[lockType].add(InternCache.intern(Key.makeKey(0, objCls.getID(), 0)));
    }

    /**************************************************************************
    ** Protected Request Methods
    **************************************************************************/
    protected void buildRequest(Message transMessage) {
        /*
        ** Send each of the dumps for nodes
        */
        for (int ii=0; ii<LOCK_TYPE_NUM; ii++) {
            if (nodeRequests[ii] != null) {
                // The dirty slot adds DTY=Dirty, so a dirty node dump opens with Dump
                // MOD=Node;DTY=Dirty; and a read one with Dump MOD=Node;.
                transMessage.appendLine(
                    "Dump MOD=Node" + ((ii == LOCK_TYPE_DIRTY )? ";DTY=Dirty;" : ";")
                );
                addKeysToMessage(transMessage, nodeRequests[ii]);
                transMessage.appendLine("End Dump");
            }
        }
        /*
        ** Send each of the dumps for a list
        */
        for (int ii=0; ii<LOCK_TYPE_NUM; ii++) {
            if (listRequests[ii] != null) {
                for (Iterator it = listRequests[ii].entrySet().iterator();
                it.hasNext();) {
                    Map.Entry me = (Map.Entry)it.next();
                    // Writes one block per attribute; for example, a read request on attribute
                    // Items opens with Dump MOD=List;ATR=Items;.
                    transMessage.appendLine(
                        "Dump MOD=List" + (
                            (ii == LOCK_TYPE_DIRTY) ? ";DTY=Dirty;" : ";"
                        ) + "ATR=" + (String)me.getKey() + ";"
                    );
                    addKeysToMessage(transMessage, (TreeSet)me.getValue());
                    transMessage.appendLine("End Dump");
                }
            }
        }
        /*
        ** Send each of the dumps for Extents
        */
        for (int ii=0; ii<LOCK_TYPE_NUM; ii++) {
            if (extentRequests[ii] != null) {
                transMessage.appendLine(
                    "Dump MOD=Extent" + ((ii == LOCK_TYPE_DIRTY) ? ";DTY=Dirty;" : ";")
                );
                addKeysToMessage(transMessage, extentRequests[ii]);
                transMessage.appendLine("End Dump");
            }
        }
    }

    private baseObject readObject(String objDump) throws BaseObjectException {
        // The limit of -1 keeps trailing empty fields, so a record ending in the separator keeps
        // its last empty value and field positions stay aligned with the class's attributes; field
        // 0 is the key.
        String[] vals = objDump.split("\u0016", -1);
        long key = Key.parseKey(vals[0]);
        // temporarily get a reference so that its lock status can be checked
        BaseObjectClass localCls = transaction.model.getBaseObjectClass(Key.getClassID(key));
        baseObject localObj = localCls.getInstance(key);
        // Status is compared whole against STATUS_INCOMPLETE_LOAD but tested by bits for new and
        // touched; because isReadLocked is also true for new objects, new local data is always
        // kept.
        if (localObj != null) {
            int status = localObj.getStatus();
            // if the load is incomplete then the local copy
            // must be replaced.  otherwise, if it is new or touched,
            // then the local copy can be kept.  otherwise,
            // if it is read locked then the local copy can be kept
            if ((status != baseObject.STATUS_INCOMPLETE_LOAD) &&
            (
                (
                    (status & (
                        baseObject.STATUS_NEW_DATA |
                        baseObject.STATUS_TOUCHED
                    )
                ) != 0) ||
                  localObj.isReadLocked()
             ))
                return localObj;
        }
        // if we didn't return then we have to create one from the data given.
        baseObject obj = localCls.readObject(key, vals);
        // can't assume read lock - must be dirty.
        obj.setLockStatus(baseObject.LOCK_STATUS_DREADLOCK);
        // New data keeps its status so later deletion checks still skip it; anything else is
        // marked untouched because it now matches the reply.
        if (obj.getStatus() != baseObject.STATUS_NEW_DATA)
            obj.setStatus(baseObject.STATUS_UNTOUCHED);
        return obj;
    }

    /* protected void processReply(Message transMessage)
    **
    ** Function to process the reply from a Dump Request
    */
    protected void processReply(Message transMessage) throws Exception {
        String line;
        // Sorted by baseObject.compareTo, so contains in checkForDeletions matches only on equal
        // uid and equal hashCode.
        TreeSet objects = new TreeSet();
        Iterator it = transMessage.listIterator();
        while (it.hasNext()) {
            line = (String)it.next();
            if (line.startsWith("D ")) {
                try {
                    objects.add(readObject(line.substring(2)));
                }
                catch (Exception e) {
                    // A bad line is reported and skipped, so the remaining objects are still read.
                    e.printStackTrace();
                }
            }
        }

        /*
        ** Now construct the update request - need to try to generate
        ** deletions for any that truly were not sent back
        */
        TreeSet deleted = null;

        // Only list and extent requests are checked for deletions; node requests never add to
        // deleted.
        for (int ii=0; ii<LOCK_TYPE_NUM; ii++) {
            if (listRequests[ii] != null) {

                for (Iterator it1 = listRequests[ii].entrySet().iterator();
                it1.hasNext();) {
                    Map.Entry me = (Map.Entry)it1.next();
                    String attr = (String)me.getKey();

                    for (Iterator it2 = ((TreeSet)me.getValue()).iterator();
                    it2.hasNext();) {
                        Long objKey = (Long)it2.next();
                        baseObject localObj =
                            transaction.getObject(objKey);

                        // Only read-lock requests mark the collection as loaded; a dirty list dump
                        // leaves the flag as it was.
                        if (ii != DumpRequest.LOCK_TYPE_DIRTY) {
                            localObj.setAttributeCollectionLoaded(attr, true);
                        }
                        // Members of this object's collection that did not come back in the reply
                        // become candidates; deleted accumulates across every request.
                        deleted = (TreeSet)checkForDeletions(
                            localObj.getAttributeCollection(attr),
                            objects, deleted
                        );
                    }
                }
            }
        }
        for (int ii=0; ii<LOCK_TYPE_NUM; ii++) {
            if (extentRequests[ii] != null) {
                for (Iterator it1 = extentRequests[ii].iterator();
                it1.hasNext();) {
                    Long objKey = (Long)it1.next();
                    BaseObjectClass objCls = checkKeyClass(objKey.longValue());
                    // Copies the class's extent from its iterator into a set so checkForDeletions
                    // can walk it as a Collection.
                    TreeSet extent = new TreeSet();
                    for (Iterator it2 = objCls.getExtentIterator();
                    it2.hasNext();) {
                        extent.add(it2.next());
                    }

                    deleted = (TreeSet)checkForDeletions(extent, objects, deleted);
                }
            }
        }
        if (deleted != null) {
            for (Iterator it1 = deleted.iterator();
            it1.hasNext();) {
                // Each candidate is appended to the reply message as an X line carrying its key.
                transMessage.appendLine(
                    "X " + Key.toString(((baseObject)it1.next()).getUid())
                );
            }
            transaction.getUpdateRequest();
        }
    }

    /* checkForDeletions
    **
    ** Go through the collection candidates, and place all objects not in
    ** found into deleteThese and return it.  deleteThese is only created
    ** when the first deletion is found, so no object is made if there are
    ** no deletions.
    */
    private Collection checkForDeletions(Collection candidates, Collection found,
    Collection deleteThese) {
        for (Iterator it2 = candidates.iterator(); it2.hasNext();) {
            baseObject bo = (baseObject)it2.next();
            // Write-locked and new objects are never marked for deletion, so local copies locked
            // for writing or not yet on the server stay.
            if (
            !bo.isWriteLocked() && (bo.getStatus() != baseObject.STATUS_NEW_DATA)
            && !found.contains(bo)) {
                if (deleteThese == null) {
                    deleteThese = new TreeSet();
                }
                deleteThese.add(bo);
            }
        }
        return deleteThese;
    }

}
