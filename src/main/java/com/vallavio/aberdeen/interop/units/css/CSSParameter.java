/*
 * CSS parameter entity that holds its value as text together with a unit; getNumericValue parses
 * that text on every call.
 */
package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.GDA.EntityId;

/**
 * One named parameter of an operation or of a unit (AU, BU, CU, DU …): its value as the server
 * wrote it, and the unit of that value.
 */
public final class CSSParameter extends CSSEntity
{
	private String value;
	private String unit;

	/**
	 * Constructor
	 */
	public CSSParameter()
	{
	}

	/**
	 * Constructor
	 *
	 * @param eid the entity id
	 */
	public CSSParameter(EntityId eid)
	{
		super(eid);
	}

	/**
	 * Constructor
	 *
	 * @param name the parameter name
	 * @param value the parameter value as text
	 * @param unit the unit of the value, "" for none
	 */
	public CSSParameter(String name, String value, String unit)
	{
		// The name is the only inherited field this constructor sets; the id stays null.
		setName(name);
		this.value = value;
		this.unit = unit;
	}

	/**
	 * Returns the value as text.
	 */
	public final String getStringValue()
	{
		return (value);
	}

	/**
	 * Returns the value as a number; a blank value is 0.
	 */
	public final double getNumericValue()
	{
		// A null or blank value reads as 0.0. Surrounding spaces are trimmed, so " 12.5 " gives
		// 12.5, and non-numeric text throws NumberFormatException.
		if (value == null || value.trim().length() == 0)
			return (0.0);
		return (Double.parseDouble(value.trim()));
	}

	public final String getUnit()
	{
		return (unit);
	}

	public final void setUnit(String s)
	{
		unit = s;
	}

	/**
	 * Changes the value and its unit.
	 *
	 * @param value the value as text
	 * @param unit the unit of the value
	 */
	public final void setValue(String value, String unit)
	{
		// Value and unit change together, so a new value is never left paired with the old unit.
		this.value = value;
		this.unit = unit;
	}
}
