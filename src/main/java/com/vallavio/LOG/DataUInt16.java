package com.vallavio.LOG;

/**
 * <p>
 * The DataUInt16 constant is integer enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataUInt16
{
  /**
   * DataType code 9, carried in ConstantData.type as an IDL long.
   */
  int value = 9;
} // interface DataUInt16
