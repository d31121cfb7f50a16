/*
 * Connects the interop framework to a single LAS file and serves as both its data source and its
 * data sink. setURL builds LasConnectionData from a URI, drops any earlier connection and calls
 * establishConnection. establishConnection opens a LasParser on the filename and records the
 * parser's version. A non-null parser is the connected state, and disconnect clears it. The static
 * tables offer LAS_LOG as the only map item type and map the LOG context type to it; the create
 * methods reject anything else with MapContextException. Export checks defer to the mapping engine
 * when one is set.
 */
package com.vallavio.aberdeen.interop.las;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.DataSink;
import com.vallavio.aberdeen.interop.DataSinkException;
import com.vallavio.aberdeen.interop.DataSource;
import com.vallavio.aberdeen.interop.DataSourceException;
import com.vallavio.aberdeen.interop.MappingEngine;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryConnectorException;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.RepositoryVersion;
import com.vallavio.aberdeen.interop.context.MapContextException;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItem;
import com.vallavio.aberdeen.interop.context.MapItemGroup;
import com.vallavio.aberdeen.interop.context.MapItemType;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public final class LasRepositoryConnector
	extends RepositoryConnector
	implements DataSink, DataSource
{
	/**
	 * Non-null exactly while connected; isConnected and getParser both read this field.
	 */
	private LasParser parser;
	/**
	 * Set from the parser on each successful connect and cleared by disconnect.
	 */
	private RepositoryVersion version;
	
	/**
	 * Shared by every instance and returned as is by getMapItemTypes.
	 */
	private static Collection itemTypes;
	/**
	 * Maps each context type to a collection of item types; getMapContextTypes returns its key
	 * set.
	 */
	private static HashMap contextTypes;
	
	static
	{
		itemTypes = new Vector(1);
		itemTypes.add(MapItemType.LAS_LOG);
		
		contextTypes = new HashMap();
        final Vector objectTypeLasLog = new Vector(1);
        objectTypeLasLog.add(MapItemType.LAS_LOG);
		contextTypes.put(MapContextType.LOG, objectTypeLasLog);
	}

	public LasRepositoryConnector()
	{
		super();
		this.setRepositoryType(RepositoryType.LAS);
	}

	public LasRepositoryConnector(final ConnectionData cd)
	{
		super(cd);
		this.setRepositoryType(RepositoryType.LAS);
	}
	
	public final String generateRepositoryID()
	{
		final LasConnectionData cd = (LasConnectionData)this.getConnectionData();
		// The ID is the decimal hash code of the filename, or -1 when there is no connection data
		// or filename. Two connectors on the same filename therefore get the same ID.
		return Integer.toString(
				cd != null && cd.getFilename() != null ?
						cd.getFilename().hashCode() : -1);
	}
	
	final public DataSink getDataSink()
	{
		return this;
	}

	final public DataSource getDataSource()
	{
		return this;
	}

	public DefaultMutableTreeNode getObjectFromURL(String url)
			throws RepositoryConnectorException
	{
		// Not supported yet.
		return null;
	} 
	
	public final void setURL(String url)
			throws RepositoryConnectorException
	{
		try
		{
			// The connection data is replaced first, then the old parser is dropped so that
			// establishConnection opens the new file.
			URI uri = new URI(url);
			this.setConnectionData(new LasConnectionData(uri));
			if(this.isConnected())
				this.disconnect();
			this.establishConnection();
		}
		catch(URISyntaxException e)
		{
			// Only URI syntax errors raise an exception here. A file that cannot be opened leaves
			// the connector disconnected instead.
			throw new RepositoryConnectorException("Invalid URL: " + url);
		}
	}

	final public boolean establishConnection() throws RepositoryConnectorException
	{
		final LasConnectionData cd = (LasConnectionData)this.getConnectionData();
		
		try
		{
			// An IOException from opening the file or reading its version leaves the parser null,
			// and the method then returns false.
			parser = new LasParser(cd.getFilename());
			version = new RepositoryVersion(Integer.toString(parser.getVersion()));
		}
		catch(IOException e)
		{
			e.printStackTrace();
			parser = null;
		}
		
		return parser != null;
	}

	final public boolean isConnected()
	{
		return parser != null;
	}

	final public void disconnect()
	{
		parser = null;
		version = null;
	}

	final public boolean canExportObject(
			final Object object, final Object targetDataSetID)
	{
		final MappingEngine mappingEngine = this.getMappingEngine();
		// With no mapping engine set, nothing is exportable.
		if(mappingEngine != null)
			return mappingEngine.canTranslateObject(object, targetDataSetID);

		return false;
	}

	final public Collection determineObjectsForExport()
	{
		//TODO: Not yet implemented
		return null;
	}

	final public Object readFromStore(final Map parameters)
		throws DataSourceException
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}

	final public Collection validateObjectsForExport(
			final Collection objects, final Object targetDataSetID)
	{
		final MappingEngine mappingEngine = this.getMappingEngine();
		// With no mapping engine set, the input collection is returned unchanged as the valid set.
		if(mappingEngine != null)
			return mappingEngine.validateObjectSet(objects, targetDataSetID);
		
		return objects;
	}

	final public MapItem createMapItemOfType(final MapItemType itemType)
        throws MapContextException
	{
		// Only LAS_LOG passes this check; the new item is bound to this connector as its data
		// source.
		if(itemTypes.contains(itemType))
			return new LasMapItem(itemType, this.getDataSource());
        
        throw new MapContextException(itemType + " unsupported!");
	}

	final public RepositoryVersion getDataStoreVersion()
	{
		return version;
	}

	final public Collection getMapItemTypes()
	{
		return itemTypes;
	}
	
	public final LasParser getParser() 
	{
		return parser;
	}

	public MapItemGroup createMapItemGroupForMapContextType(
        final MapContextType contextType) throws MapContextException
	{
        // The group receives the shared item-type collection for the context, which here exists
        // only for LOG.
        final Collection c = (Collection)contextTypes.get(contextType);
        if(c == null)
            throw new MapContextException(contextType + " unsupported!");

		return new MapItemGroup(this, c);
	}

	public Collection getMapContextTypes()
	{
		return contextTypes.keySet();
	}
    
    //XXX: Unsupported
    public void writeToStore(final Collection data, final Map parameters) 
        throws DataSinkException
    {
        throw new DataSinkException("Not implemented");
    }
}
