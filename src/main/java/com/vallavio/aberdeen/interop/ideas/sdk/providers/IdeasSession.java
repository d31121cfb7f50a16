/*
 * Defines an abstract session with connect and login lifecycle methods and flags that subclasses
 * set, plus a cache from long object keys to live BaseObject instances. The cache is a WeakHashMap
 * whose key and weakly referenced value are the same object, so an entry disappears once its
 * object is otherwise unreachable. findObject reuses one shared LookupKey whose equals compares
 * its key with BaseObject.getKey, so a lookup needs no BaseObject instance.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class IdeasSession {
  protected boolean connected = false;
  protected boolean loggedIn = false;
  
  public abstract String getVersion();
  public abstract void connect(String host, String service, String protocol) throws IdeasException;
  public abstract void disconnect() throws IdeasException;
  
  public boolean isConnected() {
    return connected;
  }
  
  public abstract void login(String user, String password, String group) throws IdeasException;
  public abstract void logout() throws IdeasException;
  
  public boolean isLoggedIn() {
    return loggedIn;
  }
  
  public abstract String[] getLoginGroupsForUser(String user) throws IdeasException;

  private WeakHashMap objectLookup = new WeakHashMap();
  
  public BaseObject findObject(long key) {
    lookupKey.objectKey = key;
    WeakReference ref = (WeakReference) objectLookup.get(lookupKey);
    return ref == null ? null : (BaseObject) ref.get();
  }

  public void addObject(BaseObject obj) {
    // The object is held weakly as its own value, so removal takes the same instance.
    objectLookup.put(obj, new WeakReference(obj));
  }

  public void removeObject(BaseObject obj) {
    objectLookup.remove(obj);
  }
  
  private class LookupKey {
    public long objectKey;
    
    public boolean equals(Object obj) {
      if (obj instanceof BaseObject) return objectKey == ((BaseObject)obj).getKey();
      if (obj instanceof LookupKey) return objectKey == ((LookupKey)obj).objectKey;
      return false;
    }
    
    public int hashCode() {
      // This folds the 64-bit key the same way Long.hashCode does; a lookup finds its entry only
      // if BaseObject.hashCode hashes its key identically.
      return (int)(objectKey ^ (objectKey >>> 32));
    }
  }
  
  private LookupKey lookupKey = new LookupKey();
}
