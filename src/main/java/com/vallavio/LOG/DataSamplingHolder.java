package com.vallavio.LOG;

import org.omg.CORBA.TypeCode;

/**
 * <P>
 * The DataSampling enumeration provide the control options involved with the
 * reading of curve data.
 */
final public class DataSamplingHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Carries a DataSampling for out and inout parameters. It holds one of the three shared
   * instances after _read.
   */
  public DataSampling value = null;

  public DataSamplingHolder()
  {
  } // constructor DataSamplingHolder

  public DataSamplingHolder(DataSampling initial)
  {
    value = initial;
  } // constructor DataSamplingHolder

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = DataSamplingHelper.read(istream);
  }

  /**
   * value must be non-null, because its code is read directly.
   */
  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    DataSamplingHelper.write(ostream, value);
  }

  public TypeCode _type()
  {
    return DataSamplingHelper.type();
  }

} // class DataSamplingHolder
