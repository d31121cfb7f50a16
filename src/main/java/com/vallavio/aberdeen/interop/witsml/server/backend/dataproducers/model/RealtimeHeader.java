/*
 * Holds the header of a realtime data object as plain mutable fields, with getters and setters
 * that store and return values unchanged and do no validation. The two type-name methods return
 * fixed element and container names, the container name being the element name with an s appended.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;
import java.util.Set;

public class RealtimeHeader extends WITSMLObject {
    private String uid;
    private String uidRealtime;
    private String nameWell;
    private String nameWellbore;
    private String serviceCompany;
    private String runNumber;
    /**
     * Starts at Integer.MAX_VALUE rather than 0, so a header whose run number was never set
     * reports that maximum, and a caller testing for an unset value must compare against it.
     */
    private int bhaRunNumber = Integer.MAX_VALUE;
    private String pass;
    private Date creationDate;
    private String description;
    private Set<GroupDefinition> groupDefinitionSet;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUidRealtime() {
        return uidRealtime;
    }

    public final void setUidRealtime(String uidRealtime) {
        this.uidRealtime = uidRealtime;
    }

    public final String getNameWell() {
        return nameWell;
    }

    public final void setNameWell(String nameWell) {
        this.nameWell = nameWell;
    }

    public final String getNameWellbore() {
        return nameWellbore;
    }

    public final void setNameWellbore(String nameWellbore) {
        this.nameWellbore = nameWellbore;
    }

    public final String getServiceCompany() {
        return serviceCompany;
    }

    public final void setServiceCompany(String serviceCompany) {
        this.serviceCompany = serviceCompany;
    }

    public final String getRunNumber() {
        return runNumber;
    }

    public final void setRunNumber(String runNumber) {
        this.runNumber = runNumber;
    }

    public final int getBhaRunNumber() {
        return bhaRunNumber;
    }

    public final void setBhaRunNumber(int bhaRunNumber) {
        this.bhaRunNumber = bhaRunNumber;
    }

    public final String getPass() {
        return pass;
    }

    public final void setPass(String pass) {
        this.pass = pass;
    }

    public final Date getCreationDate() {
        return creationDate;
    }

    /**
     * Stores the caller's Date reference as is; since Date is mutable, later changes the caller
     * makes to that object show through getCreationDate.
     */
    public final void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final Set<GroupDefinition> getGroupDefinitionSet() {
        return groupDefinitionSet;
    }

    /**
     * The set is kept by reference with no copy, so adding to or removing from the set returned by
     * getGroupDefinitionSet changes this header; null is accepted and later returned as null.
     */
    public final void setGroupDefinitionSet(Set<GroupDefinition> groupDefinitionSet) {
        this.groupDefinitionSet = groupDefinitionSet;
    }

    @Override
    public final String getWITSMLType() {
        return "realtimeHeader";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "realtimeHeaders";
    }
}
