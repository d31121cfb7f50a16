/*
 * Encodes arrays of ConstantData as an unbounded CORBA sequence named ConstantSeq, delegating each
 * element to ConstantDataHelper. The sequence TypeCode is derived from the element TypeCode and
 * cached after the first call to type().
 */
package com.vallavio.LOG;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

/**
 * A ConstantData structure represents a single-valued data item correlated with
 * mnemonic, name, etc. This structure definition is self-identifying for all,
 * and contains commenting.
 */

abstract public class ConstantSeqHelper
{

  private static String   _id        = "IDL:LOG/ConstantSeq:1.0";
  private static TypeCode __typeCode = null;

  public static void insert(org.omg.CORBA.Any any, ConstantData s[])
  {
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
    any.type(type());
    write(out, s);
    any.read_value(out.create_input_stream(), type());
  }

  public static ConstantData[] extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  synchronized public static TypeCode type()
  {
    if (__typeCode == null)
    {
      // The element TypeCode comes from ConstantDataHelper, then is wrapped as an unbounded
      // sequence and aliased with this id.
      __typeCode = ConstantDataHelper.type();
      __typeCode = ORB.init().create_sequence_tc(0, __typeCode);
      __typeCode = ORB.init().create_alias_tc(id(), "ConstantSeq", __typeCode);
    }
    return __typeCode;
  }

  public static String id()
  {
    return _id;
  }

  public static ConstantData[] read(org.omg.CORBA.portable.InputStream istream)
  {
    ConstantData value[] = null;
    // A count prefix fixes how many structs follow; a count of 0 yields an empty array, and a
    // negative one throws NegativeArraySizeException.
    int _len0 = istream.read_long();
    value = new ConstantData[_len0];
    for (int _o1 = 0; _o1 < value.length; ++_o1)
      value[_o1] = ConstantDataHelper.read(istream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, ConstantData value[])
  {
    // For example, two elements are written as the long 2 followed by both structs in order.
    ostream.write_long(value.length);
    for (int _i0 = 0; _i0 < value.length; ++_i0)
      ConstantDataHelper.write(ostream, value[_i0]);
  }

} // class ConstantSeqHelper
