/*
 * Describes one record type in a fixed type hierarchy: its tag, its parent type, the field on a
 * child record that holds its parent's id, and its child types. setParentType keeps both sides of
 * the parent-child link in step.
 */
package com.vallavio.aberdeen.interop.wellview.selector;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WellviewTreeMetadata
{
	private String nodetype = null;
	private WellviewTreeMetadata parent = null;
	private String parentattr = null;
	private HashSet childtypes = new HashSet();
	
	public WellviewTreeMetadata(String nodetype)
	{
		setType(nodetype);
	}
	
	public WellviewTreeMetadata(String nodetype, String parentattr)
	{
		setType(nodetype);
		setParentAttribute(parentattr);
	}
	
	public void setType(String nodetype)
	{
		this.nodetype = nodetype;
	}
	
	public String getType()
	{
		return nodetype;
	}
	
	public void setParentType(WellviewTreeMetadata parent)
	{
		// The old parent is detached first, so a type is never listed as a child of two parents;
		// passing null only detaches.
		if (this.parent != null)
		{
			this.parent.removeChildType(this);
			this.parent = null;
		}
		
		if (parent != null)
		{
			parent.addChildType(this);
			this.parent = parent;
		}
	}
	
	public WellviewTreeMetadata getParentType()
	{
		return parent;
	}
	
	public void setParentAttribute(String parentattr)
	{
		this.parentattr = parentattr;
	}
	
	public String getParentAttribute()
	{
		return parentattr;
	}
	
	public void addChildType(WellviewTreeMetadata child)
	{
		childtypes.add(child);
	}
	
	public void removeChildType(WellviewTreeMetadata child)
	{
		childtypes.remove(child);
	}
	
	public Set getChildTypes()
	{
		return Collections.unmodifiableSet(childtypes);
	}
}
