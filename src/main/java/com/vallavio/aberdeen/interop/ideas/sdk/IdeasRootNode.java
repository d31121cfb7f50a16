/*
 * Top node of the tree, labelled World, that holds the tree model itself. It is never a leaf, and
 * its expand always returns false without adding children.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import javax.swing.tree.DefaultMutableTreeNode;

public class IdeasRootNode extends IdeasTreeNode {

	private static final long serialVersionUID = 3544394720786069553L;
	
	private IdeasTreeModel model = null;
	
	public IdeasRootNode() {
		super();
		
		setUserObject(new String("World"));
	}

    public boolean expand(DefaultMutableTreeNode child) throws Exception
    {
    	return false;
    }

	public String getToolTip() {
		return toString();
	}
	
	public void setTreeModel(IdeasTreeModel model) {
		this.model = model;
	}
	
	public IdeasTreeModel getTreeModel() {
		return model;
	}
	
	public boolean isLeaf() {
		return false;
	}
}
