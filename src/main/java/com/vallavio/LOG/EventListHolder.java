/*
 * Wraps an int array so it can be passed as an out or inout CORBA argument, handing reading,
 * writing and type lookup to EventListHelper.
 */
package com.vallavio.LOG;

public final class EventListHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor or _read assigns it.
   */
  public int value[] = null;

  public EventListHolder ()
  {
  }

  public EventListHolder (int[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = EventListHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    EventListHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return EventListHelper.type ();
  }

}
