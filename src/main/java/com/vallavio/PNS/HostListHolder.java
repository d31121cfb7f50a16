/*
 * Holds a HostData array in a mutable value field for use as a Streamable. All three methods
 * delegate to HostListHelper and its count-then-elements layout.
 */
package com.vallavio.PNS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class HostListHolder implements Streamable {
  public HostData[] value = null;

  public HostListHolder () {
  }

  public HostListHolder (HostData[] initialValue) {
    value = initialValue;
  }

  public void _read (InputStream istream) {
    value = HostListHelper.read (istream);
  }

  public void _write (OutputStream ostream) {
    HostListHelper.write (ostream, value);
  }

  public TypeCode _type () {
    return HostListHelper.type ();
  }

}
