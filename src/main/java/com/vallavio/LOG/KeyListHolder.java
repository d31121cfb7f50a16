/*
 * Boxes a KeyInfo array for the ORB's Streamable contract. _read replaces value with a freshly
 * read array from KeyListHelper, while _write and _type hand value and the alias type code to that
 * same helper.
 */
package com.vallavio.LOG;

public final class KeyListHolder implements org.omg.CORBA.portable.Streamable
{
  public com.vallavio.LOG.KeyInfo value[] = null;

  public KeyListHolder ()
  {
  }

  public KeyListHolder (com.vallavio.LOG.KeyInfo[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.KeyListHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.KeyListHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.KeyListHelper.type ();
  }

}
