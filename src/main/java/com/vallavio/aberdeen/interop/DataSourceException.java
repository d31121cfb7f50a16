/*
 * Checked exception for failures on the source side, with the same four constructors as
 * DataSinkException.
 */
package com.vallavio.aberdeen.interop;

public class DataSourceException
        extends Exception
{

    private static final long serialVersionUID = 4049359712346518072L;

    public DataSourceException()
    {
        super();
    }

    public DataSourceException(Throwable t)
    {
        super(t);
    }

    public DataSourceException(String string)
    {
        super(string);
    }

    public DataSourceException(String string, Throwable t)
    {
        super(string, t);
    }

}
