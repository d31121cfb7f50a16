package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.sdk.providers.TargetProvider;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>
 * Ideas wrapper class for Target objects
 * </p>
 * 
 * 
 * 
 */
public class TargetObject extends PositionedObject {

	/**
	 * point
	 */
	public final static int TARGET_SHAPE_POINT = 0;
	/**
	 * circle
	 */
	public final static int TARGET_SHAPE_CIRCULAR = 1;
	/**
	 * rectangle
	 */
	public final static int TARGET_SHAPE_RECTANGULAR = 2;
	/**
	 * semicircle
	 */
	public final static int TARGET_SHAPE_SEMI_CIRCULAR = 3;
	/**
	 * irregular
	 */
	public final static int TARGET_SHAPE_IRREGULAR = 4;
	/**
	 * undefined
	 */
	public final static int TARGET_SHAPE_UNDEFINED = 5;
	/**
	 * ellipse
	 */
	public final static int TARGET_SHAPE_ELLIPTICAL = 6;
	/**
	 * polygonal
	 */
	public final static int TARGET_SHAPE_POLYGONAL = 7;

	/**
	 * perpendicular
	 */
	public final static int TARGET_ORIENTATION_PERPENDICULAR = 1;
	/**
	 * mirrored
	 */
	public final static int ARGET_ORIENTATION_MIRRORED = 2;

	/**
	 * All computed values go through here. pk is either this target's key or a boundary point key,
	 * fk selects the field, and type picks which value the provider computes. The isOpen check
	 * applies to this target even when pk is a boundary point.
	 */
	private double getValue(long pk, long fk, int type) throws IdeasException {
		if (!isOpen())
			throw new IdeasException("The Target Object must be open before computing values!!");
		// The session must implement TargetProvider, or the cast throws.
		return ((com.vallavio.aberdeen.interop.ideas.sdk.providers.TargetProvider) session).targetComputeValue(pk, fk, type);
	}

	/**
	 * get target object polar distance (distance from locating well to target
	 * object) in local x,y coordinates
	 * 
	 * @return Target object polar distance
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getPolarDistance() throws IdeasException {
		// The no-argument overloads resolve the Field pointer on every call. The long overloads
		// take the field key from the caller and skip that lookup.
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.POLAR_DISTANCE);
	}

	/**
	 * get target object polar distance (distance from locating well to target
	 * object) in local x,y coordinates
	 * 
	 * @param fieldKey
	 *            Field key
	 * @return Target object polar distance
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getPolarDistance(long fieldKey) throws IdeasException {
		// Same code 0 as getPolarDistance(); only the source of the field key differs.
		return getValue(this.getKey(), fieldKey, TargetProvider.POLAR_DISTANCE);
	}

	/**
	 * get target object polar angle (angle of target location from locating
	 * well) </br> <b>-90 to 90 is downhole along the projection plane (X
	 * direction)</b> </br> <b>90 to 270 is uphole the projection plane</b>
	 * 
	 * @return Target object polar angle
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getPolarAngle() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.POLAR_ANGLE);
	}

	/**
	 * get target object polar angle (angle of target location from locating
	 * well) </br> <b>-90 to 90 is downhole along the projection plane (X
	 * direction)</b> </br> <b>90 to 270 is uphole the projection plane</b>
	 * 
	 * @param fieldKey
	 *            Field key
	 * @return Target object polar angle
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getPolarAngle(long fieldKey) throws IdeasException {
		return getValue(this.getKey(), fieldKey, TargetProvider.POLAR_ANGLE);
	}

	/**
	 * get target object local North value
	 * 
	 * @return local north value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getLocalNorth() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.LOCAL_NORTH);
	}

	/**
	 * get target object local North value
	 * 
	 * @param fieldKey
	 *            Field key
	 * @return local north value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getLocalNorth(long fieldKey) throws IdeasException {
		return getValue(this.getKey(), fieldKey, TargetProvider.LOCAL_NORTH);
	}

	/**
	 * get target object local East value
	 * 
	 * @return local East value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getLocalEast() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.LOCAL_EAST);
	}

	/**
	 * get target object local East value
	 * 
	 * @param fieldKey
	 *            Field key
	 * @return local East value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getLocalEast(long fieldKey) throws IdeasException {
		return getValue(this.getKey(), fieldKey, TargetProvider.LOCAL_EAST);
	}

	/**
	 * get target object local Elevation value
	 * 
	 * @return local Elevation value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getLocalElevation() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.LOCAL_ELEVATION);
	}

	/**
	 * get target object local Elevation value
	 * 
	 * @param fieldKey
	 *            Field key
	 * @return local Elevation value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getLocalElevation(long fieldKey) throws IdeasException {
		return getValue(this.getKey(), fieldKey, TargetProvider.LOCAL_ELEVATION);
	}

	/**
	 * get target object Boundary North value for the given target boundary
	 * point
	 * 
	 * @param botboPointKey
	 *            the target boundary point key
	 * @return Boundary North value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointNorth(long botboPointKey) throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		// Boundary point values pass the point key as pk but depend on this target's open state
		// and Field pointer.
		return getValue(botboPointKey, fld.objectKey, TargetProvider.NORTHING);
	}

	/**
	 * get target object Boundary North value for the given target boundary
	 * point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @param fieldKey
	 *            Field key
	 * @return Boundary North value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointNorth(long bndryPointKey, long fieldKey) throws IdeasException {
		return getValue(bndryPointKey, fieldKey, TargetProvider.NORTHING);
	}

	/**
	 * get target object Boundary East value for the given target boundary point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @return Boundary East value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointEast(long bndryPointKey) throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(bndryPointKey, fld.objectKey, TargetProvider.EASTING);
	}

	/**
	 * get target object Boundary East value for the given target boundary point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @param fieldKey
	 *            Field key
	 * @return Boundary East value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointEast(long bndryPointKey, long fieldKey) throws IdeasException {
		return getValue(bndryPointKey, fieldKey, TargetProvider.EASTING);
	}

	/**
	 * get target object Boundary local North value for the given target
	 * boundary point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @return Boundary North value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointLocalNorth(long bndryPointKey) throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		// Uses codes 2 and 3, the same as getLocalNorth and getLocalEast; only the key passed as
		// pk differs.
		return getValue(bndryPointKey, fld.objectKey, TargetProvider.LOCAL_NORTH);
	}

	/**
	 * get target object Boundary local North value for the given target
	 * boundary point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @param fieldKey
	 *            Field key
	 * @return Boundary North value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointLocalNorth(long bndryPointKey, long fieldKey) throws IdeasException {
		return getValue(bndryPointKey, fieldKey, TargetProvider.LOCAL_NORTH);
	}

	/**
	 * get target object Boundary local East value for the given target boundary
	 * point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @return Boundary East value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointLocalEast(long bndryPointKey) throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(bndryPointKey, fld.objectKey, TargetProvider.LOCAL_EAST);
	}

	/**
	 * get target object Boundary local East value for the given target boundary
	 * point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @param fieldKey
	 *            Field key
	 * @return Boundary East value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointLocalEast(long bndryPointKey, long fieldKey) throws IdeasException {
		return getValue(bndryPointKey, fieldKey, TargetProvider.LOCAL_EAST);
	}

	/**
	 * get target object Boundary latitude value for the given target boundary
	 * point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @return Boundary latitude value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointLatitude(long bndryPointKey) throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		// Latitude and longitude are always computed in this target's Field; there is no field-key
		// overload.
		return getValue(bndryPointKey, fld.objectKey, TargetProvider.LATITUDE);
	}

	/**
	 * get target object Boundary longitude value for the given target boundary
	 * point
	 * 
	 * @param bndryPointKey
	 *            the target boundary point key
	 * @return Boundary longitude value
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getBoundaryPointLongitude(long bndryPointKey) throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(bndryPointKey, fld.objectKey, TargetProvider.LONGITUDE);
	}

	/**
	 * get distance from center of target shape to edge along the projection
	 * plane
	 * 
	 * @return distance from center of target shape to edge along the projection
	 *         plane
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getShapeOffsetUp() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		// The shape offsets use codes 5 to 10 as pairs along three axes: up/down, left/right and
		// forward/back.
		return getValue(this.objectKey, fld.objectKey, TargetProvider.OFFSET_UP);
	}

	/**
	 * get distance from center of target shape to opposite edge along the
	 * projection plane
	 * 
	 * @return distance from center of target shape to opposite edge along the
	 *         projection plane
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getShapeOffsetDown() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.OFFSET_DOWN);
	}

	/**
	 * get distance from center of target shape to edge perpendicular to the
	 * projection plane
	 * 
	 * @return distance from center of target shape to edge perpendicular to the
	 *         projection plane
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getShapeOffsetLeft() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.OFFSET_LEFT);
	}

	/**
	 * get distance from center of target shape to opposite edge perpendicular
	 * to the projection plane
	 * 
	 * @return distance from center of target shape to opposite edge
	 *         perpendicular to the projection plane
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getShapeOffsetRight() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.OFFSET_RIGHT);
	}

	/**
	 * get distance from center of target shape to edge in the forward
	 * direction, pointed perpendicular to and into the projection plane
	 * 
	 * @return distance from center of target shape to edge in the forward
	 *         direction, pointed perpendicular to and into the projection plane
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getShapeOffsetForward() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.OFFSET_FORWARD);
	}

	/**
	 * get distance from center of target shape to opposite edge in the forward
	 * direction, pointed perpendicular to and into the projection plane
	 * 
	 * @return distance from center of target shape to opposite edge in the
	 *         forward direction, pointed perpendicular to and into the
	 *         projection plane
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getShapeOffsetBack() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.OFFSET_BACK);
	}

	/**
	 * get target shape center Local X</br> <b>Negative to the downhole of
	 * projection plane and Positive to the uphole of projection plane
	 * 
	 * @return Local X
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getShapeOffsetX() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		// Computed through the provider, unlike getOffsetX, which reads the stored ShapeOffsetX
		// attribute.
		return getValue(this.objectKey, fld.objectKey, TargetProvider.OFFSET_X);
	}

	/**
	 * get target shape center Local Y</br> <b> Negative to the left (Facing the
	 * downhole of the projection plane)and Positive to the Right (Facing the
	 * downhole of the projection plane)
	 * 
	 * @return Local Y
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getShapeOffsetY() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.OFFSET_Y);
	}

	/**
	 * get target rotation value
	 * 
	 * @return target rotation
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getRotation() throws IdeasException {
		Field fld = (Field) getPointerAttribute("Field", NO_LOCK);
		return getValue(this.objectKey, fld.objectKey, TargetProvider.ROTATION);
	}

	/**
	 * <p>
	 * set the value of the target object's local position. This does the
	 * same as using the targetSetOffsetPosition(long fwKey,LocalPosition lp) in
	 * TargetProvider.
	 * </p>
	 * 
	 * 
	 * 
	 * @param numToTarget
	 *            IDEAS Key of the number that associates TargetObject to this
	 *            objects Group
	 * 
	 * @param local_x
	 *            the X value of position relative to locating well
	 * 
	 * @param local_y
	 *            the Y value of position relative to locating well in plan
	 *            view(upwards)
	 * 
	 * @param local_z
	 *            the Z value of the target position
	 * 
	 */
	public void setLocalPosition(long numToTarget, double local_x, double local_y, double local_z) throws IdeasException {
		// This target's key is passed first and numToTarget second. The value is written through
		// the provider without the isOpen check used by the computed getters.
		LocalPosition lp = new LocalPosition(local_x, local_y, local_z);
		((TargetProvider) session).targetSetOffsetPosition(objectKey, numToTarget, lp);
	}

	/**
	 * <p>
	 * get the value of the target object's local position
	 * </p>
	 * 
	 * 
	 * 
	 * @param numToTarget
	 *            IDEAS Key of the number that associates TargetObject to this
	 *            objects Group
	 * 
	 * @return a local position value containing the position relative to
	 *         locating well
	 * 
	 * 
	 * 
	 */
	public LocalPosition getLocalPosition(long numToTarget) throws IdeasException {
		// Also skips the isOpen check.
		return ((TargetProvider) session).targetGetOffsetPosition(objectKey, numToTarget);
	}

	/**
	 * get the shape of target object
	 * 
	 * @return shape type
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public int getShape() throws IdeasException {
		// Raw stored code, expected to match one of the TARGET_SHAPE constants, 0 to 7.
		return getIntegerAttribute("Shape");
	}

	/**
	 * get The name of the shape
	 * 
	 * @return the shape name
	 * @throws IdeasException
	 *             if the shape type is unknown
	 */
	public String getShapeName() throws IdeasException {
		String sShape;
		// Names are not uniformly cased: IRREGULAR and UNDEFINED are upper case, the rest title
		// case, so callers comparing names need the exact spelling. Any code outside 0 to 7
		// throws.
		switch (getShape()) {
			case TargetObject.TARGET_SHAPE_POINT:
				sShape = "Point";
				break;
			case TargetObject.TARGET_SHAPE_CIRCULAR:
				sShape = "Circle";
				break;
			case TargetObject.TARGET_SHAPE_RECTANGULAR:
				sShape = "Rectangle";
				break;
			case TargetObject.TARGET_SHAPE_SEMI_CIRCULAR:
				sShape = "Semicircle";
				break;
			case TargetObject.TARGET_SHAPE_IRREGULAR:
				sShape = "IRREGULAR";
				break;
			case TargetObject.TARGET_SHAPE_UNDEFINED:
				sShape = "UNDEFINED";
				break;
			case TargetObject.TARGET_SHAPE_ELLIPTICAL:
				sShape = "Ellipse";
				break;
			case TargetObject.TARGET_SHAPE_POLYGONAL:
				sShape = "Polygon";
				break;
			default:
				throw new IdeasException("Unknown shape type");
		}
		return sShape;
	}

	/**
	 * get targetLine up vector inclination value for an ellipse shape
	 * 
	 * @return inclination for an ellipse shape
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getUpVectorInclination() throws IdeasException {
		// Read directly as a stored attribute, so there is no open check here.
		return getDoubleAttribute("UpVectorInc");
	}

	/**
	 * get targetLine up vector direction value for an ellipse shape
	 * 
	 * @return Up vector direction for an ellipse shape
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getUpVectorDirection() throws IdeasException {
		return getDoubleAttribute("UpVectorDir");
	}

	/**
	 * get Dim1 value by line units for an ellipse shape
	 * 
	 * @return Dim1 value by line units for an ellipse shape
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getDim1() throws IdeasException {
		return getDoubleAttribute("Dim1");
	}

	/**
	 * get Dim2 value by line units for an ellipse shape
	 * 
	 * @return Dim2 value by line units for an ellipse shape
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getDim2() throws IdeasException {
		return getDoubleAttribute("Dim2");
	}

	/**
	 * get thickness value by line units for an ellipse shape
	 * 
	 * @return thickness value by line units for an ellipse shape
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getThickness() throws IdeasException {
		return getDoubleAttribute("Thickness");
	}

	/**
	 * get offsetX position of target from its locating well for a dataObject
	 * with Cartesian Coordinates
	 * 
	 * @return OffsetX value for a dataObject with Cartesian Coordinates
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getOffsetX() throws IdeasException {
		// Stored attribute; getShapeOffsetX computes its value through the provider instead.
		return getDoubleAttribute("ShapeOffsetX");
	}

	/**
	 * get offsetY position of target from its locating well for a dataObject
	 * with Cartesian Coordinates
	 * 
	 * @return OffsetY value for a dataObject with Cartesian Coordinates
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getOffsetY() throws IdeasException {
		return getDoubleAttribute("ShapeOffsetY");
	}

	/**
	 * get offsetZ position of target from its locating well for a dataObject
	 * with Cartesian Coordinates
	 * 
	 * @return OffsetZ value for a dataObject with Cartesian Coordinates
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public double getOffsetZ() throws IdeasException {
		return getDoubleAttribute("ShapeOffsetZ");
	}

	/**
	 * get targetBoundaryPointList (a set of target boundary point objects
	 * associated with a targetLine)
	 * 
	 * @return a set of target boundary point objects associated with a
	 *         targetLine
	 * @throws com.vallavio.aberdeen.interop.ideas.sdk.IdeasException
	 */
	public Collection getBoundaryPointList() throws IdeasException {
		// Each point is opened for update before the set is returned, and the result of open is
		// ignored. A null set is returned as null. Every element must be a TargetBoundaryPoint or
		// the cast throws.
		Collection boundaryPointCollection = getSetAttribute("targetBoundaryPointList", WRITE_LOCK);

		if (boundaryPointCollection != null) {
			Iterator ptCollectionItr = boundaryPointCollection.iterator();
			while (ptCollectionItr.hasNext()) {
				TargetBoundaryPoint tbp = (TargetBoundaryPoint) ptCollectionItr.next();
				tbp.open(true);
			}
		}
		return boundaryPointCollection;
	}
}
