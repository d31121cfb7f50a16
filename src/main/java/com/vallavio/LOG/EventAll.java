package com.vallavio.LOG;

/**
 * <p>
 * The EventAll constant is ALL events of LOG-interface service.
 * </p>
 */
public interface EventAll
{
  /**
   * Event flag 0, sent as a 32-bit EventFlag inside an EventList.
   */
  int value = 0;
} // interface EventAll
