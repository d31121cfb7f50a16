/*
 * A mutable vector of three doubles offering length, normalisation, addition, subtraction,
 * scaling, cross product (mult) and dot product. Each operation has an instance form that changes
 * this and returns it for chaining, and a static form that leaves its arguments alone and returns
 * a new Vector3D. Matrix3D.transform reads and writes the public x, y and z fields directly.
 */
package com.vallavio.aberdeen.math;

import java.io.Serializable;

public class Vector3D implements Serializable, Cloneable {
	private static final long serialVersionUID = 3256722887934554419L;

	public double x;
	public double y;
	public double z;

	public Vector3D() {

	}

	public Vector3D(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3D(final double[] values) {
		this.x = values[0];
		this.y = values[1];
		this.z = values[2];
	}

	/**
	 * Reads values[offset] through values[offset + 2]; the array needs at least offset + 3
	 * elements, or Java throws ArrayIndexOutOfBoundsException.
	 */
	public Vector3D(final double[] values, final int offset) {
		this.x = values[0 + offset];
		this.y = values[1 + offset];
		this.z = values[2 + offset];
	}

	public Vector3D(final Vector3D v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}

	public Vector3D set(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3D set(final double[] values) {
		this.x = values[0];
		this.y = values[1];
		this.z = values[2];
		return this;
	}

	public Vector3D set(final double[] values, final int offset) {
		this.x = values[0 + offset];
		this.y = values[1 + offset];
		this.z = values[2 + offset];
		return this;
	}

	public Vector3D set(final Vector3D v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
		return this;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Euclidean length: (3, 4, 0) gives 5.
	 */
	public double mod() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public double getX() {
		return x;
	}

	public void setX(final double s) {
		this.x = s;
	}

	public double getY() {
		return y;
	}

	public void setY(final double t) {
		this.y = t;
	}

	public double getZ() {
		return z;
	}

	public void setZ(final double z) {
		this.z = z;
	}

	/**
	 * Divides only when the length is neither 0 nor exactly 1. A zero vector is left as is instead
	 * of becoming NaN, and a unit vector skips the work. (3, 4, 0) becomes (0.6, 0.8, 0).
	 */
	public Vector3D normalise() {
		final double m = mod();
		if ((m != 1) && (m != 0)) {
			x /= m;
			y /= m;
			z /= m;
		}
		return this;
	}

	/**
	 * Same rule as normalise(), but the result is always a fresh vector: a plain copy when the
	 * length is 0 or 1.
	 */
	public static Vector3D normalise(final Vector3D v) {
		final double m = v.mod();
		if ((m != 1) && (m != 0))
			return new Vector3D(v.x / m, v.y / m, v.z / m);
		else
			return new Vector3D(v);
	}

	public Vector3D scale(final double s) {
		x *= s;
		y *= s;
		z *= s;
		return this;
	}

	public static Vector3D scale(final Vector3D v, final double s) {
		return new Vector3D(v.x * s, v.y * s, v.z * s);
	}

	public Vector3D add(final Vector3D v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	public static Vector3D add(final Vector3D a, final Vector3D b) {
		return new Vector3D(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	/**
	 * Adds the same scalar to every component, so (1, 2, 3) plus 1 is (2, 3, 4).
	 */
	public Vector3D add(final double v) {
		x += v;
		y += v;
		z += v;
		return this;
	}

	public static Vector3D add(final Vector3D a, final double v) {
		return new Vector3D(a.x + v, a.y + v, a.z + v);
	}

	public Vector3D sub(final Vector3D v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
		return this;
	}

	public static Vector3D sub(final Vector3D a, final Vector3D b) {
		return new Vector3D(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public Vector3D sub(final double v) {
		x -= v;
		y -= v;
		z -= v;
		return this;
	}

	public static Vector3D sub(final Vector3D a, final double v) {
		return new Vector3D(a.x - v, a.y - v, a.z - v);
	}

	/**
	 * Replaces this with the cross product this x v. The results go to locals first because each
	 * component needs the old values of the other two. (1, 0, 0) times (0, 1, 0) gives (0, 0, 1).
	 */
	public Vector3D mult(final Vector3D v) {
		final double nx = y * v.z - z * v.y;
		final double ny = z * v.x - x * v.z;
		final double nz = x * v.y - y * v.x;
		x = nx;
		y = ny;
		z = nz;
		return this;
	}

	public static Vector3D mult(final Vector3D a, final Vector3D b) {
		return new Vector3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public double dotprod(final Vector3D v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public String toString() {
		return "Vector3D(" + hashCode() + ") = { " + x + ", " + y + ", " + z + " }";
	}
}
