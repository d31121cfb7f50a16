/*
 * Wraps an object held by an IDEAS session, identified by a long key, and sends attribute reads
 * and writes to the session cast to its provider interfaces. Reads go through getAttributes, which
 * asks the session to fill a map. It then turns returned Long keys into BaseObject instances and
 * long[] key arrays into sorted, duplicate-free Vectors. Writes go through setAttributes, which
 * requires open() to have been called first and turns BaseObject values back into Long keys.
 * newInstance is the factory: it reuses an object the session already holds, or picks a Java class
 * in this package from a per-session table of IDEAS class names, builds it reflectively, calls
 * setup and registers it with the session.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;

public class BaseObject implements Comparable
{
  /**
   * Lock levels passed as lockState to provider reads; every typed getter here uses NO_LOCK.
   */
  public static final int UNLOCK = -1;
  public static final int NO_LOCK = 0;
  public static final int READ_LOCK = 1;
  public static final int WRITE_LOCK = 2;

  /**
   * Each status flag apart from STATUS_UNKNOWN is a distinct power of two, so the flags can be
   * tested as bits. DataObject compares a provider's getEditStatus result with
   * STATUS_INCOMPLETE_LOAD to decide whether to load a category first.
   */
  public static final int STATUS_UNKNOWN = 0;
  public static final int STATUS_UNTOUCHED = 1;
  public static final int STATUS_NEW_DATA = 2;
  public static final int STATUS_TOUCHED = 4;
  public static final int STATUS_INCOMPLETE_LOAD = 8;
  public static final int STATUS_DELETED = 16;
  public static final int STATUS_TRANSFERRED = 32;
  
  /** Maintains a reference to the session backing the object
      */
  protected IdeasSession session = null;

  /**
   * Key of the backing object in the session; equals, compareTo and hashCode use it alone, and a
   * zero key is read as "no object" by getAttributes and getKeyAttribute.
   */
  protected long objectKey = 0L;

  /**
   * Set only by open() and cleared by close(); setAttributes throws while it is false.
   */
  protected boolean open = false;

  protected String name = null;

  protected BaseObject() {
  }


	/**
	 * Binds an instance made by the no-argument constructor to its session and key; newInstance
	 * calls it right after reflective construction and before registering the object with the
	 * session.
	 */
	protected void setup( IdeasSession session, long objectKey ) {
		this.session = session;
		this.objectKey = objectKey;
  }


  /**
   * Lazily replaces a null name with a placeholder, so this and toString never return null here.
   */
  public String getName() {
    if( name == null ) { name = "<no name>"; }
    return name;
  }


  public String toString() {
    return getName();
  }


  /**
   * Two distinct instances are equal when their keys match, whatever their Java class.
   */
  public boolean equals( Object o2 ) {
    if( this == o2 ) return true;
    if( o2 instanceof BaseObject ) { 
      return objectKey == ( (BaseObject)o2 ).objectKey; 
    }
    return false;
  }

  
  /**
   * Orders by key difference, e.g. keys 5 and 9 give -4. For a non-BaseObject argument it falls
   * back to the difference of hash codes. getAttributes relies on this order for its binary
   * search.
   */
  public int compareTo( Object o2 ) {
    if( o2 instanceof BaseObject ) { 
      return (int)(objectKey - ( (BaseObject)o2 ).objectKey); 
    }
    return hashCode() - o2.hashCode();
  }

  
  public boolean isOpen() {
    return( open );
  }


  /**
   * The lock argument is ignored and no provider call is made; the object is only marked open.
   */
  public boolean open( boolean lock ) {
    return( open = true );
  }
  

  public boolean close() {
    open = false;
    return true;
  }


  /**
   * Asks the session, as a key provider, for the IDEAS class name of this key; newInstance uses
   * the same name to choose a Java class.
   */
  public String getType() {
    return( ((IdeasKeyProvider)session).getClassName(objectKey) );
  }


  public long getKey() {
    return( objectKey );
  }


  public IdeasSession getSession() {
    return session;
  }


  /**
   * This implementation does nothing and reports success.
   */
  public boolean solve() throws IdeasException {
    return true;
  }


  /**
   * Fills attrList in place: the caller puts the wanted attribute names in as keys, the provider
   * writes the values, and then the values are converted. A Long becomes the object from
   * newInstance, or null when it is 0. A long[] becomes a Vector of objects kept in compareTo
   * order. Other values are left as returned. An IdeasException from the provider or from
   * newInstance propagates.
   */
  public void getAttributes( Map attrList, int lockState ) throws IdeasException {
    ((BaseObjectProvider)session).getAttributes( objectKey, attrList, lockState );
    long keyValue;
    for( Iterator i=attrList.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry pair = (Map.Entry)i.next();
      Object value = pair.getValue();
      if( value instanceof java.lang.Long ) {
        keyValue = ((Long)value).longValue();
        if( 0L != keyValue ) {
          pair.setValue( newInstance( session, keyValue ) );
        } else {
          pair.setValue( null );
        }
      } else if( value instanceof long[] ) {
        long[] longArray = (long[])value;
        Vector vec = new Vector( longArray.length );
        int vecInd;
        for( int j=0; j<longArray.length; j++ ) {
          BaseObject object = newInstance( session, longArray[j] );
          // binarySearch returns -(insertion point)-1 for an absent object, so -vecInd-1 recovers
          // the slot. A found object is not added again. Example: keys {7,3,7} give [7], then 3 is
          // inserted at 0 to give [3,7], then the second 7 is found at index 1 and skipped.
          if( 0 > (vecInd = Collections.binarySearch( vec, object )) ) {
            vec.add( -vecInd-1, object );
          }
        }
        
        pair.setValue( vec );
      }
    }
    return;
  }


  /**
   * Single-attribute read: puts the name into a one-entry map with a null value, runs
   * getAttributes and returns whatever converted value was left there.
   */
  public Object getAttribute( String attName, int lockState ) throws IdeasException {
    Map attrList = new HashMap();
    attrList.put( attName, null );
    getAttributes( attrList, lockState );
    return( attrList.get( attName ) );
  }


  public boolean getBooleanAttribute( String attName) throws IdeasException {
    return( ((Boolean)getAttribute( attName, NO_LOCK)).booleanValue() );
  }


  /**
   * Returns 0 when the pointer is null, matching the zero key that getAttributes turns into null.
   */
  public long getKeyAttribute( String attName ) throws IdeasException {
    BaseObject obj = getPointerAttribute( attName, NO_LOCK );
    return( (obj != null) ? obj.getKey() : 0L );
  }


  public int getIntegerAttribute( String attName ) throws IdeasException {
    return( ((Integer)getAttribute( attName, NO_LOCK)).intValue() );
  }


  /**
   * A null value comes back as NaN instead of failing.
   */
  public double getDoubleAttribute( String attName ) throws IdeasException {
    Double dbl = (Double)getAttribute( attName, NO_LOCK );
    return( (dbl != null) ? dbl.doubleValue() : Double.NaN );
  }


  public String getStringAttribute( String attName ) throws IdeasException {
    return( (String)getAttribute( attName, NO_LOCK) );
  }


  public BaseObject getPointerAttribute( String attName, int lockState ) throws IdeasException {
    return( (BaseObject)getAttribute( attName, lockState )  );
  }


  /**
   * When the provider returned a long[], this is the Vector built by getAttributes, sorted by key
   * and without duplicates.
   */
  public java.util.Collection getSetAttribute( String attName, int lockState ) throws IdeasException {
    return( (java.util.Collection)getAttribute( attName, lockState )  );
  }

  public java.util.Date getDateAttribute( String attName) throws IdeasException {
    return( (java.util.Date)getAttribute( attName, NO_LOCK)  );
  }


  /**
   * BaseObject values in the map are replaced in place by their keys as Long before the map
   * reaches the provider, so the caller's map is changed. Example: {Category -> object with key
   * 42} is sent as {Category -> 42L}.
   */
  public void setAttributes( Map attrList ) throws IdeasException {
    if( !isOpen() ) {
      throw new IdeasException("Object must be open, ie write locked before calling setAttributes() !!");
    }
    
    for( Iterator i=attrList.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry pair = (Map.Entry)i.next();
      Object value = pair.getValue();
      if( value instanceof BaseObject )  pair.setValue( new Long( ((BaseObject)value).objectKey ) );
    }
    ((BaseObjectProvider)session).setAttributes( objectKey, attrList );
    return;
  }


  public void setAttribute( String attName, Object value ) throws IdeasException {
    Map attrList = new HashMap();
    attrList.put( attName, value );
    setAttributes( attrList );
    return;
  }

  public void setDateAttribute( String attName, java.util.Date value) throws IdeasException {
    setAttribute( attName, value );
  }


  public void setBooleanAttribute( String attName, boolean value) throws IdeasException {
    setAttribute( attName, new Boolean( value ) );
    return;
  }


  public void setDoubleAttribute( String attName, double value) throws IdeasException {
    setAttribute( attName, new Double( value ) );
    return;
  }

  
  public void setIntegerAttribute( String attName, int value) throws IdeasException {
    setAttribute( attName, new Integer( value ) );
    return;
  }
  
  
  /**
   * Sends the key directly, or null to clear the pointer.
   */
  public void setPointerAttribute( String attName, BaseObject value) throws IdeasException {
    if( value == null ) {
      setAttribute( attName, null );
    } else {
      setAttribute( attName, new Long( value.objectKey ) );
    }
    return;
  }
  
  
  public void setStringAttribute( String attName, String value) throws IdeasException {
    setAttribute( attName, value );
    return;
  }


  /**
   * Asks the session, as a menu provider, for a map from key to string for the node's child
   * attribute. It keeps only keys whose string gives at least two tokens, and loads those through
   * makeChildren into a set ordered case-insensitively by the natural-order comparator. Returns
   * null when the request throws or yields no map; otherwise it returns a set, which is empty when
   * no entry qualifies.
   */
  protected SortedSet determineChildren( IdeasTreeModel model, TreeCellMetaData parentNode ) {
    Map menuRequestKeyArray = null;
    try {
      menuRequestKeyArray = ((MenuProvider)session).makeMenuRequest( getKey(), parentNode.getChildAttr() );
    } catch( Exception e ) { e.printStackTrace(); }
    
    if( menuRequestKeyArray == null ) { return( null ); } 

    // Collect the keys of the menu entries that have two parts,
    // then load them as children
    Vector menuRequestKeyVector = null;
    Map.Entry mapEntry;
    long key;
    String value, tok1, tok2;
    StringTokenizer stok;
    for( Iterator i=menuRequestKeyArray.entrySet().iterator(); i.hasNext(); ) {
      mapEntry = (Map.Entry)i.next();
      key = ((Long)mapEntry.getKey()).longValue();
      // Each value of this map is a string whose parts are
      // separated by character 22
      tok1 = tok2 = null;
      value = (String)mapEntry.getValue();
      stok = new StringTokenizer( value, "" + (char)22 );
      if( stok.hasMoreTokens() ) { tok1 = stok.nextToken(); }
      if( stok.hasMoreTokens() ) { tok2 = stok.nextToken(); }
      // A value with only one part, or with none, leaves tok2 null and is skipped.
      if( (tok1 != null) && (tok2 != null) ) {
        if( menuRequestKeyVector == null ) { menuRequestKeyVector = new Vector(); }
        menuRequestKeyVector.add( new Long( key ) );
      }
    }
    
    SortedSet childList = new TreeSet( NaturalOrderComparator.naturalComparatorIgnoreCase );
    if( null != menuRequestKeyVector ) {
      makeChildren( menuRequestKeyVector, childList, NO_LOCK );
    }

    return( childList );
  }



  /**
   * Copies the Long keys out of sourceList and asks the provider to load them all in one call with
   * the given lock. It then creates an object for each key in source order and adds it to objList.
   * A failure is printed and ends the loop, so objList may hold only the objects made before it.
   */
  protected void makeChildren( AbstractList sourceList, Collection objList, int lockState ) {
    int numObjects = sourceList.size();
    long[] array = new long[ numObjects ];
    for( int j=0; j<numObjects; j++ ) {
      array[j] = ((Long)sourceList.get(j)).longValue();
    }
    
    try {
      ((BaseObjectProvider)session).loadObjects( array, lockState );
      for( int j=0; j<numObjects; j++ ) {
        BaseObject object = newInstance( session, array[j] );
        array[j] = ((Long)sourceList.get(j)).longValue();
        objList.add( object );
      }
    } catch( Exception e ) { e.printStackTrace(); }
    return;
  }




  /**
   * Folds the 64-bit key into an int by XORing its high and low halves, as Long.hashCode does, so
   * equal keys give equal hashes as equals requires.
   */
  public int hashCode()  {
    return( (int)(objectKey ^ (objectKey >>> 32 )) );
  }




  ///////////
  // STATIC
  ///////////

	private static WeakHashMap keyToClassLookup = new WeakHashMap();

	/**
	 * Maps baseClassName and every subclass name the session reports to the Java class name. If
	 * getAllSubclasses throws, the error is printed to standard output and the base name is not
	 * added either, because the put comes after that call.
	 */
	private static void addKeyToClassLookup( Map lookup, IdeasSession session, String baseClassName, String packageClassName ) {
		try {
			String[] keyArray = ((IdeasKeyProvider)session).getAllSubclasses( baseClassName );
			lookup.put( baseClassName, packageClassName );
			if( keyArray != null ) {
				for( int i=0; i<keyArray.length; i++ ) {
					lookup.put( keyArray[i], packageClassName );
				}
			}
		} catch( Exception e ) {
			e.printStackTrace( System.out );
		}
	}


	/**
	 * Builds the table once per session and caches it in a WeakHashMap keyed by the session. Order
	 * matters: a later put overwrites an earlier one for the same IDEAS name. So a name reported
	 * under several listed bases maps to the Java class of the last base that covers it.
	 */
	private static HashMap getKeyToClassLookup( IdeasSession session ) { 
		HashMap lookup = (HashMap)keyToClassLookup.get( session );
		if( lookup == null ) {
			lookup = new HashMap();
			keyToClassLookup.put( session, lookup );
			
			addKeyToClassLookup( lookup, session, "dataObject", "DataObject" );
			addKeyToClassLookup( lookup, session, "positionedObject", "PositionedObject" );
			addKeyToClassLookup( lookup, session, "namedObject", "NamedObject" );
			addKeyToClassLookup( lookup, session, "entityType", "EntityType" );
			addKeyToClassLookup( lookup, session, "entityTypeDetail", "EntityTypeDetail" );
			addKeyToClassLookup( lookup, session, "verticalDatum", "Datum" );
			addKeyToClassLookup( lookup, session, "field", "Field" );
			addKeyToClassLookup( lookup, session, "slot", "SlotObject" );
			addKeyToClassLookup( lookup, session, "structure", "InstallationObject" );
			addKeyToClassLookup( lookup, session, "target", "TargetObject" );
			addKeyToClassLookup( lookup, session, "wellbore", "WellboreObject" );
			addKeyToClassLookup( lookup, session, "wellpathStation", "WellpathStation" );
			addKeyToClassLookup( lookup, session, "wellboreParameterTable", "IdeasSurveyLogObject" );
			addKeyToClassLookup( lookup, session, "organisation", "Operator" );
			addKeyToClassLookup( lookup, session, "wellpath", "WellpathObject" );
			addKeyToClassLookup( lookup, session, "refUnitMeasure", "RefUnitMeasure" );
			addKeyToClassLookup( lookup, session, "project", "Project" );
			addKeyToClassLookup( lookup, session, "targetBoundaryPoint", "TargetBoundaryPoint" );
			addKeyToClassLookup( lookup, session, "svyStation", "SurveyStation" );
			addKeyToClassLookup( lookup, session, "equipmentItem", "EquipmentItem" );
			addKeyToClassLookup( lookup, session, "equipmentTypeDetail", "EquipmentTypeDetail" );
		}
		return lookup;
	}



	/**
	 * newInstance invokes this reflectively on the class chosen from the table. This version
	 * returns the base name unchanged, so the class created is the one from the table.
	 */
	public static String resolveClass( IdeasSession session, String ideaBaseType, String ideaFullType, long objectKey  ) throws IdeasException {
		return( ideaBaseType );
	}



	/**
	 * Returns the session's existing object for the key when findObject has one. Otherwise it maps
	 * the IDEAS class name to a Java class, falling back to BaseObject, and calls that class's
	 * static resolveClass for the final class name. It then instantiates that class by its
	 * no-argument constructor, binds it with setup and adds it to the session. Any reflective or
	 * provider failure is printed and rethrown as IdeasException.
	 */
	public static BaseObject newInstance( IdeasSession session, long key ) throws IdeasException {
    BaseObject baseObj = session.findObject( key );
    if( baseObj == null ) {
      // Resolve the Java class reflectively from the IDEAS class name
      String objectClassName = ((IdeasKeyProvider)session).getClassName( key );
			try {
				String ideaBaseClass = (String)getKeyToClassLookup( session ).get( objectClassName );
				if( ideaBaseClass == null ) {
					ideaBaseClass = "BaseObject";
				}
				
				// getMethod also finds a public static resolveClass inherited from BaseObject, and
				// invoke with a null target works because the method is static; Long.TYPE matches
				// the primitive long parameter.
				String specificIdeaClass = (String)Class.forName( BaseObject.class.getPackage().getName() + "." + ideaBaseClass )
					.getMethod( "resolveClass",  new Class[] { IdeasSession.class, String.class, String.class, Long.TYPE } )
					.invoke( null, new Object[] { session, ideaBaseClass, objectClassName, new Long( key ) } );
				
				// Class.newInstance needs a no-argument constructor that this package can reach;
				// BaseObject's protected one qualifies because the caller is in the same package.
				baseObj = (BaseObject)Class.forName( BaseObject.class.getPackage().getName() + "." + specificIdeaClass )
					.newInstance();
				baseObj.setup( session, key );
				session.addObject( baseObj );
			} catch( Exception e ) {
				e.printStackTrace();
				throw new IdeasException( "Failed to create a BaseObject for type=" + objectClassName, e );
			}
    }
    return( baseObj );
  }



  /**
   * Makes one object per key in array order, without removing duplicates; the first key that fails
   * throws and nothing is returned.
   */
  public static Collection newInstances( IdeasSession session, long[] keys ) throws IdeasException {
    Collection objects = new Vector( keys.length );
    for( int i=0; i<keys.length; i++ ) {
      objects.add( newInstance( session, keys[i] ) );
    }
    return( objects );
  }


  /**
   * Asks the provider to create one object of the given IDEAS type and wraps the first key it
   * returns.
   */
  public static BaseObject newInstance( IdeasSession session, String type ) throws IdeasException {
    return newInstance( session, ((BaseObjectProvider)session).newObjects( type, 1 )[0] );
  }

   
  /**
   * Creates numInit objects of the type and wraps them in the key order the provider returns.
   */
  public static Collection newInstances( IdeasSession session, String type, int numInit ) throws IdeasException {
    return newInstances( session, ((BaseObjectProvider)session).newObjects( type, numInit ) );
  }
	
}
