package com.vallavio.LOG;

/**
 * <p>
 * The DataFloat constant is float enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataFloat
{
  /**
   * DataType code 4, carried in ConstantData.type as an IDL long.
   */
  int value = 4;
} // interface DataFloat
