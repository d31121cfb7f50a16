/*
 * Objects implement this interface to expose a geographic position as grid northing and easting
 * and as latitude and longitude, along with grid alignment, correction and coordinate system
 * details; every accessor may throw IdeasException.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

public interface Position
{
	/**
	 * Grid alignment codes, with -1 for unknown.
	 */
	public static final int GRID_ALIGNMENT_UNKNOWN     = -1;
	public static final int GRID_ALIGNMENT_TRUE_NORTH  = 0;
	public static final int GRID_ALIGNMENT_GRID_NORTH  = 1;

	double getNorthing() throws IdeasException;
	double getEasting()  throws IdeasException;

	double getLatitude()  throws IdeasException;
	double getLongitude() throws IdeasException;

	double getCentralMeridian() throws IdeasException;

	int getGridAlignment() throws IdeasException;

	double getGridCorrection() throws IdeasException;

	String getLatitudeAsString()  throws IdeasException;
	String getLongitudeAsString() throws IdeasException;

	String getCoordinateSystemName() throws IdeasException;

}
