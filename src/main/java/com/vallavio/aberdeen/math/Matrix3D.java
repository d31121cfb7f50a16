/*
 * Stores a 3-D affine transform as a 3x3 linear part (xx..zz, row by row) plus an offset column
 * (xo, yo, zo). A point maps to x' = x*xx + y*xy + z*xz + xo, and likewise for y' and z'. Most
 * operations come in two forms: an instance method that overwrites the fields and returns this for
 * chaining, and a static one that builds a new matrix. Rotation, scaling, translation and mult
 * each apply their work after the existing transform, and transform applies the result to Vector3D
 * arrays. IDENTITY and ZERO are shared ReadOnly instances whose overridden mutators throw.
 */
package com.vallavio.aberdeen.math;

import java.io.Serializable;

public class Matrix3D implements Serializable, Cloneable {
	private static final long serialVersionUID = 3256437027846238775L;

	/**
	 * Shared identity with zero offsets, built in the static block as a ReadOnly, so its
	 * overridden mutators throw ArithmeticException.
	 */
	public static final Matrix3D IDENTITY;

	public static final Matrix3D ZERO;

	/**
	 * Offset added to the x output of transform; yo and zo do the same for y and z, while the
	 * other nine fields are named row letter then column letter.
	 */
	public double xo;
	public double xx;
	public double xy;
	public double xz;
	public double yo;
	public double yx;
	public double yy;
	public double yz;
	public double zo;
	public double zx;
	public double zy;
	public double zz;

	/**
	 * Only the diagonal needs setting because every other double, offsets included, starts at 0.
	 */
	public Matrix3D() {
		xx = 1;
		yy = 1;
		zz = 1;
	}

	public Matrix3D(final Matrix3D m) {
		this.xx = m.xx;
		this.xy = m.xy;
		this.xz = m.xz;
		this.xo = m.xo;

		this.yx = m.yx;
		this.yy = m.yy;
		this.yz = m.yz;
		this.yo = m.yo;

		this.zx = m.zx;
		this.zy = m.zy;
		this.zz = m.zz;
		this.zo = m.zo;
	}

	/**
	 * Sets only the linear part; the offsets keep their default 0.
	 */
	public Matrix3D(final double xx, final double xy, final double xz, final double yx, final double yy, final double yz,
			final double zx, final double zy, final double zz) {
		this.xx = xx;
		this.xy = xy;
		this.xz = xz;

		this.yx = yx;
		this.yy = yy;
		this.yz = yz;

		this.zx = zx;
		this.zy = zy;
		this.zz = zz;
	}

	/**
	 * Arguments go row by row, each row followed by its offset, matching the order of the x', y',
	 * z' formulas in transform.
	 */
	public Matrix3D(final double xx, final double xy, final double xz, final double xo, final double yx,
			final double yy, final double yz, final double yo, final double zx, final double zy, final double zz,
			final double zo) {
		this.xx = xx;
		this.xy = xy;
		this.xz = xz;
		this.xo = xo;

		this.yx = yx;
		this.yy = yy;
		this.yz = yz;
		this.yo = yo;

		this.zx = zx;
		this.zy = zy;
		this.zz = zz;
		this.zo = zo;
	}

	/**
	 * Object.clone copies every field, and all of them are doubles, so the copy shares no state
	 * with this; cloning IDENTITY or ZERO yields another ReadOnly.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Matrix3D set(final Matrix3D m) {
		this.xx = m.xx;
		this.xy = m.xy;
		this.xz = m.xz;
		this.xo = m.xo;

		this.yx = m.yx;
		this.yy = m.yy;
		this.yz = m.yz;
		this.yo = m.yo;

		this.zx = m.zx;
		this.zy = m.zy;
		this.zz = m.zz;
		this.zo = m.zo;
		return this;
	}

	/**
	 * Unlike the nine-argument constructor, this leaves xo, yo and zo as they were, so an earlier
	 * translation survives.
	 */
	public Matrix3D set(final double xx, final double xy, final double xz, final double yx, final double yy,
			final double yz, final double zx, final double zy, final double zz) {
		this.xx = xx;
		this.xy = xy;
		this.xz = xz;

		this.yx = yx;
		this.yy = yy;
		this.yz = yz;

		this.zx = zx;
		this.zy = zy;
		this.zz = zz;
		return this;
	}

	public Matrix3D set(final double xx, final double xy, final double xz, final double xo, final double yx,
			final double yy, final double yz, final double yo, final double zx, final double zy, final double zz,
			final double zo) {
		this.xx = xx;
		this.xy = xy;
		this.xz = xz;
		this.xo = xo;

		this.yx = yx;
		this.yy = yy;
		this.yz = yz;
		this.yo = yo;

		this.zx = zx;
		this.zy = zy;
		this.zz = zz;
		this.zo = zo;
		return this;
	}

	public Matrix3D setIdentity() {
		this.xx = 1;
		this.xy = 0;
		this.xz = 0;
		this.xo = 0;

		this.yx = 0;
		this.yy = 1;
		this.yz = 0;
		this.yo = 0;

		this.zx = 0;
		this.zy = 0;
		this.zz = 1;
		this.zo = 0;
		return this;
	}

	public double getXo() {
		return xo;
	}

	public void setXo(final double xo) {
		this.xo = xo;
	}

	public double getXx() {
		return xx;
	}

	public void setXx(final double xx) {
		this.xx = xx;
	}

	public double getXy() {
		return xy;
	}

	public void setXy(final double xy) {
		this.xy = xy;
	}

	public double getXz() {
		return xz;
	}

	public void setXz(final double xz) {
		this.xz = xz;
	}

	public double getYo() {
		return yo;
	}

	public void setYo(final double yo) {
		this.yo = yo;
	}

	public double getYx() {
		return yx;
	}

	public void setYx(final double yx) {
		this.yx = yx;
	}

	public double getYy() {
		return yy;
	}

	public void setYy(final double yy) {
		this.yy = yy;
	}

	public double getYz() {
		return yz;
	}

	public void setYz(final double yz) {
		this.yz = yz;
	}

	public double getZo() {
		return zo;
	}

	public void setZo(final double zo) {
		this.zo = zo;
	}

	public double getZx() {
		return zx;
	}

	public void setZx(final double zx) {
		this.zx = zx;
	}

	public double getZy() {
		return zy;
	}

	public void setZy(final double zy) {
		this.zy = zy;
	}

	public double getZz() {
		return zz;
	}

	public void setZz(final double zz) {
		this.zz = zz;
	}

	/**
	 * Reads the 3x3 linear part only, with row and col 0..2 meaning x, y, z; offsets cannot be
	 * reached here. A bad col throws ArithmeticException with the y message and a bad row with the
	 * x message, so get(1, 2) returns yz and get(3, 0) throws.
	 */
	public double get(final int row, final int col) {
		switch (row) {
		case 0:
			switch (col) {
			case 0:
				return this.xx;
			case 1:
				return this.xy;
			case 2:
				return this.xz;
			default:
				throw new ArithmeticException("y out of range");
			}
		case 1:
			switch (col) {
			case 0:
				return this.yx;
			case 1:
				return this.yy;
			case 2:
				return this.yz;
			default:
				throw new ArithmeticException("y out of range");
			}
		case 2:
			switch (col) {
			case 0:
				return this.zx;
			case 1:
				return this.zy;
			case 2:
				return this.zz;
			default:
				throw new ArithmeticException("y out of range");
			}
		default:
			throw new ArithmeticException("x out of range");
		}
	}

	/**
	 * Mirror of get with the same index mapping and exceptions; reaching the throw after an inner
	 * switch means no case returned, so col was outside 0..2.
	 */
	public void set(final int row, final int col, final double value) {
		switch (row) {
		case 0:
			switch (col) {
			case 0:
				this.xx = value;
				return;
			case 1:
				this.xy = value;
				return;
			case 2:
				this.xz = value;
				return;
			}
			throw new ArithmeticException("y out of range");
		case 1:
			switch (col) {
			case 0:
				this.yx = value;
				return;
			case 1:
				this.yy = value;
				return;
			case 2:
				this.yz = value;
				return;
			}
			throw new ArithmeticException("y out of range");
		case 2:
			switch (col) {
			case 0:
				this.zx = value;
				return;
			case 1:
				this.zy = value;
				return;
			case 2:
				this.zz = value;
				return;
			}
			throw new ArithmeticException("y out of range");
		default:
			throw new ArithmeticException("x out of range");
		}
	}

	/**
	 * Offsets are cleared too, so every point maps to the origin.
	 */
	public Matrix3D setZero() {
		this.xx = 0;
		this.xy = 0;
		this.xz = 0;
		this.xo = 0;

		this.yx = 0;
		this.yy = 0;
		this.yz = 0;
		this.yo = 0;

		this.zx = 0;
		this.zy = 0;
		this.zz = 0;
		this.zo = 0;
		return this;
	}

	/**
	 * Swaps the three pairs across the diagonal through the temporary i, then drops the offsets.
	 * For a rotation-only matrix this gives its inverse; any translation is discarded rather than
	 * inverted.
	 */
	public Matrix3D transpose() {
		double i = this.yx;
		this.yx = this.xy;
		this.xy = i;
		i = this.zx;
		this.zx = this.xz;
		this.xz = i;
		i = this.zy;
		this.zy = this.yz;
		this.yz = i;

		this.xo = 0;
		this.yo = 0;
		this.zo = 0;
		return this;
	}

	/**
	 * Builds the transpose as a new matrix with zero offsets; m is only read.
	 */
	public static Matrix3D transpose(final Matrix3D m) {
		return new Matrix3D(m.xx, m.yx, m.zx, 0, m.xy, m.yy, m.zy, 0, m.xz, m.yz, m.zz, 0);
	}

	/**
	 * Offsets are multiplied too, so this equals scaling the output point about the origin:
	 * identity translated by (1, 0, 0) and scaled by 2 sends the origin to (2, 0, 0).
	 */
	public Matrix3D scale(final double factor) {
		this.xx *= factor;
		this.xy *= factor;
		this.xz *= factor;
		this.xo *= factor;

		this.yx *= factor;
		this.yy *= factor;
		this.yz *= factor;
		this.yo *= factor;

		this.zx *= factor;
		this.zy *= factor;
		this.zz *= factor;
		this.zo *= factor;
		return this;
	}

	public static Matrix3D scale(final Matrix3D m, final double factor) {
		return new Matrix3D(m.xx * factor, m.xy * factor, m.xz * factor, m.xo * factor, m.yx * factor, m.yy * factor,
				m.yz * factor, m.yo * factor, m.zx * factor, m.zy * factor, m.zz * factor, m.zo * factor);
	}

	/**
	 * Adds to the offsets only, so the shift comes after the linear part: identity translated by
	 * (1, 2, 3) sends the origin to (1, 2, 3).
	 */
	public Matrix3D translate(final double dx, final double dy, final double dz) {
		this.xo += dx;
		this.yo += dy;
		this.zo += dz;
		return this;
	}

	public static Matrix3D translate(final Matrix3D m, final double dx, final double dy, final double dz) {
		return new Matrix3D(m.xx, m.xy, m.xz, m.xo + dx, m.yx, m.yy, m.yz, m.yo + dy, m.zx, m.zy, m.zz, m.zo + dz);
	}

	/**
	 * Rotates the current output about the x axis by mixing the y and z rows, offsets included, so
	 * an earlier translation is rotated as well; the x row is untouched. degrees is scaled by
	 * GeomlibMath.DEG_TO_RAD because Math.cos and Math.sin take radians. Results go to locals
	 * first since each new y value needs the old z row and vice versa. At 90 degrees (cos taken as
	 * 0) the identity gets y row (0, 0, 1) and z row (0, -1, 0), sending (0, 1, 0) to (0, 0, -1).
	 */
	public Matrix3D rotX(final double degrees) {
		final double r = degrees * GeomlibMath.DEG_TO_RAD;
		final double cos = Math.cos(r);
		final double sin = Math.sin(r);
		final double nyx = this.yx * cos + this.zx * sin;
		final double nyy = this.yy * cos + this.zy * sin;
		final double nyz = this.yz * cos + this.zz * sin;
		final double nyo = this.yo * cos + this.zo * sin;
		final double nzx = this.zx * cos - this.yx * sin;
		final double nzy = this.zy * cos - this.yy * sin;
		final double nzz = this.zz * cos - this.yz * sin;
		final double nzo = this.zo * cos - this.yo * sin;
		this.yx = nyx;
		this.yy = nyy;
		this.yz = nyz;
		this.yo = nyo;
		this.zx = nzx;
		this.zy = nzy;
		this.zz = nzz;
		this.zo = nzo;
		return this;
	}

	/**
	 * Same formulas as rotX(double), but the result is a new matrix and m stays unchanged.
	 */
	public static Matrix3D rotX(final Matrix3D m, final double degrees) {
		final double r = degrees * GeomlibMath.DEG_TO_RAD;
		final double cos = Math.cos(r);
		final double sin = Math.sin(r);
		return new Matrix3D(m.xx, m.xy, m.xz, m.xo, m.yx * cos + m.zx * sin, m.yy * cos + m.zy * sin, m.yz * cos + m.zz
				* sin, m.yo * cos + m.zo * sin, m.zx * cos - m.yx * sin, m.zy * cos - m.yy * sin, m.zz * cos - m.yz
				* sin, m.zo * cos - m.yo * sin);
	}

	/**
	 * Mixes the x and z rows, the x row taking +sin of the z row and the z row taking -sin of the
	 * x row; the y row and yo stay as they were.
	 */
	public Matrix3D rotY(final double degrees) {
		final double r = degrees * GeomlibMath.DEG_TO_RAD;
		final double cos = Math.cos(r);
		final double sin = Math.sin(r);
		final double nxx = this.xx * cos + this.zx * sin;
		final double nxy = this.xy * cos + this.zy * sin;
		final double nxz = this.xz * cos + this.zz * sin;
		final double nxo = this.xo * cos + this.zo * sin;
		final double nzx = this.zx * cos - this.xx * sin;
		final double nzy = this.zy * cos - this.xy * sin;
		final double nzz = this.zz * cos - this.xz * sin;
		final double nzo = this.zo * cos - this.xo * sin;
		this.xx = nxx;
		this.xy = nxy;
		this.xz = nxz;
		this.xo = nxo;
		this.zx = nzx;
		this.zy = nzy;
		this.zz = nzz;
		this.zo = nzo;
		return this;
	}

	public static Matrix3D rotY(final Matrix3D m, final double degrees) {
		final double r = degrees * GeomlibMath.DEG_TO_RAD;
		final double cos = Math.cos(r);
		final double sin = Math.sin(r);
		return new Matrix3D(m.xx * cos + m.zx * sin, m.xy * cos + m.zy * sin, m.xz * cos + m.zz * sin, m.xo * cos + m.zo
				* sin, m.yx, m.yy, m.yz, m.yo, m.zx * cos - m.xx * sin, m.zy * cos - m.xy * sin, m.zz * cos - m.xz
				* sin, m.zo * cos - m.xo * sin);
	}

	/**
	 * Mixes the x and y rows, the x row taking -sin of the y row and the y row taking +sin of the
	 * x row. At 90 degrees the identity sends (1, 0, 0) to (0, 1, 0).
	 */
	public Matrix3D rotZ(final double degrees) {
		final double r = degrees * GeomlibMath.DEG_TO_RAD;
		final double cos = Math.cos(r);
		final double sin = Math.sin(r);
		final double nxx = this.xx * cos - this.yx * sin;
		final double nxy = this.xy * cos - this.yy * sin;
		final double nxz = this.xz * cos - this.yz * sin;
		final double nxo = this.xo * cos - this.yo * sin;
		final double nyx = this.yx * cos + this.xx * sin;
		final double nyy = this.yy * cos + this.xy * sin;
		final double nyz = this.yz * cos + this.xz * sin;
		final double nyo = this.yo * cos + this.xo * sin;
		this.xx = nxx;
		this.xy = nxy;
		this.xz = nxz;
		this.xo = nxo;
		this.yx = nyx;
		this.yy = nyy;
		this.yz = nyz;
		this.yo = nyo;
		return this;
	}

	/**
	 * Non-mutating form; the z row and zo are copied from m unchanged.
	 */
	public static Matrix3D rotZ(final Matrix3D m, final double degrees) {
		final double r = degrees * GeomlibMath.DEG_TO_RAD;
		final double cos = Math.cos(r);
		final double sin = Math.sin(r);
		return new Matrix3D(m.xx * cos - m.yx * sin, m.xy * cos - m.yy * sin, m.xz * cos - m.yz * sin, m.xo * cos - m.yo
				* sin, m.yx * cos + m.xx * sin, m.yy * cos + m.xy * sin, m.yz * cos + m.xz * sin, m.yo * cos + m.xo
				* sin, m.zx, m.zy, m.zz, m.zo);
	}
	
	/**
	 * Composes other after this: the new linear part is other times this, and the new offsets are
	 * other's linear part applied to this's offsets plus other's offsets. Transforming a point
	 * with the result therefore equals transforming it with this, then with other. All twelve
	 * values go to locals before any field is written, because each reads fields of this that are
	 * being replaced, and other may be this itself.
	 */
	public Matrix3D mult(final Matrix3D other) {
		final double nxx = this.xx * other.xx + this.yx * other.xy + this.zx * other.xz;
		final double nxy = this.xy * other.xx + this.yy * other.xy + this.zy * other.xz;
		final double nxz = this.xz * other.xx + this.yz * other.xy + this.zz * other.xz;
		final double nxo = this.xo * other.xx + this.yo * other.xy + this.zo * other.xz + other.xo;
		final double nyx = this.xx * other.yx + this.yx * other.yy + this.zx * other.yz;
		final double nyy = this.xy * other.yx + this.yy * other.yy + this.zy * other.yz;
		final double nyz = this.xz * other.yx + this.yz * other.yy + this.zz * other.yz;
		final double nyo = this.xo * other.yx + this.yo * other.yy + this.zo * other.yz + other.yo;
		final double nzx = this.xx * other.zx + this.yx * other.zy + this.zx * other.zz;
		final double nzy = this.xy * other.zx + this.yy * other.zy + this.zy * other.zz;
		final double nzz = this.xz * other.zx + this.yz * other.zy + this.zz * other.zz;
		final double nzo = this.xo * other.zx + this.yo * other.zy + this.zo * other.zz + other.zo;
		this.xx = nxx;
		this.yx = nyx;
		this.zx = nzx;
		this.xy = nxy;
		this.yy = nyy;
		this.zy = nzy;
		this.xz = nxz;
		this.yz = nyz;
		this.zz = nzz;
		this.xo = nxo;
		this.yo = nyo;
		this.zo = nzo;
		return this;
	}

	/**
	 * Returns a new matrix equal to applying a and then b, using the same formulas as
	 * mult(Matrix3D); neither argument changes.
	 */
	public static Matrix3D mult(final Matrix3D a, final Matrix3D b) {
		return new Matrix3D(a.xx * b.xx + a.yx * b.xy + a.zx * b.xz, a.xy * b.xx + a.yy * b.xy + a.zy * b.xz, a.xz
				* b.xx + a.yz * b.xy + a.zz * b.xz, a.xo * b.xx + a.yo * b.xy + a.zo * b.xz + b.xo, a.xx * b.yx + a.yx
				* b.yy + a.zx * b.yz, a.xy * b.yx + a.yy * b.yy + a.zy * b.yz, a.xz * b.yx + a.yz * b.yy + a.zz
				* b.yz, a.xo * b.yx + a.yo * b.yy + a.zo * b.yz + b.yo, a.xx * b.zx + a.yx * b.zy + a.zx * b.zz, a.xy
				* b.zx + a.yy * b.zy + a.zy * b.zz, a.xz * b.zx + a.yz * b.zy + a.zz * b.zz, a.xo * b.zx + a.yo * b.zy
				+ a.zo * b.zz + b.zo);
	}

	/**
	 * Writes into the existing Vector3D objects of destination, so every element there must be
	 * non-null. If the lengths differ, ArrayIndexOutOfBoundsException is thrown before anything is
	 * written. With the identity translated by (1, 2, 3), (1, 1, 1) becomes (2, 3, 4).
	 */
	public void transform(final Vector3D[] source, final Vector3D[] destination) {
		if (source.length != destination.length)
			throw new ArrayIndexOutOfBoundsException("Passed in arrays are not of a compatable size");

		for (int c = 0; c < source.length; c++) {
			destination[c].x = source[c].x * xx + source[c].y * xy + source[c].z * xz + xo;
			destination[c].y = source[c].x * yx + source[c].y * yy + source[c].z * yz + yo;
			destination[c].z = source[c].x * zx + source[c].y * zy + source[c].z * zz + zo;
		}
	}

	/**
	 * Each point's old x, y and z are saved first, because writing x before computing y and z
	 * would feed the new x into them.
	 */
	public void transform(final Vector3D[] points) {
		for (int c = 0; c < points.length; c++) {
			final double x = points[c].x;
			final double y = points[c].y;
			final double z = points[c].z;
			points[c].x = x * xx + y * xy + z * xz + xo;
			points[c].y = x * yx + y * yy + z * yz + yo;
			points[c].z = x * zx + y * zy + z * zz + zo;
		}
	}

	static {
		IDENTITY = new ReadOnly(1, 0, 0, 0, 1, 0, 0, 0, 1);
		ZERO = new ReadOnly(0, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	/**
	 * Shows the hashCode inherited from Object and the linear part only, so matrices that differ
	 * only in their offsets print the same numbers.
	 */
	public String toString() {
		return "Matrix3D(" + hashCode() + ") = { " + "[ " + xx + ", " + xy + ", " + xz + " ], " + "[ " + yx + ", " + yy
				+ ", " + yz + " ], " + "[ " + zx + ", " + zy + ", " + zz + " ] }";
	}

	/**
	 * The overridden mutators throw ArithmeticException and name the matrix by comparing this with
	 * IDENTITY, so any ReadOnly other than IDENTITY is reported as Zero.
	 */
	static class ReadOnly extends Matrix3D {
		private static final long serialVersionUID = 3546081341608243763L;

		/**
		 * The inherited no-argument constructor runs first and sets the diagonal to 1, so all nine
		 * linear entries must be overwritten here for ZERO to come out zero; offsets stay 0.
		 */
		public ReadOnly(final double xx, final double xy, final double xz, final double yx, final double yy,
				final double yz, final double zx, final double zy, final double zz) {
			this.xx = xx;
			this.xy = xy;
			this.xz = xz;
			this.yx = yx;
			this.yy = yy;
			this.yz = yz;
			this.zx = zx;
			this.zy = zy;
			this.zz = zz;
		}

		public Matrix3D setIdentity() {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D setZero() {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D scale(final double factor) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D translate(final double dx, final double dy, final double dz) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D rotX(final Matrix3D m) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D rotY(final Matrix3D m) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D rotZ(final Matrix3D m) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D rotX(final double degrees) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D rotY(final double degrees) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}

		public Matrix3D rotZ(final double degrees) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}
		
		public Matrix3D mult(final Matrix3D other) {
			throw new ArithmeticException("Cannot modify the " + ((this == IDENTITY) ? "Identity" : "Zero") + " matrix");
		}
	}
}
