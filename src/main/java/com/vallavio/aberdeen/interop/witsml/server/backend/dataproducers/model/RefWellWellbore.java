/*
 * Holds a reference from a well datum to a wellbore and to the wellbore's parent well, each kept
 * as a name string plus a separate uid-reference string. Only the wellbore reference name is
 * guarded: its setter throws a NullPointerException on null, while the other fields, including the
 * uid references, accept any value.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

public class RefWellWellbore extends WITSMLObject {
    private String uid;
    private String uidWellDatum;
    private String wellboreReferenceUidRef;
    private String wellboreReference;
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

    public final String getWellboreReferenceUidRef() {
        return wellboreReferenceUidRef;
    }

    public final void setWellboreReferenceUidRef(String wellboreReferenceUidRef) {
        this.wellboreReferenceUidRef = wellboreReferenceUidRef;
    }

    public final String getWellboreReference() {
        return wellboreReference;
    }

    /**
     * Because the check happens only here, the field is still null on a new object until this
     * setter is called, so getWellboreReference can return null.
     */
    public final void setWellboreReference(String wellboreReference) {
        if(wellboreReference == null) {
            throw new NullPointerException("wellboreReference cannot be null");
        } else {
            this.wellboreReference = wellboreReference;
        }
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

    @Override
    public final String getWITSMLType() {
        return "refWellWellbore";
    }

    /**
     * As in the other model types alongside it, the container name is the element name with s
     * appended, and neither name depends on any field.
     */
    @Override
    public final String getWITSMLContainerType() {
        return "refWellWellbores";
    }
}
