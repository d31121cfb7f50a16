/*
 * Holds one WITSML local coordinate reference system as a mutable bean: string references, origin
 * fields and a y-axis azimuth with its unit and north reference. Most setters store their argument
 * as given. The azimuth direction and the azimuth unit reject null, and public callers can set the
 * azimuth unit only together with the azimuth value. The type methods return fixed strings.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

public class LocalCRS extends WITSMLObject {
	
	private String uid;
	
	private String uidWellCRS;
	
	private boolean usesWellAsOrigin;
	
	private String originUidRef;
	
	private String origin;
	
	private String originDescription;
	
	private WITSMLModel.PlaneAngleUom yAxisAzimuthUom;
	
	private WITSMLModel.AziRef yAxisAzimuthNorthDirection;
	
	/**
	 * Starts as NaN and stays so until setYAxisAzimuth runs; NaN never equals itself, so test it
	 * with Double.isNaN rather than ==.
	 */
	private double yAxisAzimuth = Double.NaN;
	
	private String yAxisDescription;
	
	private boolean xRotationCounterClockwise;
	
	@Override
	public final String getUid() {
		return uid;
	}
	
	@Override
	public final void setUid(String uid) {
		this.uid = uid;
	}
	
	public final String getUidWellCRS() {
		return uidWellCRS;
	}
	
	public final void setUidWellCRS(String uidWellCRS) {
		this.uidWellCRS = uidWellCRS;
	}
	
	public final boolean getUsesWellAsOrigin() {
		return usesWellAsOrigin;
	}
	
	public final void setUsesWellAsOrigin(boolean usesWellAsOrigin) {
		this.usesWellAsOrigin = usesWellAsOrigin;
	}
	
	public final String getOriginUidRef() {
		return originUidRef;
	}
	
	public final void setOriginUidRef(String originUidRef) {
		this.originUidRef = originUidRef;
	}
	
	public final String getOrigin() {
		return origin;
	}
	
	public final void setOrigin(String origin) {
		this.origin = origin;
	}
	
	public final String getOriginDescription() {
		return originDescription;
	}
	
	public final void setOriginDescription(String originDescription) {
		this.originDescription = originDescription;
	}
	
	public final WITSMLModel.PlaneAngleUom getYAxisAzimuthUom() {
		return yAxisAzimuthUom;
	}
	
	/**
	 * Protected, so only subclasses and package code can change the unit without the value; unlike
	 * setYAxisAzimuth it accepts null.
	 */
	protected final void setYAxisAzimuthUom(WITSMLModel.PlaneAngleUom yAxisAzimuthUom) {
		this.yAxisAzimuthUom = yAxisAzimuthUom;
	}
	
	public final WITSMLModel.AziRef getYAxisAzimuthNorthDirection() {
		return yAxisAzimuthNorthDirection;
	}
	
	public final void setYAxisAzimuthNorthDirection(WITSMLModel.AziRef yAxisAzimuthNorthDirection) {
		// The check runs before the assignment, so a null argument throws and the earlier
		// direction stays in place.
		if (yAxisAzimuthNorthDirection == null)
			throw new NullPointerException("yAxisAzimuthNorthDirection cannot be null");
		this.yAxisAzimuthNorthDirection = yAxisAzimuthNorthDirection;
	}
	
	public final double getYAxisAzimuth() {
		return yAxisAzimuth;
	}
	
	/**
	 * Value and unit are written in one call so the number is not stored next to a unit left from
	 * an earlier call. A null unit throws before either field changes, e.g. setYAxisAzimuth(45.0,
	 * null) keeps the old azimuth and unit.
	 */
	public final void setYAxisAzimuth(double yAxisAzimuth, WITSMLModel.PlaneAngleUom yAxisAzimuthUom) {
		if (yAxisAzimuthUom == null)
			throw new NullPointerException("yAxisAzimuthUom cannot be null");
		this.yAxisAzimuth = yAxisAzimuth;
		this.yAxisAzimuthUom = yAxisAzimuthUom;
	}
	
	public final String getYAxisDescription() {
		return yAxisDescription;
	}
	
	public final void setYAxisDescription(String yAxisDescription) {
		this.yAxisDescription = yAxisDescription;
	}
	
	public final boolean getXRotationCounterClockwise() {
		return xRotationCounterClockwise;
	}
	
	public final void setXRotationCounterClockwise(boolean xRotationCounterClockwise) {
		this.xRotationCounterClockwise = xRotationCounterClockwise;
	}
	
	/**
	 * Fixed singular name for one object; getWITSMLContainerType returns its plural.
	 */
	@Override
	public final String getWITSMLType() {
		return "localCRS";
	}
	
	@Override
	public final String getWITSMLContainerType() {
		return "localCRSs";
	}

}
