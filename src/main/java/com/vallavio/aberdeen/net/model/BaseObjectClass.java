package com.vallavio.aberdeen.net.model;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A modelling class for kinds of objects found in Aberdeen.
 * 
 * <p>
 * User code would never create an instance of <code>BaseObjectClass</code>;
 * rather, {@link BaseObjectModel} creates them from the model definition.
 * 
 */
public class BaseObjectClass implements Comparable {
	private BaseObjectModel model;

	private BaseObjectClass parentClass;

	protected Vector childClasses = new Vector(1);

	protected HashMap attributes = new HashMap();

	protected Vector sortedAttributes;

	protected int persistentAttrCount = 0;

	protected String name;

	protected boolean isAbstract;

	protected long id;

	protected HashMap instances = new HashMap();

	protected HashMap indexes = new HashMap();

	protected int nextClientKey = 1;

	private BaseObjectClass(BaseObjectModel model, String name,
			boolean isAbstract, long id)
	{
		this.model = model;
		this.name = name;
		this.isAbstract = isAbstract;
		this.id = id;
	}

	/**
	 * Reads one "A" definition line. A parent is linked only if it is already in classesById, so
	 * parent lines must come first. Failures are printed and swallowed.
	 */
	protected static BaseObjectClass createFromModel(BaseObjectModel model,
			Map values, Map classesById) {
		BaseObjectClass cls = null;
		try {
			String name = (String) values.get("CLS");
			// Only CON=N makes the class abstract.
			boolean isAbstract = values.get("CON").equals("N");
			String parentId = (String) values.get("PNT");
			String id = (String) values.get("ID");
			long classId = Long.parseLong(id);
			cls = new BaseObjectClass(model, name, isAbstract, classId);
			BaseObjectClass parent = (BaseObjectClass) classesById.get(parentId);
			if (parent != null)
				cls.setParent(parent);
			classesById.put(id, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cls;
	}

	/**
	 * Get the model containing this class.
	 * 
	 * @return The {@link BaseObjectModel model} containing the class. Or at least,
	 *         the model from which it was <i>created</i>.
	 * @see BaseObjectModel#getBaseObjectClass(String) Get a class from an object
	 *      model
	 */
	public BaseObjectModel getModel() {
		return model;
	}

	public BaseObjectAttribute getAttribute(String sName) {
		return (BaseObjectAttribute) attributes.get(sName);
	}

	/**
	 * sortedAttributes stays null until finalizeAttributes has run.
	 */
	public int getAttributeCount() {
		return sortedAttributes.size();
	}

	public BaseObjectAttribute getAttributeAt(int i) {
		return (BaseObjectAttribute) sortedAttributes.get(i);
	}

	protected void addAttribute(BaseObjectAttribute a) {
		attributes.put(a.getName(), a);
	}

	/**
	 * Inherited attributes are indexed only in their originating class, which is where
	 * finalizeAttributes creates the AttributeIndex.
	 */
	protected AttributeIndex getIndex(BaseObjectAttribute a) {
		if (a.originalOwner != this) {
			return a.originalOwner.getIndex(a.originalOwner.getAttribute(a
					.getName()));
		}
		return (AttributeIndex) indexes.get(a);
	}

	/**
	 * Call this on the root classes after all attributes are added; it recurses into the children
	 * afterwards. Reciprocals are resolved for this class's own attributes before the inherited
	 * ones are merged in. An own attribute with the same name shadows the inherited one.
	 * persistentAttrCount is only ever incremented, so this should run once per class.
	 */
	protected void finalizeAttributes() {
		for (Iterator i = attributes.values().iterator(); i.hasNext();) {
			BaseObjectAttribute a = (BaseObjectAttribute) i.next();
			if (a.recipClass != 0) {
				a.rrecipClass = model.getBaseObjectClass(a.recipClass);
				a.rrecipAttr = a.rrecipClass.getAttribute(a.recipAttr);
			}
		}

		BaseObjectClass p = parentClass;
		while (p != null) {
			for (Iterator i = p.attributes.values().iterator(); i.hasNext();) {
				BaseObjectAttribute a = (BaseObjectAttribute) i.next();
				if (!attributes.containsKey(a.getName())) {
					attributes.put(a.getName(), a);
				}
			}
			p = p.parentClass;
		}

		sortedAttributes = new Vector(attributes.size());
		TreeSet set = new TreeSet();
		set.addAll(attributes.values());
		int index = 0;
		for (Iterator i = set.iterator(); i.hasNext(); index++) {
			BaseObjectAttribute a = ((BaseObjectAttribute) i.next());
			a.setIndex(this, index);
			sortedAttributes.add(a);
			if (a.originalOwner == this && a.owner == this
					&& a.type == Vector.class) {
				indexes.put(a, new AttributeIndex(a));
			}
			if (a.persistence == BaseObjectAttribute.PERSISTENCE_STORED) {
				persistentAttrCount++;
			}
		}

		childClasses.trimToSize();
		for (Iterator i = childClasses.iterator(); i.hasNext();) {
			((BaseObjectClass) i.next()).finalizeAttributes();
		}
	}

	public BaseObjectClass getParent() {
		return parentClass;
	}

	protected void setParent(BaseObjectClass parentClass) {
		this.parentClass = parentClass;
		this.parentClass.childClasses.add(this);
	}

	public int getChildClassCount() {
		return childClasses.size();
	}

	public BaseObjectClass getChildClassAt(int i) {
		return (BaseObjectClass) childClasses.get(i);
	}

	public Collection getChildClasses() {
		return Collections.unmodifiableList(childClasses);
	}

	public Collection getAllChildClasses() {
		Vector x = new Vector(childClasses);
		for (int i = 0; i < childClasses.size(); i++) {
			x.addAll(((BaseObjectClass) childClasses.get(i))
					.getAllChildClasses());
		}
		return x;
	}

	/**
	 * The name of the class.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Whether or not the class is abstract, and can't be instantiated.
	 * 
	 * If <a href="#isAbstract()"><code>isAbstract()</code></a> is
	 * <code>true</code>, then no objects of the class can be created.
	 * 
	 */
	public boolean isAbstract() {
		return isAbstract;
	}

	/**
	 * Whether or not the class can be instantiated.
	 * 
	 * This is just <code>!{@link #isAbstract()}</code>, but it looks that much
	 * nicer.
	 * 
	 */
	public boolean isConcrete() {
		return !isAbstract;
	}

	/**
	 * 
	 * Keys created in this fashion have subsystem 3.
	 * 
	 */
	public long getNextClientKey() {
		// The counter starts at 1 for each class. For example, the first call on class id 12 gives
		// Key.makeKey(3, 12, 1).
		long k = nextClientKey;
		nextClientKey++;
		return Key.makeKey(Key.SITE_CLIENT, id, k);
	}

	
	public baseObject createInstance() throws BaseObjectException {
		return createInstance(getNextClientKey());
	}

	
	public baseObject createInstance(long clientKey)
			throws BaseObjectException {
		if (isAbstract)
			throw new BaseObjectException("Class " + name
					+ " is defined as abstract, so no instances are allowed!");
		try {
			Class c = model.getBaseObjectInstanceClass(name);
			// Instance classes must declare a (BaseObjectClass, long) constructor. Every
			// reflective failure is wrapped in BaseObjectException.
			Constructor con = c.getDeclaredConstructor(new Class[] {
					BaseObjectClass.class, Long.TYPE });
			baseObject obj = (baseObject) con
					.newInstance(new Object[] { this, new Long(clientKey) });
			instances.put(new Long(obj.getUid()), obj);
			return obj;
		} catch (Exception ex) {
			throw new BaseObjectException("Unable to create BaseObject of class "
					+ name, ex);
		}
	}

	/**
	 * @throws BaseObjectException
	 *           If an error occurs instantiating a {@link baseObject} of this
	 *           class.
	 */

	public baseObject readObject(long uid, String[] values)
			throws BaseObjectException {
		// Existing instances are updated in place. The uid doubles as the client key when a new
		// instance has to be created.
		baseObject obj = getInstance(uid);
		if (obj == null)
			obj = createInstance(uid);

		Iterator i = sortedAttributes.iterator();
		// Stops at whichever runs out first, attributes or values; values[0] is never read.
		for (int index = 0; i.hasNext() && index < values.length; index++) {
			BaseObjectAttribute attr = (BaseObjectAttribute) i.next();
			if (index > 0)
				try {
					Object val = attr.readValue(values[index]);
					obj.setAttribute(attr.getName(), val);
				} catch (ParseException ex) {
					throw new BaseObjectException("Error parsing " + getName() + "."
							+ attr.getName(), ex);
				}
		}
		return obj;
	}

	/**
	 * Writes the object from an object of this class.
	 * 
	 * Converts the persistent values from a {@link baseObject} of this class
	 * into strings.
	 * 
	 * @param obj
	 *          The {@link baseObject} to write out.
	 * @return A string array containing values in the same order as the specified
	 *         class's {@link BaseObjectAttribute}s.
	 * @throws BaseObjectException
	 *           If a conversion fails.
	 * @see BaseObjectAttribute#writeValue(Object) BaseObjectAttribute.writeValue()
	 */

	public String[] writeObject(baseObject obj) throws BaseObjectException {
		// Relies on compareTo placing stored attributes first, so only they are written.
		String[] values = new String[persistentAttrCount];
		Iterator i = sortedAttributes.iterator();
		for (int index = 0; i.hasNext() && index < persistentAttrCount; index++) {
			BaseObjectAttribute attr = (BaseObjectAttribute) i.next();
			values[index] = attr.writeValue(obj.getAttribute(attr.name));
		}
		return values;
	}

	public Iterator getExtentIterator() {
		return new ExtentIterator(this);
	}

	public Iterator getInstanceIterator() {
		return instances.values().iterator();
	}

	/**
	 * The number of objects of the class in the collection. This contains only
	 * the objects that have been created or read.
	 */
	public int getInstanceCount() {
		return instances.size();
	}

	public baseObject getInstance(long uid) {
		return (baseObject) instances.get(new Long(uid));
	}

	public void removeInstance(baseObject obj) {
		obj.delete();
		instances.remove(new Long(obj.getUid()));
	}

	/**
	 * The uid must be registered; a null instance fails at obj.delete().
	 */
	public void removeInstance(long uid) {
		removeInstance(getInstance(uid));
	}

	
	public BaseObjectClass getClass(String cls)
			throws ClassNotFoundException {
		return model.getBaseObjectClass(cls);
	}

	/**
	 * Gets the ID for the class.
	 */
	public long getID() {
		return id;
	}

	public int compareTo(Object o) {
		BaseObjectClass c = (BaseObjectClass) o;
		int r = getName().compareToIgnoreCase(c.getName());
		// Ties on the case-insensitive name fall back to hashCode, so distinct classes with equal
		// names aren't merged by sorted sets.
		if (r == 0)
			r = hashCode() - o.hashCode();
		return r;
	}

	/**
	 * The class's {@link BaseObjectClass#getName() name}.
	 */
	public String toString() {
		return getName();
	}

	/**
	 * Only this class's instances and indexes are cleared, not those of its subclasses.
	 */
	protected void flushInstances() {
		instances.clear();
		for (Iterator i = indexes.values().iterator(); i.hasNext();) {
			AttributeIndex ai = (AttributeIndex) i.next();
			if (ai != null) {
				ai.flushIndex();
			}
		}
	}

	// mode 1: readable listing, mode 0: model definition line
	public void dump(PrintStream o, int mode) {
		if (mode == BaseObjectModel.DUMP_TYPE_DESCRIPTIVE) {
			o.print("Class=");
			o.print(name);
			o.print(" ID=");
			o.print(id);
			if (parentClass != null) {
				o.print("Parent=");
				o.print(parentClass.name);
				o.print(" PID=");
				o.print(parentClass.id);
			}
			o.println();
		} else if (mode == BaseObjectModel.DUMP_TYPE_PROTOCOL) {
			o.print("A CLS=");
			o.print(name);
			o.print(";PNT=");
			if (parentClass != null)
				o.print(parentClass.getID());
			o.print(";ID=");
			o.print(id);
			o.print(";CON=");
			if (isAbstract)
				o.print('N');
			else
				o.print('Y');
			o.print(';');
			o.println();
		}
		for (Iterator i = sortedAttributes.iterator(); i.hasNext();) {
			BaseObjectAttribute attr = (BaseObjectAttribute) i.next();
			attr.dump(o, this, mode);
		}
	}

	class ExtentIterator implements Iterator {
		private Iterator classIterator = null;

		private Iterator instanceIterator = null;

		/**
		 * Walks the class tree breadth-first. Children are queued before an empty class is
		 * dropped, so subclasses of empty classes are still visited. The i-- re-reads the element
		 * that shifts into the removed slot.
		 */
		public ExtentIterator(BaseObjectClass baseClass) {
			Vector classes = new Vector();
			classes.add(baseClass);
			BaseObjectClass clazz = null;
			for (int i = 0; i < classes.size(); i++) {
				clazz = (BaseObjectClass) classes.get(i);
				if (clazz.childClasses.size() > 0) {
					classes.addAll(clazz.childClasses);
				}
				if (clazz.instances.size() == 0) {
					classes.remove(i);
					i--;
				}
			}
			classIterator = classes.iterator();
		}

		public void remove() {
			throw new UnsupportedOperationException("You want it, you write it");
		}

		public boolean hasNext() {
			return instanceIterator != null && instanceIterator.hasNext()
					|| classIterator != null && classIterator.hasNext();
		}

		public Object next() {
			Object next = null;
			// Skips exhausted instance iterators until an object is found or no classes remain.
			do {
				if (instanceIterator == null) {
					if (classIterator != null && classIterator.hasNext()) {
						BaseObjectClass clazz = (BaseObjectClass) classIterator.next();
						instanceIterator = clazz.getInstanceIterator();
					} else {
						classIterator = null;
					}
				}
				if (instanceIterator != null) {
					if (instanceIterator.hasNext()) {
						next = instanceIterator.next();
					} else {
						instanceIterator = null;
					}
				}
			} while (next == null && classIterator != null);
			if (next == null)
				throw new NoSuchElementException("No more items in iteration");
			return next;
		}
	}
}
