/*
 * Renders management tree nodes with a font and icon chosen by node type. Online servers are shown
 * in bold, virtual servers take their icon and enabled state from a helper, and the root gets a
 * world icon. On first use it finds the manager by climbing to the tree's top-level container,
 * then caches the manager and its UI factory.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.tree;

import com.vallavio.aberdeen.interop.model.selector.InteropTreeCellRenderer;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.VirtualServerUIFactory;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;

import java.awt.Component;
import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;

public class ManagementTreeCellRenderer extends InteropTreeCellRenderer
{
	private static final long serialVersionUID = 5403851683790901379L;
	
	/**The parent.**/
	private WitsmlServerManager manager = null;
	
	/**The factory class.**/
	private VirtualServerUIFactory factory = null;
	
	/**
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 **/
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasfocus)
	{
		// The base renderer sets the text and defaults first; the code below then overrides font
		// and icon.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasfocus);
		
		try {
			// Until the cast succeeds, the lookup is retried on every render; a failure is
			// swallowed and leaves factory null, so virtual servers keep the base icon.
			if (manager == null) {
				Component c = tree;
				
				//The top level container is the manager.
				while (c.getParent() != null) {
					c = c.getParent();
				}
				
				manager = (WitsmlServerManager)c;
				factory = manager.getVSUIFactory();
			}
		} catch (Exception e) {}
		
		// The font is reset to plain on each call because the same component is reused for every
		// cell.
		setFont(getFont().deriveFont(Font.PLAIN));
		
		// ServerTreeNode and VirtualServerNode are tested before GlobalTreeNode because both
		// extend it.
		if(value instanceof ServerTreeNode)
		{
			ServerTreeNode proot=(ServerTreeNode)value;
			
			setFont(getFont().deriveFont((proot.online()) ? Font.BOLD:Font.PLAIN));
			URL iconURL = WitsmlServerManager.class.getResource("images/server.gif");
			setIcon(new ImageIcon(iconURL));			
		} else if (value instanceof VirtualServerNode) {
			VirtualServerNode proot = (VirtualServerNode)value;
			
			//Walk back to the top.
			while (proot.getParent() instanceof VirtualServerNode) {
				proot=(VirtualServerNode)proot.getParent();
			}
			
			VirtualServer vs = (VirtualServer)proot.getUserObject();
			
			if (factory != null) {
				try {
					setIcon(factory.getUIHelperClass(vs).getCellIcon());
					setEnabled(vs.isEnabled());
				} catch (Exception e) {}
			}			
		} else if(value instanceof GlobalTreeNode) {			
			GlobalTreeNode proot=(GlobalTreeNode)value;
			
			// Only the parentless root gets the world icon; other plain GlobalTreeNodes keep the
			// base icon.
			if(proot.getParent()==null)
			{
				URL iconURL = WitsmlServerManager.class.getResource("images/world.gif");
				setIcon(new ImageIcon(iconURL));
			}
		}
		
		return this;
	}

}
