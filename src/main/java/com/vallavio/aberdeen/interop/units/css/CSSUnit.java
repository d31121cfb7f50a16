package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.GDA.EntityId;

/**
 * This defines a unit of measure attached to a measurement category
 *
 */
public final class CSSUnit extends CSSEntityParameter
{
	/**
	 * Both are plain names, not links to measurement or unit objects, and are null until set.
	 */
	private String measurement;
	private String baseUnit;

	/**
	 * Constructor
	 */
	public CSSUnit()
	{
	}

	/**
	 * Creates a unit with the given id
	 */
	public CSSUnit(EntityId eid)
	{
		super(eid);
	}

	/**
	 * Returns the format name of the linear base unit in this unit's measurement system.
	 *
	 * @return the string name of this unit's base unit
	 */
	public final String getBaseUnit()
	{
		return (baseUnit);
	}

	/**
	 * Sets the name of this unit's linear base unit
	 *
	 * @param s the string name of the linear base unit
	 */
	public final void setBaseUnit(String s)
	{
		baseUnit = s;
	}

	/**
	 * Returns the measurement associated with this unit
	 *
	 * @return the string name of the measurement
	 */
	public final String getMeasurement()
	{
		return (measurement);
	}

	/**
	 * Sets the name of the measurement associated with this unit
	 *
	 * @param s the name of the measurement
	 */
	public final void setMeasurement(String s)
	{
		measurement = s;
	}
}
