/*
 * User exception carrying an ErrorLevel and a description, declared by setServerReference and
 * readyStatus. Each constructor gives UserException the repository id as its message, and the
 * third appends two spaces and the given reason.
 */
package com.vallavio.MON;

final public class MonitorError
    extends org.omg.CORBA.UserException
{
	private static final long serialVersionUID = 2392635480085458584L;
	public ErrorLevel level = null;
    public String description = null;

    public MonitorError()
    {
        super(MonitorErrorHelper.id());
    }

    public MonitorError(ErrorLevel level, String description)
    {
        super(MonitorErrorHelper.id());
        this.level = level;
        this.description = description;
    }

    public MonitorError(String __why, ErrorLevel level, String description)
    {
        super(MonitorErrorHelper.id() + "  " + __why);
        this.level = level;
        this.description = description;
    }

}
