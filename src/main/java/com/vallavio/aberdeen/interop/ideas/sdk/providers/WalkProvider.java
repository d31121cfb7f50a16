package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

import java.util.Map;

/**
 * Walks are addressed by name; walkExists can check a name before registerWalk or unregisterWalk.
 * walk returns destination keys for the given source keys.
 */
public interface WalkProvider {
  /**
   * Perform a walk given the walk name
   * @param sources the keys of the entities to walk over
   * @param name the walk name
   * @param options any options
   * @return the new destination keys
   */
  long[] walk(long[] sources, String name, int options) throws IdeasException;
  
  /**
   * Register a walk in IDEAS with the given name
   * @param name the new name of the walk
   * @param definition the definition of the walk
   */
  void registerWalk(String name, Map definition) throws IdeasException;
  
  /**
   * Check to see if a walk exists already
   * @param name the name to check
   * @return true if it exists already
   */
  boolean walkExists(String name) throws IdeasException;
  
  /**
   * Remove a walk
   * @param name the name of the walk to remove
   */
  void unregisterWalk(String name) throws IdeasException;
}
