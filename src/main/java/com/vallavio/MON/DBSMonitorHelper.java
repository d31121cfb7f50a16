/*
 * Moves DBSMonitor object references to and from CORBA streams and Any values, and narrows generic
 * references to DBSMonitor. read takes a reference off the stream with _DBSMonitorStub as the stub
 * class and passes it through narrow. write puts the reference out as a plain CORBA object. The
 * interface TypeCode is created on the first call to type() and then reused.
 */
package com.vallavio.MON;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class DBSMonitorHelper
{
    private static String _id = "IDL:MON/DBSMonitor:1.0";

    public static void insert(Any a, com.vallavio.MON.DBSMonitor that)
    {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    public static com.vallavio.MON.DBSMonitor extract(Any a)
    {
        return read(a.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    public static synchronized TypeCode type()
    {
        if (__typeCode == null)
        {
            __typeCode = ORB.init().create_interface_tc(id(), "DBSMonitor");
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static com.vallavio.MON.DBSMonitor read(InputStream istream)
    {
        // narrow returns a matching instance unchanged; otherwise it may wrap the delegate in a
        // new stub.
        return narrow(istream.read_Object(_DBSMonitorStub.class));
    }

    public static void write(OutputStream ostream, com.vallavio.MON.DBSMonitor value)
    {
        ostream.write_Object((org.omg.CORBA.Object) value);
    }

    public static com.vallavio.MON.DBSMonitor narrow(org.omg.CORBA.Object obj)
    {
        // Null passes through, and an object already implementing DBSMonitor is returned as is.
        // Otherwise _is_a asks whether the target supports this repository id, and BAD_PARAM is
        // thrown when it does not.
        if (obj == null)
            return null;
        else if (obj instanceof com.vallavio.MON.DBSMonitor)
            return (com.vallavio.MON.DBSMonitor) obj;
        else if (!obj._is_a(id()))
            throw new BAD_PARAM();
        else
        {
            // The new stub shares the delegate, so its calls go to the same remote object.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
            com.vallavio.MON._DBSMonitorStub stub = new com.vallavio.MON._DBSMonitorStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    public static com.vallavio.MON.DBSMonitor unchecked_narrow(org.omg.CORBA.Object obj)
    {
        // Works like narrow but skips the _is_a check, so no type test is made before the stub is
        // built.
        if (obj == null)
            return null;
        else if (obj instanceof com.vallavio.MON.DBSMonitor)
            return (com.vallavio.MON.DBSMonitor) obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
            com.vallavio.MON._DBSMonitorStub stub = new com.vallavio.MON._DBSMonitorStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
