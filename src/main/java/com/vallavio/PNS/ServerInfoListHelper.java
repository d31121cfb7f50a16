/*
 * Reads and writes arrays of ServerInfo as a long count followed by the elements, each handled by
 * ServerInfoHelper.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals ServerInfoList, an unbounded sequence of ServerInfo: the count, then each element.
 */
public abstract class ServerInfoListHelper
{
  private static String  _id = "IDL:PNS/ServerInfoList:1.0";

  public static String id ()
  {
    return _id;
  }

  public static ServerInfo[] read (InputStream istream)
  {
    // A negative count throws NegativeArraySizeException. A zero count gives an empty array and
    // reads nothing more.
    ServerInfo value[] = new ServerInfo[istream.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = ServerInfoHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, ServerInfo[] value)
  {
    // A null array throws NullPointerException when its length is taken.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      ServerInfoHelper.write (ostream, value[i]);
  }

}
