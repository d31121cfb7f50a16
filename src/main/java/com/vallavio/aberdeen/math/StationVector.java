/*
 * Holds a direction as an inclination and an azimuth, passed straight to Math.sin and Math.cos and
 * therefore in radians, and turns it into a Cartesian unit Vector3D through directionCosine or its
 * static form.
 */
package com.vallavio.aberdeen.math;

import java.io.Serializable;

public class StationVector implements Serializable, Cloneable {
	private static final long serialVersionUID = 4050481235631486771L;

	public double inclination;
	public double azimuth;

	public StationVector() {
	}

	public StationVector(final double inclination, final double azimuth) {
		this.inclination = inclination;
		this.azimuth = azimuth;
	}

	public StationVector(final StationVector vector) {
		this.inclination = vector.inclination;
		this.azimuth = vector.azimuth;
	}
	
	public double getAzimth() {
		return azimuth;
	}

	/**
	 * Sets azimuth only; inclination is untouched.
	 */
	public void setDirection(final double azimuth) {
		this.azimuth = azimuth;
	}

	public double getInclination() {
		return inclination;
	}

	public void setInclination(final double inclination) {
		this.inclination = inclination;
	}

	public void set(final double inclination, final double azimuth) {
		this.inclination = inclination;
		this.azimuth = azimuth;
	}

	public void set(final StationVector vector) {
		this.inclination = vector.inclination;
		this.azimuth = vector.azimuth;
	}

	/**
	 * Inclination is measured from +z and azimuth from +y toward +x, giving (sin i sin a, sin i
	 * cos a, cos i), which has length 1. For example, i = pi/2 and a = 0 gives about (0, 1, 0).
	 */
	public Vector3D directionCosine() {
		final double st = Math.sin(inclination);
		final double ct = Math.cos(inclination);
		final double sp = Math.sin(azimuth);
		final double cp = Math.cos(azimuth);
		return new Vector3D(st * sp, st * cp, ct);
	}

	public static Vector3D directionCosine(final StationVector vector) {
		final double st = Math.sin(vector.inclination);
		final double ct = Math.cos(vector.inclination);
		final double sp = Math.sin(vector.azimuth);
		final double cp = Math.cos(vector.azimuth);
		return new Vector3D(st * sp, st * cp, ct);
	}
}
