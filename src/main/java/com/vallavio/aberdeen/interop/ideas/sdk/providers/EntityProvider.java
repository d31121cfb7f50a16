package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

import java.util.HashSet;

/**
 * Type detail dialog support; form and type keys are passed in as HashSets rather than returned by
 * the call.
 */
public interface EntityProvider {

  /*
   * Populate the type detail dialog with all the possible values. 
   */
  void entityTypeDetailPopulatePossibleValues
    (
      long typekey, 
      HashSet formkeys,
      HashSet typekeys
    ) throws IdeasException;

  /* Performs the class change when the class type is changed by the operator. */
  long entityTypeDetailChangeClass(long newTypeKey, HashSet formKeys) throws IdeasException;
  /* Get the most used type for the given entity class. */
  long entityTypeGetMostUsedType(String entityClass)
    throws IdeasException;

}
