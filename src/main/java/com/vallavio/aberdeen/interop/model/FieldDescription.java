package com.vallavio.aberdeen.interop.model;

import java.io.PrintStream;

/**
 * This class represents details of a field within an interoperability exchange.
 * A FieldDescription is generally associated with a single {@link ObjectDescription}
 * (see owner).
 */
public class FieldDescription
{
    /**
     * The name is "" only until setName runs. setName(null) stores null.
     */
    private String name = "";
    private int    type;
    private String unit;
    private ObjectDescription owner;
    /**
     * -1 marks an index not yet assigned. Non-negative values are positions within a row or
     * instance.
     */
    private int index = -1;
    private FormatInfo fmtInfo;
    
    /**
     * Constructs a FieldDescription.
     *
     */
    public FieldDescription()
    {
        this.name  = "";
        this.type  = 0;
        this.unit  = null;
        this.owner = null;
        this.index = -1;
        this.fmtInfo = null;
    }
    /**
     * Constructs a FieldDescription.
     * 
     * @param name String      the name of the field
     */
    public FieldDescription(String name)
    {
    	// Fields not set here keep their initialisers: type 0, unit, owner and fmtInfo null, and
    	// index -1.
    	this.setName(name);
    }/**
     * Constructs a FieldDescription.
     * 
     * @param name String      the name of the field
     * @param type int         the data type of the field
     */
    public FieldDescription(String name, int type)
    {
        this.setName(name);
        this.setType(type);
    }
    /**
     * Constructs a fully defined FieldDescription.
     * 
     * @param name String      the name of the field
     * @param type int         the data type of the field
     * @param unit String      the measurement units (if applicable/known)
     */
    public FieldDescription(String name, int type, String unit)
    {
        this.setName(name);
        this.setType(type);
        this.setUnit(unit);
    }
    /**
     * Sets the name of this field.
     * 
     * @param name
     */
    public void setName(String name)
    {
        // The name is interned, so equal names share one String instance.
        if (name != null)
            this.name = name.intern();
        else
            this.name = null;
    }
    /**
     * Returns the name of this field.
     * 
     * @return String name
     */
    public String getName()
    {
        return this.name;
    }
    /**
     * Defines the data type associated with this field.
     * 
     * @param type
     */
    public void setType(int type)
    {
        this.type = type;
    }
    /**
     * Returns the data type associated with this field.
     * 
     * @return int type 
     */
    public int getType()
    {
        return this.type;
    }
    /**
     * Defines the measurement units (if applicable/known) with this field.
     * 
     * @param unit
     */
    public void setUnit(String unit)
    {
        this.unit = unit;
    }
    /**
     * Returns the measurement units (if applicable/known) with this field.
     * 
     * @return String unit
     */
    public String getUnit()
    {
        return this.unit;
    }
    /**
     * Defines the owning ObjectDescription for this field.
     */
    protected void setOwner(ObjectDescription owner)
    {
        this.owner = owner;
    }
    /**
     * Returns the owning ObjectDescription for this field.
     * 
     * @return ObjectDescription
     */
    public ObjectDescription getOwner()
    {
        return this.owner;
    }
    /**
     * Defines the array index for this field representing the values of this
     * field within any row/instance.
     * 
     * @param index the designated index of this field within arrays that hold the values
     * 	     		of that field, can be -1 if undefined.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }
    /**
     * Returns the index for this field representing the values of this field within any
     * row/instance. Index of -1 represents an index value that has not been previously 
     * defined where as a +ve value represents a valid index representing the equivalent
     * position within a row or object instance.
     * 
     * @return index the designated index of this field within arrays that hold the values
     * 	       of that field.
     */
    public int getIndex()
    {
        return this.index;
    }
    /**
     * @return Returns the fmtInfo.
     */
    public FormatInfo getFormatInfo()
    {
        return this.fmtInfo;
    }
    /**
     * @param fmtInfo The fmtInfo to set.
     */
    public void setFormatInfo(FormatInfo fmtInfo)
    {
        this.fmtInfo = fmtInfo;
    }
    /**
     * Writes this object to the supplied PrintStream.
     *  
     * @param out    PrintStream, normally System.out or System.err 
     * @param indent int used to indent the description 
     */
    public void dump(PrintStream out, int indent)
    {
        // An indent of zero or less prints no tabs.
        for (int i = 0; i < indent; i++)
            out.print("\t");
        out.print("FieldDescription Name='" + this.name + "'");
        out.print(" Type='" + this.type + "'");
        // A null unit prints as 'null'.
        out.print(" Unit='" + this.unit + "'");
        out.print(" Index='" + this.index + "'");
        // The owner must be set before dumping. A null owner throws NullPointerException here.
        out.println(" Owner='" + this.owner.getName() + "'");
    }
}
