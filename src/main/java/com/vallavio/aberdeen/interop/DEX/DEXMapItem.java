/*
 * Map item that picks one loaded DEX object matching its type and makes it both the key and the
 * only entry of objects. load wraps a single value in a one-element collection and passes it to
 * complete, which clears the previous selection and scans again.
 */
package com.vallavio.aberdeen.interop.DEX;

import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.model.ObjectInstance;

import java.util.Collection;
import java.util.Vector;

public class DEXMapItem extends MapItem
{

  public DEXMapItem(final MapItemType in_type, final DataSource in_parent)
  {
    super(in_type, in_parent);
  }

  @Override
  public void load(Object in_data) throws MapContextException
  {
    Collection data = null;

    if (in_data instanceof Collection)
    {
      data = (Collection) in_data;
    }
    else
    {
      // Just coerce this in to a Collection.
      data = new Vector<Object>(1);
      data.add(in_data);
    }

    this.complete(data);
  }

  @Override
  public void complete(Collection in_data)
      throws MapContextException
  {
    key = null;
    objects = new Vector();

    // Each entry must be an ObjectInstance, or the cast fails. The first match wins: a description
    // named like the type, a direct child of a root with that name, or, for pore pressure, a
    // fracture gradient object. With no match, key stays null and objects is empty.
    for (ObjectInstance obj_entry : (Collection<ObjectInstance>) in_data)
    {
      if (obj_entry.getObjectDescription().getName().equals(type.getName())
          || (obj_entry.getParent() != null
              && obj_entry.getParent().getParent() == null
              && obj_entry.getParent().getObjectDescription().getName().equals(
              type.getName())) ||
              // A fracture gradient object is also accepted for the pore pressure item.
              (type == MapItemType.DEX_PORE_PRESSURE &&
                  obj_entry.getObjectDescription().getName().equals(MapItemType.DEX_FRACTURE_GRADIENT.getName()))
      )
      {
        key = obj_entry;
        objects.add(key);
        break;
      }
    }
  }
}
