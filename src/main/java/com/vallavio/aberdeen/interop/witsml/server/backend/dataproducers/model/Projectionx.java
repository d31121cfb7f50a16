/*
 * Holds the parameters of a map projection as a WITSML data object, using plain accessors with
 * null checks and no other behavior. Each measured quantity is a double paired with a unit enum.
 * The public setter takes the value and its unit together and rejects a null unit. The protected
 * setters take a unit alone and accept null, so subclasses and package code can adjust a unit
 * without touching its value. Unset doubles hold NaN and the unset parameter index holds
 * Integer.MAX_VALUE. The methods at the end name the object "projectionx" and its container
 * "projectionxs".
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.Hemispheres;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.LengthUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.NADTypes;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.PlaneAngleUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.Projection;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.ProjectionVariantsObliqueMercator;

/**
 * Extends WITSMLObject and supplies its element and container names through getWITSMLType and
 * getWITSMLContainerType; every other member here is a field with its getter and setter.
 */
public class Projectionx extends WITSMLObject {

	private String uid;

	private String uidWellCRS;

	private String nameCRSNamingSystem;

	private String nameCRSCode;

	private String nameCRS;

	/**
	 * Starts as null, so getProjectionCode returns null until setProjectionCode has been called
	 * once, even though the setter itself never stores null.
	 */
	private Projection projectionCode;

	private String projectedFromUidRef;

	private String projectedFrom;

	private PlaneAngleUom stdParallel1Uom;

	/**
	 * NaN means the value has not been set; because NaN == NaN is false in Java, callers must test
	 * with Double.isNaN, e.g. a fresh object gives getStdParallel1() == Double.NaN as false but
	 * Double.isNaN(getStdParallel1()) as true.
	 */
	private double stdParallel1 = Double.NaN;

	private PlaneAngleUom stdParallel2Uom;

	private double stdParallel2 = Double.NaN;

	private PlaneAngleUom centralMeridianUom;

	private double centralMeridian = Double.NaN;

	private PlaneAngleUom originLatitudeUom;

	private double originLatitude = Double.NaN;

	private PlaneAngleUom originLongitudeUom;

	private double originLongitude = Double.NaN;

	private PlaneAngleUom latitude1Uom;

	private double latitude1 = Double.NaN;

	private PlaneAngleUom longitude1Uom;

	private double longitude1 = Double.NaN;

	private PlaneAngleUom latitude2Uom;

	private double latitude2 = Double.NaN;

	private PlaneAngleUom longitude2Uom;

	private double longitude2 = Double.NaN;

	private PlaneAngleUom latitudeForScaleUom;

	private double latitudeForScale = Double.NaN;

	private PlaneAngleUom longitudeForScaleUom;

	private double longitudeForScale = Double.NaN;

	private PlaneAngleUom trueScaleLatitudeUom;

	private double trueScaleLatitude = Double.NaN;

	private LengthUom spheroidRadiusUom;

	private double spheroidRadius = Double.NaN;

	private double scaleFactor = Double.NaN;

	private ProjectionVariantsObliqueMercator methodVariant;

	private LengthUom perspectiveHeightUom;

	private double perspectiveHeight = Double.NaN;

	private String zone;

	private NADTypes NADType;

	private LengthUom falseEastingUom;

	private double falseEasting = Double.NaN;

	private LengthUom falseNorthingUom;

	private double falseNorthing = Double.NaN;

	private PlaneAngleUom bearingUom;

	private double bearing = Double.NaN;

	private Hemispheres hemisphere;

	private String description;

	/**
	 * Integer.MAX_VALUE marks an unset index, so any real index passed to setParameter or
	 * setParameterIndex compares lower than an unset one.
	 */
	private int parameterIndex = Integer.MAX_VALUE;

	private String parameterName;

	private String parameterUom;

	private String parameterDescription;

	private String parameter;

	public final String getUid() {
		return this.uid;
	}

	public final void setUid(String value) {
		this.uid = value;
	}

	public final String getUidWellCRS() {
		return this.uidWellCRS;
	}

	public final void setUidWellCRS(String value) {
		this.uidWellCRS = value;
	}

	public final String getNameCRSNamingSystem() {
		return this.nameCRSNamingSystem;
	}

	/**
	 * Rejects null like setNameCRS does, but sets only the naming system and leaves nameCRS
	 * untouched.
	 */
	protected final void setNameCRSNamingSystem(String value) {
		if (value == null)
			throw new NullPointerException("nameCRSNamingSystem cannot be null");
		this.nameCRSNamingSystem = value;
	}

	public final String getNameCRSCode() {
		return this.nameCRSCode;
	}

	public final void setNameCRSCode(String value) {
		this.nameCRSCode = value;
	}

	public final String getNameCRS() {
		return this.nameCRS;
	}

	/**
	 * The null check runs before either assignment, so a null naming system throws and leaves both
	 * the old name and old naming system in place; the name itself may be null.
	 */
	public final void setNameCRS(String name, String namingSystem) {
		if (namingSystem == null)
			throw new NullPointerException("nameCRSNamingSystem cannot be null");
		this.nameCRS = name;
		this.nameCRSNamingSystem = namingSystem;
	}

	public final Projection getProjectionCode() {
		return this.projectionCode;
	}

	/**
	 * Throws NullPointerException on null, so once a code is set it cannot be cleared back to null
	 * through this method.
	 */
	public final void setProjectionCode(Projection value) {
		if (value == null)
			throw new NullPointerException("projectionCode cannot be null");
		this.projectionCode = value;
	}

	public final String getProjectedFromUidRef() {
		return this.projectedFromUidRef;
	}

	public final void setProjectedFromUidRef(String value) {
		this.projectedFromUidRef = value;
	}

	public final String getProjectedFrom() {
		return this.projectedFrom;
	}

	public final void setProjectedFrom(String value) {
		this.projectedFrom = value;
	}

	public final PlaneAngleUom getStdParallel1Uom() {
		return this.stdParallel1Uom;
	}

	/**
	 * Unlike setStdParallel1, this accepts null, so it can clear the unit while the numeric value
	 * stays, leaving a value with no unit.
	 */
	protected final void setStdParallel1Uom(PlaneAngleUom value) {
		this.stdParallel1Uom = value;
	}

	public final double getStdParallel1() {
		return this.stdParallel1;
	}

	/**
	 * Sets value and unit as a pair; for example setStdParallel1(30.0, u) makes getStdParallel1
	 * return 30.0 and getStdParallel1Uom return u. A null unit throws before any assignment, so
	 * both old values survive; the value is not checked, so passing NaN marks it unset again while
	 * the unit remains.
	 */
	public final void setStdParallel1(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("stdParallel1Uom cannot be null");
		this.stdParallel1 = value;
		this.stdParallel1Uom = valueUom;
	}

	public final PlaneAngleUom getStdParallel2Uom() {
		return this.stdParallel2Uom;
	}

	protected final void setStdParallel2Uom(PlaneAngleUom value) {
		this.stdParallel2Uom = value;
	}

	public final double getStdParallel2() {
		return this.stdParallel2;
	}

	public final void setStdParallel2(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("stdParallel2Uom cannot be null");
		this.stdParallel2 = value;
		this.stdParallel2Uom = valueUom;
	}

	public final PlaneAngleUom getCentralMeridianUom() {
		return this.centralMeridianUom;
	}

	protected final void setCentralMeridianUom(PlaneAngleUom value) {
		this.centralMeridianUom = value;
	}

	public final double getCentralMeridian() {
		return this.centralMeridian;
	}

	/**
	 * Follows the same pair rule as setStdParallel1: unit checked first, then value and unit
	 * stored together.
	 */
	public final void setCentralMeridian(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("centralMeridianUom cannot be null");
		this.centralMeridian = value;
		this.centralMeridianUom = valueUom;
	}

	public final PlaneAngleUom getOriginLatitudeUom() {
		return this.originLatitudeUom;
	}

	protected final void setOriginLatitudeUom(PlaneAngleUom value) {
		this.originLatitudeUom = value;
	}

	public final double getOriginLatitude() {
		return this.originLatitude;
	}

	public final void setOriginLatitude(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("originLatitudeUom cannot be null");
		this.originLatitude = value;
		this.originLatitudeUom = valueUom;
	}

	public final PlaneAngleUom getOriginLongitudeUom() {
		return this.originLongitudeUom;
	}

	protected final void setOriginLongitudeUom(PlaneAngleUom value) {
		this.originLongitudeUom = value;
	}

	public final double getOriginLongitude() {
		return this.originLongitude;
	}

	public final void setOriginLongitude(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("originLongitudeUom cannot be null");
		this.originLongitude = value;
		this.originLongitudeUom = valueUom;
	}

	public final PlaneAngleUom getLatitude1Uom() {
		return this.latitude1Uom;
	}

	protected final void setLatitude1Uom(PlaneAngleUom value) {
		this.latitude1Uom = value;
	}

	public final double getLatitude1() {
		return this.latitude1;
	}

	/**
	 * Latitude1 and longitude1 are separate pairs, each with its own unit, so the two coordinates
	 * of a point may carry different angle units.
	 */
	public final void setLatitude1(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("latitude1Uom cannot be null");
		this.latitude1 = value;
		this.latitude1Uom = valueUom;
	}

	public final PlaneAngleUom getLongitude1Uom() {
		return this.longitude1Uom;
	}

	protected final void setLongitude1Uom(PlaneAngleUom value) {
		this.longitude1Uom = value;
	}

	public final double getLongitude1() {
		return this.longitude1;
	}

	public final void setLongitude1(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("longitude1Uom cannot be null");
		this.longitude1 = value;
		this.longitude1Uom = valueUom;
	}

	public final PlaneAngleUom getLatitude2Uom() {
		return this.latitude2Uom;
	}

	protected final void setLatitude2Uom(PlaneAngleUom value) {
		this.latitude2Uom = value;
	}

	public final double getLatitude2() {
		return this.latitude2;
	}

	public final void setLatitude2(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("latitude2Uom cannot be null");
		this.latitude2 = value;
		this.latitude2Uom = valueUom;
	}

	public final PlaneAngleUom getLongitude2Uom() {
		return this.longitude2Uom;
	}

	protected final void setLongitude2Uom(PlaneAngleUom value) {
		this.longitude2Uom = value;
	}

	public final double getLongitude2() {
		return this.longitude2;
	}

	public final void setLongitude2(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("longitude2Uom cannot be null");
		this.longitude2 = value;
		this.longitude2Uom = valueUom;
	}

	public final PlaneAngleUom getLatitudeForScaleUom() {
		return this.latitudeForScaleUom;
	}

	protected final void setLatitudeForScaleUom(PlaneAngleUom value) {
		this.latitudeForScaleUom = value;
	}

	public final double getLatitudeForScale() {
		return this.latitudeForScale;
	}

	public final void setLatitudeForScale(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("latitudeForScaleUom cannot be null");
		this.latitudeForScale = value;
		this.latitudeForScaleUom = valueUom;
	}

	public final PlaneAngleUom getLongitudeForScaleUom() {
		return this.longitudeForScaleUom;
	}

	protected final void setLongitudeForScaleUom(PlaneAngleUom value) {
		this.longitudeForScaleUom = value;
	}

	public final double getLongitudeForScale() {
		return this.longitudeForScale;
	}

	public final void setLongitudeForScale(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("longitudeForScaleUom cannot be null");
		this.longitudeForScale = value;
		this.longitudeForScaleUom = valueUom;
	}

	public final PlaneAngleUom getTrueScaleLatitudeUom() {
		return this.trueScaleLatitudeUom;
	}

	protected final void setTrueScaleLatitudeUom(PlaneAngleUom value) {
		this.trueScaleLatitudeUom = value;
	}

	public final double getTrueScaleLatitude() {
		return this.trueScaleLatitude;
	}

	public final void setTrueScaleLatitude(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("trueScaleLatitudeUom cannot be null");
		this.trueScaleLatitude = value;
		this.trueScaleLatitudeUom = valueUom;
	}

	public final LengthUom getSpheroidRadiusUom() {
		return this.spheroidRadiusUom;
	}

	/**
	 * Takes a LengthUom rather than a plane angle unit; like the other protected unit setters it
	 * skips the null check.
	 */
	protected final void setSpheroidRadiusUom(LengthUom value) {
		this.spheroidRadiusUom = value;
	}

	public final double getSpheroidRadius() {
		return this.spheroidRadius;
	}

	/**
	 * Same pair rule as the angle setters but with a length unit; a null unit throws and nothing
	 * changes.
	 */
	public final void setSpheroidRadius(double value, LengthUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("spheroidRadiusUom cannot be null");
		this.spheroidRadius = value;
		this.spheroidRadiusUom = valueUom;
	}

	public final double getScaleFactor() {
		return this.scaleFactor;
	}

	/**
	 * Scale factor has no unit field and no check, so any double, including NaN, is stored as
	 * given.
	 */
	public final void setScaleFactor(double value) {
		this.scaleFactor = value;
	}

	public final ProjectionVariantsObliqueMercator getMethodVariant() {
		return this.methodVariant;
	}

	/**
	 * Rejects null; the field starts null, so the getter returns null until this has been called.
	 */
	public final void setMethodVariant(ProjectionVariantsObliqueMercator value) {
		if (value == null)
			throw new NullPointerException("methodVariant cannot be null");
		this.methodVariant = value;
	}

	public final LengthUom getPerspectiveHeightUom() {
		return this.perspectiveHeightUom;
	}

	protected final void setPerspectiveHeightUom(LengthUom value) {
		this.perspectiveHeightUom = value;
	}

	public final double getPerspectiveHeight() {
		return this.perspectiveHeight;
	}

	public final void setPerspectiveHeight(double value, LengthUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("perspectiveHeightUom cannot be null");
		this.perspectiveHeight = value;
		this.perspectiveHeightUom = valueUom;
	}

	public final String getZone() {
		return this.zone;
	}

	/**
	 * Zone is a free string with no validation; null is accepted and clears it.
	 */
	public final void setZone(String value) {
		this.zone = value;
	}

	public final NADTypes getNADType() {
		return this.NADType;
	}

	/**
	 * Rejects null, so a set NAD type can be replaced but not cleared through this method.
	 */
	public final void setNADType(NADTypes value) {
		if (value == null)
			throw new NullPointerException("NADType cannot be null");
		this.NADType = value;
	}

	public final LengthUom getFalseEastingUom() {
		return this.falseEastingUom;
	}

	protected final void setFalseEastingUom(LengthUom value) {
		this.falseEastingUom = value;
	}

	public final double getFalseEasting() {
		return this.falseEasting;
	}

	/**
	 * False easting and false northing each keep their own length unit, so they may be set in
	 * different units.
	 */
	public final void setFalseEasting(double value, LengthUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("falseEastingUom cannot be null");
		this.falseEasting = value;
		this.falseEastingUom = valueUom;
	}

	public final LengthUom getFalseNorthingUom() {
		return this.falseNorthingUom;
	}

	protected final void setFalseNorthingUom(LengthUom value) {
		this.falseNorthingUom = value;
	}

	public final double getFalseNorthing() {
		return this.falseNorthing;
	}

	public final void setFalseNorthing(double value, LengthUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("falseNorthingUom cannot be null");
		this.falseNorthing = value;
		this.falseNorthingUom = valueUom;
	}

	public final PlaneAngleUom getBearingUom() {
		return this.bearingUom;
	}

	protected final void setBearingUom(PlaneAngleUom value) {
		this.bearingUom = value;
	}

	public final double getBearing() {
		return this.bearing;
	}

	/**
	 * Bearing follows the angle pair rule: unit checked for null first, then value and unit stored
	 * together.
	 */
	public final void setBearing(double value, PlaneAngleUom valueUom) {
		if (valueUom == null)
			throw new NullPointerException("bearingUom cannot be null");
		this.bearing = value;
		this.bearingUom = valueUom;
	}

	public final Hemispheres getHemisphere() {
		return this.hemisphere;
	}

	/**
	 * Rejects null; the getter still returns null on an object where this was never called.
	 */
	public final void setHemisphere(Hemispheres value) {
		if (value == null)
			throw new NullPointerException("hemisphere cannot be null");
		this.hemisphere = value;
	}

	public final String getDescription() {
		return this.description;
	}

	public final void setDescription(String value) {
		this.description = value;
	}

	public final int getParameterIndex() {
		return this.parameterIndex;
	}

	/**
	 * Sets the index alone and performs no range check, so negative values or Integer.MAX_VALUE
	 * (the unset marker) are stored as given.
	 */
	protected final void setParameterIndex(int value) {
		this.parameterIndex = value;
	}

	public final String getParameterName() {
		return this.parameterName;
	}

	/**
	 * The name, unit and description of the parameter are free strings with no checks; the unit
	 * here is a String, not one of the unit enums used by the measured fields.
	 */
	public final void setParameterName(String value) {
		this.parameterName = value;
	}

	public final String getParameterUom() {
		return this.parameterUom;
	}

	public final void setParameterUom(String value) {
		this.parameterUom = value;
	}

	public final String getParameterDescription() {
		return this.parameterDescription;
	}

	public final void setParameterDescription(String value) {
		this.parameterDescription = value;
	}

	public final String getParameter() {
		return this.parameter;
	}

	/**
	 * Stores the parameter text and its index together with no null check, so passing null clears
	 * the text while still recording the index.
	 */
	public final void setParameter(String value, int valueIndex) {
		this.parameter = value;
		this.parameterIndex = valueIndex;
	}

	/**
	 * Constant element name for this object type, independent of any field state.
	 */
	public final String getWITSMLType() {
		return "projectionx";
	}

	/**
	 * Constant container name, the plural of the element name returned by getWITSMLType.
	 */
	public final String getWITSMLContainerType() {
		return "projectionxs";
	}

}
