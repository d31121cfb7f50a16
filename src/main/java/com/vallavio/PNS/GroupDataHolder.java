/*
 * Wraps a GroupData in a mutable value field so it can be passed where CORBA needs a Streamable.
 * _read, _write and _type all forward to GroupDataHelper, so the wire layout is the helper's.
 */
package com.vallavio.PNS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class GroupDataHolder implements Streamable {
  public GroupData value = null;

  public GroupDataHolder () {
  }

  public GroupDataHolder (GroupData initialValue) {
    value = initialValue;
  }

  public void _read (InputStream istream) {
    value = GroupDataHelper.read (istream);
  }

  public void _write (OutputStream ostream) {
    GroupDataHelper.write (ostream, value);
  }

  public TypeCode _type () {
    return GroupDataHelper.type ();
  }

}
