/*
 * Holds a named reference point of a well: its type, an elevation and a measured depth each with a
 * unit and datum, a set of locations, and a description. Each numeric value starts as NaN and is
 * set together with its unit through a two-argument setter that rejects a null unit, while the
 * unit-only setters are protected. The name setter rejects null; all other setters store what they
 * get.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Set;

public class ReferencePoint extends WITSMLObject {
    private String uid;
    private String uidWell;
    private String name;
    private String type;
    private WITSMLModel.WellVerticalCoordinateUom elevationUom;
    private String elevationDatum;
    /**
     * Both elevation and measuredDepth start as NaN, so an unset value reads as NaN and must be
     * tested with Double.isNaN; an explicit NaN passed to a setter looks the same.
     */
    private double elevation = Double.NaN;
    private WITSMLModel.MeasuredDepthUom measuredDepthUom;
    private String measuredDepthDatum;
    private double measuredDepth = Double.NaN;
    private Set<Location> locationSet;
    private String description;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUidWell() {
        return uidWell;
    }

    public final void setUidWell(String uidWell) {
        this.uidWell = uidWell;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        if(name == null) {
            throw new NullPointerException("name cannot be null");
        } else {
            this.name = name;
        }
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final WITSMLModel.WellVerticalCoordinateUom getElevationUom() {
        return elevationUom;
    }

    /**
     * Protected like setMeasuredDepthUom, so outside this package and its subclasses the unit
     * changes only through setElevation, which keeps value and unit in step.
     */
    protected final void setElevationUom(WITSMLModel.WellVerticalCoordinateUom elevationUom) {
        this.elevationUom = elevationUom;
    }

    public final String getElevationDatum() {
        return elevationDatum;
    }

    public final void setElevationDatum(String elevationDatum) {
        this.elevationDatum = elevationDatum;
    }

    public final double getElevation() {
        return elevation;
    }

    /**
     * For example setElevation(12.5, u) stores both values, while setElevation(12.5, null) throws
     * and leaves the earlier elevation and unit unchanged.
     */
    public final void setElevation(double elevation, WITSMLModel.WellVerticalCoordinateUom elevationUom) {
        if(elevationUom == null) {
            throw new NullPointerException("elevationUom cannot be null");
        } else {
            this.elevation = elevation;
            this.elevationUom = elevationUom;
        }
    }

    public final WITSMLModel.MeasuredDepthUom getMeasuredDepthUom() {
        return measuredDepthUom;
    }

    protected final void setMeasuredDepthUom(WITSMLModel.MeasuredDepthUom measuredDepthUom) {
        this.measuredDepthUom = measuredDepthUom;
    }

    public final String getMeasuredDepthDatum() {
        return measuredDepthDatum;
    }

    public final void setMeasuredDepthDatum(String measuredDepthDatum) {
        this.measuredDepthDatum = measuredDepthDatum;
    }

    public final double getMeasuredDepth() {
        return measuredDepth;
    }

    public final void setMeasuredDepth(double measuredDepth, WITSMLModel.MeasuredDepthUom measuredDepthUom) {
        if(measuredDepthUom == null) {
            throw new NullPointerException("measuredDepthUom cannot be null");
        } else {
            this.measuredDepth = measuredDepth;
            this.measuredDepthUom = measuredDepthUom;
        }
    }

    public final Set<Location> getLocationSet() {
        return locationSet;
    }

    /**
     * Stores the caller's set by reference, so later changes to it, or to the set returned by
     * getLocationSet, alter this point.
     */
    public final void setLocationSet(Set<Location> locationSet) {
        this.locationSet = locationSet;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    @Override
    public final String getWITSMLType() {
        return "referencePoint";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "referencePoints";
    }
}
