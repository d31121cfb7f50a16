/*
 * Marshals the KeyList sequence, a Java array of KeyInfo, on CORBA streams and in Any values. read
 * and write use one wire layout: a long element count followed by each element through
 * KeyInfoHelper. type builds the matching alias type code around KeyInfoHelper's type once and
 * then caches it.
 */
package com.vallavio.LOG;

abstract public class KeyListHelper
{
  private static String  _id = "IDL:LOG/KeyList:1.0";

  public static void insert (org.omg.CORBA.Any a, com.vallavio.LOG.KeyInfo[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The Any is typed before filling, then loaded by writing into its own output stream and
    // reading that back with read_value, so contents and type code agree.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.vallavio.LOG.KeyInfo[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = com.vallavio.LOG.KeyInfoHelper.type ();
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.vallavio.LOG.KeyListHelper.id (), "KeyList", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.vallavio.LOG.KeyInfo[] read (org.omg.CORBA.portable.InputStream istream)
  {
    com.vallavio.LOG.KeyInfo value[] = null;
    // A count of 2 yields a two-slot array filled by two KeyInfoHelper reads; a negative count
    // makes the allocation throw NegativeArraySizeException.
    int length = istream.read_long ();
    value = new com.vallavio.LOG.KeyInfo[length];
    for (int i = 0;i < value.length; ++i)
      value[i] = com.vallavio.LOG.KeyInfoHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.KeyInfo[] value)
  {
    // A null array fails here on value.length before anything is written.
    ostream.write_long (value.length);
    for (int i = 0;i < value.length; ++i)
      com.vallavio.LOG.KeyInfoHelper.write (ostream, value[i]);
  }

}
