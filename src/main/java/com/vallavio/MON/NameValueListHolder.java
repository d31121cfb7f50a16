/*
 * Streamable wrapper holding a NameValue array so a list can be passed by reference; reading,
 * writing and the TypeCode all delegate to NameValueListHelper.
 */
package com.vallavio.MON;

public final class NameValueListHolder
        implements org.omg.CORBA.portable.Streamable
{
  public NameValue[] value = null;

  public NameValueListHolder() {
  }

  public NameValueListHolder(NameValue[] initial) {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i) {
    value = NameValueListHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o) {
    NameValueListHelper.write(o,value);
  }

  public org.omg.CORBA.TypeCode _type() {
    return NameValueListHelper.type();
  }


}
