/*
 * Reads and writes arrays of ServerData as a long count followed by the elements, each handled by
 * ServerDataHelper.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals ServerDataList, an unbounded sequence of ServerData: the count, then each element.
 */
public abstract class ServerDataListHelper
{
  private static String  _id = "IDL:PNS/ServerDataList:1.0";

  public static String id ()
  {
    return _id;
  }

  public static ServerData[] read (InputStream istream)
  {
    // A negative count throws NegativeArraySizeException. A zero count gives an empty array and
    // reads nothing more.
    ServerData value[] = new ServerData[istream.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = ServerDataHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, ServerData[] value)
  {
    // A null array throws NullPointerException when its length is taken.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      ServerDataHelper.write (ostream, value[i]);
  }

}
