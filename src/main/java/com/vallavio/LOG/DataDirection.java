package com.vallavio.LOG;

/**
 * <P>
 * The DataDirection enumeration provide the control options involved with the
 * reading of curve data and tables.
 */

public class DataDirection implements org.omg.CORBA.portable.IDLEntity
{
  private static final long serialVersionUID = -9037797857886208166L;

  public int value()
  {
    return __value;
  }

  public static DataDirection from_int(int value)
  {
    // Valid codes are 0 to 2. Anything else, including values read off the wire, throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM();
  }

  /**
   * Each instance registers itself in __array at its own code so from_int can find it. The code
   * must lie in 0 to __size-1.
   */
  protected DataDirection(int value)
  {
    __value = value;
    __array[__value] = this;
  }

  private int                  __value;
  /**
   * __size and __array must stay declared above the constants. Static initializers run in text
   * order, and the constructors store into __array.
   */
  private static int           __size  = 3;
  private static DataDirection __array[] = new DataDirection[__size];

  /**
   * The Random item indicates a request to access curve data in a random
   * fashion.
   */
  public static final int           _Random    = 0;
  public static final DataDirection Random     = new DataDirection(_Random);

  /**
   * The Increasing item indicates a request to access curve data in an
   * increasing fashion.
   */
  public static final int           _Increasing = 1;
  public static final DataDirection Increasing = new DataDirection(_Increasing);

  /**
   * The Decreasing item indicates a request to access curve data in a
   * decreasing fashion.
   */
  public static final int           _Decreasing = 2;
  public static final DataDirection Decreasing = new DataDirection(_Decreasing);

} // class DataDirection
