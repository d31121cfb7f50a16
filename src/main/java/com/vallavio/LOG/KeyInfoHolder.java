/*
 * Wraps one KeyInfo in a mutable box so the ORB can marshal it through the Streamable contract.
 * _read and _write delegate to KeyInfoHelper, and _type reports that helper's type code.
 */
package com.vallavio.LOG;

public final class KeyInfoHolder implements org.omg.CORBA.portable.Streamable
{
  public com.vallavio.LOG.KeyInfo value = null;

  public KeyInfoHolder ()
  {
  }

  public KeyInfoHolder (com.vallavio.LOG.KeyInfo initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.KeyInfoHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.KeyInfoHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.KeyInfoHelper.type ();
  }

}
