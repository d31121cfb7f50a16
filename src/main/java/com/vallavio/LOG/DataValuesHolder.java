package com.vallavio.LOG;

import org.omg.CORBA.TypeCode;

/**
 * <p>
 * The DataValues value can correspond to any physical data type.
 * </p>
 */
final public class DataValuesHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Carries raw octets for out and inout parameters; _read replaces the array rather than filling
   * it.
   */
  public byte value[] = null;

  public DataValuesHolder()
  {
  } // constructor DataValuesHolder

  public DataValuesHolder(byte[] initial)
  {
    value = initial;
  } // constructor DataValuesHolder

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = DataValuesHelper.read(istream);
  }

  /**
   * value must be non-null, because DataValuesHelper.write takes its length first.
   */
  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    DataValuesHelper.write(ostream, value);
  }

  public TypeCode _type()
  {
    return DataValuesHelper.type();
  }

} // class DataValuesHolder
