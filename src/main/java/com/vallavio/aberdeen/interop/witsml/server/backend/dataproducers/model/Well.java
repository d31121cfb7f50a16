/*
 * Holds the attributes of one well as a mutable bean that extends WITSMLObject. Getters return
 * fields as stored, and most setters assign without checks. Each numeric measurement is paired
 * with a unit field and starts as Double.NaN, meaning "not set". The public setter for a
 * measurement takes the value and the unit together and rejects a null unit; the unit-only setters
 * are protected. The name and the four descriptive enums also reject null. Sets and Dates are kept
 * by reference, so the caller and this object share them. getWITSMLType and getWITSMLContainerType
 * report the fixed "well" and "wells" strings.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;
import java.util.Set;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.DimensionlessUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellDirection;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellFluid;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellPurpose;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellStatus;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellVerticalCoordinateUom;

/**
 * WITSML Well object.
 */
public class Well extends WITSMLObject {
    ///////////////////////////////////////////////////////////////////////////
    // object properties
    ///////////////////////////////////////////////////////////////////////////
    // identification
    ///////////////////////////////////////////////////////////////////////////
    private String uid;
    /**
     * Starts as null after the no-argument constructor, so getName can return null until setName
     * is called, even though setName itself refuses null.
     */
    private String name;
    private String nameLegal;
    private String numLicense;
    private String numGovt;
    /**
     * The same Date instance passed to setDTimLicense is returned by getDTimLicense, so mutating
     * it from outside changes this well's value.
     */
    private Date dTimLicense;
    ///////////////////////////////////////////////////////////////////////////
    // location and organization ownership
    ///////////////////////////////////////////////////////////////////////////
    private String field;
    private String country;
    private String state;
    private String county;
    private String region;
    private String district;
    private String block;
    private String timeZone;
    private String operator;
    private String operatorDiv;
    ///////////////////////////////////////////////////////////////////////////
    // ownership interest
    ///////////////////////////////////////////////////////////////////////////
    private DimensionlessUom pcInterestUom;
    /**
     * NaN marks "no value yet". Test it with Double.isNaN, because NaN == NaN is false. Only
     * setPcInterest assigns it, always together with pcInterestUom.
     */
    private double pcInterest = Double.NaN;
    ///////////////////////////////////////////////////////////////////////////
    // description
    ///////////////////////////////////////////////////////////////////////////
    private String numAPI;
    private WellStatus statusWell;
    private WellPurpose purposeWell;
    private WellFluid fluidWell;
    private WellDirection directionWell;
    ///////////////////////////////////////////////////////////////////////////
    // reference dates
    ///////////////////////////////////////////////////////////////////////////
    private Date dTimSpud;
    private Date dTimPa;
    ///////////////////////////////////////////////////////////////////////////
    // important altitudes
    ///////////////////////////////////////////////////////////////////////////
    private WellVerticalCoordinateUom wellheadElevationUom;
    private String wellheadElevationDatum;
    /**
     * Same NaN convention as pcInterest. The matching unit is assigned with it in
     * setWellheadElevation, while the datum string is set on its own and can be null while a value
     * is present.
     */
    private double wellheadElevation = Double.NaN;

    /**
     * Null until setWellDatumSet is called; callers reading it must handle null as well as an
     * empty set.
     */
    private Set<WellDatum> wellDatumSet;

    private WellVerticalCoordinateUom groundElevationUom;
    private String groundElevationDatum;
    /**
     * Unset is NaN; written only through setGroundElevation together with groundElevationUom.
     */
    private double groundElevation = Double.NaN;

    private WellVerticalCoordinateUom waterDepthUom;
    private String waterDepthDatum;
    /**
     * Unset is NaN; written only through setWaterDepth together with waterDepthUom.
     */
    private double waterDepth = Double.NaN;
    ///////////////////////////////////////////////////////////////////////////
    // location
    ///////////////////////////////////////////////////////////////////////////
    private Set<Location> wellLocationSet;
    /**
     * Like wellLocationSet, this stays null until its setter runs, and the setter stores the
     * caller's set itself.
     */
    private Set<ReferencePoint> referencePointSet;
    ///////////////////////////////////////////////////////////////////////////
    // coordinate reference systems
    ///////////////////////////////////////////////////////////////////////////
    private Set<WellCRS> wellCRSSet;
    ///////////////////////////////////////////////////////////////////////////
    // general metadata
    ///////////////////////////////////////////////////////////////////////////
    private CommonData commonData;
    private CustomData customData;

    ///////////////////////////////////////////////////////////////////////////
    // relationships
    ///////////////////////////////////////////////////////////////////////////
    private Set<Wellbore> wellboreSet;

    ///////////////////////////////////////////////////////////////////////////
    // constructors 
    ///////////////////////////////////////////////////////////////////////////
    public Well() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // getters
    ///////////////////////////////////////////////////////////////////////////
    // identification
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final String getUid() {
	// Overrides the WITSMLObject accessor. It returns the field directly, so it is null until
	// setUid is called.
	return uid;
    }

    public final String getName() {
	// Can return null on a fresh instance, because nothing in the constructor assigns a name.
	return name;
    }

    public final String getNameLegal() {
	return nameLegal;
    }

    public final String getNumLicense() {
	return numLicense;
    }

    public final String getNumGovt() {
	return numGovt;
    }

    public final Date getDTimLicense() {
	return dTimLicense;
    }
    ///////////////////////////////////////////////////////////////////////////
    // location and organization ownership
    ///////////////////////////////////////////////////////////////////////////
    public final String getField() {
	return field;
    }

    public final String getCountry() {
	return country;
    }

    public final String getState() {
	return state;
    }

    public final String getCounty() {
	return county;
    }

    public final String getRegion() {
	return region;
    }

    public final String getDistrict() {
	return district;
    }

    public final String getBlock() {
	return block;
    }

    public final String getTimeZone() {
	return timeZone;
    }

    public final String getOperator() {
	return operator;
    }

    public final String getOperatorDiv() {
	return operatorDiv;
    }
    ///////////////////////////////////////////////////////////////////////////
    // ownership interest
    ///////////////////////////////////////////////////////////////////////////
    public final DimensionlessUom getPcInterestUom() {
	return pcInterestUom;
    }

    public final double getPcInterest() {
	// Returns NaN if setPcInterest has never been called. In that case getPcInterestUom is still
	// null.
	return pcInterest;
    }
    ///////////////////////////////////////////////////////////////////////////
    // description
    ///////////////////////////////////////////////////////////////////////////
    public final String getNumAPI() {
	return numAPI;
    }

    public final WellStatus getStatusWell() {
	return statusWell;
    }

    public final WellPurpose getPurposeWell() {
	return purposeWell;
    }

    public final WellFluid getFluidWell() {
	return fluidWell;
    }

    public final WellDirection getDirectionWell() {
	return directionWell;
    }
    ///////////////////////////////////////////////////////////////////////////
    // reference dates
    ///////////////////////////////////////////////////////////////////////////
    public final Date getDTimSpud() {
	return dTimSpud;
    }

    public final Date getDTimPa() {
	return dTimPa;
    }
    ///////////////////////////////////////////////////////////////////////////
    // important altitudes
    ///////////////////////////////////////////////////////////////////////////
    public final WellVerticalCoordinateUom getWellheadElevationUom() {
	return wellheadElevationUom;
    }

    public final String getWellheadElevationDatum() {
	return wellheadElevationDatum;
    }

    public final double getWellheadElevation() {
	// The value is in the unit from getWellheadElevationUom. For example, after
	// setWellheadElevation(12.5, u), this returns 12.5 and the unit getter returns u.
	return wellheadElevation;
    }

    public final Set<WellDatum> getWellDatumSet() {
	// Returns the stored set itself, not a copy, so adding or removing datums through it changes
	// this well directly.
	return wellDatumSet;
    }

    public final WellVerticalCoordinateUom getGroundElevationUom() {
	return groundElevationUom;
    }

    public final String getGroundElevationDatum() {
	return groundElevationDatum;
    }

    public final double getGroundElevation() {
	// NaN until setGroundElevation runs, matching a null getGroundElevationUom.
	return groundElevation;
    }

    public final WellVerticalCoordinateUom getWaterDepthUom() {
	return waterDepthUom;
    }

    public final String getWaterDepthDatum() {
	return waterDepthDatum;
    }

    public final double getWaterDepth() {
	// NaN until setWaterDepth runs. Read it only together with getWaterDepthUom, since the number
	// carries no unit of its own.
	return waterDepth;
    }
    ///////////////////////////////////////////////////////////////////////////
    // location
    ///////////////////////////////////////////////////////////////////////////
    public final Set<Location> getWellLocationSet() {
	return wellLocationSet;
    }

    public final Set<ReferencePoint> getReferencePointSet() {
	return referencePointSet;
    }
    ///////////////////////////////////////////////////////////////////////////
    // coordinate reference systems
    ///////////////////////////////////////////////////////////////////////////
    public final Set<WellCRS> getWellCRSSet() {
	return wellCRSSet;
    }
    ///////////////////////////////////////////////////////////////////////////
    // general metadata
    ///////////////////////////////////////////////////////////////////////////
    public final CommonData getCommonData() {
	return commonData;
    }

    public final CustomData getCustomData() {
	return customData;
    }

    ///////////////////////////////////////////////////////////////////////////
    // relationships
    ///////////////////////////////////////////////////////////////////////////
    public final Set<Wellbore> getWellboreSet() {
	// Returns the live set passed to setWellboreSet, or null if none was set.
	return wellboreSet;
    }

    ///////////////////////////////////////////////////////////////////////////
    // setters
    ///////////////////////////////////////////////////////////////////////////
    // identification
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final void setUid(String uid) {
	// Accepts any value, including null, with no format check.
	this.uid = uid;
    }

    /** 
     * Setter, which enforces name is not null.
     *
     * @param name - well name.
     */
    public final void setName(String name) {
	// The check runs before assignment. A null argument therefore throws and leaves the previous
	// name in place.
	if (name == null) {
	    throw new NullPointerException("name cannot be null");
	}

	this.name = name;
    }

    public final void setNameLegal(String nameLegal) {
	this.nameLegal = nameLegal;
    }

    public final void setNumLicense(String numLicense) {
	this.numLicense = numLicense;
    }

    public final void setNumGovt(String numGovt) {
	this.numGovt = numGovt;
    }

    public final void setDTimLicense(Date dTimLicense) {
	this.dTimLicense = dTimLicense;
    }
    ///////////////////////////////////////////////////////////////////////////
    // location and organization ownership
    ///////////////////////////////////////////////////////////////////////////
    public final void setField(String field) {
	this.field = field;
    }

    public final void setCountry(String country) {
	this.country = country;
    }

    public final void setState(String state) {
	this.state = state;
    }

    public final void setCounty(String county) {
	this.county = county;
    }

    public final void setRegion(String region) {
	this.region = region;
    }

    public final void setDistrict(String district) {
	this.district = district;
    }

    public final void setBlock(String block) {
	this.block = block;
    }

    public final void setTimeZone(String timeZone) {
	this.timeZone = timeZone;
    }

    public final void setOperator(String operator) {
	this.operator = operator;
    }

    public final void setOperatorDiv(String operatorDiv) {
	this.operatorDiv = operatorDiv;
    }
    ///////////////////////////////////////////////////////////////////////////
    // ownership interest
    ///////////////////////////////////////////////////////////////////////////
    protected final void setPcInterestUom(DimensionlessUom pcInterestUom) {
	// Protected so that code outside the package and subclasses cannot change the unit on its own.
	// Changing it alone would reinterpret the existing pcInterest number in a different unit.
	this.pcInterestUom = pcInterestUom;
    }

    /**
     * Update the ownership interest value together with its UOM.
     * 
     * @param pcInterest new value
     * @param pcInterestUom new UOM, not null
     */
    public final void setPcInterest(double pcInterest, DimensionlessUom pcInterestUom) {
	// Validates before writing either field. For example, setPcInterest(50.0, null) throws and
	// leaves both the old value and the old unit unchanged, so the pair never becomes
	// half-updated.
	if (pcInterestUom == null) {
	    throw new NullPointerException("pcInterestUom cannot be null");
	}

	// The value is not range-checked. Passing Double.NaN stores NaN with a non-null unit, which
	// getPcInterest reports the same way as "never set".
	this.pcInterest = pcInterest;
	this.pcInterestUom = pcInterestUom;
    }
    ///////////////////////////////////////////////////////////////////////////
    // description
    ///////////////////////////////////////////////////////////////////////////
    public final void setNumAPI(String numAPI) {
	// Stored as given. Unlike the status, purpose, fluid and direction setters below, null is
	// accepted.
	this.numAPI = numAPI;
    }

    public final void setStatusWell(WellStatus statusWell) {
	// Like the three enum setters after it, this rejects null. Once a status is set, it cannot be
	// cleared back to null through this method.
	if (statusWell == null) {
	    throw new NullPointerException("statusWell cannot be null");
	}

	this.statusWell = statusWell;
    }

    public final void setPurposeWell(WellPurpose purposeWell) {
	if (purposeWell == null) {
	    // A failed null check throws before assignment, so the earlier purpose stays.
	    throw new NullPointerException("purposeWell cannot be null");
	}

	this.purposeWell = purposeWell;
    }

    public final void setFluidWell(WellFluid fluidWell) {
	// Null throws NullPointerException and keeps the previous fluid value.
	if (fluidWell == null) {
	    throw new NullPointerException("fluidWell cannot be null");
	}

	this.fluidWell = fluidWell;
    }

    public final void setDirectionWell(WellDirection directionWell) {
	// Null throws NullPointerException and keeps the previous direction value.
	if (directionWell == null) {
	    throw new NullPointerException("directionWell cannot be null");
	}

	this.directionWell = directionWell;
    }
    ///////////////////////////////////////////////////////////////////////////
    // reference dates
    ///////////////////////////////////////////////////////////////////////////
    public final void setDTimSpud(Date dTimSpud) {
	// Stores the caller's Date without copying; null is allowed.
	this.dTimSpud = dTimSpud;
    }

    public final void setDTimPa(Date dTimPa) {
	this.dTimPa = dTimPa;
    }
    ///////////////////////////////////////////////////////////////////////////
    // important altitudes
    ///////////////////////////////////////////////////////////////////////////
    protected final void setWellheadElevationUom(WellVerticalCoordinateUom wellheadElevationUom) {
	// Protected for the same reason as setPcInterestUom: changing only the unit would reinterpret
	// the stored wellheadElevation.
	this.wellheadElevationUom = wellheadElevationUom;
    }

    public final void setWellheadElevationDatum(String wellheadElevationDatum) {
	// Independent of the value/unit pair. The datum can be set, changed or nulled without touching
	// wellheadElevation.
	this.wellheadElevationDatum = wellheadElevationDatum;
    }

    /**
     * Update the elevation value together with its UOM.
     * 
     * @param wellheadElevation new value
     * @param wellheadElevationUom new UOM, not null
     */
    public final void setWellheadElevation(double wellheadElevation, WellVerticalCoordinateUom wellheadElevationUom) {
	// Checks the unit before assigning anything, so a null unit leaves the elevation and its unit
	// unchanged.
	if (wellheadElevationUom == null) {
	    throw new NullPointerException("wellheadElevationUom cannot be null");
	}

	this.wellheadElevation = wellheadElevation;
	this.wellheadElevationUom = wellheadElevationUom;
    }

    public final void setWellDatumSet(Set<WellDatum> wellDatumSet) {
	// Keeps the caller's set, so later changes to that set are seen through getWellDatumSet.
	this.wellDatumSet = wellDatumSet;
    }

    protected final void setGroundElevationUom(WellVerticalCoordinateUom groundElevationUom) {
	// Protected; the public path is setGroundElevation, which writes value and unit together.
	this.groundElevationUom = groundElevationUom;
    }

    public final void setGroundElevationDatum(String groundElevationDatum) {
	this.groundElevationDatum = groundElevationDatum;
    }

    /**
     * Update the elevation value together with its UOM.
     * 
     * @param groundElevation new value
     * @param groundElevationUom new UOM, not null
     */
    public final void setGroundElevation(double groundElevation, WellVerticalCoordinateUom groundElevationUom) {
	// The null check comes first, so on failure neither groundElevation nor groundElevationUom
	// changes.
	if (groundElevationUom == null) {
	    throw new NullPointerException("groundElevationUom cannot be null");
	}

	this.groundElevation = groundElevation;
	this.groundElevationUom = groundElevationUom;
    }

    protected final void setWaterDepthUom(WellVerticalCoordinateUom waterDepthUom) {
	// Protected to keep waterDepth and its unit in step; public callers use setWaterDepth.
	this.waterDepthUom = waterDepthUom;
    }

    public final void setWaterDepthDatum(String waterDepthDatum) {
	this.waterDepthDatum = waterDepthDatum;
    }

    /**
     * Update the water depth value together with its UOM.
     * 
     * @param waterDepth new value
     * @param waterDepthUom new UOM, not null
     */
    public final void setWaterDepth(double waterDepth, WellVerticalCoordinateUom waterDepthUom) {
	// Rejects a null unit before writing. For example, setWaterDepth(30.0, null) throws and the
	// depth stays at its previous value, NaN if never set.
	if (waterDepthUom == null) {
	    throw new NullPointerException("waterDepthUom cannot be null");
	}

	this.waterDepth = waterDepth;
	this.waterDepthUom = waterDepthUom;
    }
    ///////////////////////////////////////////////////////////////////////////
    // location
    ///////////////////////////////////////////////////////////////////////////
    public final void setWellLocationSet(Set<Location> wellLocationSet) {
	// Stores the set by reference; null is accepted and makes getWellLocationSet return null.
	this.wellLocationSet = wellLocationSet;
    }

    public final void setReferencePointSet(Set<ReferencePoint> referencePointSet) {
	this.referencePointSet = referencePointSet;
    }
    ///////////////////////////////////////////////////////////////////////////
    // coordinate reference systems
    ///////////////////////////////////////////////////////////////////////////
    public final void setWellCRSSet(Set<WellCRS> wellCRSSet) {
	// Shares the caller's set; no null or content checks.
	this.wellCRSSet = wellCRSSet;
    }
    ///////////////////////////////////////////////////////////////////////////
    // general metadata
    ///////////////////////////////////////////////////////////////////////////
    public final void setCommonData(CommonData commonData) {
        // Accepts null; there is no validation of the metadata object.
        this.commonData = commonData;
    }

    public final void setCustomData(CustomData customData) {
    	this.customData = customData;
    }

    public final void setWellboreSet(Set<Wellbore> wellboreSet) {
        // Stores the reference as given, so the well and the caller share one wellbore set.
        this.wellboreSet = wellboreSet;
    }

    ///////////////////////////////////////////////////////////////////////////
    // overrides
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final String getWITSMLType() {
	// Fixed string for this type; the method is final, so subclasses cannot change it.
	return "well";
    }

    @Override
    public final String getWITSMLContainerType() {
	// Plural counterpart of getWITSMLType, also fixed and final.
	return "wells";
    }
}
