/*
 * Turns one AppData into two strings on a CORBA stream and back again. The name goes first and the
 * data second, with nothing between them.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the struct PNS/AppData field by field; read and write keep the same order.
 */
public abstract class AppDataHelper
{
  private static String  _id = "IDL:PNS/AppData:1.0";

  public static String id ()
  {
    return _id;
  }

  /**
   * AppDataListHelper calls this once for each element, so any change to the field order here also
   * changes every list on the wire.
   */
  public static AppData read (InputStream istream)
  {
    AppData value = new AppData ();
    value.name = istream.read_string ();
    value.data = istream.read_string ();
    return value;
  }

  public static void write (OutputStream ostream, AppData value)
  {
    ostream.write_string (value.name);
    ostream.write_string (value.data);
  }

}
