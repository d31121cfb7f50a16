/*
 * Keeps one mutable Constraint reference for the ORB to read into or write from. ConstraintHelper
 * does the encoding and supplies the type code, and value starts as null.
 */
package com.vallavio.GDA;

/**
 * Holder for passing a Constraint as an out or inout parameter.
 */
public final class ConstraintHolder
        implements org.omg.CORBA.portable.Streamable
{
  public Constraint value = null;

  public ConstraintHolder()
  {
  }

  public ConstraintHolder(Constraint initial)
  {
    value = initial;
  }

  public void _read(org.omg.CORBA.portable.InputStream i)
  {
    value = ConstraintHelper.read(i);
  }

  public void _write(org.omg.CORBA.portable.OutputStream o)
  {
    ConstraintHelper.write(o, value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return ConstraintHelper.type();
  }
}
