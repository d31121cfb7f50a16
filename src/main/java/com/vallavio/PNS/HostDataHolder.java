/*
 * Wraps a HostData in a mutable value field so it can be passed as a Streamable. _read, _write and
 * _type forward to HostDataHelper and use its two-string layout.
 */
package com.vallavio.PNS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class HostDataHolder implements Streamable {
  public HostData value = null;

  public HostDataHolder () {
  }

  public HostDataHolder (HostData initialValue) {
    value = initialValue;
  }

  public void _read (InputStream istream) {
    value = HostDataHelper.read (istream);
  }

  public void _write (OutputStream ostream) {
    HostDataHelper.write (ostream, value);
  }

  public TypeCode _type () {
    return HostDataHelper.type ();
  }

}
