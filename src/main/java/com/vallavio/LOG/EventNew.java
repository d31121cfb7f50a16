package com.vallavio.LOG;

/**
 * Value 1 is one bit, distinct from EventModify (2) and EventSelect (4).
 */
public interface EventNew
{

  /** Object creation flag */
  static final int value = (int)(1L);

}
