/*
 * Reads and writes arrays of StudyData as a long count followed by the elements, each handled by
 * StudyDataHelper.
 */
package com.vallavio.PNS;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals StudyList, an unbounded sequence of StudyData: the count, then each element.
 */
public abstract class StudyListHelper
{
  private static String  _id = "IDL:PNS/StudyList:1.0";

  public static String id ()
  {
    return _id;
  }

  public static StudyData[] read (InputStream istream)
  {
    // A negative count throws NegativeArraySizeException, and zero gives an empty array.
    StudyData value[] = new StudyData[istream.read_long ()];
    for (int i = 0; i < value.length; ++i)
      value[i] = StudyDataHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, StudyData[] value)
  {
    // A null array throws NullPointerException when its length is taken.
    ostream.write_long (value.length);
    for (int i = 0; i < value.length; ++i)
      StudyDataHelper.write (ostream, value[i]);
  }

}
