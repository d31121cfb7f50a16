package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.interop.ideas.sdk.LocalPosition;

/**
 * valueType for targetComputeValue takes one of these codes: 0 to 13 are relative to the
 * reference, 14 to 17 are global positions. Offset get and set exchange a LocalPosition.
 */
public interface TargetProvider {
  //
  // Enumeration of the quantities that can be calculated between a target and a reference. The type can either be
  // a polar representation or a Cartesian offset.
  // 
  int POLAR_DISTANCE = 0, POLAR_ANGLE = 1, LOCAL_NORTH = 2, LOCAL_EAST = 3, LOCAL_ELEVATION = 4, OFFSET_UP = 5, OFFSET_DOWN = 6, OFFSET_LEFT = 7, OFFSET_RIGHT = 8, OFFSET_FORWARD = 9, OFFSET_BACK = 10, OFFSET_X = 11, OFFSET_Y = 12, ROTATION = 13,
  // 
  // Global positions.
  // 
  NORTHING = 14, EASTING = 15, LATITUDE = 16, LONGITUDE = 17;

  double targetComputeValue(long targetKey, long referenceKey, int valueType) throws IdeasException;
  
  LocalPosition targetGetOffsetPosition(long targetKey, long referenceKey) throws IdeasException; 

  void targetSetOffsetPosition(long targetKey, long referenceKey, LocalPosition position) throws IdeasException;
}
