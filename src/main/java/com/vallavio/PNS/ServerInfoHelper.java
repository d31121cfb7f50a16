/*
 * Moves a ServerInfo over a CORBA stream: its fourteen strings, then pid and dtm as longs, then
 * the startup and runtime parameter lists through NameValueListHelper. ServerInfoListHelper calls
 * it once per element. The stream carries no field names or tags, so reading depends entirely on
 * position; adding, dropping or moving one field on one side shifts every later field.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the struct PNS/ServerInfo field by field; read and write keep the same order.
 */
public abstract class ServerInfoHelper
{
  private static String  _id = "IDL:PNS/ServerInfo:1.0";

  public static String id ()
  {
    return _id;
  }

  public static ServerInfo read (InputStream istream)
  {
    ServerInfo value = new ServerInfo ();
    value.study_name = istream.read_string ();
    value.rhost = istream.read_string ();
    value.chost = istream.read_string ();
    value.datastore = istream.read_string ();
    value.version = istream.read_string ();
    value.feature = istream.read_string ();
    value.model = istream.read_string ();
    value.revision = istream.read_string ();
    value.description = istream.read_string ();
    value.dataset = istream.read_string ();
    value.user_id = istream.read_string ();
    value.dhost = istream.read_string ();
    value.server_key = istream.read_string ();
    value.dbsIor = istream.read_string ();
    // The two ints follow the last string. Reading them out of place would misread every field
    // after them.
    value.pid = istream.read_long ();
    value.dtm = istream.read_long ();
    // Each list is read in full, count and elements, before the next one begins.
    value.startup_parameters = NameValueListHelper.read (istream);
    value.runtime_parameters = NameValueListHelper.read (istream);
    return value;
  }

  /**
   * No field is checked or given a default; whatever the object holds is written in this fixed
   * order.
   */
  public static void write (OutputStream ostream, ServerInfo value)
  {
    ostream.write_string (value.study_name);
    ostream.write_string (value.rhost);
    ostream.write_string (value.chost);
    ostream.write_string (value.datastore);
    ostream.write_string (value.version);
    ostream.write_string (value.feature);
    ostream.write_string (value.model);
    ostream.write_string (value.revision);
    ostream.write_string (value.description);
    ostream.write_string (value.dataset);
    ostream.write_string (value.user_id);
    ostream.write_string (value.dhost);
    ostream.write_string (value.server_key);
    ostream.write_string (value.dbsIor);
    ostream.write_long (value.pid);
    ostream.write_long (value.dtm);
    NameValueListHelper.write (ostream, value.startup_parameters);
    NameValueListHelper.write (ostream, value.runtime_parameters);
  }

}
