/*
 * Encodes DataDirection values as CORBA enums, sending each one as its long ordinal and building a
 * cached enum TypeCode whose labels follow the ordinals 0 to 2.
 */
package com.vallavio.LOG;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

/**
 * <P>
 * The DataDirection enumeration provide the control options involved with the
 * reading of curve data and tables.
 */
abstract public class DataDirectionHelper
{
  private static String   _id        = "IDL:LOG/DataDirection:1.0";
  private static TypeCode __typeCode = null;

  public static void insert(org.omg.CORBA.Any any, DataDirection s)
  {
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
    any.type(type());
    write(out, s);
    any.read_value(out.create_input_stream(), type());
  }

  public static DataDirection extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  synchronized public static TypeCode type()
  {
    if (__typeCode == null)
    {
      // Label order must match the ordinals in DataDirection: Random 0, Increasing 1, Decreasing
      // 2.
      __typeCode = ORB.init().create_enum_tc(id(), "DataDirection", new String[] { "Random", "Increasing", "Decreasing" });
    }
    return __typeCode;
  }

  public static String id()
  {
    return _id;
  }

  public static DataDirection read(org.omg.CORBA.portable.InputStream istream)
  {
    // from_int maps the ordinal back to the shared instance; a value outside 0..2, such as 3,
    // throws BAD_PARAM.
    return DataDirection.from_int(istream.read_long());
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, DataDirection value)
  {
    ostream.write_long(value.value());
  }

} // class DataDirectionHelper
