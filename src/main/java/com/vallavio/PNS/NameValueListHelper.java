/*
 * Marshals NameValue arrays as an unbounded sequence: a 32-bit count followed by each element in
 * NameValueHelper's layout. type wraps NameValueHelper's struct code in a sequence code and then
 * in an alias named NameValueList, and caches the result on the first call. insert and extract
 * move arrays through an Any in the same way as the struct helper.
 */
package com.vallavio.PNS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NameValueListHelper {
  private static String  _id = "IDL:PNS/NameValueList:1.0";

  public static void insert (Any any, NameValue[] that) {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static NameValue[] extract (Any any) {
    return read (any.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      __typeCode = NameValueHelper.type ();
      // A bound of 0 leaves the sequence length unlimited.
      __typeCode = ORB.init().create_sequence_tc ( 0, __typeCode );
      __typeCode = ORB.init().create_alias_tc ( id(), "NameValueList", __typeCode );
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  public static NameValue[] read (InputStream istream) {
    NameValue value[] = null;
    // A count of 0 gives an empty array. A negative count makes the allocation throw
    // NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value = new NameValue[_len0];
    for (int i = 0;i < value.length; ++i)
      value[i] = NameValueHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, NameValue[] value) {
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      NameValueHelper.write (ostream, value[i]);
  }

}
