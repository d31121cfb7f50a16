package com.vallavio.LOG;

/**
 * <p>
 * The DataInt8 constant is integer enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataInt8
{
  /**
   * DataType code 6, carried in ConstantData.type as an IDL long.
   */
  int value = 6;
} // interface DataInt8
