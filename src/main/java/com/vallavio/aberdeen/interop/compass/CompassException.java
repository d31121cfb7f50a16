/*
 * Checked exception for Compass repository failures, with constructors for a message, a cause,
 * both, or neither.
 */
package com.vallavio.aberdeen.interop.compass;

public class CompassException extends Exception
{
    private static final long serialVersionUID = 3257291348397864761L;

    public CompassException()
    {
        super();
    }

    public CompassException(Exception _exception)
    {
        super(_exception);
    }

    public CompassException(String _msg)
    {
        super(_msg);
    }

    public CompassException(String _msg, Exception _exception)
    {
        super(_msg, _exception);
    }

}
