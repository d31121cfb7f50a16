/*
 * Plain data carrier whose six members are public and start out null. The full constructor sets
 * them in the same order in which they are declared.
 */
package com.vallavio.GDA;

/**
 * IDL struct for one condition of a GDA listing: the attribute name, an indirect attribute path,
 * the value in an any, the comparison operator, the or-logic flag and the value's unit. An empty
 * op means equality.
 */
public final class Constraint
  implements org.omg.CORBA.portable.IDLEntity {
  private static final long serialVersionUID = 1L;

  public java.lang.String name = null;
  public java.lang.String indirect = null;
  /**
   * Held as an any so that the compared value can be a string, a number or another IDL type.
   */
  public org.omg.CORBA.Any data = null;
  public java.lang.String op = null;
  public java.lang.String orLogic = null;
  public java.lang.String unit = null;

  public Constraint() {
  }

  public Constraint(String name, String indirect, org.omg.CORBA.Any data, String op, String orLogic, String unit) {
    this.name = name;
    this.indirect = indirect;
    this.data = data;
    this.op = op;
    this.orLogic = orLogic;
    this.unit = unit;
  }
}
