/*
 * Connects to an IDEAS repository through an IdeasSession and serves as its own DataSource and
 * DataSink. Connection settings come from system properties, from a supplied ConnectionData or
 * from a URL. establishConnection opens a session, logs it in and records the repository version,
 * and disconnect releases it. writeToStore needs that session to push object keys. Two static
 * tables decide which map item types and context types can be turned into IdeasMapItems and
 * MapItemGroups.
 */
package com.vallavio.aberdeen.interop.ideas;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSinkException;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.DataSourceException;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemGroup;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasTreeModel;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSessionFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class IdeasConnector extends RepositoryConnector implements DataSink, DataSource {
	/**
	 * Version used when the session reports none.
	 */
	private static final String DEFAULT_VERSION = "3.1.7";
	
	/**
	 * Set only by establishConnection; null before the first connection attempt.
	 */
	private RepositoryVersion version;
	
	private IdeasSession session;
	/**
	 * Shared by all instances and returned directly by getMapItemTypes, so callers see the live
	 * collection.
	 */
	private static Collection itemTypes = new Vector(7);
	/**
	 * Maps each supported context type to its item types. LOG, LOG_PRESSURE and LOG_TEMPERATURE
	 * share one Vector, so a change to one affects all three.
	 */
	private static HashMap contextTypes;
	
	static {
	    itemTypes.add(MapItemType.IDEAS_BHA);
	    itemTypes.add(MapItemType.IDEAS_WELL);
	    itemTypes.add(MapItemType.IDEAS_WELLBORE);
	    itemTypes.add(MapItemType.IDEAS_WELLPATH);
	    itemTypes.add(MapItemType.IDEAS_SURVEY);
	    itemTypes.add(MapItemType.IDEAS_LOG);
	    itemTypes.add(MapItemType.IDEAS_WELLBORE_GEOMETRY);
	    itemTypes.add(MapItemType.IDEAS_TARGET);
	    itemTypes.add(MapItemType.IDEAS_FIELD);
	    
	    contextTypes = new HashMap();
	    Vector items;
	    
	    items = new Vector(1);
	    items.add(MapItemType.IDEAS_SURVEY);
	    contextTypes.put(MapContextType.WELLBORE_TRAJECTORY, items);
	    
	    items = new Vector(1);
	    items.add(MapItemType.IDEAS_WELLBORE);
	    contextTypes.put(MapContextType.WELLBORE, items);
	    
	    items = new Vector(1);
	    items.add(MapItemType.IDEAS_BHA);
	    contextTypes.put(MapContextType.BHA, items);
	    
	    items = new Vector(1);
	    items.add(MapItemType.IDEAS_LOG);
	    contextTypes.put(MapContextType.LOG, items);
	    contextTypes.put(MapContextType.LOG_PRESSURE, items);
	    contextTypes.put(MapContextType.LOG_TEMPERATURE, items);
	    
	    items = new Vector(1);
	    items.add(MapItemType.IDEAS_WELLBORE_GEOMETRY);
	    contextTypes.put(MapContextType.WELLBORE_GEOMETRY, items);
	    
	    items = new Vector(1);
	    items.add(MapItemType.IDEAS_TARGET);
	    contextTypes.put(MapContextType.TARGET, items);
	}
	
	/**
	 * Creates a new Object 
	 */
	public IdeasConnector() {
		super();
		final IdeasConnectionData connectionData = new IdeasConnectionData();
		final Properties sysProps = System.getProperties();
		// Each setting is read from a system property named after this class plus a suffix, for
		// example the class name followed by ".host", with "localhost" as the default.
		connectionData.setHostName(sysProps.getProperty(this.getClass().getName() + ".host", "localhost"));
		connectionData.setTransport(sysProps.getProperty(this.getClass().getName() + ".transport", "tcp"));
		try {
			// A non-numeric port property is ignored, leaving the port ConnectionData already
			// holds.
			connectionData.setPortNumber(Integer.parseInt(sysProps.getProperty(this.getClass().getName() + ".port", Integer.toString(17312))));
		}
		catch (Exception _e) {
			// do nothing here
		}
		connectionData.setUserName(sysProps.getProperty(this.getClass().getName() + ".user", ""));
		// The group defaults to an empty string here, replacing the "World" default set by
		// IdeasConnectionData.
		connectionData.setLoginGroup(sysProps.getProperty(this.getClass().getName() + ".group", ""));
		setConnectionData(connectionData);
		setRepositoryType(RepositoryType.IDEAS);
	}
	
	/**
	 * Standard constructor that creates a new Object 
	 * @param theConnectionData
	 */
	public IdeasConnector(ConnectionData theConnectionData) {
		super(theConnectionData);
		setRepositoryType(RepositoryType.IDEAS);
	}

	public boolean canExportObject(Object theObject, Object theContext) {
		if (theObject == null) {
			throw new IllegalArgumentException("No object passed to canExportObject() for testing !!");
		}
		// Null is rejected; any other object is judged by the mapping engine against the given
		// context.
		return getMappingEngine().canTranslateObject(theObject, theContext);
	}

	public Collection determineObjectsForExport() {
		return null;
	}

	/**
	 * @see com.vallavio.aberdeen.interop.RepositoryConnector#getDataStoreVersion()
	 */
	public RepositoryVersion getDataStoreVersion() {
		return this.version;
	}

	public Collection validateObjectsForExport(Collection theObjects, Object theContext) {
		Object anObject = null;
	    // A null collection is rejected before the mapping engine sees it.
	    if (theObjects == null) {
	    	throw new IllegalArgumentException("No collection provided for validation!!!");
	    }
		return getMappingEngine().validateObjectSet(theObjects, theContext);
	}

    /**
     * @param filter
     * @return
     * @see com.vallavio.aberdeen.interop.DataSource#readFromStore(java.util.Map)
     */
    public Object readFromStore(Map filter) throws DataSourceException {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * @param data
     * @param filter
     * @throws DataSinkException
     * @see com.vallavio.aberdeen.interop.DataSink#writeToStore(java.util.Collection, java.util.Map)
     */
    public synchronized void writeToStore(Collection data, Map filter) throws DataSinkException {
        try {
            final long[] keys = new long[data.size()];
            int pos = 0;
            final Iterator iter = data.iterator();
            while (iter.hasNext()) {
                // Every element must be a BaseObject; its keys go into the array in iteration
                // order.
                keys[pos] = ((BaseObject) iter.next()).getKey();
                pos++;
            }
            ((BaseObjectProvider) session).storeObjects(keys);
        }
        catch (Exception _e) {
            // Any failure, including a missing session or a session that is not a
            // BaseObjectProvider, surfaces as a DataSinkException with the original cause.
            throw new DataSinkException("An error occured writing data to the IDEAS Repository", _e);
        }
    }
	
	public static boolean checkHeader(StringBuffer bufferedWITSML) {
		return false;
	}

	/**
	 * @param theHeader
	 * @return
	 */
	public static RepositoryVersion determineHeaderVersion(String theHeader) {
		return null;
	}

	public boolean establishConnection() throws RepositoryConnectorException {
		final IdeasConnectionData connectionData = (IdeasConnectionData) getConnectionData();
		try {
			if (connectionData == null) {
				throw new IdeasConnectorException("No ConnectionData object has been defined !");
			}
			
			// Cleared first so a failed createSession cannot leave the previous session in place.
			session = null;
			session = IdeasSessionFactory.createSession(connectionData.getHostName(), Integer.toString(connectionData.getPortNumber()), connectionData.getTransport());
			// Logs in only when the new session is not already logged in.
			if (! session.isLoggedIn()) {
				session.login(connectionData.getUserName(), connectionData.getLoginGroup(), connectionData.getPassword());
			}
			
			String theVersion = session.getVersion();
			if (theVersion == null) {
				this.version = new RepositoryVersion(DEFAULT_VERSION);
			}
			else {
				// The first character of the reported version string is dropped before it is
				// parsed.
				this.version = new RepositoryVersion(theVersion.substring(1));
			}
		}
		catch (IdeasConnectorException _e) {
			// Rethrown so a missing ConnectionData reaches the caller; other failures fall through
			// to the session check below.
			throw _e;
		}
		catch (Exception _e) {
			// do nothing here, done above
		}
		// The result reflects the session state, not whether each step succeeded. If createSession
		// threw, session is null and false is returned.
		return ((session != null) && (session.isLoggedIn()));
	}

	/**
	 * @see com.vallavio.aberdeen.interop.RepositoryConnector#disconnect()
	 */
	public void disconnect() {
		// The session is dropped even if disconnect throws, so a later establishConnection starts
		// fresh.
		if (session != null) {
			if (session.isConnected()) {
				try {
					session.disconnect();
				}
				catch (Exception _e) {
				    _e.printStackTrace();
				}
			}
			session = null;
		}
	}

	/**
	 * @see com.vallavio.aberdeen.interop.RepositoryConnector#isConnected()
	 */
	public boolean isConnected() {
		// Only checks that a session object is held; establishConnection keeps the session even
		// when login leaves isLoggedIn false.
		return (session != null);
	}
	
	/**
	 * @throws RepositoryConnectorException
	 * @see com.vallavio.aberdeen.interop.RepositoryConnector#setURL(java.lang.String)
	 */
	public void setURL(String URL) throws RepositoryConnectorException {
		final IdeasConnectionData original = (IdeasConnectionData) getConnectionData();
		try {
			// The URL is parsed before anything is replaced, so an invalid URL leaves the current
			// connection data and session untouched.
			final URI repositoryURL = new URI(URL);
			// True when connection data existed before, not when a session was open.
			boolean originalWasConnected = (original != null);
			setConnectionData(new IdeasConnectionData(repositoryURL));
			
			// if connection data was set before, connect with the new data
			if (originalWasConnected) {
				establishConnection();
			}
		}
		catch (URISyntaxException _e) {
			throw new RepositoryConnectorException("Invalid URL: "+URL);
		}
	}

	/**
	 * @see com.vallavio.aberdeen.interop.RepositoryConnector#getDataSource()
	 */
	public DataSource getDataSource() {
		return this;
	}

	/**
	 * @see com.vallavio.aberdeen.interop.RepositoryConnector#getDataSink()
	 */
	public DataSink getDataSink() {
		return this;
	}

	/**
	 * @throws RepositoryConnectorException
	 * @see com.vallavio.aberdeen.interop.RepositoryConnector#getObjectFromURL(java.lang.String)
	 */
	public DefaultMutableTreeNode getObjectFromURL(String URL) throws RepositoryConnectorException {
		try {
			// Any failure is printed and rethrown with the URL in the message; the original
			// exception is not attached as the cause.
			return (DefaultMutableTreeNode) IdeasTreeModel.getObjectFromURI(URL, this);
		}
		catch (Exception aExcept) {
		    aExcept.printStackTrace();
			throw new RepositoryConnectorException("Unable to obtain an object from the URI: "+URL);
		}
	}

    /**
     * @return
     * @see com.vallavio.aberdeen.interop.context.MapItemSource#getMapItemTypes()
     */
    public Collection getMapItemTypes() {
        return itemTypes;
    }

    /**
     * @return
     * @see com.vallavio.aberdeen.interop.context.MapItemSource#getMapContextTypes()
     */
    public Collection getMapContextTypes() {
        return null;
    }

    /**
     * @param type
     * @return
     * @throws MapContextException
     * @see com.vallavio.aberdeen.interop.context.MapItemSource#createMapItemOfType(com.vallavio.aberdeen.interop.context.MapItemType)
     */
    public MapItem createMapItemOfType(MapItemType type) throws MapContextException {
        // Only types listed in itemTypes are accepted; each new item reads through this connector
        // as its DataSource.
        if (this.itemTypes.contains(type)) {
            return new IdeasMapItem(type, this.getDataSource());
        } else {
            throw new MapContextException(type + " unsupported!");
        }
    }

    /**
     * @param type
     * @return
     * @throws MapContextException
     * @see com.vallavio.aberdeen.interop.context.MapItemSource#createMapItemGroupForMapContextType()
     */
    public MapItemGroup createMapItemGroupForMapContextType(MapContextType type) throws MapContextException {
        // For example, LOG_PRESSURE yields a group holding IDEAS_LOG; context types missing from
        // the table are rejected.
        Collection items = (Collection)contextTypes.get(type);
        if (items != null) {
            return new MapItemGroup(this, items);
        } else {
            throw new MapContextException(type + " unsupported!");
        }
    }
    
    public IdeasSession getIdeasSession() {
        return this.session;
    }

	/**
	 * @see com.vallavio.aberdeen.interop.RepositoryConnector#generateRepositoryID()
	 */
	@Override
	public String generateRepositoryID() {
		// Needs connection data to be set. For example, port 17312 on host localhost gives
		// "17312@localhost".
		final IdeasConnectionData connectionData = (IdeasConnectionData) getConnectionData();
		final String port = Integer.toString(connectionData.getPortNumber());
		return port+"@"+connectionData.getHostName();
	}
}
