/*
 * Holds one realtime record: a sequence number, a time, a measured depth with its unit and datum,
 * and a value with its unit. Three setters reject null with a NullPointerException, and depth and
 * unit are set together, but every field starts out null or at a default value, so a new object
 * passes none of these checks until its setters run.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;

public class Record extends WITSMLObject {
    private String uid;
    private String uidRealtime;
    private String id;
    private int seq = Integer.MAX_VALUE;
    private Date dTim;
    private WITSMLModel.MeasuredDepthUom mdUom;
    private String mdDatum;
    /**
     * Defaults to NaN until setMd runs; because NaN compares unequal to everything including
     * itself, test an unset depth with Double.isNaN, not ==.
     */
    private double md = Double.NaN;
    private String valueUom;
    private String value;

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

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        if(id == null) {
            throw new NullPointerException("id cannot be null");
        } else {
            this.id = id;
        }
    }

    public final int getSeq() {
        return seq;
    }

    public final void setSeq(int seq) {
        this.seq = seq;
    }

    public final Date getDTim() {
        return dTim;
    }

    public final void setDTim(Date dTim) {
        this.dTim = dTim;
    }

    public final WITSMLModel.MeasuredDepthUom getMdUom() {
        return mdUom;
    }

    /**
     * Protected, so code outside this package and its subclasses can change the unit only through
     * setMd, together with a depth.
     */
    protected final void setMdUom(WITSMLModel.MeasuredDepthUom mdUom) {
        this.mdUom = mdUom;
    }

    public final String getMdDatum() {
        return mdDatum;
    }

    public final void setMdDatum(String mdDatum) {
        this.mdDatum = mdDatum;
    }

    public final double getMd() {
        return md;
    }

    /**
     * The null check runs before either assignment, so a null unit leaves both the old depth and
     * the old unit untouched.
     */
    public final void setMd(double md, WITSMLModel.MeasuredDepthUom mdUom) {
        if(mdUom == null) {
            throw new NullPointerException("mdUom cannot be null");
        } else {
            this.md = md;
            this.mdUom = mdUom;
        }
    }

    public final String getValueUom() {
        return valueUom;
    }

    public final void setValueUom(String valueUom) {
        this.valueUom = valueUom;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        if(value == null) {
            throw new NullPointerException("value cannot be null");
        } else {
            this.value = value;
        }
    }

    @Override
    public final String getWITSMLType() {
        return "record";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "records";
    }
}
