package com.vallavio.aberdeen.interop.frontend;

import java.util.Collection;

/**
 * Batch contract between WITSMLManager and a connector. WITSMLManager casts its
 * RepositoryConnector to this interface, and its compatibility check only passes when the
 * connector's class declares it directly.
 */
public interface RepositoryOperation {
    
    /**
     * Adds Objects to the Specific Data Store.
     * @param objects
     * @return
     */
    public boolean addObjectsToStore(Collection objects) 
    throws RepositoryOperationException;
    
    /**
     * Delete objects from the Specific Data Store.
     * @param objects
     * @return
     */
    public boolean deleteObjectsFromStore(Collection objects) 
    throws RepositoryOperationException;
    
    /**
     * Retrieves Objects from the Specific Data Store.
     * @param objects
     * @return
     */
    public Collection getObjectsFromStore(Collection objects) 
    throws RepositoryOperationException;
    
    /**
     * Update objects in the Specific Data Store.
     * @param objects
     * @return
     */
    public boolean updateObjectsInStore(Collection objects) 
    throws RepositoryOperationException;
    
}
