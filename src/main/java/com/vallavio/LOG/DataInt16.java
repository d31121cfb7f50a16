package com.vallavio.LOG;

/**
 * <p>
 * The DataInt16 constant is integer enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataInt16
{
  /**
   * DataType code 8, carried in ConstantData.type as an IDL long.
   */
  int value = 8;
} // interface DataInt16
