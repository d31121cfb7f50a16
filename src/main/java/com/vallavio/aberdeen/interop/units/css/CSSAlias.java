/*
 * Alias entity of the CSS model. The name-and-source constructor sets only those two fields and
 * leaves the id and the manager null, while the EntityId constructor sets only the id.
 */
package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.GDA.EntityId;

/**
 * One alternate name of a CS-Map object: the name that a source (WITSML, Geolog, IDEAS …) uses
 * for it.
 */
public final class CSSAlias extends CSSEntity
{
	/**
	 * Constructor
	 */
	public CSSAlias()
	{
	}

	/**
	 * Constructor
	 *
	 * @param eid the entity id
	 */
	public CSSAlias(EntityId eid)
	{
		super(eid);
	}

	/**
	 * Constructor
	 *
	 * @param name the alias name
	 * @param source the source that uses this name
	 */
	public CSSAlias(String name, String source)
	{
		setName(name);
		setSource(source);
	}
}
