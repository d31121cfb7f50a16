/*
 * Keeps one mutable ContextData reference that the ORB fills or sends, delegating encoding and the
 * type code to ContextDataHelper. value is null until it is set or read.
 */
package com.vallavio.GDA;

/**
 * Holder for passing a ContextData as an out or inout parameter.
 */
public final class ContextDataHolder
        implements org.omg.CORBA.portable.Streamable
{
  public ContextData value = null;

  public ContextDataHolder()
  {
  }

  public ContextDataHolder(ContextData initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = ContextDataHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    ContextDataHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return ContextDataHelper.type();
  }
}
