/*
 * Wraps one WellData so it can be passed as a CORBA out or inout parameter; reading, writing and
 * type lookup all go through WellDataHelper, and value is null until it is assigned.
 */
package com.vallavio.LOG;

import org.omg.CORBA.TypeCode;

final public class WellDataHolder
    implements org.omg.CORBA.portable.Streamable
{
    public WellData value = null;

    public WellDataHolder()
    {
    }

    public WellDataHolder(WellData value)
    {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = WellDataHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        WellDataHelper.write(o, value);
    }

    public TypeCode _type()
    {
        return WellDataHelper.type();
    }

}
