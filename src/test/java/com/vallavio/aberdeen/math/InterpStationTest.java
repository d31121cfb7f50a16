/*
 * Checks that InterpStation.solve takes azimuth changes across north the short way round and gives
 * a signed turn per unit of length.
 */
package com.vallavio.aberdeen.math;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class InterpStationTest {

	@Test
	public void turnAcrossNorthIsTheShortWayRound() {
		InterpStation a = new InterpStation(1000, Math.toRadians(30), Math.toRadians(359), 0, 0, 0);
		InterpStation b = new InterpStation(1030, Math.toRadians(30), Math.toRadians(1), 0, 0, 0);
		InterpStation c = new InterpStation(1060, Math.toRadians(30), Math.toRadians(358), 0, 0, 0);
		InterpStation.solve(Arrays.asList(a, b, c));
		// Going from 359 to 1 degree is +2 degrees over 30 units, not -358; going from 1 to 358 is
		// -3 degrees.
		assertEquals(Math.toRadians(2) / 30, b.getTurn(), 1e-12);
		// a left turn is negative
		assertEquals(-Math.toRadians(3) / 30, c.getTurn(), 1e-12);
	}
}
