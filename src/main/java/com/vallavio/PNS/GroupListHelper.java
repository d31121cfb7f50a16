/*
 * Marshals GroupData arrays as an unbounded sequence: a 32-bit count followed by each element in
 * GroupDataHelper's layout. type wraps GroupDataHelper's struct code in a sequence code and then
 * in an alias named GroupList, and caches the result on the first call. insert and extract move
 * arrays through an Any in the same way as the struct helper.
 */
package com.vallavio.PNS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class GroupListHelper {
  private static String  _id = "IDL:PNS/GroupList:1.0";

  public static void insert (Any any, GroupData[] that) {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static GroupData[] extract (Any any) {
    return read (any.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      __typeCode = GroupDataHelper.type ();
      // A bound of 0 makes the sequence unbounded.
      __typeCode = ORB.init().create_sequence_tc ( 0, __typeCode );
      __typeCode = ORB.init().create_alias_tc ( id(), "GroupList", __typeCode );
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  public static GroupData[] read (InputStream istream) {
    GroupData value[] = null;
    // A count of 0 yields an empty array. A negative count makes the array allocation throw
    // NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value = new GroupData[_len0];
    for (int i = 0;i < value.length; ++i)
      value[i] = GroupDataHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, GroupData[] value) {
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      GroupDataHelper.write (ostream, value[i]);
  }

}
