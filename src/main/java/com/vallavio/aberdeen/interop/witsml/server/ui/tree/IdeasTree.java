/*
 * Shows a right-click menu on the IDEAS server tree, choosing the menu by the node under the
 * pointer. Each mouse handler that sees a popup trigger passes the point to createPopup, which
 * builds both menus once through createPopups. It then picks the add menu for the parentless root
 * node or the edit and remove menu for an IdeasRootNode, and shows nothing for any other node.
 * Both menus are kept in fields and reused on later clicks, and their actions are bound to this
 * tree instance.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.tree;

import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.action.AddSubscriberAction;
import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.action.EditSubscriberAction;
import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.action.RemoveSubscriberAction;
import com.vallavio.aberdeen.interop.WITSMLSubscription.ui.trees.PopupUtilities;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasRootNode;
import com.vallavio.aberdeen.interop.model.InteropThreadedTreeModel;
import com.vallavio.aberdeen.interop.model.InteropTree;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**The IDEAS server tree.**/
public final class IdeasTree extends InteropTree implements MouseListener
{
	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 984207901679912263L;

	/**The add subscriber popup menu.**/
	private JPopupMenu addPopup = null;

	/**The modify subscriber popup menu.**/
	private JPopupMenu modifyPopup = null;

	/**Constructor.
	 **/
	public IdeasTree(InteropThreadedTreeModel model) {
		super(model);
		// The tree listens to its own mouse events, so popup handling needs no outside wiring.
		addMouseListener(this);
	}

	/**@see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 **/
	public void mouseClicked(MouseEvent e) {
		// The popup trigger is checked in clicked, pressed and released alike, since which event
		// carries it differs between platforms.
		if(e.isPopupTrigger())
			createPopup(e.getPoint());
	}

	/**@see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 **/
	public void mouseEntered(MouseEvent e){}

	/**@see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 **/
	public void mouseExited(MouseEvent e){}

	/**@see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 **/
	public void mousePressed(MouseEvent e) {
		if(e.isPopupTrigger())
			createPopup(e.getPoint());
	}

	/**@see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 **/
	public void mouseReleased(MouseEvent e) {
		if(e.isPopupTrigger())
			createPopup(e.getPoint());
	}

	/**Creates popup menu items if they haven't been created.
	 **/
	private void createPopups()
	{
		// Each menu is built only on the first popup request and reused afterwards.
		if(addPopup == null)
		{
			addPopup = new JPopupMenu();
			addPopup.add(new JMenuItem(new AddSubscriberAction("Add IDEAS Server",RepositoryType.IDEAS)
			{
				/**
				 * The serial version UID.
				 */
				private static final long serialVersionUID = 3247523582911785104L;

				/**Retrieves the source tree from the action event.
				 */
				public JTree getTree(ActionEvent event) {
					// Ignores the event and hands back this tree as the action's tree.
					return IdeasTree.this;
				}
			}));
		}
		if(modifyPopup == null)
		{
			modifyPopup = new JPopupMenu();
			modifyPopup.add(new JMenuItem(new EditSubscriberAction("Edit IDEAS Server")
			{
				/**
				 * The serial version UID.
				 */
				private static final long serialVersionUID = -864370841024930469L;

				// Returns this tree whatever component is passed in.
				public JTree getTree(Component c) {
					return IdeasTree.this;
				}		
			}));
			
			modifyPopup.add(new JMenuItem(new RemoveSubscriberAction("Remove IDEAS Server")
			{
				/**
				 * The serial version UID.
				 */
				private static final long serialVersionUID = 6574430367348233284L;

				// Returns this tree whatever component is passed in.
				public JTree getTree(Component c) {
					return IdeasTree.this;
				}
			}));
		}
	}

	/**Creates and displays the popup menu item.
	 * @param p the mouse coordinates.
	 */
	private void createPopup(Point p)
	{
		createPopups();
		
		//Find the node under the mouse.
		TreePath _path = this.getPathForLocation(p.x,p.y);
		DefaultMutableTreeNode _node = null;
		if(_path!=null)
			_node = (DefaultMutableTreeNode)_path.getLastPathComponent();
		
		// A click on empty space gives no path and so no node, and no menu is shown.
		if(_node==null) return;
		
		JPopupMenu _popup = null;
		
		// The root check comes first, so a parentless node always gets the add menu; any node that
		// is neither root nor IdeasRootNode leaves _popup null.
		if(_node.getParent()==null) _popup=addPopup;
		else if(_node instanceof IdeasRootNode) _popup = modifyPopup;
		
		if(_popup!=null)
		{
			// Moves the selection to the clicked node unless it is already the last selected one,
			// so the selection matches the node the menu opened on.
			if(!_node.equals(getLastSelectedPathComponent())) 
				setSelectionPath(_path);
		
			// The menu is shown at the point PopupUtilities derives from the click point, the
			// menu's preferred size and this tree, not at the raw click point.
			Point suitable = PopupUtilities.getSuitableLocation(p,_popup.getPreferredSize(),this);
			_popup.show(this,suitable.x,suitable.y);
		}
	}
}
