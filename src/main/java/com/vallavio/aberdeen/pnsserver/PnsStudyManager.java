/*
 * Implements the PNSStudy CORBA servant for a server that offers exactly one study, built on first
 * use from CSS_* System properties. openStudy checks the caller's host and model against that
 * study, then asks the static PnsMonitorManager to start the database server. It caches the
 * returned ServerInfo and hands it to every later caller until the monitor reports pid -1. The
 * listing and query operations answer from the same single study, the cached servers array and the
 * PnsServer host data. Most administration operations always throw a Severe PNSError, and a few
 * return empty, null or fixed values.
 */
package com.vallavio.aberdeen.pnsserver;

import com.vallavio.PNS.AppData;
import com.vallavio.PNS.AppDefinition;
import com.vallavio.PNS.ErrorLevel;
import com.vallavio.PNS.GroupData;
import com.vallavio.PNS.HostData;
import com.vallavio.PNS.NameValue;
import com.vallavio.PNS.PNSError;
import com.vallavio.PNS.ServerData;
import com.vallavio.PNS.ServerDefinition;
import com.vallavio.PNS.ServerInfo;
import com.vallavio.PNS.StudyData;

import java.util.Vector;

/**
 * One instance is created by PnsServer and activated on its root POA. Its state lives in the two
 * lazily filled arrays below.
 */
public final class PnsStudyManager extends
		com.vallavio.PNS.PNSStudyPOA
{
    /** The pns server parent for this Study Manager */
    private PnsServer server = null;

    /** the static list of available studies */
    private StudyData[] studies = null;

    /** the list of active servers for this PNS Server */
    private ServerInfo[] servers = null;

    /**
     * The server supplies host name, IP, port and base directory for the query methods and for the
     * study data built in getStudies.
     */
    public PnsStudyManager(PnsServer server)
    {
        this.server = server;
    }

    // implemented methods

    public ServerInfo openStudy(String study_n, String host_n,
				String user_n, String display_n, String model_n,
				String version_n, String dataStore_n,
				com.vallavio.PNS.NameValue[] params_n,
				com.vallavio.PNS.NameValue[] adminParams_n)
	throws com.vallavio.PNS.PNSError
    {
	// Only the empty string is rejected here; the values are not trimmed first. A model of " "
	// passes this check, is trimmed to "" below and so skips the model filter.
	if ( user_n.length() == 0 )
	    throw new PNSError(ErrorLevel.Severe,
			       "openStudy requires a non-blank user_id");

	if ( display_n.length() == 0 )
	    throw new PNSError(ErrorLevel.Severe,
			       "openStudy requires a non-blank " +
			       "display host name");

	if ( model_n.length() == 0 )
	    throw new PNSError(ErrorLevel.Severe,
			       "openStudy requires a non-blank model name");

	// Determine if the requested study is available
	boolean found = true;
	// study_n is never compared against the study; it appears only in the error message.
	StudyData activeStudy = null;
	// getStudies always returns one study, so only the host and model filters below can make found
	// false.
	StudyData[] activeStudies = getStudies();

	// Has the study occured?
	if ( activeStudies == null || activeStudies.length != 1 )
	    found = false;
	else
	{
	    activeStudy = activeStudies[0];

	    // Has the hostname occured?
	    String hn_lc = host_n.trim();
	    // A blank host matches any host. Otherwise the match ignores case, so "PNS1" matches a
	    // server host name "pns1".
	    if ( hn_lc.length() > 0
		 && !hn_lc.equalsIgnoreCase(server.getHostName()) )
		found = false;

	    // Has the model name occured?
	    model_n = model_n.trim();
	    // Compared exactly and case-sensitively against the model of the study's first ServerData,
	    // "PGDBCss" unless CSS_SERVER_MODEL sets another.
	    if ( model_n.length() > 0
		 && !model_n.equals(activeStudy.servers[0].model) )
		found = false;
	}

        // Let the user know if the study does not exist
	if ( !found )
	    throw new PNSError(ErrorLevel.Severe,
			       "Unable to start server, study: "
			       + study_n + " model: " + model_n
			       + "does not exist or " + user_n
			       + " is not authorized");

	// Get the reference to the application monitor
	PnsMonitorManager monitor = PnsServer.getMonitor();

	// Reset the cached server information if the pid is not valid
	if ( servers != null && monitor.getProcessId() == -1 )
	    servers = null;

        // Reaching here with servers null means either no server has started yet or the monitor's
        // process id was -1 and the cache was just cleared. Only then is a new server started.
        if ( servers == null )
        {
            // The monitor receives the single active study together with the caller's user,
            // display, model, version, parameters and datastore.
            ServerInfo info =
		monitor.startupServer(activeStudy, user_n, display_n,
				      model_n, version_n, params_n,
				      adminParams_n, dataStore_n);

            // A pid of -1 marks a failed startup. In that case dbsIor carries the error text,
            // which is sent back as the PNSError message and leaves servers unset.
            if ( info.pid == -1 )
				throw new PNSError(ErrorLevel.Severe, info.dbsIor);

            servers = new ServerInfo[1];
            servers[0] = info;
        }

        // While cached, every caller gets this same ServerInfo, whatever user, display, version or
        // parameters it passed.
        return servers[0];
    }

    /**
     * Does nothing; in particular the cached servers entry is kept.
     */
    public void closeStudy(String study_n, String user_n,
				    String host_n, String display_n)
	throws com.vallavio.PNS.PNSError
    {
    }

    /**
     * Like most of the administration operations below, always throws a Severe PNSError and
     * changes no state.
     */
    public void newStudy(StudyData studyData_n, String user_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						"newStudy not implemented");
    }

    public void removeStudy(String study_n, String user_n,
				     String host_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						"removeStudy not implemented");
    }

    public com.vallavio.PNS.ServerInfo publishService(com.vallavio.PNS.ServerInfo service_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					    "publishServer not implemented");
    }

    public void addAccess(String study_n, String user_n,
				   String host_n, String accessGroup_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
							 "addAccess not implemented");
    }

    public void removeAccess(String study_n, String user_n,
				      String host_n, String accessGroup_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						"removeAccess not implemented");
    }

    public void addAppData(String study_n, String user_n,
				    String host_n, AppData appData_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						 "addAppData not implemented");
    }

    public void removeAppData(String study_n, String user_n,
				       String host_n, String appName_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						    "removeAppData not implemented");
    }

    public void addModel(String study_n, String user_n,
				  String host_n, com.vallavio.PNS.ServerData serverData_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						 "addModel not implemented");
    }

    public void removeModel(String study_n, String user_n,
				     String host_n, String modelName_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						 "removeModel not implemented");
    }

    /**
     * Returns null for any study name or user.
     */
    public StudyData queryStudy(String study_n, String user_n)
	throws com.vallavio.PNS.PNSError
    {
	return null;
    }

    /**
     * Applies the same filters as openStudy: host ignoring case, plus the datastore and the first
     * server's model compared exactly. A blank filter always matches. With no host given,
     * datastore "EposData" and model "PGDBCss", the default study is returned; any mismatch gives
     * an empty array. The user, version and requireServer arguments are not checked.
     */
    public StudyData[] listStudies(String user_n, String host_n,
					    String version_n, String ds_n, String model_n, boolean requireServer_n)
	throws com.vallavio.PNS.PNSError
    {
	StudyData[] ret_studies = getStudies();

	// Determine if default studies information matches input parameters
	if (    ret_studies != null
	     && ret_studies.length == 1 )
	{
	    StudyData study = ret_studies[0];

	    String hn_lc = host_n.trim();
	    if ( hn_lc.length() > 0
		 && !hn_lc.equalsIgnoreCase(server.getHostName()) )
		return (new StudyData[0]);

	    // The default datastore is "EposData" unless CSS_STUDY_DATASTORE sets another.
	    String ds_lc = ds_n.trim();
	    if ( ds_lc.length() > 0
		 && !ds_lc.equals(study.datastore) )
		return (new StudyData[0]);

	    String mn_lc = model_n.trim();
	    if ( mn_lc.length() > 0
		 && !mn_lc.equals(study.servers[0].model) )
		return (new StudyData[0]);

	    return ret_studies;
	}

    return (new StudyData[0]);   // return no study data
    }

    public StudyData[] listSkeletonStudies(String host_n,
						    String user_n, String stypeName_n, String version_n, boolean requireServer_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						    "listSkeletonStudies not implemented");
    }

    /**
     * Ignores its argument and returns the cached studies array itself.
     */
    public StudyData[] listLocalStudies(StudyData[] studies_n)
    {
	return getStudies();
    }

    /**
     * Ignores every filter and returns the cached array itself, so callers share it. The result is
     * empty before the first successful openStudy or after openStudy has cleared the cache.
     */
    public ServerInfo[] listActiveServers(String user_n,
						   String dbsType_n, String version_n, boolean requireDisplay_n)
	throws com.vallavio.PNS.PNSError
    {
	// no servers are available
	if ( servers == null )
        return (new ServerInfo[0]);
	return servers;
    }

    public com.vallavio.PNS.ServerInfo[] listServerSelect(String user_n,
						String dbsType_n, String version_n,
						   String ds_n, String displayName_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						"listServerSelect not implemented");
    }

    /**
     * Returns null for any study.
     */
    public String queryReadyStatus(String study_n, String user_n,
						String in_s) throws com.vallavio.PNS.PNSError
    {
	return null;
    }

    /**
     * No definitions are kept, so this and the other definition and group listings always return
     * empty arrays.
     */
    public com.vallavio.PNS.ServerDefinition[] listServerDefinitions(String  v)
	throws com.vallavio.PNS.PNSError
    {
	return (new ServerDefinition[0]);
    }

    public void addServerDefinition(String study_n, String user_n,
				    com.vallavio.PNS.ServerDefinition def_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					    "addServerDefinition not implemented");
    }

    public void removeServerDefinition(String study_n, String user_n,
				    String sn_n, String stn_n,
				    String mn_n, String vn_n,
				    String desc_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					       "removeServerDefinition not implemented");
    }

    public com.vallavio.PNS.AppDefinition[] listAppDefinitions(String  v)
	throws com.vallavio.PNS.PNSError
    {
        return (new AppDefinition[0]);
    }

    public void addAppDefinition(String study_n, String user_n,
				 com.vallavio.PNS.AppDefinition app_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					       "addAppDefinition not implemented");
    }

    public void removeAppDefinition(String study_n, String user_n,
				    String name_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					       "removeAppDefinition not implemented");
    }

    public com.vallavio.PNS.GroupData[] listAccessGroups(String  v)
	throws com.vallavio.PNS.PNSError
    {
        return (new GroupData[0]);
    }

    public void addAccessGroup(String study_n, String user_n,
				    com.vallavio.PNS.GroupData group_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					       "addAccessGroup not implemented");
    }

    public void removeAccessGroup(String study_n, String user_n,
				    String name_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					       "removeAccessGroup not implemented");
    }

    /**
     * Always reports exactly one host, this server. Its name and IP stay null until the announcer
     * thread has resolved them.
     */
    public com.vallavio.PNS.HostData[] listActiveHosts(String  v)
	throws com.vallavio.PNS.PNSError
    {
	com.vallavio.PNS.HostData[] hosts =
	    new com.vallavio.PNS.HostData[1];
	hosts[0] = new HostData(server.getHostName(),
				server.getHostIP());
	return hosts;
    }

    /**
     * Does nothing; the study data is built only from System properties.
     */
    public void syncStudyDB(String  v)
	throws com.vallavio.PNS.PNSError
    {
    }

    public void enableNotification(String study_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					       "enableNotification not implemented");
    }

    public void disableNotification(String study_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					       "enableNotification not implemented");
    }

    /**
     * No user is ever treated as an administrator.
     */
    public boolean adminUser(String user_n)
	throws com.vallavio.PNS.PNSError
    {
	return false;
    }

    public void expandStudy(String study_n, String user_n,
				    String desc_n, String dsName_n,
				    String dsVersion_n,
				    com.vallavio.PNS.NameValue[] env_n,
				    com.vallavio.PNS.NameValue[] configList_n)

	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						"expandStudy not implemented");
    }

    public void storeExpandedStudy(com.vallavio.PNS.ExpandData[] data_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						"storeExpandedStudy not implemented");
    }

    public void removeExpandedStudy(String study_n, String user_n,
				    String desc_n, String dsName_n,
				    String dsVersion_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
					       "removeExpandedStudy not implemented");
    }

    /**
     * Reads PNS_SERVER_NAME from the System properties, which may be set in PnsServer.properties;
     * the default is "PNS_SERVER".
     */
    public String getVersion()
    {
	return System.getProperty("PNS_SERVER_NAME", "PNS_SERVER");
    }

    /**
     * Joins host name, IP and the fixed port from getHostPort with single spaces, giving "<host>
     * <ip> 5068".
     */
    public String getPNSAddress()
    {
	return server.getHostName() + " " + server.getHostIP() + " "
	       + server.getHostPort();
    }

    public String getBasePath()
    {
	return server.getBaseDir();
    }

    public String getBaseID()
    {
	return "";
    }

    /**
     * Any os.name starting with "Windows", such as "Windows 10", maps to "Winnative_XP_x86". Other
     * names, such as "Linux", are returned unchanged.
     */
    public String getPlatform()
    {
	String platform = System.getProperty("os.name");
	if ( platform.startsWith("Windows") )
	    return "Winnative_XP_x86";
	return platform;
    }

    public String getChangeID()
    {
	return "";
    }

    /**
     * Every query gets a result with zero rows.
     */
    public String [][] advancedQuery(String query_n)
	throws com.vallavio.PNS.PNSError
    {
        String [][] empty = new String[0][0];
	return empty;
    }

    public void enableMaintenance(String study_n, String user_n,
				  String desc_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						"enableMaintenance not implemented");
    }

    public void disableMaintenance(String study_n, String user_n,
			    String desc_n, boolean overwrite_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
						"disableMaintenance not implemented");
    }

    public void enableVersionMaintenance(String study_n, String user_n,
				  String version_n, String desc_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
				"enableVersionMaintenance not implemented");
    }

    public void disableVersionMaintenance(String study_n, String user_n,
			    String version_n, String desc_n, boolean overwrite_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
			"disableVersionMaintenance not implemented");
    }

    public void enableStudyMaintenance(String study_n, String category_n)
	throws com.vallavio.PNS.PNSError
    {
        throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
		    "enableStudyMaintenance not implemented");
    }

    public void disableStudyMaintenance(String study_n,
				String category_n, boolean overwrite_n)
	throws com.vallavio.PNS.PNSError
    {
	throw new com.vallavio.PNS.PNSError(ErrorLevel.Severe,
		    "disableStudyMaintenance not implemented");
    }

    // private methods

    /** 
     * Gets the list of available studies for this server.  On first use
     * the default study is created from the CSS system properties, including
     * the CSS startup and runtime parameters.
     * @return The StudyData[] list of available studies for this server.
     */
    private StudyData[] getStudies()
    {
        // Built once and kept, so property changes made after the first call are not seen.
        if ( studies != null ) return studies;

	// Server data is a reflection of the CSS database
        ServerData sd =
			new ServerData(System.getProperty("CSS_SERVER_FEATURE", "MULTIPLE_PUBLIC"),
						   System.getProperty("CSS_SERVER_MODEL", "PGDBCss"),
						   System.getProperty("CSS_SERVER_REVISION", "1.0"),
						   System.getProperty("CSS_SERVER_DESCRIPTION", ""),
						   System.getProperty("CSS_SERVER_DATASET", ""),
						   getCSSStartupParameters(),
						   getCSSRuntimeParameters());

		ServerData[] servers = new ServerData[1];
		servers[0] = sd;

        // The server host name is used in two positions and is captured at this first call.
        // Boolean.getBoolean is true only when the property's value is "true", ignoring case, so a
        // missing share or skeleton flag means false.
        StudyData studyData =
	    new StudyData(System.getProperty("CSS_STUDY_NAME", "CoordinateService"),
			  System.getProperty("CSS_STUDY_COMMENT", "Epos Coordinate System Service"),
			  server.getHostName(),
			  Boolean.getBoolean("CSS_STUDY_SHARE"),
			  new AppData[0],
			  new String[0],
			  System.getProperty("CSS_STUDY_DATASTORE", "EposData"),
			  System.getProperty("CSS_STUDY_VERSION", "3.0"),
			  server.getHostName(),
			  Boolean.getBoolean("CSS_STUDY_SKELETON"),
			  System.getProperty("CSS_STUDY_SK_NAME", ""),
			  servers);

        // Always exactly one study, which openStudy and listStudies rely on when they read index
        // 0.
        studies = new StudyData[1];
        studies[0] = studyData;

        return studies;
    }

    /**
     * Loads parameters from System properties for a NameValue parameter type.
     * The Vector<NameValues> is (re)created each time so the return can be used
     * internally.
     */
    private NameValue[] loadParameters(String prefix_n)
    {
        // Reads prefix_1_NAME, prefix_1_VALUE, prefix_1_COMMENT, prefix_1_MODIFY and prefix_1_ASK,
        // then index 2 and so on. It stops at the first index missing NAME or VALUE, so entries
        // after a gap are ignored. A missing COMMENT becomes "", and MODIFY and ASK are false
        // unless set to "true".
        String name;
        String value;
        String comment;
        boolean modify;
        boolean ask;
        Vector<NameValue> parms = new Vector<NameValue>(5);

        // load the numbered parameters until one is missing
        boolean parmMore = true;
        int i = 0;
        while ( parmMore )
        {
            name = System.getProperty(prefix_n + "_" + (i + 1) + "_NAME");
            value = System.getProperty(prefix_n + "_" + (i + 1) + "_VALUE");
            comment = System.getProperty(prefix_n + "_" + (i + 1) + "_COMMENT");
            modify =
		Boolean.getBoolean(prefix_n + "_" + (i + 1) + "_MODIFY");
            ask = Boolean.getBoolean(prefix_n + "_" + (i + 1) + "_ASK");
            i++;

            // determine if this parameter exists or stop
            if ( name != null && value != null )
                parms.add(new NameValue(name, value,
					    comment == null ? "":comment, modify, ask));
            else
                parmMore = false;
        }

        // convert the Vector<NameValue> to an array
        NameValue[] objParms = new NameValue[i - 1];
        // i was also incremented for the index that failed, so i - 1 is the count. With indexes 1
        // and 2 defined and 3 missing, the loop runs three times, i ends at 3 and the array holds
        // 2 entries. With none defined the array is empty.
        for ( i = 0; i < objParms.length; i++ )
            objParms[i] = parms.get(i);

        return objParms;
    }

    /**
     *  Turn the <CSS_SERVER_RUNTIME_PARAM_#_> parameters into a NameValue[]
     * variable to be used in creating ServerData and StudyData structures.
     *
     * @return NameValue[] of the run time parameters for the CSS database.
     */
    private NameValue[] getCSSRuntimeParameters()
    {
        // Reads CSS_SERVER_RUNTIME_PARAM_1_NAME and onward; called only when getStudies first
        // builds the study.
        return loadParameters("CSS_SERVER_RUNTIME_PARAM");
    }

    /**
     *  Turn the <CSS_SERVER_STARTUP_PARAM_#_> parameters into a NameValue[]
     * variable to be used in creating ServerData and StudyData structures.
     *
     * @return NameValue[] of the startup parameters for the CSS database.
     */
    private NameValue[] getCSSStartupParameters()
    {
        // Reads CSS_SERVER_STARTUP_PARAM_1_NAME and onward, in the same way as the runtime
        // parameters.
        return loadParameters("CSS_SERVER_STARTUP_PARAM");
    }  
}
