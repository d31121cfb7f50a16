/*
 * Plain data carrier with public fields that are null until set. The constructor takes them in
 * marshalling order: name, unit, data.
 */
package com.vallavio.GDA;

/**
 * IDL struct for one named context value of a GDA request (PGC_Code, PGC_Name, PGC_Source …),
 * with its unit and the value carried in an any.
 */
public final class ContextData
  implements org.omg.CORBA.portable.IDLEntity {
  private static final long serialVersionUID = 1L;

  public java.lang.String name = null;
  public java.lang.String unit = null;
  public org.omg.CORBA.Any data = null;

  public ContextData() {
  }

  public ContextData(String name, String unit, org.omg.CORBA.Any data) {
    this.name = name;
    this.unit = unit;
    this.data = data;
  }
}
