/*
 * Carries ErrorLevel values over CORBA as their int code. It builds the enum type code once, and
 * it puts values into an Any and takes them out again. read and write are the base that the Any
 * methods use.
 */
package com.vallavio.PNS;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.OutputStream;

public abstract class ErrorLevelHelper
{
    private static String _id = "IDL:PNS/ErrorLevel:1.0";

    public static void insert(org.omg.CORBA.Any a, com.vallavio.PNS.ErrorLevel that)
    {
        // Writes the code into a fresh stream taken from the Any. The Any then reads that stream's
        // contents with the enum type code, so it ends up holding the value tagged as ErrorLevel.
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());

    }

    public static com.vallavio.PNS.ErrorLevel extract(org.omg.CORBA.Any a)
    {
       // Reads the code through read from the Any's own stream, so the same 0..3 rule applies.
       return read(a.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    /**
     * Synchronized, so the type code is built only once even if two threads call this first.
     */
    public static synchronized TypeCode type()
    {
        if (__typeCode == null)
        {
            // Names must stay in code order: Status=0, Warning=1, Retry=2, Severe=3.
            __typeCode = ORB.init().create_enum_tc(id(), "ErrorLevel", new String[] {"Status","Warning","Retry","Severe"} );
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static com.vallavio.PNS.ErrorLevel read(org.omg.CORBA.portable.InputStream istream)
    {
        // Sent as the int code. Codes outside 0..3 are rejected with BAD_PARAM.
        return	com.vallavio.PNS.ErrorLevel.from_int(istream.read_long());
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, com.vallavio.PNS.ErrorLevel value)
    {
        // A null value throws NullPointerException when value() is called.
        ostream.write_long(value.value());
    }

}
