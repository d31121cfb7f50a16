/*
 * Mutable package-private holder for an x, y, z triple of doubles; the no-argument constructor
 * sets each component to NaN, so a component that was never set reads as NaN.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

class DCoord {
  protected double x_value;
  protected double y_value;
  protected double z_value;
  

  public DCoord() {
    x_value = Double.NaN;
    y_value = Double.NaN;
    z_value = Double.NaN;
  }
  

  public DCoord( double x, double y, double z ) {
    x_value = x;
    y_value = y;
    z_value = z;
  }
  

  double getX() { return( x_value ); }
  
  
  double getY() {  return( y_value ); }
  
  
  double getZ() {  return( z_value ); }
  
  
  void setX( double x ) { x_value = x; }
  
  
  void setY( double y ) { y_value = y; }
  
  
  void setZ( double z ) { z_value = z; }
  
}
