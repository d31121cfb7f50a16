package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.GDA.EntityId;

import java.util.Vector;

/**
 * Common superclass for containing parameters or unit definitions
 *
 */
public abstract class CSSEntityParameter extends CSSEntityAlias
{
	/**
	 * Names the operation to fetch from the manager, as CSSMathFunction does with this value.
	 */
	private String  operation;
	private Vector  parameters;
	/**
	 * Separate from the alias flag, so parameters and aliases load independently.
	 */
	private boolean loaded;

	/**
	 * Constructor
	 */
	public CSSEntityParameter()
	{
	}

	/**
	 * Constructor
	 *
	 * @param eid the entity id
	 */
	public CSSEntityParameter(EntityId eid)
	{
		super(eid);
	}

	/**
	 * Returns the operation associated with this parameterized object.
	 *
	 * @return the name of the operation
	 */
	public final String getOperation()
	{
		return (operation);
	}

	/**
	 * Associates an operation with this parameterized object.
	 */
	public final void setOperation(String operation)
	{
		this.operation = operation;
	}

	/**
	 * Add an parameter to this parameterized object
	 *
	 * @param parameter the parameter item to add
	 */
	public final void addParameter(CSSParameter parameter)
	{
		if (parameters == null)
			parameters = new Vector(4);
		// Unlike addAlias, this does not set loaded. A getter on an object with a manager still
		// calls queryParameters.
		parameters.add(parameter);
	}

	/**
	 * Sets an parameter of this parameterized object
	 *
	 * @param index between 0 and getParameterCount()-1 identifying the specific parameter
	 * @param parameter the new parameter to set at the indicated location
	 */
	public final void setParameter(int index, CSSParameter parameter)
	{
		if (parameters != null)
		{
			// An index out of range, or a list never created, is silently ignored.
			if (index >= 0 && index < parameters.size())
				parameters.set(index, parameter);
		}
	}

	/**
	 * Removes an parameter from this object
	 *
	 * @param index between 0 and getParameterCount()-1 identifying the specific parameter
	 */
	public final void delParameter(int index)
	{
		if (parameters != null)
		{
			if (index >= 0 && index < parameters.size())
				parameters.remove(index);
		}
	}

	/**
	 * Reset the parameter count for this object.
	 *
	 * @param nparms the new allocated count for the number of parameters.
	 */
	public final void clearParameter(int nparms)
	{
		if (parameters != null)
			parameters.clear();

		// After the clear the size is 0, so a positive nparms pads with null entries.
		// getParameter(String) dereferences every entry, so fill them first.
		if (parameters == null)
			parameters = new Vector(nparms);
		else if (parameters.size() < nparms)
			parameters.setSize(nparms);
	}

	/**
	 * Returns the given parameter structure
	 *
	 * @param i the index of the requested parameter
	 * @return the requested parameter, or null if parameter not found
	 */
	public final CSSParameter getParameter(int i)
		throws CSSException
	{
		// Loads lazily: the manager is asked only while the parameters are not marked loaded.
		if (!loaded && manager != null)
			manager.queryParameters(this);

		if (parameters != null && i >= 0 && i < parameters.size())
		{
			return ((CSSParameter) parameters.get(i));
		}
		return (null);
	}

	/**
	 * Returns a named parameter for this parameterized object.
	 * NULL is returned if no parameter by that name is found
	 *
	 * @param name the name of the parameter to search for
	 * @return the parameter to search for
	 */
	public final CSSParameter getParameter(String name)
		throws CSSException
	{
		if (!loaded && manager != null)
			manager.queryParameters(this);

		if (parameters != null)
		{
			int p = 0, np = parameters.size();

			while (p < np)
			{
				CSSParameter parameter = (CSSParameter) parameters.get(p++);

				// Matches the name exactly and case-sensitively, and the first match wins.
				if (parameter.getName().equals(name))
					return (parameter);
			}
		}
		return (null);
	}

	/**
	 * Returns the number of parameters defined for this parameterized object.
	 *
	 * @return the parameter count for this object
	 */
	public final int getParameterCount()
		throws CSSException
	{
		if (!loaded && manager != null)
			manager.queryParameters(this);
		return (parameters == null ? 0 : parameters.size());
	}

	/**
	 * Marks the parameters as loaded
	 */
	public final void setParameterLoaded()
	{
		loaded = true;
	}

	/**
	 * Marks the parameters as not loaded
	 */
	public final void setParameterUnloaded()
	{
		loaded = false;
	}

	/**
	 * Returns the parameter loading status.
	 * @return true if loaded, otherwise false
	 */
	public final boolean isParameterLoaded()
	{
		return (loaded);
	}
}
