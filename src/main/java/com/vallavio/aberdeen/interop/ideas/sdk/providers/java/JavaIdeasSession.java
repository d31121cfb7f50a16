package com.vallavio.aberdeen.interop.ideas.sdk.providers.java;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.DataObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.Walks;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.EntityProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.OperatorProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WellpathProvider;
import com.vallavio.aberdeen.math.GeomlibMath;
import com.vallavio.aberdeen.math.InterpStation;
import com.vallavio.aberdeen.net.ServerConnection;
import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.BaseObjectAttribute;
import com.vallavio.aberdeen.net.model.BaseObjectClass;
import com.vallavio.aberdeen.net.model.BaseObjectModel;
import com.vallavio.aberdeen.net.model.Key;
import com.vallavio.aberdeen.net.model.baseObject;
import com.vallavio.aberdeen.net.model.transaction.ConnectionInfo;
import com.vallavio.aberdeen.net.model.transaction.MenuRequest;
import com.vallavio.aberdeen.net.model.transaction.Transaction;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public final class JavaIdeasSession
	extends IdeasSession
    implements BaseObjectProvider,
			   IdeasKeyProvider,
			   MenuProvider,
			   OperatorProvider,
                           WalkProvider,
                           PositionProvider,
                           EntityProvider,
                           WellpathProvider {
    /*
     * Description of the SDK.
     */
    private final static String APPLICATION_KEY         = "APP_KEY_PLACEHOLDER";
    private final static String APPLICATION_DESCRIPTION = "Java IDEAS SDK";
    private final static String APPLICATION_VERSION     = "v1.0";

    private ServerConnection connection = null;
    /**
     * Cooked keys by name. Entries are kept for the lifetime of the session, across reconnects.
     */
    private HashMap cookedKeyCache = new HashMap();
    /**
     * Registered walks by name. Each value maps a BaseObjectClass to its attribute names, as built
     * by registerWalk.
     */
    private HashMap walks = new HashMap();
    
    /**
     * Creates a new <code>JavaIdeasSession</code> instance.
     *
     */
    public JavaIdeasSession() {
	// The connection info is created once. connect and login only fill in host, port, user, group
	// and password on this same object.
	ConnectionInfo info = new ConnectionInfo();
	info.setAppKey(APPLICATION_KEY);
	info.setAppMsg("Java IDEAS SDK v1.0");
	info.setUlevel(0);
	this.connection = new ServerConnection(info);
    }

    /*
     * IdeasSession methods
     */

    @Override
    public void connect(String host, String port, String transport)
	throws IdeasException {
	/*
	 * Check whether a connection currently exists.
	 * If so, automatically disconnect.
	 */
	if (!transport.equalsIgnoreCase("tcp"))
	    throw new IdeasException("Specified transport(" + transport + ") invalid!");
	else {
	    // The transport is checked first, so a rejected transport leaves an existing connection
	    // untouched. The connected flag is set only after connect returns normally.
	    if (isConnected())
		disconnect();
	    try {
		this.connection.getConnectionInfo().setHost(host);
		// A non-numeric port raises NumberFormatException, which the catch below wraps.
		this.connection.getConnectionInfo().setPort(Integer.parseInt(port));
		this.connection.connect();
		this.connected = true;
	    }
	    catch (Exception e) {
		throw new IdeasException("Unable to connect to specified server(" + host + ':' + port + ':' + transport, e);
	    }
	}
    }

    @Override
    public void disconnect()
	throws IdeasException {
	// Disconnecting while not connected does nothing. If the disconnect throws, the connected flag
	// stays true.
	if (isConnected()) {
	    try {
		this.connection.disconnect();
		this.connected = false;
	    }
	    catch (Exception e) {
		throw new IdeasException("Failed to disconnect from server", e);
	    }
	}
    }

    @Override
    public void login(String user, String group, String password)
	throws IdeasException {
	// Logging in while not connected does nothing and loggedIn stays false. A refused login is
	// thrown so that it leaves through the same wrapper as a transport failure.
	if (isConnected()) {
	    try {
		this.connection.getConnectionInfo().setUser(user);
		this.connection.getConnectionInfo().setGroup(group);
		this.connection.getConnectionInfo().setPassword(password);
		this.connection.login();
		if (!this.connection.isAuthorised())
		    throw new Exception();
		else
		    this.loggedIn = true;
	    }
	    catch (Exception e) {
		throw new IdeasException("Unable to login as " + user + '@' + group, e);
	    }
	}
    }

    @Override
    public void logout()
	throws IdeasException {
	// This always throws. Leaving a login requires a disconnect and a new connect.
	throw new IdeasException("Not possible to logout, must disconnect and reconnect, sorry!");
    }

    @Override
    public String[] getLoginGroupsForUser(String user)
	throws IdeasException {
	// Groups can only be listed before logging in.
	if (isLoggedIn())
	    throw new IdeasException("It is not possible to retrieve a list of groups when you are already logged in");
	/*
	 * Make connect request
	 */
	MessageListener listener = new MessageListener() {
		@Override
		public void messageRead(Message msg) {
		    // A reply with no lines leaves the result unset, and the method then returns null.
		    int count = msg.getLineCount();
		    if (count > 0) {
			Vector groups = new Vector();
			Iterator i = msg.listIterator();
			String line = null;
			HashMap args = new HashMap();
			while (i.hasNext()) {
			    line = (String)i.next();
			    // Only lines starting with "C " are parsed, and their group names accumulate. GRP
			    // holds comma-separated names with optional surrounding quotes, so a value such as
			    // "ops","admin" yields ops and admin.
			    if (line.startsWith("C ")) {
				extractKeywords(line, args);
				String[] groupNames = ((String)args.get("GRP")).split(",");
				for (int j = 0; j < groupNames.length; j++) {
				    String token = groupNames[j];
                                    if (token.charAt(0) == '\"')
                                        token = token.substring(1);
                                    int tokenLength = token.length();
                                    if (token.charAt(tokenLength - 1) == '\"')
                                        token = token.substring(0, tokenLength - 1);
				    groups.add(token);
				}
			    }
			}
			this.result = (String[])groups.toArray(new String[groups.size()]);
		    }
		}
	    };
	try {
	    Message msg = new Message();
	    msg.appendLine("Connect REQ=Groups;USR=\"" + user + "\";");
	    // The listener is registered before sending so the reply cannot be missed, and it is
	    // removed on both the success and failure paths. A send failure is recorded only if the
	    // listener holds no error yet, so the first error wins.
	    this.connection.addThreadListener(listener);
	    this.connection.sendMessage(msg);
	}
	catch (Exception e) {
	    if (!listener.exceptionThrown())
		listener.setException(e);
	}
	this.connection.removeThreadListener(listener);
	if (listener.exceptionThrown())
	    throw new IdeasException("Unable to retrieve groups", listener.getException());
	else
	    return (String[])listener.getResult();
    }

    /*
     * BaseObjectProvider methods
     */

    private baseObject getBaseObject(long key) {
	// Returns null when there is no model yet, the class ID is unknown, or the object is not among
	// the class's instances. Callers read null as "not loaded yet".
	BaseObjectModel model = this.connection.getModel();
	if (model != null) {
	    BaseObjectClass klass = model.getBaseObjectClass(Key.getClassID(key));
	    if (klass != null)
		return klass.getInstance(key);
	}
	return null;
    }

    /**
     * Fetches the named attributes of a loaded object. The keys of atts are attribute names, and
     * their values are overwritten with the results. A fetchMode of 0 dumps missing data with mode
     * 0. Any other value dumps with mode 1 and also dumps again a loaded link target or set whose
     * members lack a read lock. A fetchMode of 2 additionally requests write locks. Link targets
     * and set members are loaded as a side effect, so getBaseObject finds them afterwards.
     */
    public void getAttributes(long baseObject_key, Map atts, int fetchMode)
	throws IdeasException {
	baseObject object = getBaseObject(baseObject_key);
	if (object == null)
	    throw new IdeasException("Object(" + Key.toString(baseObject_key) + ") has not been loaded yet");
	else {
	    Transaction trans = null;
	    boolean vectorAttExists = false;
	    try {
		Iterator i = atts.entrySet().iterator();
		while (i.hasNext()) {
		    Map.Entry entry = (Map.Entry)i.next();
		    String name = (String)entry.getKey();
		    BaseObjectAttribute attInfo = object.baseObjectClass.getAttribute(name);
		    Class typeInfo = attInfo.getTypeClass();
		    if (typeInfo == baseObject.class) {
			Long linkAtt = (Long)object.getAttribute(name);
			if (linkAtt != null) { // There is a reference...
			    long link = linkAtt.longValue();
			    if (0 != link) { // the reference isn't nil..
				/*
				 * Firstly, let's check if the object is loaded...
				 */
				baseObject linkObj = getBaseObject(link);
				if ((linkObj == null) ||
				    ((fetchMode != 0) && !linkObj.isReadLocked())) { // The object is not yet loaded, so fetch it...
				    // All dump and lock requests of the first pass go into one transaction that is
				    // created on first need. When everything is already present, nothing is sent.
				    if (trans == null)
					trans = new Transaction(this.connection.getModel());
				    trans.getDumpRequest().addDump(link,
								   (fetchMode == 0) ? 0 : 1);
				}
				// The write lock is only added for a target that was already loaded before this
				// call. A target that is first dumped by this transaction gets no lock request
				// here.
				if ((fetchMode == 2) &&
				    ((linkObj != null) && !linkObj.isWriteLocked())) { // We also require a write lock and do not have one, so fetch it...
				    if (trans == null)
					trans = new Transaction(this.connection.getModel());
				    trans.getLockRequest().addLock(link);
				}
			    }
			}
		    }
		    else if (typeInfo == Vector.class) {
			vectorAttExists = true;
			// A set is dumped when its collection has not been loaded yet, or when locks are
			// wanted and some member lacks a read lock.
			if (!object.isAttributeCollectionLoaded(name) ||
			    ((fetchMode != 0) && !collectionHasLockType(object.getAttributeCollectionIterator(name), 1))) {
			    /*
			     * we need a dump
			     */
			    if (trans == null)
				trans = new Transaction(this.connection.getModel());
			    trans.getDumpRequest().addDump(baseObject_key, name,
							   (fetchMode == 0) ? 0 : 1);
			}
		    }
		}
		// This send must happen before the locking pass, because the members of a set are only
		// known once its collection has been dumped.
		if (trans != null)
		    trans.sendTransaction();
		/*
		 * Next up we perform locking...
		 */
		if (vectorAttExists && (fetchMode == 2)) {
		    TreeSet locks = null;
		    i = atts.entrySet().iterator();
		    while (i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			String name = (String)entry.getKey();
			BaseObjectAttribute attInfo = object.baseObjectClass.getAttribute(name);
			Class typeInfo = attInfo.getTypeClass();
			if ((typeInfo == Vector.class) &&
			    object.isAttributeCollectionLoaded(name)) {
			    Iterator j = object.getAttributeCollectionIterator(name);
			    while (j.hasNext()) {
				baseObject collObj = (baseObject)j.next();
				if (!collObj.isWriteLocked() && collObj.isReadLocked()) {
				    if (locks == null)
					locks = new TreeSet();
				    locks.add(collObj);
				}
			    }
			}
		    }
		    if (locks != null) {
			trans = new Transaction(this.connection.getModel());
			trans.getLockRequest().addLock(objectsToKeys(locks));
			trans.sendTransaction();
		    }
		}
	    }
	    catch (Exception e) {
		if (e instanceof IdeasException)
		    throw (IdeasException)e;
		else
		    throw new IdeasException("Unable to get attributes", e);
	    }
	    /*
	     * Now all that is left is to store the values of 'atts', which will now all be loaded...
	     * ...translate the baseObject references as we possibly go...
	     */
	    Iterator i = atts.entrySet().iterator();
	    while (i.hasNext()) {
		Map.Entry entry = (Map.Entry)i.next();
		String name = (String)entry.getKey();
		BaseObjectAttribute attInfo = object.baseObjectClass.getAttribute(name);
		Class typeInfo = attInfo.getTypeClass();
		if (typeInfo == BaseObjectClass.class) {
		    /*
		     * set the key!
		     */
		    entry.setValue(object.getAttribute(name));
		}
		else if (typeInfo == Vector.class) {
		    // An empty set is returned as null rather than as an empty array. Otherwise the result
		    // holds the member keys in the collection's iteration order.
		    Collection coll = object.getAttributeCollection(name);
		    if (coll.size() == 0)
			entry.setValue(null);
		    else
			entry.setValue(objectsToKeys(coll));
		}
		else
		    entry.setValue(object.getAttribute(name));
	    }
	}
    }

    /**
     * Checks whether every object of the iterated collection has the given lock type.
     * 
     * @param it a value of type 'Iterator'
     * @param lockType an <code>int</code> value
     * @return a value of type 'boolean'
     */
    protected static boolean collectionHasLockType(Iterator it, int lockType) {
	// An empty iterator yields true. The scan stops at the first object without the lock type, and
	// a lockType outside 0 to 2 checks nothing.
	boolean result = true;

	while (result && it.hasNext()) {
	    baseObject obj = (baseObject)it.next();
	    switch (lockType) {
	    case 0:
		result &= obj.isUnLocked();
		break;
	    case 1:
		result &= obj.isReadLocked();
		break;
	    case 2:
		result &= obj.isWriteLocked();
		break;
	    }
	}
	return result;
    }

    /**
     * The object must be loaded and write locked. Values are set on the local object and no
     * transaction is sent here.
     */
    public void setAttributes(long baseObject_key, Map atts)
	throws IdeasException {
	baseObject object = getBaseObject(baseObject_key);
	if (object == null)
	    throw new IdeasException("Object(" + Key.toString(baseObject_key) + ") has not been loaded yet");
	else if (!object.isWriteLocked())
	    throw new IdeasException("Object(" + Key.toString(baseObject_key) + ") does not have a write lock");
	else {
	    Iterator i = atts.entrySet().iterator();
	    while (i.hasNext()) {
		Map.Entry entry = (Map.Entry)i.next();
		String name = (String)entry.getKey();
		object.setAttribute(name, entry.getValue());
	    }
	}
    }

    public int[] getEditStatus(long[] keys)
	throws IdeasException {
	int[] result = new int[keys.length];
	baseObject obj = null;
	
	try {
	    for (int i = 0; i < keys.length; i++) {
		// An unloaded object is reported as 8, and any other value comes from the object's own
		// status.
		obj = getBaseObject(keys[i]);
		if (obj == null)
		    /*
		     * The object is not loaded, so report it as not there.
		     */
		    result[i] = 8;
		else
		    result[i] = obj.getStatus();
	    }
	}
	catch (Exception e) {
	    if (e instanceof IdeasException)
		throw (IdeasException)e;
	    else
		throw new IdeasException("Unable to get edit status", e);
	}
	return result;
    }

    public int[] getLockStatus(long[] keys)
	throws IdeasException {
	int[] result = new int[keys.length];
	baseObject obj = null;

	try {
	    for (int i = 0; i < keys.length; i++) {
		obj = getBaseObject(keys[i]);
		// A write lock is reported as 2, a read lock as 1, and no lock as 0.
		if (obj.isWriteLocked())
		    result[i] = 2;
		else if (obj.isReadLocked())
		    result[i] = 1;
		else
		    result[i] = 0;
	    }
	}
	catch (Exception e) {
	    if (e instanceof IdeasException)
		throw (IdeasException)e;
	    else
		throw new IdeasException("Unable to get lock status", e);
	}
	return result;
    }

    /**
     * Instances are created locally with lock status 2 and nothing is sent. storeObjects later
     * inserts them. A howMany of 0 gives an empty array.
     */
    public long[] newObjects(String className, int howMany)
	throws IdeasException {
	long[] keys = null;
	BaseObjectClass klass = getBaseObjectClass(className);
	if (klass != null) {
	    try {
		baseObject obj = null;

		keys = new long[howMany];
		for (int i = 0; i < howMany; i++) {
		    obj = klass.createInstance();
		    obj.setLockStatus(2);
		    keys[i] = obj.getUid();
		}
	    }
	    catch (Exception e) {
		if (e instanceof IdeasException)
		    throw (IdeasException)e;
		else
		    throw new IdeasException("Unable to create new instance of " + className, e);
	    }
	}
	else
	    throw new IdeasException("BaseObjectClass(" + className + ") does not exist");
	return keys;
    }

    public void loadObjects(long[] keys, int how)
	throws IdeasException {
	Transaction trans = new Transaction(this.connection.getModel());

	try {
	    // A how of 2 is dumped as mode 1, and the same keys are locked in a second transaction
	    // after the dump has completed.
	    trans.getDumpRequest().addDump(keys, (how == 2) ? 1 : how);
	    trans.sendTransaction();
	    if (how == 2) {
		Transaction attTrans = new Transaction(this.connection.getModel());
		attTrans.getLockRequest().addLock(keys);
		attTrans.sendTransaction();
	    }
	}
	catch (Exception e) {
	    if (e instanceof IdeasException)
		throw (IdeasException)e;
	    else
		throw new IdeasException("Unable to loadObjects", e);
	}
    }

    public long[] loadExtent(String classname, int how)
	throws IdeasException {
	BaseObjectClass klass = getBaseObjectClass(classname);
	if (klass == null)
	    throw new IdeasException("BaseObjectClass(" + classname + ") does not exist");

	Transaction trans = new Transaction(this.connection.getModel());

	try {
	    trans.getDumpRequest().addDump(klass, (how == 2) ? 1 : how);
	    trans.sendTransaction();
	}
	catch (Exception e) {
	    if (e instanceof IdeasException)
		throw (IdeasException)e;
	    else
		throw new IdeasException("Unable to load extent", e);
	}

	Vector tmp_result = new Vector(100);
	for (Iterator i = klass.getExtentIterator(); i.hasNext(); ) {
	    baseObject obj = (baseObject)i.next();
	    tmp_result.add(obj);
	}

	// An empty extent gives null rather than an empty array.
	if (tmp_result.size() == 0)
	    return null;

	/*
	 * Now build the result
	 */
	long[] result = objectsToKeys(tmp_result);
	/*
	 * Now, try and lock the extent...
	 */
	if (how == 2) {
	    Transaction attTrans = new Transaction(this.connection.getModel());
	    try {
		attTrans.getLockRequest().addLock(result);
		attTrans.sendTransaction();
	    }
	    catch (Exception e) {
		if (e instanceof IdeasException)
		    throw (IdeasException)e;
		else
		    throw new IdeasException("Unable to lock extent", e);
	    }
	}
	return result;
    }

    public void deleteObjects(long[] keys)
	throws IdeasException {
	/*
	 * First build the update message.
	 * Specify the 'delete' method, and add the keys. Send the message.
	 */
	try {
	    Transaction trans = new Transaction(this.connection.getModel());
	    trans.getUpdateRequest().addDelete(keys);
	    // The delete is sent at once, and every failure, including an IdeasException, is wrapped.
	    trans.sendTransaction();
	}
	catch (Exception e) {
	    throw new IdeasException("Unable to delete objects", e);
	}
    }

    /**
     * Prepares a list of keys corresponding to the specified
     * collection of objects.
     *
     * @param coll a <code>Collection</code> reference
     * @return a <code>long[]</code> value
     */
    protected static long[] objectsToKeys(Collection coll) {
	// Keys come out in the collection's iteration order, which is sorted order for a TreeSet.
	// Every element must be a baseObject.
	long[] result = new long[coll.size()];
	int count = 0;
	baseObject obj = null;

	for (Iterator i = coll.iterator(); i.hasNext(); count++) {
	    obj = (baseObject)i.next();
	    result[count] = obj.getUid();
	}
	return result;
    }

    /**
     * Every key must be loaded. Objects with status 2 are sent as inserts and those with status 4
     * as updates, together in one transaction. Other statuses are ignored, and nothing is sent
     * when no object qualifies. The TreeSets drop duplicate keys.
     */
    public void storeObjects(long[] keys)
	throws IdeasException {
	TreeSet creates_col = null;
	TreeSet updates_col = null;

	try {
	    baseObject obj = null;
	    int status = -1;
	    for (int i = 0; i < keys.length; i++) {
		obj = getBaseObject(keys[i]);
		status = obj.getStatus();
		switch (status) {
		case 2:
		    if (creates_col == null)
			creates_col = new TreeSet();
		    creates_col.add(obj);
		    break;
		case 4:
		    if (updates_col == null)
			updates_col = new TreeSet();
		    updates_col.add(obj);
		    break;
		}
	    }
	    /*
	     * Prepare the update/insert message and send it...
	     */
	    if ((creates_col != null) || (updates_col != null)) {
		Transaction trans = new Transaction(this.connection.getModel());
		if (creates_col != null)
		    trans.getUpdateRequest().addInsert(objectsToKeys(creates_col));
		if (updates_col != null)
		    trans.getUpdateRequest().addUpdate(objectsToKeys(updates_col));
		trans.sendTransaction();
	    }
	}
	catch (Exception e) {
	    if (e instanceof IdeasException)
		throw (IdeasException)e;
	    else
		throw new IdeasException("Unable to store objects", e);
	}
    }

    /*
     * IdeasKeyProvider methods
     */

    public String getClassName(long key) {
	BaseObjectModel model = this.connection.getModel();
	if (model != null) {
	    BaseObjectClass klass = model.getBaseObjectClass(Key.getClassID(key));
	    if (klass != null)
		return klass.getName();
	}
	return null;
    }

    private BaseObjectClass getBaseObjectClass(String className) {
	BaseObjectModel model = this.connection.getModel();
	if (model != null) {
	    try {
		// An unknown class name gives null instead of an exception.
		return model.getBaseObjectClass(className);
	    }
	    catch (ClassNotFoundException e) {
		return null;
	    }
	}
	return null;
    }

    private BaseObjectClass getBaseObjectClass(long key) {
	BaseObjectModel model = this.connection.getModel();
	if (model != null)
	    return model.getBaseObjectClass(Key.getClassID(key));
	return null;
    }

    public int getClassIDForClassName(String className) {
	BaseObjectClass klass = getBaseObjectClass(className);
	if (klass != null)
	    return (int)klass.getID();
	// An unknown class gives 0.
	return 0;
    }

    public String getParentClass(String className) {
	BaseObjectClass klass = getBaseObjectClass(className);
	if (klass != null) {
	    klass = klass.getParent();
	    if (klass != null)
		return klass.getName();
	}
	return null;
    }

    public boolean classIsKindOf(String className_1, String className_2) {
	BaseObjectClass klass_1 = getBaseObjectClass(className_1);
	BaseObjectClass klass_2 = getBaseObjectClass(className_2);
	return classIsKindOf(klass_1, klass_2);
    }

    /**
     * True when klass_1 is klass_2 or descends from it, compared by identity. A null for either
     * argument gives false.
     */
    private boolean classIsKindOf(BaseObjectClass klass_1, BaseObjectClass klass_2) {
	if (klass_2 != null) {
	    while (klass_1 != null) {
		if (klass_1 == klass_2)
		    return true;
		else
		    klass_1 = klass_1.getParent();
	    }
	}
	return false;
    }

    public boolean isValidKey(long primaryKey) {
	// A key with class ID 0 or site ID 0 is rejected without consulting the model.
	if ((Key.getClassID(primaryKey) == 0) ||
	    (Key.getSiteID(primaryKey) == 0))
	    return false;
	else
	    return getClassName(primaryKey) != null;
    }

    public String[] getImmediateSubclasses(String className) {
	BaseObjectClass klass = getBaseObjectClass(className);
	if (klass != null) {
	    // A class without subclasses gives null rather than an empty array.
	    if (klass.getChildClassCount() > 0) {
		int count = 0;
		Iterator i = klass.getChildClasses().iterator();
		String[] result = new String[klass.getChildClassCount()];
		while (i.hasNext()) {
		    klass = (BaseObjectClass)i.next();
		    result[count] = klass.getName();
		    count++;
		}
		return result;
	    }
	}
	return null;
    }

    public String[] getAllSubclasses(String className) {
	BaseObjectClass klass = getBaseObjectClass(className);
	if (klass != null) {
	    if (klass.getChildClassCount() > 0) {
		Vector classes = new Vector();
		classes.addAll(klass.getChildClasses());
		// The list grows while it is walked by index, which gives breadth-first order. For
		// example, A with children B and C, where B has child D, gives [B, C, D]. The class itself
		// is not included.
		for (int i = 0; i < classes.size(); i++) {
		    /*
		     * get the BaseObjectClass object we're going to expand
		     */
		    klass = (BaseObjectClass)classes.get(i);
		    /*
		     * see if it has any subclasses...
		     */
		    if (klass.getChildClassCount() > 0)
			classes.addAll(klass.getChildClasses());
		}
		int count = classes.size();
		String[] result = new String[count];
		for (int i = 0; i < count; i++)
		    result[i] = ((BaseObjectClass)(classes.get(i))).getName();
		return result;
	    }
	}
	return null;
    }

    public long getCookedKey(String name)
	throws IdeasException {
	// A connection and a login are both required. The result is 0 when the server has no key for
	// the name.
	if (isConnected() && isLoggedIn()) {
	    Long key = (Long)this.cookedKeyCache.get(name);
	    if (key == null) {
		/*
		 * This key is not cached, so we must retrieve it from
		 * the server.  A transaction is therefore built.
		 */
		try {
		    Transaction trans = new Transaction(this.connection.getModel());
		    trans.getCookedKeyRequest().addCookedKey(name);
		    trans.sendTransaction();
		    key = trans.getCookedKeyRequest().getCookedKey(name);
		    // Only keys that were found are cached, so a name the server does not know is asked
		    // for again on every call. The cache is never cleared.
		    if (key != null)
			this.cookedKeyCache.put(name, key);
		}
		catch (Exception e) {
		    if (e instanceof IdeasException)
			throw (IdeasException)e;
		    else
			throw new IdeasException("Unable to load cooked key", e);
		}
	    }
	    return (key != null) ? key.longValue() : 0;
	}
	else
	    throw new IdeasException("No server connection exists");
    }

    /**
     * Makes a request for part/parts of the specified baseObject.
     *
     * @param primaryKey a <code>long</code> value
     * @param method_names a <code>String</code> value
     * @param filter a <code>String</code> value
     * @param sortColumn an <code>int</code> value
     * @return a <code>Map</code> reference
     * @exception IdeasException if an error occurs
     */
    public Map makeMenuRequest(long primaryKey, String method_names, String filter, int sortColumn)
	throws IdeasException {
	return makeMenuRequest(primaryKey, method_names, null, filter, sortColumn);
    }

    /**
     * Makes a request for part/parts of the specified baseObject.
     * 
     * @param primaryKey a <code>long</code> value
     * @param method_names a <code>String</code> value
     * @param args a <code>String[]</code> value
     * @return a <code>Map</code> reference
     * @exception IdeasException if an error occurs
     */
    public Map makeMenuRequest(long primaryKey, String method_names, String[] args)
	throws IdeasException {
	return makeMenuRequest(primaryKey, method_names, args, null, 0);
    }

    /**
     * Makes a request for part/parts of the specified baseObject.
     * 
     * @param primaryKey a <code>long</code> value
     * @param method_names a <code>String</code> value
     * @return a <code>Map</code> reference
     * @exception IdeasException if an error occurs
     */
    public Map makeMenuRequest(long primaryKey, String method_names)
	throws IdeasException {
	return makeMenuRequest(primaryKey, method_names, null, null, 0);
    }

    /**
     * Makes a request for part/parts of the specified baseObject.
     *
     * @param primaryKey a <code>long</code> value
     * @param method_names a <code>String</code> value
     * @param args a <code>String[]</code> value
     * @param filter a <code>String</code> value
     * @param sortColumn an <code>int</code> value
     * @return a <code>Map</code> reference
     * @exception IdeasException if an error occurs
     */
    public Map makeMenuRequest(long primaryKey, String method_names, String[] args, String filter, int sortColumn)
	throws IdeasException {
	// A sortColumn of 0 is sent as sort 1, and any other value as sort 0.
	int sort = (sortColumn == 0) ? 1 : 0;
	MenuRequest.MenuHandler menu = null;
	// With null method_names, the menu covers the extent of the key's class, and only the class ID
	// part of the key matters. Otherwise the full key must be valid in the model.
	if (method_names == null) {
	    BaseObjectClass klass = this.connection.getModel().getBaseObjectClass(Key.getClassID(primaryKey));
	    if (klass == null)
		throw new IdeasException("Key(" + Key.toString(primaryKey) + ") does not have a valid class id");
	    else {
		/*
		 * Now make an extent request
		 */
		try {
		    Transaction trans = new Transaction(this.connection.getModel());
		    menu = trans.getMenuRequest().addMenu(klass, filter, sort, args);
		    trans.sendTransaction();
		}
		catch (Exception e) {
		    if (e instanceof IdeasException)
			throw (IdeasException)e;
		    else {
			e.printStackTrace();
			throw new IdeasException("Unable to make extent menu request", e);
		    }
		}
	    }
	}
	else {
	    if (!Key.isValid(primaryKey, this.connection.getModel()))
		throw new IdeasException("Key(" + Key.toString(primaryKey) + ") is invalid!");
	    else {
		try {
		    Transaction trans = new Transaction(this.connection.getModel());
		    menu = trans.getMenuRequest().addMenu(primaryKey, method_names, filter, sort, args);
		    trans.sendTransaction();
		}
		catch (Exception e) {
		    if (e instanceof IdeasException)
			throw (IdeasException)e;
		    else
			throw new IdeasException("Unable to make extent menu request", e);
		}
	    }
	}
	if ((menu == null) ||
	    (menu.getResults() == null))
	    return null;
	else {
	    Map result = new HashMap();
	    Iterator it = menu.getResults().iterator();
	    while (it.hasNext()) {
		String row = (String)it.next();
		// Each row is a key, a space, then text. The map holds the class name and that text joined
		// by the character U+0016.
		int spacePos = row.indexOf(' ');
		long key = Key.parseKey(row.substring(0, spacePos));
		BaseObjectClass klass = this.connection.getModel().getBaseObjectClass(Key.getClassID(key));
		String element = row.substring(spacePos + 1);
		result.put(new Long(key), klass.getName() + '\u0016' + element); // Yes, I know the last part is hideous ;->
	    }
	    return result;
	}
    }

    /*
     * OperatorProvider methods
     */

    private Long determineOperatorFromObject(baseObject obj)
	throws IdeasException {
	// Takes the LegalEntity of the first relationship whose RefRelationshipRole equals the cooked
	// key for refRelRole_Operates. Reading RelationshipList loads the relationship objects, so
	// getBaseObject finds them. The result is null when none match.
	long refRelRoleOperates = getCookedKey("refRelRole_Operates");
	HashMap atts = new HashMap();
	atts.put("RelationshipList", null);
	getAttributes(obj.getUid(), atts, 0);
	long[] relationships = (long[])atts.get("RelationshipList");
	if (relationships != null) {
	    for (int j = 0; j < relationships.length; j++) {
		baseObject relshp = getBaseObject(relationships[j]);
		if (((Long)relshp.getAttribute("RefRelationshipRole")).longValue() == refRelRoleOperates)
		    return (Long)relshp.getAttribute("LegalEntity");
	    }
	}
	return null;
    }

    public long determineOperator(long entityKey)
	throws IdeasException {
	/* 
	 * First get the object, it must already be loaded
	 */
	baseObject obj = getBaseObject(entityKey);
	if (obj == null)
	    throw new IdeasException("Object(" + Key.toString(entityKey) + ") has not been loaded yet");
	else {
	    /*
	     * Ok, now to retrieve the operator...
	     */
	    Long operator = null;
	    // Climbs the AccessParent chain while the objects are controlledObjects. Only those that
	    // are also namedObjects are asked for an operator. The result is 0 when the climb ends
	    // without one.
	    while ((operator == null) && (obj != null)) {
		/*
		 * Ascertain whether the object is a "NamedObject" (i.e. a "controlledObject"
		 * and a "namedObject").
		 */
		if ((obj != null) && 
		    classIsKindOf(obj.baseObjectClass.getName(), "controlledObject")) {
		    if (classIsKindOf(obj.baseObjectClass.getName(), "namedObject"))
			/*
			 * A "controlledObject" which is not a "namedObject" as well is unusual,
			 * however we cannot exclude the possibility...
			 */
			operator = determineOperatorFromObject(obj);
		    if (operator == null) {
			// Reading AccessParent as a link loads the parent, so getBaseObject below finds it.
			HashMap atts= new HashMap();
			atts.put("AccessParent", null);
			getAttributes(obj.getUid(), atts, 0);
			obj = getBaseObject(((Long)atts.get("AccessParent")).longValue());
		    }
		}
		else // If we reach a point where the object is not an "controlledObject" then we stop...
		    obj = null;
	    }
	    return (operator != null) ? operator.longValue() : 0;
	}
    }

    /*
     * WALK METHODS
     * These are (somewhat clumsily) integrated here.
     */
    public long[] walk(long[] objectKeys, String walkName, int lockMode)
        throws IdeasException {
        Map walkToDo = (Map)(this.walks.get(walkName));
        if (walkToDo == null)
            throw new IdeasException("Walk(" + walkName + ") does not exist");
        /*
         * First dump the graph if requested to do so.
         */
        loadObjects(objectKeys, (lockMode == -1) ? 0 : lockMode);
        // The TreeSet drops duplicate start keys.
        TreeSet modelObjects = new TreeSet();
        for (int i = 0; i < objectKeys.length; i++)
            modelObjects.add(getBaseObject(objectKeys[i]));
        Collection resultSet = new ObjectWalker(this.connection.getModel(), walkToDo, modelObjects, lockMode).walk();
        /*
         * Now create the result set of objects...
         */
        return objectsToKeys(resultSet);
    }

    /**
     * Concatenates two arrays.
     * 
     * @param a1 a value of type 'String[]'
     * @param a2 a value of type 'String[]'
     * @return a value of type 'String[]'
     */
    private String[] mergeArray(String[] a1, String[] a2) {
        String[] new_array = new String[a1.length + a2.length];
        for (int i = 0; i < a1.length; i++)
            new_array[i] = a1[i];
        for (int i = 0; i < a2.length; i++)
            new_array[i + a1.length] = a2[i];
        return new_array;
    }
    
    /**
     * Inherit attribute names from parent classes.
     * 
     * @param parent a value of type 'BaseObjectClass'
     */
    private void copyDownAttributes(BaseObjectClass parent, String[] config, Map map) {
        // Pushes names down to every descendant. A child with no entry shares the parent's array,
        // and the array is never modified afterwards because mergeArray always builds a new one. A
        // child that already has an entry gets the parent's names prepended.
        if ((parent != null) &&
            (parent.getChildClassCount() > 0)) {
            Collection c = parent.getChildClasses();
            Iterator i = c.iterator();
            while (i.hasNext()) {
                BaseObjectClass child = (BaseObjectClass)i.next();
		String[] tmp_config = (String[])map.get(child);
                String[] new_config = null;
                if (tmp_config == null) {
                    /*
                     * Inherit all attribute names from parent.
                     */
                    new_config = config;
                    map.put(child, config);
                }
                else {
                    /*
                     * Merge with inherited.
                     */
                    new_config = mergeArray(config, tmp_config);
                    map.put(child, new_config);
                }
                copyDownAttributes(child, new_config, map);
            }
        }
    }
    
    /**
     * Registers a walk under the given name.
     * 
     * @param name a value of type 'String'
     * @param config a value of type 'Map'
     */
    public void registerWalk(String name, Map config)
        throws IdeasException {
        // The config maps primary keys (Long) to arrays of attribute names. A key only selects its
        // class, and every name must be a link or set attribute of that class. All validation
        // happens before anything is stored, so a rejected walk leaves the registry unchanged.
        if (walkExists(name))
            throw new IdeasException("Walk(" + name + ") already exists");
        else {
            /*
             * Firstly, make sure that all keys are valid
             * and with that turn the map into a Map with
             * keys being BaseObjectClass pointers instead
             * of primary keys.
             */
            String errMsg1 = "Walk contains key(";
            Map newConfig1 = new HashMap();
            Iterator i = config.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry)i.next();
                Long primaryKeyLong = (Long)entry.getKey();
                String className = getClassName(primaryKeyLong.longValue());
                if (className == null)
                    throw new IdeasException(errMsg1 + Key.toString(primaryKeyLong.longValue()) +
                                             ") which does not have a valid class identity");
                // Two keys of the same class overwrite each other here, and the entry iterated
                // last wins.
                BaseObjectClass klass = getBaseObjectClass(className);
                String[] attnames = (String[])entry.getValue();
                /*
                 * Now make sure that the attribute names are valid...
                 */
                for (int j = 0; j < attnames.length; j++) {
                    BaseObjectAttribute attinfo = klass.getAttribute(attnames[j]);
                    if (attinfo == null)
                        throw new IdeasException("Walk contains an attribute(" + attnames[j] +
                                                 ") that is not valid for class(" +
                                                 klass.getName() + ')');
                    else {
                        Class typeclass = attinfo.getTypeClass();
                        if ((typeclass != baseObject.class) &&
                            (typeclass != Vector.class))
                            throw new IdeasException("Walk contains an attribute(" + attnames[j] +
                                                     ") that is not pointer/link/set for class(" +
                                                     klass.getName() + ')');
                    }
                }
                /*
                 * OK, so now store the info...
                 */
                newConfig1.put(klass, attnames);
            }
            /*
             * Now go through and add those names for parent classes
             * to those attributes.
             */
            i = newConfig1.entrySet().iterator();
            // Every registered class takes the names of each registered ancestor, prepended to its
            // own names. For example, A:{x} and B extends A:{y} leave B with {x, y}. setValue does
            // not change the structure of a HashMap, so it is allowed while the entry set is being
            // iterated.
            while (i.hasNext()) {
                Map.Entry entry1 = (Map.Entry)i.next();
                BaseObjectClass klass_1 = (BaseObjectClass)(entry1.getKey());
                String[] attnames_1 = (String[])(entry1.getValue());
                Iterator j = newConfig1.entrySet().iterator();
                while (j.hasNext()) {
                    Map.Entry entry2 = (Map.Entry)j.next();
                    BaseObjectClass klass_2 = (BaseObjectClass)(entry2.getKey());
                    if ((klass_1 != klass_2) &&
                        (classIsKindOf(klass_2.getName(), klass_1.getName()))) {
                        String[] attnames_2 = (String[])(entry2.getValue());
                        entry2.setValue(mergeArray(attnames_1, attnames_2));
                    }
                }
            }
            /*
             * Now make a sorted set of BaseObjectClass objects
             * to pass to the copyDown method.
             */
            TreeSet sortedMapKeys = new TreeSet(newConfig1.keySet());
            i = sortedMapKeys.iterator();
            while (i.hasNext()) {
                BaseObjectClass klass = (BaseObjectClass)i.next();
                copyDownAttributes(klass, (String[])newConfig1.get(klass), newConfig1);
            }
            /*
             * Finally, add this walk to the set...
             */
            this.walks.put(name, newConfig1);
        }
    }

    /**
     * Tells whether a walk with the given name is registered.
     * 
     * @param name a value of type 'String'
     */
    public boolean walkExists(String name)
        throws IdeasException {
        // The registry never stores null values, so a non-null lookup means the walk exists.
        return this.walks.get(name) != null;
    }

    /**
     * Removes the walk with the given name.
     * 
     * @param name a value of type 'String'
     */
    public void unregisterWalk(String name)
        throws IdeasException {
        if (walkExists(name))
            this.walks.remove(name);
        else
            throw new IdeasException("Walk(" + name + ") does not exist");
    }

    /*
     * POSITION METHODS
     */

    private Collection getWantedObjects(long[] keys, BaseObjectClass wantedClass) {
	// Returns the objects whose class is wantedClass or one of its descendants. The result is null
	// rather than empty when nothing matches.
	Collection result = null;
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
		BaseObjectClass klass = getBaseObjectClass(keys[i]);
		boolean matched = false;
		while (!matched &&
		       (klass != null)) {
		    if (klass == wantedClass)
			matched = true;
		    else
			klass = klass.getParent();
		}
		if (matched) {
		    if (result == null)
			result = new Vector();
		    /*
		     * Can't use keys, because some objects have read locks, some other not!!!
		     */
		    result.add(getBaseObject(keys[i]));
		}
	    }
        }
        return result;
    }
    
    /**
     * Determines a coordinate value of the given object.
     * 
     * @param key a value of type 'long'
     * @param coordinate_type a value of type 'int'
     * @param filter a value of type 'Object'
     * @param returnAsString a value of type 'boolean'
     * @return a value of type 'Object'
     */
    private Object objectDetermineCoordinateValueAs(long key, int coordinate_type, Object filter, boolean returnAsString)
	throws IdeasException {
	// The supported coordinate types are as follows. Type 6 gives the coordinate system's Note,
	// and only as a string. Type 7 gives the CentralMeridian of a mercator, transverseMercator or
	// modifiedPolyconic projection. Type 8 gives the grid definition's Alignment. Type 9 gives a
	// vertical datum. The result is null wherever a link in the chain is missing or 0. Types 0 to
	// 5, 10 and 11 throw, as does any other value.
	Object result = null;
	/*
	 * A transaction object
	 */
	Transaction transaction = null;

	/*
	 * First make sure the object is loaded - IF NOT, LOAD IT!!!
	 */
	if (!isValidKey(key))
	    throw new IdeasException("Invalid key given");
	else {
	    /*
	     * If the object isn't loaded, get it...
	     */
	    baseObject obj = getBaseObject(key);
	    if (obj == null) {
		long[] keys = new long[1];
		keys[0] = key;
		loadObjects(keys, 0);
		transaction = null;
		try {
		    transaction = new Transaction(this.connection.getModel());
		    transaction.getDumpRequest().addDump(key, 0);
		    transaction.sendTransaction();
		    obj = getBaseObject(key);
		}
		catch (Exception e) {
		    throw new IdeasException("Unable to load object " + Key.toString(key), e);
		}
	    }
	    /*
	     * Now filter the coordinate_type
	     */
	    switch (coordinate_type) {
	    case 0:
	    case 1:
	    case 2:
	    case 3:
	    case 4:
	    case 5:
		throw new IdeasException("Coordinate value type not implemented yet!");
	    case 6:
	    case 7:
		/*
		 * The coordinate system is always from the structure...
		 */
		{
		    /*
		     * First, get the structure...  This is done by using the 'FindStructureWalk'...
		     */
		    Walks.checkWalk(this, "FindStructureWalk");
		    // When the walk reaches several structures, the first one in the walk result's order
		    // is used.
		    long[] walk_result = walk(new long[] { key }, "FindStructureWalk", BaseObject.NO_LOCK);
		    if (walk_result != null) {
			Collection visitedKeys = getWantedObjects(walk_result, getBaseObjectClass("structure"));
			/*
			 * Now we should have a list of structure objects, hopefully only one...
			 * Choose the first structure.
			 */
			if (visitedKeys != null) {
			    obj = (baseObject)(visitedKeys.toArray())[0];
			    /*
			     * Now get the GridDefn key from the attributes...
			     */
			    HashMap atts = new HashMap();
			    atts.put("GridDefn", null);
			    getAttributes(obj.getUid(), atts, 0);
			    Long gridDefn = (Long)atts.get("GridDefn");
			    if ((gridDefn != null) &&
				(gridDefn.longValue() != 0)) {
				/*
				 * Now load the grid definition...  Get the coord system..!
				 */
				atts.clear();
				atts.put("CoordSystem", null);
				getAttributes(gridDefn.longValue(), atts, 0);
				Long coordSystem = (Long)atts.get("CoordSystem");
				if ((coordSystem != null) &&
				    (coordSystem.longValue() != 0)) {
				    /*
				     * Now load the coordinate system, instead of using privates I did it like this!
				     */
				    if (coordinate_type == 6) {
					if (returnAsString) {
					    atts.clear();
					    atts.put("Note", null);
					    getAttributes(coordSystem.longValue(), atts, 0);
					    String name = (String)atts.get("Note");
					    result = name;
					}
				    }
				    else if (coordinate_type == 7) {
					/*
					 * Now, which projection type?
					 */
					atts.clear();
					atts.put("Projection", null);
					getAttributes(coordSystem.longValue(), atts, 0);
					Long projection = (Long)atts.get("Projection");
					if ((projection != null) &&
					    (projection.longValue() != 0)) {
					    /*
					     * Now load the projection...
					     */
					    obj = getBaseObject(projection.longValue());
					    String className = obj.baseObjectClass.getName();
					    /*
					     * These are the only valid types of map projection at the moment
					     */
					    if (classIsKindOf(className, "mercator") ||
						classIsKindOf(className, "transverseMercator") ||
						classIsKindOf(className, "modifiedPolyconic")) {
						/*
						 * Now get the 'CentralMeridian'
						 */
						atts.clear();
						atts.put("CentralMeridian", null);
						getAttributes(obj.getUid(), atts, 0);
						Double centralMeridian = (Double)atts.get("CentralMeridian");
						if (returnAsString)
						    result = centralMeridian.toString();
						else
						    result = centralMeridian;
					    }
					}
				    }
				}
			    }
			}
		    }
		}
		break;
	    case 8:
		{
		    // The value stays -1 when no structure or grid definition is found. Once a grid
		    // definition exists, its Alignment must be present.
		    int value = -1; // returned if no alignment is found
		    Walks.checkWalk(this, "FindStructureWalk");
		    long[] walk_result = walk(new long[] { key }, "FindStructureWalk", BaseObject.NO_LOCK);
		    if (walk_result != null) {
			Collection visitedKeys = getWantedObjects(walk_result, getBaseObjectClass("structure"));
			/*
			 * Now we should have a list of structure objects, hopefully only one...
			 * Choose the first structure.
			 */
			if (visitedKeys != null) {
			    obj = (baseObject)(visitedKeys.toArray())[0];
			    /*
			     * Now get the GridDefn key from the attributes...
			     */
			    HashMap atts = new HashMap();
			    atts.put("GridDefn", null);
			    getAttributes(obj.getUid(), atts, 0);
			    Long gridDefn = (Long)atts.get("GridDefn");
			    if ((gridDefn != null) &&
				(gridDefn.longValue() != 0)) {
				/*
				 * Now load the grid definition...  This contains the 'Alignment' value.
				 */
				atts.clear();
				atts.put("Alignment", null);
				getAttributes(gridDefn.longValue(), atts, 0);
				value = ((Integer)atts.get("Alignment")).intValue();
			    }
			}
		    }
		    if (returnAsString)
			result = Integer.toString(value);
		    else
			result = new Integer(value);
		}
		break;
	    case 9:
		{
		    Walks.checkWalk(this, "VerticalDatumWalk");
		    long[] walk_result = walk(new long[] { key }, "VerticalDatumWalk", BaseObject.NO_LOCK);
		    if (walk_result != null) {
			Collection visitedKeys = getWantedObjects(walk_result, getBaseObjectClass("verticalDatum"));
			/*
			 * Now one of the following algorithms should be used to select the VD depending on the TCoord selected
			 */
			if (visitedKeys != null) {
			    Map atts = new HashMap();
			    atts.put("Kind", null);
			    atts.put("Made", null);
			    // Kind and Made are read from the object given by key, not from the datums.
			    getAttributes(key, atts, 0);
			    obj = null;
			    /*
			     * Now, get the attribute we wanted...
			     */
			    int tcKind = ((Integer)atts.get("Kind")).intValue();
			    /*
			     * The reference date is the filter if one is given, the current date
			     * for kind 2, otherwise the record's 'Made' date.
			     */
			    Date tcDate = null;
			    // When a filter is given, it must be a Date and it overrides the kind-based choice
			    // of reference date.
			    if (filter != null)
				tcDate = (Date)filter;
			    else if (tcKind == DataObject.KIND_PLANNED)
				tcDate = new Date();
			    else
				tcDate = (Date)atts.get("Made"); // use record's 'Made Date'
			    /*
			     * For kind 4, first try the vertical datum which is valid now.
			     */
			    if (tcKind == DataObject.KIND_ACTUAL)
				obj = findVerticalDatum(visitedKeys, new Date(), tcKind, true, true);
			    // The searches run from strictest to loosest, and each runs only if the one before
			    // found nothing. For kind 4 the first search uses the current time. The others use
			    // tcDate, first requiring the same kind and validity, then allowing the nearest of
			    // the same kind, then any kind.
			    if (obj == null) {
				/* 
				 * Second search - datum of the same kind valid at the reference date
				 */
				obj = findVerticalDatum(visitedKeys, tcDate, tcKind, true, true);
			    }
			    if (obj == null) {
				/*
				 * Third search - also allow the nearest datum of the same kind
				 */
				obj = findVerticalDatum(visitedKeys, tcDate, tcKind, false, true);
			    }
			    if (obj == null) {
				/*
				 * Fourth search - datums of any kind
				 */
				obj = findVerticalDatum(visitedKeys, tcDate, tcKind, false, false);
			    }
			    // The result is the datum's key as a Long, or its Name when a string is asked for.
			    if (obj != null) {
				/*
				 * type of the value was chosen based on what the attribute normally would have... 
				 * (a Long pointer I mean...)
				 */
				if (returnAsString) {
				    atts.clear();
				    atts.put("Name", null);
				    getAttributes(obj.getUid(), atts, 0);
				    result = (String)atts.get("Name");
				}
				else
				    result = new Long(obj.getUid());
			    }
			}
		    }
		}
		break;
	    case 10:
	    case 11:
		throw new IdeasException("Coordinate value type not implemented yet!");
	    default:
		throw new IdeasException("Invalid coordinate value type!");
	    }
	}
	/*
	 * Ok, we found/should have found some appropriate object by now ...
	 */
	return result;
    }

    /**
     * Selects a vertical datum from the given objects for the given time and kind.
     * 
     * @param objects a value of type 'Collection'
     * @param tcTime a value of type 'Date'
     * @param tcKind a value of type 'int'
     * @param upToEndtime only accept a datum valid at 'tcTime'; otherwise the nearest one may be chosen
     * @param returnFirst only consider datums of kind 'tcKind'
     * @return a value of type 'baseObject'
     */
    private baseObject findVerticalDatum(Collection objects, Date tcTime, int tcKind, boolean upToEndtime, boolean returnFirst) 
        throws IdeasException {
        // Scans the datums in iteration order and returns the first one whose Made is at or before
        // tcTime and whose EndTime is DATE_NULL, at or after tcTime. For example, a datum made at
        // T1 with a DATE_NULL EndTime matches any tcTime from T1 on.
        if ((objects == null) ||
            objects.isEmpty())
            return null;
        else {
	    Iterator i = objects.iterator();
	    /*
	     * Prepare a dump request...
	     */
	    HashMap atts = new HashMap();
	    atts.put("Kind", null);
	    atts.put("Made", null);
	    atts.put("EndTime", null);
	    baseObject found = null;
	    baseObject nextLater = null;
	    baseObject lastEarlier = null;
	    Date candidateTime = null;
	    while (i.hasNext()) {
		baseObject obj = (baseObject)i.next();
		// The same map is reused for every datum, and each call overwrites all three values.
		getAttributes(obj.getUid(), atts, 0);
		int kind = ((Integer)atts.get("Kind")).intValue();
		Date madeTime = (Date)atts.get("Made");
		Date endTime = (Date)atts.get("EndTime");
		// With returnFirst set, datums of another kind are skipped entirely, including as fallback
		// candidates.
		if (returnFirst &&
		    (kind != tcKind))
		    continue;
		/*
		 * Made at or before tcTime, and not ended before tcTime
		 */
		if (((madeTime.before(tcTime)) ||
		     (madeTime.equals(tcTime))) &&
		    ((endTime.equals(BaseObjectAttribute.DATE_NULL)) ||
		     (endTime.after(tcTime)) ||
		     (endTime.equals(tcTime)))) {
		    found = obj;
		    break;
		}
		// Fallback candidates are only gathered when upToEndtime is false. Kind 2 keeps the
		// earliest datum made after tcTime, and kind 4 keeps the latest made before it.
		// candidateTime serves whichever of the two branches applies, since tcKind is fixed for
		// the whole call.
		if (!upToEndtime) {
		    if (tcKind == DataObject.KIND_PLANNED) {
			/*
			 * Remember the first datum made after tcTime
			 */
			if (madeTime.after(tcTime) &&
			    ((nextLater == null) || madeTime.before(candidateTime))) {
			    nextLater = obj;
			    candidateTime = madeTime;
			}
		    }
		    else if ((tcKind == DataObject.KIND_ACTUAL) &&
			     madeTime.before(tcTime) &&
			     ((lastEarlier == null) || madeTime.after(candidateTime))) {
			/*
			 * Remember the last datum made before tcTime
			 */
			lastEarlier = obj;
			candidateTime = madeTime;
		    }
		}
	    }
	    // For kinds other than 2 and 4, no fallback exists and the result stays null.
	    if ((found == null) && !upToEndtime) {
		if (tcKind == DataObject.KIND_ACTUAL)
		    found = lastEarlier;
		else if (tcKind == DataObject.KIND_PLANNED)
		    found = nextLater;
	    }
	    return found;
	}
    }

    /**
     * 
     * 
     * @param key a value of type 'long'
     * @param coordinate_type a value of type 'int'
     * @return a value of type 'Number'
     */
    public Number objectDetermineCoordinateValue(long key, int coordinate_type)
	throws IdeasException {
	// The Number forms return a Double for type 7, an Integer for type 8 and a Long for type 9.
	// Type 6 gives null here.
	return (Number)objectDetermineCoordinateValueAs(key, coordinate_type, null, false);
    }
    
    /**
     * 
     * 
     * @param key a value of type 'long'
     * @param coordinate_type a value of type 'int'
     * @return a value of type 'String'
     */
    public String objectDetermineCoordinateStringValue(long key, int coordinate_type)
	throws IdeasException {
	return (String)objectDetermineCoordinateValueAs(key, coordinate_type, null, true);
    }

    /**
     * Refer to caveat(s) for 'objectDetermineCoordinateValue'.
     * 
     * @param key a value of type 'long'
     * @param coordinate_type a value of type 'int'
     * @param filter a value of type 'Object'
     * @return a value of type 'Number'
     */
    public Number objectDetermineCoordinateValue(long key, int coordinate_type, Object filter)
        throws IdeasException {
	return (Number)objectDetermineCoordinateValueAs(key, coordinate_type, filter, false);
    }
    
    /**
     * 
     * 
     * @param key a value of type 'long'
     * @param coordinate_type a value of type 'int'
     * @param filter a value of type 'Object'
     * @return a value of type 'String'
     */
    public String objectDetermineCoordinateStringValue(long key, int coordinate_type, Object filter)
        throws IdeasException {
	return (String)objectDetermineCoordinateValueAs(key, coordinate_type, filter, true);
    }

    public String objectDetermineCoordinateUnitSystem(long key)
	throws IdeasException {
	// This method always throws.
	throw new IdeasException("objectDetermineCoordinateStringValue not implemented yet!");
    }

    /*
     * ENTITY_TYPE_DETAIL METHODS
     */

    /**
     * Collects the attributes of the given class and all of its subclasses.
     *
     * @param classInfo a value of type 'BaseObjectClass'
     * @param all a value of type 'Map'
     */
    private void entityTypeDetailCollectAttributes(BaseObjectClass classInfo, Map all) {
	/*
	 * Go through the class and then recursively through its subclasses;
	 * the first attribute found for a name is kept.
	 */
	int count = classInfo.getAttributeCount();
	for (int i = 0; i < count; i++) {
	    BaseObjectAttribute attInfo = classInfo.getAttributeAt(i);
	    String name = attInfo.getName();
	    /*
	     * Add the att, if it's not there already...
	     */
	    if (!all.containsKey(name))
		all.put(name, attInfo);
	}
	count = classInfo.getChildClassCount();
	for (int i = 0; i < count; i++) {
	    BaseObjectClass childClass = classInfo.getChildClassAt(i);
	    entityTypeDetailCollectAttributes(childClass, all);
	}
    }

    /**
     * Converts a list of names to a Map containing the
     * corresponding BaseObjectAttribute objects.
     * 
     *
     * @param baseObject_key a value of type 'long'
     * @param possibleValues a value of type 'Set'
     * @return a value of type 'Map'
     */
    private Map entityTypeDetailEnteredToMap(long baseObject_key, Set possibleValues) {
	BaseObjectClass baseObject = getBaseObjectClass(baseObject_key);
	HashMap all = new HashMap();
	entityTypeDetailCollectAttributes(baseObject, all);
	/*
	 * Now build the result map of names to the atts
	 */
	HashMap result = new HashMap();
	Iterator it = possibleValues.iterator();
	while (it.hasNext()) {
	    String att = (String)it.next();
	    BaseObjectAttribute attInfo = (BaseObjectAttribute)all.get(att);
	    if (attInfo != null)
		result.put(att, attInfo);
	}
	return result;
    }
    
    /**
     * Walks the owner classes, and an owner replaces the current pick when it is a kind of it. The
     * pick therefore ends on the most derived owner along one line. For example, owners A, B
     * extends A, then A again give B. Unrelated owners keep whichever came first in the map's
     * order. An empty map gives null.
     */
    private BaseObjectClass entityTypeDetailDetermineSharedParentClass(Map atts) {
	/*
	 * Determine what classes have been used, because we can only change to something with
	 * these attributes.  An owner class replaces the current one when it is a kind of it.
	 */
	BaseObjectClass classFound = null;
	/*
	 * Go through all attributes...
	 */
	Iterator it = atts.values().iterator();
	while (it.hasNext()) {
	    BaseObjectAttribute attInfo = (BaseObjectAttribute)it.next();
	    if ((classFound == null) ||
		classIsKindOf(attInfo.getOwnerClass(), classFound))
		classFound = attInfo.getOwnerClass();
	}
	return classFound;
    }

    /**
     * Returns the ancestor of klass, or klass itself, whose parent is entityTypeDetail. For
     * example, with entityTypeDetail > X > Y, Y gives X. The result is null when klass is not
     * below entityTypeDetail.
     */
    private BaseObjectClass entityTypeDetailDetermineRootClass(BaseObjectClass klass) {
	BaseObjectClass entityTypeDetail = getBaseObjectClass("entityTypeDetail");
	/*
	 * Go through ancestors of the class until the direct child of entityTypeDetail is found.
	 * If none is found the result is null.
	 */
	BaseObjectClass currentNode = klass;
	while ((currentNode != null) &&
	       (currentNode.getParent() != entityTypeDetail))
	    currentNode = currentNode.getParent();
	return currentNode;
    }

    /**
     * An entity type whose ShortName equals the class name contributes the members of its
     * EntityTypeList, and the search then recurses into every subclass. With the flag set,
     * equipmentType members whose AccessoryType is 0 are skipped. Members of other types are
     * always kept.
     */
    private void entityTypeDetailClassDeterminePossibleTypes(BaseObjectClass ideasClass, long[] entityTypes, Set resultCollection, boolean nonAccessoriesOnly)
	throws IdeasException {
	int arraySize = entityTypes.length;
	String className = ideasClass.getName();
	/*
	 * If 'nonAccessoriesOnly' is set, equipment types whose AccessoryType is zero are skipped
	 */
	BaseObjectClass accessoryEntityType = null;
	if (nonAccessoriesOnly)
	    accessoryEntityType = getBaseObjectClass("equipmentType");
	for (int i = 0; i < arraySize; i++) {
	    baseObject obj = getBaseObject(entityTypes[i]);
	    String shortname = (String)obj.getAttribute("ShortName");
	    if (shortname.equals(className)) {
		HashMap atts = new HashMap();
		atts.put("EntityTypeList", null);
		// This loads the EntityTypeList set so that the iterator below sees its members.
		getAttributes(obj.getUid(), atts, 0);
		Iterator it = obj.getAttributeCollectionIterator("EntityTypeList");
		while (it.hasNext()) {
		    baseObject entityType = (baseObject)it.next();
		    if (!nonAccessoriesOnly ||
			(!classIsKindOf(entityType.baseObjectClass, accessoryEntityType) ||
			 (((Number)entityType.getAttribute("AccessoryType")).intValue() != 0)))
			resultCollection.add(entityType);
		}
	    }
	}
	/*
	 * Now loop through children until we reach the point where we can't go any further.
	 */
	int childCount = ideasClass.getChildClassCount();
	for (int i = 0; i < childCount; i++)
	    entityTypeDetailClassDeterminePossibleTypes(ideasClass.getChildClassAt(i), entityTypes, resultCollection, nonAccessoriesOnly);
    }

    private void entityTypeDetailClassDeterminePossibleTypes(BaseObjectClass ideasClass, Set resultCollection, boolean nonAccessoriesOnly)
	throws IdeasException {
	long[] extent = null;
	// The first matching family decides which reference extent is loaded. A class in none of them
	// adds nothing.
	if (classIsKindOf(ideasClass, getBaseObjectClass("equipmentTypeDetail"))) {
	    extent = loadExtent("refEqpType", 0);
	} 
	else if (classIsKindOf(ideasClass, getBaseObjectClass("activityTypeDetail"))) {
	    extent = loadExtent("refActivityType", 0);
	}
	else if (classIsKindOf(ideasClass, getBaseObjectClass("eventTypeDetail"))) {
	    extent = loadExtent("refEvtType", 0);
	}
	else if (classIsKindOf(ideasClass, getBaseObjectClass("facilityTypeDetail"))) {
	    extent = loadExtent("refFacilType", 0);
	}
	else if (classIsKindOf(ideasClass, getBaseObjectClass("parameterTable"))) {
	    extent = loadExtent("refLogType", 0);
	}
	else if (classIsKindOf(ideasClass, getBaseObjectClass("materialTypeDetail"))) {
	    extent = loadExtent("refMatType", 0);
	}
	if (extent != null)
	    entityTypeDetailClassDeterminePossibleTypes(ideasClass, extent, resultCollection, nonAccessoriesOnly);
    }
    
    /**
     * This method gets the possible values from the an instance of entityTypeDetail
     * 
     * 
     * @param primaryKey a value of type 'long'
     * @param popableList a value of type 'HashSet'
     * @param populatedList a value of type 'HashSet'
     */
    public void entityTypeDetailPopulatePossibleValues(long primaryKey, HashSet popableList, HashSet populatedList)
	throws IdeasException {
	// Clears populatedList and fills it with the attribute names found on the chosen base class or
	// its subclasses that currentClass does not have. popableList is only read.
	try {
	    /* 
	     * Construct the std Map
	     */
	    Map atts = entityTypeDetailEnteredToMap(primaryKey, popableList);
	    BaseObjectClass currentClass = getBaseObjectClass(primaryKey);
	    BaseObjectClass baseObject = entityTypeDetailDetermineSharedParentClass(atts);
	    if (baseObject == null)
		baseObject = entityTypeDetailDetermineRootClass(currentClass);
	    HashMap mask = new HashMap();
	    /*
	     * Just go through the attributes collected and return the attributes NOT PRESENT.
	     */
	    entityTypeDetailCollectAttributes(baseObject, mask);
	    /*
	     * We have all the attributes in the new mask Map, but to return only the 
	     * possible values we must make the opposite of the intersection of the two sets...
	     */
	    populatedList.clear();
	    Iterator it = mask.keySet().iterator();
	    while (it.hasNext()) {
		String attName = (String)it.next();
		if (currentClass.getAttribute(attName) == null)
		    populatedList.add(attName);
	    }
	}
	catch (Exception e) {
	    throw new IdeasException("Failed to construct possible values Map for: " + primaryKey, e);
	}
    }
    
    /**
     * Returns the short name of the detail class referenced by the given entity type.
     *
     * @param obj a value of type 'baseObject'
     */
    private final String entityTypeDetermineDetailClass(baseObject obj)
	throws IdeasException {
	// Picks the attribute on the entity type that links to the reference record whose ShortName
	// names the detail class. The first family that matches wins. The result is null for an
	// unmatched family or a null link.
	String detailAtt = null;
	BaseObjectClass baseObject = obj.baseObjectClass;
	/*
	 * Check which kind of entity type the specified object is...
	 */
	if (classIsKindOf(baseObject, getBaseObjectClass("equipmentType")))
	    detailAtt = "RefEquipmentType";
	else if (classIsKindOf(baseObject, getBaseObjectClass("activityType")))
	    detailAtt = "ActivityType";
	else if (classIsKindOf(baseObject, getBaseObjectClass("eventType")))
	    detailAtt = "eventType";
	else if (classIsKindOf(baseObject, getBaseObjectClass("facilityType")))
	    detailAtt = "facilityType";
	else if (classIsKindOf(baseObject, getBaseObjectClass("logType")))
	    detailAtt = "logType";
	else if (classIsKindOf(baseObject, getBaseObjectClass("materialType")))
	    detailAtt = "materialType";
	/*
	 * Now, harvest the key...
	 */
	if (detailAtt != null) {
	    Long attKeyObj = (Long)obj.getAttribute(detailAtt);
	    if (attKeyObj != null) {
		long attKey = attKeyObj.longValue();
		/*
		 * Now GET the object...
		 */
		long[] keys = new long[1];
		keys[0] = attKey;
		loadObjects(keys, 0);
		return (String)getBaseObject(attKey).getAttribute("ShortName");
	    }
	}
	return null;
    }

    /**
     * Copies the attributes of the common class from one detail object
     * to another, except 'Num' and set attributes.
     *
     * @param source a value of type 'baseObject'
     * @param dest a value of type 'baseObject'
     * @param commonClass a value of type 'BaseObjectClass'
     */
    private final void entityTypeDetailCopyAttributes(baseObject source, baseObject dest, BaseObjectClass commonClass) {
	/*
	 * First get some information before making changes...
	 */
	int attCount = commonClass.getAttributeCount();
	for (int i = 0; i < attCount; i++) {
	    BaseObjectAttribute attInfo = commonClass.getAttributeAt(i);
	    // Only attributes with persistence 0 are copied, and Num and Set attributes are always
	    // skipped.
	    if (attInfo.getPersistence() == 0) {
		String attName = attInfo.getName();
		String typeOfAtt = attInfo.getType();
		if (!attName.equals("Num") &&
		    !typeOfAtt.equals("Set"))
		    dest.setAttribute(attName, source.getAttribute(attName));
	    }
	}
    }

    /**
     * Changes the class of an entityTypeDetail object to the detail class of the
     * highest ranked possible entity type.  The common attributes are copied to the
     * new detail object and the entity's 'EntityTypeDetail' is set to it.
     *
     * @param primaryKey a value of type 'long'
     * @param classNames a value of type 'HashSet'
     * @return a value of type 'long'
     */
    public long entityTypeDetailChangeClass(long primaryKey, HashSet classNames)
	throws IdeasException {
	// Returns primaryKey unchanged when the detail object, its Entity or that entity's EntityType
	// is not loaded. Otherwise the top-ranked candidate type decides the detail class. When that
	// class differs and is concrete, a new detail object is created with the shared attributes
	// copied over, and the entity is pointed at it.
	try {
	    /*
	     * Harvest info...
	     */
	    baseObject detailObj = null;
	    baseObject entityObj = null;
	    baseObject typeObj = null;
	    detailObj = getBaseObject(primaryKey);
	    if (detailObj != null) {
		Long link = (Long)detailObj.getAttribute("Entity");
		if (link != null) {
		    entityObj = getBaseObject(link);
		    if (entityObj != null) {
			link = (Long)entityObj.getAttribute("EntityType");
			if (link != null)
			    typeObj = getBaseObject(link);
		    }
		}
	    }
	    if (typeObj == null)
		return primaryKey;
	    /*
	     * Construct the std Map
	     */
	    Map atts = entityTypeDetailEnteredToMap(primaryKey, classNames);
	    BaseObjectClass currentClass = getBaseObjectClass(primaryKey);
	    BaseObjectClass baseObject = entityTypeDetailDetermineSharedParentClass(atts);
	    if (baseObject == null)
		baseObject = entityTypeDetailDetermineRootClass(currentClass);
	    /*
	     * This flag is to exclude equipment types which are not accessories...
	     */
	    boolean accessoryTool = false;
	    if (classIsKindOf(currentClass, getBaseObjectClass("equipmentTypeDetail"))) {
		// A non-zero AccessoryType on the current type turns on the AccessoryType filter in the
		// candidate search.
		int accessoryValue = ((Number)typeObj.getAttribute("AccessoryType")).intValue();
		accessoryTool = (accessoryValue != 0);
	    }
	    // The TreeSet orders candidates by MostUsedEntity's rank comparator, and first() takes the
	    // one that orders first. Candidates that the comparator treats as equal collapse into one.
	    TreeSet sorter = new TreeSet(MostUsedEntity.getRankComparator());
	    entityTypeDetailClassDeterminePossibleTypes(baseObject, sorter, accessoryTool);
	    if (sorter.size() > 0) {
		/*
		 * Get the first one, we can do it differently if necessary later. 
		 */
		baseObject newType = (baseObject)sorter.first();
		String className_1 = entityTypeDetermineDetailClass(typeObj);
		String className_2 = entityTypeDetermineDetailClass(newType);
		/*
		 * Only act if both exist and they are not the same
		 */
		if ((className_1 != null) &&
		    (className_2 != null) &&
		    !className_1.equals(className_2)) {
		    /*
		     * Get the class, if it's concrete, create it, copy all common attributes...
		     */
		    BaseObjectClass newClass = getBaseObjectClass(className_2);
		    if (newClass.isConcrete()) {
			/*
			 * Go up through the parents of the old class until the new class
			 * is a kind of it
			 */
			BaseObjectClass oldClass = detailObj.baseObjectClass;
			// oldClass ends at the nearest ancestor of the old detail class that the new class
			// descends from, possibly the old class itself. Only that class's attributes are
			// copied.
			while (!classIsKindOf(newClass, oldClass)) {
			    oldClass = oldClass.getParent();
			}
			/*
			 * Now create the object, and copy all attributes...
			 */
			baseObject newObject = getBaseObject(newObjects(className_2, 1)[0]);
			entityTypeDetailCopyAttributes(detailObj, newObject, oldClass);
			/* 
			 * If the new class is a drillBit, every component of the entity
			 * gets a Count of 1.
			 */
			if (classIsKindOf(newClass, getBaseObjectClass("drillBit"))) {
			    HashMap newatts = new HashMap();
			    newatts.put("ComponentList", null);
			    getAttributes(entityObj.getUid(), newatts, 0);
			    Iterator it = entityObj.getAttributeCollectionIterator("ComponentList");
			    while (it.hasNext()) {
				baseObject component = (baseObject)it.next();
				Integer count = (Integer)component.getAttribute("Count");
				if ((count != null) &&
				    (count.intValue() != 1))
				    component.setAttribute("Count", new Integer(1));
			    }
			}
			/*
			 * Eradicate existing object...
			 */
			if (detailObj.getStatus() == 2)
			    detailObj.baseObjectClass.removeInstance(detailObj);
			/*
			 * Finally, point the entity's EntityTypeDetail attribute to the new object
			 */
			entityObj.setAttribute("EntityTypeDetail", Long.valueOf(newObject.getUid()));
			detailObj = newObject;
		    }
		}
	    }
	    /*
	     * Return the primary key of the detail object (whether or not it has changed)
	     */
	    return detailObj.getUid();
	}
	catch (Exception e) {
	    throw new IdeasException("Failed to change the detail class for: " + primaryKey, e);
	}
    }

    /**
     * Returns 0 when no usage information exists. For drillBit, the type picked is the one with
     * the highest count whose detail class is a kind of drillBit. Because of the strict
     * comparison, a tie keeps the earlier entry and a count of 0 is never picked.
     */
    public long entityTypeGetMostUsedType(String className)
	throws IdeasException {
	BaseObjectClass klass = getBaseObjectClass(className);
	long result = 0;
	if (klass == null)
	    throw new IdeasException("Invalid classname: " + className);
	else {
	    if (!classIsKindOf(klass, getBaseObjectClass("entityType")))
		throw new IdeasException(className + " is not an entityType class/subclass");
	    else {
		MostUsedEntity mue = MostUsedEntity.getClassInfo(className);
		if (mue != null) {
		    if (!className.equals("drillBit"))
			result = mue.highest();
		    else {
			/*
			 * Pick the most used type whose detail class is a kind of drillBit.
			 */
			long count = 0;
			Long bestPick = null;
			Iterator eit = mue.iterator();
			BaseObjectClass baseObject = getBaseObjectClass("drillBit");
			while (eit.hasNext()) {
			    Map.Entry entry = (Map.Entry)eit.next();
			    Long key = (Long)entry.getKey();
			    baseObject entityType = getBaseObject(key.longValue());
			    String detailClassName = entityTypeDetermineDetailClass(entityType);
			    if (detailClassName != null) {
				klass = getBaseObjectClass(detailClassName);
				if (classIsKindOf(klass, baseObject)) {
				    long innerCount = ((Long)entry.getValue()).longValue();
				    if (count < innerCount) {
					bestPick = key;
					count = innerCount;
				    }
				}
			    }
			}
			if (bestPick != null)
			    result = bestPick.longValue();
		    }
		}
	    }
	}
	return result;
    }

    /*
     * WELLPATH METHODS
     */
    
    private class WellpathStationComparator
	implements Comparator {
	/**
	 * Orders stations by ascending depth, treating depths within 1e-05 as equal, so 100.000001 and
	 * 100.000004 tie. Ties are ordered by hash code so that a TreeSet keeps distinct stations at
	 * the same depth. The same object compares as 0, so its duplicates are dropped.
	 */
	public int compare(Object o_1, Object o_2) {
	    baseObject obj_1 = (baseObject)o_1;
	    baseObject obj_2 = (baseObject)o_2;
	    double depth_1 = ((Double)obj_1.getAttribute("Depth")).doubleValue();
	    double depth_2 = ((Double)obj_2.getAttribute("Depth")).doubleValue();
	    
	    if (GeomlibMath.eEQUAL(depth_1, depth_2, 1e-05))
		/*
		 * Stations at the same depth are ordered by hash code, so that
		 * TreeSets keep both of them.
		 */
		return o_1.hashCode() - o_2.hashCode();
	    else
		return (depth_1 < depth_2) ? -1 : 1;
	}
    }
    
    /**
     * from and till stay NaN until they are assigned.
     */
    private class WellboreSection {
	protected baseObject wellbore = null;
	protected double from = Double.NaN;
	protected double till = Double.NaN;
	
	protected WellboreSection() {
	    // empty
	}
	
	protected WellboreSection(baseObject obj) {
	    this.wellbore = obj;
	    // default from and till are NaN
	}
    }

    /**
     * Direction 0 takes the stations of this wellpath only, and direction 1 takes the stations
     * combined up to the surface. Any other direction throws. The result is null when there are no
     * stations.
     */
    public Collection wellpathInterpolate(long key, double from, double till, boolean force, int method, int direction)
        throws IdeasException {
	long[] stations = null;
	// Now get the wellpath
	baseObject wellpath = getBaseObject(key);
	if (wellpath == null)
	    throw new IdeasException("Invalid wellpath: " + Key.toString(key));
	else {
	    switch (direction) {
		
	    case 0: {
		/*
		 * Nice, get the stations from this specific wellpath.
		 */
		HashMap atts = new HashMap();
		atts.put("WellpathStation", null);
		getAttributes(wellpath.getUid(), atts, 0);
		stations = (long[])atts.get("WellpathStation");
	    }
		break;
		
	    case 1:
		stations = wellpathToSurface(key);
		break;
	    default:
		throw new IdeasException("Invalid interpolation mode: " + direction);
	    }
	    if (stations != null) {
		/*
		 * Sort the stations by depth
		 */
		baseObject obj = null;
		TreeSet stations_col = new TreeSet(new WellpathStationComparator());
		for (int i = 0; i < stations.length; i++) {
		    obj = getBaseObject(stations[i]);
		    stations_col.add(obj);
		}
		/*
		 * Now copy from the returned sorted set
		 */
		Iterator j = stations_col.iterator();
		/*
		 * Create a Vector of InterpStation objects...
		 */
		Collection interpolatedStations = new Vector(stations_col.size());
		while (j.hasNext()) {
		    baseObject wellpathStation = (baseObject)j.next();
		    /*
		     * After this is added, add key so we can 'position' it..
		     */
		    InterpStation interpStation =
			new InterpStation(((Double)wellpathStation.getAttribute("Depth")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("DipVector_inc")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("DipVector_dir")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("Coords_z")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("Coords_y")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("Coords_x")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("PositionErrorXX")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("PositionErrorXY")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("PositionErrorXZ")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("PositionErrorYY")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("PositionErrorYZ")).doubleValue(),
					  ((Double)wellpathStation.getAttribute("PositionErrorZZ")).doubleValue());
		    /*
		     * Now, the TargetID may be very useful to the caller, so if it isn't nil, lets go get it...
		     */
		    interpStation.setStationID(wellpathStation.getUid());
		    // A null or 0 WpTarget means the station has no target. Otherwise the target object is
		    // loaded so that its Target link can be read.
		    Long wellpathTarget = (Long)(wellpathStation.getAttribute("WpTarget"));
		    if ((wellpathTarget != null) &&
			(wellpathTarget.longValue() != 0)) {
			/*
			 * Load the WellpathTarget object...
			 */
			long[] wpt_keys = new long[1];
			wpt_keys[0] = wellpathTarget.longValue();
			loadObjects(wpt_keys, 0);
			/*
			 * Now harvest the value...
			 */
			wellpathTarget = (Long)getBaseObject(wellpathTarget.longValue()).getAttribute("Target");
			if (wellpathTarget != null)
			    interpStation.setTargetID(wellpathTarget);
		    }
		    interpolatedStations.add(interpStation);
		}
		/*
		 * Wellpaths of kind 2 are interpolated first
		 */
		Integer kindNum = (Integer)wellpath.getAttribute("Kind");
		// Only wellpaths of Kind 2 are passed through InterpStation.interpolate before solving.
		// All other kinds are solved on the stored stations as they are.
		if (kindNum.intValue() == 2)
		    interpolatedStations = InterpStation.interpolate(interpolatedStations);
		/*
		 * Std positional problem
		 */
		InterpStation.solve(interpolatedStations);
		return interpolatedStations;
	    }
	    else
		return null;
	}
    }

    /**
     * Collects the stations from the given wellpath up to the surface.
     * 
     * @param wellpath_key a value of type 'long'
     * @return a value of type 'long[]'
     */
    public long[] wellpathToSurface(long wellpath_key)
        throws IdeasException {
	// Builds one section per wellbore along the ConnectedTo chain, starting at the outermost part
	// of the wellpath's wellbore and moving towards the surface. Every step loads the object it
	// follows. The collected stations come back in depth order.
	baseObject wellpath = getBaseObject(wellpath_key);
	if (wellpath == null)
	    throw new IdeasException("Invalid wellpath: " + Key.toString(wellpath_key));
	else {
	    /*
	     * Now get the wellbore...
	     */
	    Long wellboreKey = (Long)wellpath.getAttribute("Wellbore");
	    if (wellboreKey == null)
		throw new IdeasException("Wellpath has no wellbore: " + Key.toString(wellpath_key));
	    /*
	     * Now get the wellbore key...
	     */
	    else {
		long[] keys = new long[1];
		keys[0] = wellboreKey.longValue();
		loadObjects(keys, 0);
		baseObject wellbore = getBaseObject(wellboreKey.longValue());
		LinkedList sections = new LinkedList();
		baseObject current = wellbore;
		while (current != null) {
		    WellboreSection section = new WellboreSection();
		    // Sections are prepended, so the list ends up ordered from the surface down to the
		    // starting wellbore.
		    sections.add(0, section);
		    /*
		     * This is the bottom DEPTH...
		     */
		    section.till = wellboreGetDepth(current);
		    baseObject greatest = wellboreGetGreatestPart(current);
		    section.wellbore = greatest;
		    baseObject connectedTo = wellboreGetConnectedTo(greatest);
		    if (connectedTo != null) {
			// This holds only when the starting wellbore has no PartOf parent. In that case from
			// comes from the shallowest station of the given wellpath instead of the connected
			// wellbore's depth.
			if (greatest == wellbore) {
			    /*
			     * Topmost part from tielines, else depth attribute
			     */
			    baseObject tieLine = wellpathGetTieLine(wellpath);
			    section.from = ((Double)tieLine.getAttribute("Depth")).doubleValue();
			}
			else
			    section.from = wellboreGetDepth(connectedTo);
		    }
		    else
			section.from = 0.0;
		    current = connectedTo;
		}
		TreeSet stations = new TreeSet(new WellpathStationComparator());
		Iterator it = sections.iterator();
		/*
		 * Now go through and iterate through each wellbore...
		 */
		while (it.hasNext()) {
		    WellboreSection section = (WellboreSection)it.next();
		    /*
		     * Now determine the wellpath...
		     */
		    baseObject sectionWellpath = wellboreDetermineWellpath(section.wellbore, wellbore, wellpath);
		    if (sectionWellpath != null) {
			/*
			 * Now get the stations which we want...
			 */
			HashMap atts = new HashMap();
			atts.put("WellpathStation", null);
			getAttributes(sectionWellpath.getUid(), atts, 0);
			long[] storedStations = (long[])atts.get("WellpathStation");
			if (storedStations != null) {
			    // Every station is kept only for a section whose outermost part is the starting
			    // wellbore itself. Other sections keep only stations more than 1e-05 above their
			    // till. For example, a till of 1500.0 keeps 1499.9 but drops 1499.999995.
			    if (section.wellbore == wellbore) {
				/*
				 * This is the wellpath for the bottom section, use all stations...
				 */
				for (int i = 0; i < storedStations.length; i++) {
				    baseObject station = getBaseObject(storedStations[i]);
				    stations.add(station);
				}
			    }
			    else {
				for (int i = 0; i < storedStations.length; i++) {
				    /*
				     * Here we only add the stations which lie above the
				     * section's 'till' depth...
				     */
				    baseObject station = getBaseObject(storedStations[i]);
				    double depth = ((Double)station.getAttribute("Depth")).doubleValue();
				    if (depth < (section.till - 1e-05))
					stations.add(station);
				}
			    }
			}
		    }
		}
		/*
		 * Now return the sorted set as a long pointer...
		 */
		return objectsToKeys(stations);
	    }
	}
    }
    
    /**
     * Determines the wellpath to use for the given wellbore.
     * 
     * @param wellbore a value of type 'baseObject'
     * @param originalSection a value of type 'baseObject'
     * @param parentWellpath a value of type 'baseObject'
     * @return a value of type 'baseObject'
     */
    private baseObject wellboreDetermineWellpath(baseObject wellbore, baseObject originalSection, baseObject parentWellpath)
        throws IdeasException {
	// The order of precedence is as follows. The given wellpath is used for the original wellbore.
	// Otherwise the wellbore's non-zero CurrentWellpath is used. Otherwise the search recurses up
	// PartOf. The result is null when no wellbore in the chain names a wellpath.
	Long attKey = (Long)wellbore.getAttribute("CurrentWellpath");
	baseObject result = null;
	if ((attKey != null) &&
	    (attKey.longValue() != 0)) {
	    /*
	     * Now load the current wellpath contained inside the wellbore...
	     */
	    long[] keys = new long[1];
	    keys[0] = attKey.longValue();
	    loadObjects(keys, 0);
	    result = getBaseObject(attKey.longValue());
	}
	/*
	 * Must use given 'wellpath' for the original wellbore
	 */
        if ((parentWellpath != null) &&
            (originalSection == wellbore))
            result = parentWellpath;
	if (result == null) {
	    /*
	     * If it doesn't have a specified wellpath, determine from the parent...
	     */
	    baseObject nextDumpObject = wellboreGetPartOf(wellbore);
	    if (nextDumpObject != null)
		result = wellboreDetermineWellpath(nextDumpObject, originalSection, parentWellpath);
	}
	return result;
    }

    /**
     * Assumption - the shallowest object in the station list is the tieline.
     * 
     * 
     * @param wellpath a value of type 'baseObject'
     * @return a value of type 'baseObject'
     */
    private baseObject wellpathGetTieLine(baseObject wellpath)
        throws IdeasException {
	// The tie line is the shallowest station by the depth comparator. The result is null when the
	// wellpath has no station set.
	HashMap atts = new HashMap();
	atts.put("WellpathStation", null);
	getAttributes(wellpath.getUid(), atts, 0);
	long[] stations = (long[])atts.get("WellpathStation");
	if (stations != null) {
	    TreeSet sortedSet = new TreeSet(new WellpathStationComparator());
	    baseObject result = null;
	    for (int i = 0; i < stations.length; i++) {
		result = getBaseObject(stations[i]);
		sortedSet.add(result);
	    }
	    /*
	     * Now access the first element in the sorted set...
	     */
	    return (baseObject)sortedSet.first();
	}
	else
	    return null;
    }
    
    /**
     * Follows 'PartOf' up to the outermost wellbore.
     * 
     * @param wellbore a value of type 'baseObject'
     * @return a value of type 'baseObject'
     */
    private baseObject wellboreGetGreatestPart(baseObject wellbore)
        throws IdeasException {
	// Follows PartOf to the outermost wellbore, and returns the wellbore itself when it has no
	// parent.
	baseObject result = wellbore;
	do {
	    wellbore = wellboreGetPartOf(wellbore);
	    if (wellbore != null)
		result = wellbore;
	} while (wellbore != null);
	return result;
    }

    /**
     * 
     * 
     * @param wellbore a value of type 'baseObject'
     * @return a value of type 'double'
     */
    private double wellboreGetDepth(baseObject wellbore)
        throws IdeasException {
	// A NaN depth is taken from the nearest PartOf ancestor that has one. For example, a NaN child
	// under a parent at 1200.0 gives 1200.0. NaN is returned when no ancestor has a depth.
	Double d = (Double)wellbore.getAttribute("Depth");
	if (d.isNaN()) {
	    wellbore = wellboreGetPartOf(wellbore);
	    if (wellbore != null)
		return wellboreGetDepth(wellbore);
	}
	return d.doubleValue();
    }

    /**
     * 
     * 
     * @param wellbore a value of type 'baseObject'
     * @return a value of type 'baseObject'
     */
    private baseObject wellboreGetPartOf(baseObject wellbore)
        throws IdeasException {
	// A null or 0 PartOf means no parent. Otherwise the parent is loaded before it is looked up.
	Long attKey = (Long)wellbore.getAttribute("PartOf");
	if ((attKey == null) ||
	    (attKey.longValue() == 0))
	    return null;
	else {
	    long[] key = new long[1];
	    key[0] = attKey.longValue();
	    loadObjects(key, 0);
	    return getBaseObject(attKey.longValue());
	}
    }

    /**
     * 
     * 
     * @param wellbore a value of type 'baseObject'
     * @return a value of type 'baseObject'
     */
    private baseObject wellboreGetConnectedTo(baseObject wellbore)
        throws IdeasException {
	// A null or 0 ConnectedTo means no connection. Otherwise the target is loaded before it is
	// looked up.
	Long attKey = (Long)wellbore.getAttribute("ConnectedTo");
	if ((attKey == null) ||
	    (attKey.longValue() == 0))
	    return null;
	else {
	    long[] key = new long[1];
	    key[0] = attKey.longValue(); 
	    loadObjects(key, 0);
	    return getBaseObject(attKey.longValue());
	}
    }

    @Override
    public String getVersion() {
        // The result is null until the connection has server information.
        if ((this.connection != null) &&
            (this.connection.getServerInfo() != null))
            return (this.connection.getServerInfo().getVersion());
        else
            return null;
    }

} // JavaIdeasSession
