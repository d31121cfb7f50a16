/*
 * Base of the CSS entity classes: plain holders of an entity id, a name, a source, remarks and
 * audit fields, all reached through final accessors that subclasses cannot override. Create and
 * modify dates are kept as unparsed text.
 */
package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.GDA.EntityId;

/**
 * Common superclass of every CS-Map object read from the CSS server: its entity id, name, source
 * and the remarks and audit fields that every PGA_QueryByName answer carries. An entity that came
 * from a server keeps its manager so that its lists (aliases, parameters) can load lazily.
 */
public abstract class CSSEntity
{
	/**
	 * Null until setManager is called; protected so that subclasses can reach the manager they
	 * were read from.
	 */
	protected CSSManager manager;

	/**
	 * Set by the EntityId constructor or by setId; the no-argument constructor leaves it null.
	 */
	private EntityId id;
	private String   name;
	private String   source;
	private String   remarks;
	private String   createUser;
	private String   createDate;
	private String   modifyUser;
	private String   modifyDate;

	/**
	 * Constructor
	 */
	public CSSEntity()
	{
	}

	/**
	 * Constructor
	 *
	 * @param eid the entity id
	 */
	public CSSEntity(EntityId eid)
	{
		id = eid;
	}

	public final EntityId getId()
	{
		return (id);
	}

	public final void setId(EntityId eid)
	{
		id = eid;
	}

	public final String getName()
	{
		return (name);
	}

	public final void setName(String s)
	{
		name = s;
	}

	public final String getSource()
	{
		return (source);
	}

	public final void setSource(String s)
	{
		source = s;
	}

	public final String getRemarks()
	{
		return (remarks);
	}

	public final void setRemarks(String s)
	{
		remarks = s;
	}

	public final String getCreateUser()
	{
		return (createUser);
	}

	public final void setCreateUser(String s)
	{
		createUser = s;
	}

	public final String getCreateDate()
	{
		return (createDate);
	}

	public final void setCreateDate(String s)
	{
		createDate = s;
	}

	public final String getModifyUser()
	{
		return (modifyUser);
	}

	public final void setModifyUser(String s)
	{
		modifyUser = s;
	}

	public final String getModifyDate()
	{
		return (modifyDate);
	}

	public final void setModifyDate(String s)
	{
		modifyDate = s;
	}

	/**
	 * Attaches the manager the entity was read from.
	 *
	 * @param mgr the CSS manager
	 */
	public final void setManager(CSSManager mgr)
	{
		// Only stores the reference; nothing is loaded here.
		manager = mgr;
	}
}
