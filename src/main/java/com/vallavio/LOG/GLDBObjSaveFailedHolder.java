/*
 * Holds a GLDBObjSaveFailed for out and inout parameters; _read, _write and _type all delegate to
 * GLDBObjSaveFailedHelper, so only the repository id is sent or received.
 */
package com.vallavio.LOG;

public final class GLDBObjSaveFailedHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor or _read assigns it.
   */
  public com.vallavio.LOG.GLDBObjSaveFailed value = null;

  public GLDBObjSaveFailedHolder ()
  {
  }

  public GLDBObjSaveFailedHolder (com.vallavio.LOG.GLDBObjSaveFailed initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.GLDBObjSaveFailedHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.GLDBObjSaveFailedHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.GLDBObjSaveFailedHelper.type ();
  }

}
