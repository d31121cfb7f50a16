/*
 * Shared contract for sinks and sources. Each reports the repository version it targets, lists the
 * MapItemTypes it can create, and creates a MapItem of a chosen type, throwing MapContextException
 * when it cannot.
 */
package com.vallavio.aberdeen.interop;

import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemType;

import java.util.Collection;

public interface DataStore
{

    /**
     * Provides information about the version of the data store client (DataSink
     * or DataSource) is targeted at.
     */
    RepositoryVersion getDataStoreVersion();

    /**
     * Get the Collection of MapItemTypes that can be created by
     * this DataStore
     */
    Collection getMapItemTypes();

    /**
     * Create a MapItem of the MapItemType specified
     * 
     * @param itemType the type of MapItem you wish returned
     * @return the created MapItem
     * @throws MapContextException
     */
    MapItem createMapItemOfType(MapItemType itemType) throws MapContextException;

}
