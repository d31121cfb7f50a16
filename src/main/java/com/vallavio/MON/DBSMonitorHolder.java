/*
 * Wraps one DBSMonitor reference so it can be passed as a CORBA out or inout parameter; its read,
 * write and type calls delegate to DBSMonitorHelper, and value starts null.
 */
package com.vallavio.MON;

import org.omg.CORBA.TypeCode;

final public class DBSMonitorHolder
    implements org.omg.CORBA.portable.Streamable
{
    public DBSMonitor value = null;

    public DBSMonitorHolder()
    {
    }

    public DBSMonitorHolder(DBSMonitor value)
    {
        this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = DBSMonitorHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        DBSMonitorHelper.write(o, value);
    }

    public TypeCode _type()
    {
        return DBSMonitorHelper.type();
    }

}
