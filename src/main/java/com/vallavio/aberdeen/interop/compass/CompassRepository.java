package com.vallavio.aberdeen.interop.compass;

import com.vallavio.aberdeen.interop.DataSink;

import java.text.DateFormat;
import java.util.Map;
import java.util.Vector;

/**
* 
* <p>
* Overview: Interface for retrieving information associated with Oracle
*  tables, directly from Oracle tables using JDBC API.  Used for generating
*  instances of object CompassObject within Java code
* </p>
* <p>
* This interface should be implemented by any repository,
*  whether it be a simple Flat-File repository or establishing a connection to
*  a database.
* </p>
*/
public interface CompassRepository extends DataSink {
   /**
    * Connects to the repository, using information supplied in connectionData.
    * The implementation defines what to do with the connection details.
    * @param connectionData information needed to connect to repository
    */
   public void connect(CompassConnectionData connectionData) throws com.vallavio.aberdeen.interop.compass.CompassException;
   
   /**
    * Enquires whether the data repository is connected or not.
    * @return true if connected, otherwise false.
    */
   public boolean isConnected();

   /**
    * Closes connection to the repository
    * @throws CompassException
    */
   public void disconnect() throws com.vallavio.aberdeen.interop.compass.CompassException;   
   
    /**
     * Retrieves all objects from the supplied source
     * @return a Vector of retrieved data
     */
   public Vector getObjects(CompassObjectDescription od) throws com.vallavio.aberdeen.interop.compass.CompassException;
   
   /**
    * Retrieves all objects from the supplied source that match supplied map criteria
    * @param criteria a Map of constraints on the Objects desired
    * @return a Vector of matching Objects
    */
   public Vector getObjects(CompassObjectDescription od, Map criteria) throws com.vallavio.aberdeen.interop.compass.CompassException;   
   
   /**
    * Retrieves next available primary key in <code>od</code>, using <code>primaryKeyName</code> as 
    * the primary key column and <code>filter</code> as the attribute maps
    * 
    * @return a <code>Long</code> representing the next available primary key in <code>od</code>
    */
   public Long getNextPrimaryKey(CompassObjectDescription od, String primaryKeyName, Map filter) throws com.vallavio.aberdeen.interop.compass.CompassException;
 
   /**
    * Updates repository with given objects
    */   
   public void updateObjects(Vector v) throws com.vallavio.aberdeen.interop.compass.CompassException;
   
   /**
    * Retrieves CompassObjectDescription associated with the named data structure
    * 
    * @param name the name of the desired CompassObjectDescription
    * @return CompassObjectDescription
    */
   public CompassObjectDescription getObjectDescription(String name);

   /**
    * Gets the date format used by underlying data repository
    * 
    * @return a DateFormat instance
    */
   public DateFormat getDateFormat();
   
   /**
    * Restores in-memory store back to original state, and unsaved data is
    *  discarded
    * 
    * @return true if in-memory content changed, otherwise return false
    */
   public boolean purge() throws com.vallavio.aberdeen.interop.compass.CompassException;
   
    /**
    * Commits session state into a persistent data store 
    * 
    * @return true if written anything, otherwise return false
    */
   public boolean flush() throws com.vallavio.aberdeen.interop.compass.CompassException; 
}
