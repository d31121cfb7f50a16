/*
 * Checked exception for failures on the sink side, with the four standard Exception constructors
 * for message and cause.
 */
package com.vallavio.aberdeen.interop;

public class DataSinkException
        extends Exception
{

    private static final long serialVersionUID = 3978992089205650226L;

    public DataSinkException()
    {
        super();
    }

    public DataSinkException(Throwable t)
    {
        super(t);
    }

    public DataSinkException(String string)
    {
        super(string);
    }

    public DataSinkException(String string, Throwable t)
    {
        super(string, t);
    }

}
