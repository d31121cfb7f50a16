/*
 * Hibernate user type mapping a SQL DOUBLE column to java.lang.Double. SQL NULL is read as NaN,
 * and both NaN and null are written back as NULL. Double is immutable, so copying, caching and
 * merging all pass the same instance through.
 */
package com.vallavio.aberdeen.util.hibernate;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public final class NullDoubleType implements UserType {

	private static final int[] SQL_TYPES = {Types.DOUBLE};
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return deepCopy(cached);
	}

	public Object deepCopy(Object o) throws HibernateException {
		return o;
	}

	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable)deepCopy(value);
	}

	/**
	 * Double.equals treats NaN as equal to itself, so a NaN value that has not changed compares
	 * equal.
	 */
	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y)
			return true;
		if (x == null || y == null)
			return false;
		return x.equals(y);
	}

	public int hashCode(Object o) throws HibernateException {
		if (o == null)
			return 0;
		return o.hashCode();
	}

	public boolean isMutable() {
		return false;
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
			throws HibernateException, SQLException {
		// Starts as NaN and keeps it for NULL. getDouble returns 0 for NULL, so wasNull must be
		// checked after the read.
		Double ret = Double.NaN;
		double result = resultSet.getDouble(names[0]);
		if (!resultSet.wasNull()) {
			ret = result;
		}
		return ret;
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index)
			throws HibernateException, SQLException {
		// null and NaN both become NULL, so NaN read from a NULL column round-trips to NULL.
		Double db = (Double)value;
		if (db == null || Double.isNaN(db.doubleValue())) {
			statement.setNull(index, Types.DOUBLE);
		} else {
			statement.setDouble(index, db.doubleValue());
		}
	}

	public Object replace(Object original, Object target, Object owner)
			throws HibernateException {
		return original;
	}

	public Class returnedClass() {
		return Double.class;
	}

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

}
