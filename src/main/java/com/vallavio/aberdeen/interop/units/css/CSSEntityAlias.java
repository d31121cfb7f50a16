package com.vallavio.aberdeen.interop.units.css;

import com.vallavio.GDA.EntityId;

import java.util.Vector;

/**
 * Common superclass for all objects in CS-Map which can have
 * zero or more aliases.
 *
 */
public abstract class CSSEntityAlias extends CSSEntity
{
	/**
	 * Created on first add or clear, so it may be null when nothing was added.
	 */
	private Vector  aliases;
	/**
	 * Once true, the getters no longer ask the manager for aliases.
	 */
	private boolean loaded;

	/**
	 * Constructor
	 */
	public CSSEntityAlias()
	{
	}

	/**
	 * Constructor
	 *
	 * @param eid the entity id
	 */
	public CSSEntityAlias(EntityId eid)
	{
		super(eid);
	}

	/**
	 * Add an alias to this object
	 *
	 * @param alias the alias being added
	 */
	public final void addAlias(CSSAlias alias)
	{
		if (aliases == null)
			aliases = new Vector(4);
		aliases.add(alias);
		// Adding an alias marks the list as loaded, so later getters never call queryAliases for
		// this object.
		loaded = true;
	}

	/**
	 * Add an alias to this object
	 *
	 * @param name the name of the alias to add
	 * @param source the alias source to add
	 */
	public final void addAlias(String name, String source)
	{
		addAlias(new CSSAlias(name, source));
	}

	/**
	 * Sets an alias for this object
	 *
	 * @param index between 0 and getAliasCount()-1 identifying the specific alias
	 * @param alias the new alias to set at the indicated location
	 */
	public final void setAlias(int index, CSSAlias alias)
	{
		if (aliases != null)
		{
			// An index out of range, or a list never created, is silently ignored.
			if (index >= 0 && index < aliases.size())
				aliases.set(index, alias);
		}
	}

	/**
	 * Removes an alias from this object
	 *
	 * @param index between 0 and getAliasCount()-1 identifying the specific alias
	 */
	public final void delAlias(int index)
	{
		if (aliases != null)
		{
			if (index >= 0 && index < aliases.size())
				aliases.remove(index);
		}
	}

	/**
	 * Reset the alias count for this object.
	 *
	 * @param count the new allocated count for the number of aliases.
	 */
	public final void clearAlias(int count)
	{
		if (aliases != null)
			aliases.clear();

		// After the clear the size is 0, so a positive count pads the list with that many null
		// entries. Fill them with setAlias before a name lookup, which dereferences every entry.
		if (aliases == null)
			aliases = new Vector(count);
		else if (aliases.size() < count)
			aliases.setSize(count);
	}

	/**
	 * Returns the given alias structure
	 *
	 * @param i the index of the requested alias
	 * @return the requested alias, or null if not found
	 */
	public final CSSAlias getAlias(int i)
		throws CSSException
	{
		// Loads lazily: the manager is asked only while not loaded. Without a manager, only
		// locally added aliases are seen.
		if (!loaded && manager != null)
			manager.queryAliases(this);

		if (aliases != null && i >= 0 && i < aliases.size())
		{
			return ((CSSAlias) aliases.get(i));
		}
		return (null);
	}

	/**
	 * Returns an alias by name and source.
	 *
	 * @param name the name to look for
	 * @param source the source to look for
	 * @return the alias with the given name and source
	 */
	public final CSSAlias getAlias(String name, String source)
		throws CSSException
	{
		if (!loaded && manager != null)
			manager.queryAliases(this);

		if (aliases != null)
		{
			int i = 0, n = aliases.size();

			while (i < n)
			{
				CSSAlias alias = (CSSAlias) aliases.get(i++);

				// The name must match exactly, but the source ignores case. The first match wins.
				if (alias.getName().equals(name) && alias.getSource().equalsIgnoreCase(source))
					return (alias);
			}
		}
		return (null);
	}

	/**
	 * Returns the number of aliases defined for this object.
	 *
	 * @return the alias count for this object
	 */
	public final int getAliasCount()
		throws CSSException
	{
		if (!loaded && manager != null)
			manager.queryAliases(this);
		return (aliases == null ? 0 : aliases.size());
	}

	/**
	 * Marks the aliases as loaded
	 */
	public final void setAliasLoaded()
	{
		loaded = true;
	}

	/**
	 * Marks the aliases as not loaded
	 */
	public final void setAliasUnloaded()
	{
		loaded = false;
	}

	/**
	 * Return an indicator of whether the aliases are loaded.
	 *
	 * @return true if they are loaded, false otherwise
	 */
	public final boolean isAliasLoaded()
	{
		return (loaded);
	}
}
