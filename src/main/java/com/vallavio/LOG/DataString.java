package com.vallavio.LOG;

/**
 * <p>
 * The DataString constant is string enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataString
{
  /**
   * DataType code 1, carried in ConstantData.type as an IDL long.
   */
  int value = 1;
} // interface DataString
