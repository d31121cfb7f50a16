/*
 * Wraps a GDAError so Streamable code can read or write it in place: _read replaces value with a
 * new object from GDAErrorHelper, and _write sends value through unchanged.
 */
package com.vallavio.GDA;

/**
 * Holder for passing a GDAError as an out or inout parameter.
 */
public final class GDAErrorHolder
        implements org.omg.CORBA.portable.Streamable
{
  public GDAError value = null;

  public GDAErrorHolder()
  {
  }

  public GDAErrorHolder(GDAError initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = GDAErrorHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    GDAErrorHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return GDAErrorHelper.type();
  }
}
