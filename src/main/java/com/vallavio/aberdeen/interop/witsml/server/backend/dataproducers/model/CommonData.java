package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;

/**
 * Common data of a data object.
 */
public class CommonData extends WITSMLObject {
    private String uid;
    private String uidOwner;
    private String sourceName;
    /**
     * Both dates are stored and returned as the same Date objects, not copies.
     */
    private Date dTimCreation;
    private Date dTimLastChange;
    private WITSMLModel.ItemState itemState;
    private String comments;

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
    public final String getUidOwner()
    {
        return uidOwner;
    }

    /**
     * Unique id of the owner.
     */
    public final void setUidOwner(String uidOwner)
    {
        this.uidOwner = uidOwner;
    }

    /**
     * Name of the source this object originated from.
     */
    public final String getSourceName() {
        return sourceName;
    }

    /**
     * Name of the source this object originated from.
     */
    public final void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * dTim created
     */
    public final Date getDTimCreation() {
        return dTimCreation;
    }

    /**
     * dTim created
     */
    public final void setDTimCreation(Date dTimCreation) {
        this.dTimCreation = dTimCreation;
    }

    /**
     * dTim last change;
     */
    public final Date getDTimLastChange() {
        return dTimLastChange;
    }

    /**
     * dTim last change;
     */
    public final void setDTimLastChange(Date dTimLastChange) {
        this.dTimLastChange = dTimLastChange;
    }

    /**
     * The state of the item.
     */
    public final WITSMLModel.ItemState getItemState() {
        return itemState;
    }

    /**
     * The state of the item.
     */
    public final void setItemState(WITSMLModel.ItemState itemState) {
        // Null is rejected, yet itemState starts null. getItemState therefore returns null until
        // set, and the field cannot be reset to null afterwards.
        if (itemState == null) {
            throw new NullPointerException("itemState cannot be null");
        }

        this.itemState = itemState;
    }

    /**
     * Comments
     */
    public final String getComments() {
        return comments;
    }

    /**
     * Comments
     */
    public final void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public final String getWITSMLType() {
        return "commonData";
    }

    @Override
    public final String getWITSMLContainerType() {
        // Formed by appending s to the type name, giving commonDatas.
        return "commonDatas";
    }
}
