/*
 * Implements Position by passing the object key and a selector constant to the session's
 * PositionProvider. Every method first requires the object to be open and throws IdeasException
 * otherwise. Numeric values come from one provider call and are unwrapped with doubleValue or
 * intValue; string values come from a separate string call.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;

public class PositionedObject extends NamedObject implements Position
{
	public String getLatitudeAsString()   throws IdeasException
	{
		// The open check must come before any session call.
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getLatitudeAsString() !!");
		}

 		// The string form comes from the string call with the LATITUDE selector, which is separate
 		// from the numeric call in getLatitude.
 		return ((PositionProvider)session).objectDetermineCoordinateStringValue(objectKey,PositionProvider.LATITUDE);
	}

	public String getLongitudeAsString()   throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getLongitudeAsString() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateStringValue(objectKey,PositionProvider.LONGITUDE);
	}

	public double getNorthing()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getNorthing() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,PositionProvider.NORTHING).doubleValue();
	}

	public double getCentralMeridian()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getCentralMeridian() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,PositionProvider.CENTRAL_MERIDIAN).doubleValue();
	}

	public int getGridAlignment()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getCentralMeridian() !!");
		}

 		// Grid alignment uses the same numeric call and is truncated with intValue, to be compared
 		// with the GRID_ALIGNMENT constants.
 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,PositionProvider.GRID_ALIGNMENT).intValue();
	}

	public double getLatitude()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getLatitude() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,PositionProvider.LATITUDE).doubleValue();
	}

	public double getGridCorrection()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getGridCorrection() !!");
		}

 		// The grid correction is read with the CONVERGENCE selector.
 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,PositionProvider.CONVERGENCE).doubleValue();
	}

	public double getLongitude()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getLogitude() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,PositionProvider.LONGITUDE).doubleValue();
	}

  	public double getEasting()   throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getEasting() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,PositionProvider.EASTING).doubleValue();
	}

	public String getCoordinateSystemName() throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getCoordinateSystemName() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateStringValue(objectKey,PositionProvider.COORD_SYSTEM_NAME);
	}

	public String getCoordinateUnitSystem() throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getCoordinateUnitSystem() !!");
		}

 		// The unit system has its own provider call with no selector and is not part of the
 		// Position interface.
 		return ((PositionProvider)session).objectDetermineCoordinateUnitSystem(objectKey);
	}
}
