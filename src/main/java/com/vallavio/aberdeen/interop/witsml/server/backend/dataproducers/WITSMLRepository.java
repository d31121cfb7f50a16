package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers;

import com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.model.WITSMLObject;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This is the interface that the WITSML library expects a repository to
 * implement. This is basically a simple data persistence interface.
 */
public interface WITSMLRepository {

	/**
	 * Connects to the database (typically, initializes database drivers)
	 * @throws WITSMLRepositoryException
	 */
	void connect() throws WITSMLRepositoryException;
	
	/**
	 * Connects to the database using the given configuration properties. 
	 * The nature and types of these configuration properties are specific
	 * to the repository in use.
	 * @param config the configuration properties
	 * @throws WITSMLRepositoryException
	 */
	void connect(Properties config) throws WITSMLRepositoryException;
	
	/**
	 * Status call as to whether or not the repository is connected to its 
	 * data store.
	 * @return true if the repository is connected, false otherwise.
	 */
	boolean isConnected();
	
	/**
	 * Disconnects from the database (typically, this shuts down any underlying resources in the driver)
	 * @throws WITSMLRepositoryException
	 */
	void disconnect() throws WITSMLRepositoryException;
	
	/**
	 * Loads all persisted objects of a given type from the data store.
	 * This is typically only used at startup.
	 * @param type the type of objects to be loaded
	 * @return a set of WITSMLObject instances of the given type (possibly empty) 
	 * @throws WITSMLRepositoryException
	 */
	Set<WITSMLObject> loadObjects(Class type) throws WITSMLRepositoryException;
	
	/**
	 * Retrieves persisted objects of a given type and which meet the given 
	 * criteria from the data store.
	 * @param type the type of objects to be loaded
	 * @param query the query criteria
	 * @return a set of WITSMLObject instances of the given type which 
	 * meet the given criteria (possibly empty) 
	 * @throws WITSMLRepositoryException
	 */
	<T extends WITSMLObject> Set<T> queryObjects(Class<T> type, Map<String, ?> query) throws WITSMLRepositoryException;
	
	/**
	 * Stores objects in the back-end repository. Either all objects
	 * in the set must be stored successfully, or the transaction must
	 * be rolled back and an exception thrown. 
	 * @param objects the set of objects to be stored
	 * @throws WITSMLRepositoryException
	 */
	void storeObjects(Set<? extends WITSMLObject> objects) throws WITSMLRepositoryException;
	
	/**
	 * Updates objects in the back-end repository. Either all objects
	 * in the set must be updated successfully, or the transaction must
	 * be rolled back and an exception thrown. 
	 * @param objects the set of objects to be updated
	 * @throws WITSMLRepositoryException
	 */
	void updateObjects(Set<? extends WITSMLObject> objects) throws WITSMLRepositoryException;
	
	/**
	 * Deletes objects from the back-end repository. Either all objects
	 * in the set must be deleted successfully, or the transaction must
	 * be rolled back and an exception thrown. 
	 * @param objects the set of objects to be deleted
	 * @throws WITSMLRepositoryException
	 */
	void deleteObjects(Set<? extends WITSMLObject> objects) throws WITSMLRepositoryException;

}
