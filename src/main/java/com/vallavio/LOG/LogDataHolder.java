/*
 * Boxes one LogData for the ORB's Streamable contract. _read replaces value with a freshly decoded
 * struct, and _write and _type pass through to LogDataHelper.
 */
package com.vallavio.LOG;

public final class LogDataHolder implements org.omg.CORBA.portable.Streamable
{
  public com.vallavio.LOG.LogData value = null;

  public LogDataHolder ()
  {
  }

  public LogDataHolder (com.vallavio.LOG.LogData initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.vallavio.LOG.LogDataHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.vallavio.LOG.LogDataHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.vallavio.LOG.LogDataHelper.type ();
  }

}
