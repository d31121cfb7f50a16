/*
 * Holds a uid and the uid of its owning object, and answers the fixed names "customData" and
 * "customDatas". Its final accessors store values as given.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

/**
 * Custom data of a data object. Like CommonData it can belong to many kinds of parent, so it
 * keeps one uidOwner reference.
 */
public class CustomData extends WITSMLObject {
    private String uid;
    /**
     * A single reference whose target may be an object of any type, since no owner type is
     * recorded beside it.
     */
    private String uidOwner;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Unique id of the owner.
     */
    public final String getUidOwner() {
        return uidOwner;
    }

    public final void setUidOwner(String uidOwner) {
        this.uidOwner = uidOwner;
    }

    @Override
    public final String getWITSMLType() {
        return "customData";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "customDatas";
    }
}
