/*
 * Boxes one Property for the ORB's Streamable contract. _read replaces value with a freshly read
 * pair, while _write and _type delegate to PropertyHelper.
 */
package com.vallavio.LOG;

public final class PropertyHolder implements org.omg.CORBA.portable.Streamable
{
  public com.vallavio.LOG.Property value = null;

  public PropertyHolder ()
  {
  }

  public PropertyHolder (com.vallavio.LOG.Property initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.PropertyHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.PropertyHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.PropertyHelper.type ();
  }

}
