package com.vallavio.LOG;

/**
 * Value 2 is one bit, distinct from EventNew (1) and EventSelect (4).
 */
public interface EventModify
{

  /** Object modification flag */
  static final int value = (int)(2L);

}
