/*
 * Sets up and manages a connection to a Compass repository. Connection data comes either from JVM
 * system properties (no-argument constructor), from a supplied CompassConnectionData, or from a
 * URI through setURL. establishConnection closes any earlier repository, then creates a file
 * repository when no host name is set and an Oracle repository otherwise, and connects it. The
 * connected repository is both the DataSink and the source of the data store version.
 * getDataSource and getObjectFromURL always return null, so this connector only accepts data and
 * never supplies it.
 */
package com.vallavio.aberdeen.interop.compass;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.RepositoryVersion;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

public class CompassRepositoryConnector extends RepositoryConnector {

    /**
     * Null until establishConnection runs, and null again after disconnect; its concrete class
     * depends on whether the connection data has a host name.
     */
    private CompassRepository repository = null;

    /**
     * Initializes the connector with properties read from the JVM parameters
     */
    public CompassRepositoryConnector() {
        CompassConnectionData cd = new CompassConnectionData();

        Properties props = System.getProperties();

        // Each key is the runtime class's fully qualified name plus a suffix, for example
        // "com.vallavio.aberdeen.interop.compass.CompassRepositoryConnector.host"; a subclass
        // would read keys under its own name.
        cd.setUserName(props.getProperty(getClass().getName() + ".user"));
        cd.setPassword(props.getProperty(getClass().getName() + ".password"));
        cd.setHostName(props.getProperty(getClass().getName() + ".host"));

        try {
            // A missing property passes null to parseInt and a non-numeric one fails to parse;
            // both throw, and the catch leaves the port number CompassConnectionData already
            // holds.
            cd.setPortNumber(Integer.parseInt(props.getProperty(getClass()
                    .getName()
                    + ".port")));
        } catch (Exception e) {
            // leave Port as is
        }

        cd.setFilename(props.getProperty(getClass().getName() + ".filename"));
        cd.setSid(props.getProperty(getClass().getName() + ".sid"));

        setConnectionData(cd);
        setRepositoryType(RepositoryType.COMPASS);
    }

    /**
     * Constructor that allows full specification of connection properties.
     * 
     * @param data
     *            connection properties
     */
    public CompassRepositoryConnector(CompassConnectionData data) {
        super(data);
        setRepositoryType(RepositoryType.COMPASS);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.RepositoryConnector#establishConnection()
     */
    public boolean establishConnection() throws RepositoryConnectorException {
        CompassConnectionData cd = (CompassConnectionData) getConnectionData();
        // Any previous repository is closed before the field is replaced, so repeated calls do not
        // leave an older connection open.
        disconnect();

        // Only a null host name selects the file repository; any non-null host, even an empty
        // string, selects the Oracle repository.
        if (cd.getHostName() == null) {
            // we have file DB
            repository = new CompassFileRepository(this);
        } else {
            repository = new CompassOracleRepository(this);
        }

        try {
            repository.connect(cd);
        } catch (CompassException e) {
            throw new RepositoryConnectorException(
                    "Failed to connect to data source", e);
        }

        // connect can return without an exception and still leave the repository unconnected; that
        // case gives false instead of an exception.
        if (repository != null && repository.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.RepositoryConnector#disconnect()
     */
    public void disconnect() {
        // Closes the repository's connection and drops the reference. Afterwards getRepository,
        // getDataSink and getDataStoreVersion return null until establishConnection runs again.
        try {
            if (repository != null && repository.isConnected()) repository.disconnect();
        } catch (CompassException e) {
            // the reference is dropped all the same
        }
        repository = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.RepositoryConnector#getDataStoreVersion()
     */
    public RepositoryVersion getDataStoreVersion() {
        // Null while no connection has been established.
        if (repository != null) {
            return repository.getDataStoreVersion();
        } else {
            return null;
        }
    }

    /**
     * Returns the underlying Compass repository
     * 
     * @return the underlying Compass repository
     */
    public CompassRepository getRepository() {
        return repository;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.RepositoryConnector#setURL(java.lang.String)
     */
    public void setURL(String url) throws RepositoryConnectorException {
        try {
            URI uri = new URI(url);

            // Only the stored connection data changes; an open repository keeps its old settings
            // until establishConnection is called again.
            setConnectionData(new CompassConnectionData(uri));
        } catch (URISyntaxException e) {
            throw new RepositoryConnectorException("Invalid URL: " + url);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.RepositoryConnector#getDataSource()
     */
    public DataSource getDataSource() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.RepositoryConnector#getDataSink()
     */
    public DataSink getDataSink() {
        // The repository itself serves as the sink, so it is null before a connection is made and
        // after disconnect.
        return repository;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.RepositoryConnector#getObjectFromURL(java.lang.String)
     */
    public DefaultMutableTreeNode getObjectFromURL(String url)
            throws RepositoryConnectorException {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vallavio.aberdeen.interop.RepositoryConnector#generateRepositoryID()
     */
    public String generateRepositoryID() {
        // The ID is the decimal form of the file name's String.hashCode, so two connectors with
        // equal file names get the same ID, whatever their host settings.
        return Integer.toString(((CompassConnectionData) getConnectionData())
                .getFilename().hashCode());
    }
}
