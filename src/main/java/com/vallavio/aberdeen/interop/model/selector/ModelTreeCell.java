/*
 * Tree node wrapping an object instance whose leaf status, descriptor flag, label and children all
 * come from its cell metadata. The metadata must be set before isLeaf, toString or expand is
 * called, because the no-argument constructor leaves it null.
 */
package com.vallavio.aberdeen.interop.model.selector;

import com.vallavio.aberdeen.interop.model.ObjectInstance;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class ModelTreeCell extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 3256999960536166965L;
	
	private ModelCellMetaData metadata = null;

	public ModelTreeCell()
	{
		super();
	}

	public ModelTreeCell(ModelCellMetaData metadata, ObjectInstance instance)
	{
		super(instance);
		setModelCellMetaData(metadata);
	}

	public ModelCellMetaData getModelCellMetaData()
	{
		return metadata;
	}

	public void setModelCellMetaData(ModelCellMetaData metadata)
	{
		this.metadata = metadata;
	}

	public boolean isLeaf()
	{
		return metadata.isLeafNode();
	}
	public boolean isDescriptor()
	{
		return metadata.isDescriptor();
	}

	/**
	 * expand this tree node's children.
	 * @return <code>true</code> if expansion was successful
	 */
	public boolean expand()
	{
		// Clearing first stops repeated expansion from appending duplicates; a null collection
		// from the metadata leaves the node with no children, and the result is true either way.
		removeAllChildren();
		Collection col = metadata.expand((ObjectInstance) this.userObject, this);
		Iterator i;
		if(col != null)
		{
			i = col.iterator();
			while(i.hasNext()){
				add(((MutableTreeNode) i.next()));
			}
		}
		return true;
	}

	/**
	 *  @return the label from this cell's <code>ModelCellMetaData</code> object.
	 */
	public String toString()
	{
		return metadata.toString((ObjectInstance) userObject, this);
	}
}
