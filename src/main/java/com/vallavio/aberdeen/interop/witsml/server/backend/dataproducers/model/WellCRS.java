/*
 * Holds one coordinate reference system of a well as plain fields: its identifiers, a name, a
 * description and three optional model parts. Each part is set directly by its final setter, with
 * no checks, so any field may be null. The type names are fixed: "wellCRS" for one element and
 * "wellCRSs" for its container.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

/**
 * A coordinate reference system of a well. It holds at most one of each: map projection,
 * geodetic model and local CRS; each that is not held here is found by its uidWellCRS.
 */
public class WellCRS extends WITSMLObject {
    private String uid;
    /**
     * Links this CRS to its well by uid. No object reference to the well is kept.
     */
    private String uidWell;
    private String name;
    /**
     * This field and the next two stay null when the part is not held here.
     */
    private Projectionx projectionx;
    private GeodeticModel geodeticModel;
    private LocalCRS localCRS;
    private String description;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Unique identifier of the well this CRS belongs to.
     */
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
        this.name = name;
    }

    public final Projectionx getProjectionx() {
        return projectionx;
    }

    public final void setProjectionx(Projectionx projectionx) {
        this.projectionx = projectionx;
    }

    public final GeodeticModel getGeodeticModel() {
        return geodeticModel;
    }

    public final void setGeodeticModel(GeodeticModel geodeticModel) {
        this.geodeticModel = geodeticModel;
    }

    public final LocalCRS getLocalCRS() {
        return localCRS;
    }

    public final void setLocalCRS(LocalCRS localCRS) {
        this.localCRS = localCRS;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    @Override
    public final String getWITSMLType() {
        return "wellCRS";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "wellCRSs";
    }
}
