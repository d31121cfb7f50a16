/*
 * Adds reading to the DataStore contract: a source reads from its store using an attribute map,
 * lists the objects it can export, filters a collection down to those valid for an exchange, and
 * tests single objects against a filter.
 */
package com.vallavio.aberdeen.interop;

import java.util.Collection;
import java.util.Map;

public interface DataSource
        extends DataStore
{

    /**
     * Returns a plain Object, so callers must know the concrete type their source produces;
     * failures surface as DataSourceException.
     */
    Object readFromStore(Map attributes) throws DataSourceException;

    /**
     * Retrieve all the objects that can be exported
     * 
     * @return A Collection of the objects that can be exported
     */
    Collection determineObjectsForExport();

    /**
     * Validate the referred to collection of objects to see if they are valid
     * for the DataExchange
     * 
     * @param objectsToBeValidated
     * @param validateObjectsAttributes
     * @return A Collection of the objects matching the criteria
     */
    Collection validateObjectsForExport(Collection objectsToBeValidated,
                                        Object validateObjectsAttributes);

    /**
     * Checks whether the object can be exported using the given filter.
     */
    boolean canExportObject(Object object, Object filterString);

}
