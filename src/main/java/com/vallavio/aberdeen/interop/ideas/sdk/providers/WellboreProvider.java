package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

/**
 * The two methods convert in opposite directions along the same wellbore, identified by its long
 * key.
 */
public interface WellboreProvider {
  /*
  * Calculates the MD along the well bore.
  */
  double wellboreComputeMDFromTVD(long wellbore, double tvd) throws IdeasException;
  
  /*
  * Calculates the TVD along the well bore
  */
  double wellboreComputeTVDFromMD(long wellbore, double md) throws IdeasException;
  
}
