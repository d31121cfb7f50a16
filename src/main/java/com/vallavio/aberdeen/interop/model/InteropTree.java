package com.vallavio.aberdeen.interop.model;

import com.vallavio.aberdeen.util.swing.CompositeChildTreeModel;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Implements a TreeWillExpandListener such that it forwards the call
 * to expand a node to the related InteropThreadedTreeModel
 * (which the tree should have) and then allows it to handle the
 * request. The source tree model is expected to be overridden
 * such that it provides the actual notification to expand a node.
 */
public class InteropTree extends JTree implements TreeWillExpandListener
{
	private static final long serialVersionUID = -2347354770605940807L;

	private boolean isSettingSelection = false;

	/**
	 * Constructs an InteropTree.
	 */
	public InteropTree()
	{
		super((TreeModel) null);
		// The tree listens to itself, so every expansion passes through treeWillExpand.
		this.addTreeWillExpandListener(this);
	}

	/**
	 * Constructs an InteropTree.
	 * 
	 * @param root TreeNode
	 */
	public InteropTree(TreeNode root)
	{
		// setModel takes only an InteropThreadedTreeModel, so the root is held in a composite model.
		super(new InteropCompositeTreeModel(new CompositeChildTreeModel(root)));
		this.addTreeWillExpandListener(this);
	}

	/**
	 * Constructs an InteropTree.
	 * 
	 * @param model must be an instance of InteropThreadedTreeModel
	 */
	public InteropTree(InteropThreadedTreeModel model)
	{
		// JTree's constructor routes the model through setModel, which enforces the
		// InteropThreadedTreeModel type.
		super(model);
		this.addTreeWillExpandListener(this);
	}

	/**
	 * @param event TreeExpansionEvent
	 */
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
		// Do Nothing
	}

	/**
	 * Calling this method now allows the underlying model to take in to account
	 * the current state of the system - i.e. the existing cells in the tree model
	 * prior to performing the on-line expansion. If the underlying model is
	 * performing asynchronous update via the InteropThreadedTreeModel then the
	 * node tree will not currently be up-to-date anyway, however, if on-demand
	 * expansion is used then it may (depending on which components have already
	 * been expanded.
	 * 
	 * @param event TreeExpansionEvent
	 */
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
	{
		Object object = event.getPath().getLastPathComponent();
		// While a selection is being set, JTree may expand ancestor paths to show it. Those
		// expansions are not passed to the model. The cast below relies on setModel having
		// rejected other model types.
		if (object != null && !this.isSettingSelection())
			((InteropThreadedTreeModel) this.getModel()).expandNode(object);
	}

	/**
	 * Sets the model of the tree
	 * 
	 * @param model, must be an instance of InteropThreadedTreeModel
	 */
	@Override
	public void setModel(TreeModel model)
	{
		// The check runs before super.setModel, so the tree never holds a model of another type.
		if (model != null && !(model instanceof InteropThreadedTreeModel))
			throw new ClassCastException("Only InteropThreadedTreeModel can be used by InteropTree");
		super.setModel(model);
	}

	/**
	 * Returns true if this class is in the process of setting a selection of tree paths.
	 * Its clients can use this method to determine whether changes made to the tree selection
	 * may be ones initiated internally.
	 * 
	 * @return true if this class is in the process of setting a selection of tree paths.
	 */
	public final boolean isSettingSelection() {
		return this.isSettingSelection;
	}

	/**
	 * @param isSettingSelection The isSettingSelection to set.
	 */
	public final void setSettingSelection(boolean isSettingSelection) {
		this.isSettingSelection = isSettingSelection;
	}

	/**
	 * @param path TreePath
	 */
	@Override
	public void setSelectionPath(TreePath path)
	{
		// The flag stays set only for the duration of the super call. This stops expansions
		// triggered by the selection from reaching the model.
		this.setSettingSelection(true);
		super.setSelectionPath(path);
		this.setSettingSelection(false);
	}

	/**
	 * @param paths TreePath[]
	 */
	@Override
	public void setSelectionPaths(TreePath[] paths)
	{
		// The flag is set for the same reason as in setSelectionPath, covering the selection of
		// several paths.
		this.setSettingSelection(true);
		super.setSelectionPaths(paths);
		this.setSettingSelection(false);
	}

}
