package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.GDA.EntityId;

/**
 * Representation of a CS-Map measurement
 *
 */
public final class CSSMeasurement extends CSSEntityAlias
{
	/**
	 * Stored as a plain name. Nothing checks that such a unit exists.
	 */
	private String baseUnit;

	/**
	 * Constructor
	 */
	public CSSMeasurement()
	{
	}

	/**
	 * Creates a measurement application object with the given id
	 */
	public CSSMeasurement(EntityId eid)
	{
		super(eid);
	}

	/**
	 * Returns the name of this measurement's base unit
	 *
	 * @return the name of this measurement's default base unit
	 */
	public final String getBaseUnit()
	{
		return (baseUnit);
	}

	/**
	 * Changes the measurement base unit.
	 *
	 * @param s the new base unit name
	 */
	public final void setBaseUnit(String s)
	{
		baseUnit = s;
	}
}
