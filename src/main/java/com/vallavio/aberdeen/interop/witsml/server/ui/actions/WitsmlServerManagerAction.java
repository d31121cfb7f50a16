/*
 * Base class for the manager's tree actions: each one holds the manager and listens for tree
 * selection changes. valueChanged passes the newly selected node to updateState, which subclasses
 * override to enable or disable themselves and adjust their labels. The default updateState does
 * nothing.
 */
package com.vallavio.aberdeen.interop.witsml.server.ui.actions;

import com.vallavio.aberdeen.interop.witsml.server.ui.WitsmlServerManager;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class WitsmlServerManagerAction extends AbstractAction implements TreeSelectionListener {

    private static final long serialVersionUID = -1748539760614175467L;
    protected WitsmlServerManager manager;

    public WitsmlServerManagerAction(WitsmlServerManager manager,Icon icon) {
        // A null name leaves Action.NAME unset, so controls built from the action show only the
        // icon until a subclass puts text.
        super(null, icon);
        this.manager = manager;
    }
    
    public void valueChanged(TreeSelectionEvent e) {
        try {
            // A last path component that is not a DefaultMutableTreeNode raises
            // ClassCastException; it is printed and the action's state stays as it was.
            updateState((DefaultMutableTreeNode)e.getPath().getLastPathComponent());
        }
        catch (Exception e1) {
        	e1.printStackTrace();
        }
    }
    
    protected void updateState(DefaultMutableTreeNode mutableTreeNode) {
    }
}
