/*
 * Connects the WDS interop layer to a GLDB well-data server found through the PNS study registry.
 * setProject finds a running server instance for a study, or starts one, and turns its IOR into a
 * GLDBServer through the inherited ORB. It caches the study, the server info and a long-lived
 * session id, so repeated calls for the same study do no lookup. The store, query, exists, remove
 * and rename methods mostly open a short session for the item's project, build a KeyInfo from the
 * well, set and name, call the server, then close the session. getWdsServer replays setProject
 * with the cached study when the server reports a communication failure.
 */
package com.vallavio.aberdeen.interop.wds;

import com.vallavio.DBS.DBSMain;
import com.vallavio.DBS.DBSMainHelper;
import com.vallavio.LOG.CommentData;
import com.vallavio.LOG.ConstantData;
import com.vallavio.LOG.GLDBObjNotFound;
import com.vallavio.LOG.GLDBObjSaveFailed;
import com.vallavio.LOG.GLDBServer;
import com.vallavio.LOG.GLDBServerHelper;
import com.vallavio.LOG.KeyInfo;
import com.vallavio.LOG.KeyType;
import com.vallavio.LOG.LogData;
import com.vallavio.LOG.Property;
import com.vallavio.LOG.SetData;
import com.vallavio.LOG.WellData;
import com.vallavio.PNS.NameValue;
import com.vallavio.PNS.PNSError;
import com.vallavio.PNS.PNSStudy;
import com.vallavio.PNS.ServerInfo;
import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.wds.pns.Pns3Repository;
import com.vallavio.aberdeen.interop.wds.pns.PnsServerData;
import com.vallavio.aberdeen.interop.wds.pns.PnsServerInfo;
import com.vallavio.aberdeen.interop.wds.pns.PnsStudy;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;

/**
 * Repository Version 3.
 * 
 */
public class WDSPns3Repository extends Pns3Repository implements WDSRepository {
  /**
   * Static and shared by every instance; getVersion returns this one object.
   */
  private static RepositoryVersion version = new RepositoryVersion("3");
	private RepositoryConnector connector = null;			// connector supplying the connection data
	/**
	 * Set only through setWdsServer inside setProject; getWdsServer reads it and may replace it
	 * after a communication failure.
	 */
	private GLDBServer wdsServer = null;
	/**
	 * Together with info this caches the last successful setProject: the top of setProject
	 * compares against the pair, and getWdsServer replays it.
	 */
	private PnsStudy pnsstudy = null;
	/**
	 * Holds the resolved server info, found or newly opened, rather than the one the caller passed
	 * in; getModel reads its data model name.
	 */
	private PnsServerInfo info = null;
	/**
	 * A single placeholder property array, assigned by reference to every WellData and SetData
	 * stored here, so all of them share the same array instance.
	 */
	final private Property[] props = { new Property("key", "value") };
	/**
	 * Long-lived session opened once by setProject and closed by disconnect; -1 means none is
	 * open. The per-call methods use their own local sids instead.
	 */
	private int sid = -1;

	public WDSPns3Repository(RepositoryConnector theConnector) {
		super();
		this.connector = theConnector;
	}

	public boolean connect() {
		// Delegates to the inherited connect(host, port), using the host and port from the
		// connector's connection data.
		ConnectionData data = getRepositoryConnector().getConnectionData();
		return connect(data.getHostName(), data.getPortNumber());
	}

	public boolean disconnect() {
		// The long-lived session is closed only if one was opened; any error is printed and
		// ignored so that super.disconnect still runs.
		if( sid != -1 && getWdsServer()!=null){
			try {
				getWdsServer().closeSession(sid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return super.disconnect();
	}

	public RepositoryConnector getRepositoryConnector() {
		return this.connector;
	}

	/** Set the underlying PNS repository to the project referred to by 
	 * <code>pnsStudy</code> and <code>pnsServerInfo</code>.
	 * @param pnsStudy Information about the requested study.
	 * @param pnsServerInfo Information about the server (control host, user, display host and data model).
	 * @throws UnreadableStudyException
	 * @throws WDSRepositoryException
	 */  
	public int setProject(PnsStudy pnsStudy, PnsServerInfo pnsServerInfo) throws UnreadableStudyException, WDSRepositoryException {
	  
	  // On a cache hit the stored session id is returned, whereas a full lookup below ends by
	  // returning Integer.MAX_VALUE.
	  if (this.pnsstudy != null && this.info != null && this.pnsstudy.equals(pnsStudy) && this.info.equals(pnsServerInfo))
	    return sid;
	  
	  try {
	    PnsServerInfo studyInfo = null;
	    
	    // first try the active server list
	    Collection servers = getActiveServerList(pnsStudy);
	    // A null list from the registry skips straight to starting a new server.
	    if (servers != null) {
	      Iterator iservers = servers.iterator();
	      // Stops at the first active server that passes every filter.
	      while (iservers.hasNext() && studyInfo == null) {
	        PnsServerInfo currentInfo = (PnsServerInfo) iservers.next();
	        // A null field in the request acts as a wildcard, and a non-null one is compared
	        // ignoring case. For example, a request with control host "HOSTA" and a null display
	        // host matches a server on "hosta" whatever its display host.
	        if (pnsServerInfo.getControlHost() != null && !currentInfo.getControlHost().equalsIgnoreCase(pnsServerInfo.getControlHost()))
	          continue;

	        if (pnsServerInfo.getDisplayHost() != null && !currentInfo.getDisplayHost().equalsIgnoreCase(pnsServerInfo.getDisplayHost()))
	          continue;

	        if (pnsServerInfo.getUserId() != null && !currentInfo.getUserId().equalsIgnoreCase(pnsServerInfo.getUserId()))
	          continue;

	        studyInfo = currentInfo;
          }
	    }
	      
	    // if no active server configuration found, then start a new one, getting parameters from ...
	    // ... caller
	    // ... server configuration
	    // ... study definition
	    if (studyInfo == null) {
	      // Parameters the caller supplied take priority; the study list is searched only to fill
	      // whichever of the two arrays is still null.
	      NameValue[] runtime = (NameValue[])pnsServerInfo.getRuntimeParams();
	      NameValue[] startup = (NameValue[])pnsServerInfo.getStartupParams();
	      
	      // check server configuration
	      if (runtime == null || startup == null) {
            // The first server whose data model, dataset and feature pass the same
            // null-is-wildcard, case-insensitive filters supplies the missing arrays.
            Collection studies = getStudyList(pnsStudy, pnsServerInfo);

            if (studies != null) {
              Iterator istudies = studies.iterator();
              studyLoop:
              while (istudies.hasNext()) {
                PnsStudy currentStudy = (PnsStudy) istudies.next();
                Collection studyServers = currentStudy.getServers();
                
                // Studies without server definitions are skipped.
                if (studyServers == null)
                  continue;
                
                Iterator iserver = studyServers.iterator();
                while (iserver.hasNext()) {
                  PnsServerData server = (PnsServerData) iserver.next();
                  
                  if (pnsServerInfo.getDataModelName() != null && !server.getDataModelName().equalsIgnoreCase(pnsServerInfo.getDataModelName()))
                    continue;
                  
                  if (pnsServerInfo.getDataset() != null && !server.getDataset().equalsIgnoreCase(pnsServerInfo.getDataset()))
                    continue;
                  
                  if (pnsServerInfo.getFeature() != null && !server.getFeature().equalsIgnoreCase(pnsServerInfo.getFeature()))
                    continue;
                  
                  // must be a match - use the information
                  if (runtime == null)
                    runtime = (NameValue[]) server.getRuntimeParams();
                  if (startup == null)
                    startup = (NameValue[]) server.getStartupParams();

                  // The labelled break leaves both loops, so studies after the first match are
                  // never examined.
                  break studyLoop;
                }
              }
            }
	      }

	      if (runtime == null || startup == null) {
	        // If no source gave parameters, a one-element placeholder array is used; when both are
	        // missing, runtime and startup share this same array.
	        NameValue[] values = { new NameValue("", "", "", false, false) };

	        if (runtime == null)
	          runtime = values;
	        if (startup == null)
	          startup = values;
	      }

          // Check the environment for GEOLOG_UMASK
	      String umask = System.getProperty("GEOLOG_UMASK");
	      // System.getProperty reads a JVM system property; if it is unset or empty, "000" is
	      // used.
	      if (umask == null || umask.equals(""))
	        umask = "000";

          // override UMASK if found
	      for (int i = 0; i < startup.length; i++) {
	        NameValue value = startup[i];
	        if (value.name.equalsIgnoreCase("UMASK")) {
	          if (value.modifiable == true)
	            value.value = umask;
	          break;
	        }
	      }

          // Start the study
          ServerInfo opened = ((PNSStudy) study).openStudy(pnsStudy.getName(), pnsServerInfo.getControlHost(), pnsServerInfo.getUserId(), pnsServerInfo.getDisplayHost(),
	                                                pnsServerInfo.getDataModelName(), "", "", startup, runtime);

	      // create the local copy
	      studyInfo = makeServerInfo(opened);
	    }

	    // The server's IOR string is resolved through the inherited ORB and narrowed to DBSMain. A
	    // narrow on an object of the wrong type raises BAD_PARAM, which the handler below turns
	    // into UnreadableStudyException.
	    DBSMain dbs = DBSMainHelper.narrow(orb.string_to_object(studyInfo.getIor()));
	    GLDBServer wds = GLDBServerHelper.narrow(dbs.getPrimaryObject(studyInfo.getUserId(), studyInfo.getControlHost()));
	    
	    // expect a runtime exception if this is not a valid server
	    wds._non_existent();
	    
	    // The stored reference is fetched from dbs a second time rather than reusing wds, and only
	    // after the _non_existent probe has succeeded.
	    setWdsServer(GLDBServerHelper.narrow(dbs.getPrimaryObject(studyInfo.getUserId(), studyInfo.getControlHost())));

	    // open a session
	    if (sid == -1)
	    	sid = getWdsServer().openSession(".");
	    
	    // The cache is written only after the server and session are in place, so a failed lookup
	    // leaves the previous pair untouched.
	    this.pnsstudy = pnsStudy;
	    this.info = studyInfo;
	    // Returns Integer.MAX_VALUE after a full lookup, not the session id; only the cache-hit
	    // path at the top returns sid.
	    return Integer.MAX_VALUE;
	  }
	  catch (BAD_PARAM ex) {
	    // Keeps the CORBA exception as the cause.
	    throw new UnreadableStudyException("corba exception thrown. try a new Repository?", ex);
	  }
	  catch (PNSError ex) {
	    // A registry error becomes UnreadableStudyException naming the study and control host.
	    throw new UnreadableStudyException("Unable to read study '" + pnsStudy.getName() + "' on " + pnsServerInfo.getControlHost() + ".", ex);
	  } catch (Exception ex) {
	      ex.printStackTrace();
	      // Any other failure is printed, then rethrown without its cause.
	      throw new WDSRepositoryException("Unknown exception thrown in setProject()");
	  }
	}

	/** Convenience method. Set the underlying PNS repository to the project referred to by 
	 * the WDSDataItem's hostname and projectname.
	 * @param item The WDSDataItem
	 * @throws WDSRepositoryException
	 * @throws UnreadableStudyException
	 */
	public int setProject(WDSDataItem item) throws WDSRepositoryException, UnreadableStudyException {
	  // Assumes the connector supplies WDSConnectionData; any other type fails this cast with
	  // ClassCastException.
	  WDSConnectionData data = (WDSConnectionData)getRepositoryConnector().getConnectionData();
	  PnsStudy study = new PnsStudy();
	  PnsServerInfo info = new PnsServerInfo();
	    
	  study.setName(item.getProjName());
	  study.setControlHost(item.getHostName());
	  info.setControlHost(item.getHostName());
	  // The item's username wins; otherwise the connection's user name is used.
	  info.setUserId(item.getUsername() != null ? item.getUsername() : data.getUserName());
      // Display host fallback order is the item's own, then the connection's display host, then
      // the connection's host name. For example, item null and connection display null with host
      // "srv1" gives "srv1".
      info.setDisplayHost(item.getDisplayHost() != null ? item.getDisplayHost() : (data.getDisplayHost() != null ? data.getDisplayHost() : data.getHostName()));
      // Fixed to the GLDBWell model, the same model getProjectList filters on.
      info.setDataModelName("GLDBWell");
	  return setProject(study, info);
	}

	    
    /** Convenience method. Set the underlying PNS repository to the project referred to by 
     * the parameters.
     * @param projectName The project name
     * @param controlHost The control host
     * @param userId The user id, or null to use the connection's user name
     * @param displayHost The display host, or null to use the connection's display or host name
     * @throws WDSRepositoryException
     * @throws UnreadableStudyException
     */
    public int setProject(String projectName, String controlHost, String userId, String displayHost) throws WDSRepositoryException, UnreadableStudyException {
      WDSConnectionData data = (WDSConnectionData)getRepositoryConnector().getConnectionData();
      PnsStudy study = new PnsStudy();
      PnsServerInfo info = new PnsServerInfo();
        
      study.setName(projectName);
      study.setControlHost(controlHost);
      info.setControlHost(controlHost);
      // A null userId falls back to the connection's user name.
      info.setUserId(userId != null ? userId : data.getUserName());
      // Same fallback chain for the display host as the WDSDataItem variant.
      info.setDisplayHost(displayHost != null ? displayHost : (data.getDisplayHost() != null ? data.getDisplayHost() : data.getHostName()));
      info.setDataModelName("GLDBWell");
      return setProject(study, info);
    }

	/** Store (add or overwrite) comments (CommentData) items in WDS.
	 * @param items The Collection of WDSDataItems
	 * @throws WDSRepositoryException
	 */
	public void storeComments( Collection<WDSDataItem> items ) throws WDSRepositoryException {
    // A null or empty collection is rejected before any server work.
    if ( items == null || items.size() == 0 )
      throw new WDSRepositoryException( "No Comments to Store!" );

		Iterator it = items.iterator();
		while ( it.hasNext() ) {
      // The timestamp is taken in seconds, once for each item.
      int dtm = (int) (System.currentTimeMillis() / 1000);
			WDSDataItem item = (WDSDataItem)it.next();
			CommentData comment = (CommentData)item.getDataObject();
      // The validated name and the timestamp are written back into the caller's CommentData
      // object.
      comment.name = WDSStringValidate.validateName(comment.name, 5);
      comment.dtm = dtm;
			
			int sid = -1;
			// The key is built with sid -1 and receives the real session id once openSession
			// succeeds.
			KeyInfo key = new KeyInfo(sid, KeyType.KeyComment, item.getWellName(), item.getSetName(), comment.name, 0, "", dtm, 0 );
			
			// Each item uses its own session. A failure stops the loop, and items stored before it
			// stay stored.
			try {
				sid = openSession(item.getProjName());
				key.sid = sid;
				getWdsServer().storeComment(key, comment);
				closeSession(sid);
			} catch (GLDBObjSaveFailed ex) {
				// The sid check avoids closing when openSession itself failed.
				if(sid != -1 )
					closeSession(sid);
				throw new WDSRepositoryException("Failed to store Comments!!", ex);
			} catch (Exception ex) {
				if(sid != -1)
					closeSession(sid);
				ex.printStackTrace();
				throw new WDSRepositoryException("Unknown error occurred during storeComments()");
			}
		}
	}
	
	/** Store (add or overwrite) constants (ConstantData) items in WDS.
	 * @param items The Collection of WDSDataItems
	 * @throws WDSRepositoryException
	 */
	public void storeConstants( Collection<WDSDataItem> items ) throws WDSRepositoryException {
        if ( items == null || items.size() == 0 )
          throw new WDSRepositoryException( "No Constants to Store!" );

		// One timestamp, in seconds, is shared by every constant stored in this call.
		int dtm = (int) (System.currentTimeMillis() / 1000);
		Iterator it = items.iterator();
		while ( it.hasNext() ) {
		  WDSDataItem item = (WDSDataItem)it.next();
		  Object dataObject = item.getDataObject();
		  
		  // The data object is either a single ConstantData or a Collection of them. Any other
		  // type reaches the Collection cast in the else branch and raises ClassCastException
		  // outside the try.
		  if (dataObject instanceof ConstantData) {
			ConstantData data = (ConstantData)dataObject;
			data.name = WDSStringValidate.validateName(data.name, 6);
			data.dtm = dtm;
			
			int sid = -1;

			try {
				sid = openSession(item.getProjName());
				// The last KeyInfo argument here is 0, whereas the collection branch passes 3.
				KeyInfo key = new KeyInfo(sid, KeyType.KeyConstant, item.getWellName(), item.getSetName(), data.name, 0, "", dtm, 0 );
				getWdsServer().storeConstant(key, data);
				closeSession(sid);
			} catch (GLDBObjSaveFailed ex) {
				if(sid != -1 )
					closeSession(sid);
				System.err.println(ex);
				throw new WDSRepositoryException("Failed flibble to store Constant : " + data.name, ex);
			} catch (Exception ex) {
				if(sid != -1)
					closeSession(sid);
				ex.printStackTrace();
				throw new WDSRepositoryException("Unknown exception occured storing Constant :" + data.name, ex);
			}
		  } else {
			// Each constant in the collection is stored in a session of its own, and the first
			// failure ends the whole call.
			Iterator constants = ((Collection)dataObject).iterator();
			while (constants.hasNext()) {
			  ConstantData data = (ConstantData) constants.next();
			  data.name = WDSStringValidate.validateName(data.name, 6);
			  data.dtm = dtm;

			  int sid = -1;

			  try {
				sid = openSession(item.getProjName());
				KeyInfo key = new KeyInfo(sid, KeyType.KeyConstant, item.getWellName(), item.getSetName(), data.name, 0, "", dtm, 3);
				getWdsServer().storeConstant(key, data);
				closeSession(sid);
			  } catch (GLDBObjSaveFailed ex) {
				if(sid != -1 )
				  closeSession(sid);
				throw new WDSRepositoryException("Failed to store Constant : " + data.name, ex);
			  } catch (Exception ex) {
				if(sid != -1)
				  closeSession(sid);
				ex.printStackTrace();
				throw new WDSRepositoryException("Unknown exception occured storing Constant :" + data.name);
			  }
			}
		  }
		}
	}

	/** Logs are no longer stored here; they are stored through the WDSSet interface.
	 * @param items The Collection of WDSDataItems
	 * @throws WDSRepositoryException always
	 */

	public void storeLogs( Collection<WDSDataItem> items ) throws WDSRepositoryException {
      // Always throws; logs are stored through WDSSet.saveLogs, as reached from storeSets.
      throw new WDSRepositoryException("Logs can now only be stored via the new WDSSet Interface" );
	}

	/** Store (add or overwrite) Sets (SetData) items in WDS.
	 * @param items The Collection of WDSDataItems
	 * @throws WDSRepositoryException
	 */
    public void storeSets( Collection<WDSDataItem> items ) throws WDSRepositoryException {
      // Unlike the other store methods, an empty input raises the unchecked
      // IllegalArgumentException.
      if ( items == null || items.size() == 0 )
        throw new IllegalArgumentException("No Sets to Store!");

      Iterator it = items.iterator();
      while ( it.hasNext() ) {
        WDSDataItem item = (WDSDataItem) it.next();
        Object dataObject = item.getDataObject();
        
        // first pass handles the data object, the second pass the second data object
        boolean firsttime = false;
        do {
          // A null first object is skipped, yet the loop still moves on to the second object; when
          // both are null, nothing is stored.
          if (dataObject != null) {
            if (dataObject instanceof SetData) {
              SetData data = (SetData) dataObject;
              data.name = WDSStringValidate.validateName(data.name, 3);
              // The timestamp is taken for each SetData and reused in the key below.
              data.dtm = (int) (System.currentTimeMillis() / 1000);
              data.properties = props;
    
              int sid = -1;
    
              try {
                sid = openSession(item.getProjName());
                // The well name is validated with the same second argument storeWells uses for
                // wells, and data.name was already validated as a set name above.
                KeyInfo key = new KeyInfo(sid, KeyType.KeySet, WDSStringValidate.validateName(item.getWellName(), 2), data.name, "", 0, "", data.dtm, 0 );
                getWdsServer().storeSet(key, data);
                closeSession(sid);
              } catch (GLDBObjSaveFailed ex) {
                if (sid != -1)
                  closeSession(sid);
                throw new WDSRepositoryException("Failed to store Set : " + data.name, ex);
              } catch (Exception ex) {
                if (sid != -1)
                  closeSession(sid);
                throw new WDSRepositoryException("Unknown error occured whilst storing set : " + data.name);
              }
            } else if (dataObject instanceof WDSSet) {
              WDSSet set = (WDSSet) dataObject;
              // A WDSSet saves its own logs using the item's overwrite flag, and no session is
              // opened here for it.
              set.saveLogs(item.getOverwrite());
            } else {
              // Any other non-null type aborts the whole call, including items not yet processed.
              throw new WDSRepositoryException("Encountered a set WDSDataItem with an invalid data object: " + item + " : " + dataObject.getClass());
            }
          }
          
          if (!firsttime) {
            firsttime = true;
            // Switching to the second object on the first pass; on the second pass, the null
            // assignment below ends the loop.
            dataObject = item.getDataObject2();
          }
          else {
            dataObject = null;
          }
        } while (dataObject != null);
      }
    }

	  /** Store (add or overwrite) wells (WellData) items in WDS.
	   * @param items The Collection of WDSDataItems
	   * @throws WDSRepositoryException
	   */
      public void storeWells( Collection<WDSDataItem> items ) throws WDSRepositoryException {
        if ( items == null || items.size() == 0 )
          throw new WDSRepositoryException("No Wells to Store!");

        Iterator it = items.iterator();
        while ( it.hasNext() ) {
          WDSDataItem item = (WDSDataItem)it.next();
          WellData data = (WellData)item.getDataObject();

          // Checked after the cast, so a non-WellData object fails earlier with ClassCastException
          // rather than reaching this message.
          if ( data == null )
            throw new WDSRepositoryException("WDSDataItem does not have an intialised DataObject !");

          int dtm;
          dtm = (int) (System.currentTimeMillis() / 1000);

          // The validated name and timestamp are written back into the caller's WellData, and the
          // shared placeholder properties are attached.
          data.name = WDSStringValidate.validateName(data.name, 2);
          data.dtm = dtm;
          data.properties = props;
  
          int sid = -1;
          try {
            sid = openSession(item.getProjName());
            // A well key carries only the well name, with empty set and name.
            KeyInfo key = new KeyInfo(sid, KeyType.KeyWell, data.name, "", "", 0, "", dtm, 0 );
            getWdsServer().storeWell(key, data);
            closeSession(sid);
          } catch (GLDBObjSaveFailed ex) {
            if (sid != -1 )
              closeSession(sid);
            throw new WDSRepositoryException("Failed to store Well : " + data.name, ex);
          } catch (Exception ex) {
            if (sid != -1)
              closeSession(sid);
            throw new WDSRepositoryException("Unknown error occurred whilst storing well : " + data.name, ex);
          }
        }
      }

	public GLDBServer getWdsServer() {
		// if the server reports a COMM_FAILURE, re-establish it by setting the current project again
		try{			
			// _non_existent serves as a liveness probe. wdsServer must already be set, since a
			// null field makes this call throw NullPointerException, which is not caught here.
			wdsServer._non_existent();
		}catch(COMM_FAILURE ex){
			try{
				PnsStudy s = pnsstudy;
				PnsServerInfo i = info;
				// The cache is cleared so that setProject cannot take its cache-hit shortcut and
				// performs a full lookup. If the replay fails, the error is swallowed and the
				// cache stays null.
				pnsstudy = null; info = null;
				setProject(s, i);
			}catch(Exception e){				
			}
		}
		// This may still be the old reference if the replay failed.
		return wdsServer;
	}

	private void setWdsServer(GLDBServer server) {
		this.wdsServer = server;
	}
	  /** Retrieve a list of GLDBWell projects.
	  	* @param criteria The parent item for the returned project items
	   */	
	
	public Collection<WDSDataItem> getProjectList(WDSDataItem criteria) {
		// Only studies of the GLDBWell model are listed. Each becomes a "project" item carrying
		// the study name and registered host, with empty well, set and name, and criteria as its
		// parent.
		PnsServerData data = new PnsServerData();
		data.setDataModelName("GLDBWell");
		Collection c = getStudyList(data);
		Collection results = new Vector();
		if(c != null){
			Iterator i = c.iterator(); 
			while(i.hasNext()){
				PnsStudy s = (PnsStudy)i.next();
				results.add(
					new WDSDataItem("project", s.getName(), s.getRegisteredHost(), "", "", "", criteria));
			}
		}					
		return results;
	}

	public Collection<WDSDataItem> getWDSDataItems(WDSDataItem criteria) throws UnreadableStudyException {
		// A null override makes the child key type default from the criteria's data type.
		return getWDSDataItems(criteria, null);
	}

	/** Retrieve a list of items matching the criteria provided.
	 * @param criteria An example WDSDataItem - 
	 * @param keytype override key type.
	 * @return List of WDSDataItems matching the criteria examples
	 * @throws UnreadableStudyException
	 */
	public Collection<WDSDataItem> getWDSDataItems(WDSDataItem criteria, Object keytype) throws UnreadableStudyException {
		int sid = -1;
		try{
			// Switches to the criteria's project first; a failure here is caught by the outer
			// handler, so this method returns null rather than throwing.
			setProject(criteria);
			sid = openSession(criteria.getProjName());
			KeyInfo key = new KeyInfo(sid,  KeyType.KeyMissing, "", "", "", 0, "", 0, 0);
			
			// The parent key type comes from the criteria, and the default child type one level
			// down: project lists wells, well lists sets, and set lists by name.
			switch(criteria.getDataType()){
				case WDSDataItem.PROJECT : // project
					key.type = com.vallavio.LOG.KeyType.KeyProject;
					if(keytype == null)
						keytype = KeyType.KeyWell;
					break;
				case WDSDataItem.WELL : // well
					key.type = com.vallavio.LOG.KeyType.KeyWell;
					if(keytype == null)
						keytype = KeyType.KeySet;
					key.well = criteria.getWellName();
					break;
				case WDSDataItem.SET : // set
					key.type = com.vallavio.LOG.KeyType.KeySet;
					if(keytype == null)
						keytype = KeyType.KeyName;
					key.well = criteria.getWellName();
					key.set = criteria.getSetName();
					break;
			}
			KeyInfo[] items = null;
			try{
				// Not found closes the session and returns null rather than an empty collection.
				items = getWdsServer().list(key, (KeyType)keytype);
			}catch(GLDBObjNotFound e){
				if(sid != -1)
					closeSession(sid);
				return null;
			}
			Collection results = new Vector();
			if(items != null && items.length > 0){
				// Maps each log name to the item kept for it, so that only one version of each log
				// is returned.
				HashMap m = new HashMap();
				for(int i = 0; i < items.length; i++){
					// GLDBObjNotFound for one item skips just that item, and the rest of the list
					// is still processed.
					try{
						String dataype = "";
						Object dataobject = null;
						String well = null, set = null, name = null;
						// Starts from the criteria's well, set and name, and each branch overrides
						// the field the listed key supplies.
						well = criteria.getWellName();
						set = criteria.getSetName();
						name = criteria.getName();
						if(items[i].type == KeyType.KeyWell){
							dataobject = getWdsServer().queryWell(items[i]);
							dataype = "well";
							well = items[i].well;
							// Well items get an empty set name.
							set	= "";
						}
						else if(items[i].type == KeyType.KeySet){
							dataobject = getWdsServer().querySet(items[i]);
							dataype = "set";
							set = items[i].set;
						}
						else if(items[i].type == KeyType.KeyComment){
							dataobject = getWdsServer().queryComment(items[i]);
							dataype = "comment";
							name = items[i].name;
						}
						else if(items[i].type == KeyType.KeyConstant){
							dataobject = getWdsServer().queryConstant(items[i]);
							dataype = "constant";
							name = items[i].name;
						}
						else if(items[i].type == KeyType.KeyLog){							
							boolean doadd = true;
							
							// Log special case: keep only the highest version of each log name
							LogData logheader = getWdsServer().queryLogHeader(items[i]);
							name = items[i].name;
							dataype = "log";
							if(m.containsKey(name)){
								WDSDataItem match = (WDSDataItem)m.get(name);
								LogData mlh = (LogData)match.getDataObject();
								if(logheader.version  > mlh.version){
									results.remove(match);
								}else
									doadd = false;								
							}
							if(doadd){							
								WDSDataItem item = new WDSDataItem(dataype, criteria.getProjName(), criteria.getHostName(), well, set, name, criteria);
								item.setDataObject(logheader);			
								item.setDisplayHost(criteria.getDisplayHost());
								item.setUsername(criteria.getUsername());
								
								results.add(item);
								m.put(name, item);
							}
							continue;
						}
						else {
							// Any other key type is left out of the results.
							continue;
						}
						// Every result inherits project, host, display host and username from the
						// criteria, and has criteria as its parent.
						WDSDataItem item = new WDSDataItem(dataype, criteria.getProjName(), criteria.getHostName(), well, set, name, criteria);
						item.setDataObject(dataobject);
						item.setDisplayHost(criteria.getDisplayHost());
						item.setUsername(criteria.getUsername());
						results.add(item);
					}catch(GLDBObjNotFound e){
						
					}
				}
				m.clear();
			}
			if(sid != -1)
				closeSession(sid);
			return results;
		}catch(Exception e){			
			// Any failure closes the session and yields null.
			if(sid != -1)
				closeSession(sid);
		}
		return null;
	
	}
	
	/**
	 * Builds a WellData locally without contacting the server, with its own properties array
	 * rather than the shared props.
	 */
	public Object createLocalWell(String wellName){		
		Property[] properties = { new Property("key", "value") };
		WellData data = new WellData();
		data.name = wellName;
		data.dtm = (int) (System.currentTimeMillis() / 1000);
		data.properties = properties;	
		return data;
	}
	
	public boolean canFind(WDSDataItem criteria) {		
		// Ensures we've changed to the correct project and connected
		int sid = -1;
		try{	
			// Tries to establish a connection if none exists, and returns false if that fails.
			if(!getRepositoryConnector().isConnected() && !getRepositoryConnector().establishConnection())
				return false;

			setProject(criteria);
			sid = openSession(criteria.getProjName());
			KeyInfo key = generateKey(criteria, sid);
			// exists returns a key whose type is KeyMissing when the object is absent.
			key  = getWdsServer().exists(key);
			closeSession(sid);
			// Any exception, including from setProject, is reported as false.
			if(key.type != KeyType.KeyMissing) return true;
		}catch(Exception e){
			if(sid != -1)
				closeSession(sid);	
		}
		return false;
	}

	public boolean removeObject(WDSDataItem criteria){
		int sid = -1;
		try{

			if(! getRepositoryConnector().isConnected() && !getRepositoryConnector().establishConnection()) 
				return false;
			
			setProject(criteria);
			sid = openSession(criteria.getProjName());
			KeyInfo key = generateKey(criteria, sid);
			// Returns true only if remove returned normally; any exception becomes false.
			getWdsServer().remove(key);
			closeSession(sid);
			return true;
		}catch(Exception e){
			if(sid != -1)
				closeSession(sid);	
		}
		return false;
	}

	private KeyInfo generateKey(WDSDataItem criteria, int sid) {
		// The timestamp is taken in seconds. The switch fills in only the fields that match the
		// item's type, so a PROJECT item or any unlisted type leaves the key as KeyMissing with
		// empty strings.
		int now = (int) (System.currentTimeMillis() / 1000);
		
		KeyInfo key = new KeyInfo(sid, KeyType.KeyMissing, "", "", "", 0, "", now, 0);
		
		switch(criteria.getDataType()){
			case WDSDataItem.WELL : // well
					key.well = criteria.getWellName();
					key.type = KeyType.KeyWell;
					break;
			case WDSDataItem.SET : // set
					key.well = criteria.getWellName();
					key.set = criteria.getSetName();
					key.type = KeyType.KeySet;
					break;
			case WDSDataItem.LOG : // log
					key.well = criteria.getWellName();
					key.set = criteria.getSetName();
					key.name = criteria.getName();
					key.type = KeyType.KeyLog;
					break;
			case WDSDataItem.COMMENT : // comment
					key.well = criteria.getWellName();
					key.set = criteria.getSetName();
					key.name = criteria.getName();
					key.type = KeyType.KeyComment;
					break;
			case WDSDataItem.CONSTANT : // constant
					key.well = criteria.getWellName();
					key.set = criteria.getSetName();
					key.name = criteria.getName();
					key.type = KeyType.KeyConstant;
					break;
		}
		return key;
	}

	public boolean itemHasChildrenOfType(WDSDataItem child, int typeToFind) {
			// A typeToFind other than LOG, COMMENT or CONSTANT lists with KeyMissing.
			KeyType t = KeyType.KeyMissing;
			switch(typeToFind){
				case WDSDataItem.LOG : // log
						t = KeyType.KeyLog;
						break;
				case WDSDataItem.COMMENT : // comment
						t = KeyType.KeyComment;
						break;
				case WDSDataItem.CONSTANT : // constant
						t = KeyType.KeyConstant;
						break;
			}
	
			int now = (int) (System.currentTimeMillis() / 1000);
	
			KeyInfo[] items = null;
			int sid = -1;
			try{
				sid = openSession(child.getProjName());
				// Children are always looked up under the child's set, so the item must carry a
				// well and a set name.
				KeyInfo key = new KeyInfo(sid, KeyType.KeySet, child.getWellName(), child.getSetName(), "", 0, "", now, 0 );
				items = getWdsServer().list(key, t);
				closeSession(sid);
			}catch(GLDBObjNotFound e){
				if(sid != -1)
					closeSession(sid);
			}catch(Exception e){
				if(sid != -1)
					closeSession(sid);
			}

			if(items != null && items.length > 0)
				return true;
			else	
				return false;
	}

	public String getModel() {
		// Reflects the last successful setProject, or null before one has run.
		if(info != null)
			return info.getDataModelName();
		else
			return null;
	}

	/** Consruct and retrieve a Constant from WDS.
	 * @param wellName The well name
	 * @param setName The set name
	 * @param constantName The constant name
	 * @throws Exception
	 */
	public Object getConstantValue(String wellName, String setName, String constantName) throws Exception{
		
		KeyInfo key = new KeyInfo();		
		ConstantData keyobject = null;		 		
		
		// Opens the session on "." rather than on a named project; a failure here propagates to
		// the caller.
		int sid = openSession(".");
		
		key.type = KeyType.KeyConstant;
		key.well = wellName;
		key.set = setName;
		key.name = constantName;
		key.sid = sid;
		key.event = 0;
		key.interval = "";
		key.dtm = (int)(System.currentTimeMillis() / 1000);
		
		try{
			// Not found leaves keyobject null, so the method returns null.
			keyobject = getWdsServer().queryConstant(key);			
			closeSession(sid);
		}catch(GLDBObjNotFound e){
		}

		if(sid != -1)		
			closeSession(sid);

		if(keyobject != null && keyobject instanceof ConstantData){
			// The stored bytes are read as one big-endian double, per DataInputStream. A value
			// shorter than 8 bytes throws EOFException to the caller.
			ByteArrayInputStream bais = new ByteArrayInputStream(keyobject.value);
			DataInputStream dis = new DataInputStream(bais);
			return new Double(dis.readDouble());
		}

		return null;
	}

	public RepositoryVersion getVersion() {
		return version ;
	}


	/** Use this log's WDSDataItem to rename the log within WDS.
	 * @param dataItem
	 * @param newLogName
	 * @throws Exception
	 */
	public void renameLog(WDSDataItem dataItem, String newLogName) throws Exception {
			// A null item, or a null or blank new name, is rejected before any server call.
			if(dataItem == null || newLogName == null || newLogName.trim().length() == 0)
					throw new Exception("Not enough data to rename the log");
		
			if(getWdsServer() == null) 
				throw new Exception("No connection to a WDS server found");				
	
			KeyInfo[] logkeys = null;
			KeyInfo key = null;
			int sid = -1;
			
			try{
				sid = openSession(dataItem.getProjName());				
				key = new KeyInfo();
		
				key.type = KeyType.KeySet;
				// Well and set names are validated with the same second arguments the store
				// methods use for wells and sets.
				key.well = WDSStringValidate.validateName(dataItem.getWellName(), 2);
				key.set = WDSStringValidate.validateName(dataItem.getSetName(), 3);
				key.name = "";
				key.sid = sid;
				key.event = 0;
				key.interval = "";
				key.dtm = (int)(System.currentTimeMillis() / 1000);
		
				logkeys = wdsServer.list(key, KeyType.KeyLog);
			}catch(Exception ex){
				if(sid != -1)
					closeSession(sid);
				// A failed listing closes the session and wraps the cause.
				throw new Exception("Cannot establist log list from set context.", ex);				
			}
			
			// Only the first log whose name equals the item's name exactly, case-sensitive, is
			// renamed. The new key copies every field except the name. If nothing matches, the
			// method just closes the session.
			for(int i = 0; i < logkeys.length; i++){
				if(logkeys[i].name.equals(dataItem.getName()) ){
					KeyInfo newkey = new KeyInfo();
		
					newkey.dtm = logkeys[i].dtm;
					newkey.event = logkeys[i].event;
					newkey.sid = logkeys[i].sid;
					newkey.version = logkeys[i].version;
					newkey.type = logkeys[i].type;
					newkey.interval = logkeys[i].interval;
					newkey.name = newLogName;					
					newkey.set = logkeys[i].set;
					newkey.well = logkeys[i].well;		
					try{
						// The project is reselected before renaming, and a failure aborts with the
						// session closed.
						setProject(dataItem);
					}catch(Exception ex){
						if(sid != -1)
							closeSession(sid);
						throw new Exception("Could not rename log because the project could not be administered:\n"+ex.getMessage());
					}
					try{
						getWdsServer().rename(logkeys[i], newkey);
					}catch(Exception ex){
						if(sid != -1)
							closeSession(sid);
						throw new Exception("Unable to rename log: "+ex.getMessage());
					}
					break;
				}
			}
		
			// Closes the session opened for the listing, on the success path and when nothing
			// matched.
			closeSession(sid);
		
	}

	public String getUserName(){
		// Fills the inherited userName lazily from the connection data before delegating to the
		// superclass.
		if(userName == null){
			ConnectionData c = getRepositoryConnector().getConnectionData();
			if(c!= null){
				userName = c.getUserName();
			}
		}
		return super.getUserName();
	}

	/**
	 * Lists the studies and their active servers.
	 */
	public static void main(String[] args) {
		// Uses a plain Pns3Repository built from default WDSConnectionData, and connects to its
		// display host; exits with -1 if the connection fails.
		Pns3Repository pns = new Pns3Repository();
		WDSConnectionData data = new WDSConnectionData();
		
		if (!pns.connect(data.getDisplayHost(), data.getPortNumber()))
		{
			System.out.println("Failed to connect");
			System.exit(-1);
		}
		
		// Prints every registered study followed by each of its active server instances.
		Collection studies = pns.getStudyList();
		
		if (studies != null) {
			Iterator istudies = studies.iterator();
			while (istudies.hasNext())
			{
				PnsStudy study = (PnsStudy) istudies.next();
				System.out.println("Study: " + study);
				
				Collection instances = pns.getActiveServerList(study);
				
				if (instances != null) {
					Iterator iinstances = instances.iterator();
					while (iinstances.hasNext())
					{
						PnsServerInfo pnsServerInfo = (PnsServerInfo) iinstances.next();
	            
					    System.out.println("\tName          = " + pnsServerInfo.getName());
			            System.out.println("\tComment       = " + pnsServerInfo.getComment());
			            System.out.println("\tControl Host  = " + pnsServerInfo.getControlHost());
			            System.out.println("\tData Model    = " + pnsServerInfo.getDataModelName());
			            System.out.println("\tModel Version = " + pnsServerInfo.getDataModelVersion());
			            System.out.println("\tDataset       = " + pnsServerInfo.getDataset());
			            System.out.println("\tData Store    = " + pnsServerInfo.getDataStoreName());
			            System.out.println("\tStore Version = " + pnsServerInfo.getDataStoreVersion());
			            System.out.println("\tDate Time     = " + pnsServerInfo.getDateTime());
			            System.out.println("\tDisplay Host  = " + pnsServerInfo.getDisplayHost());
			            System.out.println("\tFeature       = " + pnsServerInfo.getFeature());
			            System.out.println("\tIOR           = " + pnsServerInfo.getIor());
			            System.out.println("\tPID           = " + pnsServerInfo.getPid());
			            System.out.println("\tReg Host      = " + pnsServerInfo.getRegisteredHost());
			            System.out.println("\tUserid        = " + pnsServerInfo.getUserId());

			            // Startup and runtime parameters are printed only when present and
			            // non-empty.
			            NameValue[] startup = (NameValue[]) pnsServerInfo.getStartupParams();
			            if (startup != null && startup.length > 0) {
			              System.out.println("\tStartup Parameters");
			              for (int i=0; i<startup.length; i++) {
			            	  System.out.println("\t\tName    =" + startup[i].name);
			            	  System.out.println("\t\tValue   =" + startup[i].value);
			            	  System.out.println("\t\tComment =" + startup[i].comment);
			              }
			            }

			            NameValue[] runtime = (NameValue[]) pnsServerInfo.getRuntimeParams();
			            if (runtime != null && runtime.length > 0) {
			              System.out.println("\tRuntime Parameters");
			              for (int i=0; i<runtime.length; i++) {
			            	  System.out.println("\t\tName    =" + runtime[i].name);
			            	  System.out.println("\t\tValue   =" + runtime[i].value);
			            	  System.out.println("\t\tComment =" + runtime[i].comment);
			              }
			            }
	            
			            System.out.println();
					}
				}
			}
		}
		// Exits explicitly with status 0 once the listing is done.
		System.exit(0);
	}

	/**Open a session on the current GLDB server.  Any failure is thrown to the caller.
	 * @param project - The project you'd like to have the GLDBServer open up at
	 * @return The session identifier which can be used with calls over the GLDBServer session interface.
	 */
	public int openSession(String project) throws Exception {
		int sid = -1;
		// Returns the server's session id; failures, including one from getWdsServer, propagate.
		return getWdsServer().openSession(project);
	}

	/**Safely close the session on GLDB.  Logs an attempt to close an invalid session; nothing is thrown.  
	 * @param sid The session to close.
	 */
	public void closeSession(int sid){
		try{
			// A -1 session is logged at ERROR instead of being sent to the server. All exceptions
			// are swallowed, so this can be called from catch blocks.
			if(sid != -1)
				getWdsServer().closeSession(sid);
			else
				InteropLogger.logMessage(getClass(), Level.ERROR, "Attempting to close an invalid session", null);
		}catch(Exception e){
		}
	}
	

	/**
	 * Init the object, that is go and load it.
	 * @param item
	 */
	public void loadItem(WDSDataItem item) throws Exception{
		int sid = -1;
		try{
			sid = openSession(item.getProjName());
			// The key is built by generateKey, so the item's data type decides which query runs.
			KeyInfo key = generateKey(item, sid);
			// Each case replaces the item's data object with the server's result; a PROJECT item
			// runs no query.
			switch(item.getDataType()){
			case WDSDataItem.WELL : // well
				item.setDataObject(getWdsServer().queryWell(key));
				break;			
			case WDSDataItem.SET : // set
				item.setDataObject(getWdsServer().querySet(key));
				break;
			case WDSDataItem.LOG : // log
				item.setDataObject(getWdsServer().queryLogHeader(key));
				break;
			case WDSDataItem.COMMENT : // comment
				item.setDataObject(getWdsServer().queryComment(key));
				break;
			case WDSDataItem.CONSTANT : // constant
				item.setDataObject(getWdsServer().queryConstant(key));
				break;
			}
			closeSession(sid);
		}catch(Exception e){
			// Errors are swallowed, leaving the item's data object unchanged.
			if(sid != -1)
				closeSession(sid);
		}
	}

	
	/**
	 * @return the info
	 */
	protected PnsServerInfo getPnsServerInfo() {
		// Returns the cached resolved server info, or null before any successful setProject.
		return info;
	}

	/**
	 * @param info the info to set
	 */
	protected void setPnsServerInfo(PnsServerInfo info) {
		// Replacing this changes what the cache check in setProject compares against and what
		// getModel reports.
		this.info = info;
	}
}
