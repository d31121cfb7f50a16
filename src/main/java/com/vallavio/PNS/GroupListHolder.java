/*
 * Holds a GroupData array in a mutable value field for use as a Streamable. Reading, writing and
 * the type code all go through GroupListHelper, which uses the count-then-elements layout.
 */
package com.vallavio.PNS;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class GroupListHolder implements Streamable {
  public GroupData[] value = null;

  public GroupListHolder () {
  }

  public GroupListHolder (GroupData[] initialValue) {
    value = initialValue;
  }

  public void _read (InputStream istream) {
    value = GroupListHelper.read (istream);
  }

  public void _write (OutputStream ostream) {
    GroupListHelper.write (ostream, value);
  }

  public TypeCode _type () {
    return GroupListHelper.type ();
  }

}
