/*
 * Converts NameValue values to and from CORBA streams and Any containers, and supplies their
 * five-member struct type code. The wire layout is three strings (name, value, comment) followed
 * by two booleans (modifiable, ask). read, write and the member list in type all follow that
 * order, so they must be changed together. insert sends a value through a scratch stream into an
 * Any, and extract reads one back without checking the Any's type. type caches its result, and
 * NameValueListHelper reuses it.
 */
package com.vallavio.PNS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NameValueHelper  {
  private static String  _id = "IDL:PNS/NameValue:1.0";

  public static void insert (Any any, NameValue that) {
    OutputStream out = any.create_output_stream ();
    // The Any's type must be set before read_value, which loads the written bytes under that type
    // code.
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static NameValue extract (Any any) {
    return read (any.create_input_stream ());
  }

  /**
   * Cached struct type code; it stays null until the first build finishes.
   */
  private static TypeCode __typeCode = null;
  /**
   * Marks a build in progress, so that a nested call can be answered with a recursive placeholder.
   */
  private static boolean __active = false;
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      synchronized (TypeCode.class) {
        if (__typeCode == null) {
          if (__active) {
            // Re-entry during the build returns a recursive type code that refers to _id, instead
            // of building again.
            return ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          StructMember[] _members0 = new StructMember [5];
          TypeCode _tcOf_members0 = null;
          // The three string members use bound 0, which means unbounded.
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[0] = new StructMember (
            "name",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[1] = new StructMember (
            "value",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[2] = new StructMember (
            "comment",
            _tcOf_members0,
            null);
          // The flags use the primitive boolean type code, which matches read_boolean and
          // write_boolean below.
          _tcOf_members0 = ORB.init ().get_primitive_tc (TCKind.tk_boolean);
          _members0[3] = new StructMember (
            "modifiable",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().get_primitive_tc (TCKind.tk_boolean);
          _members0[4] = new StructMember (
            "ask",
            _tcOf_members0,
            null);
          // Members 0 to 4 here line up with the order of the reads and writes below.
          __typeCode = ORB.init ().create_struct_tc (NameValueHelper.id (), "NameValue", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  public static NameValue read (InputStream istream) {
    NameValue value = new NameValue ();
    value.name = istream.read_string ();
    value.value = istream.read_string ();
    value.comment = istream.read_string ();
    // The booleans follow all three strings. Moving a read would shift every later field.
    value.modifiable = istream.read_boolean ();
    value.ask = istream.read_boolean ();
    return value;
  }

  public static void write (OutputStream ostream, NameValue value) {
    ostream.write_string (value.name);
    ostream.write_string (value.value);
    ostream.write_string (value.comment);
    ostream.write_boolean (value.modifiable);
    ostream.write_boolean (value.ask);
  }

}
