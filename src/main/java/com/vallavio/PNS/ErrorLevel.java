/*
 * Represents a four-valued severity as fixed shared objects indexed by an int code. value() gives
 * the code, and from_int maps a code back to its object by array lookup. Each constant registers
 * itself while it is constructed, so the lookup table is full once the class is initialized.
 */
package com.vallavio.PNS;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

/**
 * Enum as a class with one shared instance per code, so instances compare with ==. Codes 0..3
 * match the type code name order.
 */
public class ErrorLevel implements IDLEntity
{
    private static final long serialVersionUID = 4121563349171702335L;
    private int __value;
    /**
     * Sets the range of codes that from_int accepts. It must equal the number of constants,
     * because each constructor stores the new object at its own code.
     */
    private static int __size = 4;
    /**
     * Must precede the constants below, because each constructor stores itself into this array at
     * its code.
     */
    private static com.vallavio.PNS.ErrorLevel __array[] = new com.vallavio.PNS.ErrorLevel[__size];

    public static final int _Status = 0;
    public static final com.vallavio.PNS.ErrorLevel Status = new com.vallavio.PNS.ErrorLevel(_Status);

    public static final int _Warning = 1;
    public static final com.vallavio.PNS.ErrorLevel Warning = new com.vallavio.PNS.ErrorLevel(_Warning);

    public static final int _Retry = 2;
    public static final com.vallavio.PNS.ErrorLevel Retry = new com.vallavio.PNS.ErrorLevel(_Retry);

    public static final int _Severe = 3;
    public static final com.vallavio.PNS.ErrorLevel Severe = new com.vallavio.PNS.ErrorLevel(_Severe);

    public int value()
    {
        return __value;
    }

    public static com.vallavio.PNS.ErrorLevel from_int(int value)
    {
        // Codes outside 0..3, for example 4 or -1, throw BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new BAD_PARAM();
    }

    /**
     * Protected, so only this class and its subclasses create instances. A code of 4 or more
     * throws ArrayIndexOutOfBoundsException. A second instance with an existing code replaces the
     * object stored at that code.
     */
    protected ErrorLevel(int value)
    {
        __value = value;
        __array[__value] = this;
    }

}
