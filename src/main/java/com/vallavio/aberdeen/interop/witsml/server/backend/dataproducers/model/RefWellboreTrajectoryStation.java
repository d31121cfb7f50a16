/*
 * Holds, under a trajectory station uid, a station reference and that station's parent trajectory
 * and parent wellbore, each parent kept as a name with a uid-reference string. Two setters, for
 * the station reference and the parent trajectory name, throw a NullPointerException on null; the
 * rest store any value.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

public class RefWellboreTrajectoryStation extends WITSMLObject {
    private String uid;
    private String uidTrajectoryStation;
    /**
     * Unlike the parent fields, the station reference has no uid-reference companion.
     */
    private String stationReference;
    private String trajectoryParentUidRef;
    private String trajectoryParent;
    private String wellboreParentUidRef;
    private String wellboreParent;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUidTrajectoryStation() {
        return uidTrajectoryStation;
    }

    public final void setUidTrajectoryStation(String uidTrajectoryStation) {
        this.uidTrajectoryStation = uidTrajectoryStation;
    }

    public final String getStationReference() {
        return stationReference;
    }

    public final void setStationReference(String stationReference) {
        if(stationReference == null) {
            throw new NullPointerException("stationReference cannot be null");
        } else {
            this.stationReference = stationReference;
        }
    }

    public final String getTrajectoryParentUidRef() {
        return trajectoryParentUidRef;
    }

    public final void setTrajectoryParentUidRef(String trajectoryParentUidRef) {
        this.trajectoryParentUidRef = trajectoryParentUidRef;
    }

    public final String getTrajectoryParent() {
        return trajectoryParent;
    }

    /**
     * The parent trajectory name is required in the same way as the station reference, yet the
     * parent wellbore name beside it is not; a new object still holds null in both required fields
     * until their setters run.
     */
    public final void setTrajectoryParent(String trajectoryParent) {
        if(trajectoryParent == null) {
            throw new NullPointerException("trajectoryParent cannot be null");
        } else {
            this.trajectoryParent = trajectoryParent;
        }
    }

    public final String getWellboreParentUidRef() {
        return wellboreParentUidRef;
    }

    public final void setWellboreParentUidRef(String wellboreParentUidRef) {
        this.wellboreParentUidRef = wellboreParentUidRef;
    }

    public final String getWellboreParent() {
        return wellboreParent;
    }

    public final void setWellboreParent(String wellboreParent) {
        this.wellboreParent = wellboreParent;
    }

    @Override
    public final String getWITSMLType() {
        return "refWellboreTrajectoryStation";
    }

    /**
     * Returns a constant, independent of the fields.
     */
    @Override
    public final String getWITSMLContainerType() {
        return "refWellboreTrajectoryStations";
    }
}
