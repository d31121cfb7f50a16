/*
 * Fixed set of five server states as CORBA enum values, each a single shared instance holding its
 * ordinal. from_int maps a wire integer back to that instance through a static table, which the
 * protected constructor fills as each constant is created, so instances can be compared by
 * reference.
 */
package com.vallavio.MON;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public class DataServerStatus implements IDLEntity
{
    private static final long serialVersionUID = -2682768106478386706L;
    private int __value;
    /**
     * __size and __array must be declared before the constants, because static fields initialize
     * in textual order and each constructor writes into __array.
     */
    private static int __size = 5;
    private static com.vallavio.MON.DataServerStatus __array[] = new com.vallavio.MON.DataServerStatus[__size];

    public static final int _Active = 0;
    public static final com.vallavio.MON.DataServerStatus Active = new com.vallavio.MON.DataServerStatus(_Active);

    public static final int _Inactive = 1;
    public static final com.vallavio.MON.DataServerStatus Inactive = new com.vallavio.MON.DataServerStatus(_Inactive);

    public static final int _Idle = 2;
    public static final com.vallavio.MON.DataServerStatus Idle = new com.vallavio.MON.DataServerStatus(_Idle);

    public static final int _Shutdown = 3;
    public static final com.vallavio.MON.DataServerStatus Shutdown = new com.vallavio.MON.DataServerStatus(_Shutdown);

    public static final int _Disconnect = 4;
    public static final com.vallavio.MON.DataServerStatus Disconnect = new com.vallavio.MON.DataServerStatus(_Disconnect);

    public int value()
    {
        return __value;
    }

    public static com.vallavio.MON.DataServerStatus from_int(int value)
    {
        // Valid ordinals are 0 to 4: for example, 2 returns Idle, while 5 or -1 throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new BAD_PARAM();
    }

    protected DataServerStatus(int value)
    {
        __value = value;
        // Registering in the table here is what lets from_int find every constant.
        __array[__value] = this;
    }

}
