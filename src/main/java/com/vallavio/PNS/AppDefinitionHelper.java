/*
 * Moves one AppDefinition to and from a CORBA stream as two strings, name then description, with
 * no count or tag between them.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the struct PNS/AppDefinition field by field; read and write keep the same order.
 */
public abstract class AppDefinitionHelper
{
  private static String  _id = "IDL:PNS/AppDefinition:1.0";

  public static String id ()
  {
    return _id;
  }

  /**
   * Each call builds a fresh object. AppDefinitionListHelper calls this once per element, so the
   * field order here must stay as it is on both sides.
   */
  public static AppDefinition read (InputStream istream)
  {
    AppDefinition value = new AppDefinition ();
    value.name = istream.read_string ();
    value.description = istream.read_string ();
    return value;
  }

  public static void write (OutputStream ostream, AppDefinition value)
  {
    ostream.write_string (value.name);
    ostream.write_string (value.description);
  }

}
