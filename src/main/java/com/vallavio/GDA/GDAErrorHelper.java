/*
 * Converts GDAError to and from CORBA streams and Any values. write and read must mirror each
 * other, so the reader skips the leading repository ID before taking the message. insert, extract
 * and GDAErrorHolder all go through this one pair, and the exception TypeCode is built once on
 * first demand and then reused.
 */
package com.vallavio.GDA;

/**
 * Marshals GDAError as a CORBA exception: the repository ID, then description.
 */
public abstract class GDAErrorHelper
{
  private static String _id = "IDL:GDA/GDAError:1.0";

  public static void insert(org.omg.CORBA.Any a, GDAError that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    // The value goes through a scratch stream and is then loaded into the Any, so the Any holds
    // the marshalled form of the exception rather than the Java object.
    a.read_value(out.create_input_stream(), type());
  }

  public static GDAError extract(org.omg.CORBA.Any a)
  {
    return read(a.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  synchronized public static org.omg.CORBA.TypeCode type()
  {
    if (_type == null) {
      org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[1];
      _members0[0] = new org.omg.CORBA.StructMember(
        "description",
        org.omg.CORBA.ORB.init().create_string_tc(0),
        null);
      // A string bound of 0 makes description unbounded, and type() is synchronized so two threads
      // cannot both build the TypeCode.
      _type = org.omg.CORBA.ORB.init().create_exception_tc(GDAErrorHelper.id(), "GDAError", _members0);
    }
    return _type;
  }

  public static String id()
  {
    return _id;
  }

  public static GDAError read(org.omg.CORBA.portable.InputStream istream)
  {
    GDAError value = new GDAError();
    // read and discard the repository ID
    istream.read_string();
    value.description = istream.read_string();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, GDAError value)
  {
    // write the repository ID
    ostream.write_string(id());
    ostream.write_string(value.description);
  }
}
