package com.vallavio.aberdeen.interop.witsml.server.ui.tree;

/**A virtual server child node.
**/
public class VirtualServerChildNode extends VirtualServerNode
{
	/**The serial version UID.**/
	private static final long serialVersionUID = -4606808971432574763L;
	
	/**
	 * Constructor with user object assigned.
	 * 
	 * @param userObject the user object to assign.
	 */
	public VirtualServerChildNode(Object userObject) {
		// Being a VirtualServerNode lets the renderer and the popup code climb through it to the
		// ancestor that holds the VirtualServer.
		super(userObject);
	}
	
	public VirtualServerChildNode() {
		super(null);
	}
}
