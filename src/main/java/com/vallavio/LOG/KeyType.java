/*
 * Represents the eleven KeyType enumeration members as singleton objects, each pairing an int
 * constant from 0 to 10 with one instance. The constructor registers every instance in the static
 * lookup array, and from_int maps a wire ordinal back to that same instance, so members can be
 * compared by reference.
 */
package com.vallavio.LOG;

public class KeyType implements org.omg.CORBA.portable.IDLEntity {
  private static final long serialVersionUID = 4578716619922821612L;

  private int __value;
  private static int __size = 11;
  /**
   * __size and __array must stay above the constants: static fields initialise in textual order,
   * and each constant's constructor stores itself into __array, which would still be null if
   * declared later.
   */
  private static com.vallavio.LOG.KeyType[] __array = new com.vallavio.LOG.KeyType[__size];

  public static final int _KeyProject = 0;
  public static final com.vallavio.LOG.KeyType KeyProject = new KeyType(_KeyProject);
  public static final int _KeyWell = 1;
  public static final com.vallavio.LOG.KeyType KeyWell = new KeyType(_KeyWell);
  public static final int _KeySet = 2;
  public static final com.vallavio.LOG.KeyType KeySet = new KeyType(_KeySet);
  public static final int _KeyName = 3;
  public static final com.vallavio.LOG.KeyType KeyName = new KeyType(_KeyName);
  public static final int _KeyLog = 4;
  public static final com.vallavio.LOG.KeyType KeyLog = new KeyType(_KeyLog);
  public static final int _KeyConstant = 5;
  public static final com.vallavio.LOG.KeyType KeyConstant = new KeyType(_KeyConstant);
  public static final int _KeyComment = 6;
  public static final com.vallavio.LOG.KeyType KeyComment = new KeyType(_KeyComment);
  public static final int _KeyInterval = 7;
  public static final com.vallavio.LOG.KeyType KeyInterval = new KeyType(_KeyInterval);
  public static final int _KeySpec = 8;
  public static final com.vallavio.LOG.KeyType KeySpec = new KeyType(_KeySpec);
  public static final int _KeyEvent = 9;
  public static final com.vallavio.LOG.KeyType KeyEvent = new KeyType(_KeyEvent);
  public static final int _KeyMissing = 10;
  public static final com.vallavio.LOG.KeyType KeyMissing = new KeyType(_KeyMissing);

  public int value() {
    return __value;
  }

  /**
   * from_int(3) returns KeyName; any value below 0 or from 11 upward throws BAD_PARAM.
   */
  public static com.vallavio.LOG.KeyType from_int(int value) {
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM();
  }

  /**
   * A later instance built with an existing value replaces that slot in __array.
   */
  protected KeyType(int value) {
    __value = value;
    __array[__value] = this;
  }
} // class KeyType
