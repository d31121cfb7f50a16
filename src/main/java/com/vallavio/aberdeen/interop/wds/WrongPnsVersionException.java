/*
 * Checked exception that carries an optional message and no other state.
 */
package com.vallavio.aberdeen.interop.wds;

public class WrongPnsVersionException extends Exception
{
    private static final long serialVersionUID = 3257852086342201398L;
    
    public WrongPnsVersionException()
    {
        super();
    }
    
    public WrongPnsVersionException(String message)
    {
        super(message);
    }
}
