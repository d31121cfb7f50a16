package com.vallavio.aberdeen.interop.ideas.sdk.providers.embed;

import java.util.Vector;

/**
 * Tree node for one class; children are linked only through addChild, and parentId is stored but
 * not used here.
 */
public class ClassInfo {
	private final int classId;
	private int parentId;
	private final String className;
	private Vector children;
	public ClassInfo(int classId, int parentId, String className){
		this.classId=classId;
		this.parentId=parentId;
		this.className=className;
	}
	public void addChild(ClassInfo child) {
		if ( children == null ) {
			children = new Vector();
		}
		children.add(child);
	}
	/**
	 * Returns the children.
	 * @return Vector
	 */
	public final Vector getChildren() {
		// Null until the first addChild call, so a class with no children returns null, not an
		// empty Vector.
		return children;
	}

	/**
	 * Returns the classId.
	 * @return int
	 */
	public final int getClassId() {
		return classId;
	}

	/**
	 * Returns the className.
	 * @return String
	 */
	public final String getClassName() {
		return className;
	}

	/**
	 * Returns the parentId.
	 * @return int
	 */
	public final int getParentId() {
		return parentId;
	}

}
