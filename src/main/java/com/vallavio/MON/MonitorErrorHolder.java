/*
 * Streamable wrapper around one MonitorError, used where a value is passed by reference; _read,
 * _write and _type all delegate to MonitorErrorHelper.
 */
package com.vallavio.MON;

public final class MonitorErrorHolder
        implements org.omg.CORBA.portable.Streamable
{
  public MonitorError value = null;

  public MonitorErrorHolder() {}

  public MonitorErrorHolder(MonitorError initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = MonitorErrorHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    MonitorErrorHelper.write(o,value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return MonitorErrorHelper.type();
  }

}
