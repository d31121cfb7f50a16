/*
 * Marshals WellData structs to and from CORBA streams and Any values, and lazily builds and caches
 * their struct TypeCode. insert writes the value into the Any's output stream and reads it back
 * under type(); extract and read decode name, dtm and properties in that same order. The layout
 * matches SetData, and only the repository id and struct name differ, so the two get distinct
 * TypeCodes.
 */
package com.vallavio.LOG;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public abstract class WellDataHelper
{
    /**
     * Serves as the struct TypeCode id and as the target of a recursive TypeCode reference.
     */
    private static String _id = "IDL:LOG/WellData:1.0";

    private static TypeCode __typeCode = null;
    /**
     * True only while the struct TypeCode is under construction; it lets a re-entrant call return
     * a recursive reference instead of recursing further.
     */
    private static boolean __active = false;

    public static void insert(Any any, WellData value)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, value);
        // Marshalling first and then reading back under type() stores the value in the Any with
        // the right TypeCode.
        any.read_value(out.create_input_stream(), type());
    }

    public static WellData extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static synchronized TypeCode type()
    {
        if (__typeCode == null)
        {
            synchronized (TypeCode.class)
            {
                if (__typeCode == null)
                {
                    if (__active)
                    {
                        // Returned only on re-entry during construction; this placeholder resolves
                        // to the struct by its id.
                        return ORB.init().create_recursive_tc(_id);
                    }
                    __active = true;
                    StructMember[] _members = new StructMember[3];

                    TypeCode _tcOf_members = null;
                    _tcOf_members = ORB.init().create_string_tc(0);
                    _members[0] = new StructMember("name", _tcOf_members, null);
                    _tcOf_members = ORB.init().get_primitive_tc(TCKind.tk_long);

                    _members[1] = new StructMember("dtm", _tcOf_members, null);
                    _tcOf_members = PropertyHelper.type();
                    // A bound of 0 makes the Property sequence unbounded; the alias gives it the
                    // PropertySeq name and id.
                    _tcOf_members = ORB.init().create_sequence_tc(0, _tcOf_members);
                    _tcOf_members = ORB.init().create_alias_tc(PropertySeqHelper.id(), "PropertySeq", _tcOf_members);
                    _members[2] = new StructMember("properties", _tcOf_members, null);

                    __typeCode = ORB.init().create_struct_tc(id(), "WellData", _members);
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

    public static com.vallavio.LOG.WellData read(org.omg.CORBA.portable.InputStream istream)
    {
        com.vallavio.LOG.WellData value = new com.vallavio.LOG.WellData();

        value.name = istream.read_string();
        value.dtm = istream.read_long();
        value.properties = com.vallavio.LOG.PropertySeqHelper.read(istream);

        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.WellData value)
    {
        ostream.write_string(value.name);
        ostream.write_long(value.dtm);
        com.vallavio.LOG.PropertySeqHelper.write(ostream, value.properties);
    }

}
