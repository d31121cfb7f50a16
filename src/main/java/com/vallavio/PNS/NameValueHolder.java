/*
 * Wraps a NameValue in a mutable value field so it can be passed as a Streamable. _read, _write
 * and _type forward to NameValueHelper and its three-strings-then-two-booleans layout.
 */
package com.vallavio.PNS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NameValueHolder implements Streamable {
  public NameValue value = null;

  public NameValueHolder () {
  }

  public NameValueHolder (NameValue initialValue) {
    value = initialValue;
  }

  public void _read (InputStream istream) {
    value = NameValueHelper.read (istream);
  }

  public void _write (OutputStream ostream) {
    NameValueHelper.write (ostream, value);
  }

  public TypeCode _type () {
    return NameValueHelper.type ();
  }

}
