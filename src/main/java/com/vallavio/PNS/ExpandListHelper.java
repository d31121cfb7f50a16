/*
 * Reads and writes arrays of ExpandData as a long count followed by the elements, each handled by
 * ExpandDataHelper.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals ExpandList, an unbounded sequence of ExpandData: the count, then each element.
 */
public abstract class ExpandListHelper
{
  private static String  _id = "IDL:PNS/ExpandList:1.0";

  public static String id ()
  {
    return _id;
  }

  public static ExpandData[] read (InputStream istream)
  {
    // A negative count throws NegativeArraySizeException. A zero count gives an empty array
    // without reading further.
    ExpandData value[] = new ExpandData[istream.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = ExpandDataHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, ExpandData[] value)
  {
    // A null array throws NullPointerException here.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      ExpandDataHelper.write (ostream, value[i]);
  }

}
