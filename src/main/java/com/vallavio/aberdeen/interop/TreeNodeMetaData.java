package com.vallavio.aberdeen.interop;

import java.util.Collection;

/*=== This interface allows an object on a DefaultMutableTreeNode to -----------------
=== provide metadata about the Repository. ------
=======================================================================================*/

public interface TreeNodeMetaData {
	/** This method returns a collection of children objects.
	 * 
	 * @return
	 */ 
    public Collection getChildren();
}
