package com.vallavio.LOG;

/**
 * <p>
 * The DataDouble constant is double enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataDouble
{
  /**
   * DataType code 5, carried in ConstantData.type as an IDL long.
   */
  int value = 5;
} // interface DataDouble
