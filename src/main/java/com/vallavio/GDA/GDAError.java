/*
 * Carries a text description inside a CORBA user exception. Every constructor passes
 * GDAErrorHelper's id to the superclass, and the two-argument form appends the extra reason after
 * two spaces.
 */
package com.vallavio.GDA;

/**
 * The user exception every GDAMgr operation may raise; description tells what went wrong.
 */
final public class GDAError
    extends org.omg.CORBA.UserException
{
    private static final long serialVersionUID = 1L;
    public String description = null;

    public GDAError()
    {
        super(GDAErrorHelper.id());
    }

    public GDAError(String description)
    {
        super(GDAErrorHelper.id());
        this.description = description;
    }

    public GDAError(String __why, String description)
    {
        super(GDAErrorHelper.id() + "  " + __why);
        this.description = description;
    }
}
