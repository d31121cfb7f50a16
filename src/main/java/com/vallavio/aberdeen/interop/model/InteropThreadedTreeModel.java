package com.vallavio.aberdeen.interop.model;

import javax.swing.tree.TreeModel;

/**
 * This class represents an interface that allows TreeModels to receive
 * notification when nodes are expanding or have expanded.
 */
public interface InteropThreadedTreeModel extends TreeModel
{

	/**
	 * Override this method to perform on-line expansion of the
	 * node relating to the supplied object (which will either
	 * be a TreeNode or cell object. The thread that will be
	 * calling this method will be the Swing thread so in order
	 * to maintain a responsive GUI implementors of this method
	 * should run the expansion request in a separate thread.
	 * The expanded cells should be returned via the event notification
	 * mechanism. Expansion may be performed in an on-demand or
	 * asynchronous mode, depending on the underlying model's
	 * requirements. 
	 */
	void expandNode(Object obj);

	/**
	 * Adds an InteropThreadedTreeModelListener to the model.
	 * 
	 * @param listener InteropThreadedTreeModelListener
	 */
	void addInteropThreadedTreeModelListener(InteropThreadedTreeModelListener listener);

	/**
	 * Removes an InteropThreadedTreeModelListener from the model. This method has
	 * no effect if the listener was not already registered.
	 * 
	 * @param listener InteropThreadedTreeModelListener
	 */
	void removeInteropThreadedTreeModelListener(InteropThreadedTreeModelListener listener);

}
