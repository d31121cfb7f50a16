/*
 * Wraps one DataServerStatus so it can be passed as a CORBA out or inout parameter; _read, _write
 * and _type delegate to DataServerStatusHelper, and value stays null until set.
 */
package com.vallavio.MON;

import org.omg.CORBA.TypeCode;

final public class DataServerStatusHolder
    implements org.omg.CORBA.portable.Streamable
{
    public DataServerStatus value = null;

    public DataServerStatusHolder()
    {
    }

    public DataServerStatusHolder(DataServerStatus value)
    {
	this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = DataServerStatusHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        DataServerStatusHelper.write(o, value);
    }

    public TypeCode _type()
    {
        return DataServerStatusHelper.type();
    }

}
