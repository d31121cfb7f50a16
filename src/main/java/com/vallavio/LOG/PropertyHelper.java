/*
 * Converts a Property, a pair of name and value strings, to and from CORBA streams and Any values,
 * and builds its struct type code once on first use. read and write handle name then value, the
 * same order as the two members in type. PropertySeqHelper and LogDataHelper both wrap this type
 * code.
 */
package com.vallavio.LOG;

abstract public class PropertyHelper
{
  private static String  _id = "IDL:LOG/Property:1.0";

  public static void insert (org.omg.CORBA.Any a, com.vallavio.LOG.Property that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.vallavio.LOG.Property extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Set during construction so a nested call from the same thread returns a recursive type code
   * for this id instead of starting over.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // Re-entry while building means a recursive reference to this type
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          // Two members, both unbounded strings: name at index 0 and value at index 1.
          org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember [2];
          org.omg.CORBA.TypeCode memberType = null;
          memberType = org.omg.CORBA.ORB.init ().create_string_tc (0);
          members[0] = new org.omg.CORBA.StructMember (
            "name",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().create_string_tc (0);
          members[1] = new org.omg.CORBA.StructMember (
            "value",
            memberType,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.vallavio.LOG.PropertyHelper.id (), "Property", members);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.vallavio.LOG.Property read (org.omg.CORBA.portable.InputStream istream)
  {
    com.vallavio.LOG.Property value = new com.vallavio.LOG.Property ();
    value.name = istream.read_string ();
    value.value = istream.read_string ();
    return value;
  }

  /**
   * Writes name then value, and read assigns them back in that order, so a property named a with
   * value b arrives unchanged.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.Property value)
  {
    ostream.write_string (value.name);
    ostream.write_string (value.value);
  }

}
