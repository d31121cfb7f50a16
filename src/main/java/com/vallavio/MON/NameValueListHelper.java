/*
 * Marshals NameValueList, an alias for an unbounded sequence of NameValue. On the stream it is a
 * 32-bit element count followed by each element through NameValueHelper. type() wraps the
 * NameValue TypeCode in a sequence and then in an alias carrying this list's repository ID,
 * caching the result.
 */
package com.vallavio.MON;

abstract public class NameValueListHelper {
  private static String  _id = "IDL:MON/NameValueList:1.0";

  public NameValueListHelper() {
  }

  public static void insert(org.omg.CORBA.Any a, NameValue[] that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static NameValue[] extract(org.omg.CORBA.Any a) {
    return read(a.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      _type = NameValueHelper.type();
      _type = org.omg.CORBA.ORB.init().create_sequence_tc(0, _type);
      _type = org.omg.CORBA.ORB.init().create_alias_tc(NameValueListHelper.id(), "NameValueList", _type);
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  public static NameValue[] read(org.omg.CORBA.portable.InputStream istream) {
    NameValue[] value = null;
    // A count of 0 yields an empty array, and a negative count makes the allocation throw
    // NegativeArraySizeException.
    int _len0 = istream.read_long();
    value = new NameValue[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
        value[_o1] = NameValueHelper.read(istream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, NameValue[] value) {
    // value must be non-null; its length goes first so read can size its array.
    ostream.write_long(value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      NameValueHelper.write(ostream, value[_i0]);
  }
}
