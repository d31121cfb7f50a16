/*
 * Converts GroupData values to and from CORBA streams and Any containers, and supplies their
 * struct type code. write emits group_id then user_ids as two strings, and read consumes them in
 * that same order, so the two methods must change together. insert sends a value through a scratch
 * stream into an Any, and extract reads one back without checking the Any's type code. type builds
 * the struct type code on first use and caches it in a static field, which GroupListHelper reuses
 * for its sequence type.
 */
package com.vallavio.PNS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class GroupDataHelper  {
  /**
   * Repository id stored in the struct type code and returned by id; it also names the recursive
   * placeholder that type can return.
   */
  private static String  _id = "IDL:PNS/GroupData:1.0";

  public static void insert (Any any, GroupData that) {
    // The Any creates the stream, the Any's type is then set, and read_value copies the written
    // bytes back in as the Any's value under that type code.
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static GroupData extract (Any any) {
    return read (any.create_input_stream ());
  }

  /**
   * Cached struct type code; it stays null until the first complete build.
   */
  private static TypeCode __typeCode = null;
  /**
   * True only while type is building the code, so a nested call made during the build can be
   * detected.
   */
  private static boolean __active = false;
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      synchronized (TypeCode.class) {
        if (__typeCode == null) {
          // A call that reaches here during the build gets a recursive type code naming _id,
          // instead of starting a second build.
          if (__active) {
            return ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          StructMember[] _members0 = new StructMember [2];
          TypeCode _tcOf_members0 = null;
          // A bound of 0 makes the string unbounded.
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[0] = new StructMember (
            "group_id",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[1] = new StructMember (
            "user_ids",
            _tcOf_members0,
            null);
          // Member order here, group_id then user_ids, matches the order that read and write use.
          __typeCode = ORB.init ().create_struct_tc (GroupDataHelper.id (), "GroupData", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  public static GroupData read (InputStream istream) {
    GroupData value = new GroupData ();
    value.group_id = istream.read_string ();
    value.user_ids = istream.read_string ();
    return value;
  }

  public static void write (OutputStream ostream, GroupData value) {
    ostream.write_string (value.group_id);
    ostream.write_string (value.user_ids);
  }

}
