/*
 * Builds a project's tree children. It takes the menu entries for the child attribute, loads their
 * objects, and keeps only those whose EntityType pointer has the cooked key for the assembly
 * equipment root type. The survivors become children in natural, case-insensitive order.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class Project extends NamedObject
{
	@Override
	protected SortedSet determineChildren(IdeasTreeModel model, TreeCellMetaData meta)
	{
      Map map  = null;

      try
		{
         map = ((MenuProvider)session).makeMenuRequest(getKey(),
										meta.getChildAttr());
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// A failed or null menu request makes the method return null.
		if (map==null)
      {
			return null;
		}

		// for each entry in map determine if correct class and if so get key
		Iterator iter = map.entrySet().iterator();

      // The array is sized to the map, and i advances for every entry, so an entry missing a token
      // leaves a 0 key; for example, three entries with a malformed second one give {k1, 0, k3}.
      long[] keys = new long[map.size()];
		int i = 0;

		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			Long   key        = (Long) entry.getKey();
			String value      = (String) entry.getValue();
			StringTokenizer s = new StringTokenizer(value,"\u0016");

			String className   = null;
			String displayName = null;

			if (s.hasMoreTokens())
			{
				className = s.nextToken();              // class name
			}
			if (s.hasMoreTokens())
			{
				displayName = s.nextToken();            // display name
			}

			if ((className!=null) && (displayName!=null))
			{
				keys[i] = key.longValue();
			}

			++ i;
		}

		Vector v = new Vector();

		try
		{
			((BaseObjectProvider)session).loadObjects(keys, NO_LOCK);

			// Each loaded object's EntityType key must equal this cooked key to be kept.
			long actualKey = ((IdeasKeyProvider)session).getCookedKey("equipmentType_AssemblyEquipmentRoot");
			long k;

			// Any exception during loading or filtering silently ends the loop, keeping the keys
			// already added.
			for (int j = 0, len = keys.length; j < len; ++ j)
			{
				// filter by equipmentType_AssemblyEquipmentRoot
				k = newInstance(session,keys[j]).getPointerAttribute("EntityType",NO_LOCK).getKey();

				// keep only objects of that equipment type
				if (k==actualKey) { v.add(new Long(keys[j])); }
			}
		}

		catch (Exception ex)
		{
		}

      // When nothing matched, an empty set is returned.
      TreeSet ts = new TreeSet(NaturalOrderComparator.naturalComparatorIgnoreCase);

      if (v != null)
      {
         makeChildren(v, ts, NO_LOCK);
      }

      return ts;
   }
}
