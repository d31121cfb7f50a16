/*
 * Turns a 3x3 position covariance and a borehole direction into the half-axes and angle of a
 * confidence ellipse in the plane across the hole. extractConfidenceEllipse builds the high-side
 * and right-side unit vectors from inclination and azimuth, and projects the covariance onto them
 * with quad. It then takes the principal values of the resulting 2x2 matrix and scales their
 * square roots by a factor from the confidence level. That factor comes from normalQuantile unless
 * the EMULATE_EC_TRAK bit is set. Instances carry no behaviour, and callers read the three public
 * fields.
 */
package com.vallavio.aberdeen.math;

/**
 * An error ellipse cut from a station's position covariance. The covariance rows and columns are
 * north, east and vertical (x, y, z), and only its upper triangle (xx, xy, xz, yy, yz, zz) is read;
 * the offsets are not used. The axes are half-axis lengths in the unit of the covariance's square
 * root, and the rotation is the angle of the major axis in degrees, 0 up to 180, turned clockwise
 * from the high side of the plane across the borehole (for inclination 0, from the azimuth).
 */
public class Ellipse {

	/** Flag: emulate EC-Trak ellipses, which scale by the two-dimensional confidence region. */
	public static final int EMULATE_EC_TRAK = 4;

	public static final double DEFAULT_CONFIDENCE = 0.9545;

	public double major_axis;
	public double minor_axis;
	public double rotation;

	/**
	 * Projects the covariance onto the plane across the direction and scales its principal axes
	 * to the confidence level (0.9545 when the level is not between 0 and 1). By default the scale
	 * is the two-sided normal quantile of the level (2 for 0.9545); with EMULATE_EC_TRAK in the
	 * flags it is sqrt(-2 ln(1 - level)), the radius of the two-dimensional confidence region.
	 */
	public static Ellipse extractConfidenceEllipse(final Matrix3D cov, final StationVector dir, double confidence,
			final int flags) {
		// Written as a negated range test so that a NaN level also falls back to the default,
		// because NaN fails every comparison.
		if (!(confidence > 0 && confidence < 1))
			confidence = DEFAULT_CONFIDENCE;

		final double ci = Math.cos(dir.inclination);
		final double si = Math.sin(dir.inclination);
		final double ca = Math.cos(dir.azimuth);
		final double sa = Math.sin(dir.azimuth);
		// High side and right side across the borehole, in north, east, vertical.
		final double[] h = { ci * ca, ci * sa, -si };
		final double[] r = { -sa, ca, 0 };

		// Worked example: inclination 0, azimuth 0 and covariance xx 2.5, xy 1.5, yy 2.5 give h =
		// (1,0,0) and r = (0,1,0), so chh 2.5, crr 2.5 and chr 1.5.
		final double chh = quad(cov, h, h);
		final double crr = quad(cov, r, r);
		double chr = quad(cov, h, r);
		// Rounding in the direction cosines leaves a tiny correlation that would flip the angle.
		if (Math.abs(chr) < 1e-12 * (Math.abs(chh) + Math.abs(crr)))
			chr = 0;

		// Principal values of the 2x2 covariance.
		final double mean = (chh + crr) / 2;
		// Continuing the example: mean 2.5 and diff sqrt(0 + 2.25) = 1.5, so the principal values
		// are 4 and 1, and at the default level the axes are 4 and 2.
		final double diff = Math.sqrt(((chh - crr) / 2) * ((chh - crr) / 2) + chr * chr);
		// Clamped at zero so that a slightly negative value from rounding in a near-singular
		// matrix does not give a NaN axis.
		final double l1 = Math.max(mean + diff, 0);
		final double l2 = Math.max(mean - diff, 0);

		final double k = ((flags & EMULATE_EC_TRAK) != 0) ? Math.sqrt(-2 * Math.log(1 - confidence))
				: normalQuantile((1 + confidence) / 2);

		final Ellipse e = new Ellipse();
		e.major_axis = k * Math.sqrt(l1);
		e.minor_axis = k * Math.sqrt(l2);
		// atan2 lies in (-180, 180] degrees, so half of it lies in (-90, 90]; the example gives
		// 0.5 * atan2(3, 0) = 45 degrees.
		double angle = Math.toDegrees(0.5 * Math.atan2(2 * chr, chh - crr));
		if (angle < 0)
			angle += 180;
		e.rotation = angle;
		return e;
	}

	/**
	 * Returns a·S·b, with S filled symmetrically so that quad(m, h, r) equals quad(m, r, h).
	 */
	private static double quad(final Matrix3D m, final double[] a, final double[] b) {
		final double[][] s = { { m.xx, m.xy, m.xz }, { m.xy, m.yy, m.yz }, { m.xz, m.yz, m.zz } };
		double sum = 0;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				sum += a[i] * s[i][j] * b[j];
		return sum;
	}

	/** Inverse of the standard normal distribution (Acklam's rational approximation). */
	private static double normalQuantile(final double p) {
		final double[] a = { -3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02,
				1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00 };
		final double[] b = { -5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02,
				6.680131188771972e+01, -1.328068155288572e+01 };
		final double[] c = { -7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00,
				-2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00 };
		final double[] d = { 7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00,
				3.754408661907416e+00 };
		final double plow = 0.02425;
		if (p < plow) {
			final double q = Math.sqrt(-2 * Math.log(p));
			return (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
					/ ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
		}
		// Upper tail, mirrored from the lower tail by symmetry; the caller's default p of (1 +
		// 0.9545) / 2 = 0.97725 lands here and gives about 2.
		if (p > 1 - plow) {
			final double q = Math.sqrt(-2 * Math.log(1 - p));
			return -(((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
					/ ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
		}
		final double q = p - 0.5;
		final double r = q * q;
		return (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q
				/ (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
	}
}
