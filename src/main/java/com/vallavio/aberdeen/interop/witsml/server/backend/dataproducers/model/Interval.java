package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

/**
 * Interval of a channel definition or group definition. Interval values default to NaN
 * when unset; each is set together with its unit.
 */
public class Interval extends WITSMLObject
{
    private String uid;
    /**
     * Both owner references can be set at once, or neither. Nothing here requires exactly one of
     * them.
     */
    private String uidChannelDefinition;
    private String uidGroupDefinition;
    /**
     * The type and method setters accept null, so these fields can be cleared again.
     */
    private WITSMLModel.IntervalType type;
    private WITSMLModel.IntervalMethod method;
    private WITSMLModel.TimeUom timeIntervalUom;
    /**
     * The time and distance intervals are independent: both may be set at once, and NaN means
     * unset.
     */
    private double timeInterval = Double.NaN;
    private WITSMLModel.LengthUom distanceIntervalUom;
    private double distanceInterval = Double.NaN;

    /**
     * Unique identifier for the channel interval.
     */
    @Override
    public final String getUid()
    {
        return this.uid;
    }

    /**
     * Unique identifier for the channel interval.
     */
    @Override
    public final void setUid(String uid)
    {
        this.uid = uid;
    }

    /**
     * The channel definition to which the interval applies.
     */
    public final String getUidChannelDefinition()
    {
        return this.uidChannelDefinition;
    }

    /**
     * The channel definition to which the interval applies.
     */
    public final void setUidChannelDefinition(String uidChannelDefinition)
    {
        this.uidChannelDefinition = uidChannelDefinition;
    }

    /**
     * The group definition to which the interval applies.
     */
    public final String getUidGroupDefinition()
    {
        return this.uidGroupDefinition;
    }

    /**
     * The group definition to which the interval applies.
     */
    public final void setUidGroupDefinition(String uidGroupDefinition)
    {
        this.uidGroupDefinition = uidGroupDefinition;
    }

    /**
     * The type of the interval.
     */
    public final WITSMLModel.IntervalType getType()
    {
        return this.type;
    }

    /**
     * The type of the interval.
     */
    public final void setType(WITSMLModel.IntervalType type)
    {
        this.type = type;
    }

    /**
     * The method of the interval.
     */
    public final WITSMLModel.IntervalMethod getMethod()
    {
        return this.method;
    }

    /**
     * The method of the interval.
     */
    public final void setMethod(WITSMLModel.IntervalMethod method)
    {
        this.method = method;
    }

    public final WITSMLModel.TimeUom getTimeIntervalUom()
    {
        return this.timeIntervalUom;
    }

    /**
     * Protected so the unit is normally set with the value through setTimeInterval. Setting it
     * alone leaves the interval unchanged. setDistanceIntervalUom follows the same rule.
     */
    protected final void setTimeIntervalUom(WITSMLModel.TimeUom timeIntervalUom)
    {
        this.timeIntervalUom = timeIntervalUom;
    }

    /**
     * The time interval at which the channel data are recorded.
     */
    public final double getTimeInterval()
    {
        return this.timeInterval;
    }

    /**
     * The time interval at which the channel data are recorded.
     */
    public final void setTimeInterval(double timeInterval, WITSMLModel.TimeUom timeIntervalUom)
    {
        // The unit is checked before assignment, so a null unit leaves the previous interval and
        // unit unchanged. The value itself is not checked, so zero, negative or NaN values are
        // stored as given.
        if (timeIntervalUom == null) {
            throw new NullPointerException("timeIntervalUom cannot be null");
        }

        this.timeInterval = timeInterval;
        this.timeIntervalUom = timeIntervalUom;
    }

    public final WITSMLModel.LengthUom getDistanceIntervalUom()
    {
        return this.distanceIntervalUom;
    }

    protected final void setDistanceIntervalUom(WITSMLModel.LengthUom distanceIntervalUom)
    {
        this.distanceIntervalUom = distanceIntervalUom;
    }

    /**
     * The distance interval at which the channel data are recorded.
     */
    public final double getDistanceInterval()
    {
        return this.distanceInterval;
    }

    /**
     * The distance interval at which the channel data are recorded.
     */
    public final void setDistanceInterval(double distanceInterval, WITSMLModel.LengthUom distanceIntervalUom)
    {
        if (distanceIntervalUom == null) {
            // Same rule as setTimeInterval: a null unit changes neither field.
            throw new NullPointerException("distanceIntervalUom cannot be null");
        }

        this.distanceInterval = distanceInterval;
        this.distanceIntervalUom = distanceIntervalUom;
    }

    @Override
    public final String getWITSMLType() {
        return "interval";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "intervals";
    }
}
