/*
 * Fills a log map item from objects the user selected. load wraps a single object in a one-element
 * collection and passes it to complete. complete rebuilds the inherited key and objects fields.
 * Only named LasParser.Block entries count, and only while the item's type is LAS_LOG.
 */
package com.vallavio.aberdeen.interop.las;

import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.las.selector.LasTreeModel;

import java.util.Collection;
import java.util.Vector;

public final class LasMapItem extends MapItem
{
	public LasMapItem(final MapItemType type, final DataSource dataSource)
	{
		super(type, dataSource);
	}

    @SuppressWarnings("unchecked")
	public void complete(final Collection objects)
        throws MapContextException
	{
        // Both fields are reset, so a repeat call replaces an earlier selection instead of adding
        // to it.
        key = null;
        this.objects = new Vector();
        
        for(final Object o : objects)
        {
            // Tree-node wrappers are unwrapped to their parser object. Any other element that is
            // not an AssociationObject makes this cast throw ClassCastException.
            final LasParser.AssociationObject object = 
                o instanceof LasTreeModel.LasObjectInstance ?
                    ((LasTreeModel.LasObjectInstance)o).getObject() :
                    (LasParser.AssociationObject)o;
            
            if(object instanceof LasParser.Block && 
                    object.getName() != null)
            {
                if(type == MapItemType.LAS_LOG)
                {
                    if(key == null)
                    {
                        // The first block becomes the key, and it is the only block stored in
                        // objects.
                        key = object;
                        this.objects.add(object);
                        continue;
                    }
                    
                    // On the second block the single key is replaced by a collection holding it.
                    // With blocks A, B and C the key ends as [A, B, C] while objects holds only A.
                    if(!(key instanceof Collection))
                    {
                        final Collection c = new Vector(2);
                        c.add(key);
                        key = c;
                    }
                    ((Collection)key).add(object);

                }
            }
        }
	}
	
	public void load(final Object obj)
        throws MapContextException
	{
        if(obj instanceof Collection)
		    complete((Collection)obj);
        else
        {
            final Vector v = new Vector(1);
            v.add(obj);
            complete(v);
        }
	}
}
