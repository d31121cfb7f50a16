/*
 * Holds entities by name, and also by numeric id when built with is_by_id true. insert fills both
 * maps, remove finds the entity by name to reach its id, and each map is locked separately.
 */
package com.vallavio.aberdeen.interop.units.css;

import java.util.HashMap;

public final class CSSEntityCache
{
	private boolean		by_id;
	private HashMap		name_ht;
	private HashMap		id_ht;

	public CSSEntityCache(boolean is_by_id)
	{
		by_id = is_by_id;
		name_ht = new HashMap();
		if (by_id)
			id_ht = new HashMap();
	}

	public CSSEntity find(String key)
	{
		synchronized (name_ht)
		{
			return ((CSSEntity) name_ht.get(key));
		}
	}

	public CSSEntity find(int id)
	{
		// Without the id map, id lookups always miss and return null.
		if (by_id)
		{
			synchronized (id_ht)
			{
				return ((CSSEntity) id_ht.get(new Integer(id)));
			}
		}
		return (null);
	}

	public final void insert(CSSEntity entity)
	{
		synchronized (name_ht)
		{
			name_ht.put(entity.getName(), entity);
		}
		if (by_id)
		{
			synchronized (id_ht)
			{
				id_ht.put(new Integer(entity.getId().id), entity);
			}
		}
	}

	public final void remove(String key)
	{
		if (by_id)
		{
			// This lookup must come before the name removal below, since the id is only reachable
			// through the stored entity.
			CSSEntity entity = find(key);
			if (entity != null)
			{
				synchronized (id_ht)
				{
					id_ht.remove(new Integer(entity.getId().id));
				}
			}
		}
		synchronized (name_ht)
		{
			name_ht.remove(key);
		}
	}

	public final void clear()
	{
		synchronized (name_ht)
		{
			name_ht.clear();
		}
		if (by_id)
		{
			synchronized (id_ht)
			{
				id_ht.clear();
			}
		}
	}
}
