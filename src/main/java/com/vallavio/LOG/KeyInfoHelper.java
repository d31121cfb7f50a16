/*
 * Marshals the KeyInfo struct and builds its TypeCode. read and write handle the nine fields in
 * one fixed order: sid, type, well, set, name, version, interval, dtm, event; the TypeCode members
 * list them in that same order, so all three must change together when a field is added or moved.
 * insert and extract reuse read and write through an Any.
 */
package com.vallavio.LOG;

abstract public class KeyInfoHelper
{
  private static String  _id = "IDL:LOG/KeyInfo:1.0";

  public static void insert (org.omg.CORBA.Any a, com.vallavio.LOG.KeyInfo that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.vallavio.LOG.KeyInfo extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // A nested call while the code below is building gets a recursive TypeCode by id instead
          // of looping.
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          // One StructMember per KeyInfo field, indexed 0 to 8 in wire order.
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [9];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          org.omg.CORBA.TypeCode _aliasTc = null;
          // tk_long is the 32-bit CORBA integer, matching the Java int fields and read_long and
          // write_long.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          // sid is declared through the SessionId alias, so its TypeCode names that type while it
          // is still marshalled as a plain long.
          _aliasTc = org.omg.CORBA.ORB.init ().create_alias_tc (com.vallavio.LOG.SessionIdHelper.id(), "SessionId", _tcOf_members0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "sid",
            _aliasTc,
            null);
          // The key type's TypeCode comes from KeyTypeHelper, which also marshals this field in
          // read and write.
          _tcOf_members0 = com.vallavio.LOG.KeyTypeHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember (
            "type",
            _tcOf_members0,
            null);
          // Bound 0 means an unbounded string; set, name and interval use the same form.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[2] = new org.omg.CORBA.StructMember (
            "well",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[3] = new org.omg.CORBA.StructMember (
            "set",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[4] = new org.omg.CORBA.StructMember (
            "name",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[5] = new org.omg.CORBA.StructMember (
            "version",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[6] = new org.omg.CORBA.StructMember (
            "interval",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[7] = new org.omg.CORBA.StructMember (
            "dtm",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          // event uses the EventFlag alias; the flag constants shown elsewhere are 1, 2 and 4 from
          // EventNew, EventModify and EventSelect.
          _aliasTc = org.omg.CORBA.ORB.init ().create_alias_tc (com.vallavio.LOG.EventFlagHelper.id(), "EventFlag", _tcOf_members0);
          _members0[8] = new org.omg.CORBA.StructMember (
            "event",
            _aliasTc,
            null);
          // Cached once the full member list is built, so later calls skip the construction above.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.vallavio.LOG.KeyInfoHelper.id (), "KeyInfo", _members0);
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

  public static com.vallavio.LOG.KeyInfo read (org.omg.CORBA.portable.InputStream istream)
  {
    // Fields are consumed in exactly the order write produces them; a mismatch shifts every later
    // field.
    com.vallavio.LOG.KeyInfo value = new com.vallavio.LOG.KeyInfo ();
    value.sid = istream.read_long ();
    value.type = com.vallavio.LOG.KeyTypeHelper.read (istream);
    value.well = istream.read_string ();
    value.set = istream.read_string ();
    value.name = istream.read_string ();
    value.version = istream.read_long ();
    value.interval = istream.read_string ();
    value.dtm = istream.read_long ();
    value.event = istream.read_long ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.KeyInfo value)
  {
    // Order mirrors read: a key with sid 3 and version 2 goes out as long 3, the key type, three
    // strings, long 2, a string, then dtm and event.
    ostream.write_long (value.sid);
    com.vallavio.LOG.KeyTypeHelper.write (ostream, value.type);
    ostream.write_string (value.well);
    ostream.write_string (value.set);
    ostream.write_string (value.name);
    ostream.write_long (value.version);
    ostream.write_string (value.interval);
    ostream.write_long (value.dtm);
    ostream.write_long (value.event);
  }

}
