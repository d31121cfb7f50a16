/*
 * Converts Constraint structs to and from CORBA streams and anys, and describes them with a struct
 * type code. read, write and type() all list the six members in the same sequence, and that shared
 * sequence is the wire format. A member that is added or moved must therefore be changed in all
 * three together.
 */
package com.vallavio.GDA;

/**
 * Marshals Constraint as a plain struct, members in declaration order.
 */
public abstract class ConstraintHelper {
  private static String _id = "IDL:GDA/Constraint:1.0";

  /**
   * The any is first given the struct type code, then loaded from a stream the struct was just
   * written to.
   */
  public static void insert(org.omg.CORBA.Any a, Constraint that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  /**
   * Reads the any's content as a Constraint; the any must already hold one.
   */
  public static Constraint extract(org.omg.CORBA.Any a) {
    return read(a.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  /**
   * Built on first use and cached; synchronized so two threads cannot both build it.
   */
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
      org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[6];
      _members0[0] = new org.omg.CORBA.StructMember("name", orb.create_string_tc(0), null);
      _members0[1] = new org.omg.CORBA.StructMember("indirect", orb.create_string_tc(0), null);
      _members0[2] = new org.omg.CORBA.StructMember("data", orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_any), null);
      _members0[3] = new org.omg.CORBA.StructMember("op", orb.create_string_tc(0), null);
      _members0[4] = new org.omg.CORBA.StructMember("orLogic", orb.create_string_tc(0), null);
      _members0[5] = new org.omg.CORBA.StructMember("unit", orb.create_string_tc(0), null);
      _type = orb.create_struct_tc(ConstraintHelper.id(), "Constraint", _members0);
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  public static Constraint read(org.omg.CORBA.portable.InputStream istream) {
    Constraint value = new Constraint();
    value.name = istream.read_string();
    value.indirect = istream.read_string();
    // The any is read together with its own type code, so each constraint's value can have a
    // different IDL type.
    value.data = istream.read_any();
    value.op = istream.read_string();
    value.orLogic = istream.read_string();
    value.unit = istream.read_string();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, Constraint value) {
    ostream.write_string(value.name);
    ostream.write_string(value.indirect);
    ostream.write_any(value.data);
    ostream.write_string(value.op);
    ostream.write_string(value.orLogic);
    ostream.write_string(value.unit);
  }
}
