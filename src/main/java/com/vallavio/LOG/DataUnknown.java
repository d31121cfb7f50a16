package com.vallavio.LOG;

/**
 * <p>
 * The DataUnknown constant is unknown enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataUnknown
{
  /**
   * Code -1 is negative, so it never collides with the non-negative DataType codes.
   */
  int value = -1;
} // interface DataUnknown
