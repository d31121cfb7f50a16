/*
 * Encodes Constraint arrays as a counted sequence, and describes them as an alias of an unbounded
 * Constraint sequence.
 */
package com.vallavio.GDA;

/**
 * Marshals the IDL sequence ConstraintList: a length, then each Constraint.
 */
public abstract class ConstraintListHelper {
  private static String _id = "IDL:GDA/ConstraintList:1.0";

  private static org.omg.CORBA.TypeCode _type = null;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
      _type = orb.create_alias_tc(id(), "ConstraintList", orb.create_sequence_tc(0, ConstraintHelper.type()));
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  public static Constraint[] read(org.omg.CORBA.portable.InputStream istream) {
    // The element count comes first; for example, two constraints are read as the long 2 followed
    // by two structs.
    Constraint[] value = new Constraint[istream.read_long()];
    for (int i = 0; i < value.length; i++)
      value[i] = ConstraintHelper.read(istream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, Constraint[] value) {
    // Elements are written in array order, so the receiver sees the constraints in the same order.
    ostream.write_long(value.length);
    for (int i = 0; i < value.length; i++)
      ConstraintHelper.write(ostream, value[i]);
  }
}
