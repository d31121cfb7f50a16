/*
 * Connects the application to a Well Data Server through a WDSRepository, which the constructor
 * sets to a WDSPns3Repository, and acts as both data source and data sink. writeToStore checks
 * every item and sorts it by type before anything is written, then hands each group to the
 * repository in a fixed order: wells, sets, logs, comments, then constants. establishConnection
 * connects the repository and builds a WDSTreeModel the first time. getObjectFromURL needs that
 * tree model, so a connection (or setTreeModel) must come first. Two static tables state which map
 * item types and map context types the connector supports.
 */
package com.vallavio.aberdeen.interop.wds;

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
import com.vallavio.aberdeen.interop.context.MapItemContextGroup;
import com.vallavio.aberdeen.interop.context.MapItemGroup;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.wds.pns.PnsRepository;
import com.vallavio.aberdeen.interop.wds.pns.PnsServerInfo;
import com.vallavio.aberdeen.interop.wds.pns.PnsStudy;
import com.vallavio.aberdeen.interop.wds.selector.WDSTreeModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * This class is responsible for the connection to the Well Data Server
 */
public class WDSConnector extends RepositoryConnector implements DataSink,
		DataSource {

	/**
	 * Every repository call in this class goes through getRepository(), so a subclass or caller
	 * can swap the backend with setRepository.
	 */
	private WDSRepository repository = null;
	/**
	 * Node class resolved from the constructor's class name; it falls back to
	 * DefaultMutableTreeNode when the name cannot be found.
	 */
	private Class<?> treeNodeClass = null;
	private String defaultDescription = "Well Data Server";
	private DefaultTreeModel model = null;
	/**
	 * Static, so all connectors share it. It holds the six WDS item types that createMapItemOfType
	 * accepts and getMapItemTypes returns.
	 */
	private static Collection<MapItemType> itemTypes = new Vector<MapItemType>(
			6);
	/**
	 * Maps each supported map context to the item types allowed in it;
	 * createMapItemGroupForMapContextType rejects any context that is not a key.
	 */
	private static HashMap<MapContextType, Collection<MapItemType>> contextTypes;

	static {
		itemTypes.add(MapItemType.WDS_COMMENT);
		itemTypes.add(MapItemType.WDS_CONSTANT);
		itemTypes.add(MapItemType.WDS_LOG);
		itemTypes.add(MapItemType.WDS_PROJECT);
		itemTypes.add(MapItemType.WDS_SET);
		itemTypes.add(MapItemType.WDS_WELL);

		contextTypes = new HashMap<MapContextType, Collection<MapItemType>>();
		Vector<MapItemType> wellTypes = new Vector<MapItemType>(1);
		wellTypes.add(MapItemType.WDS_WELL);

		// WELL and WELLBORE share the same list object, as do the three log contexts below, so
		// changing one list changes what every context that holds it allows.
		contextTypes.put(MapContextType.WELL, wellTypes);
		contextTypes.put(MapContextType.WELLBORE, wellTypes);

		Vector<MapItemType> logTypeSet = new Vector<MapItemType>(1);
		logTypeSet.add(MapItemType.WDS_SET);

		contextTypes.put(MapContextType.LOG_SURVEY, logTypeSet);
		contextTypes.put(MapContextType.LOG_PRESSURE, logTypeSet);
		contextTypes.put(MapContextType.LOG_TEMPERATURE, logTypeSet);
	}

	/**
	 * Passes null connection data; the cast in the main constructor lets null through.
	 */
	public WDSConnector() {
		this((ConnectionData) null, DefaultMutableTreeNode.class.getName());
		setRepositoryType(RepositoryType.WDS);
	}

	/**
	 * Constructor
	 * 
	 * @param connectionData
	 */
	public WDSConnector(ConnectionData connectionData) {
		this(connectionData, DefaultMutableTreeNode.class.getName());
		setRepositoryType(RepositoryType.WDS);
	}

	/**
	 * Constructor
	 * 
	 * @param connectionData
	 */
	public WDSConnector(ConnectionData connectionData, String className) {
		// A ConnectionData that is not a WDSConnectionData fails here with ClassCastException.
		setConnectionData((WDSConnectionData) connectionData); // Incoming data will be WDSConnectionData
		setRepository(new WDSPns3Repository(this));

		try {
			// Only ClassNotFoundException triggers the fallback; the class found is not checked to
			// be a tree node type.
			treeNodeClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			System.out
					.println("WDSConnector:: Can't Find "
							+ className
							+ " Defaulting to DefaultMutableTreeNode!!!");
			treeNodeClass = DefaultMutableTreeNode.class;
		}

		setDescription(defaultDescription);
		setRepositoryType(RepositoryType.WDS);
	}

	// ===========================================================================================
	// DataSource Interface Implementation
	// ===========================================================================================
	public Collection determineObjectsForExport() {
		return null;
	}

	// ================================================================================================
	// DataSink Interface Implementation
	// ================================================================================================

	public boolean canExportObject(Object o, Object p) {

		// Casts without a check, so a non-WDSDataItem throws ClassCastException; p is ignored.
		// Only LOG, SET and WELL items return true, while COMMENT, CONSTANT, PROJECT, ROOT and
		// UNKNOWN return false.
		WDSDataItem item = (WDSDataItem) o;
		if (item.getDataType() == WDSDataItem.LOG
				|| item.getDataType() == WDSDataItem.SET
				|| item.getDataType() == WDSDataItem.WELL) {
			return true;
		}
		return false;
	}

	public Object readFromStore(Map criteria) throws DataSourceException {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * This method writes objects to the WDS
	 * 
	 * @param objectsToExport
	 *            - Collection of WDSDataItem Objects to be exported
	 */
	public synchronized void writeToStore(Collection objectsToExport, Map options)
			throws DataSinkException {

		// A null or empty collection is rejected with IllegalArgumentException, not
		// DataSinkException.
		if (objectsToExport == null || objectsToExport.size() == 0) {
			throw new IllegalArgumentException(
					"No objects to write to repository !");
		}

		Iterator objectIter = objectsToExport.iterator();

		WDSDataItem item;
		ArrayList wells = new ArrayList();
		ArrayList sets = new ArrayList();
		ArrayList constants = new ArrayList();
		ArrayList comments = new ArrayList();
		ArrayList logs = new ArrayList();

		while (objectIter.hasNext()) {
			Object obj = objectIter.next();
			// A wrong object aborts the whole call before any store runs, because writing happens
			// only after this loop.
			if (!(obj instanceof WDSDataItem)) {
				throw new DataSinkException(
						"Trying to store objects not of type WDSDataItem !!");
			}
			item = (WDSDataItem) obj;
			try {
				// setProject is called for every item, and it is called before the item's type is
				// checked.
				getRepository().setProject(item);
			} catch (UnreadableStudyException usex) {
				throw new DataSinkException(
						"Could not read from study. Ensure username is correct.",
						usex);

			} catch (WDSRepositoryException wrex) {
				throw new DataSinkException(
						"writeObjectsToRepository() - Could not set project: "
								+ item.getProjName() + " on host "
								+ item.getHostName());
			}
			// PROJECT, ROOT and UNKNOWN items reach the default branch and abort the call.
			switch (item.getDataType()) {
			case WDSDataItem.COMMENT:
				// Bundling the items of the same type to be stored as a set
				// later
				comments.add(item);
				break;
			case WDSDataItem.CONSTANT:
				constants.add(item);
				break;
			case WDSDataItem.LOG:
				logs.add(item);
				break;
			case WDSDataItem.SET:
				sets.add(item);
				break;
			case WDSDataItem.WELL:
				wells.add(item);
				break;
			default:
				throw new DataSinkException("Unknown WDSDataItem object type !!");
			}
		}

		// The groups are written in this order. A failure stops the later groups, and groups
		// already written are not undone here.
		try {
			if (wells.size() > 0) {
				storeWells(wells);
			}
			if (sets.size() > 0) {
				storeSets(sets);
			}
			if (logs.size() > 0) {
				storeLogs(logs);
			}
			if (comments.size() > 0) {
				storeComments(comments);
			}
			if (constants.size() > 0) {
				storeConstants(constants);
			}
		} catch (Exception e) {

			// Any failure, including a DataSinkException from a helper, is wrapped again. Its
			// message is used, or "No further information" when it has none.
			throw new DataSinkException("Failed to Store Data to Repository:\n"
					+ (e.getMessage() != null ? e.getMessage()
							: "No further information"), e);
		}

		wells = null;
		sets = null;
		constants = null;
		comments = null;
		logs = null;
	}

	/**
	 * Each store helper passes a whole list to the matching repository call and turns
	 * WDSRepositoryException into DataSinkException.
	 */
	private void storeComments(ArrayList<WDSDataItem> comments) throws DataSinkException {
		try {
			getRepository().storeComments(comments);
		} catch (WDSRepositoryException ex) {
			throw new DataSinkException(
					"storeComments() failed after WDSRepositoryException thrown");
		}
	}

	private void storeConstants(ArrayList<WDSDataItem> constants) throws DataSinkException {
		try {
			getRepository().storeConstants(constants);
		} catch (WDSRepositoryException ex) {
			ex.printStackTrace();
			throw new DataSinkException(
					"storeConstants() failed after WDSRepositoryException thrown",
					ex);
		}

	}

	private void storeLogs(ArrayList<WDSDataItem> logs) throws DataSinkException {
		try {
			getRepository().storeLogs(logs);
		} catch (WDSRepositoryException wrex) {
			// The repository's message becomes the DataSinkException message, with a fixed
			// fallback when it is null.
			throw new DataSinkException(wrex.getMessage() != null ? wrex
					.getMessage() : "Unknown error attempting to store logs");
		}
	}

	private void storeSets(ArrayList<WDSDataItem> sets) throws DataSinkException {
		try {
			getRepository().storeSets(sets);
		} catch (WDSRepositoryException e) {
			throw new DataSinkException(
					"storeSets() failed after WDSRepositoryException thrown", e);
		}

	}

	private void storeWells(ArrayList<WDSDataItem> wells) throws DataSinkException {
		try {
			getRepository().storeWells(wells);
		} catch (WDSRepositoryException e) {
			e.printStackTrace();
			throw new DataSinkException(
					"storeWells() failed after WDSRepositoryException thrown");
		}

	}

	/**
	 * Returns null when no repository has been set; the local variable shadows the field.
	 */
	public RepositoryVersion getDataStoreVersion() {
		WDSRepository repository = getRepository();
		if (repository != null) {
			return repository.getVersion();
		}

		return null;
	}

	@Override
	public boolean establishConnection() throws RepositoryConnectorException {
		// Populate the tree model on first connection
		try {
			// Connects first. The tree model is built only once and is kept across later
			// reconnects, and any exception is rethrown as RepositoryConnectorException.
			getRepository().connect();
			if (getTreeModel() == null) {
				setTreeModel(new WDSTreeModel(this));
			}
		} catch (Exception e) {

			throw new RepositoryConnectorException(e.getMessage(), e);

		}

		// Reports the repository's own connection state after connecting, which may still be
		// false.
		return getRepository().isConnected();
	}

	@Override
	public void disconnect() {

		getRepository().disconnect();
	}

	public Collection validateObjectsForExport(Collection objectsToExport,
			Object param) {
		Collection validObjects = null;
		// Null or empty input throws; with no mapping engine the result is null rather than a
		// collection.
		if (objectsToExport != null && objectsToExport.size() != 0) {
			MappingEngine me = getMappingEngine();
			if (me != null) {
				validObjects = me.validateObjectSet(objectsToExport, param);
			}
		} else {
			throw new IllegalArgumentException("No collection provided for validation!!!");
		}

		return validObjects;

	}

	@Override
	public boolean isConnected() {
		return getRepository().isConnected();
	}

	@Override
	public void setURL(String url) throws RepositoryConnectorException {

		try {
			URI conUri = new URI(url);
			ConnectionData newConnData = null;

			// First URL: stores the new connection data, drops any live connection and connects
			// again.
			if (getConnectionData() == null) {
				newConnData = new WDSConnectionData(conUri);

				setConnectionData(newConnData);
				if (isConnected()) {
					disconnect(); // Kill the current connection
				}
				establishConnection();

			} else {
				getConnectionData();
				// When connection data already exists, it is only replaced and named "study@host",
				// for example study "alpha" on host "srv1" gives "alpha@srv1". No reconnect
				// happens in this branch.
				newConnData = new WDSConnectionData(conUri);
				String studyStr = newConnData.getID().get("study");
				String hostStr = newConnData.getHostName();
				newConnData.setConnectionName(studyStr + "@" + hostStr);

				setConnectionData(newConnData);

			}

		} catch (URISyntaxException urie) {

			// A URL that does not parse as a URI is reported with the URL text.
			throw new RepositoryConnectorException("Invalid url: " + url);

		}
	}

	/**
	 * Gets data repository.
	 * 
	 * @return WDSRepository
	 */
	public WDSRepository getRepository() {
		return repository;
	}

	/**
	 * Sets data repository
	 * 
	 * @param aRepository
	 *            ;WDSRepository
	 */
	public void setRepository(WDSRepository aRepository) {
		repository = aRepository;
	}

	/**
	 * Lists the running GLDBWell servers controlled by the project's host.
	 */
	public Vector<WDSDataItem> getRunningServerList(WDSDataItem project) {
		// Stays empty when the repository is not a WDSPns3Repository or no server list comes back.
		Vector<WDSDataItem> ret = new Vector<WDSDataItem>();
		if (getRepository() instanceof WDSPns3Repository) {
			// Casts to PnsRepository, so this depends on WDSPns3Repository being one.
			PnsRepository rep = (PnsRepository) getRepository();
			PnsStudy pns = new PnsStudy();
			pns.setName(project.getProjName());
			pns.setControlHost(project.getHostName());
			Collection<PnsServerInfo> servers = rep.getActiveServerList(pns);
			if (servers != null) {
				for (Iterator iter = servers.iterator(); iter.hasNext();) {
					PnsServerInfo info = (PnsServerInfo) iter.next();
					// Keeps only servers whose data model is "GLDBWell" and whose control host
					// matches the project's host, ignoring case.
					if (info.getDataModelName().equals("GLDBWell")) {

						if (info.getControlHost().equalsIgnoreCase(
								project.getHostName())) {
							// Each match becomes a "project" item. The server name is its project
							// name and the registered host is its host name; well, set and name
							// are empty and it has no parent.
							WDSDataItem dataItem = new WDSDataItem("project",
									info.getName(), info.getRegisteredHost(),
									"", "", "", null);
							dataItem.setUsername(info.getUserId());
							dataItem.setDisplayHost(info.getDisplayHost());

							ret.add(dataItem);
						}

					}
				}
			}

		}
		return ret;
	}

	/**
	 * For use by SubClasses. The class passed should extend TreeNode.
	 * 
	 * @param treeNodeClass
	 */
	public void setTreeNodeClass(Class<?> treeNodeClass) {
		this.treeNodeClass = treeNodeClass;
	}

	public Class<?> getTreeNodeClass() {
		return this.treeNodeClass;
	}

	@Override
	public DataSource getDataSource() {
		
		// The same object serves as both data source and data sink.
		return (DataSource) this;
	}

	@Override
	public DataSink getDataSink() {
		return (DataSink) this;
	}

	public void setTreeModel(DefaultTreeModel model) {
		this.model = model;
	}

	public DefaultTreeModel getTreeModel() {
		return model;
	}

	@Override
	public DefaultMutableTreeNode getObjectFromURL(String objectURI) throws RepositoryConnectorException {
		DefaultMutableTreeNode ret = null;
		// A null URI and a missing tree model are both rejected before the lookup.
		if (objectURI == null) {
			throw new RepositoryConnectorException("No URI provided to obtain object from.");
		}
		if (getTreeModel() == null) {
			throw new RepositoryConnectorException("This connector has no tree model.");
		}
		try {
			// A tree model that is not a WDSTreeModel fails the cast inside the try and is
			// reported as RepositoryConnectorException.
			ret = (DefaultMutableTreeNode )((WDSTreeModel)getTreeModel()).getObjectFromURI(objectURI);
		} catch (Exception e) {
			throw new RepositoryConnectorException("Could not obtain object from URI: " + e.getMessage());
		}
		return ret;
	}

	public Collection<MapContextType> getMapContextTypes() {
		// Returns the static map's live key set: WELL, WELLBORE and the three log contexts.
		return contextTypes.keySet();
	}

	public MapItemGroup createMapItemGroupForMapContextType(MapContextType contextType) throws MapContextException {
		// This local shadows the static itemTypes and holds only the types allowed in the given
		// context.
		Collection<MapItemType> itemTypes = contextTypes.get(contextType);
		if (itemTypes == null) {
			throw new MapContextException(contextType + " unsupported!");
		}
		
		return new MapItemContextGroup(this, itemTypes, contextType);
	}

	public Collection<MapItemType> getMapItemTypes() {
		return itemTypes;
	}

	public MapItem createMapItemOfType(MapItemType itemType) throws MapContextException {
		// Only the six static item types are accepted; each new item is tied to this connector as
		// its data source.
		if (itemTypes.contains(itemType)) {
			return new WDSMapItem(itemType, getDataSource());
		} else {
			throw new MapContextException(itemType + " unsupported!");
		}
	}

	@Override
	public String generateRepositoryID() {
		// Uses the connection name, which setURL sets to "study@host" when it replaces existing
		// data.
		return ((WDSConnectionData)getConnectionData()).getConnectionName();
	}
}
