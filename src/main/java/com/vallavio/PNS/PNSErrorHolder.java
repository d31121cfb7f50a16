/*
 * Wraps a PNSError in a mutable value field so it can be passed as a Streamable. _read, _write and
 * _type forward to PNSErrorHelper, so the id-then-fields layout applies.
 */
package com.vallavio.PNS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class PNSErrorHolder implements Streamable {
  public PNSError value = null;

  public PNSErrorHolder () {
  }

  public PNSErrorHolder (PNSError initialValue) {
    value = initialValue;
  }

  public void _read (InputStream istream) {
    value = PNSErrorHelper.read (istream);
  }

  public void _write (OutputStream ostream) {
    PNSErrorHelper.write (ostream, value);
  }

  public TypeCode _type () {
    return PNSErrorHelper.type ();
  }

}
