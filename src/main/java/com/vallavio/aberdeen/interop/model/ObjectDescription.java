package com.vallavio.aberdeen.interop.model;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 
 * Describes an object type: its name, its parent and child descriptions,
 * its field descriptions and the instances of the type.
 * 
 * <P>
 * <B>Variables</B> <br>
 * String name; The name used for the object type; ObjectDescription parent; The container description or null; HashMap children; The
 * child descriptions keyed by name; LinkedHashMap fields; The field descriptions keyed by name, in order;
 * LinkedHashMap instances; The instances of this type keyed by ID;
 * 
 * <H4>See Also:</H4> <I>CLASS: FieldDescription ObjectInstance</I>
 */

public class ObjectDescription {
	// Instance variables
	private String name = null;
	private ObjectDescription parent = null;
	private HashMap children = new HashMap(); //- child descriptions by name
	private LinkedHashMap fields = new LinkedHashMap();
	private LinkedHashMap instances = new LinkedHashMap();

	// -------------------------------------------------------------------------
	// | Constructors, initialisation and typical ObjectDescription methods |
	// -------------------------------------------------------------------------
	public ObjectDescription() {
	}

	public ObjectDescription(String name) {
		setName(name);
	}

	public ObjectDescription(ObjectDescription parent) {
		setParent(parent);
	}

	public ObjectDescription(String name, ObjectDescription parent) {
		setName(name);
		setParent(parent);
	}

	public void setName(String name) {
		if (parent == null) {
			this.name = name;
			return;
		}

		// Re-key this child in the parent under the new name
		String oldName = this.name;
		parent.removeChild(this);
		this.name = name;
		try {
			parent.addChild(this);
		} catch (IllegalArgumentException e) {
			this.name = oldName;
			parent.addChild(this);
			throw e;
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Moves this description between parents; null detaches it. The old parent must still hold
	 * this child under its current name, or removeChild throws.
	 */
	public void setParent(ObjectDescription parent) {
		// Remove any reference to this object in the old parent object
		if (this.parent != null)
			this.parent.removeChild(this);

		// Store the new parent object reference and add reference to this object
		// in the new parent object
		this.parent = parent;

		if (this.parent != null)
			this.parent.addChild(this);
	}

	public ObjectDescription getParent() {
		return parent;
	}

	/**
	 * Adding the same object again does nothing. A different child with the same name throws
	 * IllegalArgumentException, because children are keyed by name.
	 */
	protected void addChild(ObjectDescription child) {
		if (children.containsValue(child))
			return;

		if (children.get(child.getName()) != null) {
			String s = "ObjectDescription " + getName()
					+ " already contains a child called " + child.getName();
			throw new IllegalArgumentException(s);
		}

		children.put(child.getName(), child);
	}

	/**
	 * Throws IllegalArgumentException when the object is not a child of this description.
	 */
	protected void removeChild(ObjectDescription child) {
		if (children.containsValue(child)) {
			children.remove(child.getName());
			return;
		}

		String s = "ObjectDescription " + getName()
				+ " does not contain the given child name " + child.getName();
		throw new IllegalArgumentException(s);
	}

	public ObjectDescription getChild(String name) {
		return (ObjectDescription) children.get(name);
	}

	// Optionally searches the descendants, depth first, when no direct child matches.
	public ObjectDescription getChild(String name, boolean searchOnwards) {
		ObjectDescription child = getChild(name);
		if (child == null && searchOnwards) {
			// Stops at the first match. Siblings are visited in HashMap order, so when several
			// branches hold the same name, which one is found is not fixed.
			for (Iterator it = getChildIterator(); child == null
					&& it.hasNext(); child = ((ObjectDescription) it.next())
					.getChild(name, searchOnwards))
				;
		}
		return child;
	}

	public int getChildCount() {
		return children.size();
	}

	public Iterator getChildIterator() {
		return children.values().iterator();
	}

	// --------------------------------------
	// | FieldDescription methods |
	// --------------------------------------

	public void addFieldDescription(FieldDescription fd) {
		if (fields.get(fd.getName()) != null) {
			String s = "ObjectDescription "
					+ getName()
					+ " already contains a field called " + fd.getName();
			throw new IllegalArgumentException(s);
		}

		// A field can belong to only one description and must be removed from its owner first.
		if (fd.getOwner() != null) {
			String s = "FieldDescription " + fd.getName()
					+ " is part of ObjectDescription "
					+ fd.getOwner().getName();
			throw new IllegalArgumentException(s);
		}

		// Metadata is frozen while any instance exists, for removing as well as adding.
		if (instances.size() > 0) {
			String s = "Cannot update the metadata when "
					+ "there are instances using the information";
			throw new UnsupportedOperationException(s);
		}

		fd.setOwner(this);
		// Indices are 0-based positions in insertion order, so the third field added gets index 2.
		fd.setIndex(fields.size());
		fields.put(fd.getName(), fd);
	}

	public void removeFieldDescription(FieldDescription fd) {
		if (!fields.containsValue(fd)) {
			String s = "ObjectDescription " + getName()
					+ " does not contain the specified field " + fd.getName();
			throw new IllegalArgumentException(s);
		}

		if (instances.size() > 0) {
			String s = "Cannot update the metadata when "
					+ "there are instances using the information";
			throw new UnsupportedOperationException(s);
		}

		// Keep track of the removed index
		int removedIndex = fd.getIndex();
		fd.setIndex(-1);
		fd.setOwner(null);
		fields.remove(fd.getName());

		// Decrement the indices higher than removed index by one
		for (Iterator it = fields.values().iterator(); it.hasNext();) {
			FieldDescription cfd = (FieldDescription) it.next();
			int cindex = cfd.getIndex();
			if (cindex > removedIndex)
				cfd.setIndex(cindex - 1);
		}
	}

	public FieldDescription getFieldDescription(String name) {
		return (FieldDescription) fields.get(name);
	}

	public int getFieldDescriptionCount() {
		return fields.size();
	}

	public Iterator getFieldDescriptionIterator() {
		return fields.values().iterator();
	}

	// ----------------------------------------------------------------
	// | ObjectInstance methods |
	// ----------------------------------------------------------------

	public int getInstanceCount() {
		return instances.size();
	}

	public Iterator getInstanceIterator() {
		return instances.values().iterator();
	}

	public void addInstance(ObjectInstance instance) {
		try {
			// Keyed by ID, so an instance whose ID is already present replaces the earlier one.
			instances.put(instance.getID(), instance);
		} catch (Exception e) {
			// Bail out if anything goes wrong
			e.printStackTrace();
			throw new IllegalArgumentException("Cannot add instance to ObjectDescription "
					+ getName() + ": " + e);
		}
	}

	public ObjectInstance getInstance(String ID) {
		return (ObjectInstance) instances.get(ID);
	}

	public void removeInstance(ObjectInstance instance) {
		// Removal is by ID, so it drops whichever instance is stored under that ID.
		instances.remove(instance.getID());
	}

	// ----------------------------------------------------
	// | Miscellaneous ObjectDescription Methods |
	// ----------------------------------------------------

	public void dump(PrintStream out, int indent) {
		// One tab per level. Fields, then children, are printed one level deeper.
		for (int i = 0; i < indent; i++)
			out.print("\t");
		out.print("ObjectDescription Name='" + name + "'");
		if (parent != null)
			out.println(" Parent='" + parent.getName() + "'");
		else
			out.println();

		for (Iterator itFieldDescription = getFieldDescriptionIterator(); itFieldDescription
				.hasNext();)
			((FieldDescription) itFieldDescription.next()).dump(out,
					indent + 1);

		for (Iterator itObjectDescription = getChildIterator(); itObjectDescription
				.hasNext();)
			((ObjectDescription) itObjectDescription.next())
					.dump(out, indent + 1);
	}
}
