package com.vallavio.LOG;

import org.omg.CORBA.TypeCode;

/**
 * A ConstantData structure represents a single-valued data item correlated with
 * mnemonic, name, etc. This structure definition is self-identifying for all,
 * and contains commenting.
 */
final public class ConstantSeqHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Carries a ConstantData array for out and inout parameters; _read replaces it with a newly
   * allocated array.
   */
  public ConstantData value[] = null;

  public ConstantSeqHolder()
  {
  } // constructor ConstantSeqHolder

  public ConstantSeqHolder(ConstantData[] initial)
  {
    value = initial;
  } // constructor ConstantSeqHolder

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = ConstantSeqHelper.read(istream);
  }

  /**
   * value must be non-null, because ConstantSeqHelper.write takes its length first.
   */
  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    ConstantSeqHelper.write(ostream, value);
  }

  /**
   * Reports the ConstantSeq alias TypeCode.
   */
  public TypeCode _type()
  {
    return ConstantSeqHelper.type();
  }

} // class ConstantSeqHolder
