/*
 * Reads and writes arrays of AppDefinition as a long count followed by the elements, each handled
 * by AppDefinitionHelper.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals AppDefinitionList, an unbounded sequence of AppDefinition: the count, then each element.
 */
public abstract class AppDefinitionListHelper
{
  private static String  _id = "IDL:PNS/AppDefinitionList:1.0";

  public static String id ()
  {
    return _id;
  }

  public static AppDefinition[] read (InputStream istream)
  {
    // A negative count throws NegativeArraySizeException when the array is created. A count of
    // zero returns an empty array and reads nothing more.
    AppDefinition value[] = new AppDefinition[istream.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = AppDefinitionHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, AppDefinition[] value)
  {
    // The count written here is what the reader uses to size its array. A null array throws
    // NullPointerException.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      AppDefinitionHelper.write (ostream, value[i]);
  }

}
