package com.vallavio.aberdeen.net.model;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class is a model of an <i>attribute</i> (field) in an object.
 * 
 * <p>
 * {@link baseObject}s are grouped into {@link BaseObjectClass classes}, and
 * the <code>BaseObjectAttribute</code> tells you, within a class, what
 * data is found in the object.
 * 
 */
public class BaseObjectAttribute implements Comparable, Cloneable {
	/**
	 * Dump modes are written and read by name through strToDumpMode and dumpModeToStr, so new
	 * constants need an entry there too.
	 */
	public static final int DUMP_NODE = 0;

	public static final int DUMP_DESCENDING = 1;

	public static final int DUMP_ASCENDING = 2;

	public static final int DUMP_ORIGINATING = 3;

	public static final int DUMP_LIST = 4;

	public static final int DUMP_BOTH = 5;

	public static final int DUMP_EXTENT = 6;

	public static final int DUMP_CLASS = 7;

	public static final int DUMP_NONE = 8;

	public static final int PERSISTENCE_STORED = 0;

	public static final int PERSISTENCE_NOT_STORED = 1;

	public static final int OPTIONALITY_NEITHER = 0;

	public static final int OPTIONALITY_OPTIONAL = 1;

	public static final int OPTIONALITY_MANDATORY = 2;

	public static final int DELETION_RULE_CASCADE = 0;

	public static final int DELETION_RULE_RESTRICT = 1;

	public static final int DELETION_RULE_ANNUL = 2;

	/**
	 * DELETION_RULE_UNKNOWN has no name in strToDeletion, so getDeletionRuleString reports it as
	 * "Unknown".
	 */
	public static final int DELETION_RULE_RUNTINE = 3;

	public static final int DELETION_RULE_UNKNOWN = 4;

	private static HashMap strToType;

	private static HashMap strToDumpMode;

	private static HashMap strToDeletion;

	private static HashMap dumpModeToStr;

	private static HashMap deletionToStr;

	public static final Long KEY_NULL = new Long(0);

	public static final Double DOUBLE_NULL = new Double(Double.NaN);

	public static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * The date value that represents null (January 1 of year 1, GMT).
	 */
	public static Date DATE_NULL;

	/**
	 * The name of the attribute.
	 */
	protected String name;

	protected Class type;

	protected String typeName;

	protected boolean isLink;

	/**
	 * Offset of the attribute in a dumped object, i.e. the order in which the
	 * attribute appears within a persisted instance of a {@link baseObject}.
	 */
	protected int offset;

	protected int dumpMode;

	protected int persistence;

	protected int optionality;

	protected int deletionRule;

	protected int recipClass;

	protected String recipAttr;

	protected BaseObjectClass rrecipClass;

	protected BaseObjectAttribute rrecipAttr;

	protected int length;

	private HashMap index = new HashMap();

	protected BaseObjectClass owner;

	protected BaseObjectClass originalOwner;

	private BaseObjectAttribute()
	{
		//null constructor
	}

	static {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone
				.getTimeZone("GMT"));
		// The month argument is zero-based, so 0 is January. readValue returns this same instance
		// for empty dates, and writeValue checks equals against it, so an empty date is written
		// back as null.
		calendar.set(1, 0, 1, 0, 0, 0);
		DATE_NULL = calendar.getTime();

		strToType = new HashMap();
		// Names mapped to null, like unlisted names, give a null type. readValue then passes the
		// raw string through, and writeValue casts the value to String.
		strToType.put("Undefined", null);
		strToType.put("Boolean", Boolean.class);
		strToType.put("DCoord", null);
		strToType.put("DStatVec", null);
		strToType.put("Date", Date.class);
		strToType.put("Double", Double.class);
		strToType.put("Enum", Integer.class);
		strToType.put("GCoord", null);
		strToType.put("Integer", Integer.class);
		// KEY and Long share Long.class, so writeValue tells them apart by typeName.
		strToType.put("KEY", Long.class);
		strToType.put("Long", Long.class);
		strToType.put("Map", String.class);
		strToType.put("UCoord", null);
		// Link and Pointer values are held as Long keys, not as object references.
		strToType.put("Link", baseObject.class);
		strToType.put("Pointer", baseObject.class);
		// Set attributes are the only ones for which finalizeAttributes builds an AttributeIndex.
		strToType.put("Set", Vector.class);
		strToType.put("String", String.class);
		strToType.put("Tag", String.class);

		strToDumpMode = new HashMap();
		strToDumpMode.put("Node", new Integer(DUMP_NODE));
		strToDumpMode.put("Descending", new Integer(DUMP_DESCENDING));
		strToDumpMode.put("Ascending", new Integer(DUMP_ASCENDING));
		strToDumpMode.put("Originating", new Integer(DUMP_ORIGINATING));
		strToDumpMode.put("List", new Integer(DUMP_LIST));
		strToDumpMode.put("Both", new Integer(DUMP_BOTH));
		strToDumpMode.put("Extent", new Integer(DUMP_EXTENT));
		strToDumpMode.put("Class", new Integer(DUMP_CLASS));
		strToDumpMode.put("None", new Integer(DUMP_NONE));

		dumpModeToStr = new HashMap();
		// The dump mode values are distinct, so inverting the map loses no entry.
		for (Iterator i = strToDumpMode.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			dumpModeToStr.put(e.getValue(), e.getKey());
		}

		strToDeletion = new HashMap();
		strToDeletion.put("Cascade", new Integer(DELETION_RULE_CASCADE));
		strToDeletion.put("Restrict", new Integer(DELETION_RULE_RESTRICT));
		strToDeletion.put("Annul", new Integer(DELETION_RULE_ANNUL));
		strToDeletion.put("Runtime", new Integer(DELETION_RULE_RUNTINE));

		deletionToStr = new HashMap();
		for (Iterator i = strToDeletion.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			deletionToStr.put(e.getValue(), e.getKey());
		}
	}

	protected BaseObjectAttribute(String name, Class type, String typeName,
			int offset, int persistence, int optionality, int deletionRule,
			int length, int recipClass, String recipAttr,
			BaseObjectClass owner, BaseObjectClass originalOwner, int dumpMode)
	{
		this.name = name;
		this.type = type;
		this.typeName = typeName;
		this.offset = offset;
		this.persistence = persistence;
		this.optionality = optionality;
		this.deletionRule = deletionRule;
		this.length = length;
		this.recipClass = recipClass;
		this.recipAttr = recipAttr;
		this.owner = owner;
		this.originalOwner = originalOwner;
		this.dumpMode = dumpMode;
	}

	/**
	 * Converts one persisted field string by type. An empty string gives the sentinel for Boolean
	 * (false), Date, Double, links and KEYs. Integer and Long have no empty case, and new Integer("")
	 * throws NumberFormatException, which is unchecked rather than ParseException.
	 */
	protected Object readValue(String value) throws ParseException {
		Object val = null;
		if (type == Boolean.class) {
			if (value.length() == 0) {
				val = Boolean.FALSE;
			} else {
				// Only the first character counts: "no" and "0" are false, while "Yes" and "2" are
				// true.
				char c = value.charAt(0);
				if (c == 'F' || c == 'f' || c == 'N' || c == 'n' || c == '0')
					val = Boolean.FALSE;
				else
					val = Boolean.TRUE;
			}
		} else if (type == Date.class) {
			if (value.length() == 0) {
				val = DATE_NULL;
			} else {
				// Expects 14 digits, from year to seconds, read in the default time zone of
				// DATE_FORMAT.
				val = DATE_FORMAT.parse(value);
			}
		} else if (type == Double.class) {
			if (value.length() == 0) {
				val = DOUBLE_NULL;
			} else {
				val = new Double(value);
			}
		} else if (type == Integer.class) {
			val = new Integer(value);
		} else if (type == Long.class) {
			if (typeName.equals("KEY")) {
				val = (value.length() == 0) ? null : new Long(Key.parseKey(value));
			} else
				val = new Long(value);
		} else if (type == baseObject.class) {
			if (value.length() == 0) {
				val = KEY_NULL;
			} else {
				val = new Long(Key.parseKey(value));
			}
		} else {
			// Strings, Tags, Maps, Sets and null-typed attributes are passed through unchanged.
			val = value;
		}
		return val;
	}

	/**
	 * Converts an attribute value to a String.
	 * 
	 * The format used depends on the attribute's type, so it doesn't quite fit
	 * into {@link BaseObjectClass#writeObject(baseObject) writeObject()}.
	 * 
	 * @param obj
	 *          The attribute value to convert.
	 * @return The String representing the value, or <code>null</code> for
	 *         empty values of some types.
	 */
	public String writeValue(Object obj) {
		// A null result stands for an empty field. False Booleans are written as null rather than
		// "F", and readValue reads empty as false.
		String val = null;

		if (type == Boolean.class) {
			Boolean b = (Boolean) obj;
			if (b != null && b.booleanValue()) {
				val = "T";
			}
		} else if (type == Date.class) {
			Date date = (Date) obj;
			if (date != null && !date.equals(DATE_NULL)) {
				val = DATE_FORMAT.format(date);
			}
		} else if (type == Double.class) {
			if (obj == null)
				val = null;
			else {
				double dbl = ((Double) obj).doubleValue();
				if (Double.isNaN(dbl))
					val = null;
				else {
					// Whole values drop the fraction: 3.0 becomes "3" and 2.5 stays "2.5". Beyond
					// the long range the cast saturates, so 1e30 fails the equality test and is
					// written as "1.0E30".
					long lval = (long) dbl;
					if (lval == dbl)
						val = Long.toString(lval);
					else
						val = Double.toString(dbl);
				}
			}
		} else if (type == Integer.class) {
			Number nbr = (Number) obj;
			// A null Integer or Long is written as "0", whereas a null Double is written as null.
			val = (nbr != null) ? Integer.toString(nbr.intValue()) : "0";
		} else if (type == Long.class) {
			if (typeName.equals("KEY")) {
				if ((Long) obj != null) {
					val = Key.toString(((Long) obj).longValue());
				} else {
					// A null KEY gives an empty string, not null.
					val = "";
				}
			} else {
				Number nbr = ((Number) obj);
				val = (nbr != null) ? Long.toString(nbr.longValue()) : "0";
			}
		} else if (type == baseObject.class) {
			// A null link and KEY_NULL are both written as an empty field.
			if (obj == null || obj.equals(KEY_NULL)) {
				val = null;
			} else {
				val = Key.toString(((Long) obj).longValue());
			}
		} else {
			val = (String) obj;
		}
		return val;
	}

	/**
	 * Builds an attribute from one "B" definition line, using the same keys dump mode 0 writes.
	 * Any failure is printed and swallowed. A failure before construction returns null, and the
	 * attribute joins its owner only if every step succeeds. Owner classes must already be in
	 * classesById.
	 */
	protected static BaseObjectAttribute createFromModel(BaseObjectModel model,
			Map values, Map classesById) {
		BaseObjectAttribute attr = null;
		try {
			String name = (String) values.get("NAM");
			String typeName = (String) values.get("TYP");
			// Only "Link" sets isLink; "Pointer" shares the type but not the flag.
			boolean isLink = typeName.equals("Link");

			Class type = (Class) strToType.get(typeName);
			int offset = Integer.parseInt((String) values.get("OFF"));
			// Only "Y" means stored; any other value, empty included, means not stored.
			int persistence = ((String) values.get("PER")).equals("Y") ? PERSISTENCE_STORED : PERSISTENCE_NOT_STORED;
			int dump = ((Integer) strToDumpMode.get(values.get("MOD")))
					.intValue();

			// Empty RCL and LEN fields mean 0, matching dump, which leaves them blank when 0. A
			// recipClass of 0 means there is no reciprocal.
			String tmp = (String) values.get("RCL");
			int recipClass = 0;
			if (tmp.length() > 0)
				recipClass = Integer.parseInt(tmp);
			String recipAttr = (String) values.get("RAT");

			int length = 0;
			tmp = (String) values.get("LEN");
			if (tmp.length() > 0)
				length = Integer.parseInt(tmp);

			// Only MAN=Y gives mandatory; anything else gives optional, never OPTIONALITY_NEITHER.
			int optionality = ((String) values.get("MAN")).equals("Y") ? OPTIONALITY_MANDATORY : OPTIONALITY_OPTIONAL;
			int deletion = DELETION_RULE_UNKNOWN;
			// An absent RUL means DELETION_RULE_UNKNOWN, as does a name missing from strToDeletion,
			// such as the "Unknown" that dump writes.
			if (values.get("RUL") != null && strToDeletion.get(values.get("RUL")) != null)
				deletion = ((Integer) strToDeletion.get(values.get("RUL")))
						.intValue();

			BaseObjectClass owner = (BaseObjectClass) classesById.get(values
					.get("ID"));
			BaseObjectClass originalOwner = (BaseObjectClass) classesById.get(values
					.get("OCL"));

			attr = new BaseObjectAttribute(name, type, typeName, offset,
					persistence, optionality, deletion, length, recipClass,
					recipAttr, owner, originalOwner, dump);
			attr.isLink = isLink;

			owner.addAttribute(attr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return attr;
	}

	/**
	 * Gets the name of the attribute.
	 */
	public String getName() {
		return name;
	}

	public Class getTypeClass() {
		return type;
	}

	/**
	 * The model's type name of the attribute, as read from the model
	 * definition.
	 */
	public String getType() {
		return typeName;
	}

	public int getOffset() {
		return offset;
	}

	public int getDumpMode() {
		return dumpMode;
	}

	/**
	 * The name of the dump mode, or "Unknown" if it has none.
	 */
	public String getDumpModeString() {
		String val = (String) dumpModeToStr.get(new Integer(dumpMode));
		if (val == null)
			return "Unknown";
		return val;
	}

	public int getPersistence() {
		return persistence;
	}

	/**
	 * Optionality of a field. Some fields are mandatory, some optional; if not,
	 * they're neither.
	 */
	public int getOptionality() {
		return optionality;
	}

	public int getDeletionRule() {
		return deletionRule;
	}

	/**
	 * The name of the deletion rule, or "Unknown" if it has none.
	 */
	public String getDeletionRuleString() {
		String val = (String) deletionToStr.get(new Integer(deletionRule));
		if (val == null)
			return "Unknown";
		return val;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Gets the class to which this attribute belongs.
	 */
	public BaseObjectClass getOwnerClass() {
		return owner;
	}

	/**
	 * Gets the class in which the attribute was originally defined.
	 */
	public BaseObjectClass getOriginatingClass() {
		return originalOwner;
	}

	public BaseObjectClass getReciprocatingClass() {
		return rrecipClass;
	}

	public BaseObjectAttribute getReciprocatingAttribute() {
		return rrecipAttr;
	}

	/**
	 * Stored attributes sort before non-stored ones, then by offset, so writeObject can take the
	 * first persistentAttrCount entries. TreeSet keeps only one of two attributes with equal
	 * persistence and offset.
	 */
	public int compareTo(Object o) {
		BaseObjectAttribute b = (BaseObjectAttribute) o;
		if (persistence == b.persistence)
			return offset - b.offset;

		if (persistence == PERSISTENCE_STORED)
			return -1;
		return 1;
	}

	public String toString() {
		return getName();
	}

	public Object clone() {
		try {
			// Object.clone is shallow, so the clone shares the per-class index map with this
			// attribute.
			return super.clone();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// mode 1: readable listing, mode 0: model definition line
	public void dump(PrintStream o, BaseObjectClass c, int mode) {
		if (mode == BaseObjectModel.DUMP_TYPE_DESCRIPTIVE) {
			o.print("Attr=");
			o.print(name);
			o.print(" IDX=");
			o.print(getIndex(c));
			o.print(" Offset=");
			o.print(offset);
			o.print(" Persist=");
			o.print(persistence == PERSISTENCE_STORED ? 'Y' : 'N');
			o.print(" OriginalOwner=");
			o.print(originalOwner.name);
			o.println();
		} else if (mode == BaseObjectModel.DUMP_TYPE_PROTOCOL) {
			o.print("B ID=");
			o.print(c.getID());
			o.print(";NAM=");
			o.print(name);
			o.print(";TYP=");
			o.print(typeName);
			o.print(";OFF=");
			o.print(offset);
			o.print(";PER=");
			o.print(persistence == PERSISTENCE_STORED ? 'Y' : 'N');
			o.print(";MOD=");
			o.print(getDumpModeString());
			o.print(";RCL=");
			if (recipClass != 0)
				o.print(recipClass);
			o.print(";RAT=");
			if (recipAttr != null)
				o.print(recipAttr);
			o.print(";LEN=");
			if (length != 0)
				o.print(length);
			o.print(";OCL=");
			o.print(originalOwner.getID());
			o.print(";MAN=");
			o.print(optionality == OPTIONALITY_MANDATORY ? 'Y' : 'N');
			o.print(";RUL=");
			o.print(getDeletionRuleString());
			o.print(';');
			o.println();
		}
	}

	/**
	 * Positions are kept per class because one inherited attribute object sits in the sorted list
	 * of every subclass. The result is -1 until finalizeAttributes has run for c.
	 */
	public int getIndex(BaseObjectClass c) {
		Integer i = (Integer) index.get(c);
		if (i == null)
			return -1;
		return i.intValue();
	}

	public void setIndex(BaseObjectClass c, int i) {
		index.put(c, new Integer(i));
	}
}
