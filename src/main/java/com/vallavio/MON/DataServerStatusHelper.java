/*
 * Marshals DataServerStatus as a CORBA enum. write sends the ordinal as a 32-bit long, and read
 * maps it back to the shared constant through from_int, which throws BAD_PARAM for ordinals
 * outside 0 to 4. The enum TypeCode is built on first use and cached.
 */
package com.vallavio.MON;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.OutputStream;

public abstract class DataServerStatusHelper
{
    private static String _id = "IDL:MON/DataServerStatus:1.0";

    public static void insert(org.omg.CORBA.Any a, com.vallavio.MON.DataServerStatus that)
    {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());

    }

    public static com.vallavio.MON.DataServerStatus extract(org.omg.CORBA.Any a)
    {
       return read(a.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    public static synchronized TypeCode type()
    {
        if (__typeCode == null)
        {
            // Member names must stay in the same order as the ordinals in DataServerStatus,
            // because a name's position in this list is the value sent.
            __typeCode = ORB.init().create_enum_tc(id(), "DataServerStatus", new String[] {"Active","Inactive","Idle","Shutdown","Disconnect"} );
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static com.vallavio.MON.DataServerStatus read(org.omg.CORBA.portable.InputStream istream)
    {
        return	com.vallavio.MON.DataServerStatus.from_int(istream.read_long());
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, com.vallavio.MON.DataServerStatus value)
    {
        ostream.write_long(value.value());
    }

}
