/*
 * Describes one attribute (column) of a CompassObjectDescription: its owner, position, name,
 * java.sql.Types code, primary-key and nullability flags, and storage size. Three static maps are
 * built when the class loads. Two of them translate between type codes and their upper-case names
 * in both directions, and the third gives each code a per-type null value. getTypeName,
 * setTypeName and getTypeNullValue read these maps, so a code missing from them yields null from
 * the getters, and an unknown name makes setTypeName fall back to Types.NULL.
 * CompassFileRepository uses the type code to parse and format field values, and it uses the null
 * value to decide when a number is written as its null marker.
 */
package com.vallavio.aberdeen.interop.compass;

import java.util.Date;
import java.util.HashMap;

/**
 * Description of an attribute which may be found for instances of CompassObject
 */
public class AttributeDescription
{
    /**
     * Reference to object that this attribute is a part of .
     */
    private CompassObjectDescription owner = null;

    /**
     * Ordinance of the attribute.
     */
    private int index = 0;

    /**
     * Name of the attribute
     */
    private String name = null;

    /**
     * Type of the attribute as defined in SQL Standard.
     */
    private int type = java.sql.Types.NULL;

    /**
     * Whether this attribute is a primary key or not.
     */
    private boolean primary = false;

    /**
     * Allows a NULL object to be inserted...
     */
    private boolean allowNull = true;

    /**
     * Maximum storage that can be used for this type.
     */
    private int size = 0;

    /**
     * Maps the attribute type to a string name which represents its class type
     */
    private static HashMap typeToNameLookup = new HashMap();

    /**
     * Static initialize of typeName Lookups
     */
   static
   {
        // Keys are boxed type codes, so lookups must box the int the same way, as getTypeName does
        // with new Integer(type); Integer.equals compares values, so any Integer holding the same
        // code finds the entry.
        typeToNameLookup.put(new Integer(java.sql.Types.ARRAY),         "ARRAY");
        typeToNameLookup.put(new Integer(java.sql.Types.BIGINT),        "BIGINT");
        typeToNameLookup.put(new Integer(java.sql.Types.BINARY),        "BINARY");
        typeToNameLookup.put(new Integer(java.sql.Types.BIT),           "BIT");
        typeToNameLookup.put(new Integer(java.sql.Types.BLOB),          "BLOB");
        typeToNameLookup.put(new Integer(java.sql.Types.CHAR),          "CHAR");
        typeToNameLookup.put(new Integer(java.sql.Types.CLOB),          "CLOB");
        typeToNameLookup.put(new Integer(java.sql.Types.DATE),          "DATE");
        typeToNameLookup.put(new Integer(java.sql.Types.DECIMAL),       "DECIMAL");
        typeToNameLookup.put(new Integer(java.sql.Types.DISTINCT),      "DISTINCT");
        typeToNameLookup.put(new Integer(java.sql.Types.DOUBLE),        "DOUBLE");
        typeToNameLookup.put(new Integer(java.sql.Types.FLOAT),         "FLOAT");
        typeToNameLookup.put(new Integer(java.sql.Types.INTEGER),       "INTEGER");
        typeToNameLookup.put(new Integer(java.sql.Types.JAVA_OBJECT),   "JAVA_OBJECT");
        typeToNameLookup.put(new Integer(java.sql.Types.LONGVARBINARY), "LONGVARBINARY");
        typeToNameLookup.put(new Integer(java.sql.Types.LONGVARCHAR),   "LONGVARCHAR");
        typeToNameLookup.put(new Integer(java.sql.Types.NULL),          "NULL");
        typeToNameLookup.put(new Integer(java.sql.Types.NUMERIC),       "NUMERIC");
        typeToNameLookup.put(new Integer(java.sql.Types.OTHER),         "OTHER");
        typeToNameLookup.put(new Integer(java.sql.Types.REAL),          "REAL");
        typeToNameLookup.put(new Integer(java.sql.Types.REF),           "REF");
        typeToNameLookup.put(new Integer(java.sql.Types.SMALLINT),      "SMALLINT");
        typeToNameLookup.put(new Integer(java.sql.Types.STRUCT),        "STRUCT");
        typeToNameLookup.put(new Integer(java.sql.Types.TIME),          "TIME");
        typeToNameLookup.put(new Integer(java.sql.Types.TIMESTAMP),     "TIMESTAMP");
        typeToNameLookup.put(new Integer(java.sql.Types.TINYINT),       "TINYINT");
        typeToNameLookup.put(new Integer(java.sql.Types.VARBINARY),     "VARBINARY");
        typeToNameLookup.put(new Integer(java.sql.Types.VARCHAR),       "VARCHAR");
   }

    /**
     * Maps a string type name back to the attribute type
     */
    private static HashMap nameToTypeLookup = new HashMap();

    /**
     * Static initialize of typeName Lookups
     */
   static
   {
        // Holds the same 28 names and codes as typeToNameLookup with key and value swapped; keys
        // are case-sensitive, so "varchar" finds no entry.
        nameToTypeLookup.put("ARRAY",         new Integer(java.sql.Types.ARRAY));
        nameToTypeLookup.put("BIGINT",        new Integer(java.sql.Types.BIGINT));
        nameToTypeLookup.put("BINARY",        new Integer(java.sql.Types.BINARY));
        nameToTypeLookup.put("BIT",           new Integer(java.sql.Types.BIT));
        nameToTypeLookup.put("BLOB",          new Integer(java.sql.Types.BLOB));
        nameToTypeLookup.put("CHAR",          new Integer(java.sql.Types.CHAR));
        nameToTypeLookup.put("CLOB",          new Integer(java.sql.Types.CLOB));
        nameToTypeLookup.put("DATE",          new Integer(java.sql.Types.DATE));
        nameToTypeLookup.put("DECIMAL",       new Integer(java.sql.Types.DECIMAL));
        nameToTypeLookup.put("DISTINCT",      new Integer(java.sql.Types.DISTINCT));
        nameToTypeLookup.put("DOUBLE",        new Integer(java.sql.Types.DOUBLE));
        nameToTypeLookup.put("FLOAT",         new Integer(java.sql.Types.FLOAT));
        nameToTypeLookup.put("INTEGER",       new Integer(java.sql.Types.INTEGER));
        nameToTypeLookup.put("JAVA_OBJECT",   new Integer(java.sql.Types.JAVA_OBJECT));
        nameToTypeLookup.put("LONGVARBINARY", new Integer(java.sql.Types.LONGVARBINARY));
        nameToTypeLookup.put("LONGVARCHAR",   new Integer(java.sql.Types.LONGVARCHAR));
        nameToTypeLookup.put("NULL",          new Integer(java.sql.Types.NULL));
        nameToTypeLookup.put("NUMERIC",       new Integer(java.sql.Types.NUMERIC));
        nameToTypeLookup.put("OTHER",         new Integer(java.sql.Types.OTHER));
        nameToTypeLookup.put("REAL",          new Integer(java.sql.Types.REAL));
        nameToTypeLookup.put("REF",           new Integer(java.sql.Types.REF));
        nameToTypeLookup.put("SMALLINT",      new Integer(java.sql.Types.SMALLINT));
        nameToTypeLookup.put("STRUCT",        new Integer(java.sql.Types.STRUCT));
        nameToTypeLookup.put("TIME",          new Integer(java.sql.Types.TIME));
        nameToTypeLookup.put("TIMESTAMP",     new Integer(java.sql.Types.TIMESTAMP));
        nameToTypeLookup.put("TINYINT",       new Integer(java.sql.Types.TINYINT));
        nameToTypeLookup.put("VARBINARY",     new Integer(java.sql.Types.VARBINARY));
        nameToTypeLookup.put("VARCHAR",       new Integer(java.sql.Types.VARCHAR));
   }

    /**
     * Maps the attribute type to the value that stands in for a null value of that type
     */
   private static HashMap typeToNullLookup = new HashMap();

   /**
    * Integer types map to Long.MAX_VALUE, decimal and floating types to Double.MAX_VALUE, and
    * character types to an empty string; TIMESTAMP gets a Date and every other type maps to null.
    */
   static
   {
       typeToNullLookup.put(new Integer(java.sql.Types.ARRAY),         null);
       // saveDatafile compares with equals, and Long.equals matches only another Long, so an
       // INTEGER attribute holding new Long(Long.MAX_VALUE) is saved as the null marker while an
       // Integer value never matches.
       typeToNullLookup.put(new Integer(java.sql.Types.BIGINT),        new Long(Long.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.BINARY),        null);
       typeToNullLookup.put(new Integer(java.sql.Types.BIT),           null);
       typeToNullLookup.put(new Integer(java.sql.Types.BLOB),          null);
       // A String is not a Number, so saveDatafile never turns this empty string into the null
       // marker; it is only ever returned by getTypeNullValue.
       typeToNullLookup.put(new Integer(java.sql.Types.CHAR),          new String(""));
       typeToNullLookup.put(new Integer(java.sql.Types.CLOB),          null);
       typeToNullLookup.put(new Integer(java.sql.Types.DATE),          null);
       typeToNullLookup.put(new Integer(java.sql.Types.DECIMAL),       new Double(Double.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.DISTINCT),      null);
       typeToNullLookup.put(new Integer(java.sql.Types.DOUBLE),        new Double(Double.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.FLOAT),         new Double(Double.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.INTEGER),       new Long(Long.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.JAVA_OBJECT),   null);
       typeToNullLookup.put(new Integer(java.sql.Types.LONGVARBINARY), null);
       typeToNullLookup.put(new Integer(java.sql.Types.LONGVARCHAR),   new String(""));
       typeToNullLookup.put(new Integer(java.sql.Types.NULL),          null);
       typeToNullLookup.put(new Integer(java.sql.Types.NUMERIC),       new Double(Double.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.OTHER),         null);
       typeToNullLookup.put(new Integer(java.sql.Types.REAL),          new Double(Double.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.REF),           null);
       typeToNullLookup.put(new Integer(java.sql.Types.SMALLINT),      new Long(Long.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.STRUCT),        null);
       typeToNullLookup.put(new Integer(java.sql.Types.TIME),          null);
       // This Date is created once, during class initialisation, so every TIMESTAMP attribute gets
       // this same instance and its time is the class-load time, not the time of the call.
       typeToNullLookup.put(new Integer(java.sql.Types.TIMESTAMP),     new Date());
       typeToNullLookup.put(new Integer(java.sql.Types.TINYINT),       new Long(Long.MAX_VALUE));
       typeToNullLookup.put(new Integer(java.sql.Types.VARBINARY),     null);
       typeToNullLookup.put(new Integer(java.sql.Types.VARCHAR),       new String(""));
   }

     /**
      * Leaves type at Types.NULL, primary false, nulls allowed and size 0; index stays 0 in every
      * constructor until setIndex is called.
      */
     public AttributeDescription(CompassObjectDescription _owner, String _name)
     {
        setObjectDescription(_owner);
        setName(_name);
     }

     /**
      * Sets the type code as well, while the flags and size keep their defaults.
      */
     public AttributeDescription(CompassObjectDescription _owner, String _name, int _type)
     {
        setObjectDescription(_owner);
        setName(_name);
        setType(_type);
     }

     /**
      * Sets every field except index, which stays 0.
      */
     public AttributeDescription(CompassObjectDescription _owner, String _name, int _type, boolean _primary, boolean _null, int _size)
     {
        setObjectDescription(_owner);
        setName(_name);
        setType(_type);
        setPrimaryKey(_primary);
        setNullAllowed(_null);
        setSize(_size);
     }

    public CompassObjectDescription getObjectDescription() { return owner; }
    public void setObjectDescription(CompassObjectDescription _owner) { owner = _owner; }

    /**
     * No constructor sets the index, so it reads 0 until setIndex runs.
     */
    public int getIndex() { return index; }
    public void setIndex(int _index) { index = _index; }

    public String getName() { return name; }
    public void setName(String _name) { name = _name; }

    public int getType() { return type; }
    public void setType(int _type) { type = _type; }
    /**
     * Gives "VARCHAR" for Types.VARCHAR, for example, and null for a code that is not a key of
     * typeToNameLookup.
     */
    public String getTypeName() { return (String)typeToNameLookup.get(new Integer(type)); }
    /**
     * Returns null both for types mapped to null, such as BLOB, and for codes absent from the map,
     * so callers can't tell these two cases apart.
     */
    public Object getTypeNullValue() { return typeToNullLookup.get(new Integer(type)); }

    /**
     * An unknown or null name makes get return null, so the cast and intValue throw
     * NullPointerException, which the catch turns into Types.NULL; setTypeName("TIMESTAMP") gives
     * Types.TIMESTAMP, but setTypeName("Timestamp") gives Types.NULL.
     */
    public void setTypeName(String _typeName)
    {
        try
        {
            type = ((Integer)nameToTypeLookup.get(_typeName)).intValue();
        }
        catch (Exception e) { type = java.sql.Types.NULL; }
    }

    public boolean isPrimaryKey() { return primary; }
    public void setPrimaryKey(boolean _primary) { primary = _primary; }

    public boolean isNullAllowed() { return allowNull; }
    public void setNullAllowed(boolean _null) { allowNull = _null; }

    /**
     * The size is stored as given; nothing in this class checks it against the type.
     */
    public int getSize() { return size; }
    public void setSize(int _size) { size = _size; }
}
