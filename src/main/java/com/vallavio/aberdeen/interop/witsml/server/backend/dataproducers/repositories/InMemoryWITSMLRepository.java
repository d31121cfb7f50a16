/*
 * Keeps WITSML objects in memory, in one map per exact runtime class keyed by uid, for as long as
 * the repository is connected. connect creates the outer map and disconnect drops it, so a
 * non-null map is the connected flag, and every data method throws WITSMLRepositoryException while
 * it is null. storeObjects gives new objects a random UUID uid, and update and delete find objects
 * by that uid under their runtime class. The batch methods check every object in a first loop and
 * only then change the maps in a second loop, so a failed check leaves the stored data untouched.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.repositories;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepositoryException;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * This is an in memory repository that will store objects in a map during the execution
 * session.
 */
public final class InMemoryWITSMLRepository implements WITSMLRepository {  
  
  /**
   * A map for each class. The key to the map is the object's assigned uid.
   */
  private HashMap<Class<WITSMLObject>, HashMap<String, WITSMLObject>> cache;

  /**
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#connect
   */
  public void connect() 
  throws WITSMLRepositoryException {
    // Passes null, which the overload ignores, since it never reads its properties.
    this.connect (null);
  }
  
  /**
   * This method does nothing and does not establish a boundary,
   * transaction or anything. It simply change the flag to say that
   * the class is ready to document storage.
   * 
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#connect
   */
  public void connect(final Properties properties) 
  throws WITSMLRepositoryException {
    // A second connect fails here rather than replacing the map and losing every stored object.
    if (cache != null) {
      throw new WITSMLRepositoryException ("Already connected");
    }
    cache = new HashMap<Class<WITSMLObject>, HashMap<String,WITSMLObject>>();
  }
  
  /**
   * This method does nothing but release the hashmap.
   * 
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#disconnect
   */
  public void disconnect() 
  throws WITSMLRepositoryException {
    if (cache == null) {
      throw new WITSMLRepositoryException ("Not connected.");
    }
    // This discards every stored object; a later connect starts with an empty repository.
    cache = null;
  }
  
  /**
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#isConnected
   */
  public boolean isConnected() {
    return (cache != null);
  }

  /**
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#loadObjects
   */
  @SuppressWarnings("unchecked")
  public Set<WITSMLObject> loadObjects(final Class objectClass) 
  throws WITSMLRepositoryException {
    if (cache == null) {
      throw new WITSMLRepositoryException ("Not connected.");
    }
    try {
      // The key is the exact class, so objects of a subclass sit under their own key and are not
      // returned when the superclass is requested.
      HashMap<String, WITSMLObject> objects = cache.get (objectClass);
      if (objects == null) {
        // Null, not an empty set, means nothing of this class was ever stored; after every object
        // is deleted the empty map stays, and an empty set is returned instead.
        return (null);
      }
      // A TreeSet with no comparator orders by natural order, so the stored objects must be
      // Comparable; otherwise the ClassCastException is wrapped below. Objects that compare as
      // equal collapse into one entry.
      return new TreeSet<WITSMLObject> (objects.values());
    } catch (Exception e) {
      throw new WITSMLRepositoryException ("Failed to load objects", e);
    }
  }

  /**
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#queryObjects
   */
  @SuppressWarnings("unchecked")
  public <T extends WITSMLObject> Set<T> queryObjects(final Class<T> objectClass, final Map<String, ?> attributeValues) 
  throws WITSMLRepositoryException {
	  if (cache == null) {
		  throw new WITSMLRepositoryException ("Not connected.");
	  }
	  if (attributeValues == null) {
		  // Thrown outside the try, so callers get a raw NullPointerException here. An empty
		  // criteria map makes every object of the class match.
		  throw new NullPointerException ("No criteria given.");
	  }
	  try {
		  HashMap<String, WITSMLObject> objects = cache.get (objectClass);
		  if (objects == null) {
			  return (null);
		  }
		  Set<T> results = new TreeSet<T>();
		  nextObject:
		  for (WITSMLObject object : objects.values()) {
			  for (
					  Iterator<? extends Entry<String, ?>> attributeValueIterator = attributeValues.entrySet().iterator(); 
					  attributeValueIterator.hasNext();) {
				  Entry<String, ?> entry = attributeValueIterator.next();
				  try {
					  // Derives a getter from the attribute key; for example "name" becomes
					  // "getName". An empty key makes charAt throw, which is wrapped below.
					  String getMethodName = "get" + Character.toUpperCase (entry.getKey().charAt (0)) + entry.getKey().substring (1);
					  // A match uses equals, so the criterion must have the getter's exact value
					  // type; for example an Integer 5 does not equal a Long 5.
					  Object value = object.getClass().getMethod (getMethodName).invoke (object);
					  // An attribute that is null on the object does not match.
					  if (value == null || !value.equals (entry.getValue())) {
						  // Skip objects that do not match every criterion
						  continue nextObject;
					  }
				  } catch (Exception e) {
					  // A missing or failing getter stops the whole query instead of skipping one
					  // object; this exception is wrapped again by the outer catch.
					  throw new Exception ("Cannot query attribute: " + entry.getKey(), e);
				  }
			  }
			  // Reached only after the inner loop has checked every criterion without jumping to
			  // nextObject.
			  results.add ((T) object);
		  }
		  return results;
	 } catch (Exception e) {
      	throw new WITSMLRepositoryException ("Failed to load objects", e);
	  }
  }
  
  
  /**
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#storeObjects
   */
  public void storeObjects(final Set<? extends WITSMLObject> objects) 
  throws WITSMLRepositoryException {   
    if (cache == null) {
      throw new WITSMLRepositoryException ("Not connected.");
    }
    if (objects == null) {
      throw new NullPointerException ("No objects provided");
    }
    
    try {
      // Check: Are any objects are already in the cache or have an id?
      for (WITSMLObject object : objects) {
        // A non-null uid shows that the object was already stored, so only objects without a uid
        // are accepted.
        String objectId = object.getUid(); 
        if (objectId != null) {
          throw new Exception ("Object already has an assigned id: " + objectId);
        }
        
        HashMap<String, WITSMLObject> classSpecificMap = cache.get (object.getClass());
        if (classSpecificMap != null) {
          // containsValue uses equals and scans the whole per-class map, so each check takes time
          // in proportion to the number of stored objects.
          if (classSpecificMap.containsValue (object)) {
            throw new Exception ("Object alredy in cache: " + object);
          }
        }
      }
      
      // Now store it
      for (WITSMLObject object : objects) {    
        
        Class objectClass = object.getClass();
        
        // Assign an id and update our cache
        String id = UUID.randomUUID().toString();
        // The uid is set on the caller's own object, so the caller can read the new id after the
        // call returns.
        object.setUid (id);

        HashMap<String, WITSMLObject> classSpecificMap = cache.get (objectClass);
        // The per-class map is created on the first store for that class.
        if (classSpecificMap == null) {
          classSpecificMap = new HashMap<String, WITSMLObject>();
          cache.put (objectClass, classSpecificMap);
        } 
        classSpecificMap.put (id, object);
        
      }
    } catch (Exception e) {
      throw new WITSMLRepositoryException ("Failed to store objects", e);
    }
  }

  /**
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#updateObjects
   */
  public void updateObjects(final Set<? extends WITSMLObject> objects) 
  throws WITSMLRepositoryException { 
    if (cache == null) {
      throw new WITSMLRepositoryException ("Not connected.");
    }
    if (objects == null) {
      throw new NullPointerException ("No objects provided");
    }
    
    try {
      // Check: Do all objects have an id and are they in the cache?
      for (WITSMLObject object : objects) {
        String objectId = object.getUid(); 
        if (objectId == null) {
          throw new Exception ("Object doesn't have an assigned id: " + object); 
        }
        
        HashMap<String, WITSMLObject> classSpecificMap = cache.get (object.getClass());
        // Both the per-class map and the uid must already exist, which lets the second loop call
        // cache.get without a null check.
        if ((classSpecificMap == null) || (!classSpecificMap.containsKey (objectId))) {
          throw new Exception ("Object not in cache: " + objectId);
        }
      }
      
      // Now replace them
      for (WITSMLObject object : objects) {
        // The passed instance replaces the stored one under the same uid, so later loads return
        // this object.
        cache.get (object.getClass()).put (object.getUid(), object);
      }
    } catch (Exception e) {
      throw new WITSMLRepositoryException ("Failed to update objects", e);
    }
  }
  
  /**
   * @see com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.WITSMLRepository#deleteObjects
   */
  public void deleteObjects(final Set<? extends WITSMLObject> objects) 
  throws WITSMLRepositoryException {   
    if (cache == null) {
      throw new WITSMLRepositoryException ("Not connected.");
    }
    if (objects == null) {
      throw new NullPointerException ("No objects provided");
    }
    
    try {
      // Check: Do all objects have an id and are they in the cache?
      for (WITSMLObject object : objects) {
        String objectId = object.getUid(); 
        if (objectId == null) {
          throw new Exception ("Object doesn't have an assigned id: " + object); 
        }
        
        HashMap<String, WITSMLObject> classSpecificMap = cache.get (object.getClass());
        if ((classSpecificMap == null) || (!classSpecificMap.containsKey (objectId))) {
          throw new Exception ("Object not in cache: " + objectId);
        }
      }
      
      // Now remove them
      for (WITSMLObject object : objects) {    
        
        Class objectClass = object.getClass();
        
        HashMap<String, WITSMLObject> classSpecificMap = cache.get (objectClass);
        // The per-class map stays even when it becomes empty.
        classSpecificMap.remove (object.getUid());
        
      }
    } catch (Exception e) {
      throw new WITSMLRepositoryException ("Failed to delete objects", e);
    }
  }
}
