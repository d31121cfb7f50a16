/*
 * Moves one ServerDefinition over a CORBA stream as five strings, in field order from feature
 * through dataset, with no tags between them.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the struct PNS/ServerDefinition field by field; read and write keep the same order.
 */
public abstract class ServerDefinitionHelper
{
  private static String  _id = "IDL:PNS/ServerDefinition:1.0";

  public static String id ()
  {
    return _id;
  }

  /**
   * Builds a fresh object on each call. ServerDefinitionListHelper relies on this method consuming
   * exactly five strings per element.
   */
  public static ServerDefinition read (InputStream istream)
  {
    ServerDefinition value = new ServerDefinition ();
    value.feature = istream.read_string ();
    value.model = istream.read_string ();
    value.revision = istream.read_string ();
    value.description = istream.read_string ();
    value.dataset = istream.read_string ();
    return value;
  }

  /**
   * Nothing is checked; each field is written as it stands.
   */
  public static void write (OutputStream ostream, ServerDefinition value)
  {
    ostream.write_string (value.feature);
    ostream.write_string (value.model);
    ostream.write_string (value.revision);
    ostream.write_string (value.description);
    ostream.write_string (value.dataset);
  }

}
