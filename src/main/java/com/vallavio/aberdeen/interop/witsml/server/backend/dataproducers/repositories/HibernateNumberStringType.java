package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.repositories;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * A hibernate custom type that stores either a number or a String in a single string column.
 *
 * A number yields a number (Double, Float or Integer) and a String yields a String. It does this
 * by prepending the class name, followed by ';', to the stored value.
 */
public final class HibernateNumberStringType implements UserType {
    /** The SQL type */
    private static final int[] SQL_TYPES = { Types.VARCHAR };
    
    /**
     * Rebuilds a value from its cached form
     */
    public final Object assemble(Serializable cached, Object owner) 
    throws HibernateException {
        return (this.deepCopy (cached));
    }

    /**
     * We can just return immutable objects as is
     */
    public final Object deepCopy(Object value) 
    throws HibernateException {
        // Returning the same instance holds only because every supported type is immutable,
        // matching isMutable() returning false.
        return value;
    }

    /**
     * Turns a value into its cached form
     */
    public final java.io.Serializable disassemble(Object value)
    throws HibernateException {
        // The cast holds for the four supported types, which are all Serializable.
        return (Serializable) this.deepCopy(value);
    }

    /**
     * Simple equality comparison
     */
    public final boolean equals(Object x, Object y) 
    throws HibernateException {
        // Two nulls are equal, and a null never equals a non-null value.
        return (x == y || (x != null && x.equals (y)));
    }

    /**
     * Simply use the value's hashCode
     */
    public final int hashCode(Object value) 
    throws HibernateException {
        return (value.hashCode());
    }

    /**
     * The supported types are all immutable
     */
    public final boolean isMutable() {
        return (false);
    }

    /**
     * Retrieve the value from the result set by column name
     */
    public final Object nullSafeGet (
        final ResultSet resultSet,
        final String[]  names,
        final Object    owner)
    throws HibernateException, SQLException {
        /**
         * Retrieve the value from the returned column
         */
        final String storedValue = Hibernate.STRING.nullSafeGet (resultSet, names [0]);
        
        /**
         * If the value is null then the value returned is null
         */
        if (storedValue == null) {
            return (null);
        }
        
        /**
         * Get the class value
         */
        final int endOfClass = storedValue.indexOf (";");
        
        /**
         * If there is no end of class then we have invalid data in the database.
         */
        if (endOfClass == -1) {
            // A stored value without a separator reads back as null rather than raising an error.
            return (null);
        }
        
        /**
         * The two values
         */
        final String className = storedValue.substring (0, endOfClass);
        // Everything after the first ';' is the value, including any further ';' characters.
        final String str = storedValue.substring (endOfClass + 1);
        
        /**
         * Switch on the stored class type
         */
        Class instanceType = null;
        
        /**
         * Work out the type of the stored value
         */
        try {
            // Any class that loads gets this far. Only the four listed below are accepted, and the
            // rest fail at the final else.
            instanceType = Class.forName (className);
        } catch (ClassNotFoundException e) {
            throw new HibernateException ("Cannot find class: " + className, e);
        }
        
        /**
         * Create and return the value
         */
        Object result = null; 
        if (instanceType.equals (Double.class)) {
            // Text that does not parse as the stored number type throws NumberFormatException
            // here.
            result = new Double (str);  
        } else if (instanceType.equals (Float.class)) {
            result = new Float (str);
        } else if (instanceType.equals (Integer.class)) {
            result = new Integer (str);
        } else if (instanceType.equals (String.class)) {
            result = str;
        } else {
            throw new HibernateException ("Unsupported class: " + className);
        }
        
        return (result);
     }

    /**
     * Write the class name and value as a string to the PreparedStatement
     */
    public final void nullSafeSet (
        final PreparedStatement st, 
        final Object   value, 
        final int      index)
    throws HibernateException, SQLException {
        // Stored as class name, ';', then toString(). For example, Double 2.5 becomes
        // "java.lang.Double;2.5" and the String "a;b" becomes "java.lang.String;a;b".
        final String valueString = (value == null) ? null : value.getClass ().getName () + ";" + value.toString ();
        Hibernate.STRING.nullSafeSet (st, valueString, index);
    }

    /**
     * Since the values are immutable we can just return the original
     */
    public final Object replace(
            Object original, Object target, Object owner) 
    throws HibernateException {
        return (this.deepCopy (original));
    }
    
    /**
     * This object can handle instances of Object
     */
    public final Class returnedClass() {
        // Declared as Object so one mapped property can hold a Double, Float, Integer or String.
        return (Object.class);
    }

    /**
     * The SQL data type 
     */
    public final int[] sqlTypes() {
        return (SQL_TYPES);
    }
}
