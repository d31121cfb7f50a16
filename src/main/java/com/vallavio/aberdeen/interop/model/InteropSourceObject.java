package com.vallavio.aberdeen.interop.model;

import com.vallavio.aberdeen.interop.context.MapContextType;

import javax.swing.tree.TreeNode;

/**
 * Implements a host for any type of object that can be used as a source
 * of an interoperability operation. This class contains the ability to
 * sort the objects. If this class is being use to identify a particular
 * type of data source then it should also have comparable objects associated
 * with it, otherwise the reference to the original source node should be
 * a good indication of uniqueness.
 */
@SuppressWarnings("unchecked")
public final class InteropSourceObject implements Comparable<InteropSourceObject>
{
	private TreeNode node;
	private String   description;
	private MapContextType mapContextType;

	/**
	 * With all fields null, this object sorts after any object that has a map context type,
	 * description or node.
	 */
	public InteropSourceObject()
	{
	}

	/**
	 * @param node TreeNode
	 * @param description String
	 * @param mapContextType MapContextType
	 */
	public InteropSourceObject(TreeNode node, String description, MapContextType mapContextType)
	{
		this.node = node;
		this.description = description;
		this.mapContextType = mapContextType;
	}

	/**
	 * @return TreeNode Returns the node.
	 */
	public final TreeNode getNode() {
		return this.node;
	}

	/**
	 * @param node TreeNode The node to set.
	 */
	public final void setNode(TreeNode node) {
		this.node = node;
	}

	/**
	 * @return String Returns the description.
	 */
	public final String getDescription() {
		return this.description;
	}

	/**
	 * @param description The description to set.
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the mapContextType.
	 */
	public final MapContextType getMapContextType() {
		return this.mapContextType;
	}

	/**
	 * Sets the mapContextType 
	 * @param mapContextType The mapContextType to set.
	 */
	public final void setMapContextType(MapContextType mapContextType)
	{
		this.mapContextType = mapContextType;
	}

	/**
	 * @param obj2 Object
	 * @return boolean
	 */
	@Override
	public boolean equals(Object obj2)
	{
		// Equality depends only on the node. Description and mapContextType are ignored, and two
		// null nodes count as equal.
		if (obj2 instanceof InteropSourceObject)
		{
			InteropSourceObject inso2 = (InteropSourceObject)obj2;
			return ((this.node == null && inso2.node == null)
					||
					(this.node != null && inso2.node != null && this.node.equals(inso2.node)));
		}
		// Here obj2 is not an InteropSourceObject, so identity equality applies and the result is
		// false.
		return super.equals(obj2);
	}

	/**
	 * Follows equals: the hash code is the node's, or 0 for a null node.
	 * 
	 * @return int
	 */
	@Override
	public int hashCode()
	{
		return (this.node == null) ? 0 : this.node.hashCode();
	}

	/**
	 * Implements the algorithm for sorting instances of this class.
	 * To re-order or change the sort strategy - the algorithm this
	 * method uses must be updated.
	 * 
	 * @param inso InteropSourceObject
	 * 
	 * @return int
	 */
	public int compareTo(InteropSourceObject inso)
	{
		//--------------------------------------------------------------------------------
		// Order by the position of the map context type within MapContextType.refs
		//--------------------------------------------------------------------------------
		if (this.mapContextType != null && inso.mapContextType == null)
			return -1;
		else if (this.mapContextType == null && inso.mapContextType != null)
			return 1;
		else if (this.mapContextType != null && inso.mapContextType != null)
		{
			// A type missing from refs keeps index sz, so it sorts after every listed type.
			int sz = MapContextType.refs.length;
			int foundIt1 = sz;
			int foundIt2 = sz;
			for (int i = 0; i < sz; i++)
			{
				if (MapContextType.refs[i].equals(this.mapContextType))
				{
					foundIt1 = i;
					break;
				}
			}
			for (int i = 0; i < sz; i++)
			{
				if (MapContextType.refs[i].equals(inso.mapContextType))
				{
					foundIt2 = i;
					break;
				}
			}
			// For example, types at positions 1 and 3 give -2, so the first sorts earlier.
			int diff = foundIt1 - foundIt2;
			if (diff != 0)
				return diff;
		}

		// At each key, a non-null value sorts before null. Descriptions compare case-sensitively
		// through String.compareTo.
		if (this.description != null && inso.description == null)
			return -1;
		else if (this.description == null && inso.description != null)
			return 1;
		else if (this.description != null && inso.description != null)
			return this.description.compareTo(inso.description);
		else if (this.node != null && inso.node == null)
			return -1;
		else if (this.node == null && inso.node != null)
			return 1;
		else if (this.node != null && inso.node != null)
		{
			// When both nodes are Comparable, their own ordering decides.
			if (this.node instanceof Comparable && inso.node instanceof Comparable)
				return ((Comparable)this.node).compareTo(inso.node);
			else
			{
				TreeNode node1 = this.node.getParent();
				TreeNode node2 = inso.node.getParent();
				// Siblings under the same parent keep their order within that parent. Nodes with
				// different parents fall through to the hash codes.
				if (node1 != null && node1 == node2)
				{
					int diff = node1.getIndex(this.node) - node1.getIndex(inso.node);
					if (diff != 0)
						return diff;
				}
			}
		}
		// Catch all
		return this.hashCode() - inso.hashCode();
	}
}
