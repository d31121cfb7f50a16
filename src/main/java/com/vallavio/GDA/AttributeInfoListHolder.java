/*
 * Keeps one mutable AttributeInfoList reference for the ORB, delegating encoding and the type code
 * to AttributeInfoListHelper. Writing fails inside the helper if value is null or has no branch
 * set.
 */
package com.vallavio.GDA;

/**
 * Holder for passing a AttributeInfoList as an out or inout parameter.
 */
public final class AttributeInfoListHolder
        implements org.omg.CORBA.portable.Streamable
{
  public AttributeInfoList value = null;

  public AttributeInfoListHolder()
  {
  }

  public AttributeInfoListHolder(AttributeInfoList initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = AttributeInfoListHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    AttributeInfoListHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return AttributeInfoListHelper.type();
  }
}
