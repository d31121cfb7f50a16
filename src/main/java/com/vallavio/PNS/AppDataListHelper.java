/*
 * Reads and writes arrays of AppData as a long count followed by the elements, each handled by
 * AppDataHelper. StudyDataHelper uses it for a study's apps.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals AppDataList, an unbounded sequence of AppData: the count, then each element.
 */
public abstract class AppDataListHelper
{
  private static String  _id = "IDL:PNS/AppDataList:1.0";

  public static String id ()
  {
    return _id;
  }

  public static AppData[] read (InputStream istream)
  {
    // The count sizes the array before any element is read. A negative count throws
    // NegativeArraySizeException, and zero gives an empty array with nothing more read.
    AppData value[] = new AppData[istream.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = AppDataHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, AppData[] value)
  {
    // A null array throws NullPointerException here, before anything is written.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      AppDataHelper.write (ostream, value[i]);
  }

}
