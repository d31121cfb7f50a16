package com.vallavio.aberdeen.interop.witsml.server.ui.tree;

import com.vallavio.aberdeen.interop.InteropTreeNode;

/**The base class for management tree nodes.
**/
public class GlobalTreeNode extends InteropTreeNode
{
	/**The serial version UID.**/
	private static final long serialVersionUID = -6438972921321026953L;
	
	/**True if the node has been processed, false otherwise.**/
	private boolean processed = false;
	
	/**
	 * @param userObject the user object.
	 */
	public GlobalTreeNode(Object userObject) {
		super(userObject);
	}

	/**
	 * ManagementTreeModel sets this once a server's children are loaded, and ManagementTree clears
	 * it on each successful poll.
	 */
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public boolean processed() {
		return processed;
	}

	/**Always false.**/
	public boolean isLeaf()
	{
		// Every node reports itself as a non-leaf so it shows an expand handle before its children
		// are loaded on demand.
		return false;
	}
}
