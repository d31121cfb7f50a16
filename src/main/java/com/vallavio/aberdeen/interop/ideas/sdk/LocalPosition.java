/*
 * Holds a point as public x, y and z offsets from a reference point, with no checks.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

/**
 * A position given as x, y and z offsets from a reference point.
 */
public class LocalPosition
{
	public double x;
	public double y;
	public double z;

	public LocalPosition(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
