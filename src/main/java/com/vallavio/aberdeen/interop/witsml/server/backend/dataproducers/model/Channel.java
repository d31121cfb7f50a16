/*
 * Holds one real-time channel reading as a mutable bean: identifiers, a mnemonic, a timestamp, an
 * optional measured depth, the value as a string with its unit, and optional density and
 * elapsed-time numbers. The three numbers start as NaN and are written only through two-argument
 * setters that take the number and its unit together and refuse a null unit. The id, mnemonic and
 * value setters refuse null, yet those fields start null, so their getters return null until first
 * set. The object reports type "channel" and container "channels".
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;

/**
 * A single real-time channel value with its index (time and/or measured depth).
 * Numeric attributes default to NaN when unset; each is set together with its unit.
 */
public class Channel extends WITSMLObject {
    private String uid;
    private String uidRealtime;
    private String id;
    private String mnemonic;
    private Date dTim;
    private WITSMLModel.MeasuredDepthUom mdUom;
    private String mdDatum;
    /**
     * NaN marks no depth; test it with Double.isNaN, because md == Double.NaN is false even when
     * unset.
     */
    private double md = Double.NaN;
    private String valueUom;
    private String value;
    private WITSMLModel.PerLengthUom densDataUom;
    private double densData = Double.NaN;
    private String qualData;
    private WITSMLModel.TimeUom fetUom;
    private double fet = Double.NaN;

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
        // Rejects null before assigning, so a failed call leaves any earlier id in place.
        if (id == null) {
            throw new NullPointerException("id cannot be null");
        }

        this.id = id;
    }

    /**
     * Mnemonic of the channel.
     */
    public final String getMnemonic() {
        return mnemonic;
    }

    public final void setMnemonic(String mnemonic) {
        if (mnemonic == null) {
            throw new NullPointerException("mnemonic cannot be null");
        }

        this.mnemonic = mnemonic;
    }

    /**
     * Timestamp of this channel value.
     */
    public final Date getDTim() {
        return dTim;
    }

    public final void setDTim(Date dTim) {
        // The Date is stored as passed, not copied, and null is accepted, which clears the
        // timestamp.
        this.dTim = dTim;
    }

    public final WITSMLModel.MeasuredDepthUom getMdUom() {
        return mdUom;
    }

    /**
     * Unlike setMd, this writes the unit alone with no null check, and only subclasses and the
     * package can call it.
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

    /**
     * Measured depth of the channel data point.
     */
    public final double getMd() {
        return md;
    }

    public final void setMd(double md, WITSMLModel.MeasuredDepthUom mdUom) {
        // The unit is checked before either field changes: setMd(1500.0, null) throws and leaves
        // md at NaN and mdUom as it was, while setMd(1500.0, u) stores both.
        if (mdUom == null) {
            throw new NullPointerException("mdUom cannot be null");
        }

        this.md = md;
        this.mdUom = mdUom;
    }

    /**
     * Unit of the channel value.
     */
    public final String getValueUom() {
        return valueUom;
    }

    public final void setValueUom(String valueUom) {
        this.valueUom = valueUom;
    }

    /**
     * Value of the channel data.
     */
    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        // Null is refused but an empty string passes; nothing here parses the text against
        // valueUom.
        if (value == null) {
            throw new NullPointerException("value cannot be null");
        }

        this.value = value;
    }

    public final WITSMLModel.PerLengthUom getDensDataUom() {
        return densDataUom;
    }

    protected final void setDensDataUom(WITSMLModel.PerLengthUom densDataUom) {
        this.densDataUom = densDataUom;
    }

    /**
     * Channel data density value.
     */
    public final double getDensData() {
        return densData;
    }

    public final void setDensData(double densData, WITSMLModel.PerLengthUom densDataUom) {
        // Same order as setMd: density and its per-length unit are written together only after the
        // unit is known to be non-null.
        if (densDataUom == null) {
            throw new NullPointerException("densDataUom cannot be null");
        }

        this.densData = densData;
        this.densDataUom = densDataUom;
    }

    /**
     * specify data qualifier for a channel value
     */
    public final String getQualData() {
        return qualData;
    }

    public final void setQualData(String qualData) {
        this.qualData = qualData;
    }

    public final WITSMLModel.TimeUom getFetUom() {
        return fetUom;
    }

    protected final void setFetUom(WITSMLModel.TimeUom fetUom) {
        this.fetUom = fetUom;
    }

    /**
     * Elapsed time since drilling started.
     */
    public final double getFet() {
        return fet;
    }

    public final void setFet(double fet, WITSMLModel.TimeUom fetUom) {
        // A NaN argument with a unit is accepted, which leaves the number reading as unset while
        // the unit is recorded.
        if (fetUom == null) {
            throw new NullPointerException("fetUom cannot be null");
        }

        this.fet = fet;
        this.fetUom = fetUom;
    }

    @Override
    public final String getWITSMLType() {
        // Fixed tag for a single item; getWITSMLContainerType returns the plural form for its
        // container.
        return "channel";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "channels";
    }
}
