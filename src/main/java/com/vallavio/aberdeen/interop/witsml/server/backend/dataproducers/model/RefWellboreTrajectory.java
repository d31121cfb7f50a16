/*
 * Holds, under a trajectory uid, a trajectory reference and its parent wellbore, each as a name
 * paired with a uid-reference string. Only the trajectory reference name is checked for null;
 * every other setter stores its argument unchanged.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

public class RefWellboreTrajectory extends WITSMLObject {
    private String uid;
    private String uidTrajectory;
    private String trajectoryReferenceUidRef;
    private String trajectoryReference;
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

    public final String getUidTrajectory() {
        return uidTrajectory;
    }

    public final void setUidTrajectory(String uidTrajectory) {
        this.uidTrajectory = uidTrajectory;
    }

    public final String getTrajectoryReferenceUidRef() {
        return trajectoryReferenceUidRef;
    }

    public final void setTrajectoryReferenceUidRef(String trajectoryReferenceUidRef) {
        this.trajectoryReferenceUidRef = trajectoryReferenceUidRef;
    }

    public final String getTrajectoryReference() {
        return trajectoryReference;
    }

    /**
     * Rejects null with a NullPointerException before assigning, so the old value survives a
     * failed call; the matching uid reference has no such check and may be null while the name is
     * set.
     */
    public final void setTrajectoryReference(String trajectoryReference) {
        if(trajectoryReference == null) {
            throw new NullPointerException("trajectoryReference cannot be null");
        } else {
            this.trajectoryReference = trajectoryReference;
        }
    }

    public final String getWellboreParentUidRef() {
        return wellboreParentUidRef;
    }

    /**
     * Stored as given with no check, unlike setTrajectoryReference.
     */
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
        return "refWellboreTrajectory";
    }

    /**
     * The container name is formed by appending s to the element name, giving
     * refWellboreTrajectorys, and is the same for every instance.
     */
    @Override
    public final String getWITSMLContainerType() {
        return "refWellboreTrajectorys";
    }
}
