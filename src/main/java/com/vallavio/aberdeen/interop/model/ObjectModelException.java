/*
 * Checked exception for object model failures, such as a missing attribute or a value that cannot
 * be converted to its field's type; each constructor passes straight to Exception.
 */
package com.vallavio.aberdeen.interop.model;

/**
 * An exception specific to object model tasks
 *
 */
public class ObjectModelException extends Exception {

    /** Class serialization ID */
    private static final long serialVersionUID = 3760559780598854705L;

    public ObjectModelException()
    {
        super();
    }

    public ObjectModelException(Throwable t)
    {
        super(t);
    }

    public ObjectModelException(String s)
    {
        super(s);
    }

    /**
     * Keeps the cause, such as a format's ParseException, chained for stack traces.
     */
    public ObjectModelException(String s, Throwable t)
    {
        super(s,t);
    }
}
