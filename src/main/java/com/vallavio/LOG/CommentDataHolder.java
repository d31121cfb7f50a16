package com.vallavio.LOG;

import org.omg.CORBA.TypeCode;

/**
 * The CommentData structure represents a comment attached to a specific curve
 * or constant data. Or is their own independent comment made linkwise.
 */
final public class CommentDataHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Carries CommentData for out and inout parameters. _read replaces value with a new object
   * rather than filling the old one.
   */
  public CommentData value = null;

  public CommentDataHolder()
  {
  } // constructor CommentDataHolder

  public CommentDataHolder(CommentData initial)
  {
    value = initial;
  } // constructor CommentDataHolder

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = CommentDataHelper.read(istream);
  }

  /**
   * value must be non-null here, because CommentDataHelper.write reads its fields directly.
   */
  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    CommentDataHelper.write(ostream, value);
  }

  public TypeCode _type()
  {
    return CommentDataHelper.type();
  }

} // class CommentDataHolder
