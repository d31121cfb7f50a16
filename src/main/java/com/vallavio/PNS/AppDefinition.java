/*
 * Holds an application's name and description as public fields. Both are null until a constructor
 * or a caller sets them, and no checks are made.
 */
package com.vallavio.PNS;

/**
 * Struct PNS/AppDefinition: an application known to the PNS.
 */
public final class AppDefinition implements org.omg.CORBA.portable.IDLEntity
{
  public String name = null;
  public String description = null;

  public AppDefinition ()
  {
  } // ctor

  public AppDefinition (String _name, String _description)
  {
    name = _name;
    description = _description;
  } // ctor

} // class AppDefinition
