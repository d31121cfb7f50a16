/*
 * Holds the metadata of one log curve as a mutable bean that extends WITSMLObject. It covers
 * identity strings, index bounds in both numeric and date form, units, and enum-typed trace and
 * data-type values. Most setters store their argument as given. The mnemonic and enum setters
 * reject null with a NullPointerException before assigning. A measured offset or density is always
 * set together with its unit through a two-argument setter, and the unit-only setters are
 * protected. Two fixed strings name the element and its container.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Date;
import java.util.Set;

public class LogCurveInfo extends WITSMLObject
{
    private String uid;
    private String uidLog;
    private String mnemonic;
    private String classWitsml;
    private String unit;
    private String mnemAlias;
    private String nullValue;

    /**
     * A plain boolean, so a fresh instance reports false until setAlternateIndex is called.
     */
    private boolean alternateIndex;
    private String wellDatumUidRef;
    private String wellDatum;
    private String minIndexUom;    
    /**
     * Starts as NaN, so the getter returns NaN until setMinIndex runs. Test it with Double.isNaN,
     * because NaN compares unequal to every value, itself included.
     */
    private double minIndex = Double.NaN;
    private String maxIndexUom;
    /**
     * Same NaN default as minIndex. No check ties it to minIndex, so a caller may store a maximum
     * below the minimum.
     */
    private double maxIndex = Double.NaN;
    private Date minDateTimeIndex;
    private Date maxDateTimeIndex;
    /**
     * Defaults to Integer.MAX_VALUE rather than 0, so a fresh instance never reports column 0
     * before setColumnIndex runs.
     */
    private int columnIndex = Integer.MAX_VALUE;
    private String curveDescription;
    private WITSMLModel.LengthUom sensorOffsetUom;
    /**
     * NaN until setSensorOffset runs. Its unit field stays null for the same period.
     */
    private double sensorOffset = Double.NaN;
    private String dataSource;
    private WITSMLModel.PerLengthUom densDataUom;
    /**
     * NaN until setDensData runs. Its unit field stays null until then.
     */
    private double densData = Double.NaN;
    private WITSMLModel.LogTraceState traceState;
    private WITSMLModel.LogTraceOrigin traceOrigin;
    private WITSMLModel.LogDataType typeLogData;
    /**
     * Null until setAxisDefinitionSet runs. No empty set is created here.
     */
    private Set<AxisDefinition> axisDefinitionSet;

    @Override
    public final String getUid()
    {
        return this.uid;
    }

    @Override
    public final void setUid(final String value)
    {
        this.uid = value;
    }

    public final String getUidLog()
    {
        return this.uidLog;
    }

    public final void setUidLog(final String value)
    {
        this.uidLog = value;
    }

    public final String getMnemonic()
    {
        return this.mnemonic;
    }

    public final void setMnemonic(final String value)
    {
        // The check comes before the assignment, so a rejected call keeps the previous mnemonic.
        // The field itself still starts null, and getMnemonic returns null until the first
        // successful set.
        if (value == null)
            throw new NullPointerException("mnemonic cannot be null");

        this.mnemonic = value;

    }

    public final String getClassWitsml()
    {
        return this.classWitsml;
    }

    public final void setClassWitsml(final String value)
    {
        this.classWitsml = value;
    }

    public final String getUnit()
    {
        return this.unit;
    }

    public final void setUnit(final String value)
    {
        this.unit = value;
    }

    public final String getMnemAlias()
    {
        return this.mnemAlias;
    }

    public final void setMnemAlias(String value)
    {
        this.mnemAlias = value;
    }

    public final String getNullValue()
    {
        return this.nullValue;
    }

    public final void setNullValue(String value)
    {
        this.nullValue = value;
    }

    public final boolean getAlternateIndex()
    {
        return this.alternateIndex;
    }

    public final void setAlternateIndex(final boolean value)
    {
        this.alternateIndex = value;
    }

    public final String getWellDatumUidRef()
    {
        return this.wellDatumUidRef;
    }

    public final void setWellDatumUidRef(final String value)
    {
        this.wellDatumUidRef = value;
    }

    public final String getWellDatum()
    {
        return this.wellDatum;
    }

    public final void setWellDatum(final String value)
    {
        this.wellDatum = value;
    }

    public final String getMinIndexUom()
    {
        return this.minIndexUom;
    }

    public final void setMinIndexUom(final String value)
    {
        this.minIndexUom = value;
    }

    public final double getMinIndex()
    {
        return this.minIndex;
    }

    public final void setMinIndex(final double value)
    {
        this.minIndex = value;
    }

    public final String getMaxIndexUom()
    {
        return this.maxIndexUom;
    }

    public final void setMaxIndexUom(final String value)
    {
        this.maxIndexUom = value;
    }

    public final double getMaxIndex()
    {
        return this.maxIndex;
    }

    public final void setMaxIndex(final double value)
    {
        this.maxIndex = value;
    }

    public final Date getMinDateTimeIndex()
    {
        return this.minDateTimeIndex;
    }

    public final void setMinDateTimeIndex(final Date value)
    {
        this.minDateTimeIndex = value;
    }

    public final Date getMaxDateTimeIndex()
    {
        return this.maxDateTimeIndex;
    }

    public final void setMaxDateTimeIndex(final Date value)
    {
        this.maxDateTimeIndex = value;
    }

    public final int getColumnIndex()
    {
        return this.columnIndex;
    }

    public final void setColumnIndex(final int value)
    {
        this.columnIndex = value;
    }

    public final String getCurveDescription()
    {
        return this.curveDescription;
    }

    public final void setCurveDescription(final String value)
    {
        this.curveDescription = value;
    }

    public final WITSMLModel.LengthUom getSensorOffsetUom()
    {
        return this.sensorOffsetUom;
    }

    protected final void setSensorOffsetUom(final WITSMLModel.LengthUom value)
    {
        // This may not be set directly
        this.sensorOffsetUom = value;
    }

    public final double getSensorOffset()
    {
        return this.sensorOffset;
    }

    public final void setSensorOffset(final double value, final WITSMLModel.LengthUom uom)
    {
        // The unit is checked before either field is written. For example, setSensorOffset(5.0,
        // null) throws and leaves both the old offset and the old unit in place, so the pair is
        // never half updated.
        if (uom == null)
            throw new NullPointerException("sensorOffsetUom cannot be null");

        this.sensorOffset = value;
        this.sensorOffsetUom = uom;

    }

    public final String getDataSource()
    {
        return this.dataSource;
    }

    public final void setDataSource(final String value)
    {
        this.dataSource = value;
    }

    public final WITSMLModel.PerLengthUom getDensDataUom()
    {
        return this.densDataUom;
    }

    protected final void setDensDataUom(final WITSMLModel.PerLengthUom value)
    {
        // This may not be set directly
        this.densDataUom = value;
    }

    public final double getDensData()
    {
        return this.densData;
    }

    public final void setDensData(final double value, final WITSMLModel.PerLengthUom uom)
    {
        // The same ordering as setSensorOffset applies. A null unit throws before densData or
        // densDataUom change, so the value and its unit stay consistent.
        if (uom == null)
            throw new NullPointerException("densDataUom cannot be null");

        this.densData = value;
        this.densDataUom = uom;

    }

    public final WITSMLModel.LogTraceState getTraceState()
    {
        return this.traceState;
    }

    public final void setTraceState(final WITSMLModel.LogTraceState value)
    {
        // Null is rejected here, but the field starts null. getTraceState can therefore still
        // return null on an instance where this setter was never called.
        if (value == null)
            throw new NullPointerException("traceState cannot be null");

        this.traceState = value;

    }

    public final WITSMLModel.LogTraceOrigin getTraceOrigin()
    {
        return this.traceOrigin;
    }

    public final void setTraceOrigin(final WITSMLModel.LogTraceOrigin value)
    {
        // The same rule as setTraceState applies: null is refused here, though the field is null
        // until the first call.
        if (value == null)
            throw new NullPointerException("traceOrigin cannot be null");

        this.traceOrigin = value;

    }

    public final WITSMLModel.LogDataType getTypeLogData()
    {
        return this.typeLogData;
    }

    public final void setTypeLogData(final WITSMLModel.LogDataType value)
    {
        // Null is refused before assignment, yet getTypeLogData returns null until this setter
        // succeeds once.
        if (value == null)
            throw new NullPointerException("typeLogData cannot be null");

        this.typeLogData = value;

    }

    public final Set<AxisDefinition> getAxisDefinitionSet()
    {
        // Returns the stored reference itself, so changes made through it are seen by this object.
        return this.axisDefinitionSet;
    }

    public final void setAxisDefinitionSet(final Set<AxisDefinition> value)
    {
        // Keeps the caller's set reference rather than a copy, and accepts null.
        this.axisDefinitionSet = value;
    }

    @Override
    public final String getWITSMLType()
    {
        // A fixed tag that is the same for every instance, independent of any field.
        return "logCurveInfo";
    }

	@Override
	public final String getWITSMLContainerType() {
		// The plural counterpart of the getWITSMLType value, also fixed for every instance.
		return "logCurveInfos";
	}

   }
