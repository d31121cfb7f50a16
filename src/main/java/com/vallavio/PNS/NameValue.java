/*
 * Struct that carries a name, a value and a comment as strings, plus two flags, modifiable and
 * ask. The strings start as null and the flags as false. The five-argument constructor assigns
 * them in declaration order.
 */
package com.vallavio.PNS;

public final class NameValue implements org.omg.CORBA.portable.IDLEntity {
  public java.lang.String name = null;
  public java.lang.String value = null;
  public java.lang.String comment = null;
  public boolean modifiable = false;
  public boolean ask = false;

  public NameValue () {
  } // ctor

  public NameValue (java.lang.String _name, java.lang.String _value, java.lang.String _comment, boolean _modifiable, boolean _ask) {
    name = _name;
    value = _value;
    comment = _comment;
    modifiable = _modifiable;
    ask = _ask;
  } // ctor

  private final static long serialVersionUID = 5476656192034385787L;

} // class NameValue
