package com.vallavio.MON;

/**
 * Holder for passing a NameValue as an out or inout parameter. _read replaces value with a newly
 * built instance.
 */
public final class NameValueHolder
        implements org.omg.CORBA.portable.Streamable
{
  public NameValue value = null;

  public NameValueHolder()
  {
  }

  public NameValueHolder (NameValue initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = NameValueHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    NameValueHelper.write(o,value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return NameValueHelper.type();
  }

}
