package com.vallavio.aberdeen.util.swing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Abstraction which implements {@link TreeModel} but is not limited
 * to one underlying data source for its rendered tree.  
 * 
 * In order to work successfully together, subModels should 
 * be subclasses of {@link CompositeChildTreeModel}
 * 
 * The order sub-{@link TreeModel}s will be accessed in is undefined.
 */
public class CompositeTreeModel extends DefaultTreeModel implements TreeModelListener {
	/**
	 * Both maps link each sub-model to its root node, and rootToModel is the lock that guards both
	 * of them.
	 */
	private static final long serialVersionUID = -3517081197220670782L;
	private CompositeChildTreeModel rootModel = null;
	protected HashMap rootToModel = new HashMap();
	protected HashMap modelToRoot = new HashMap();
	public CompositeTreeModel() {
		// Passes a null root to the superclass because getRoot is overridden to come from
		// rootModel.
		super(null, true);
	}
	public CompositeTreeModel(CompositeChildTreeModel root) {
		super(null, true);
		setRootModel(root);
	}
	public CompositeChildTreeModel getRootModel() {
		return rootModel;
	}
	/**
	 * The old root model is unregistered first. root must not be null, since its root node is
	 * read.
	 */
	public void setRootModel(CompositeChildTreeModel root) {
		if (rootModel != null) {
			removeSubModel(rootModel);
			rootModel = null;
		}
		addSubModel(root);		
		rootModel = root;
		nodeStructureChanged((TreeNode)rootModel.getRoot());
	}
	
	/**
	 * The child's own contains check ends the call back from addToCompositeTreeModel.
	 */
	public void addSubModel(CompositeChildTreeModel submodel) {
		synchronized(rootToModel) {
			Object r = submodel.getRoot();
			rootToModel.put(r, submodel);
			modelToRoot.put(submodel, r);
			submodel.addTreeModelListener(this);
			submodel.addToCompositeTreeModel(this);
		}
	}
	
	public void removeSubModel(CompositeChildTreeModel submodel) {
		synchronized(rootToModel) {
			//Must use old root to be able to find entry in map.
			Object r = modelToRoot.get(submodel);
			modelToRoot.remove(submodel);
			if (r != null)
				rootToModel.remove(r);
			submodel.removeTreeModelListener(this);
			submodel.removeFromCompositeTreeModel(this);
		}
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.TreeModelListener#treeNodesChanged(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesChanged(TreeModelEvent e) {
		// Sub-model events are refired from this model against the same shared nodes.
		nodesChanged((TreeNode)e.getTreePath().getLastPathComponent(), e.getChildIndices());
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeModelListener#treeNodesInserted(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesInserted(TreeModelEvent e) {
		nodesWereInserted((TreeNode)e.getTreePath().getLastPathComponent(), e.getChildIndices());
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeModelListener#treeNodesRemoved(javax.swing.event.TreeModelEvent)
	 */
	public void treeNodesRemoved(TreeModelEvent e) {
		nodesWereRemoved((TreeNode)e.getTreePath().getLastPathComponent(), e.getChildIndices(), e.getChildren());
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeModelListener#treeStructureChanged(javax.swing.event.TreeModelEvent)
	 */
	public void treeStructureChanged(TreeModelEvent e) {
		//If this is a root being added / removed
		if (e.getTreePath().getPathCount() == 1) {
			TreeModel source = (TreeModel)e.getSource();
			Object newRoot = source.getRoot();
			synchronized(rootToModel) {
				Object r = modelToRoot.get(source);
				if (r != null)
					rootToModel.remove(r);
				rootToModel.put(newRoot, source);
				modelToRoot.put(source, newRoot);
			}
		}
		nodeStructureChanged((TreeNode)e.getTreePath().getLastPathComponent());
	}
	/* (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeModel#getChildCount(java.lang.Object)
	 */
	public int getChildCount(Object parent) {
		//Check to make sure that the correct model is asked
		TreeNode lastPath = (TreeNode)parent;
		TreeModel tm = null;
		synchronized(rootToModel) {
			while(lastPath != null && tm == null) {
				tm = (TreeModel)rootToModel.get(lastPath);
				lastPath = lastPath.getParent();
			}
		}
		if (tm == null)
			return 0;
		return tm.getChildCount(parent);
	}
	public Object getRoot() {
		if (rootModel == null)
			return null;
		return rootModel.getRoot();
	}
	
	/**
	 * A snapshot of every sub-model except the root model. Iteration order is undefined.
	 */
	public Iterator getSubModelIterator() {
		synchronized(rootToModel) {
			HashSet ret = new HashSet(modelToRoot.keySet());
			if (rootModel != null)
				ret.remove(rootModel);
			return ret.iterator();
		}
	}
	
	/**
	 * Same upward walk as getChildCount, so the nearest sub-model root wins. It returns null when
	 * none matches.
	 */
	public TreeModel getModelForNode(TreeNode node) {
		TreeModel tm = null;
		synchronized(rootToModel) {
			while(node != null && tm == null) {
				tm = (TreeModel)rootToModel.get(node);
				node = node.getParent();
			}
		}
		return tm;
	}
}
