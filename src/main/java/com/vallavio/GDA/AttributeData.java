/*
 * Carries one attribute value together with the entity it belongs to, and turns the value held in
 * the any into text. All fields are public and start out null.
 */
package com.vallavio.GDA;

/**
 * IDL struct for one attribute value of an entity: the entity it belongs to, the attribute name,
 * its unit and the value in an any.
 */
public final class AttributeData
  implements org.omg.CORBA.portable.IDLEntity {
  private static final long serialVersionUID = 1L;

  public EntityId id = null;
  public java.lang.String name = null;
  public java.lang.String unit = null;
  public org.omg.CORBA.Any data = null;

  public AttributeData() {
  }

  public AttributeData(EntityId id, String name, String unit, org.omg.CORBA.Any data) {
    this.id = id;
    this.name = name;
    this.unit = unit;
    this.data = data;
  }

  /**
   * The value as text: a string any as is, a number in its Java text form, and an empty or null
   * any as "".
   */
  public String extractString() {
    if (data == null) return "";
    // The any's type code picks the branch. For example, an any holding the double 2.5 yields
    // "2.5" and one holding the long 7 yields "7".
    switch (data.type().kind().value()) {
    case org.omg.CORBA.TCKind._tk_string:
      return data.extract_string();
    case org.omg.CORBA.TCKind._tk_double:
      return Double.toString(data.extract_double());
    case org.omg.CORBA.TCKind._tk_long:
      return Integer.toString(data.extract_long());
    case org.omg.CORBA.TCKind._tk_boolean:
      // Booleans become "Y" or "N" rather than "true" or "false".
      return data.extract_boolean() ? "Y" : "N";
    default:
      return "";
    }
  }
}
