/*
 * Converts PNSError exceptions to and from CORBA streams and Any containers, and supplies their
 * exception type code. On the wire, the repository id comes first, then level through
 * ErrorLevelHelper, then description as a string. read discards the id and rebuilds the fields in
 * that order. insert and extract move an exception through an Any, and extract does not check the
 * Any's type. type builds the code once and caches it.
 */
package com.vallavio.PNS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class PNSErrorHelper  {
  private static String  _id = "IDL:PNS/PNSError:1.0";

  public static void insert (Any any, PNSError that) {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static PNSError extract (Any any) {
    return read (any.create_input_stream ());
  }

  /**
   * Cached exception type code; it stays null until the first build completes.
   */
  private static TypeCode __typeCode = null;
  /**
   * True during the build, so that a nested call gets a recursive placeholder.
   */
  private static boolean __active = false;
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      synchronized (TypeCode.class) {
        if (__typeCode == null) {
          if (__active) {
            // Re-entry while building returns a recursive type code that refers to _id.
            return ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          StructMember[] _members0 = new StructMember [2];
          TypeCode _tcOf_members0 = null;
          // The level member takes its type code from ErrorLevelHelper.
          _tcOf_members0 = ErrorLevelHelper.type ();
          _members0[0] = new StructMember (
            "level",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[1] = new StructMember (
            "description",
            _tcOf_members0,
            null);
          // Built as an exception type code rather than a struct type code, although the member
          // list has the same shape.
          __typeCode = ORB.init ().create_exception_tc (PNSErrorHelper.id (), "PNSError", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  public static PNSError read (InputStream istream) {
    // The no-argument constructor sets the message to the bare repository id. The reason text
    // appended by the three-argument constructor is not sent on the wire.
    PNSError value = new PNSError ();
    // read and discard the repository ID
    istream.read_string ();
    value.level = ErrorLevelHelper.read (istream);
    value.description = istream.read_string ();
    return value;
  }

  public static void write (OutputStream ostream, PNSError value) {
    // write the repository ID
    ostream.write_string (id ());
    ErrorLevelHelper.write (ostream, value.level);
    ostream.write_string (value.description);
  }

}
