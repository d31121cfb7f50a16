package com.vallavio.aberdeen.interop.witsml.server.ui.tree;

import com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel;

/**Represents a single virtual server node.
 */
public class VirtualServerNode extends GlobalTreeNode {
	/**The serial version UID.**/
	private static final long serialVersionUID = -7150067153377075053L;
	
	/**The WITSML tree model associated with this node.**/
	private WITSMLTreeModel model = null;
	
	/**
	 * Constructor with user object assigned.
	 * 
	 * @param userObject the user object to assign.
	 */
	public VirtualServerNode(Object userObject) {
		super(userObject);
	}
		
	/**
	 * Null until the first expansion; ManagementTreeModel then creates the model, and later
	 * expansions reuse it.
	 */
	public WITSMLTreeModel getModel() {
		return model;
	}

	public void setModel(WITSMLTreeModel model) {
		this.model = model;
	}
	
	
}
