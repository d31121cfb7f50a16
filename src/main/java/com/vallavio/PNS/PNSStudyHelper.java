/*
 * Converts PNSStudy object references to and from CORBA streams and Any containers, and turns
 * generic CORBA objects into PNSStudy references. The type code is an interface code built from
 * the repository id and cached. read takes a reference from the stream, asking for _PNSStudyStub
 * as the class, and passes it through narrow. write sends the reference with write_Object. narrow
 * checks the remote type with _is_a before wrapping, while unchecked_narrow wraps without that
 * check.
 */
package com.vallavio.PNS;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class PNSStudyHelper  {
  private static String  _id = "IDL:PNS/PNSStudy:1.0";

  public static void insert (Any any, PNSStudy that) {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static PNSStudy extract (Any any) {
    return read (any.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type () {
    if (__typeCode == null) {
      __typeCode = ORB.init ().create_interface_tc (PNSStudyHelper.id (), "PNSStudy");
    }
    return __typeCode;
  }

  public static String id () {
    return _id;
  }

  public static PNSStudy read (InputStream istream) {
    // The stub class passed to read_Object tells the stream which class to build. narrow still
    // runs on the result.
    return PNSStudyHelper.narrow (istream.read_Object (_PNSStudyStub.class));
  }

  public static void write (OutputStream ostream, PNSStudy value) {
    ostream.write_Object (value);
  }

  public static PNSStudy narrow (org.omg.CORBA.Object obj) {
    // A null reference passes through as null. An object that already implements PNSStudy is
    // returned as it is.
    if (obj == null)
      return null;
    else if (obj instanceof PNSStudy)
      return (PNSStudy)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else {
      // The new stub shares the original object's delegate, so calls on the stub go through the
      // same connection state. The cast throws ClassCastException if obj is not an ObjectImpl.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _PNSStudyStub stub = new _PNSStudyStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Follows the same path as narrow but skips the _is_a check, so a mismatched type is not
   * detected here.
   */
  public static PNSStudy unchecked_narrow (org.omg.CORBA.Object obj) {
    if (obj == null)
      return null;
    else if (obj instanceof PNSStudy)
      return (PNSStudy)obj;
    else {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _PNSStudyStub stub = new _PNSStudyStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
