package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.backend.WdsVirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * The WdsVSUIHelper class is a helper class for the WdsVirtualServer class. 
 * It provides the UI components for a WdsVirtualServer.
 *
 */
public class WdsVSUIHelper extends VirtualServerUIHelper
{
	private static final long serialVersionUID = -5230362458517074978L;
	private Icon icon = null;
		
	/**
	 * This signature lets the factory use its first constructor path, so setManager is not needed.
	 */
	public WdsVSUIHelper(WitsmlServerManager manager)
	{
		super(manager);
		
		// Shown in the tree and stored by the factory as the ClassInfo name.
		setName("WDS");
	}
	
	/* (non-Javadoc)
	 * @see com.vallavio.aberdeen.interop.witsml.server.ui.VirtualServerUIHelper#getMenuItems(com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode)
	 */
	@Override
	public JMenuItem[] getMenuItems(VirtualServerNode parentNode) throws Exception {
		// Null rather than an empty array; callers must handle it.
		return null;	// There are no extra actions bound for a WdsVirtualServer
	}
	
	/* (non-Javadoc)
	 * @see com.vallavio.aberdeen.interop.witsml.server.ui.VirtualServerUIHelper#getPropertiesDialog(javax.swing.JFrame)
	 */
	@Override
	public JDialog getPropertiesDialog(JFrame parent) throws Exception
	{
		return new ConfigureVirtualServerWds(parent);
	}	
	
	/* (non-Javadoc)
	 * @see com.vallavio.aberdeen.interop.witsml.server.ui.VirtualServerUIHelper#getVSClassname()
	 */
	@Override
	public String getVSClassname()
	{
		return WdsVirtualServer.class.getName();
	}
	
	/* (non-Javadoc)
	 * @see com.vallavio.aberdeen.interop.witsml.server.ui.VirtualServerUIHelper#getCellIcon()
	 */
	@Override
	public Icon getCellIcon() {
		// Loaded once and cached. The path resolves against WitsmlServerManager's package, not
		// this one. If loading throws, icon stays null and the next call retries.
		if(icon==null) {
			try {
				icon = new ImageIcon(WitsmlServerManager.class.getResource("images/paradigm.gif"));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return icon;
	}	
}
