/*
 * Holds a GLDBAdmError for out and inout parameters; _read, _write and _type all delegate to
 * GLDBAdmErrorHelper, so only the repository id travels.
 */
package com.vallavio.LOG;

public final class GLDBAdmErrorHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor or _read assigns it.
   */
  public com.vallavio.LOG.GLDBAdmError value = null;

  public GLDBAdmErrorHolder ()
  {
  }

  public GLDBAdmErrorHolder (com.vallavio.LOG.GLDBAdmError initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.GLDBAdmErrorHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.GLDBAdmErrorHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.GLDBAdmErrorHelper.type ();
  }

}
