/*
 * Converts EntityId to and from streams and anys, and describes it as a struct of three IDL longs.
 * AttributeDataHelper builds on it for its nested id member.
 */
package com.vallavio.GDA;

/**
 * Marshals EntityId as a plain struct: id, name_space, then entity_type.
 */
public abstract class EntityIdHelper {
  private static String _id = "IDL:GDA/EntityId:1.0";

  /**
   * Writes the struct into a scratch stream and loads the any from it with this type code.
   */
  public static void insert(org.omg.CORBA.Any a, EntityId that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static EntityId extract(org.omg.CORBA.Any a) {
    return read(a.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      // All three members share one long type code, since each is a 32-bit Java int.
      org.omg.CORBA.TypeCode tcLong = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long);
      org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[3];
      _members0[0] = new org.omg.CORBA.StructMember("id", tcLong, null);
      _members0[1] = new org.omg.CORBA.StructMember("name_space", tcLong, null);
      _members0[2] = new org.omg.CORBA.StructMember("entity_type", tcLong, null);
      _type = org.omg.CORBA.ORB.init().create_struct_tc(EntityIdHelper.id(), "EntityId", _members0);
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  public static EntityId read(org.omg.CORBA.portable.InputStream istream) {
    EntityId value = new EntityId();
    // The fields are read in the order write emits them. For example, EntityId(5, 2, 1) crosses
    // the wire as 5, 2, 1.
    value.id = istream.read_long();
    value.name_space = istream.read_long();
    value.entity_type = istream.read_long();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, EntityId value) {
    ostream.write_long(value.id);
    ostream.write_long(value.name_space);
    ostream.write_long(value.entity_type);
  }
}
