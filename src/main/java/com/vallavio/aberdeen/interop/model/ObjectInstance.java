package com.vallavio.aberdeen.interop.model;

import com.vallavio.aberdeen.util.InternCache;

import java.io.PrintStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Represents a single instance of an object that is to be added/updated/deleted within a given repository
 *
 */
public class ObjectInstance implements Comparable
{
    /** The object description that describes this object instance */
    private ObjectDescription desc = null;
    /** The object that is the parent of this object, may be null */
    private ObjectInstance parent = null;
    /** Represents the children of this object */
    private LinkedHashMap children = null;
    /** Represents the values within the ObjectInstance */
    protected Object[] values = null;
    /** Represents this object's unique id */
    private Object id = null;

    /**
     * Constructor
     *
     * <p> Specify the ObjectDescription object that describes
     *     this ObjectInstance object.
     *
     * @param objDescription The object description
     */
    public ObjectInstance(ObjectDescription objDescription)
    {
        // The description must not be null: it sizes the values array, and the default computeID
        // registers this instance with it.
        setObjectDescription(objDescription);
    }

    /**
     * Constructor
     *
     * <p> Specify the ObjectDescription object that describes
     *     this ObjectInstance object and specify this objects
     *     parent ObjectInstance
     *
     * @param objDescription The object description
     * @param parent The ObjectInstances parent object
     */
    public ObjectInstance(ObjectDescription objDescription,ObjectInstance parent)
    {
        // The description, values array and id are all set up before the instance is attached to
        // its parent.
        setObjectDescription(objDescription);
        setParent(parent);
    }

    /**
     * Gets this objects parent, may return null
     *
     * @return The objects parent, may be null
     */
    public ObjectInstance getParent()
    {
        return(parent);
    }

    /**
     * Sets this objects parent, may be null to signify no parent
     *
     * <p> ### IMPORTANT ### - The calling of this method will maintain
     *     the tree structure of the table instances.  What this means
     *     is that at any time an ObjectInstances parent may be changed
     *     from one to another.  It may also be set to null to signify
     *     that it has no parent.
     *
     * @param objInstance This objects parent, may be null
     */
    public void setParent(ObjectInstance objInstance)
    {
        // Get rid of ourself from our current parents child list
        if(parent != null)
            parent.removeChild(this);

        // Set us to point towards the new parent
        parent = objInstance;

        // Add ourself to the new parents child list
        if(parent != null)
            parent.addChild(this);
    }

    /**
     * Adds a child object to this objects children
     *
     * @param objInstance The child object to add to this object
     */
    protected void addChild(ObjectInstance objInstance)
    {
        // The child map is created on the first add, so a leaf keeps it null; every reader treats
        // null as no children.
        if(children == null)
            children = new LinkedHashMap();

        // Keys are the child instances themselves. Re-adding a present child keeps its place in
        // the insertion order, but setParent with the same parent removes and re-adds it, which
        // moves it to the end.
        if(!children.containsKey(objInstance))
            children.put(objInstance,objInstance);
    }

    /**
     * Removed the given ObjectInstance from this objects list of
     * children
     *
     * <p> If the ObjectInstance does not contain the given child
     *     (including if it has no children) then an
     *     IllegalArgumentException exception is thrown
     *
     * @param objInstance The child object to remove from this object
     *
     * @throws IllegalArgumentException Thrown if the ObjectInstance is not
     *         a parent of the given child
     */
    protected void removeChild(ObjectInstance objInstance)
    {
        // An absent child throws instead of being ignored. setParent only calls this on its
        // current parent, which received the child through addChild when the link was made.
        if( (children != null) && children.containsKey(objInstance) )
            children.remove(objInstance);
        else
            throw(new IllegalArgumentException("ObjectInstance does not contain the given child"));
    }

    /**
     * Returns the number of children objects this contains
     *
     * @return The number of child objects this contains
     */
    public int getChildCount()
    {
        return( (children == null) ? 0 : children.size() );
    }

    /**
     * Returns an Iterator over this object Instances children
     *
     * @return Returns an Iterator over this object Instances children
     */
    public Iterator getChildIterator()
    {
        // This iterates the live key set in the order children were added. Changing a child's
        // parent during iteration makes the next step throw ConcurrentModificationException.
        if(children == null)
            return(Collections.EMPTY_SET.iterator());
        else
            return(children.keySet().iterator());
    }

    /**
     * Fetches the id of this ObjectInstance
     *
     * @return The ObjectInstances id
     */
    public Object getID()
    {
        // The constructor normally sets the id already. An override of computeID that never calls
        // setID leaves it null, so it is recomputed on every call.
        if(id == null)
            computeID();

        return(id);
    }

    /**
     * Sets this ObjectInstances id
     *
     * <p>This method adds this instance to the ObjectDescriptions
     *    instance collection.
     *
     * @param objID The objects id, this may be a unique identifier or
     *        some sort of key combination that uniquely identifies
     *        this ObjectInstance.
     */
    public void setID(Object objID)
    {
        // Each call, including the one from the default computeID during construction, passes this
        // instance to desc.addInstance, so desc must already be set.
        id = objID;

        // Auto add this instance to the ObjectDescriptions collection
        desc.addInstance(this);
    }

    /**
     * This method is used to determine this objects id
     *
     * <p>The ID must be a unique value within the ObjectInstances
     *    collection it belongs to.  For flexability sake, this ID
     *    may be of any object type.
     *
     * <p>This is a utility function that should be implemented by
     *    a sub class as it is needed.
     *
     * <p>You may request this object's id anywhere using the
     *    {@link #getID() getID} method.
     *
     * <p>You can explicitly set the id by declaring this method
     *    and calling the method {@link #setID(Object) setID}
     *    from within this method.
     *
     * <p><b>Default Method Usage:</b><br>
     *    By default this ObjectInstance itself is used as its id.
     */
    protected void computeID()
    {
        // This runs from the constructor before subclass field initialisers. An override must not
        // depend on subclass fields. With the default, the id is the instance itself.
        setID(this);
    }

    /**
     * Sets the object description reference within this ObjectInstance
     *
     * @param objDesc The object description that applies to this instance
     */
    protected void setObjectDescription(ObjectDescription objDesc)
    {
        // Order matters: desc first, because both the array size and computeID read it. Replacing
        // the description discards every stored value.
        desc = objDesc;

        // Create the values array
        values = new Object[desc.getFieldDescriptionCount()];

        // Compute the ID for this object
        computeID();
    }

    /**
     * Returns the Object description that describes this table instance
     *
     * @return The Object description that describes this table instance
     */
    public ObjectDescription getObjectDescription()
    {
        return(desc);
    }

    /**
     * Returns the value for the attribute with the given name
     *
     * @param attName The name of the attribute to fetch
     *
     * @return The value for the attribute with the given name
     */
    public Object getAttribute(String attName)
    {
        // There is no null check, so the name must exist in the description. The stored object is
        // returned without conversion.
        return(values[desc.getFieldDescription(attName).getIndex()]);
    }

    /**
     * Returns null for an unknown attribute, a null stored value, or a value that fails
     * conversion, and callers cannot tell these apart.
     */
    public String getAttributeAsString(String attName)
    {
        FieldDescription fldDesc = desc.getFieldDescription(attName);
        if (fldDesc == null) // Not a thing
        {
            return null;
        }

        String strValue = null;
        Object oValue = values[fldDesc.getIndex()];

        // If the value isn't null then convert it
        if (oValue != null)
        {
            // Only non-null values reach conversion, so a null field gives null here, never the
            // FormatInfo null string.
            try
            {
                strValue = convertValueToString(oValue,
                                                         fldDesc.getFormatInfo(),
                                                         fldDesc.getType());
            }
            catch(Exception e)
            {
                // The value could not be converted, return null
                e.printStackTrace();
                // A failed conversion, for example on a byte[] field, is printed to stderr and
                // turned into null.
                strValue = null;
            }
        }

        return (strValue);
    }

    /**
     * Converts a stored value back to text. FormatInfo handling comes first, and a Format, when
     * present, overrides the type switch. Values must be the types convertValueFromString stores:
     * Long for integer kinds and Double for decimal kinds.
     */
    private String convertValueToString
                                    (
                                    Object value,
                                    FormatInfo fInfo,
                                    int sqlCol
                                    ) throws ObjectModelException
    {
        String oValue = null;

        if (fInfo != null)
        {
            // A null value gives the null string only when no null value is configured; otherwise
            // the result is null.
            if (value == null)
            {
                if (fInfo.getNullValue() == null)
                {
                    return (fInfo.getNullString());
                }

                return (oValue);
            }
            else
            { // If value equals the FormatInfo NullValue return the NullString
                // A value equal to the configured null value prints as the null string. For
                // example, nullValue -999.0 with nullString "N/A" prints "N/A".
                if (value.equals(fInfo.getNullValue()))
                {
                    return (fInfo.getNullString());
                }
            }

            // The Format is applied before the type switch, so it is the only way Date fields can
            // be printed.
            if (fInfo.getFormat() != null)
            {
                // We must format the output
                return (fInfo.getFormat().format(value));
            }
        }

        if(value != null)
        {
            switch(sqlCol)
            {
                // No support for BIT and LONGVARBINARY types
                case java.sql.Types.BIT:
                case java.sql.Types.LONGVARBINARY:
                    // Binary kinds have no text form and always throw.
                    throw(new ObjectModelException("Cannot convert "+value.getClass()+" to byte[]"));
                // No support for VARBINARY type
                case java.sql.Types.VARBINARY:
                    throw(new ObjectModelException("Cannot convert "+value.getClass()+" to byte[]"));
                // No support for BINARY type
                case java.sql.Types.BINARY:
                    throw(new ObjectModelException("Cannot convert "+value.getClass()+" to byte[]"));
                // No support for BLOB type
                case java.sql.Types.BLOB:
                    throw(new ObjectModelException("Cannot convert "+value.getClass()+" to byte[]"));

                // Field is a string of some sort
                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.LONGVARCHAR:
                    if(value instanceof String)
                        oValue = (String)value;
                    else
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to String"));
                    break;

                // Field is a standard number
                case java.sql.Types.BIGINT:
                case java.sql.Types.INTEGER:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.TINYINT:
                    // Only Long is accepted, to match what convertValueFromString stores. An
                    // Integer throws even for an INTEGER column.
                    if(value instanceof Long)
                        oValue = ((Long)value).toString();
                    else
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to String"));
                    break;

                // Field is a decimal value
                case java.sql.Types.DECIMAL:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.DOUBLE:
                case java.sql.Types.FLOAT:
                case java.sql.Types.REAL:
                    // Only Double is accepted; BigDecimal or Float throws. Double.toString gives
                    // "1.0E7" for 10000000.0.
                    if(value instanceof Double)
                        oValue = ((Double)value).toString();
                    else
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to Double"));
                    break;

                // Field is a date object
                case java.sql.Types.DATE:
                case java.sql.Types.TIME:
                case java.sql.Types.TIMESTAMP:
                    // Dates have no default text form here and print only through a FormatInfo
                    // Format.
                    throw(new ObjectModelException("Cannot convert "+value.getClass()+" to String"));

                // Field is a boolean value
                case java.sql.Types.BOOLEAN:
                    if(value instanceof Boolean)
                        oValue = ((Boolean)value).toString();
                    else
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to Boolean"));
                    break;

                // Unsupported types
                case java.sql.Types.ARRAY:
                case java.sql.Types.NULL:
                case java.sql.Types.CLOB:
                case java.sql.Types.DATALINK:
                case java.sql.Types.DISTINCT:
                case java.sql.Types.JAVA_OBJECT:
                case java.sql.Types.OTHER:
                case java.sql.Types.STRUCT:
                case java.sql.Types.REF:
                    throw(new ObjectModelException("No type conversion support for java.sql.Types="+sqlCol));
            }
        }

        // Null for a null value without FormatInfo, and for type codes the switch does not list.
        return (oValue);
    }

    /**
     * Turns text, or an already typed value, into the object stored for the field. Checks run in
     * this order: null, the FormatInfo null string, the Format, then the SQL type.
     */
    protected Object convertValueFromString
                                           (
                                           Object value,
                                           FormatInfo fInfo,
                                           int sqlCol
                                           ) throws ObjectModelException
    {
        if (value == null) // It happens, for some reason
            return (null);

        if (fInfo != null)
        {
            // The null string is checked before parsing, so it never reaches the Format. The
            // configured null value is returned as is, without type checks.
            if (value.equals(fInfo.getNullString()))
            {
                return (fInfo.getNullValue());
            }

            // Only String input is parsed. A parsed result skips the type switch, and typed values
            // skip the Format and go to the switch below.
            if ((fInfo.getFormat() != null) && (value instanceof String))
            {
                // We must parse the input
                String strValue = (String)value;
                try
                {
                    return (InternCache.intern(fInfo.getFormat().parseObject(strValue)));
                }
                catch(ParseException pe)
                {
                    // The ParseException is kept as the cause.
                    throw(new ObjectModelException("Format parse error",pe));
                }
            }
        }

        if(value != null)
        {
            switch(sqlCol)
            {
                // BIT and LONGVARBINARY types must already be byte[]
                case java.sql.Types.BIT:
                case java.sql.Types.LONGVARBINARY:
                    // Binary kinds are never built from text; the value must already be a byte[].
                    if(!(value instanceof byte[]))
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to byte[]"));
                    break;
                // VARBINARY type must already be byte[]
                case java.sql.Types.VARBINARY:
                    if(!(value instanceof byte[]))
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to byte[]"));
                    break;
                // BINARY type must already be byte[]
                case java.sql.Types.BINARY:
                    if(!(value instanceof byte[]))
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to byte[]"));
                    break;
                // BLOB type must already be byte[]
                case java.sql.Types.BLOB:
                    if(!(value instanceof byte[]))
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to byte[]"));
                    break;

                // Field is a string of some sort
                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.LONGVARCHAR:
                    // Any object is accepted and stored as its toString() result.
                    if(!(value instanceof String))
                        value = value.toString();
                    else
                        value = (String)value;
                    break;

                // Field is a standard number
                case java.sql.Types.BIGINT:
                case java.sql.Types.INTEGER:
                case java.sql.Types.SMALLINT:
                case java.sql.Types.TINYINT:
                    // "42" gives Long 42. "4.2" or " 42" throws an unchecked
                    // NumberFormatException. Every integer kind, TINYINT included, is stored as
                    // Long with no range check.
                    if(value instanceof String)
                        value = InternCache.intern(Long.valueOf((String)value));
                    else if(!(value instanceof Long))
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to Long"));
                    break;

                // Field is a decimal value
                case java.sql.Types.DECIMAL:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.DOUBLE:
                case java.sql.Types.FLOAT:
                case java.sql.Types.REAL:
                    // "1e3" gives 1000.0. Surrounding whitespace is accepted, and bad text throws
                    // NumberFormatException.
                    if(value instanceof String)
                        value = InternCache.intern(Double.valueOf((String)value));
                    else if(!(value instanceof Double))
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to Double"));
                    break;

                // Field is a date object
                case java.sql.Types.DATE:
                case java.sql.Types.TIME:
                case java.sql.Types.TIMESTAMP:
                    // A date from text needs a FormatInfo Format, which is handled above. A String
                    // that reaches this point throws.
                    if(value instanceof String)
                        throw(new ObjectModelException("No FormatInfo object provided"));
                    else if(!(value instanceof Date))
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to Date"));
                    break;

                // Field is a boolean value
                case java.sql.Types.BOOLEAN:
                    // Boolean.valueOf returns true only for "true" in any case. "yes" or "1" gives
                    // false without an error.
                    if(value instanceof String)
                        value = Boolean.valueOf((String)value);
                    else if(!(value instanceof Boolean))
                        throw(new ObjectModelException("Cannot convert "+value.getClass()+" to Boolean"));
                    break;

                // Unsupported types
                case java.sql.Types.ARRAY:
                case java.sql.Types.NULL:
                case java.sql.Types.CLOB:
                case java.sql.Types.DATALINK:
                case java.sql.Types.DISTINCT:
                case java.sql.Types.JAVA_OBJECT:
                case java.sql.Types.OTHER:
                case java.sql.Types.STRUCT:
                case java.sql.Types.REF:
                    throw(new ObjectModelException("No type conversion support for java.sql.Types="+sqlCol));
            }
        }

        // Type codes the switch does not list pass the value through unchanged.
        return (value);
    }

    /**
     * Sets the value for the attribute with the given name
     *
     * <p> This method will convert the given string into the
     *     proper <code>java.lang</code> object.  If it cannot
     *     will throw an ObjectModelException. <b>Note:</b> If this
     *     method throws an ObjectModelException then there is
     *     nothing that can be done to correct this error and
     *     it should be resolved by the User.
     *
     * @param attName The name of the attribute
     * @param attValue The value to set it to
     *
     * @exception ObjectModelException Thrown if the attribute does not exist or
     *            if unable to convert the attributes value to the correct type
     */
    public void setAttribute(String attName,Object attValue) throws ObjectModelException
    {
        FieldDescription fieldDesc = null;

        // Attempt to locate this attribute, if it doesn't exsist throw
        // an ObjectModelException
        fieldDesc = desc.getFieldDescription(attName);
        // An unknown attribute throws before any conversion is tried.
        if(fieldDesc == null)
        {
            throw(new ObjectModelException("Class: "+desc.getName()+" attribute: "+attName+" does not exist."));
        }

        Object newAttValue = null;

        // Converts the value to the correct java.lang representation allow
        // for the setting of values within the objects in String format
        try
        {
            newAttValue = convertValueFromString(attValue,
                                                 fieldDesc.getFormatInfo(),
                                                 fieldDesc.getType());
        }
        catch(Exception e)
        {
            // Every conversion failure ends here, including unchecked NumberFormatException. The
            // stored value is left unchanged.
            throw(new ObjectModelException("Failed to set attribute "+desc.getName()+"->"+attName));
        }

        values[fieldDesc.getIndex()] = newAttValue;
    }

    /**
     * Writes this ObjectInstance and its children to the given print stream
     *
     * @param stream The stream to write this object instance to
     * @param tabIndent The number of tabs to indent this object's output by
     * @param printNull Specifies if we should print fields that contain
     *        null values
     */
    public void dump(PrintStream stream,int tabIndent,boolean printNull)
    {
        // Writes an XML-like outline: an opening tag with the id and parent id, one line per
        // field, then children one tab deeper, and a closing tag that repeats the id. With
        // tabIndent 1, tag lines start with one tab and field lines with two.
        StringBuffer buffer = new StringBuffer();
        Iterator itor = null;
        Iterator itorC = null;
        // This local shadows the desc field, so the instance's description is reached below as
        // this.desc.
        FieldDescription desc = null;

        // Setup the tab indention string
        for(int z=0; z<tabIndent; z++)
        {
            buffer.append('\t');
        }
        String tabStr = buffer.toString();

        stream.print(tabStr);
        stream.print('<');
        stream.print(this.desc.getName());
        stream.print(" id=");
        stream.print(getID());
        if(parent != null)
        {
            stream.print(" parent=");
            stream.print(parent.getID());
        }
        stream.println('>');

        // Print this ObjectInstance out
        itor = this.desc.getFieldDescriptionIterator();
        while(itor.hasNext())
        {
            desc = (FieldDescription)itor.next();
            // Each field is looked up again by name. The raw stored value is printed through its
            // toString, not through convertValueToString.
            Object value = getAttribute(desc.getName());

            if((value == null) && !printNull)
                continue;

            stream.print(tabStr);
            stream.print('\t');
            stream.print('<');
            stream.print(desc.getName());
            stream.print('>');
            stream.print(value);
            stream.print("</");
            stream.print(desc.getName());
            stream.println('>');
        }

        // Print this ObjectInstances children also
        itorC = getChildIterator();
        // Recursion depth equals the depth of the child tree.
        while(itorC.hasNext())
        {
            ((ObjectInstance)itorC.next()).dump(stream,tabIndent+1,printNull);
        }

        stream.print(tabStr);
        stream.print("</");
        stream.print(this.desc.getName());
        stream.print(" id=");
        stream.print(getID());
        stream.println('>');
    }

    public int compareTo(Object o) {
        // Sorts in descending order of id hash code, so higher hash codes come first.
        // Integer.compare avoids the overflow that subtracting hash codes could cause.
        return Integer.compare(((ObjectInstance)o).getID().hashCode(), this.getID().hashCode());
    }
}
