/*
 * Gives the SessionId type its repository id and its type code. It moves SessionId values on CORBA
 * streams as a single long, so a Java int written here reads back unchanged.
 */
package com.vallavio.LOG;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Typedef LOG/SessionId: an alias of IDL long, carried as a Java int.
 */
public abstract class SessionIdHelper
{
  private static String  _id = "IDL:LOG/SessionId:1.0";

  /**
   * type() builds this once. Because type() is synchronized, two first callers cannot both build
   * it. The primitive long type code is wrapped in an alias that carries this id and the name
   * SessionId.
   */
  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = ORB.init ().get_primitive_tc (TCKind.tk_long);
      __typeCode = ORB.init ().create_alias_tc (id (), "SessionId", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static int read (InputStream istream)
  {
    return istream.read_long ();
  }

  public static void write (OutputStream ostream, int value)
  {
    ostream.write_long (value);
  }

}
