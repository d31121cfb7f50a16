/*
 * Describes one node of a tree of metadata nodes, each holding a part name, a group label, a
 * method name string, a flag for whether children are allowed and one of the grouping-rule
 * constants. Trees are built top-down: a constructor given a parent appends the new node to that
 * parent's children, and addChild does the same afterwards. Callers walk the tree through
 * getChildren, which returns the live child list.
 */
package com.vallavio.aberdeen.interop.witsml.selector;

import com.vallavio.aberdeen.interop.TreeNodeMetaData;

import java.util.Collection;
import java.util.Vector;

public class WitsmlTreeMetaData implements TreeNodeMetaData, Comparable {
	public static final int GROUP_UNKNOWN = 0;
	public static final int GROUP_SINGLE_NODE_SINGLE_OBJECT = 1;
	public static final int GROUP_SINGLE_NODE_MULTIPLE_OBJECT = 2;
	/**
	 * Grouping rules run from 0 to 3; a node built without a rule keeps GROUP_UNKNOWN.
	 */
	public static final int GROUP_MULTIPLE_NODE_MULTIPLE_OBJECT = 3;

	WitsmlTreeMetaData childNode = null;
	/**
	 * Raw Vector holding child nodes; getChildren returns this same object, so anything added
	 * through it changes this node.
	 */
	Vector children = new Vector();
	String partName = "";
	String groupLabel = "";
	String createNodesMethod = "";
	boolean allowsChildren = false;
	int groupingRule = GROUP_UNKNOWN; // default is unknown

	public WitsmlTreeMetaData() {

	}

	public WitsmlTreeMetaData(String partName) {
		this.partName = partName;
	}

	public WitsmlTreeMetaData(String partName, String groupLabel,
			String createNodesMethod, WitsmlTreeMetaData parentNode,
			boolean allow_children) {
		this.partName = partName;
		this.groupLabel = groupLabel;
		this.allowsChildren = allow_children;
		this.createNodesMethod = createNodesMethod;
		// Registers the node with its parent as it is built, so each construction adds one new
		// entry; nothing checks for duplicates or records the parent here.
		if (parentNode != null)
			parentNode.getChildren().add(this);
	}

	public WitsmlTreeMetaData(String partName, String groupLabel,
			String createNodesMethod, WitsmlTreeMetaData parentNode,
			boolean allow_children, int group_rule) {
		this.partName = partName;
		this.groupLabel = groupLabel;
		this.allowsChildren = allow_children;
		this.groupingRule = group_rule;
		this.createNodesMethod = createNodesMethod;
		if (parentNode != null)
			parentNode.getChildren().add(this);
	}

	/**
	 * Gets the Collection of child <code>TreeNodeMetaData</code> objects for
	 * this wrapper.
	 * 
	 * @return Collection of child <code>TreeNodeMetaData</code> objects
	 */
	public Collection getChildren() {
		return children;
	}

	@Override
	public int compareTo(Object o) {
		// all instances are treated as equal in ordering
		return 0;
	}

	public String getGroupLabel() {
		return groupLabel;
	}

	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public String getCreateNodesMethod() {
		return createNodesMethod;
	}

	public void setCreateNodesMethod(String createNodesMethod) {
		this.createNodesMethod = createNodesMethod;
	}

	public boolean allowsChildren() {
		return allowsChildren;
	}

	public void setAllowsChildren(boolean allowsChildren) {
		this.allowsChildren = allowsChildren;
	}

	public int getGroupingRule() {
		return groupingRule;
	}

	public void setGroupingRule(int groupingRule) {
		this.groupingRule = groupingRule;
	}

	/**
	 * Null children are silently skipped; the same child can be added twice, and the child is not
	 * told who its parent is.
	 */
	public void addChild(WitsmlTreeMetaData child) {
		if (child != null)
			children.add(child);
	}
}
