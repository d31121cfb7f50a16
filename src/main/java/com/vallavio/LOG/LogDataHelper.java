/*
 * Converts LogData between Java objects and CORBA streams or Any values, and describes it to the
 * ORB with a struct type code. write and read walk the 25 fields in one fixed order, delegating
 * sampling, direction and properties to their own helpers. type builds its member entries in that
 * same order, so all three lists must stay aligned for a receiver to decode correctly. The type
 * code is built once on first use and cached in a static field shared by all callers.
 */
package com.vallavio.LOG;

abstract public class LogDataHelper
{
  /**
   * Repository id used both as the struct type code's id and as the key for a recursive reference.
   */
  private static String  _id = "IDL:LOG/LogData:1.0";

  public static void insert (org.omg.CORBA.Any a, com.vallavio.LOG.LogData that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The type is set before writing so the Any's contents and type code agree; the written data
    // is then loaded back into the Any with read_value.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.vallavio.LOG.LogData extract (org.omg.CORBA.Any a)
  {
    // Decodes the Any's stream straight through read without comparing its type code to LogData's,
    // so the caller must have checked the type.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Marks that this thread is inside the build below; it is set before member types are requested
   * and cleared once the struct type code is stored.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Both the method lock and this lock on TypeCode.class, which PropertyHelper also takes,
      // serialise construction; the second null check stops a rebuild by a caller that waited
      // here.
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // Re-entry while building means a recursive reference to this type
          if (__active)
          {
            // Java locks are re-entrant, so a nested call from the same thread during the build
            // reaches this point and gets a recursive type code naming this id instead of
            // recursing forever.
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          // Array length must equal the number of members filled below, one per LogData field in
          // wire order.
          org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember [25];
          org.omg.CORBA.TypeCode memberType = null;
          // Bound 0 makes an unbounded string type, used for every string member here.
          memberType = org.omg.CORBA.ORB.init ().create_string_tc (0);
          members[0] = new org.omg.CORBA.StructMember (
            "name",
            memberType,
            null);
          // tk_long is the 32-bit CORBA long that matches the Java int fields and the read_long
          // and write_long calls.
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          members[1] = new org.omg.CORBA.StructMember (
            "version",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          members[2] = new org.omg.CORBA.StructMember (
            "top",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          members[3] = new org.omg.CORBA.StructMember (
            "bottom",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          members[4] = new org.omg.CORBA.StructMember (
            "sr",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().create_string_tc (0);
          members[5] = new org.omg.CORBA.StructMember (
            "units",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().create_string_tc (0);
          members[6] = new org.omg.CORBA.StructMember (
            "kind",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          // type is described as the DataType alias of long, so its type code carries
          // DataTypeHelper's id while its wire form stays a plain long.
          memberType = org.omg.CORBA.ORB.init ().create_alias_tc (com.vallavio.LOG.DataTypeHelper.id (), "DataType", memberType);
          members[7] = new org.omg.CORBA.StructMember (
            "type",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          members[8] = new org.omg.CORBA.StructMember (
            "repeat",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          members[9] = new org.omg.CORBA.StructMember (
            "frames",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          members[10] = new org.omg.CORBA.StructMember (
            "count",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          members[11] = new org.omg.CORBA.StructMember (
            "start",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          members[12] = new org.omg.CORBA.StructMember (
            "finish",
            memberType,
            null);
          // Matches the read_boolean and write_boolean calls for isReference.
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          members[13] = new org.omg.CORBA.StructMember (
            "isReference",
            memberType,
            null);
          // sampling and direction take their type codes from their own helpers, matching the
          // helper calls used for these fields in read and write.
          memberType = com.vallavio.LOG.DataSamplingHelper.type ();
          members[14] = new org.omg.CORBA.StructMember (
            "sampling",
            memberType,
            null);
          memberType = com.vallavio.LOG.DataDirectionHelper.type ();
          members[15] = new org.omg.CORBA.StructMember (
            "direction",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          members[16] = new org.omg.CORBA.StructMember (
            "min_val",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          members[17] = new org.omg.CORBA.StructMember (
            "max_val",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          members[18] = new org.omg.CORBA.StructMember (
            "sum",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          members[19] = new org.omg.CORBA.StructMember (
            "sum2",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
          members[20] = new org.omg.CORBA.StructMember (
            "sumAbs",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().create_string_tc (0);
          members[21] = new org.omg.CORBA.StructMember (
            "userid",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          members[22] = new org.omg.CORBA.StructMember (
            "dtm",
            memberType,
            null);
          memberType = org.omg.CORBA.ORB.init ().create_string_tc (0);
          members[23] = new org.omg.CORBA.StructMember (
            "project",
            memberType,
            null);
          memberType = com.vallavio.LOG.PropertyHelper.type ();
          // properties is built here as an unbounded sequence of Property aliased under
          // PropertySeqHelper's id, the same shape PropertySeqHelper.type produces, without
          // calling that method.
          memberType = org.omg.CORBA.ORB.init ().create_sequence_tc (0, memberType);
          memberType = org.omg.CORBA.ORB.init ().create_alias_tc (com.vallavio.LOG.PropertySeqHelper.id (), "PropertySeq", memberType);
          members[24] = new org.omg.CORBA.StructMember (
            "properties",
            memberType,
            null);
          // Only after the struct type code is stored does __active drop, so later calls take the
          // cached value.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.vallavio.LOG.LogDataHelper.id (), "LogData", members);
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

  public static com.vallavio.LOG.LogData read (org.omg.CORBA.portable.InputStream istream)
  {
    // Fills a fresh LogData field by field in the exact order write emits them: name through
    // finish, then isReference, sampling, direction, the five doubles, userid, dtm, project and
    // finally the property sequence.
    com.vallavio.LOG.LogData value = new com.vallavio.LOG.LogData ();
    value.name = istream.read_string ();
    value.version = istream.read_long ();
    value.top = istream.read_double ();
    value.bottom = istream.read_double ();
    value.sr = istream.read_double ();
    value.units = istream.read_string ();
    value.kind = istream.read_string ();
    value.type = istream.read_long ();
    value.repeat = istream.read_long ();
    value.frames = istream.read_long ();
    value.count = istream.read_long ();
    value.start = istream.read_long ();
    value.finish = istream.read_long ();
    value.isReference = istream.read_boolean ();
    // sampling and direction are decoded by their helpers, which consume whatever wire form those
    // helpers define.
    value.sampling = com.vallavio.LOG.DataSamplingHelper.read (istream);
    value.direction = com.vallavio.LOG.DataDirectionHelper.read (istream);
    value.min_val = istream.read_double ();
    value.max_val = istream.read_double ();
    value.sum = istream.read_double ();
    value.sum2 = istream.read_double ();
    value.sumAbs = istream.read_double ();
    value.userid = istream.read_string ();
    value.dtm = istream.read_long ();
    value.project = istream.read_string ();
    // The property sequence comes last: its own long count followed by that many name and value
    // string pairs.
    value.properties = com.vallavio.LOG.PropertySeqHelper.read (istream);
    return value;
  }

  /**
   * Must mirror read exactly; if version were written after top, the receiver would assign each
   * value from that point onward to the wrong field or misread its width.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.LogData value)
  {
    ostream.write_string (value.name);
    ostream.write_long (value.version);
    ostream.write_double (value.top);
    ostream.write_double (value.bottom);
    ostream.write_double (value.sr);
    ostream.write_string (value.units);
    ostream.write_string (value.kind);
    ostream.write_long (value.type);
    ostream.write_long (value.repeat);
    ostream.write_long (value.frames);
    ostream.write_long (value.count);
    ostream.write_long (value.start);
    ostream.write_long (value.finish);
    ostream.write_boolean (value.isReference);
    com.vallavio.LOG.DataSamplingHelper.write (ostream, value.sampling);
    com.vallavio.LOG.DataDirectionHelper.write (ostream, value.direction);
    ostream.write_double (value.min_val);
    ostream.write_double (value.max_val);
    ostream.write_double (value.sum);
    ostream.write_double (value.sum2);
    ostream.write_double (value.sumAbs);
    ostream.write_string (value.userid);
    ostream.write_long (value.dtm);
    ostream.write_string (value.project);
    // properties must be non-null, because PropertySeqHelper.write reads value.length at once; a
    // default-constructed LogData, whose properties is null, throws NullPointerException here.
    com.vallavio.LOG.PropertySeqHelper.write (ostream, value.properties);
  }

}
