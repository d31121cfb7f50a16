/*
 * Holds a SetData structure in public fields: a name, an int dtm and a Property array. The
 * no-argument constructor leaves name and properties null and dtm at 0.
 */
package com.vallavio.LOG;

public final class SetData implements org.omg.CORBA.portable.IDLEntity
{
  private static final long serialVersionUID = 84196039605499600L;
  public String name = null;
  public int dtm = (int)0;
  public com.vallavio.LOG.Property properties[] = null;

  public SetData ()
  {
  } // ctor

  public SetData (String _name, int _dtm, com.vallavio.LOG.Property[] _properties)
  {
    name = _name;
    dtm = _dtm;
    properties = _properties;
  } // ctor

} // class SetData
