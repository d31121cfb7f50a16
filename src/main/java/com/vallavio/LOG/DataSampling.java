package com.vallavio.LOG;

/**
 * <P>
 * The DataSampling enumeration provide the control options involved with the
 * reading of curve data.
 */
public class DataSampling implements org.omg.CORBA.portable.IDLEntity
{
  private static final long serialVersionUID = -7243106533188715482L;

  public int value()
  {
    return __value;
  }

  public static DataSampling from_int(int value)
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
  protected DataSampling(int value)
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
  private static DataSampling  __array[] = new DataSampling[__size];

  /**
   * The Continuous item indicates a request to access the data as continuum
   * array.
   */
  public static final int           _Continuous = 0;
  public static final DataSampling Continuous = new DataSampling(_Continuous);

  /**
   * The Point item indicates a request to access the data as separate values.
   */
  public static final int           _Point     = 1;
  public static final DataSampling Point     = new DataSampling(_Point);

  /**
   * The Tops item indicates a request to access the data as tops and base
   * pairs: (t0, b0), (t1, b1), ... (tn, bn).
   */
  public static final int           _Tops      = 2;
  public static final DataSampling Tops      = new DataSampling(_Tops);

} // class DataSampling
