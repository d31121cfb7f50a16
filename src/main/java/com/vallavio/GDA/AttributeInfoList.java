/*
 * Holds a discriminated union whose only branch is the attribute list, and checks its state on
 * every read.
 */
package com.vallavio.GDA;

/**
 * IDL union answered by GDAMgr.listEntity. Discriminator 0 selects the list branch, the attribute
 * values of the listed entities flattened in request-property order.
 */
public final class AttributeInfoList
  implements org.omg.CORBA.portable.IDLEntity {
  private static final long serialVersionUID = 1L;

  private AttributeData[] ___list;
  private int __discriminator;
  /**
   * Stays true until list(value) sets a branch; until then both getters throw BAD_OPERATION.
   */
  private boolean __uninitialized = true;

  public AttributeInfoList() {
  }

  public int discriminator() {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION();
    return __discriminator;
  }

  /**
   * Throws BAD_OPERATION unless a branch has been set and the discriminator is 0.
   */
  public AttributeData[] list() {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION();
    verifylist(__discriminator);
    return ___list;
  }

  public void list(AttributeData[] value) {
    __discriminator = 0;
    ___list = value;
    __uninitialized = false;
  }

  private void verifylist(int discriminator) {
    if (discriminator != 0)
      throw new org.omg.CORBA.BAD_OPERATION();
  }
}
