package com.vallavio.aberdeen.interop.wds;

import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.RepositoryVersion;

import java.util.Collection;

/**
 * <p>WDSRepository is the connection to the actual WDS repository.</p>
 * 
 */
public interface WDSRepository
{

  /**
   * Connect to the database
   * 
   * @throws RepositoryConnectorException if unable to connect
   * @return true if able to connect else false
   */
  public boolean connect()
    throws RepositoryConnectorException;
  
  /**
   * Are we currently connect to the database or not
   * @return true if connected or else false
   */
  public boolean isConnected();
  
  /**
   * Disconnect from database
   * @return true if succesful disconnection
   */
  public boolean disconnect();
  
  /**
   * Set the current project
   * @param project the project
   * @return the project identifier - if the project is invalid throws exception
   * @throws WDSRepositoryException if not valid project, if not connected etc
   * @throws UnreadableStudyException if no error with project simply WDS Version is not supported
   */
  public int setProject(WDSDataItem project)
    throws WDSRepositoryException, UnreadableStudyException;
  
  /** 
   * Store a list wells to the repository
   * @param wells the wells
   * @throws WDSRepositoryException if no open connection can be done, no project etc
   */
  public void storeWells(Collection<WDSDataItem> wells)
    throws WDSRepositoryException;
  
  /**
   * Store a list of sets to the respository
   * @param sets the new or existing sets
   * @throws WDSRepositoryException if error in wells+sets, security problems etc
   */
  public void storeSets(Collection<WDSDataItem> sets)
    throws WDSRepositoryException;
  
  /**
   * Store a list of logs to the respository
   * @param logs the new or existing logs
   * @throws WDSRepositoryException if error in wells+sets, security problems etc
   */
  public void storeLogs(Collection<WDSDataItem> logs)
    throws WDSRepositoryException;
  
  /**
   * Store a list of comments to the wellbore
   * @param comments the comments
   * @throws WDSRepositoryException if no open connection can be done, no project etc
   */
  public void storeComments(Collection<WDSDataItem> comments)
    throws WDSRepositoryException;
  
  /**
   * Store a list of constants in the project
   * @param constants the constants
   * @throws WDSRepositoryException if no open connection can be done, no project etc
   */
  public void storeConstants(Collection<WDSDataItem> constants)
    throws WDSRepositoryException;
  
  /** 
   * Get the underlying repository connector
   * 
   * @return the underlying repository connector
   */
  public RepositoryConnector getRepositoryConnector();
  
  /**
   * Get a list of existing projects - pass in null if you want just a list of project names
   * @param prj a template project item - if null return list of projects
   * @return the list of projects
   */
  public Collection<WDSDataItem> getProjectList(WDSDataItem prj);
  
  /**
   * Create a local well - merely one with no content on this repository
   * @param name the name
   * @return the well object
   */
  public Object createLocalWell(String name);
  
  /**
   * Find out if the object exists in this repository or not
   * @param obj the object to check
   * @return true if it does exist
   */
  public boolean canFind(WDSDataItem obj);
  
  /**
   * Load the object into memory from this repository
   * @param obj the object to load
   * @throws Exception if cannot load
   */
  public void loadItem(WDSDataItem obj)
    throws Exception;
  
  /** 
   * Remove the object from the repository
   * @param object the object to remove
   * @return true if able to remove
   */
  public boolean removeObject(WDSDataItem object);
  
  /**
   * Retrieve items in the data item - automatically determines what to return
   * based on the data item. Works most obviously for Wells, Sets and Logs
   * @param item the item to check
   * @return the collection of data items inside the item
   * @throws UnreadableStudyException if WDS Version cannot be read by this version of the connector
   */
  public Collection<WDSDataItem> getWDSDataItems(WDSDataItem item)
    throws UnreadableStudyException;
  
  /**
   * Retrieve items in the data item - automatically determines what to return
   * based on the data item. Works most obviously for Wells, Sets and Logs
   * @param item the item to check
   * @param ascii the file to load into if it is an ASCII file
   * @return the collection of data items inside the item
   * @throws UnreadableStudyException if WDS Version cannot be read by this version of the connector
   */
  public Collection<WDSDataItem> getWDSDataItems(WDSDataItem item, Object ascii)
    throws UnreadableStudyException;
  
  
  /**
   * Check if the item has children of a particular type
   * 
   * @param item teh item to check
   * @param type the type to check in - use the WDSDataItem.ITEM_* constants
   * @return true if there are children of that type else false
   */
  public boolean itemHasChildrenOfType(WDSDataItem item, int type);
  
 
  /**
   * Get the constant value for the scope and type
   * 
   * @param layer the layer
   * @param scope the scope within the layer
   * @param name the name of the constant
   * @return the value - String, etc
   * @throws Exception if cannot read
   */
  public Object getConstantValue(String layer, String scope, String name)
    throws Exception;
  
  /**
   * Get the version of the repository
   * 
   * @return the repository version
   */
  public RepositoryVersion getVersion();
  
  /**
   * Rename a log
   * 
   * @param item the item to rename
   * @param newName the new name
   * @throws Exception if cannot rename
   */
  public void renameLog(WDSDataItem item, String newName)
    throws Exception;

}
