package com.vallavio.aberdeen.interop;

import javax.swing.tree.DefaultMutableTreeNode;

/* *******************************************************************************
Class:			RepositoryConnector
Description:	This class provides the interop interfaces and defines the behavior
				required from supported interop subsystems

*******************************************************************************/
 
public abstract class RepositoryConnector {
  //For most data sources, this is the URL, otherwise format is defined by subclass
  protected ConnectionData connectInfo = null;
  /**
   * false marks a source and true a sink. A new connector is a source, and there is no neither
   * state.
   */
  protected boolean sourceOrSink = false;
  /**
   * Back-reference that MappingEngine.cleanup sets to null.
   */
  protected MappingEngine mapEngine = null;
  /**
   * createMappingEngine calls methods on this value for both connectors, so it must not be set to
   * null.
   */
  protected RepositoryType repositoryType = RepositoryType.UNKNOWN;
  protected String description = null;

  /**
  * CONSTRUCTOR
  **/
  public RepositoryConnector() {
    super();
  }

  public RepositoryConnector (ConnectionData theConnectInfo) {
    super();
    this.connectInfo = theConnectInfo;
  }

  /**
  * This method attempts to establish a connection to the repository and answers with
  * true for a successful connection. Otherwise, returns false.
  * The default implementation always returns false.
  **/

  public boolean establishConnection() throws Exception {
	  // The base class never connects. Subclasses override this and may throw instead of answering
	  // false.
	  return false;
  }

  /**
   * The base class has nothing to release. cleanup calls this.
   */
  public void disconnect(){
	  
  }

  /**
   * public method to test the status of the repository connection. If the repository is 
   * connected then return true or return false if not connected.
   * @return
   */
  public boolean isConnected(){
	  // The base class always reports disconnected.
	  return  false;
  }
  
  /**
  * This method gets the connection data of this RepositoryConnector object.
  **/
  public ConnectionData getConnectionData() {
    return this.connectInfo;
  }

  /**
  * This method sets the connection data for this RepositoryConnector object.
  **/
  public void setConnectionData(ConnectionData connectInfo) {
	this.connectInfo = connectInfo;
  }

  /**
  * This method answers with a bool if this repository connector is a data source. This
  * method suppose that all connectors are either sources or sinks, so
  * if this method answer false, then this connector is a sink.
  **/
  public boolean isDataSource() {
    // Derived from the same flag as isDataSink, so exactly one of the two is true.
    return this.sourceOrSink ? false : true;
  }

  /**
  * This method answers with a bool if this repository connector is a data sink. This
  * method suppose that all connectors are either sources or sinks, so
  * if this method answer false, then this connector is a source.
  **/
  public boolean isDataSink() {
    return this.sourceOrSink;
  }

  /**
  * This method is called by a MappingEngine object to set this connector as a source.
  * No checking is made in the method to see if this connector is actually a
  * data source.
  **/
  public void setConnectorAsSource() {
    // Only flips the flag; nothing here checks that the connector can act as a source.
    this.sourceOrSink = false;
  }

  /**
  * This method is called by a MappingEngine object to set this connector as a sink.
  * No checking is made in the method to see if this connector is actually a
  * data sink.
  **/
  public void setConnectorAsSink() {
    // Only flips the flag; nothing here checks that the connector can act as a sink.
    this.sourceOrSink = true;
  }

  /**
  * This method answers with a MappingEngine object used by this connector. If no Mapping
  * engine has been assigned, a null is returned.
  **/
  public MappingEngine getMappingEngine() {
    return this.mapEngine;
  }

  /**
  * This method setS this connectors MappingEngine to the specified engine.
  **/
  public void setMappingEngine(MappingEngine theEngine) {
    this.mapEngine = theEngine;
  }
  
  /* *******************************************************************************
   This method should return a String that identifies the repository.
   *******************************************************************************/
  public abstract String generateRepositoryID();

  
  /* =================================================================================
   ---------------------------------------------------------------------------------
	=                                                                               =
	=     Metadata Retrieval Methods												        =
	=                                                                    				=
	---------------------------------------------------------------------------------
	================================================================================= */

  /* *******************************************************************************
   This method returns the URL for the passed in object, as given by the connection
   data. Sub classes should override this method if needed.
   *******************************************************************************/
   public String getURL (Object theObject)
   throws RepositoryConnectorException
   {
   	// Without connection data this throws rather than answering null.
   	if (this.getConnectionData() == null) {
   		throw new RepositoryConnectorException("No connection data available");
   	}

   	return this.getConnectionData().getURL(theObject);
   }

  /**
  * This method sets the URL for this connector.
  **/
  public abstract void setURL (String theURL)
  throws RepositoryConnectorException;

 /**
 * This method retrieves all the metadata defined within the sub system identified by the
 * passed in URL.
 * This method should always return a node.
 **/
  public abstract DefaultMutableTreeNode getObjectFromURL (String theURL)
  throws RepositoryConnectorException;
  
  /** This method returns the description for this connector
   * 
   * @return
   */
  public String getDescription() {
	  return description;
  }
  
  /** This method sets the description for this connector.
   * 
   * @param description
   */
  public void setDescription(String description) {
	this.description = description;  
  }

  /** This method performs cleanup to allow for a clean handoff of resources
   */
  public void cleanup() {
	  // The fields are cleared before disconnect runs, so a disconnect override sees connectInfo
	  // and mapEngine already null.
	  connectInfo = null;
	  mapEngine = null;
	  disconnect();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  public void finalize() throws Throwable {
	// Runs cleanup, and so disconnect, when the connector is collected.
	super.finalize();
	cleanup();
  }
  
  public RepositoryType getRepositoryType(){
	  return repositoryType;
  }

  /**
   * Changing the type changes which mapping engine createMappingEngine picks.
   */
  public void setRepositoryType(RepositoryType repoType){
	  this.repositoryType = repoType;
  }

 /** This method returns the DataSource object that contains information this connector
  * knows about the repository. If this repository connector does NOT have a data source,
  * then this method should answer the null value.  DataSource INCLUDES  the RepositoryType
  * and RepositoryVersion objects.
  */
  public abstract DataSource getDataSource();
  
  /** This method returns the DataSink object that contains information this connector
   * knows about the repository. If this repository connector does NOT have a data sink,
   * then this method should answer the null value.  DataSink INCLUDES  the RepositoryType
   * and RepositoryVersion objects.
   */
  public abstract DataSink getDataSink();
}
