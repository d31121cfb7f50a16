package com.vallavio.LOG;

/**
 * <p>
 * The DataUInt8 constant is integer enumeration encoding, which is one of the
 * enumerations of the DataType.
 * </p>
 */
public interface DataUInt8
{
  /**
   * DataType code 7, carried in ConstantData.type as an IDL long.
   */
  int value = 7;
} // interface DataUInt8
