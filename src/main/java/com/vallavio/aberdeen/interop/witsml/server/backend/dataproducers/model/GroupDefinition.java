package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model;

import java.util.Set;

/**
 * Definition of a group of channels within a real-time header.
 */
public class GroupDefinition extends WITSMLObject {
    private String uid;
    private String uidRealtimeHeader;
    private String id;
    /**
     * A primitive boolean, so it defaults to false and has no unset state, unlike the object
     * fields.
     */
    private boolean multiplexed;
    /**
     * Exposed as the cs_interval property through getCs_interval and setCs_interval.
     */
    private Interval interval;
    private String persistedAsLogUidRef;
    private String persistedAsLog;
    private String persistedAsWellLogUidRef;
    private String persistedAsWellLog;
    private String comment;
    /**
     * The set is stored and returned as given, not copied. It is null until
     * setChannelDefinitionSet is called.
     */
    private Set<ChannelDefinition> channelDefinitionSet;

    @Override
    public final String getUid() {
        return uid;
    }

    @Override
    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUidRealtimeHeader() {
        return uidRealtimeHeader;
    }

    public final void setUidRealtimeHeader(String uidRealtimeHeader) {
        this.uidRealtimeHeader = uidRealtimeHeader;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        // Null is rejected, but id starts null, so getId returns null until set and cannot be
        // cleared afterwards.
        if (id == null) {
            throw new NullPointerException("id cannot be null");
        }

        this.id = id;
    }

    public final boolean getMultiplexed() {
        return multiplexed;
    }

    public final void setMultiplexed(boolean multiplexed) {
        this.multiplexed = multiplexed;
    }

    /**
     * Interval of this group definition.
     */
    public final Interval getCs_interval() {
        return interval;
    }

    public final void setCs_interval(Interval interval) {
        this.interval = interval;
    }

    /**
     * Reference to the log the data have been persisted to.
     */
    public final String getPersistedAsLogUidRef()
    {
        // The reference and the name are set separately, and nothing here keeps them consistent.
        // The same applies to the well-log reference and name.
        return this.persistedAsLogUidRef;
    }

    /**
     * Reference to the log the data have been persisted to.
     */
    public final void setPersistedAsLogUidRef(String persistedAsLogUidRef)
    {
        this.persistedAsLogUidRef = persistedAsLogUidRef;
    }

    /**
     * The name of the log to which channels in the group are logged.
     */
    public final String getPersistedAsLog()
    {
        return this.persistedAsLog;
    }

    /**
     * The name of the log to which channels in the group are logged.
     */
    public final void setPersistedAsLog(String persistedAsLog)
    {
        this.persistedAsLog = persistedAsLog;
    }

    /**
     * Reference to the well log the data have been persisted to.
     */
    public final String getPersistedAsWellLogUidRef()
    {
        return this.persistedAsWellLogUidRef;
    }

    /**
     * Reference to the well log the data have been persisted to.
     */
    public final void setPersistedAsWellLogUidRef(String persistedAsWellLogUidRef)
    {
        this.persistedAsWellLogUidRef = persistedAsWellLogUidRef;
    }

    /**
     * The name of the well log to which channels in the group are logged.
     */
    public final String getPersistedAsWellLog()
    {
        return this.persistedAsWellLog;
    }

    /**
     * The name of the well log to which channels in the group are logged.
     */
    public final void setPersistedAsWellLog(String persistedAsWellLog)
    {
        this.persistedAsWellLog = persistedAsWellLog;
    }

    /**
     * A descriptive comment regarding the group.
     */
    public final String getComment()
    {
        return this.comment;
    }

    /**
     * A descriptive comment regarding the group.
     */
    public final void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Channel definitions of the group.
     */
    public final Set<ChannelDefinition> getChannelDefinitionSet()
    {
        return this.channelDefinitionSet;
    }

    /**
     * Channel definitions of the group.
     */
    public final void setChannelDefinitionSet(Set<ChannelDefinition> channelDefinitionSet)
    {
        this.channelDefinitionSet = channelDefinitionSet;
    }

    @Override
    public final String getWITSMLType() {
        return "groupDefinition";
    }

    @Override
    public final String getWITSMLContainerType() {
        return "groupDefinitions";
    }
}
