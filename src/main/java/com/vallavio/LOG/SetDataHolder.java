/*
 * Wraps one SetData so it can travel as a CORBA out or inout parameter; _read, _write and _type
 * all delegate to SetDataHelper, and value stays null until it is set or read.
 */
package com.vallavio.LOG;

import org.omg.CORBA.TypeCode;

final public class SetDataHolder
    implements org.omg.CORBA.portable.Streamable
{
    public SetData value = null;

    public SetDataHolder()
    {
    }

    public SetDataHolder(SetData value)
    {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = SetDataHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        SetDataHelper.write(o, value);
    }

    public TypeCode _type()
    {
        return SetDataHelper.type();
    }

}
