package com.vallavio.aberdeen.interop.ideas.sdk.providers;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;

public interface PositionProvider {
	/**
	 * These are the coordType codes, 0 to 11, and must stay distinct. getVerticalFromField passes
	 * DATUM_ELEVATION_ABOVE_MSL; string results come from the String variants.
	 */
	int NORTHING = 0, EASTING = 1, LATITUDE = 2, LONGITUDE = 3, CONVERGENCE = 4, COORD_DATUM = 5, COORD_SYSTEM_NAME = 6, 
	CENTRAL_MERIDIAN = 7, GRID_ALIGNMENT = 8, VERTICAL_DATUM = 9, 
  SLOT_ELEVATION_ABOVE_FIELD = 10, DATUM_ELEVATION_ABOVE_MSL = 11;
  
	//
	// Returns the value of coordType for position. coordType must be one of the int constants
	// defined in this interface
	// 
	Number objectDetermineCoordinateValue(long key, int coordType) throws IdeasException;

  Number objectDetermineCoordinateValue(long key, int coordType, Object drillingEntityKey) throws IdeasException;

	String objectDetermineCoordinateUnitSystem(long key) throws IdeasException;

	String objectDetermineCoordinateStringValue(long key, int coordType) throws IdeasException;

	String objectDetermineCoordinateStringValue(long key, int coordType, Object drillingEntityKey) throws IdeasException;
}
