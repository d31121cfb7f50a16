/*
 * Moves GDAMgr object references in and out of CORBA streams and Any values, and turns plain CORBA
 * objects into GDAMgr. read asks the stream for a reference with _GDAMgrStub as the proxy class
 * and then passes it through narrow. write sends the reference as a CORBA Object. The interface
 * TypeCode is created on first request and cached.
 */
package com.vallavio.GDA;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class GDAMgrHelper
{
    private static String _id = "IDL:GDA/GDAMgr:1.0";

    public static void insert(Any a, GDAMgr that)
    {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    public static GDAMgr extract(Any a)
    {
        return read(a.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    public static synchronized TypeCode type()
    {
        if (__typeCode == null)
        {
            __typeCode = ORB.init().create_interface_tc(id(), "GDAMgr");
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static GDAMgr read(InputStream istream)
    {
        // narrow also runs on what read_Object returns, so a reference that is already a GDAMgr is
        // handed back as is, and any other reference must pass the _is_a check.
        return narrow(istream.read_Object(_GDAMgrStub.class));
    }

    public static void write(OutputStream ostream, GDAMgr value)
    {
        ostream.write_Object((org.omg.CORBA.Object) value);
    }

    /**
     * null passes through, and an existing GDAMgr is returned unchanged. Otherwise a remote _is_a
     * check runs, and failure throws BAD_PARAM.
     */
    public static GDAMgr narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof GDAMgr)
            return (GDAMgr) obj;
        else if (!obj._is_a(id()))
            throw new BAD_PARAM();
        else
        {
            // The new stub shares the delegate of obj, so both talk to the same remote object. obj
            // must be an ObjectImpl here, or the cast throws ClassCastException.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
            _GDAMgrStub stub = new _GDAMgrStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    public static GDAMgr unchecked_narrow(org.omg.CORBA.Object obj)
    {
        // Unlike narrow, this makes no _is_a call, so there is no remote round trip, and the
        // reference is wrapped whatever its real type.
        if (obj == null)
            return null;
        else if (obj instanceof GDAMgr)
            return (GDAMgr) obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
            _GDAMgrStub stub = new _GDAMgrStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }
}
