package com.vallavio.LOG;

/**
 * <p>
 * The EventDelete constant is the DELETE events of LOG-interface service.
 * </p>
 */
public interface EventDelete
{
  /**
   * Event flag 3, sent as a 32-bit EventFlag inside an EventList.
   */
  int value = 3;
} // interface EventDelete
