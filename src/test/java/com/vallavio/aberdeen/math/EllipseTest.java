/*
 * Checks confidence ellipses extracted from a covariance matrix at a station, against values
 * worked by hand from the variances.
 */
package com.vallavio.aberdeen.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EllipseTest {

	/** North variance 4, east 1, vertical 9 (square metres), uncorrelated. */
	private static Matrix3D cov() {
		return new Matrix3D(4, 0, 0, 0, 1, 0, 0, 0, 9);
	}

	@Test
	public void horizontalEllipseAtTwoSigma() {
		Ellipse e = Ellipse.extractConfidenceEllipse(cov(), new StationVector(0, 0), 0.9545, 0);
		// At 0.9545 with flag 0, each axis is twice the standard deviation: 2 times the square
		// root of 4 is 4, and 2 times the square root of 1 is 2.
		assertEquals(4.0, e.major_axis, 1e-3);
		assertEquals(2.0, e.minor_axis, 1e-3);
		assertEquals(0.0, e.rotation, 1e-6);
	}

	@Test
	public void ellipseAcrossHorizontalBoreholeTakesVerticalAndNorth() {
		// Heading east: the plane across holds the vertical (high side) and north.
		Ellipse e = Ellipse.extractConfidenceEllipse(cov(), new StationVector(Math.PI / 2, Math.PI / 2), 0.9545, 0);
		// The vertical sigma of 3 gives 6 and the north sigma of 2 gives 4; the east variance
		// drops out.
		assertEquals(6.0, e.major_axis, 1e-3);
		assertEquals(4.0, e.minor_axis, 1e-3);
		assertEquals(0.0, e.rotation, 1e-6);
	}

	@Test
	public void correlationTurnsTheAxes() {
		// Equal variances with positive north-east correlation: major axis at 45 degrees.
		Matrix3D c = new Matrix3D(2, 1, 0, 1, 2, 0, 0, 0, 1);
		Ellipse e = Ellipse.extractConfidenceEllipse(c, new StationVector(0, 0), 0.9545, 0);
		// The north-east block has eigenvalues 3 and 1, so the axes are 2 times the square root of
		// 3 and 2, with the larger one along the diagonal.
		assertEquals(2 * Math.sqrt(3), e.major_axis, 1e-3);
		assertEquals(2.0, e.minor_axis, 1e-3);
		assertEquals(45.0, e.rotation, 1e-6);
	}

	@Test
	public void ecTrakFlagScalesByTheTwoDimensionalRegion() {
		Ellipse e = Ellipse.extractConfidenceEllipse(cov(), new StationVector(0, 0), 0.9545, 4);
		// The flag uses the two-dimensional scale sqrt(-2 ln(1-p)) instead of 2; here ln(0.0455)
		// is about -3.09, so k is about 2.486.
		double k = Math.sqrt(-2 * Math.log(1 - 0.9545));
		assertEquals(2 * k, e.major_axis, 1e-9);
		assertEquals(k, e.minor_axis, 1e-9);
	}

	@Test
	public void confidenceOutsideZeroToOneFallsBackToDefault() {
		Ellipse e = Ellipse.extractConfidenceEllipse(cov(), new StationVector(0, 0), 95.45, 0);
		// 95.45 lies outside zero to one, and the fallback gives the same 4 as 0.9545.
		assertEquals(4.0, e.major_axis, 1e-3);
	}
}
