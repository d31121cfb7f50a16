/*
 * Holds a reference from a well datum to a rig, together with the rig's parent wellbore and parent
 * well, each as a name string paired with a uid-reference string. Only the rig reference name
 * rejects null, with a NullPointerException; the parent names and all uid references are stored as
 * given, null included.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

public class RefWellWellboreRig extends WITSMLObject {
    private String uid;
    private String uidWellDatum;
    private String rigReferenceUidRef;
    private String rigReference;
    private String wellboreParentUidRef;
    private String wellboreParent;
    private String wellParentUidRef;
    private String wellParent;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUidWellDatum() {
        return uidWellDatum;
    }

    public final void setUidWellDatum(String uidWellDatum) {
        this.uidWellDatum = uidWellDatum;
    }

    public final String getRigReferenceUidRef() {
        return rigReferenceUidRef;
    }

    public final void setRigReferenceUidRef(String rigReferenceUidRef) {
        this.rigReferenceUidRef = rigReferenceUidRef;
    }

    public final String getRigReference() {
        return rigReference;
    }

    /**
     * Throws before assigning, so a failed call keeps the previous rig reference; on a new object
     * the field stays null until a successful call.
     */
    public final void setRigReference(String rigReference) {
        if(rigReference == null) {
            throw new NullPointerException("rigReference cannot be null");
        } else {
            this.rigReference = rigReference;
        }
    }

    public final String getWellboreParentUidRef() {
        return wellboreParentUidRef;
    }

    /**
     * Stored as given with no check, so the uid reference and the parent name may disagree or be
     * null independently.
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

    public final String getWellParentUidRef() {
        return wellParentUidRef;
    }

    public final void setWellParentUidRef(String wellParentUidRef) {
        this.wellParentUidRef = wellParentUidRef;
    }

    public final String getWellParent() {
        return wellParent;
    }

    public final void setWellParent(String wellParent) {
        this.wellParent = wellParent;
    }

    /**
     * getWITSMLType and getWITSMLContainerType return fixed strings that do not depend on any
     * field, so every instance reports the same pair.
     */
    @Override
    public final String getWITSMLType() {
        return "refWellWellboreRig";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "refWellWellboreRigs";
    }
}
