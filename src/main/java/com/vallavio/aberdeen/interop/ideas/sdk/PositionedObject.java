package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;

/**
 * Every accessor throws IdeasException unless the object is open. Numeric values come from the
 * position provider by index: northing 0, easting 1, latitude 2, longitude 3, grid correction 4,
 * central meridian 7 and grid alignment 8.
 */
public class PositionedObject extends NamedObject implements Position
{
	public String getLatitudeAsString()   throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getLatitudeAsString() !!");
		}

 		// String lookups use their own index set: latitude 2, longitude 3 and coordinate system
 		// name 6.
 		return ((PositionProvider)session).objectDetermineCoordinateStringValue(objectKey,2);
	}

	public String getLongitudeAsString()   throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getLongitudeAsString() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateStringValue(objectKey,3);
	}

	public double getNorthing()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getNorthing() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,0).doubleValue();
	}

	public double getCentralMeridian()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getCentralMeridian() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,7).doubleValue();
	}

	public int getGridAlignment()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getCentralMeridian() !!");
		}

 		// The provider's numeric value is truncated with intValue() before it is returned.
 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,8).intValue();
	}

	public double getLatitude()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getLatitude() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,2).doubleValue();
	}

	public double getGridCorrection()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getGridCorrection() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,4).doubleValue();
	}

	public double getLongitude()  throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getLogitude() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,3).doubleValue();
	}

  	public double getEasting()   throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getEasting() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateValue(objectKey,1).doubleValue();
	}

	public String getCoordinateSystemName() throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getCoordinateSystemName() !!");
		}

 		return ((PositionProvider)session).objectDetermineCoordinateStringValue(objectKey,6);
	}

	public String getCoordinateUnitSystem() throws IdeasException
	{
		if (!isOpen())
		{
			throw new IdeasException("Object must be open before calling getCoordinateUnitSystem() !!");
		}

 		// The unit system comes from a separate provider call, not from the indexed coordinate
 		// lookups.
 		return ((PositionProvider)session).objectDetermineCoordinateUnitSystem(objectKey);
	}
}
