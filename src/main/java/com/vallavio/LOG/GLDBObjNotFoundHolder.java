/*
 * Holds a GLDBObjNotFound for out and inout parameters; _read, _write and _type all delegate to
 * GLDBObjNotFoundHelper, so only the repository id is sent or received.
 */
package com.vallavio.LOG;

public final class GLDBObjNotFoundHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor or _read assigns it.
   */
  public com.vallavio.LOG.GLDBObjNotFound value = null;

  public GLDBObjNotFoundHolder ()
  {
  }

  public GLDBObjNotFoundHolder (com.vallavio.LOG.GLDBObjNotFound initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.GLDBObjNotFoundHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.GLDBObjNotFoundHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.GLDBObjNotFoundHelper.type ();
  }

}
