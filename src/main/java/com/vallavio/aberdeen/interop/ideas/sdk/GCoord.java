/*
 * Mutable holder for a latitude, a longitude and a z value, with package-private accessors.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

class GCoord
{
	protected double lat_value;
	protected double lon_value;
	protected double z_value;

	/**
	 * NaN in all three fields marks a coordinate whose values have not been set.
	 */
	public GCoord()
	{
		lat_value = Double.NaN;
		lon_value = Double.NaN;
		z_value = Double.NaN;
	}
	
	public GCoord(double lat_value, double lon_value, double z_value)
	{
		this.lat_value = lat_value;
		this.lon_value = lon_value;
		this.z_value = z_value;
	}

	double getLat()
	{
		return lat_value;
	}

	double getLon()
	{
		return lon_value;
	}

	double getZ()
	{
		return z_value;
	}

	void setLat(double l)
	{
		lat_value = l;
	}

	void setLon(double l)
	{
		lon_value = l;
	}

	void setZ(double l)
	{
		z_value = l;
	}
}
