package com.vallavio.aberdeen.util.swing;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * A replacement for the {@link DefaultTreeModel} that provides extra
 * functionality to make it work in the context of a 
 * {@link CompositeTreeModel}.<br/><br/>
 * 
 * {@link DefaultTreeModel}s do not work optimally for this purpose as
 * there is no one model that can appropriately generate all the needed
 * data structure events to make the {@link CompositeTreeModel} 
 * work well for display purposes. 
 */
public class CompositeChildTreeModel extends DefaultTreeModel {
	private static final long serialVersionUID = 7580814258455272223L;
	/**
	 * Null until the first composite is added, then a synchronized collection.
	 */
	protected Collection composites = null;
	public CompositeChildTreeModel(TreeNode root) {
		super(root);
	}
	public CompositeChildTreeModel(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
	}
	
	public CompositeChildTreeModel(TreeNode root, CompositeTreeModel composite) {
		super(root);
		addToCompositeTreeModel(composite);
	}
	public CompositeChildTreeModel(TreeNode root, boolean asksAllowsChildren, CompositeTreeModel composite) {
		super(root, asksAllowsChildren);
		addToCompositeTreeModel(composite);
	}
	/**
	 * Registration is two-way. The composite is recorded before comp.addSubModel calls back here,
	 * and the contains check then ends the round trip.
	 */
	public void addToCompositeTreeModel(CompositeTreeModel comp) {
		if (comp != null) {
			// Locks on this so the collection is created only once.
			synchronized(this) {
				if (composites == null)
					composites = Collections.synchronizedCollection(new Vector(1));
			}
			synchronized(composites) {
				if (!composites.contains(comp)) {
					composites.add(comp);
					comp.addSubModel(this);
				}
			}
		}
	}
	
	/**
	 * Mirrors addToCompositeTreeModel: the composite is removed before comp.removeSubModel calls
	 * back.
	 */
	public void removeFromCompositeTreeModel(CompositeTreeModel comp) {
		if (comp != null && composites != null) {
			synchronized(composites) {
				if (composites.contains(comp)) {
					composites.remove(comp);
					comp.removeSubModel(this);
				}
			}
		}
	}
	
	/**
	 * Returns a copy, so callers can iterate while composites change. It is empty when none is
	 * registered.
	 */
	public Iterator getCompositeTreeModelIterator() {
		if (composites == null)
			return Collections.EMPTY_LIST.iterator();
		return new Vector(composites).iterator();
	}
}
