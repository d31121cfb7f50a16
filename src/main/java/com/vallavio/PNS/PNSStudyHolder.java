/*
 * Wraps a PNSStudy reference in a mutable value field for use as a Streamable. _read, _write and
 * _type forward to PNSStudyHelper, so reads go through its narrowing.
 */
package com.vallavio.PNS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class PNSStudyHolder implements Streamable {
  public PNSStudy value = null;

  public PNSStudyHolder () {
  }

  public PNSStudyHolder (PNSStudy initialValue) {
    value = initialValue;
  }

  public void _read (InputStream istream) {
    value = PNSStudyHelper.read (istream);
  }

  public void _write (OutputStream ostream) {
    PNSStudyHelper.write (ostream, value);
  }

  public TypeCode _type () {
    return PNSStudyHelper.type ();
  }

}
