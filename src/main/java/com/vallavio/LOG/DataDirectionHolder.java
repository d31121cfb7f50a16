package com.vallavio.LOG;

import org.omg.CORBA.TypeCode;

/**
 * <P>
 * The DataDirection enumeration provide the control options involved with the
 * reading of curve data and tables.
 */
final public class DataDirectionHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Carries a DataDirection for out and inout parameters. It holds one of the three shared
   * instances after _read.
   */
  public DataDirection value = null;

  public DataDirectionHolder()
  {
  } // constructor DataDirectionHolder

  public DataDirectionHolder(DataDirection initial)
  {
    value = initial;
  } // constructor DataDirectionHolder

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = DataDirectionHelper.read(istream);
  }

  /**
   * value must be non-null, because its code is read directly.
   */
  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    DataDirectionHelper.write(ostream, value);
  }

  public TypeCode _type()
  {
    return DataDirectionHelper.type();
  }

} // class DataDirectionHolder
