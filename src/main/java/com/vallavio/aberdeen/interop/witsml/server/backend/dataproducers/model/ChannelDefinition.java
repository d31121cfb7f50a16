/*
 * Describes one channel inside a group definition as a mutable bean: its mnemonic, data type,
 * column position, unit, alias, sensor offset, data source, an Interval and a set of
 * AxisDefinition objects. Unset numbers use sentinels, NaN for the sensor offset and
 * Integer.MAX_VALUE for the column index, and the public setter writes the offset only together
 * with a non-null length unit. The mnemonic and data type setters refuse null; the other setters
 * accept null, and those fields start null.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Set;

/**
 * Definition of a channel within a group definition. Numeric attributes default to NaN
 * when unset; each is set together with its unit.
 */
public class ChannelDefinition extends WITSMLObject {
    private String uid;
    private String uidGroupDefinition;
    private String mnemonic;
    private WITSMLModel.LogDataType dataType;
    private String classWitsml;
    /**
     * MAX_VALUE stands for not set; setColumnIndex accepts any int, negative included, so a real
     * index equal to MAX_VALUE cannot be told apart from unset.
     */
    private int columnIndex = Integer.MAX_VALUE;
    private String unit;
    private String description;
    private String mnemAlias;
    private WITSMLModel.LengthUom sensorOffsetUom;
    /**
     * NaN default; check it with Double.isNaN, since NaN never equals itself.
     */
    private double sensorOffset = Double.NaN;
    private String dataSource;
    private Interval interval;
    private Set<AxisDefinition> axisDefinitionSet;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUidGroupDefinition() {
        return uidGroupDefinition;
    }

    public final void setUidGroupDefinition(String uidGroupDefinition) {
        this.uidGroupDefinition = uidGroupDefinition;
    }

    public final String getMnemonic() {
        return mnemonic;
    }

    public final void setMnemonic(String mnemonic) {
        if (mnemonic == null) {
            throw new NullPointerException("mnemonic cannot be null");
        }

        this.mnemonic = mnemonic;
    }

    public final WITSMLModel.LogDataType getDataType() {
        return dataType;
    }

    public final void setDataType(WITSMLModel.LogDataType dataType) {
        // Checked before assignment, so a null argument throws and leaves any earlier data type in
        // place.
        if (dataType == null) {
            throw new NullPointerException("dataType cannot be null");
        }

        this.dataType = dataType;
    }

    public final String getClassWitsml() {
        return classWitsml;
    }

    public final void setClassWitsml(String classWitsml) {
        this.classWitsml = classWitsml;
    }

    /**
     * The index of the column; Integer.MAX_VALUE when not set.
     */
    public final int getColumnIndex() {
        return columnIndex;
    }

    public final void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * The unit associated with the channel data.
     */
    public final String getUnit() {
        return unit;
    }

    public final void setUnit(String unit) {
        this.unit = unit;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getMnemAlias() {
        return mnemAlias;
    }

    public final void setMnemAlias(String mnemAlias) {
        this.mnemAlias = mnemAlias;
    }

    public final WITSMLModel.LengthUom getSensorOffsetUom() {
        return sensorOffsetUom;
    }

    /**
     * Protected, unchecked write of the unit alone, bypassing the pairing that setSensorOffset
     * keeps.
     */
    protected final void setSensorOffsetUom(WITSMLModel.LengthUom sensorOffsetUom) {
        this.sensorOffsetUom = sensorOffsetUom;
    }

    /**
     * The offset of the measurement point of this sensor from the zero reference point related to the measurement index.
     */
    public final double getSensorOffset() {
        return sensorOffset;
    }

    public final void setSensorOffset(double sensorOffset, WITSMLModel.LengthUom sensorOffsetUom) {
        // Example: setSensorOffset(2.5, u) stores 2.5 with u; setSensorOffset(2.5, null) throws
        // and both fields keep their prior values.
        if (sensorOffsetUom == null) {
            throw new NullPointerException("sensorOffsetUom cannot be null");
        }

        this.sensorOffset = sensorOffset;
        this.sensorOffsetUom = sensorOffsetUom;
    }

    /**
     * The data source for the real-time value.
     */
    public final String getDataSource() {
        return dataSource;
    }

    public final void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Interval of this channel definition.
     */
    public final Interval getCs_interval() {
        // Returns the Interval reference held in the field named interval; it is null until
        // setCs_interval is called.
        return interval;
    }

    public final void setCs_interval(Interval interval) {
        this.interval = interval;
    }

    public final Set<AxisDefinition> getAxisDefinitionSet() {
        return axisDefinitionSet;
    }

    /**
     * Keeps the caller's Set itself, not a copy, so later changes to that set are visible through
     * getAxisDefinitionSet.
     */
    public final void setAxisDefinitionSet(Set<AxisDefinition> axisDefinitionSet) {
        this.axisDefinitionSet = axisDefinitionSet;
    }

    @Override
    public final String getWITSMLType() {
        // Fixed tag for one definition; the container type below returns the plural form.
        return "channelDefinition";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "channelDefinitions";
    }
}
