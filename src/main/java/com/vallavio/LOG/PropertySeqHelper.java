/*
 * Marshals the PropertySeq sequence, held in Java as a Property array, on CORBA streams and in Any
 * values. It lazily builds its alias type code over an unbounded sequence of PropertyHelper's
 * struct type. LogData's properties member is read and written through this helper.
 */
package com.vallavio.LOG;

abstract public class PropertySeqHelper
{
  private static String  _id = "IDL:LOG/PropertySeq:1.0";

  public static void insert (org.omg.CORBA.Any a, com.vallavio.LOG.Property[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.vallavio.LOG.Property[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = com.vallavio.LOG.PropertyHelper.type ();
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.vallavio.LOG.PropertySeqHelper.id (), "PropertySeq", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.vallavio.LOG.Property[] read (org.omg.CORBA.portable.InputStream istream)
  {
    com.vallavio.LOG.Property value[] = null;
    // The wire form is a long count followed by that many name and value string pairs; a count of
    // 0 gives an empty array.
    int length = istream.read_long ();
    value = new com.vallavio.LOG.Property[length];
    for (int i = 0;i < value.length; ++i)
      value[i] = com.vallavio.LOG.PropertyHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.Property[] value)
  {
    // A null array throws NullPointerException on value.length before anything is written.
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      com.vallavio.LOG.PropertyHelper.write (ostream, value[i]);
  }

}
