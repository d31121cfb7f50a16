/*
 * Marshals the NameValue struct. write emits name, value and modifiable in that order, and read
 * fills a fresh instance in the same order. Unlike MonitorError, there is no repository ID prefix
 * on the stream. type() builds the matching struct TypeCode once and caches it, and insert and
 * extract move a NameValue through an Any using these stream methods.
 */
package com.vallavio.MON;

public abstract class NameValueHelper {
  private static String _id = "IDL:MON/NameValue:1.0";

  public NameValueHelper() {
  }

  public static void insert(org.omg.CORBA.Any a, NameValue that) {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
    a.type(type());
    write(out, that);
    a.read_value(out.create_input_stream(), type());
  }

  public static NameValue extract(org.omg.CORBA.Any a) {
    return read(a.create_input_stream());
  }

  private static org.omg.CORBA.TypeCode _type = null;
  /**
   * Guards construction of the TypeCode: a nested call on the same thread returns a recursive
   * TypeCode for _id rather than restarting the build.
   */
  private static boolean _active = false;
  synchronized public static org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (_type == null) {
          if (_active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc(_id);
          }
          _active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember[3];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // A bound of 0 makes this an unbounded string TypeCode, as for the value member below.
          _tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
          _members0[0] = new org.omg.CORBA.StructMember(
            "name",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
          _members0[1] = new org.omg.CORBA.StructMember(
            "value",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean);
          _members0[2] = new org.omg.CORBA.StructMember(
            "modifiable",
            _tcOf_members0,
            null);
          _type = org.omg.CORBA.ORB.init().create_struct_tc(NameValueHelper.id(), "NameValue", _members0);
          _active = false;
        }
      }
    }
    return _type;
  }

  public static String id() {
    return _id;
  }

  /**
   * Fields are read in the order write emits them; any change in order would shift every later
   * field on the stream.
   */
  public static NameValue read(org.omg.CORBA.portable.InputStream istream) {
    NameValue value = new NameValue();
    value.name = istream.read_string();
    value.value = istream.read_string();
    value.modifiable = istream.read_boolean();
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, NameValue value) {
    ostream.write_string(value.name);
    ostream.write_string(value.value);
    ostream.write_boolean(value.modifiable);
  }

}
