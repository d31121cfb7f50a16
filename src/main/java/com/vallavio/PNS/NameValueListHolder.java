/*
 * Holds a NameValue array in a mutable value field for use as a Streamable. Each method delegates
 * to NameValueListHelper, which writes the count first and then each element.
 */
package com.vallavio.PNS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NameValueListHolder implements Streamable {
  public NameValue[] value = null;

  public NameValueListHolder () {
  }

  public NameValueListHolder (NameValue[] initialValue) {
    value = initialValue;
  }

  public void _read (InputStream istream) {
    value = NameValueListHelper.read (istream);
  }

  public void _write (OutputStream ostream) {
    NameValueListHelper.write (ostream, value);
  }

  public TypeCode _type () {
    return NameValueListHelper.type ();
  }

}
