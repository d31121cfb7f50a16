/*
 * Carries a GDAMgr reference for out and inout parameters. _read stores the reference that
 * GDAMgrHelper read and narrowed, and _write sends value as it is.
 */
package com.vallavio.GDA;

/**
 * Holder for passing a GDAMgr as an out or inout parameter.
 */
public final class GDAMgrHolder
        implements org.omg.CORBA.portable.Streamable
{
  public GDAMgr value = null;

  public GDAMgrHolder()
  {
  }

  public GDAMgrHolder(GDAMgr initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = GDAMgrHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    GDAMgrHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return GDAMgrHelper.type();
  }
}
