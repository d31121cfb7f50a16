/*
 * Displays the server management hierarchy, builds context menus for its nodes and keeps each
 * server node's online flag current. The constructor starts a background thread running run. Once
 * a second, that thread tries an RMI lookup of the management object for every child of the root
 * and passes the result to the event thread. There the node is updated, and the shared management
 * model is told when its status changes. showPopup picks menu entries by node type from the
 * manager's action array and, for virtual servers, from the UI helper the manager's factory
 * returns.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.tree;

import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees.PopupUtilities;
import com.vallavio.aberdeen.interop.model.InteropCompositeTreeModel;
import com.vallavio.aberdeen.interop.model.InteropTree;
import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.VirtualServer;
import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.Naming;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**Tree that reflects the management hierarchy.
 **/
public class ManagementTree extends InteropTree implements MouseListener,Runnable
{
	/**The serial version UID.**/
	private static final long serialVersionUID = 7848955075950355484L;
	
	/**The manager.**/
	private WitsmlServerManager manager = null;
	
	/**Constructor.
	 */
	public ManagementTree(InteropCompositeTreeModel model,WitsmlServerManager manager)
	{
		super(model);
		addMouseListener(this);
		
		// The manager is set before the polling thread starts, because that thread's update tasks
		// call manager.getManagmentModel().
		this.manager = manager;
		
		setShowsRootHandles(true);
		// Lets several separate nodes be selected at once.
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		//Start up the observer thread.
		new Thread(this).start();
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 **/
	public void mouseClicked(MouseEvent e)
	{
		if(e.isPopupTrigger())
			showPopup(e.getPoint());
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 **/
	public void mouseEntered(MouseEvent e)
	{
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 **/
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 **/
	public void mousePressed(MouseEvent e)
	{
		if(e.isPopupTrigger())
			showPopup(e.getPoint());
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 **/
	public void mouseReleased(MouseEvent e)
	{
		if(e.isPopupTrigger())
			showPopup(e.getPoint());
	}

	/**
	 * Displays a popup menu container for management actions.
	 * @param p the location.
	 **/
	public void showPopup(Point p)
	{
		JPopupMenu menu=new JPopupMenu();
		Point suitable = PopupUtilities.getSuitableLocation(p,menu.getPreferredSize(),this);
		
		// The node is looked up at the adjusted point returned by PopupUtilities, not the raw
		// mouse point; no path there means no menu.
		TreePath _path = getPathForLocation(suitable.x,suitable.y);
		DefaultMutableTreeNode _node = null;
		
		if(_path==null) return;
		
		_node=(DefaultMutableTreeNode)_path.getLastPathComponent();
		
		// Selects the clicked node unless it is already the last selected one, which replaces any
		// multiple selection with that single path.
		if(_node!=getLastSelectedPathComponent())
			setSelectionPath(_path);
		
		// VirtualServerNode is tested before ServerTreeNode, and VirtualServerChildNode instances
		// also land here because they extend VirtualServerNode.
		if(_node instanceof VirtualServerNode) {
			VirtualServer vs;
			VirtualServerNode vsn = (VirtualServerNode)_node;
			
			if (vsn.getUserObject() == null) return;
			
			try {
				//Walk back to the top.
				VirtualServerNode top = vsn;
				
				// Climbs parents until it reaches a node whose user object is a VirtualServer; a
				// null or non-VirtualServerNode parent throws, and the catch below then returns
				// with no menu.
				while (!((top.getUserObject()) instanceof VirtualServer)) {
					top = (VirtualServerNode)top.getParent();					
				}

				vs = (VirtualServer)top.getUserObject();
			} catch (Exception e) {
				System.out.println("cannot retrieve root virtual server node");
				return;
			}
			
			try {
				// The helper's items come first; a null entry in the returned array becomes a
				// separator, and a null array adds nothing.
				JMenuItem[] list = manager.getVSUIFactory().getUIHelperClass(vs).getMenuItems(vsn);

				for (int i = 0; list != null && i < list.length; i++) {
					if (list[i] != null) {
						menu.add(list[i]);
					} else {
						menu.addSeparator();
					}
				}
				
				//Add the default menu items.
				if (vsn.getUserObject() instanceof VirtualServer) {
					// These default actions are added only when the clicked node itself holds the
					// VirtualServer, not for nodes below it.
					menu.add(manager.managerActions[WitsmlServerManager.ACTION_VIRTUAL_SERVER_COPY_URL]);
					menu.add(manager.managerActions[WitsmlServerManager.ACTION_VIRTUAL_SERVER_EDIT_CAPS]);
					menu.add(manager.managerActions[WitsmlServerManager.ACTION_VIRTUAL_SERVER_EDIT_STORE]);
					
					menu.addSeparator();
					
					menu.add(manager.managerActions[WitsmlServerManager.ACTION_VIRTUAL_SERVER_TOGGLE_STATE]);
					
					menu.addSeparator();
					
					menu.add(manager.managerActions[WitsmlServerManager.ACTION_VIRTUAL_SERVER_REMOVE]);
				}
				
			} catch (Exception e) {
				// If the helper or an action lookup fails, the items already added stay, and the
				// menu may still be shown.
				System.out.println("failed to create jmenuitem list for virtual server: "+vs.toString());
			}
			
		} else if (_node instanceof ServerTreeNode) {			
			menu.add(manager.managerActions[WitsmlServerManager.ACTION_VIRTUAL_SERVER_ADD]);
			menu.addSeparator();
			menu.add(manager.managerActions[WitsmlServerManager.ACTION_WITSML_SERVER_SHUTDOWN]);
			menu.add(manager.managerActions[WitsmlServerManager.ACTION_WITSML_SERVER_REMOVE]);
			menu.addSeparator();
			menu.add(manager.managerActions[WitsmlServerManager.ACTION_WITSML_SERVER_PROPERTIES]);			
		} else if ("Server Views".equals(_node.toString())) {
			// The root is recognised by its text, which matches the label
			// ManagementTreeModel.getRoot gives its default root.
			menu.add(manager.managerActions[WitsmlServerManager.ACTION_WITSML_SERVER_ADD]);
		}
		
		// Nodes that match no branch, or branches that added nothing, leave the menu empty, and
		// then nothing is shown.
		if (menu.getComponentCount() > 0) {
			menu.show(this,suitable.x,suitable.y);
		}
	}

	/**
	 * @see java.lang.Runnable#run()
	 **/
	public void run() 
	{
		//Get the root node.
		GlobalTreeNode node = null;
		
		try {
			// The root must be a GlobalTreeNode; otherwise the thread prints a message and ends
			// without polling.
			node = (GlobalTreeNode)getModel().getRoot();
		} catch (Exception e) {
			System.out.println("couldn't get tree's root node");
			return;
		}

		// Polls forever; the loop has no exit.
		while(true)
		{
			for(int i = 0; i < node.getChildCount(); i++) {
				// Every child of the root must be a ServerTreeNode; this cast is outside the try,
				// so any other node type ends the thread.
				final ServerTreeNode stn = (ServerTreeNode)node.getChildAt(i);
						
				String url = "rmi://"+stn.toString()+":"+WitsmlServer.DEFAULT_REGISTRY_PORT+"/ManagementObject";
				boolean reachable;
				
				try {
					// Only whether the lookup succeeds matters; the returned stub is discarded,
					// and any exception counts as unreachable.
					Naming.lookup(url);
					
					reachable = true;
				} catch (Exception e) {
					//The server could not be reached.
					reachable = false;
				}	
				final boolean up = reachable;
				
				// The node's state and the model notification are changed on the event thread, not
				// on this polling thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						boolean old=stn.online();
						stn.setOnline(up);
						// While a server is up, its processed flag is cleared on every poll, so
						// ManagementTreeModel.getChildrenOfNode queries it again if the node has
						// no children.
						if (up)
							stn.setProcessed(false);
						
						// The XOR is true only when the status flipped, so the model is notified only on a
						// change. This runs on the event thread.
						if(old^stn.online())
							manager.getManagmentModel().nodeStructureChanged(stn);
					}
				});
			}
			try {
				// Pauses one second between polls; an interruption is swallowed and polling goes
				// on.
				Thread.sleep(1000);
			} catch (Exception e) {}
		}
	}
}
