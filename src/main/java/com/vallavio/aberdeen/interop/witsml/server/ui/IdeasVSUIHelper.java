/*
 * Ties the IDEAS kind of virtual server to its UI: a cached tree icon, the
 * ConfigureVirtualServerIDEAS dialog, the IdeasVirtualServer class name and a leaf test for tree
 * nodes.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasTreeModel;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasTreeNode;
import com.vallavio.aberdeen.interop.witsml.server.backend.IdeasVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implementation of a VirtualServerUIHelper for static data Virtual Servers
 * 
 *
 */
public final class IdeasVSUIHelper extends VirtualServerUIHelper
{

    private static final long serialVersionUID = 4256182037399417773L;

    private Icon icon = null;
    
    /**
     * Constructor
     * @param caller
     */
    public IdeasVSUIHelper(WitsmlServerManager caller)
    {
        super(caller);        
        setName("IDEAS");
    }

    @SuppressWarnings("unused")
	@Override
    public JMenuItem[] getMenuItems(VirtualServerNode vsn) throws Exception
    {      
        // Returning null adds no context menu items for IDEAS nodes.
        return null;      
    }
    
    @Override
    public JDialog getPropertiesDialog(JFrame owner) throws Exception
    {
        return new ConfigureVirtualServerIDEAS(owner);
    }
    
    @Override
    public String getVSClassname()
    {                
        return IdeasVirtualServer.class.getName();
    }
    
    /**
     * Nodes holding a VirtualServer are never leaves, so they stay expandable; IdeasTreeNode
     * instances answer for themselves, and any other node is treated as a branch.
     */
    public boolean nodeIsALeaf(DefaultMutableTreeNode node){
    	
    	Object uo = node.getUserObject();
		if (uo instanceof VirtualServer)
			return false;
		
        if(node instanceof IdeasTreeNode){
        	return ((IdeasTreeNode)node).isLeaf();
        }
        return false;
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getCellIcon() 
    {
        // Loaded once from images/sysdrill.gif next to WitsmlServerManager; on failure the field
        // stays null, null is returned and the next call retries.
        if(icon == null)
        {
            try
            {
                icon = new ImageIcon(WitsmlServerManager.class.getResource("images/sysdrill.gif"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return icon;
    }
    
    
    /**
     * Inner rather than static, so each instance also holds a reference to its IdeasVSUIHelper; it
     * only pairs an IdeasTreeModel with an IdeasConnector.
     */
    class ModelTools{
    	
        //Data needed for certain node types
        IdeasTreeModel tm = null;
        IdeasConnector conn = null;        
        
		public ModelTools(IdeasTreeModel tm, IdeasConnector conn) {			
			this.tm = tm;
			this.conn = conn;
		}

		
	        
    }
	    
    
}
