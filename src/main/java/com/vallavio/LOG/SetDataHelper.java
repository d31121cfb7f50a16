/*
 * Marshals SetData structs to and from CORBA streams and Any values, and builds the struct's
 * TypeCode once and then caches it. insert writes the value into an output stream taken from the
 * Any, then reads those bytes back into the Any under the cached TypeCode. extract and read decode
 * the same three fields. The field order name, dtm, properties must match in read, write and
 * type(), or peers decode the wrong data.
 */
package com.vallavio.LOG;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

public abstract class SetDataHelper
{
    /**
     * Repository id used both as the struct TypeCode id and as the key of a recursive TypeCode
     * reference.
     */
    private static String _id = "IDL:LOG/SetData:1.0";

    private static TypeCode __typeCode = null;
    /**
     * Set while the TypeCode is being built, so a re-entrant call made from a member's type() gets
     * a recursive placeholder instead of building again.
     */
    private static boolean __active = false;

    public static void insert(Any any, SetData value)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, value);
        // Reading the marshalled bytes back under type() leaves the Any holding the value together
        // with its matching TypeCode.
        any.read_value(out.create_input_stream(), type());
    }

    public static SetData extract(Any any)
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
                        // Reached only when building the struct leads back into this method; the
                        // placeholder refers to the struct by its repository id.
                        return ORB.init().create_recursive_tc(_id);
                    }
                    __active = true;
                    StructMember[] _members = new StructMember[3];

                    TypeCode _tcOf_members = null;
                    _tcOf_members = ORB.init().create_string_tc(0);
                    _members[0] = new StructMember("name", _tcOf_members, null);
                    // An IDL long is 32 bits, which matches the int dtm field.
                    _tcOf_members = ORB.init().get_primitive_tc(TCKind.tk_long);

                    _members[1] = new StructMember("dtm", _tcOf_members, null);
                    _tcOf_members = PropertyHelper.type();
                    // The properties member is an unbounded sequence (bound 0) of Property,
                    // wrapped in the PropertySeq alias.
                    _tcOf_members = ORB.init().create_sequence_tc(0, _tcOf_members);
                    _tcOf_members = ORB.init().create_alias_tc(PropertySeqHelper.id(), "PropertySeq", _tcOf_members);

                    _members[2] = new StructMember("properties", _tcOf_members, null);

                    __typeCode = ORB.init().create_struct_tc(id(), "SetData", _members);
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

    public static com.vallavio.LOG.SetData read(org.omg.CORBA.portable.InputStream istream)
    {
        com.vallavio.LOG.SetData value = new com.vallavio.LOG.SetData();

        value.name = istream.read_string();
        value.dtm = istream.read_long();
        value.properties = com.vallavio.LOG.PropertySeqHelper.read(istream);

        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, com.vallavio.LOG.SetData value)
    {
        ostream.write_string(value.name);
        ostream.write_long(value.dtm);
        com.vallavio.LOG.PropertySeqHelper.write(ostream, value.properties);
    }

}
