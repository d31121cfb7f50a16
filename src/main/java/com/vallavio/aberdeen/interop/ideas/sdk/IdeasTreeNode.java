package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.InteropTreeNode;

import javax.swing.tree.TreeNode;

/**
 * Simply provides some implementation for the InteropTreeNode - repetition across nodes which we want to group but all have
 * to provide a toString() and expand() method.
 *
 *	The cell class should be named as which ever cell type you construct the node for.
 */
public abstract class IdeasTreeNode extends InteropTreeNode
{
	private static final long serialVersionUID = 2548308878567397995L;

	/**
	 * Metadata and the placeholder flag are transient: a deserialized node has no metadata and is
	 * not a placeholder.
	 */
	transient private TreeCellMetaData metaData = null;
	transient private boolean placeHolder = false;
	
	public IdeasTreeNode()
	{
		super();
	}
	
	public IdeasTreeNode(Object userobject)
	{
		super(userobject);
	}
	
	public IdeasTreeNode(Object userobject, boolean allowsChildren)
	{
		super(userobject, allowsChildren);
	}
	
	/**
	 * Default does nothing and reports success; subclasses that load children override it.
	 */
	public boolean expand(IdeasTreeNode parent) throws Exception
	{
		return true;
	}
	
	/**
	 * Placeholder nodes have no user object, so they are labelled from their metadata.
	 */
	public String toString()
	{
		Object o = getUserObject();
		if (o != null)
			return o.toString();
		else if (metaData != null)
			return metaData.toString();
		else
			return super.toString();
	}
	
	/**
	 * Takes no argument, so this is not Comparable.compareTo; it always returns -1.
	 */
	public int compareTo()
	{
		return -1;
	}

	public void setPlaceHolder(boolean active)
	{
		this.placeHolder = active;
	}
	
	public boolean isPlaceHolder()
	{
		return this.placeHolder;
	}

	/**
	 * Walks up to the IdeasRootNode and returns its tree model.
	 * @return the tree model, or null if no IdeasRootNode is an ancestor
	 */
	public IdeasTreeModel getTreeModel()
	{
		// Returns null for a node not attached below an IdeasRootNode.
		TreeNode node = this;
		while (node != null && !(node instanceof IdeasRootNode))
			node = node.getParent();
		if (node == null)
		{
			System.err.println("Unable to locate IdeasRootNode for: " + this);
			return null;
		}
		return ((IdeasRootNode) node).getTreeModel();
	}
}
