/*
 * Moves an ExpandData over a CORBA stream as five strings in field order, from study_name through
 * hostname. ExpandListHelper calls read and write once per element, so the order here also fixes
 * the layout of every ExpandList.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the struct PNS/ExpandData field by field; read and write keep the same order.
 */
public abstract class ExpandDataHelper
{
  private static String  _id = "IDL:PNS/ExpandData:1.0";

  public static String id ()
  {
    return _id;
  }

  public static ExpandData read (InputStream istream)
  {
    ExpandData value = new ExpandData ();
    value.study_name = istream.read_string ();
    value.feature = istream.read_string ();
    value.model = istream.read_string ();
    value.ipaddr = istream.read_string ();
    value.hostname = istream.read_string ();
    return value;
  }

  /**
   * Each field is written as it stands; nothing is checked or given a default.
   */
  public static void write (OutputStream ostream, ExpandData value)
  {
    ostream.write_string (value.study_name);
    ostream.write_string (value.feature);
    ostream.write_string (value.model);
    ostream.write_string (value.ipaddr);
    ostream.write_string (value.hostname);
  }

}
