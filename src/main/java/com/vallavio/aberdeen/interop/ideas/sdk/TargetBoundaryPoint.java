package com.vallavio.aberdeen.interop.ideas.sdk;

/**
 * <p>
 * Ideas wrapper class for Target Boundary Point objects.
 * </p>
 * 
 * 
 * 
 */
public class TargetBoundaryPoint extends DataObject {

	/**
	 * <p>
	 * Gets the target object from the boundary point.
	 * </p>
	 * 
	 * 
	 * 
	 * @return the TargetObject Object referenced by this boundary point
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public TargetObject getTarget() throws IdeasException {
		// Every coordinate getter below resolves this pointer again on each call. It then asks the
		// target to compute the value for this point's key, so the target must report open or the
		// call throws.
		return (TargetObject) getPointerAttribute("Target", NO_LOCK);
	}

	/**
	 * <p>
	 * Gets the absolute north coordinate for this point
	 * </p>
	 * 
	 * 
	 * 
	 * @return the north coordinate
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getNorth() throws IdeasException {
		// Without a field key, the target's own Field pointer is used.
		return getTarget().getBoundaryPointNorth(objectKey);
	}

	/**
	 * <p>
	 * Gets the north coordinate for this point in the specified field
	 * </p>
	 * 
	 * 
	 * 
	 * @return the north coordinate
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getNorth(long fKey) throws IdeasException {
		// fKey selects the field the value is computed in, instead of the target's Field pointer.
		return getTarget().getBoundaryPointNorth(objectKey, fKey);
	}

	/**
	 * <p>
	 * Gets the absolute east coordinate for this point
	 * </p>
	 * 
	 * 
	 * 
	 * @return the east coordinate
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getEast() throws IdeasException {
		return getTarget().getBoundaryPointEast(objectKey);
	}

	/**
	 * <p>
	 * Gets the east coordinate for this point in the specified field
	 * </p>
	 * 
	 * 
	 * 
	 * @return the east coordinate
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getEast(long fKey) throws IdeasException {
		return getTarget().getBoundaryPointEast(objectKey, fKey);
	}

	/**
	 * <p>
	 * Gets the absolute latitude for this point
	 * </p>
	 * 
	 * 
	 * 
	 * @return the latitude value
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getLatitude() throws IdeasException {
		// Latitude and longitude have no field-key overload.
		return getTarget().getBoundaryPointLatitude(objectKey);
	}

	/**
	 * <p>
	 * Gets the absolute longitude for this point
	 * </p>
	 * 
	 * 
	 * 
	 * @return the longitude value
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getLongitude() throws IdeasException {
		return getTarget().getBoundaryPointLongitude(objectKey);
	}

	/**
	 * <p>
	 * Gets the absolute local north coordinate for this point
	 * </p>
	 * 
	 * 
	 * 
	 * @return the local north coordinate
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getLocalNorth() throws IdeasException {
		// Uses the same computed value as the target's own local north, applied to this point's
		// key.
		return getTarget().getBoundaryPointLocalNorth(objectKey);
	}

	/**
	 * <p>
	 * Gets the local north coordinate for this point in the specified field
	 * </p>
	 * 
	 * 
	 * 
	 * @return the local north coordinate
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getLocalNorth(long fKey) throws IdeasException {
		return getTarget().getBoundaryPointLocalNorth(objectKey, fKey);
	}

	/**
	 * <p>
	 * Gets the absolute local east coordinate for this point
	 * </p>
	 * 
	 * 
	 * 
	 * @return the local east coordinate
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getLocalEast() throws IdeasException {
		return getTarget().getBoundaryPointLocalEast(objectKey);
	}

	/**
	 * <p>
	 * Gets the local east coordinate for this point in the specified field
	 * </p>
	 * 
	 * 
	 * 
	 * @return the local east coordinate
	 * 
	 * 
	 * 
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 * 
	 * 
	 */
	public double getLocalEast(long fKey) throws IdeasException {
		return getTarget().getBoundaryPointLocalEast(objectKey, fKey);
	}

	public double getX() throws IdeasException {
		// X and Y are read as stored attributes of this point, not computed through the target, so
		// they need no open target.
		return getDoubleAttribute("X");
	}

	public double getY() throws IdeasException {
		return getDoubleAttribute("Y");
	}
}
