/*
 * Reads datum elevations: two come from attributes through getAttribute, and one is a coordinate
 * value computed by the session as a position provider.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;

public class Datum extends NamedObject
{
    
  /**
   * Throws IllegalArgumentException when the session rejects the key; an IdeasException from the
   * read is printed and NaN is returned instead.
   */
  public double getElevationAboveSlot() {
    double eleva = Double.NaN ;
        
    if( !((IdeasKeyProvider)session).isValidKey(objectKey ) ) 
       throw  new  IllegalArgumentException ( "Invalid Key passed to getElevationAboveSlot !!"); 
        
    try {
      eleva = ( (Double )getAttribute(  "ElevationAboveSlot" ,  NO_LOCK )).doubleValue() ;
    }
    catch ( IdeasException e ) {
      System.out.println( e) ;
    }
    return eleva;
  }
    
  /**
   * Same pattern as getElevationAboveSlot, for the AlongHoleAboveSlot attribute.
   */
  public double getAlongHoleAboveSlot() {
    double drill = Double.NaN ;
        
    if( !((IdeasKeyProvider)session).isValidKey(objectKey ) ) 
       throw  new  IllegalArgumentException ( "Invalid Key passed to getAlongHoleAboveSlot !!"); 
    
    try {
      drill = ( (Double )getAttribute(  "AlongHoleAboveSlot" ,  NO_LOCK )).doubleValue() ;
    }
    catch ( IdeasException e ) {
      System.out.println( e) ;
    }
    return drill;
  }
   
  /**
   * Unlike the two getters above, this makes no key check and lets provider failures propagate as
   * IdeasException.
   */
  public double getElevationAboveMSL() throws IdeasException {
        return( ((PositionProvider)session).objectDetermineCoordinateValue( objectKey, PositionProvider.DATUM_ELEVATION_ABOVE_MSL ).doubleValue() );
  }
  
 
}
