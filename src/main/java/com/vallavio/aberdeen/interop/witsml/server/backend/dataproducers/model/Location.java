/*
 * Holds one WITSML location as a mutable bean: uid references to a reference point, trajectory
 * station, well and well CRS, and ten numeric coordinates. Latitude and longitude carry
 * plane-angle units. Easting, northing, westing, southing, projected X/Y and local X/Y carry
 * length units. Each coordinate starts as NaN with a null unit. Its public setter takes value and
 * unit together and throws NullPointerException on a null unit before writing either field, while
 * the unit-only setters are protected. No setter reads or clears another coordinate, so any mix of
 * them may be filled in at once.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

public class Location extends WITSMLObject {
	
	private String uid;
	
	private String uidReferencePoint;
	
	private String uidTrajectoryStation;
	
	private String uidWell;
	
	/**
	 * The reference and the name of the well CRS are independent strings; setting one leaves the
	 * other as it was.
	 */
	private String wellCRSUidRef;
	
	private String wellCRS;
	
	private WITSMLModel.PlaneAngleUom latitudeUom;
	
	/**
	 * NaN until setLatitude runs; the number alone has no unit, so read it together with
	 * getLatitudeUom.
	 */
	private double latitude = Double.NaN;
	
	private WITSMLModel.PlaneAngleUom longitudeUom;
	
	private double longitude = Double.NaN;
	
	/**
	 * Each length unit and value pair below follows the same pattern: the unit is null and the
	 * value NaN until the matching two-argument setter stores both.
	 */
	private WITSMLModel.LengthUom eastingUom;
	
	private double easting = Double.NaN;
	
	private WITSMLModel.LengthUom northingUom;
	
	private double northing = Double.NaN;
	
	private WITSMLModel.LengthUom westingUom;
	
	private double westing = Double.NaN;
	
	private WITSMLModel.LengthUom southingUom;
	
	private double southing = Double.NaN;
	
	private WITSMLModel.LengthUom projectedXUom;
	
	private double projectedX = Double.NaN;
	
	private WITSMLModel.LengthUom projectedYUom;
	
	private double projectedY = Double.NaN;
	
	private WITSMLModel.LengthUom localXUom;
	
	private double localX = Double.NaN;
	
	private WITSMLModel.LengthUom localYUom;
	
	private double localY = Double.NaN;
	
	/**
	 * Defaults to false; only setOriginal changes it.
	 */
	private boolean original;
	
	private String description;
	
	@Override
	public final String getUid() {
		return uid;
	}
	
	@Override
	public final void setUid(String uid) {
		this.uid = uid;
	}
	
	public final String getUidReferencePoint() {
		return uidReferencePoint;
	}
	
	public final void setUidReferencePoint(String uidReferencePoint) {
		this.uidReferencePoint = uidReferencePoint;
	}
	
	public final String getUidTrajectoryStation() {
		return uidTrajectoryStation;
	}
	
	public final void setUidTrajectoryStation(String uidTrajectoryStation) {
		this.uidTrajectoryStation = uidTrajectoryStation;
	}
	
	public final String getUidWell() {
		return uidWell;
	}
	
	public final void setUidWell(String uidWell) {
		this.uidWell = uidWell;
	}
	
	public final String getWellCRSUidRef() {
		return wellCRSUidRef;
	}
	
	public final void setWellCRSUidRef(String wellCRSUidRef) {
		this.wellCRSUidRef = wellCRSUidRef;
	}
	
	public final String getWellCRS() {
		return wellCRS;
	}
	
	public final void setWellCRS(String wellCRS) {
		this.wellCRS = wellCRS;
	}
	
	public final WITSMLModel.PlaneAngleUom getLatitudeUom() {
		return latitudeUom;
	}
	
	/**
	 * Protected unit-only setter: it relabels the unit without touching the number, and unlike
	 * setLatitude it accepts null.
	 */
	protected final void setLatitudeUom(WITSMLModel.PlaneAngleUom latitudeUom) {
		this.latitudeUom = latitudeUom;
	}
	
	public final double getLatitude() {
		return latitude;
	}
	
	/**
	 * The unit is checked first, so a null unit throws and leaves both latitude fields unchanged;
	 * e.g. setLatitude(57.1, null) keeps the previous value and unit.
	 */
	public final void setLatitude(double latitude, WITSMLModel.PlaneAngleUom latitudeUom) {
		if (latitudeUom == null)
			throw new NullPointerException("latitudeUom cannot be null");
		this.latitude = latitude;
		this.latitudeUom = latitudeUom;
	}
	
	public final WITSMLModel.PlaneAngleUom getLongitudeUom() {
		return longitudeUom;
	}
	
	protected final void setLongitudeUom(WITSMLModel.PlaneAngleUom longitudeUom) {
		this.longitudeUom = longitudeUom;
	}
	
	public final double getLongitude() {
		return longitude;
	}
	
	/**
	 * Same order as setLatitude: a null unit throws before the longitude or its unit is
	 * overwritten.
	 */
	public final void setLongitude(double longitude, WITSMLModel.PlaneAngleUom longitudeUom) {
		if (longitudeUom == null)
			throw new NullPointerException("longitudeUom cannot be null");
		this.longitude = longitude;
		this.longitudeUom = longitudeUom;
	}
	
	public final WITSMLModel.LengthUom getEastingUom() {
		return eastingUom;
	}
	
	protected final void setEastingUom(WITSMLModel.LengthUom eastingUom) {
		this.eastingUom = eastingUom;
	}
	
	public final double getEasting() {
		return easting;
	}
	
	/**
	 * Easting, northing, westing and southing are separate fields with separate units. Setting
	 * easting does not clear or convert westing, so both may hold values at the same time.
	 */
	public final void setEasting(double easting, WITSMLModel.LengthUom eastingUom) {
		if (eastingUom == null)
			throw new NullPointerException("eastingUom cannot be null");
		this.easting = easting;
		this.eastingUom = eastingUom;
	}
	
	public final WITSMLModel.LengthUom getNorthingUom() {
		return northingUom;
	}
	
	protected final void setNorthingUom(WITSMLModel.LengthUom northingUom) {
		this.northingUom = northingUom;
	}
	
	public final double getNorthing() {
		return northing;
	}
	
	public final void setNorthing(double northing, WITSMLModel.LengthUom northingUom) {
		if (northingUom == null)
			throw new NullPointerException("northingUom cannot be null");
		this.northing = northing;
		this.northingUom = northingUom;
	}
	
	public final WITSMLModel.LengthUom getWestingUom() {
		return westingUom;
	}
	
	protected final void setWestingUom(WITSMLModel.LengthUom westingUom) {
		this.westingUom = westingUom;
	}
	
	public final double getWesting() {
		return westing;
	}
	
	/**
	 * No conversion to or from easting happens here; the westing value is stored exactly as
	 * passed.
	 */
	public final void setWesting(double westing, WITSMLModel.LengthUom westingUom) {
		if (westingUom == null)
			throw new NullPointerException("westingUom cannot be null");
		this.westing = westing;
		this.westingUom = westingUom;
	}
	
	public final WITSMLModel.LengthUom getSouthingUom() {
		return southingUom;
	}
	
	protected final void setSouthingUom(WITSMLModel.LengthUom southingUom) {
		this.southingUom = southingUom;
	}
	
	public final double getSouthing() {
		return southing;
	}
	
	public final void setSouthing(double southing, WITSMLModel.LengthUom southingUom) {
		if (southingUom == null)
			throw new NullPointerException("southingUom cannot be null");
		this.southing = southing;
		this.southingUom = southingUom;
	}

	public final WITSMLModel.LengthUom getProjectedXUom() {
		return projectedXUom;
	}
	
	protected final void setProjectedXUom(WITSMLModel.LengthUom projectedXUom) {
		this.projectedXUom = projectedXUom;
	}
	
	public final double getProjectedX() {
		return projectedX;
	}
	
	/**
	 * Projected X and Y each keep their own unit, so setProjectedX(100, a) followed by
	 * setProjectedY(200, b) leaves the pair in two different units.
	 */
	public final void setProjectedX(double projectedX, WITSMLModel.LengthUom projectedXUom) {
		if (projectedXUom == null)
			throw new NullPointerException("projectedXUom cannot be null");
		this.projectedX = projectedX;
		this.projectedXUom = projectedXUom;
	}

	public final WITSMLModel.LengthUom getProjectedYUom() {
		return projectedYUom;
	}
	
	protected final void setProjectedYUom(WITSMLModel.LengthUom projectedYUom) {
		this.projectedYUom = projectedYUom;
	}
	
	public final double getProjectedY() {
		return projectedY;
	}
	
	public final void setProjectedY(double projectedY, WITSMLModel.LengthUom projectedYUom) {
		if (projectedYUom == null)
			throw new NullPointerException("projectedYUom cannot be null");
		this.projectedY = projectedY;
		this.projectedYUom = projectedYUom;
	}
	
	public final WITSMLModel.LengthUom getLocalXUom() {
		return localXUom;
	}
	
	protected final void setLocalXUom(WITSMLModel.LengthUom localXUom) {
		this.localXUom = localXUom;
	}
	
	public final double getLocalX() {
		return localX;
	}
	
	/**
	 * Same pairing as the projected coordinates: local X and local Y are set and checked
	 * separately, each with its own unit.
	 */
	public final void setLocalX(double localX, WITSMLModel.LengthUom localXUom) {
		if (localXUom == null)
			throw new NullPointerException("localXUom cannot be null");
		this.localX = localX;
		this.localXUom = localXUom;
	}

	public final WITSMLModel.LengthUom getLocalYUom() {
		return localYUom;
	}
	
	protected final void setLocalYUom(WITSMLModel.LengthUom localYUom) {
		this.localYUom = localYUom;
	}
	
	public final double getLocalY() {
		return localY;
	}
	
	public final void setLocalY(double localY, WITSMLModel.LengthUom localYUom) {
		if (localYUom == null)
			throw new NullPointerException("localYUom cannot be null");
		this.localY = localY;
		this.localYUom = localYUom;
	}
	
	public final boolean getOriginal() {
		return original;
	}
	
	public final void setOriginal(boolean original) {
		this.original = original;
	}
	
	public final String getDescription() {
		return description;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Fixed singular name for one object; getWITSMLContainerType returns its plural.
	 */
	@Override
	public final String getWITSMLType() {
		return "location";
	}
	
	@Override
	public final String getWITSMLContainerType() {
		return "locations";
	}

}
