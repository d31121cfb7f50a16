/*
 * Reads and writes arrays of ServerDefinition as a long count followed by the elements, each
 * handled by ServerDefinitionHelper.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals ServerDefinitionList, an unbounded sequence of ServerDefinition: the count, then each element.
 */
public abstract class ServerDefinitionListHelper
{
  private static String  _id = "IDL:PNS/ServerDefinitionList:1.0";

  public static String id ()
  {
    return _id;
  }

  public static ServerDefinition[] read (InputStream istream)
  {
    // A negative count throws NegativeArraySizeException, and zero gives an empty array.
    ServerDefinition value[] = new ServerDefinition[istream.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = ServerDefinitionHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, ServerDefinition[] value)
  {
    // A null array throws NullPointerException when its length is taken.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      ServerDefinitionHelper.write (ostream, value[i]);
  }

}
