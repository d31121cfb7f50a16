package com.vallavio.aberdeen.interop.model.selector;

import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;

import java.util.Collection;

/**
 * Describes how one kind of ModelTreeCell is labelled and expanded. One instance is shared by
 * every cell of that kind and registered in a ModelTreeModel under a key.
 */
public class ModelCellMetaData
{
	/**
	 * Set by ModelTreeModel.addCellMetaData and cleared by removeCellMetaData.
	 */
	protected ModelTreeModel model = null;

	private ObjectDescription objDesc = null;
	private String cellClass = null;
	private String labelAttribute = null;
	private boolean isLeafNode = false;
	private boolean isDescriptor = false;
	
	/**
	 * Creates a new metadata object for a certain type of cell.
	 * @param objDesc	the object description of the cells
	 * @param cellClass	is the cell class to use
	 * @param labelAttribute return an object node's label. If null object instance's <code>toString</code> 
	 * will be called. If an attribute is specified, this attributes value will be used as the cell's label.
	 * @param isLeafNode if <code>false</code> then cells will be checked for child nodes
	 */
	public ModelCellMetaData(ObjectDescription objDesc, String cellClass, String labelAttribute, boolean isLeafNode)
	{
		super();
		setObjectDescription(objDesc);
		setCellClass(cellClass);
		setLabelAttribute(labelAttribute);
		setLeafNode(isLeafNode);
	}

	public ModelTreeModel getModelTreeModel()
	{
		return model;
	}

	public void setModelTreeModel(ModelTreeModel model)
	{
		this.model = model;
	}

	public ObjectDescription getObjectDescription()
	{
		return objDesc;
	}

	public void setObjectDescription(ObjectDescription objDesc)
	{
		this.objDesc = objDesc;
	}

	public String getCellClass()
	{
		return cellClass;
	}

	public void setCellClass(String cellClass)
	{
		this.cellClass = cellClass;
	}

	public String getLabelAttribute()
	{
		return labelAttribute;
	}

	public void setLabelAttribute(String fld)
	{
		this.labelAttribute = fld;
	}

	public boolean isLeafNode()
	{
		return isLeafNode;
	}

	public void setLeafNode(boolean isLeafNode)
	{
		this.isLeafNode = isLeafNode;
	}

	public boolean isDescriptor()
	{
		return isDescriptor;
	}
	
	/**
	 * Sets the flag that isDescriptor returns. The constructor leaves it false.
	 */
	public void setDescription(boolean isDescription)
	{
		this.isDescriptor = isDescription;
	}

	/**
	 * return an object node's label. If <code>labelAttribute</code> is null 
	 * object instance's <code>toString</code> will be called. Otherwise
	 * this attributes string value will be used.
	 * @param instance the object instance that the node represents
	 * @param node the tree node to receive the label
	 * @return the node's label
	 */
	public String toString(ObjectInstance instance, ModelTreeCell node)
	{
		// The node parameter is not used here; it is passed so overriding classes can use it.
		if(labelAttribute != null)
		{//attribute name specified
			return instance.getAttributeAsString(labelAttribute);
		} else {
			return instance.toString();
		}
	}

	/**
	 * expand a node's children.
	 * @param instance the object instance that the node represents
	 * @param node the tree node being expanded
	 * @return the child nodes, or <code>null</code> if there are none
	 */
	public Collection expand(ObjectInstance instance, ModelTreeCell node)
	{
		// Null means no children, and ModelTreeCell.expand treats it as empty. An override must
		// return MutableTreeNode elements, because expand casts each one.
		return null;
	}
}
