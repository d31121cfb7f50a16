/*
 * Converts between generic CORBA object references and typed DBSMain references. read takes a
 * reference off a stream and narrows it, and write puts one on a stream. narrow wraps a checked
 * reference in a new _DBSMainStub that shares the original's delegate. The repository id from id()
 * is what both narrow and the interface type code check against.
 */
package com.vallavio.DBS;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Reads, writes and narrows DBSMain object references.
 */
public abstract class DBSMainHelper
{
  private static String  _id = "IDL:DBS/DBSMain:1.0";

  private static TypeCode __typeCode = null;
  /**
   * Built on the first call and cached afterwards; synchronized so concurrent first callers share
   * one type code.
   */
  synchronized public static TypeCode type ()
  {
    if (__typeCode == null)
      __typeCode = ORB.init ().create_interface_tc (DBSMainHelper.id (), "DBSMain");
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static DBSMain read (InputStream istream)
  {
    return narrow (istream.read_Object (_DBSMainStub.class));
  }

  public static void write (OutputStream ostream, DBSMain value)
  {
    ostream.write_Object (value);
  }

  /**
   * null maps to null and a DBSMain is returned as is; any other object must pass _is_a.
   */
  public static DBSMain narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof DBSMain)
      return (DBSMain)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      _DBSMainStub stub = new _DBSMainStub ();
      stub._set_delegate (((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ());
      return stub;
    }
  }

}
