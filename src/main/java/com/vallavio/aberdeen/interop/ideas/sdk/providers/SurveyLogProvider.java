package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

/**
 * surveyLogSolve reports its outcome as a boolean as well as through IdeasException.
 */
public interface SurveyLogProvider {
  /**
   * Computes a survey log
   * @param key the key of the survey log
   */
  boolean surveyLogSolve(long key) throws IdeasException;
}
