/*
 * Encodes raw byte arrays as an unbounded CORBA octet sequence aliased as DataValues: a long
 * length followed by the bytes copied in one block.
 */
package com.vallavio.LOG;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

/**
 * <p>
 * The DataValues value can correspond to any physical data type.
 * </p>
 */
abstract public class DataValuesHelper
{
  private static String   _id        = "IDL:LOG/DataValues:1.0";
  private static TypeCode __typeCode = null;

  public static void insert(org.omg.CORBA.Any any, byte s[])
  {
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
    any.type(type());
    write(out, s);
    any.read_value(out.create_input_stream(), type());
  }

  public static byte[] extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  synchronized public static TypeCode type()
  {
    if (__typeCode == null)
    {
      __typeCode = ORB.init().get_primitive_tc(TCKind.tk_octet);
      __typeCode = ORB.init().create_sequence_tc(0, __typeCode);
      __typeCode = ORB.init().create_alias_tc(id(), "DataValues", __typeCode);
    }
    return __typeCode;
  }

  public static String id()
  {
    return _id;
  }

  public static byte[] read(org.omg.CORBA.portable.InputStream istream)
  {
    byte value[] = null;
    // The length prefix sizes the array before the bytes are read; a negative count throws
    // NegativeArraySizeException.
    int _len0 = istream.read_long();
    value = new byte[_len0];
    istream.read_octet_array(value, 0, value.length);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, byte value[])
  {
    // A 3-byte array is sent as the long 3 then its three octets; a null array fails with
    // NullPointerException at value.length.
    ostream.write_long(value.length);
    ostream.write_octet_array(value, 0, value.length);
  }

} // class DataValuesHelper
