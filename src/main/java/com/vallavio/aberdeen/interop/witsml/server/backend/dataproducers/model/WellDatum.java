/*
 * Describes one datum as a mutable WITSMLObject with fields for identification, references, an
 * elevation and a measured depth. Three boolean flags default to false, and the elevation and
 * depth values start as Double.NaN until their paired setters assign value and unit together.
 * datumName is written together with its naming system through setDatumName, while the naming
 * system alone has a protected null-rejecting setter. Unlike Well, setName here accepts null,
 * while setCode rejects it. getWITSMLType and getWITSMLContainerType report "wellDatum" and
 * "wellDatums".
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.List;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.ElevCodeEnum;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.MeasuredDepthUom;
import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLModel.WellVerticalCoordinateUom;

/**
 * The owning well is recorded only as the uidWell string. Adding a WellDatum to Well's
 * wellDatumSet does not set it, and setting it does not add the datum to any well.
 */
public class WellDatum extends WITSMLObject {
    ///////////////////////////////////////////////////////////////////////////
    // data model
    ///////////////////////////////////////////////////////////////////////////
    private boolean defaultMeasuredDepth;
    private boolean defaultVerticalDepth;
    private boolean defaultElevation;
	
    private String uid;
    private String uidWell;
    private String name;
    /**
     * Null on a new instance; once set through setCode, it cannot be reset to null.
     */
    private ElevCodeEnum code;
    /**
     * Paired with datumName: setDatumName writes both, and neither setter for it accepts null.
     */
    private String datumNameNamingSystem;
    private String datumNameCode;
    private String datumName;
    /**
     * Null until setKindList runs; the list is kept by reference.
     */
    private List<String> kindList;
    ///////////////////////////////////////////////////////////////////////////
    // references
    ///////////////////////////////////////////////////////////////////////////
    private RefWellWellbore wellbore;  
    private RefWellWellboreRig rig;
    ///////////////////////////////////////////////////////////////////////////
    // elevation
    ///////////////////////////////////////////////////////////////////////////
    private WellVerticalCoordinateUom elevationUom;
    private String elevationDatum;
    /**
     * NaN means unset; only setElevation assigns it, always with elevationUom.
     */
    private double elevation = Double.NaN;
    ///////////////////////////////////////////////////////////////////////////
    // depth
    ///////////////////////////////////////////////////////////////////////////
    private MeasuredDepthUom measuredDepthUom;
    private String measuredDepthDatum;
    /**
     * NaN means unset; written only through setMeasuredDepth together with measuredDepthUom.
     */
    private double measuredDepth = Double.NaN;
    ///////////////////////////////////////////////////////////////////////////
    // notes
    ///////////////////////////////////////////////////////////////////////////
    private String comment;

    ///////////////////////////////////////////////////////////////////////////
    // constructors
    ///////////////////////////////////////////////////////////////////////////
    public WellDatum() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // getters
    ///////////////////////////////////////////////////////////////////////////
    // default settings
    ///////////////////////////////////////////////////////////////////////////
    public final boolean getDefaultMeasuredDepth() {
	// Returns false for a datum whose flag was never set, so false does not tell "not default"
	// apart from "unspecified".
	return defaultMeasuredDepth;
    }

    public final boolean getDefaultVerticalDepth() {
	return defaultVerticalDepth;
    }

    public final boolean getDefaultElevation() {
	return defaultElevation;
    }
    ///////////////////////////////////////////////////////////////////////////
    // identification
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final String getUid() {
	return uid;
    }

    public final String getUidWell() {
	return uidWell;
    }

    public final String getName() {
	return name;
    }

    public final ElevCodeEnum getCode() {
	return code;
    }

    public final String getDatumNameNamingSystem() {
	return datumNameNamingSystem;
    }

    public final String getDatumNameCode() {
	return datumNameCode;
    }

    public final String getDatumName() {
	return datumName;
    }

    /**
     * Returns the same list passed to setKindList, so edits through it change this datum.
     */
    public final List<String> getKindList() {
	return kindList;
    }
    ///////////////////////////////////////////////////////////////////////////
    // references
    ///////////////////////////////////////////////////////////////////////////
    public final RefWellWellbore getRefWellWellbore() {
	// The accessor name differs from the field name wellbore, and this returns that field as
	// stored.
	return wellbore;
    }

    public final RefWellWellboreRig getRefWellWellboreRig() {
	return rig;
    }
    ///////////////////////////////////////////////////////////////////////////
    // elevation
    ///////////////////////////////////////////////////////////////////////////
    public final WellVerticalCoordinateUom getElevationUom() {
	return elevationUom;
    }

    public final String getElevationDatum() {
	return elevationDatum;
    }

    public final double getElevation() {
	// In the unit from getElevationUom. NaN pairs with a null unit when setElevation has never
	// been called.
	return elevation;
    }
    ///////////////////////////////////////////////////////////////////////////
    // depth
    ///////////////////////////////////////////////////////////////////////////
    public final MeasuredDepthUom getMeasuredDepthUom() {
	return measuredDepthUom;
    }

    public final String getMeasuredDepthDatum() {
	return measuredDepthDatum;
    }

    public final double getMeasuredDepth() {
	// NaN until setMeasuredDepth runs; the value is in the unit from getMeasuredDepthUom.
	return measuredDepth;
    }
    ///////////////////////////////////////////////////////////////////////////
    // notes
    ///////////////////////////////////////////////////////////////////////////
    public final String getComment() {
	return comment;
    }

    ///////////////////////////////////////////////////////////////////////////
    // setters
    ///////////////////////////////////////////////////////////////////////////
    // default settings
    ///////////////////////////////////////////////////////////////////////////
    public final void setDefaultMeasuredDepth(boolean defaultMeasuredDepth) {
	this.defaultMeasuredDepth = defaultMeasuredDepth;
    }

    public final void setDefaultVerticalDepth(boolean defaultVerticalDepth) {
	this.defaultVerticalDepth = defaultVerticalDepth;
    }

    public final void setDefaultElevation(boolean defaultElevation) {
	this.defaultElevation = defaultElevation;
    }
    ///////////////////////////////////////////////////////////////////////////
    // identification
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final void setUid(String uid) {
	this.uid = uid;
    }

    public final void setUidWell(String uidWell) {
	this.uidWell = uidWell;
    }

    public final void setName(String name) {
	// No null check here, unlike Well.setName, so a null name is stored.
	this.name = name;
    }

    public final void setCode(ElevCodeEnum code) {
	// Throws before assigning, so a null argument keeps the previous code.
	if (code == null) {
	    throw new NullPointerException("code cannot be null");
	}

	this.code = code;
    }

    /**
     * Protected and null-rejecting. It changes only the naming system, leaving datumName as it
     * was.
     */
    protected final void setDatumNameNamingSystem(String datumNameNamingSystem) {
	if (datumNameNamingSystem == null) {
	    throw new NullPointerException("datumNameNamingSystem cannot be null");
	}

	this.datumNameNamingSystem = datumNameNamingSystem;
    }

    public final void setDatumNameCode(String datumNameCode) {
	this.datumNameCode = datumNameCode;
    }

    public final void setDatumName(String datumName, String datumNameNamingSystem) {
	// Only the naming system is checked. For example, setDatumName(null, "x") stores a null
	// datumName and the naming system "x", while setDatumName("n", null) throws and changes
	// neither field.
	if (datumNameNamingSystem == null) {
	    throw new NullPointerException("datumNameNamingSystem cannot be null");
	}

	this.datumName = datumName;
	this.datumNameNamingSystem = datumNameNamingSystem;
    }

    public final void setKindList(List<String> kindList) {
	// Accepts null and keeps the caller's list without copying.
	this.kindList = kindList;
    }
    ///////////////////////////////////////////////////////////////////////////
    // references
    ///////////////////////////////////////////////////////////////////////////
    public final void setRefWellWellbore(RefWellWellbore wellbore) {
	// Stores the reference unchecked; null clears it.
	this.wellbore = wellbore;
    }

    public final void setRefWellWellboreRig(RefWellWellboreRig rig) {
	this.rig = rig;
    }
    ///////////////////////////////////////////////////////////////////////////
    // elevation
    ///////////////////////////////////////////////////////////////////////////
    protected final void setElevationUom(WellVerticalCoordinateUom elevationUom) {
	// Protected so that public callers change the unit only together with the value, through
	// setElevation.
	this.elevationUom = elevationUom;
    }

    public final void setElevationDatum(String elevationDatum) {
	this.elevationDatum = elevationDatum;
    }

    public final void setElevation(double elevation, WellVerticalCoordinateUom elevationUom) {
	// Validates first, so a null unit leaves both elevation and elevationUom untouched.
	if (elevationUom == null) {
	    throw new NullPointerException("elevationUom cannot be null");
	}

	this.elevation = elevation;
	this.elevationUom = elevationUom;
    }
    ///////////////////////////////////////////////////////////////////////////
    // depth
    ///////////////////////////////////////////////////////////////////////////
    protected final void setMeasuredDepthUom(MeasuredDepthUom measuredDepthUom) {
	// Protected; changing the unit alone would reinterpret the stored measuredDepth.
	this.measuredDepthUom = measuredDepthUom;
    }

    public final void setMeasuredDepthDatum(String measuredDepthDatum) {
	this.measuredDepthDatum = measuredDepthDatum;
    }

    public final void setMeasuredDepth(double measuredDepth, MeasuredDepthUom measuredDepthUom) {
	// Checks the unit before writing. For example, setMeasuredDepth(1500.0, null) throws and the
	// depth stays NaN if it was never set.
	if (measuredDepthUom == null) {
	    throw new NullPointerException("measuredDepthUom cannot be null");
	}

	this.measuredDepth = measuredDepth;
	this.measuredDepthUom = measuredDepthUom;
    }
    ///////////////////////////////////////////////////////////////////////////
    // notes
    ///////////////////////////////////////////////////////////////////////////
    public final void setComment(String comment) {
	// Stored as given, null allowed.
	this.comment = comment;
    }

    ///////////////////////////////////////////////////////////////////////////
    // overrides
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public final String getWITSMLType() {
	// Fixed, final type name, the singular counterpart of getWITSMLContainerType.
	return "wellDatum";
    }

    @Override
    public final String getWITSMLContainerType() {
	// Fixed plural container name for datum objects.
	return "wellDatums";
    }
}
