/*
 * Serializable config bean describing one curve by name, units, a reference flag and untyped
 * minimum, maximum and step values. UserDefinedLogTemplate keeps these in a list and looks them up
 * by name.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.config;

import java.io.Serializable;

/**
 * Definition of configuration data for a curve in a dynamic log or
 * trajectory
 *
 */
public class CurveDefinition implements Serializable {
	private static final long serialVersionUID = 1756752444526589601L;

	private Long id;

	private String name;

	private String units;

	private boolean reference;

	/**
	 * Typed as Object so each curve can carry whatever value kind it needs. Nothing here checks
	 * that the min, max and step values share a type.
	 */
	private Object minValue;

	private Object maxValue;

	private Object stepValue;
	
	public CurveDefinition() {
		super();
	}
	
	public CurveDefinition(String name) {
		super();
		this.setName(name);
	}

	public final Long getId() {
		return id;
	}

	public final void setId(Long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getUnits() {
		return units;
	}

	public final void setUnits(String units) {
		this.units = units;
	}

	public final boolean isReference() {
		return reference;
	}

	public final void setReference(boolean reference) {
		this.reference = reference;
	}

	public final Object getMinValue() {
		return minValue;
	}

	public final void setMinValue(Object minValue) {
		this.minValue = minValue;
	}

	public final Object getMaxValue() {
		return maxValue;
	}

	public final void setMaxValue(Object maxValue) {
		this.maxValue = maxValue;
	}

	public final Object getStepValue() {
		return stepValue;
	}

	public final void setStepValue(Object stepValue) {
		this.stepValue = stepValue;
	}

	/**
	 * Falls back to a placeholder when no name is set, so printing never yields null.
	 */
	public String toString() {
		return (this.name != null) ? (this.name) : "<unnamed>";
	}
	
}
