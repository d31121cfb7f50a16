package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

/**
 * Maps an entity key to the key of its operator.
 */
public interface OperatorProvider {
  /**
   * Find the operator for a particular entity
   * @param key the entity key
   * @return the key of the operator
   * @throws IdeasException
   */
  long determineOperator(long key) throws IdeasException;
}
