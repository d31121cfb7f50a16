/*
 * Exposes a Wellview XML file to the application as a data source. The connection data holds a
 * file name, and establishConnection parses that file into a WellviewFileData. The connector
 * counts as connected while that parse result is held. Export checks go to the mapping engine when
 * one is set. getDataSink returns null, and several lookup methods return null or throw.
 */
package com.vallavio.aberdeen.interop.wellview;

import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.DataSourceException;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemType;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class WellviewRepositoryConnector extends RepositoryConnector implements DataSource {
    private RepositoryVersion version;
    private WellviewFileData db;

    public WellviewRepositoryConnector() {
	super();
	// Fixed version string that getDataStoreVersion returns.
	version=new RepositoryVersion("2.15");
	db=null;
	WellviewConnectionData connData=new WellviewConnectionData();
	// The default file comes from a system property named after this class plus ".filename", with
	// a directory path used when the property is not set.
	connData.setFilename(System.getProperties().getProperty(getClass().getName()+".filename", "c:\\temp\\"));
	setConnectionData(connData);
	setRepositoryType(RepositoryType.WELLVIEW);
    }

    @Override
    public boolean establishConnection() throws RepositoryConnectorException {
	WellviewConnectionData connData=(WellviewConnectionData)getConnectionData();
	// Each call parses the whole file again and replaces the held data.
	db=new WellviewFileParser(connData.getFilename()).doParse();
	return db!=null;
    }

    @Override
    public void disconnect() {
	db=null;
	return;
    }

    @Override
    public boolean isConnected() {
	return db!=null;
    }

    public boolean canExportObject(Object sourceObject, Object exportType) {
	MappingEngine engine=getMappingEngine();
	// Without a mapping engine, no object can be exported.
	return engine!=null?engine.canTranslateObject(sourceObject, exportType):false;
    }

    public RepositoryVersion getDataStoreVersion() {
	return version;
    }

    public Collection validateObjectsForExport(Collection sourceObjects, Object exportTarget) {
	MappingEngine engine=getMappingEngine();
	// Without a mapping engine, all source objects are returned unchanged, as if they were valid.
	return engine!=null?engine.validateObjectSet(sourceObjects, exportTarget):sourceObjects;
    }

    public WellviewFileData getFileData() {
	return db;
    }

    @Override
    public void setURL(String connectionURL) throws RepositoryConnectorException {
	// Replaces the connection data with one built from the URI, drops any held data and parses
	// again. The outcome is visible only through isConnected.
	try {
	    URI dbURI=new URI(connectionURL);
	    setConnectionData(new WellviewConnectionData(dbURI));
	    if (isConnected()) {
		disconnect();
	    }
	    establishConnection();
	}
	catch (URISyntaxException x) {
	    throw new RepositoryConnectorException("Invalid URL: "+connectionURL);
	}
	return;
    }

    @Override
    public DataSource getDataSource() {
	return this;
    }

    @Override
    public DataSink getDataSink() {
	return null;
    }

    public Object readFromStore(Map params) throws DataSourceException {
	throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public DefaultMutableTreeNode getObjectFromURL(String url) throws RepositoryConnectorException {
        return null;
    }

    public Collection getMapItemTypes() {
	return null;
    }

    public MapItem createMapItemOfType(MapItemType itemType) throws MapContextException {
	return null;
    }

    public Collection determineObjectsForExport() {
	return null;
    }

    @Override
    public String generateRepositoryID() {
	WellviewConnectionData connData=(WellviewConnectionData)getConnectionData();
	// The ID is the file name's hash code as a string, so the same name always gives the same ID.
	// Without a file name it is "-1".
	return Integer.toString(connData!=null&&connData.getFilename()!=null?connData.getFilename().hashCode():-1);
    }

    public static boolean checkHeader(StringBuffer headerMsg) {
	// Always returns false, whatever the buffer holds.
	return false;
    }
}
