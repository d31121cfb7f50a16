package com.vallavio.LOG;

import org.omg.CORBA.TypeCode;

/**
 * A ConstantData structure represents a single-valued data item correlated with
 * mnemonic, name, etc. This structure definition is self-identifying for all,
 * and contains commenting.
 */
final public class ConstantDataHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Carries ConstantData for out and inout parameters. _read replaces value with a new object each
   * time.
   */
  public ConstantData value = null;

  public ConstantDataHolder()
  {
  } // constructor ConstantDataHolder

  public ConstantDataHolder(ConstantData initial)
  {
    value = initial;
  } // constructor ConstantDataHolder

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = ConstantDataHelper.read(istream);
  }

  /**
   * value must be non-null, because ConstantDataHelper.write reads its fields directly.
   */
  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    ConstantDataHelper.write(ostream, value);
  }

  /**
   * Reports the struct TypeCode shared with ConstantDataHelper.
   */
  public TypeCode _type()
  {
    return ConstantDataHelper.type();
  }

} // class ConstantDataHolder
