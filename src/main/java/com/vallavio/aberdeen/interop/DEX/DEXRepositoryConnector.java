/*
 * Connects the application to a DEX XML file, or to a URL marked as clipboard, and serves as both
 * its data source and its data sink. establishConnection parses the target into a DEXFileData held
 * in db, and isConnected, getDataStoreVersion and writeToStore all depend on that field being
 * non-null. writeToStore writes the same in-memory db back to the connection's URI. Static tables
 * list the supported DEX item types and map each MapContextType to the item types that a
 * MapItemGroup for it contains. determineHeaderVersion reads only the root element of a header
 * string to obtain its Version attribute.
 */
package com.vallavio.aberdeen.interop.DEX;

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
import com.vallavio.aberdeen.util.HeaderHandler;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DEXRepositoryConnector 
extends RepositoryConnector
implements DataSink, DataSource {

	/**
	 * Parsed contents of the connected file; null means not connected, and disconnect simply drops
	 * it.
	 */
	private DEXFileData db = null;
        /**
         * Shared by every connector instance; it holds eleven types once the static block has run.
         */
        private static Collection itemTypes = new Vector(11);
        private static  HashMap contextTypes;

	static {
        itemTypes.add(MapItemType.DEX_BHA);
        itemTypes.add(MapItemType.DEX_CASING_SCHEME);
        itemTypes.add(MapItemType.DEX_SURVEY);
        itemTypes.add(MapItemType.DEX_PORE_PRESSURE);
        itemTypes.add(MapItemType.DEX_FRACTURE_GRADIENT);
        itemTypes.add(MapItemType.DEX_DETAIL_WELL);
        itemTypes.add(MapItemType.DEX_WELLBORE);

		// The copy is taken after the first seven adds, so the CASING_PROGRAM group gets those
		// seven types but not the four added below.
		Vector casingProgramTypes = new Vector(itemTypes);

        // add the others.
        itemTypes.add(MapItemType.DEX_UNDISTURBED_TEMP);
        itemTypes.add(MapItemType.DEX_WELLPATH_PLANS);
        itemTypes.add(MapItemType.DEX_DRILLING_TARGETS);
        itemTypes.add(MapItemType.DEX_NON_DEF_SURVEYS);

        // Keys are the contexts reported by getMapContextTypes; each value is the collection
        // handed to a new MapItemGroup.
        contextTypes = new HashMap();

		contextTypes.put(MapContextType.CASING_PROGRAM, casingProgramTypes);

		Collection pressureTypes = new Vector(2);
		pressureTypes.add(MapItemType.DEX_PORE_PRESSURE);
		pressureTypes.add(MapItemType.DEX_FRACTURE_GRADIENT);
		contextTypes.put(MapContextType.LOG_PRESSURE, pressureTypes);

		Collection temperatureTypes = new Vector(1);
		temperatureTypes.add(MapItemType.DEX_UNDISTURBED_TEMP);
		contextTypes.put(MapContextType.LOG_TEMPERATURE, temperatureTypes);

		Collection bhaTypes = new Vector(1);
		bhaTypes.add(MapItemType.DEX_BHA);
		contextTypes.put(MapContextType.BHA, bhaTypes);

		Collection wellTypes = new Vector(1);
		wellTypes.add(MapItemType.DEX_DETAIL_WELL);
		contextTypes.put(MapContextType.WELL, wellTypes);

		Collection wellboreTypes = new Vector(1);
		wellboreTypes.add(MapItemType.DEX_WELLBORE);
		contextTypes.put(MapContextType.WELLBORE, wellboreTypes);

		Collection geometryTypes = new Vector(1);
		geometryTypes.add(MapItemType.DEX_CASING_SCHEME);
		contextTypes.put(MapContextType.WELLBORE_GEOMETRY, geometryTypes);

		Collection trajectoryTypes = new Vector(3);
		trajectoryTypes.add(MapItemType.DEX_SURVEY);
		trajectoryTypes.add(MapItemType.DEX_WELLPATH_PLANS);
		trajectoryTypes.add(MapItemType.DEX_NON_DEF_SURVEYS);
		contextTypes.put(MapContextType.WELLBORE_TRAJECTORY, trajectoryTypes);

		Collection targetTypes = new Vector(1);
		targetTypes.add(MapItemType.DEX_DRILLING_TARGETS);
		contextTypes.put(MapContextType.TARGET, targetTypes);

        
        }

	public DEXRepositoryConnector() {
		super();
		DEXConnectionData dms = new DEXConnectionData();
		// The key is this class's name plus ".filename", for example
		// "com.vallavio.aberdeen.interop.DEX.DEXRepositoryConnector.filename"; if it is unset
		// the filename is null.
		String fileString = System.getProperties().getProperty(this.getClass().getName()+".filename");
		dms.setFilename(fileString);
		setConnectionData(dms);
		setRepositoryType(RepositoryType.DEX);
	}

	/**
	 * establishConnection, writeToStore and generateRepositoryID cast the connection data to
	 * DEXConnectionData, so the object passed here must be one.
	 */
	public DEXRepositoryConnector(ConnectionData connection) {
		super();
                setConnectionData(connection);
		setRepositoryType(RepositoryType.DEX);
	}

    @Override
	public boolean establishConnection() throws RepositoryConnectorException {
		DEXConnectionData dm = (DEXConnectionData) getConnectionData();
		try {
			DEXFileData dx = new DEXFileData();

			// The clipboard case always parses its URL, while the file case parses only if the
			// file exists. When neither case applies, db becomes an empty DEXFileData and the
			// connector still reports itself connected.
			if (dm.isClipboard()) {
                URI uri = new URI(dm.getURL());
				dx.parseURI(uri, true);
            }
            else if (dm.isFile()) {
                URI uri = dm.getFileURI();
                File f = new File(uri);
                if (f.exists()) dx.parseURI(uri, true);
            }

			db = dx;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			db = null;
		}
		return db != null;
	}

    @Override
	public void disconnect() {
		db = null;
	}

    @Override
	public boolean isConnected() {
		return db != null;
	}

    public boolean canExportObject(Object o, Object options) {
		MappingEngine mEngine = getMappingEngine();
		if (mEngine != null) {
    		return mEngine.canTranslateObject(o, options);
		}
		return false;
    }

	public Collection determineObjectsForExport() {
		return null;
	}

	/**
	 * Returns the version read from the loaded file, or null when not connected.
	 */
	public RepositoryVersion getDataStoreVersion() {
		if (db != null) {
			return db.getFileVersion();
		}
		return null;
	}

	/**
	 * With no mapping engine the input collection is returned unchanged, meaning no objects are
	 * filtered out.
	 */
	public Collection validateObjectsForExport(Collection objectsForExport, Object options) {
		MappingEngine mEngine = getMappingEngine();
		if (mEngine != null) {
    		return mEngine.validateObjectSet(objectsForExport, options);
		}

		return objectsForExport;
	}

	public DEXFileData getFileData() {
		return db;
	}

	@Override
	public void setURL(String urlString) throws RepositoryConnectorException {
		try {
			URI uri = new URI(urlString);

			// The new connection data replaces the old one before reconnecting. The result of
			// establishConnection is ignored, so only URI syntax errors reach the caller.
			setConnectionData(new DEXConnectionData(uri));

			if (isConnected()) disconnect();

			establishConnection();
		}
		catch (URISyntaxException ex) {
			throw new RepositoryConnectorException("Invalid URL: "+urlString);
		}
	}


    /**
     * Requires a prior successful connection and serializes db to the clipboard URL or to the file
     * URI. Because the method is synchronized, two writes on one connector cannot run at once.
     */
    public synchronized void writeToStore(Collection roots, Map lobCollector) throws DataSinkException {
		if (!isConnected()) {
			throw new DataSinkException("No DataSink connection present");
		}
		try {
			DEXConnectionData dms = (DEXConnectionData) getConnectionData();
			if (dms.isClipboard()) {
				db.formatURI(new URI(dms.getURL()));
			} else {
				db.formatURI(dms.getFileURI());
			}
		} catch (Exception ex) {
			throw new DataSinkException("Failed to store objects", ex);
		}
	}

	
	@Override
	public DataSource getDataSource() {
		return this;
	}

    @Override
    public DataSink getDataSink() {
        return this;
    }


    @Override
    public DefaultMutableTreeNode getObjectFromURL(String urlString) throws RepositoryConnectorException {
        return null;
    }

	public Collection getMapItemTypes() {
		return itemTypes;
	}

	
	public Collection getMapContextTypes() {
		return contextTypes.keySet();
	}

	
	public MapItemGroup createMapItemGroupForMapContextType(
			MapContextType type) throws MapContextException {
		// An unknown context has no entry here, which gives null and then the exception below.
		Collection types = (Collection)contextTypes.get(type);
		if (types == null) {
			throw new MapContextException(type+" unsupported!");
		}
		return new MapItemGroup(this, types);
	}

	
	public MapItem createMapItemOfType(MapItemType type)
			throws MapContextException {
		// The lookup uses equals over the shared itemTypes collection, so only the eleven listed
		// DEX types are accepted.
		if (itemTypes.contains(type)) {
			return new DEXMapItem(type, getDataSource());
		} else {
			throw new MapContextException(type+" unsupported!");
		}
	}


    public Object readFromStore(Map objectsToRead) throws DataSourceException {
        return null;
    }

	
	@Override
	public String generateRepositoryID() {
		
		DEXConnectionData cd = (DEXConnectionData)getConnectionData();
		// The ID is the hash of the filename as a decimal string. Without connection data or a
		// filename it is "-1".
		int code = -1;
		if (cd != null && cd.getFilename() != null) {
			code = cd.getFilename().hashCode();
		}
		return Integer.toString(code);
	}

	public static boolean checkHeader(String header) {
		return determineHeaderVersion(header) != null;
	}

	/**
	 * Returns the Version of a DEX root element, or whatever match the handler holds when parsing
	 * stops. The handler aborts on the first element, the exception is swallowed, and the match
	 * read afterwards is the result. Input that is not well-formed before the root sets no match.
	 */
	public static RepositoryVersion determineHeaderVersion(String header) {
		HeaderHandler handler = null;

		try {
			SAXParserFactory factory;
			SAXParser parser;
			factory = SAXParserFactory.newInstance();
			// keep the parser from resolving external entities and DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser();

			handler = new HeaderHandler() {
				public void startElement(
						String uri, 
						String localName, 
						String qName, 
						Attributes attributes) throws SAXException 
				{
					if (extractElementTagName(
						uri, localName, qName).equalsIgnoreCase("DEX")) {
	
						if (attributes != null) {
	
							int nAttrs = attributes.getLength();
	
							for (int i = 0; i < nAttrs; i++) {
								String attrName = attributes.getQName(i);
								String attrValue = attributes.getValue(i);

								// The attribute name is compared case-sensitively, while the tag
								// name above is compared ignoring case.
								if (attrName.equals("Version")) {
									match = new RepositoryVersion(attrValue);
									break;
								}
							}
						}
					}

					// Thrown for the first element whether or not it is DEX, so only the root
					// element is ever examined.
					throw new SAXException("Finished processing");
				}
			};
			
			parser.parse(new InputSource(new StringReader(header)), handler);
		}
		catch (Exception ex) {}

		if (handler != null) {
			return (RepositoryVersion)handler.getMatch();
		}
		else {
			return null;
		}
	}
}
