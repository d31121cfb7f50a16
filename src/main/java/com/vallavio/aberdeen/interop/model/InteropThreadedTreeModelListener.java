package com.vallavio.aberdeen.interop.model;

import javax.swing.tree.TreeNode;

/**
 * This interface provides the event notification mechanism
 * provided by the InteropThreadedTreeModel. Implementors of this
 * interface will receive notification of when a tree node
 * is about to be expanded, when it has finished expanding and
 * when its expansion failed. Implementors of this interface
 * should also register themselves (via {@link InteropThreadedTreeModel}
 * to receive these notifications.
 */
public interface InteropThreadedTreeModelListener
{
    /**
     * This event is notified to the listener before a new
     * request to expand a node is performed. The likelihood
     * here is that the receiver would now prepare to display
     * the expanding node as animated.
     */
	void interopThreadedTreeModelWillExpand(InteropThreadedTreeModel source, TreeNode node);
    /**
     * This event is notified to the listener after a request
     * to expand a node has completed.
     */
	void interopThreadedTreeModelHasExpanded(InteropThreadedTreeModel source, TreeNode node);
	/**
	 * This event is notified to the listener after a request
	 * to expand a node has failed with an exception that was
	 * thrown during the expansion of that node.
	 */
	void interopThreadedTreeModelException(InteropThreadedTreeModel source, TreeNode node, Exception excp);
}
