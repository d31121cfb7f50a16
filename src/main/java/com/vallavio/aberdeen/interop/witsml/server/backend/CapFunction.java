/*
 * Holds one capability function's name, an enabled flag that starts true, an optional id and a
 * list of data object type names. Equality and hashCode use the name alone, so two functions named
 * "GetCap" are equal even when their flags, ids or object lists differ.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * One function of a server's capabilities (GetCap, GetFromStore, ...) with the data object types
 * it serves. Sent over RMI inside a ServerCapabilityContainer and stored with it. Two functions
 * are equal when their names are equal, so a container holds each function name once.
 */
public class CapFunction implements Serializable {

	private static final long serialVersionUID = -2715937412365016512L;

	/**
	 * Null until setId is called, and never part of equality.
	 */
	private Long id;

	private String name;

	private boolean enabled = true;

	/**
	 * A raw Vector, and addObject appends without checking, so adding "well" twice lists it twice.
	 */
	private List dataObjects = new Vector();

	/**
	 * For Hibernate.
	 */
	protected CapFunction() {
	}

	public CapFunction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Adds one data object type, such as "well".
	 */
	public void addObject(String dataObject) {
		dataObjects.add(dataObject);
	}

	/**
	 * The live list of data object type names.
	 */
	public List getDataObjects() {
		return dataObjects;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		// The null case covers a function made by the no-argument constructor, which has no name.
		if (!(o instanceof CapFunction))
			return false;
		String other = ((CapFunction) o).name;
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
