/*
 * Moves a StudyData over a CORBA stream in field order, mixing plain strings and booleans with
 * three nested sequences. The app list goes through AppDataListHelper, the access names through
 * the standard string sequence helper, and the servers through ServerDataListHelper.
 * StudyListHelper calls it once per element.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals the struct PNS/StudyData field by field; read and write keep the same order.
 */
public abstract class StudyDataHelper
{
  private static String  _id = "IDL:PNS/StudyData:1.0";

  public static String id ()
  {
    return _id;
  }

  public static StudyData read (InputStream istream)
  {
    StudyData value = new StudyData ();
    value.name = istream.read_string ();
    value.comment = istream.read_string ();
    value.rhost = istream.read_string ();
    // The share flag comes between rhost and the apps list, so read and write must both keep it in
    // this place.
    value.share = istream.read_boolean ();
    value.apps = AppDataListHelper.read (istream);
    // The access names travel as a standard CORBA string sequence: a count, then the strings.
    value.acl = org.omg.CORBA.StringSeqHelper.read (istream);
    value.datastore = istream.read_string ();
    value.version = istream.read_string ();
    value.chost = istream.read_string ();
    value.skeleton = istream.read_boolean ();
    value.sk_name = istream.read_string ();
    // The servers list comes last. Each element carries its own two parameter lists, so it is read
    // through ServerDataHelper.
    value.servers = ServerDataListHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, StudyData value)
  {
    ostream.write_string (value.name);
    ostream.write_string (value.comment);
    ostream.write_string (value.rhost);
    ostream.write_boolean (value.share);
    AppDataListHelper.write (ostream, value.apps);
    org.omg.CORBA.StringSeqHelper.write (ostream, value.acl);
    ostream.write_string (value.datastore);
    ostream.write_string (value.version);
    ostream.write_string (value.chost);
    ostream.write_boolean (value.skeleton);
    ostream.write_string (value.sk_name);
    // Mirrors the last step of read; the servers must stay after sk_name here as well.
    ServerDataListHelper.write (ostream, value.servers);
  }

}
