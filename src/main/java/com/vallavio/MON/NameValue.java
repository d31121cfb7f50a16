/*
 * Record of a name, a string value and a modifiable flag, which NameValueHelper marshals in
 * exactly that field order.
 */
package com.vallavio.MON;

public final class NameValue
  implements org.omg.CORBA.portable.IDLEntity {
  private static final long serialVersionUID = -7341870152453955497L;

  public java.lang.String name = null;
  public java.lang.String value = null;
  public boolean modifiable = false;

  public NameValue() {
  }

  public NameValue(String name, String value, boolean modifiable) {
    this.name = name;
    this.value = value;
    this.modifiable = modifiable;
  }
}
