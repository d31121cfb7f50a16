/*
 * Marshals ServerList, a plain Java String array, as an unbounded sequence of unbounded strings.
 * It supplies the matching alias type code, built once and then cached, and insert and extract
 * move the same layout through an Any.
 */
package com.vallavio.LOG;

abstract public class ServerListHelper
{
  private static String  _id = "IDL:LOG/ServerList:1.0";

  public static void insert (org.omg.CORBA.Any a, String[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static String[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_string_tc (0);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.vallavio.LOG.ServerListHelper.id (), "ServerList", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static String[] read (org.omg.CORBA.portable.InputStream istream)
  {
    String value[] = null;
    // The layout is a long count then each string, so {"a","b"} travels as 2, "a", "b"; a negative
    // count makes the allocation throw NegativeArraySizeException.
    int length = istream.read_long ();
    value = new String[length];
    for (int i = 0;i < value.length; ++i)
      value[i] = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, String[] value)
  {
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      ostream.write_string (value[i]);
  }

}
