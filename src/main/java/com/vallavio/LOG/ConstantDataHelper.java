/*
 * Marshals ConstantData structs to and from CORBA streams and describes them with a cached struct
 * TypeCode of ten members. write and read walk the fields in the same order as the members listed
 * in type(): name, units, kind, type, repeat, value, comment, dtm, project, properties. insert and
 * extract route that same encoding through an Any. The TypeCode built on first use is shared by
 * every later call.
 */
package com.vallavio.LOG;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

abstract public class ConstantDataHelper
{
  private static String             _id         = "IDL:LOG/ConstantData:1.0";
  private static TypeCode           __typeCode  = null;
  /**
   * True only during the first TypeCode build; a nested call to type() in that window receives a
   * recursive TypeCode for this id rather than restarting the build.
   */
  private static boolean            __active    = false;

  public static void insert(org.omg.CORBA.Any any, ConstantData s)
  {
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
    any.type(type());
    write(out, s);
    // read_value copies the freshly written bytes into the Any together with the struct TypeCode.
    any.read_value(out.create_input_stream(), type());
  }

  public static ConstantData extract(org.omg.CORBA.Any any)
  {
    // Decodes the Any's stream directly as a ConstantData, so the Any must already hold one.
    return read(any.create_input_stream());
  }

  synchronized public static TypeCode type()
  {
    if (__typeCode == null)
    {
      synchronized (TypeCode.class)
      {
        // Checked a second time inside the lock because another thread may have finished the build
        // while this one waited.
        if (__typeCode == null)
        {
          if (__active)
          {
            return ORB.init().create_recursive_tc(_id);
          }
          __active = true;
          StructMember _members[] = new StructMember[10];
          TypeCode _tcOf_members0 = null;
          _tcOf_members0 = ORB.init().create_string_tc(0);
          _members[0] = new StructMember("name", _tcOf_members0, null);
          TypeCode _tcOf_members1 = null;
          _tcOf_members1 = ORB.init().create_string_tc(0);
          _members[1] = new StructMember("units", _tcOf_members1, null);
          TypeCode _tcOf_members2 = null;
          _tcOf_members2 = ORB.init().create_string_tc(0);
          _members[2] = new StructMember("kind", _tcOf_members2, null);
          TypeCode _tcOf_members3 = null;
          _tcOf_members3 = ORB.init().get_primitive_tc(TCKind.tk_long);
          // The type member stays a plain long on the wire; the alias only gives it the DataType
          // name in the TypeCode.
          _tcOf_members3 = ORB.init().create_alias_tc(DataTypeHelper.id(), "DataType", _tcOf_members3);
          _members[3] = new StructMember("type", _tcOf_members3, null);
          TypeCode _tcOf_members4 = null;
          _tcOf_members4 = ORB.init().get_primitive_tc(TCKind.tk_long);
          _members[4] = new StructMember("repeat", _tcOf_members4, null);
          TypeCode _tcOf_members5 = null;
          _tcOf_members5 = ORB.init().get_primitive_tc(TCKind.tk_octet);
          _tcOf_members5 = ORB.init().create_sequence_tc(0, _tcOf_members5);
          // value is an unbounded octet sequence aliased as DataValues, matching how
          // DataValuesHelper encodes it: a length followed by raw bytes.
          _tcOf_members5 = ORB.init().create_alias_tc(DataValuesHelper.id(), "DataValues", _tcOf_members5);
          _members[5] = new StructMember("value", _tcOf_members5, null);
          TypeCode _tcOf_members6 = null;
          _tcOf_members6 = ORB.init().create_string_tc(0);
          _members[6] = new StructMember("comment", _tcOf_members6, null);
          TypeCode _tcOf_members7 = null;
          _tcOf_members7 = ORB.init().get_primitive_tc(TCKind.tk_long);
          _members[7] = new StructMember("dtm", _tcOf_members7, null);
          TypeCode _tcOf_members8 = null;
          _tcOf_members8 = ORB.init().create_string_tc(0);
          _members[8] = new StructMember("project", _tcOf_members8, null);
          TypeCode _tcOf_members9 = null;
          _tcOf_members9 = PropertyHelper.type();
          _tcOf_members9 = ORB.init().create_sequence_tc(0, _tcOf_members9);
          _tcOf_members9 = ORB.init().create_alias_tc(PropertySeqHelper.id(), "PropertySeq", _tcOf_members9);
          _members[9] = new StructMember("properties", _tcOf_members9, null);
          __typeCode = ORB.init().create_struct_tc(id(), "ConstantData", _members);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id()
  {
    return _id;
  }

  public static ConstantData read(org.omg.CORBA.portable.InputStream istream)
  {
    ConstantData value = new ConstantData();
    value.name = istream.read_string();
    value.units = istream.read_string();
    value.kind = istream.read_string();
    value.type = istream.read_long();
    value.repeat = istream.read_long();
    // The byte array comes from DataValuesHelper, so it is read as a long count followed by that
    // many octets before comment is read.
    value.value = DataValuesHelper.read(istream);
    value.comment = istream.read_string();
    value.dtm = istream.read_long();
    value.project = istream.read_string();
    value.properties = PropertySeqHelper.read(istream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, ConstantData value)
  {
    // Each field is written in the member order of type(); read must consume them in the same
    // sequence.
    ostream.write_string(value.name);
    ostream.write_string(value.units);
    ostream.write_string(value.kind);
    ostream.write_long(value.type);
    ostream.write_long(value.repeat);
    // A null value array fails here with NullPointerException, because DataValuesHelper.write
    // reads its length.
    DataValuesHelper.write(ostream, value.value);
    ostream.write_string(value.comment);
    ostream.write_long(value.dtm);
    ostream.write_string(value.project);
    PropertySeqHelper.write(ostream, value.properties);
  }

} // class ConstantDataHelper
