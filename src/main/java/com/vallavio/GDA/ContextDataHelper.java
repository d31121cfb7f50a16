/*
 * Converts ContextData to and from streams and anys, and describes it with a three-member struct
 * type code. read, write and type() must agree on the member order.
 */
package com.vallavio.GDA;

/**
 * Marshals ContextData as a plain struct: name, unit, then the any.
 */
public abstract class ContextDataHelper {
  private static String _id = "IDL:GDA/ContextData:1.0";

  /**
   * Marshals into a scratch stream, then loads the any from it with the struct type code, so the
   * any carries both type and value.
   */
  public static void insert(org.omg.CORBA.Any a, ContextData that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static ContextData extract(org.omg.CORBA.Any a) {
    return read(a.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  /**
   * Cached after the first call; synchronized so that concurrent first calls cannot race.
   */
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
      org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[3];
      _members0[0] = new org.omg.CORBA.StructMember("name", orb.create_string_tc(0), null);
      _members0[1] = new org.omg.CORBA.StructMember("unit", orb.create_string_tc(0), null);
      // tk_any marks data as self-describing, so each value travels with its own type code.
      _members0[2] = new org.omg.CORBA.StructMember("data", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_any), null);
      _type = orb.create_struct_tc(ContextDataHelper.id(), "ContextData", _members0);
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  public static ContextData read(org.omg.CORBA.portable.InputStream istream) {
    ContextData value = new ContextData();
    value.name = istream.read_string();
    value.unit = istream.read_string();
    value.data = istream.read_any();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, ContextData value) {
    ostream.write_string(value.name);
    ostream.write_string(value.unit);
    ostream.write_any(value.data);
  }
}
