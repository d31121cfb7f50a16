package com.vallavio.aberdeen.interop.witsml.server.ui;

import com.vallavio.aberdeen.interop.witsml.server.ui.tree.VirtualServerNode;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * Base for per-VirtualServer UI helpers. The factory accepts only direct subclasses with either a
 * (WitsmlServerManager) constructor or a no-argument one, after which setManager is called.
 */
public abstract class VirtualServerUIHelper implements Serializable
{
	private static final long serialVersionUID = 5891630721060612244L;
	protected String vsClassname = null;
		
	private WitsmlServerManager manager = null; // The manager for the UI
	/**
	 * Defaults to "" rather than null. The factory calls getName().toString() and skips a helper
	 * whose name is null.
	 */
	private String name = "";

	public VirtualServerUIHelper(WitsmlServerManager manager) {
		this.manager = manager;
	}
	
	/**
	 * A reference to the Manager running the creation dialog
	 * @return WitsmlServerManager
	 */	
	public WitsmlServerManager getManager() {
		return manager;
	}

	/**
	 * The name of this VirtualServer / VirtualServer UI. This is the name that gets displayed
	 * in the tree. 
	 * @return A String representing the VirtualServer / VirtualServer UI represented by this class 
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * The name of this VirtualServer / VirtualServer UI. This is the name that gets displayed
	 * in the tree. 
	 * @param name A String representing the VirtualServer / VirtualServer UI represented by this class 
	 */
	public void setName(String name) {
		this.name = name;
	}	
	
	public abstract String getVSClassname();
	
	/**
	 * Implementations may return null (WdsVSUIHelper does), so callers must check.
	 */
	public abstract JMenuItem[] getMenuItems(VirtualServerNode parentNode) throws Exception;
	
	public abstract JDialog getPropertiesDialog(JFrame parent) throws Exception;
	
	public abstract Icon getCellIcon();
	
	/**
	 * Called reflectively by the factory after no-argument construction.
	 */
	public void setManager(WitsmlServerManager manager) {
		this.manager = manager;
	}	
}
