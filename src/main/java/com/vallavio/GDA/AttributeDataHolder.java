/*
 * Lets the ORB marshal one AttributeData in place: _read replaces value from a stream and _write
 * sends it, both through AttributeDataHelper, which also supplies the type code.
 */
package com.vallavio.GDA;

/**
 * Holder for passing a AttributeData as an out or inout parameter.
 */
public final class AttributeDataHolder
        implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until the one-argument constructor or _read sets it.
   */
  public AttributeData value = null;

  public AttributeDataHolder()
  {
  }

  public AttributeDataHolder(AttributeData initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = AttributeDataHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    AttributeDataHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return AttributeDataHelper.type();
  }
}
