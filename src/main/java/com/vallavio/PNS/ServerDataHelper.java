/*
 * Moves a ServerData over a CORBA stream as five strings, feature through dataset, followed by its
 * startup and runtime parameter lists. ServerDataListHelper uses it for each element, and through
 * that helper StudyDataHelper uses it for a study's servers.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the struct PNS/ServerData field by field; read and write keep the same order.
 */
public abstract class ServerDataHelper
{
  private static String  _id = "IDL:PNS/ServerData:1.0";

  public static String id ()
  {
    return _id;
  }

  public static ServerData read (InputStream istream)
  {
    ServerData value = new ServerData ();
    value.feature = istream.read_string ();
    value.model = istream.read_string ();
    value.revision = istream.read_string ();
    value.description = istream.read_string ();
    value.dataset = istream.read_string ();
    // Each list is read whole by NameValueListHelper, startup before runtime. If the two were
    // swapped in only one of read and write, the parameter sets would be exchanged.
    value.startup_parameters = NameValueListHelper.read (istream);
    value.runtime_parameters = NameValueListHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, ServerData value)
  {
    ostream.write_string (value.feature);
    ostream.write_string (value.model);
    ostream.write_string (value.revision);
    ostream.write_string (value.description);
    ostream.write_string (value.dataset);
    // Same order as read: the startup list first, then the runtime list.
    NameValueListHelper.write (ostream, value.startup_parameters);
    NameValueListHelper.write (ostream, value.runtime_parameters);
  }

}
