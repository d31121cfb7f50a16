/*
 * Converts HostData values to and from CORBA streams and Any containers, and supplies their struct
 * type code. write emits pns_host then address as strings, and read consumes them in the same
 * order, so the two methods must stay in step. insert sends a value through a scratch stream into
 * an Any, and extract reads one back without checking the Any's type. type builds the struct code
 * once and caches it, and HostListHelper reuses it for its sequence type.
 */
package com.vallavio.PNS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class HostDataHelper  {
  private static String  _id = "IDL:PNS/HostData:1.0";

  public static void insert (Any any, HostData that) {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static HostData extract (Any any) {
    return read (any.create_input_stream ());
  }

  /**
   * Cached type code; it stays null until the first complete build.
   */
  private static TypeCode __typeCode = null;
  /**
   * Set while the build runs, so that a re-entrant call returns a recursive placeholder.
   */
  private static boolean __active = false;
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      synchronized (TypeCode.class) {
        if (__typeCode == null) {
          if (__active) {
            // A nested call during the build gets a recursive type code that refers to _id.
            return ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          StructMember[] _members0 = new StructMember [2];
          TypeCode _tcOf_members0 = null;
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[0] = new StructMember (
            "pns_host",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[1] = new StructMember (
            "address",
            _tcOf_members0,
            null);
          // Member order, pns_host then address, matches read and write.
          __typeCode = ORB.init ().create_struct_tc (HostDataHelper.id (), "HostData", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  public static HostData read (InputStream istream) {
    HostData value = new HostData ();
    value.pns_host = istream.read_string ();
    value.address = istream.read_string ();
    return value;
  }

  public static void write (OutputStream ostream, HostData value) {
    ostream.write_string (value.pns_host);
    ostream.write_string (value.address);
  }

}
