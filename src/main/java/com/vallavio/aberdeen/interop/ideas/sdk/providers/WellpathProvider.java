/*
 * Declares interpolation of a wellpath between a minimum and a maximum depth, with the mode taken
 * from the INTERP_MODE constants and results returned as a Collection. It also declares
 * wellpathToSurface, which takes a station key and returns an array of keys.
 */
package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

import java.util.Collection;

public interface WellpathProvider {
  int INTERP_MODE_WELLPATH         = 0, 
      INTERP_MODE_TO_SURFACE       = 1;
      
  // interpolate a wellpath
  Collection wellpathInterpolate(long wellpathKey, double minDepth, double maxDepth, boolean forward,
      int interpolationMode, int interpolationOptions) throws IdeasException;
  
  long[] wellpathToSurface(long station) throws IdeasException;
}
