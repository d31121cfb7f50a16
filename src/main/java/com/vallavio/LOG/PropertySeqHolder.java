/*
 * Boxes a Property array for the ORB's Streamable contract. _read replaces value with a newly read
 * array, and _write and _type hand off to PropertySeqHelper.
 */
package com.vallavio.LOG;

public final class PropertySeqHolder implements org.omg.CORBA.portable.Streamable
{
  public com.vallavio.LOG.Property value[] = null;

  public PropertySeqHolder ()
  {
  }

  public PropertySeqHolder (com.vallavio.LOG.Property[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.PropertySeqHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.PropertySeqHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.PropertySeqHelper.type ();
  }

}
