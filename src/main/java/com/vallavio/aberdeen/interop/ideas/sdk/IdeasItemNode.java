/*
 * Tree node for one item whose children are described by its metadata rather than by loaded data.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;

public class IdeasItemNode extends IdeasTreeNode {

	private static final long serialVersionUID = 3833468396619839544L;

	public IdeasItemNode() {
		super();
	}

	public IdeasItemNode(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
	}

	public IdeasItemNode(Object userObject) {
		this(userObject, true);
	}

	public boolean isLeaf() {
		// A leaf exactly when its metadata lists no child cells, so no data is fetched to decide
		// it.
		return getMetaData().getChildren().size() == 0;
	}

	public boolean expand(IdeasTreeNode parent) {
		// Fills the given node, not necessarily this one, with one placeholder per child metadata
		// entry, in the TreeSet's sorted order. Each node is built by reflection from getCellClass
		// with a BaseObject constructor and receives this node's user object. A failing child is
		// printed and skipped, and true is still returned.
		parent.removeAllChildren();

		for (Iterator it = new TreeSet<>(getMetaData().getChildren()).iterator(); it.hasNext();)
		{
			TreeCellMetaData childMetaData = (TreeCellMetaData) it.next();
			try {
				IdeasTreeNode node = (IdeasTreeNode)
					Class.forName(childMetaData.getCellClass()).
					getConstructor(new Class[] { BaseObject.class }).
					newInstance(new Object[] { getUserObject()});
				node.setMetaData(childMetaData);
				node.setPlaceHolder(true);
				add(node);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		if (isPlaceHolder())
			return getMetaData().toString();
		return super.toString();
	}

    public boolean expand(DefaultMutableTreeNode child) throws Exception
    {
    	if (child instanceof IdeasTreeNode)
    		return expand((IdeasTreeNode)child);
    	return false;
    }

	public String getToolTip() {
		return toString();
	}
}
