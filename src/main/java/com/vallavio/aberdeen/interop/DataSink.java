/*
 * Adds writing to the DataStore contract: a sink accepts objects to commit along with an attribute
 * map, lists the MapContextTypes it can handle, and builds a MapItemGroup for a given context
 * type.
 */
package com.vallavio.aberdeen.interop;

import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItemGroup;

import java.util.Collection;
import java.util.Map;

public interface DataSink
        extends DataStore
{

    /**
     * Takes a raw Collection and a raw Map, so each implementation sets the element and key types
     * itself; failures surface as DataSinkException.
     */
    void writeToStore(Collection objectsToCommit,
                      Map attributes) throws DataSinkException;

    /**
     * Return a collection of MapContextTypes that this DataSink is able to
     * process
     * 
     * @return A collection of MapContextTypes this DataSink can process
     */
    Collection getMapContextTypes();

    /**
     * Factory constructor for creating a MapItemGroup for the specified
     * MapContextType.
     */
    MapItemGroup createMapItemGroupForMapContextType(MapContextType contextType)
            throws MapContextException;
}
