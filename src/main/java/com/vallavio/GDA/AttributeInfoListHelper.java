/*
 * Converts AttributeInfoList unions to and from streams and anys. It builds a union type code with
 * a long discriminator and one case, labelled 0, that holds an AttributeDataList. read and write
 * accept only discriminator 0; any other value raises BAD_OPERATION.
 */
package com.vallavio.GDA;

/**
 * Marshals the AttributeInfoList union: the long discriminator, then the selected branch.
 */
public abstract class AttributeInfoListHelper {
  private static String _id = "IDL:GDA/AttributeInfoList:1.0";

  /**
   * Uses the same pattern as the struct helpers: marshal into a scratch stream, then load the any
   * from it with the union type code.
   */
  public static void insert(org.omg.CORBA.Any a, AttributeInfoList that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static AttributeInfoList extract(org.omg.CORBA.Any a) {
    return read(a.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
      org.omg.CORBA.TypeCode discTc = orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
      org.omg.CORBA.UnionMember[] _members0 = new org.omg.CORBA.UnionMember[1];
      // The case label is an any holding the long 0, which must equal the discriminator that write
      // emits for the list branch.
      org.omg.CORBA.Any label = orb.create_any();
      label.insert_long(0);
      _members0[0] = new org.omg.CORBA.UnionMember("list", label, AttributeDataListHelper.type(), null);
      _type = orb.create_union_tc(AttributeInfoListHelper.id(), "AttributeInfoList", discTc, _members0);
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  public static AttributeInfoList read(org.omg.CORBA.portable.InputStream istream) {
    AttributeInfoList value = new AttributeInfoList();
    int discriminator = istream.read_long();
    // The discriminator comes first on the wire because it decides which branch follows.
    switch (discriminator) {
    case 0:
      value.list(AttributeDataListHelper.read(istream));
      break;
    default:
      throw new org.omg.CORBA.BAD_OPERATION();
    }
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, AttributeInfoList value) {
    // discriminator() is evaluated before anything is written, so an unset union throws
    // BAD_OPERATION while the stream is still untouched.
    ostream.write_long(value.discriminator());
    switch (value.discriminator()) {
    case 0:
      AttributeDataListHelper.write(ostream, value.list());
      break;
    default:
      throw new org.omg.CORBA.BAD_OPERATION();
    }
  }
}
