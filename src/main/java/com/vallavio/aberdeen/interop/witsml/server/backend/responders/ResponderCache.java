package com.vallavio.aberdeen.interop.witsml.server.backend.responders;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The task of this class is maintain a cache of responders for a particular session.  The key is
 * any object that is suitable for the context for which these reponders are created.
 */
public final class ResponderCache {

  /**
   * Two-level map from session to a map of responder class to responder. All access synchronizes
   * on this map.
   */
  private static HashMap responder_cache = new HashMap();
  
  /**
   * Get a responder a particular class from the cache.
   *
   * @param session a session object that the reponder is cached against.
   * @param claz the class of the responder
   * @return an object responder of the class claz.
   */
  public static ObjectResponder getResponder (Object session, Class claz) throws Exception {
	    ObjectResponder responder = findResponder (session, claz);
	    if (responder != null) return responder;
	    throw (new Exception ("Responder is not cached"));
  }
  
  /**
   * Check if a responder of a particular class exists in the cache.
   *
   * @param session a session object that the reponder is cached against.
   * @param claz the class of the responder
   */
  public static boolean containsResponder (Object session, Class claz) { 
	  // Returns false both for an unknown session and for a missing class.
	  return findResponder (session, claz) != null;
  }
  
  /**
   * Caches a responder against a session object.
   * 
   * @param session session object to cache against
   * @param responder  responder object to cache.
   */
  public static void cacheResponder (Object session, ObjectResponder responder) throws Exception {
	  /** synchronize on cache */
	  
	  synchronized (responder_cache) 
	  {
        Class claz = responder.getClass();
      
        // findResponder locks the same monitor again, which is allowed because Java monitors are
        // reentrant. Doing the check and the insert under one lock means two callers cannot both
        // add the same class.
        if (containsResponder (session, claz)) 
        {
          throw new Exception ("An instance of the responder already exists in the cache");
        } 

        HashMap map = (HashMap) responder_cache.get (session);
        if (map == null) 
        {
          map = new HashMap();
          responder_cache.put (session, map);
        }
    
        /** Add in instance of responder to map */
        map.put (claz, responder);    
      
	  }
  }
 
 /**
  * Find a responder for a particular class from the cache.
  * 
  * @param session session object to search for
  * @param claz class of the responder
  */
  public static ObjectResponder findResponder (Object session, Class claz) 
  {
	  
	  ObjectResponder responder = null;
	  
	  synchronized (responder_cache) 
	  {
	      try 
	      {
	          HashMap map = (HashMap) responder_cache.get (session);
	          // For an unknown session the map is null. The resulting NullPointerException is
	          // caught and null is returned.
	          responder = (ObjectResponder) map.get (claz);
	      } 
	      catch (Exception e) 
	      {
	          responder = null;
	      }
	  }
	  
      return responder;  
	  
  }
  
  /**
   * Shuts down and removes all responders cached against a session.
   * 
   * @param session session whose responders should be purged.
   */
  public static void purgeResponders (Object session) 
  {

	  synchronized (responder_cache) 
	  {
	      try 
	      {
	          // An unknown session throws here and the catch below ignores it.
	          HashMap map = (HashMap) responder_cache.get (session);
	          Collection coll = map.values();
	          Iterator iter = coll.iterator();
          
	          while (iter.hasNext())
              {
	              ObjectResponder responder = (ObjectResponder) iter.next();
              
	              if (responder != null) 
                  {
	                  // Responders are shut down while the lock is held. An exception from any of
	                  // them ends the loop, skipping the remaining responders and the clear.
	                  responder.shutdown();
	              }
	          }
	          
	          /** Clear the map */
	          map.clear();
	          responder_cache.remove (session);
	      
	      } 
	      catch (Exception e) 
	      {
	          //do nothing just continue
	      }
	      
	  }
  }

}
