/*
 * Tree model for the management hierarchy that loads children lazily when a node is asked for
 * them. Server nodes are filled by an RMI call that lists that server's virtual servers. A virtual
 * server node gets its own WITSML tree model on first request; that model is registered with every
 * composite model and then loads the node's children. No node is treated as a leaf, and the URI
 * and description methods return null.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.tree;

import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.witsml.selector.WITSMLTreeModel;
import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.ManagementInterface;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.util.swing.CompositeTreeModel;

import java.rmi.Naming;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**Tree model that reflects the server management hierarchy.
 */
public class ManagementTreeModel extends InteropTreeModel
{
	/**The serial version UID.**/
	private static final long serialVersionUID = 5689293216952416157L;
	
	/**The root node.**/
	private DefaultMutableTreeNode rootnode = null;
	
	/**Constructor.**/
	public ManagementTreeModel(TreeNode rootNode)
	{
		super();
		setRoot(rootNode);
	}

	/**
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#getRoot()
	 **/
	public Object getRoot()
	{
		// Lazily creates a root labelled Server Views when none is held here; ManagementTree
		// recognises the root by that label.
		if(rootnode==null)
			rootnode=new GlobalTreeNode("Server Views");
		
		return rootnode;
	}
	
	/**
	 * Creates a new model.
	 * 
	 * @return the new model.
	 */
	public static ManagementTreeModel createInstance()
	{
		// Passes a null root, so getRoot supplies its default node.
		return new ManagementTreeModel(null);
	}

	/**
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#getObjectFromURI(java.lang.String)
	 **/
	public Object getObjectFromURI(String uri) throws Exception {
		return null;
	}

	/**
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#getURIFromObject(java.lang.Object)
	 **/
	public String getURIFromObject(Object object) throws Exception {
		return null;
	}
	
	/**
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#isLeaf(java.lang.Object)
	 **/
	public boolean isLeaf(Object obj){
		// Returns false for every node, matching GlobalTreeNode.isLeaf, so children can be
		// requested for any node.
		return false;
	}

	/**
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#isDescriptor(java.lang.Object)
	 **/
	public boolean isDescriptor(Object object) throws Exception {
		return false;
	}

	/**
	 * Loads the children of the node on demand; always returns null.
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#getChildrenOfNode(java.lang.Object)
	 **/
	public Collection getChildrenOfNode(Object obj) throws Exception 
	{
		// The argument must be a DefaultMutableTreeNode; nodes that already have children are left
		// as they are.
		DefaultMutableTreeNode tn = (DefaultMutableTreeNode)obj;		
		
		if(tn.getChildCount()==0)
		{
			if(tn instanceof ServerTreeNode)
			{
				ServerTreeNode proot=(ServerTreeNode)tn;
				
				// The processed flag prevents repeated RMI calls; ManagementTree's poller clears
				// it while the server is reachable.
				if(!proot.processed())
				{
					VirtualServer [] list = null;
					
					try {
						ManagementInterface mi = (ManagementInterface)Naming.lookup("rmi://"+proot.toString()+":"+WitsmlServer.DEFAULT_REGISTRY_PORT+"/ManagementObject");
						list = mi.listVirtualServers();
						
						// A null or empty list adds no children; otherwise each returned server
						// becomes a VirtualServerNode child, in list order.
						if (list != null && list.length != 0) {
							for (int i = 0; i < list.length; i++) {
								DefaultMutableTreeNode child = new VirtualServerNode(list[i]);
								proot.add(child);
							}
						}

						proot.setProcessed(true);
					} catch (Exception e) {
						e.printStackTrace();
						// A failure still marks the node processed, so it is not queried again
						// until the poller clears the flag.
						proot.setProcessed(true);
					}
				}
			} else if(tn instanceof VirtualServerNode) {								
				VirtualServerNode proot=(VirtualServerNode)tn;
				
				// With no model yet, one is built from the server URL, rooted at this node, stored
				// and registered before it loads the children; if this fails the model stays null
				// and the next call tries again.
				if(proot.getModel()==null)
				{
					VirtualServer vs = (VirtualServer)proot.getUserObject();
					
					try {
						WITSMLTreeModel wmodel = (WITSMLTreeModel)WITSMLTreeModel.initialise(vs.getUrl());
						wmodel.setRoot(tn);
						proot.setModel(wmodel);
						
						//Update the composite models.
						for(Iterator iter=getCompositeTreeModelIterator();iter.hasNext();)
						{
							CompositeTreeModel comp=(CompositeTreeModel)iter.next();
							// Adds the new model as a sub-model of every composite model attached
							// to this one.
							comp.addSubModel(wmodel);
						}
						
						wmodel.getChildrenOfNode(obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					proot.getModel().getChildrenOfNode(obj);
				}
			}
		}
		
		return null;
	}

	/**
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#getNodeDescription(java.lang.Object)
	 **/
	public String getNodeDescription(Object object) {
		return null;
	}
}
