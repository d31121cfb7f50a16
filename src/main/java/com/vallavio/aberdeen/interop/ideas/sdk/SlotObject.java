package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.PositionProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.WalkProvider;

/**
 * <p>
 * Ideas wrapper class for Slot objects
 * </p>
 * 
 */
public class SlotObject extends PositionedObject implements OperatorControlled {


	/**
	 * <p>
	 * This override will get all the values so that Elevation is up to date
	 * </p>
	 * 
	 */
	
	public boolean open(boolean update) {
		// Replaces the inherited open. The position-info walk both opens the object and loads its
		// values, and open is true only when the walk returns a result. Any failure is printed and
		// leaves the object closed.
		try {			
			Walks.checkWalk(session, "PositionInfo");
			// 2 opens for edit, 0 for read
			open = null != ((WalkProvider) session).walk(new long[] { objectKey }, "PositionInfo", ((update) ? 2 : 0));
		} catch (Exception ie) {
			ie.printStackTrace();
			open = false;
		}
		return open;
	}

	public double getElevationAboveML() throws IdeasException {
		double rval;
		// This getter throws when the object is closed, but a failed attribute read gives NaN
		// instead.
		if (!isOpen())
			throw new IdeasException("The Slot Object must be open before calling the getElevationAboveML() !!");
		try {
			rval = getDoubleAttribute("ElevationAboveGround");
		} catch (IdeasException ie) {
			System.out.println(ie);
			rval = Double.NaN;
		}
		return rval;
	}
	
	public double getElevationAboveInstallation() throws IdeasException {
		double rval;
		try {
			DCoord crd = (DCoord)getAttribute("Coord", NO_LOCK);
			// Z is negated, so a Coord Z of -12.5 reads as 12.5. A failed read gives NaN.
			rval = -1*crd.getZ();
		} catch (IdeasException ie) {
			System.out.println(ie);
			rval = Double.NaN;
		}
		return rval;
	}

	public double getElevationAboveField() throws IdeasException {
		// Returns whatever the position provider computes for this key; the Number is unboxed
		// directly.
		return ((PositionProvider) session).objectDetermineCoordinateValue(objectKey, PositionProvider.SLOT_ELEVATION_ABOVE_FIELD).doubleValue();
	}
	
	public Datum determineCurrentWorkingDatum() throws IdeasException {
		Number n = ((PositionProvider) session).objectDetermineCoordinateValue(objectKey, PositionProvider.VERTICAL_DATUM);
		Datum obj = null;
		// A null result from the provider gives a null datum rather than an exception.
		if (n != null) {
			obj = (Datum) BaseObject.newInstance(session, n.longValue());
		}
		return obj;
	}
	
	public double getLocalNorthing() throws IdeasException {
		double rval;
		try {
			// A failed read returns NaN instead of throwing, as in the other Coord getters.
			DCoord crd = (DCoord)getAttribute("Coord", NO_LOCK);
			rval = crd.getY();
		} catch (IdeasException ie) {
			System.out.println(ie);
			rval = Double.NaN;
		}
		return rval;
	}
	
	public double getLocalEasting() throws IdeasException {
		double rval;
		try {
			DCoord crd = (DCoord)getAttribute("Coord", NO_LOCK);
			rval = crd.getX();
		} catch (IdeasException ie) {
			System.out.println(ie);
			rval = Double.NaN;
		}
		return rval;
	}
	

	public InstallationObject getInstallation() throws IdeasException {
		return (InstallationObject) getPointerAttribute("Structure", NO_LOCK);
	}
	
	/**
	 * Gets the elevation of this object above the standard (vertical) datum
	 * of the working <b>Coordinate System</b>, as determined by the position provider.
	 */
	public double getElevationAboveCoordinateSystemDatum() throws IdeasException {
		return ((PositionProvider) session).objectDetermineCoordinateValue(objectKey, PositionProvider.COORD_DATUM).doubleValue();
	}
	
	/**
	 * <p>
	 * Determines the operator of this slot using <code>DetermineOperatorProc</code>.
	 * </p>
	 * 
	 * @return the operator of this slot
	 * 
	 */
	public Operator determineOperator()
		throws IdeasException
	{
		return OperatorControlled.DetermineOperatorProc.determineOperator(this);
	} 
}
