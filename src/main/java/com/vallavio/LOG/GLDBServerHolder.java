/*
 * Holds a GLDBServer reference for out and inout parameters; _read, _write and _type all delegate
 * to GLDBServerHelper.
 */
package com.vallavio.LOG;

public final class GLDBServerHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor or _read assigns it.
   */
  public com.vallavio.LOG.GLDBServer value = null;

  public GLDBServerHolder ()
  {
  }

  public GLDBServerHolder (com.vallavio.LOG.GLDBServer initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.GLDBServerHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.GLDBServerHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.GLDBServerHelper.type ();
  }

}
