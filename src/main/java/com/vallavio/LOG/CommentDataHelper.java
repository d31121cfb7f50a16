/*
 * Converts CommentData structs to and from the CORBA wire form and builds their TypeCode. read and
 * write move the six fields in one fixed order, which must match the member order that type()
 * lists. insert and extract wrap the same encoding inside an Any. The TypeCode is built once and
 * cached in a static field shared by all callers.
 */
package com.vallavio.LOG;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

abstract public class CommentDataHelper
{
  /**
   * Repository id returned by id() and used both for the struct TypeCode and for the recursive
   * placeholder.
   */
  private static String             _id         = "IDL:LOG/CommentData:1.0";
  private static TypeCode           __typeCode  = null;
  /**
   * Set while type() is building the TypeCode, so a re-entrant call made during that build gets a
   * recursive placeholder instead of starting the build again.
   */
  private static boolean            __active    = false;

  public static void insert(org.omg.CORBA.Any any, CommentData s)
  {
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
    any.type(type());
    write(out, s);
    // Copies the bytes just written back into the Any, so the Any ends up holding the struct's
    // encoded value under this TypeCode.
    any.read_value(out.create_input_stream(), type());
  }

  public static CommentData extract(org.omg.CORBA.Any any)
  {
    // Assumes the Any already holds a CommentData encoding; its stream is decoded field by field
    // with read.
    return read(any.create_input_stream());
  }

  synchronized public static TypeCode type()
  {
    if (__typeCode == null)
    {
      synchronized (TypeCode.class)
      {
        if (__typeCode == null)
        {
          if (__active)
          {
            return ORB.init().create_recursive_tc(_id);
          }
          __active = true;
          StructMember _members[] = new StructMember[6];
          TypeCode _tcOf_members0 = null;
          _tcOf_members0 = ORB.init().create_string_tc(0);
          _members[0] = new StructMember("name", _tcOf_members0, null);
          TypeCode _tcOf_members1 = null;
          _tcOf_members1 = ORB.init().create_string_tc(0);
          _members[1] = new StructMember("kind", _tcOf_members1, null);
          TypeCode _tcOf_members2 = null;
          _tcOf_members2 = ORB.init().create_string_tc(0);
          _members[2] = new StructMember("value", _tcOf_members2, null);
          TypeCode _tcOf_members3 = null;
          _tcOf_members3 = ORB.init().get_primitive_tc(TCKind.tk_long);
          _members[3] = new StructMember("dtm", _tcOf_members3, null);
          TypeCode _tcOf_members4 = null;
          _tcOf_members4 = ORB.init().create_string_tc(0);
          _members[4] = new StructMember("project", _tcOf_members4, null);
          TypeCode _tcOf_members5 = null;
          _tcOf_members5 = PropertyHelper.type();
          _tcOf_members5 = ORB.init().create_sequence_tc(0, _tcOf_members5);
          // The properties member is an unbounded sequence of Property, wrapped in the PropertySeq
          // alias so its TypeCode carries that name.
          _tcOf_members5 = ORB.init().create_alias_tc(PropertySeqHelper.id(), "PropertySeq", _tcOf_members5);
          _members[5] = new StructMember("properties", _tcOf_members5, null);
          __typeCode = ORB.init().create_struct_tc(id(), "CommentData", _members);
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

  public static CommentData read(org.omg.CORBA.portable.InputStream istream)
  {
    CommentData value = new CommentData();
    // Fields are read in the same order write emits them: name, kind, value, dtm, project,
    // properties. Reordering either side breaks decoding.
    value.name = istream.read_string();
    value.kind = istream.read_string();
    value.value = istream.read_string();
    value.dtm = istream.read_long();
    value.project = istream.read_string();
    value.properties = PropertySeqHelper.read(istream);
    return value;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, CommentData value)
  {
    ostream.write_string(value.name);
    ostream.write_string(value.kind);
    ostream.write_string(value.value);
    ostream.write_long(value.dtm);
    ostream.write_string(value.project);
    PropertySeqHelper.write(ostream, value.properties);
  }

} // class CommentDataHelper
