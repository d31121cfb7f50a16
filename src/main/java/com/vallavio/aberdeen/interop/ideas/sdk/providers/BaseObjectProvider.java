/*
 * Declares the key-based object operations a session backend supplies: batched attribute reads and
 * writes through name-keyed maps, edit and lock status queries over key arrays, and creating,
 * loading, deleting and storing objects, each addressed by long keys and failing with
 * IdeasException.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

import java.util.Map;

public interface BaseObjectProvider {
  void getAttributes(long key, Map attributes, int options) throws IdeasException;

  void setAttributes(long key, Map attributes) throws IdeasException;

  int[] getEditStatus(long[] keys) throws IdeasException;

  int[] getLockStatus(long[] keys) throws IdeasException;

  long[] newObjects(String className, int count) throws IdeasException;

  void loadObjects(long[] keys, int options) throws IdeasException;

  long[] loadExtent(String className, int options) throws IdeasException;

  void deleteObjects(long[] keys) throws IdeasException;

  void storeObjects(long[] keys) throws IdeasException;
}
