/*
 * Holds a name and a data string for one application. Both are public fields and stay null until
 * set.
 */
package com.vallavio.PNS;

/**
 * Struct PNS/AppData: a named application entry of a study.
 */
public final class AppData implements org.omg.CORBA.portable.IDLEntity
{
  public String name = null;
  public String data = null;

  public AppData ()
  {
  } // ctor

  public AppData (String _name, String _data)
  {
    name = _name;
    data = _data;
  } // ctor

} // class AppData
