package com.vallavio.LOG;

/**
 * <p>
 * The DataInt constant is integer enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataInt
{
  /**
   * DataType code 3, carried in ConstantData.type as an IDL long.
   */
  int value = 3;
} // interface DataInt
