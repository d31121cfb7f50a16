/*
 * Holds one pair of strings, name and value, as an IDL struct. Both fields stay null until a
 * constructor or a caller sets them.
 */
package com.vallavio.LOG;

/**
 * A name and value pair. PropertyHelper reads and writes name, then value.
 */
final public class Property implements org.omg.CORBA.portable.IDLEntity
{
  /** Property name */
  public String name = null;

  /** Property value */
  public String value = null;

  public Property ()
  {
  }

  public Property (String _name, String _value)
  {
    name = _name;
    value = _value;
  }

}
