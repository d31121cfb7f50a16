/*
 * Connects the Ideas provider interfaces to a native library that already holds a live server
 * connection. Each public operation wraps one native call in a DLLProc, runs it through the shared
 * static dispatcher, rethrows any exception the proc recorded, and unboxes the proc's result. Only
 * one instance may exist: the constructor records it in singleton and creates the dispatcher, and
 * it refuses to finish if the native side has no existing connection. Class metadata is fetched
 * from the native side on the first lookup and held in two static maps, one keyed by id and one by
 * name. Parent links are turned into child lists so hierarchy queries can walk downward. Cooked
 * keys are cached per instance by tag.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

import com.vallavio.aberdeen.embed.Embed;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasKey;
import com.vallavio.aberdeen.interop.ideas.sdk.LocalPosition;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.EditableProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.EntityProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.OperatorProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.SurveyLogProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.TargetProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WellboreProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WellpathProvider;
import com.vallavio.aberdeen.util.InternCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * One object serves all twelve provider interfaces, so every provider lookup on this session
 * reaches the same native library through the same dispatcher.
 */
public class EmbedIdeasSession extends IdeasSession
  implements
    BaseObjectProvider,
    IdeasKeyProvider,
    PositionProvider,
    OperatorProvider,
    EntityProvider,
    WellboreProvider,
    TargetProvider,
    MenuProvider,
    WalkProvider,
    SurveyLogProvider,
    WellpathProvider,
    EditableProvider {
  /**
   * Assigned only by the constructor, after native initialisation succeeds; every wrapper below
   * calls exec on it, so no wrapper can run before an instance has been constructed.
   */
  public static DLLDispatcher dispatcher = null;
  /**
   * Holds the single live instance; the constructor refuses to run while this is non-null.
   */
  public static EmbedIdeasSession singleton = null;

  //////////////////////////////////
  // native methods

  private native boolean dllInitialise();

  private native void dllStopEventLoop();

  private native String dllGetServerVersion();

  /**
   * Fills the caller's map in place, which is why the Java wrapper returns nothing.
   */
  private native void dllGetAttributes(long key, Map mapToFill, int lockType);

  private native void dllSetAttributes(long key, Map toGetFrom);

  private native int[] dllGetEditStatus(long[] keys);

  private native int[] dllGetLockStatus(long[] keys);

  /**
   * Returns the keys of the newly created objects, one per requested object.
   */
  private native long[] dllNewObjects(String boClass, int number);

  private native void dllLoadObjects(long[] keys, int lockType);

  private native long[] dllLoadExtent(String boClass, int lockType);

  private native void dllDeleteObjects(long[] keys);

  private native void dllStoreObjects(long[] keys);

  // this returns a collection of ClassInfo objects
  private native Collection dllGetClassInfo();

  private native long dllGetCookedKey(String cookedKeyTag);

  /**
   * Backs both the numeric and the formatted coordinate wrappers: callers cast the result to
   * Number when formatted is false and to String when it is true.
   */
  private native Object dllObjectDetermineCoordinateValue(long key, int dimension, boolean formatted, Object uniqueID);

  private native Object dllObjectDetermineCoordinateUnitSystem(long key);

  private native long dllObjectDetermineOperator(long key);

  private native void dllEntityTypeDetailPopulatePossibleValues(long key, HashSet enteredValues,
      HashSet possibleValues);

  private native long dllEntityTypeDetailChangeClass(long uid, HashSet enteredValues);

  private native long dllEntityTypeGetMostUsedType(String classname);

  private native double dllWellboreComputeOtherDepth(long key, double position, int dimension);

  private native double dllTargetComputeValue(long key, long wellboreKey, int coord);

  private native LocalPosition dllTargetGetOffsetPosition(long key, long wellbore);

  private native void dllTargetSetOffsetPosition(long key, long wellbore, LocalPosition pos);

  private native Map dllMakeMenuRequest(long conditionsKey, String residentClass, String[] attributes, String sortTag,
      int sortDirection);

  private native long[] dllWalk(long[] starts, String walkName, int lockType);

  private native void dllRegisterWalk(String walkName, Map walk);

  private native boolean dllWalkExists(String walkName);

  private native void dllUnregisterWalk(String walkName);

  private native boolean dllSurveyLogSolve(long key);

  private native long[] dllWellpathToSurface(long key);

  private native Collection dllWellpathInterpolate(long key, double depth, double interpolationDistance,
      boolean doSlant, int lockType, int interpolationVector);

  private native void dllGetEditableAttributes(long key, Map mapToFill, int lockType);

  private native void dllSetEditableAttributes(long key, Map toGetFrom);

  private native String dllGetEditableType(long key);

  /**
   * Construction is the whole connection step, because the native side must already be connected;
   * on success the session is marked connected and logged in without calling connect or login.
   */
  public EmbedIdeasSession() throws InstantiationException {
    // The singleton is claimed before the DLL is initialised and released again if that
    // initialisation fails, so a later construction can try again.
    if (singleton != null)
      throw new InstantiationException("An instance of EmbedIdeasSession already exists");
    else
      singleton = this;
    // The dispatcher is static, so it is built at most once per class load; a second construction
    // while one exists fails here.
    if (dispatcher == null) {
      String jniLibrary = Embed.getIdeasSessionLibraryName();
      DLLDispatcher tempdispatcher = new DLLDispatcher(jniLibrary);
      try {
        // Called directly rather than through the dispatcher, because the dispatcher field is not
        // yet assigned at this point.
        boolean isAlreadyServerForClientEmbedded = dllInitialise();
        // A false result means the native library has no connection of its own, which this class
        // cannot create.
        if (!isAlreadyServerForClientEmbedded) {
          throw new Exception(
              "Only Client Embedded is now supported, ie. there must already exists a connection within the DLL");
        }
      } catch (Exception e) {
        e.printStackTrace(System.err);
        singleton = null;
        throw new InstantiationException("Failed to initialise IDEAS DLL");
      }
      // Published only after initialisation succeeded, so a failed attempt leaves dispatcher null.
      dispatcher = tempdispatcher;
    } else {
      throw new InstantiationException("For some reason a dispather already exists");
    }
    // These flags belong to the base session; setting them here lets code that checks them treat
    // this session as ready immediately.
    connected = true;
    loggedIn = true;
  }

  // stubs to satisfy [IdeasSession] abtract class
  public void connect(String hostname, String username, String password) throws IdeasException {
  }

  public void disconnect() throws IdeasException {
  }

  public void login(String login, String password, String group) throws IdeasException {
  }

  public void logout() throws IdeasException {
  }

  /**
   * No login groups are reported, because login is handled outside this class.
   */
  public String[] getLoginGroupsForUser(String username) throws IdeasException {
    return null;
  }

  ///////////////
  // implement BaseObjectProvider
  public void getAttributes(final long key, final Map attributes, final int lock_type) throws IdeasException {
    // The native call is wrapped in an anonymous DLLProc that captures the final parameters and is
    // handed to the dispatcher instead of being called directly; the same pattern repeats in every
    // wrapper below.
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllGetAttributes(key, attributes, lock_type);
      }
    };
    // An interrupt while waiting is swallowed, so control always reaches the exception check that
    // follows.
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    // An exception raised by the native call is recorded in the proc rather than thrown through
    // exec, so it is rethrown here, cast to IdeasException.
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  public void setAttributes(final long key, final Map attributes) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllSetAttributes(key, attributes);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  public int[] getEditStatus(final long[] keys) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The native array is stored in the proc's shared result field and cast back after exec
        // returns.
        result = dllGetEditStatus(keys);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (int[]) proc.result;
  }

  public int[] getLockStatus(final long[] keys) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllGetLockStatus(keys);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (int[]) proc.result;
  }

  public long[] newObjects(final String boClass, final int number) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The returned array holds the keys of the new objects, one for each of the number
        // requested.
        result = dllNewObjects(boClass, number);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (long[]) proc.result;
  }

  public void loadObjects(final long[] keysToLoad, final int lock_type) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllLoadObjects(keysToLoad, lock_type);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  public long[] loadExtent(final String srcClass, final int lock_type) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The result is the array of keys that the native call reports for the whole class extent.
        result = dllLoadExtent(srcClass, lock_type);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (long[]) proc.result;
  }

  public void deleteObjects(final long[] keysToDelete) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllDeleteObjects(keysToDelete);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  public void storeObjects(final long[] keysToStore) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllStoreObjects(keysToStore);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  /**
   * The class id is taken from the key itself, so this works for keys whose objects have never
   * been loaded; an id with no class info gives null.
   */
  public String getClassName(long key) {
    ClassInfo cki = getClassInfoFromId(IdeasKey.getClassID(key));
    return (cki != null) ? cki.getClassName() : null;
  }

  /**
   * Returns 0 for an unknown name, the same value isValidKey treats as having no class.
   */
  public int getClassIDForClassName(String cls) {
    ClassInfo cki = getClassInfoFromName(cls);
    return (cki != null) ? cki.getClassId() : 0;
  }

  /**
   * Returns null both for an unknown class and for a root class, because a root's parent id is not
   * in the id map.
   */
  public String getParentClass(String cls) {
    ClassInfo cki = getClassInfoFromName(cls);
    if (cki != null) {
      ClassInfo parent = getClassInfoFromId(cki.getParentId());
      return (parent != null) ? parent.getClassName() : null;
    } else
      return null;
  }

  /**
   * Searches breadth-first through the descendants of parent and compares by identity, which works
   * because each class has exactly one ClassInfo instance in the lookup maps; a class counts as a
   * kind of itself.
   */
  public boolean classIsKindOf(String sub, String parent) {
    ClassInfo child = getClassInfoFromName(sub);
    ClassInfo p = getClassInfoFromName(parent);
    if ((child == null) || (p == null))
      return false;
    if (child == p)
      return true;
    if (p.getChildren() == null)
      return false;
    // The vector is a growing work list: children are appended as they are visited and the index
    // loop runs until it catches up. Example: if A has children B and C and B has child D, asking
    // whether D is a kind of A visits B (adding D), then C, then D, and returns true.
    Vector perhaps = new Vector(p.getChildren().size() * 2);
    perhaps.addAll(p.getChildren());
    for (int i = 0; i < perhaps.size(); i++) {
      ClassInfo possible = (ClassInfo) perhaps.get(i);
      if (possible == child)
        return true;
      if (possible.getChildren() != null)
        perhaps.addAll(possible.getChildren());
    }
    return false;
  }

  /**
   * A key is valid only when both its class id and its site id are non-zero and its class id
   * resolves to a known class.
   */
  public boolean isValidKey(long key) {
    return ((IdeasKey.getClassID(key) == 0) || (IdeasKey.getSiteID(key) == 0)) ? false
        : (getClassName(key) != null);
  }

  /**
   * Returns null instead of an empty array when the class is unknown or has no children.
   */
  public String[] getImmediateSubclasses(String cls) {
    ClassInfo cki = getClassInfoFromName(cls);
    if ((cki != null) && (cki.getChildren() != null)) {
      Vector ecki = cki.getChildren();
      final int N = ecki.size();
      String[] sc = new String[N];
      for (int i = 0; i < N; i++)
        sc[i] = ((ClassInfo) ecki.get(i)).getClassName();
      return sc;
    } else
      return null;
  }

  /**
   * Collects every descendant in breadth-first order, excluding the root. Example: with A having
   * children B and C and B having child D, the result for A is B, C, D; a class with no children
   * gives null.
   */
  public String[] getAllSubclasses(String cls) {
    ClassInfo root = getClassInfoFromName(cls);
    if ((root == null) || (root.getChildren() == null))
      return null;

    // The index loop over a vector that it appends to is what makes the walk reach every depth of
    // the tree.
    Vector allchildren = new Vector(root.getChildren().size() * 2);
    allchildren.addAll(root.getChildren());
    for (int i = 0; i < allchildren.size(); i++) {
      ClassInfo child = (ClassInfo) allchildren.get(i);
      if (child.getChildren() != null)
        allchildren.addAll(child.getChildren());
    }
    final int N = allchildren.size();
    String[] sc = new String[N];
    for (int i = 0; i < N; i++)
      sc[i] = ((ClassInfo) allchildren.get(i)).getClassName();
    return sc;
  }

  // class info lookups, populated lazily on first use
  protected static HashMap classIdLookup;
  protected static HashMap classNameLookup;

  /**
   * Both maps are replaced with new objects on every run, so children are rebuilt from scratch
   * rather than added to existing ClassInfo entries.
   */
  private void populateClassInfo() {
    // Both maps are created before the DLL is asked. If that call fails they are reset to null,
    // so the lazy checks populate again on the next lookup.
    classIdLookup = new HashMap();
    classNameLookup = new HashMap();
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllGetClassInfo();
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this
    if (proc.exceptionThrown()) {
      classIdLookup = null;
      classNameLookup = null;
      return;
    }
    // use intern cache for the ID keys
    Collection cs = (Collection) proc.result;
    // The first pass registers every class before any parent links are made, so a child can appear
    // before its parent in the native collection.
    Iterator it = cs.iterator();
    ClassInfo cki;
    while (it.hasNext()) {
      cki = (ClassInfo) it.next();
      // Ids are widened to long before use as keys, which is why lookups below build a Long from
      // the int id; Long equality and hashing make those lookups match the stored keys.
      classIdLookup.put(InternCache.intern((long) cki.getClassId()), cki);
      classNameLookup.put(cki.getClassName(), cki);
    }
    // now for all classinfos, find parent object and add them to its
    // children
    it = cs.iterator();
    // The second pass attaches each class to its parent's child list, which turns the flat native
    // list into the tree used by the subclass queries.
    while (it.hasNext()) {
      cki = (ClassInfo) it.next();
      // A parent id of 0 marks a root class, which has no parent to attach to.
      if (cki.getParentId() != 0) {
        ClassInfo parent = (ClassInfo) classIdLookup.get(new Long(cki.getParentId()));
        parent.addChild(cki);
      }
    }
  }

  /**
   * Triggers the lazy fetch on first use; if the fetch failed the map stays null and the lookup
   * returns null instead of throwing.
   */
  private ClassInfo getClassInfoFromId(int cid) {
    if (classIdLookup == null)
      populateClassInfo();
    // The int id is boxed as a Long to match the key type stored by populateClassInfo.
    return (classIdLookup != null) ? (ClassInfo) classIdLookup.get(new Long(cid)) : null;
  }

  private ClassInfo getClassInfoFromName(String cls) {
    if (classNameLookup == null)
      populateClassInfo();
    return (classNameLookup != null) ? (ClassInfo) classNameLookup.get(cls) : null;
  }

  /**
   * Calls the native method directly rather than through the dispatcher, and turns any exception
   * into a null version.
   */
  public String getVersion() {
    try {
      return dllGetServerVersion();
    } catch (Exception ex) {
      return null;
    }
  }

  ///////////////
  // implement PositionProvider
  public Number objectDetermineCoordinateValue(final long key, final int dimension)
      throws IdeasException {
    // Passing false for the formatted flag yields a Number; a null uniqueID is passed when the
    // caller gives none.
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllObjectDetermineCoordinateValue(key, dimension, false, null);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (Number) proc.result;
  }

  public Number objectDetermineCoordinateValue(final long key, final int dimension,
      final Object uniqueID) throws IdeasException {
    // Same as the two-argument form, but passes the caller's uniqueID through to the native call.
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllObjectDetermineCoordinateValue(key, dimension, false, uniqueID);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (Number) proc.result;
  }

  public String objectDetermineCoordinateUnitSystem(final long key) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllObjectDetermineCoordinateUnitSystem(key);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (String) proc.result;
  }

  public String objectDetermineCoordinateStringValue(final long key, final int dimension)
      throws IdeasException {
    // Passing true for the formatted flag yields the coordinate as a String instead of a Number.
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllObjectDetermineCoordinateValue(key, dimension, true, null);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (String) proc.result;
  }

  public String objectDetermineCoordinateStringValue(final long key, final int dimension,
      final Object uniqueID) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllObjectDetermineCoordinateValue(key, dimension, true, uniqueID);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (String) proc.result;
  }

  /**
   * Per instance, maps a tag to the key the native side resolved for it; only successful lookups
   * are stored.
   */
  private HashMap cookedKeyCache = new HashMap();

  /**
   * The first request for a tag goes to the native side and later requests for the same tag return
   * the cached key without a native call; a failed lookup throws before anything is cached, so it
   * is retried next time.
   */
  public long getCookedKey(final String tag) throws IdeasException {
    Long cached = (Long) cookedKeyCache.get(tag);
    if (cached != null)
      return cached.longValue();

    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The primitive key is boxed because the proc's result field holds an Object.
        result = new Long(dllGetCookedKey(tag));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    Long ret = (Long) proc.result;
    cookedKeyCache.put(tag, ret);
    return ret.longValue();
  }

  public long determineOperator(final long uid) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // Boxed into a Long so it can pass through the proc's result field, then unboxed by the
        // return below.
        result = new Long(dllObjectDetermineOperator(uid));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return ((Long) proc.result).longValue();
  }

  public void entityTypeDetailPopulatePossibleValues(final long uid, final HashSet enteredValues,
      final HashSet possibleValues) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllEntityTypeDetailPopulatePossibleValues(uid, enteredValues, possibleValues);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  public long entityTypeDetailChangeClass(final long uid, final HashSet allValues) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The native call returns a key, which is boxed here and unboxed by the return below.
        result = new Long(dllEntityTypeDetailChangeClass(uid, allValues));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return ((Long) proc.result).longValue();
  }

  public long entityTypeGetMostUsedType(final String cls) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = new Long(dllEntityTypeGetMostUsedType(cls));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return ((Long) proc.result).longValue();
  }

  /**
   * The native call is given a depth and a marker saying what kind of depth it is, and it returns
   * the other kind; this method supplies a TVD and receives an MD.
   */
  public double wellboreComputeMDFromTVD(final long uid, final double tvd) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // 84 = 'T': the given depth is a TVD
        result = new Double(dllWellboreComputeOtherDepth(uid, tvd, 84));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return ((Double) proc.result).doubleValue();
  }

  /**
   * The mirror of wellboreComputeMDFromTVD: it supplies an MD and receives a TVD through the same
   * native call.
   */
  public double wellboreComputeTVDFromMD(final long uid, final double md) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // 77 = 'M': the given depth is an MD
        result = new Double(dllWellboreComputeOtherDepth(uid, md, 77));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return ((Double) proc.result).doubleValue();
  }

  /**
   * The coord argument is passed through unchanged to select which value the native side computes;
   * the double is boxed for the proc and unboxed on return.
   */
  public double targetComputeValue(final long targetKey, final long wellboreKey, final int coord) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = new Double(dllTargetComputeValue(targetKey, wellboreKey, coord));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return ((Double) proc.result).doubleValue();
  }

  /**
   * The offset is computed relative to the given wellbore and returned as a LocalPosition built on
   * the native side.
   */
  public LocalPosition targetGetOffsetPosition(final long targetKey, final long wellbore) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllTargetGetOffsetPosition(targetKey, wellbore);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (LocalPosition) proc.result;
  }

  public void targetSetOffsetPosition(final long targetKey, final long wellbore, final LocalPosition position)
      throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllTargetSetOffsetPosition(targetKey, wellbore, position);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  // MenuProvider
  public Map makeMenuRequest(final long conditionsKey, final String residentClass) throws IdeasException {
    // Delegates to the full form with no attribute list, no sort tag and a sort direction of 0.
    return makeMenuRequest(conditionsKey, residentClass, null, null, 0);
  }

  public Map makeMenuRequest(final long conditionsKey, final String residentClass, final String[] attributes)
      throws IdeasException {
    // Delegates with the given attributes, no sort tag and a sort direction of 0.
    return makeMenuRequest(conditionsKey, residentClass, attributes, null, 0);
  }

  public Map makeMenuRequest(final long conditionsKey, final String residentClass, final String sortTag,
      final int sortDirection) throws IdeasException {
    // Delegates with no attribute list but with the caller's sort tag and direction.
    return makeMenuRequest(conditionsKey, residentClass, null, sortTag, sortDirection);
  }

  /**
   * Every other menu request form ends here, and this is the only one that reaches the native
   * side.
   */
  public Map makeMenuRequest(final long conditionsKey, final String residentClass, final String[] attributes,
      final String sortTag, final int sortDirection) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllMakeMenuRequest(conditionsKey, residentClass, attributes, sortTag, sortDirection);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (Map) proc.result;
  }

  // WalkProvider
  public long[] walk(final long[] starts, final String walkName, final int lockType) throws IdeasException {
    // Starts from each given key, follows the walk registered under walkName, and returns the keys
    // reached.
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllWalk(starts, walkName, lockType);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (long[]) proc.result;
  }

  public void registerWalk(final String walkName, final Map walk) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllRegisterWalk(walkName, walk);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  public boolean walkExists(final String walkName) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The primitive boolean is boxed for the proc and compared against Boolean.TRUE on return.
        result = new Boolean(dllWalkExists(walkName));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return ((Boolean) proc.result).equals(Boolean.TRUE);
  }

  public void unregisterWalk(final String walkName) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllUnregisterWalk(walkName);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  // SurveyLogProvider
  public boolean surveyLogSolve(final long surveyLogKey) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The native boolean is boxed for the proc and unboxed by comparing it with Boolean.TRUE.
        result = new Boolean(dllSurveyLogSolve(surveyLogKey));
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return ((Boolean) proc.result).equals(Boolean.TRUE);
  }

  // *CAREFUL*
  public void stopEventLoop(Exception e) throws Exception {
    // Stops the native event loop, then rethrows the caller's exception if one was given. An
    // exception from the native call is thrown first, so in that case the caller's exception is
    // not rethrown.
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllStopEventLoop();
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
      // ignore this exception
    }
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    // This lets a caller stop the loop and still propagate an error it caught earlier.
    if (e != null) {
      throw e;
    }
  }

  // *CAREFUL*
  public void stopEventLoop() throws Exception {
    // Stops the loop with no exception to rethrow afterwards.
    stopEventLoop(null);
  }

  public long[] wellpathToSurface(final long key) throws IdeasException {
    // The array of keys returned by the native call is passed back unchanged.
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        result = dllWellpathToSurface(key);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException e) {
    } // ignore
    if (proc.exceptionThrown()) {
      throw (IdeasException) proc.getException();
    }
    return (long[]) proc.result;
  }

  public Collection wellpathInterpolate(final long key, final double startDepth, final double interpolationDistance,
      final boolean doSlant, final int lockType, final int interpolationVector) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The startDepth parameter is passed as the native depth argument; the other arguments are
        // passed through unchanged.
        result = dllWellpathInterpolate(key, startDepth, interpolationDistance, doSlant, lockType, interpolationVector);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException e) {
    } // ignore
    if (proc.exceptionThrown()) {
      throw (IdeasException) proc.getException();
    }
    return (Collection) proc.result;
  }

  // EditableProvider
  public void getEditableAttributes(final long key, final Map attributes, final int lock_type) throws IdeasException {
    // Same in-place fill pattern as getAttributes, applied to the editable attributes.
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllGetEditableAttributes(key, attributes, lock_type);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  public void setEditableAttributes(final long key, final Map attributes) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        dllSetEditableAttributes(key, attributes);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
  }

  public String getEditableType(final long key) throws IdeasException {
    DLLProc proc = new DLLProc() {
      public void call() throws Exception {
        // The native call returns a String, which is cast back from the proc's result field.
        result = dllGetEditableType(key);
      }
    };
    try {
      dispatcher.exec(proc);
    } catch (InterruptedException ex) {
    } // ignore this exception
    if (proc.exceptionThrown())
      throw (IdeasException) proc.getException();
    return (String) proc.result;
  }

}
