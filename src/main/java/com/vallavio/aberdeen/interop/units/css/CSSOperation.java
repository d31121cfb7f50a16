package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.GDA.EntityId;

/**
 * Defines an operation applicable to a set of coordinate systems
 *
 */
public final class CSSOperation extends CSSEntityParameter
{
	/**
	 * Simple attributes only. The operation's parameters, with their defaults, live in the
	 * inherited list, as the builtin() methods fill it.
	 */
	private String  usage;
	private String	formula;
	/**
	 * False until setGeocentric(true) is called.
	 */
	private boolean geocentric;

	/**
	 * Constructor
	 */
	public CSSOperation()
	{
	}

	/**
	 * Creates an operation object with an id
	 */
	public CSSOperation(EntityId eid)
	{
		super(eid);
	}

	/**
	 * Changes the formula for the parameters.
	 *
	 * @param f the string form of the formula
	 */
	public final void setFormula(String f)
	{
		formula = f;
	}

	/**
	 * Returns the formula for this operation
	 *
	 * @return the forrmula for the operation
	 */
	public final String getFormula()
	{
		return (formula);
	}

	/**
	 * Returns an indicator of whether this operation is a purely geocentric projection
	 *
	 * @return the geocentric operation flag
	 */
	public final boolean isGeocentric()
	{
		return (geocentric);
	}

	/**
	 * Sets and indicator of whether this operation is a purely geocentric projection
	 *
	 * @param flag the geocentric operation flag
	 */
	public final void setGeocentric(boolean flag)
	{
		geocentric = flag;
	}

	/**
	 * Gets the operation usage string
	 *
	 * @return the usage attribute value
	 */
	public final String getUsage()
	{
		return (usage);
	}

	/**
	 * Sets the operation usage string
	 *
	 * @param s the usage attribute value to set
	 */
	public final void setUsage(String s)
	{
		usage = s;
	}
}
