/*
 * Wraps one ErrorLevel so it can be passed as a CORBA out or inout parameter; all stream and type
 * calls go to ErrorLevelHelper, and value is null until assigned.
 */
package com.vallavio.MON;

import org.omg.CORBA.TypeCode;

final public class ErrorLevelHolder
    implements org.omg.CORBA.portable.Streamable
{
    public ErrorLevel value = null;

    public ErrorLevelHolder()
    {
    }

    public ErrorLevelHolder(ErrorLevel value)
    {
	this.value = value;
    }

    public void _read(org.omg.CORBA.portable.InputStream i)
    {
        value = ErrorLevelHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o)
    {
        ErrorLevelHelper.write(o, value);
    }

    public TypeCode _type()
    {
        return ErrorLevelHelper.type();
    }

}
