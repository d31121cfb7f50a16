package com.vallavio.aberdeen.interop.witsml.server.ui.tree;

/**A management server node.
**/
public class ServerTreeNode extends GlobalTreeNode
{
	/**The serial version UID.**/
	private static final long serialVersionUID = -5637639334368021875L;

	/**True if the server is reachable.**/
	private boolean online = false;
	
	/**
	 * @param userObject the user object.
	 */
	public ServerTreeNode(Object userObject) {
		super(userObject);
	}
	
	public ServerTreeNode() {
		super(null);
	}

	/**
	 * Set by ManagementTree's polling thread; the renderer draws online servers in bold.
	 */
	public boolean online()
	{
		return online;
	}

	public void setOnline(boolean online)
	{
		this.online = online;
	}
}
