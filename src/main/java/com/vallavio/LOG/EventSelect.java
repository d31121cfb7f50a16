package com.vallavio.LOG;

/**
 * Value 4 is one bit, distinct from EventNew (1) and EventModify (2).
 */
public interface EventSelect
{

  /** Object selection flag */
  static final int value = (int)(4L);

}
