/*
 * Holds a GLDBObjDuplicate for out and inout parameters; _read, _write and _type all delegate to
 * GLDBObjDuplicateHelper, so only the repository id is sent or received.
 */
package com.vallavio.LOG;

public final class GLDBObjDuplicateHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor or _read assigns it.
   */
  public com.vallavio.LOG.GLDBObjDuplicate value = null;

  public GLDBObjDuplicateHolder ()
  {
  }

  public GLDBObjDuplicateHolder (com.vallavio.LOG.GLDBObjDuplicate initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.GLDBObjDuplicateHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.GLDBObjDuplicateHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.GLDBObjDuplicateHelper.type ();
  }

}
