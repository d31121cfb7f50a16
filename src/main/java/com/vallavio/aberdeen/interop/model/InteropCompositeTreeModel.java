package com.vallavio.aberdeen.interop.model;

import com.vallavio.aberdeen.util.swing.CompositeChildTreeModel;
import com.vallavio.aberdeen.util.swing.CompositeTreeModel;

import java.util.Iterator;

import javax.swing.tree.TreeNode;

/**
 * This class extends CompositeTreeModel but uses InteropThreadedTreeModels for each of the
 * contained CompositeChildTreeModels. This allows InteropThreadedTrees to invoke the
 * <code>expandNode</code> method which is passed on the the relevant CompositeChild
 */
public class InteropCompositeTreeModel extends CompositeTreeModel implements InteropThreadedTreeModel
{

	private static final long serialVersionUID = 8704197207035072479L;

	/**
     * Construct an InteropCompositeTreeModel
     */
    public InteropCompositeTreeModel()
    {
        super();
    }

    /**
     * Construct an InteropCompositeTreeModel
     *
     * @param ctm
     */
    public InteropCompositeTreeModel(CompositeChildTreeModel ctm)
    {
        super(ctm);
    }

	/**
	 * Finds the child model owning the node (or its nearest ancestor) and forwards the expansion to it.
	 */
	public void expandNode(Object object) {

		CompositeChildTreeModel ctm = null;
		// The object must be a TreeNode. Any other cell object throws ClassCastException.
		TreeNode  node = (TreeNode)object;
		// The same lock guards rootToModel in the listener methods, so the map cannot change
		// during the walk.
		synchronized (rootToModel)
		{
			// This walks up from the node until one of its ancestors is a registered child root.
			// For example, a grandchild of a child model's root is matched on the third step.
			while (node != null && ctm == null)
			{
				ctm = (CompositeChildTreeModel)rootToModel.get(node);
				node = node.getParent();
			}
		}
		// Forwarding happens outside the lock. Nodes under no registered root, or owned by a model
		// that is not threaded, are ignored.
		if (ctm != null && ctm instanceof InteropThreadedTreeModel)
			((InteropThreadedTreeModel)ctm).expandNode(object);
	}

	/**
	 * Adds the listener to every contained InteropThreadedTreeModel.
	 */
	public void addInteropThreadedTreeModelListener(
			InteropThreadedTreeModelListener l) {

		synchronized (rootToModel)
		{
			// Only models registered at this moment receive the listener. Models added later do
			// not get it.
			Iterator iterator = rootToModel.values().iterator();
			while (iterator.hasNext())
			{
				Object obj = iterator.next();
				if (obj instanceof InteropThreadedTreeModel)
					((InteropThreadedTreeModel)obj).addInteropThreadedTreeModelListener(l);
			}
		}

	}

	/**
	 * Removes the listener from every contained InteropThreadedTreeModel.
	 */
	public void removeInteropThreadedTreeModelListener(
			InteropThreadedTreeModelListener l) {
		synchronized (rootToModel)
		{
			Iterator iterator = rootToModel.values().iterator();
			while (iterator.hasNext())
			{
				Object obj = iterator.next();
				if (obj instanceof InteropThreadedTreeModel)
					((InteropThreadedTreeModel)obj).removeInteropThreadedTreeModelListener(l);
			}
		}

	}

}
