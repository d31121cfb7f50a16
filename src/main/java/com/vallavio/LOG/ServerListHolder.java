/*
 * Boxes a String array for the ORB's Streamable contract. _read replaces value with a new array,
 * and _write and _type delegate to ServerListHelper.
 */
package com.vallavio.LOG;

public final class ServerListHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[] = null;

  public ServerListHolder ()
  {
  }

  public ServerListHolder (String[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.ServerListHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.ServerListHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.ServerListHelper.type ();
  }

}
