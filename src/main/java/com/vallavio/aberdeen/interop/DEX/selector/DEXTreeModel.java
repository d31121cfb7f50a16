package com.vallavio.aberdeen.interop.DEX.selector;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.DEX.DEXConnectionData;
import com.vallavio.aberdeen.interop.DEX.DEXFileData;
import com.vallavio.aberdeen.interop.DEX.DEXRepositoryConnector;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.context.MapContextType;
import com.vallavio.aberdeen.interop.context.MapItemType;
import com.vallavio.aberdeen.interop.model.FieldDescription;
import com.vallavio.aberdeen.interop.model.InteropSourceObject;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.selector.ModelCellMetaData;
import com.vallavio.aberdeen.interop.model.selector.ModelTreeCell;
import com.vallavio.aberdeen.interop.model.selector.ModelTreeModel;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DEXTreeModel extends ModelTreeModel {
	private static final long serialVersionUID = 3546359522294970164L;
	/**
	 * These prefixes keep row and field metadata apart from table metadata, which is keyed by the
	 * ObjectDescription itself. Registration and lookup must build each key the same way: prefix
	 * plus the description's string.
	 */
	private final static String ROW_KEY = "@ROW@:";
	private final static String FIELD_KEY = "@FIELD@";
	/**
	 * Maps a business object name to "TABLE.ATTRIBUTE". Rows of that table become import sources,
	 * named by that attribute. Values without exactly one dot are skipped.
	 */
	private final static HashMap importDescriptors = new HashMap();
	
	static {
		importDescriptors.put(MapItemType.DEX_SURVEY.getName(), "SURVEY.NAME");
		importDescriptors.put(MapItemType.DEX_NON_DEF_SURVEYS.getName(), "SURVEY.NAME");
		importDescriptors.put(MapItemType.DEX_WELLPATH_PLANS.getName(), "PLAN.NAME");
		importDescriptors.put(MapItemType.DEX_WELLBORE.getName(), "WELLBORE.WELLBORE-NAME");
		importDescriptors.put(MapItemType.DEX_DETAIL_WELL.getName(), "DETAILS.COMMON-WELL-NAME");
		importDescriptors.put(MapItemType.DEX_GENERAL_WELL.getName(), "GENERAL.WELL-DESCRIPTION");
	}
	
	public DEXTreeModel(TreeNode root, RepositoryConnector repository) {
		super(root, repository);
	}
	
	/**
	 * initialise connection to the dex file specified by dfsUri and return a model for it, set up as a source
	 */
	public static InteropTreeModel initialise(String dfsUri) throws Exception {
		return initialise(dfsUri, true);
	}

	/**
	 * initialise connection to the dex file specified by dfsUri and return a model for it. The model can be a source
	 * (import-from) or a sink (export to) as specified by isSource
	 */
	public static InteropTreeModel initialise(String dfsUri, boolean isSource) throws Exception {
		// Any failure is printed to stderr and gives null, not an exception. Null is also returned
		// when the connection cannot be established.
		DEXTreeModel model = null;
		try {
			// initialise dex connection
			DEXConnectionData connectionData = new DEXConnectionData(new URI(dfsUri));
			DEXRepositoryConnector connector = new DEXRepositoryConnector(connectionData);
			if (isSource) {
				connector.setConnectorAsSource();
			} else {
				connector.setConnectorAsSink();
			}
			
			// connect if not connected
			if (!connector.isConnected()) {
				connector.establishConnection();
			}
		
			// create model if connection is established
			if (connector.isConnected()) {
				model = new DEXTreeModel(null, connector);
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
		return model;
	}

	protected void setupMetadata() {			
		//dummy root object
		addCellMetaData("@ROOT@", new RootCellMetaData(null, null, null, false));

		// top level business objects
		DEXFileData fileData = ((DEXRepositoryConnector)getRepositoryConnector()).getFileData();
		if (fileData != null) {
			for (Iterator<ObjectDescription> it = fileData.getObjectDescriptionIterator(); it.hasNext();) {
				ObjectDescription objectDescription = it.next();
				addCellMetaData(objectDescription, new BusinessObjectCellMetaData(objectDescription,  null, null, false));
				addTables(objectDescription.getChildIterator());
			}
		}
	}
	
	/**
	 * Registers three kinds of entry, recursively for every nested table: the table, its rows
	 * (ROW_KEY), and one leaf entry per field (FIELD_KEY) labelled by the field name.
	 */
	private void addTables(Iterator<ObjectDescription> it) {
		for (;it.hasNext();) {
			ObjectDescription objectDescription = it.next();
			addCellMetaData(objectDescription, new TableCellMetaData(objectDescription,  null, null, false));
			addCellMetaData(ROW_KEY + objectDescription, new TableRowCellMetaData(objectDescription,  null, null, false));
			
			// add in field data for each row
			FieldDescription fieldDescription;
			for (Iterator<FieldDescription> it1 = objectDescription.getFieldDescriptionIterator(); it1.hasNext();) {
				fieldDescription = it1.next();
				addCellMetaData(FIELD_KEY + fieldDescription,  new FieldCellMetaData(objectDescription, null, fieldDescription.getName(), true));
			}
			
			// process any child tables
			addTables(objectDescription.getChildIterator());
		}
	}

	/**
	 * Return the <code>cell</code> of the locator cell specified by <code>interopUri</code>
	 */
	public Object getObjectFromURI(String interopUri) throws Exception {
		Map uriId = null;
		try {
			// The ID map names the business object under "BO". Every other key is a table name
			// mapped to a decimal row index. Any failure here is rethrown without its cause.
			DEXConnectionData connectionData = new DEXConnectionData(new URI(interopUri));
			// An existing repository is kept as is, even when interopUri names another file. In
			// that case only the ID part of the URI is used.
			if (repository == null) {
				repository = new DEXRepositoryConnector(connectionData);
			}
			if (!repository.isConnected()) {
				repository.establishConnection();
			}
			uriId = connectionData.getID();
			if (uriId == null) {
				return null;
			}
			
			// make copy of map as we might want to change it
			uriId = new HashMap(uriId);
		} catch (Exception e) {
			throw new Exception("Cannot create connection data from provided URI: " + interopUri);
		}
		
		ModelTreeCell root = (ModelTreeCell) getRoot();
		
		// find business object cell to be selected from uri bo
		ModelTreeCell result = root;
		// Without a "BO" key the root is returned.
		String bo = (String)uriId.get("BO");
		if (bo != null) {
			// find business object cell
			result = null;
			Collection children = getChildrenOfNode(root);
			for (Iterator it = children.iterator(); it.hasNext();) {
				ModelTreeCell child = (ModelTreeCell) it.next();
				Object uo = child.getUserObject();
				if ((uo instanceof ObjectInstance) && ((ObjectInstance)uo).getObjectDescription().getName().equals(bo)) {
					result = child;
					break;
				}
			}
			uriId.remove("BO");

			// if business object node found and we have ID's, then look for rows in tables
			while (result != null && uriId.size() > 0) {
				// populate child tables of this node
				children = getChildrenOfNode(result);
				
				// search tables looking for rows to match row id
				ModelTreeCell found = null;
				for (Iterator it = children.iterator(); it.hasNext();) {
					ModelTreeCell child = (ModelTreeCell) it.next();
					ModelCellMetaData cellMetaData = child.getModelCellMetaData();
					if (!(cellMetaData instanceof TableCellMetaData)) {
						continue;
					}
					String label = cellMetaData.getObjectDescription().getName();
					String nextTableRowIndex = (String)uriId.get(label);
					if (nextTableRowIndex == null) {
						continue;
					}
		
					// found table that we want a row in, so populate table and search for row
					int ix = Integer.parseInt(nextTableRowIndex);
					Collection rows = getChildrenOfNode(child);
					for (Iterator it1= rows.iterator(); it1.hasNext();) {
						// Table children are expected to be DEXTreeCell rows built by
						// TableCellMetaData.expand.
						DEXTreeCell row = (DEXTreeCell) it1.next();
						cellMetaData = row.getModelCellMetaData();
						if (!(cellMetaData instanceof TableRowCellMetaData)) {
							continue;
						}
						
						if (row.getIndex() == ix) {
							// found row
							found = row;
							uriId.remove(label);
							break;
						}
					}
					if (found != null) {
						break;
					}
				}
	
				// if no table holds the row we want, then we will never be able to find the row to use
				result = found;
			}
		}
		
		// notify that the tree structure has changed
		nodeStructureChanged(root);

		// return selector node if possible
		return (result != null) ? result : root;
	}
	
	/**
	 * Return collection of objects that are valid import sources of the type specified by <code>type</code>, that belong to the <code>node</code>. Valid import types
	 * are from <code>MapContextType</code>  
	 */
	public Collection<InteropSourceObject> getObjectsForImport(TreeNode node, MapContextType[] types) throws Exception {
		// convert to set so we don't get dups
		TreeSet<InteropSourceObject> result = new TreeSet<InteropSourceObject>();

		for (int i = 0; i < types.length; i++) {
			addImportObjectsOfType(types[i], result);
		}

		// An empty result is returned as null, so callers must check for null.
		if (result.size() == 0) {
			result = null;
		}
		return result;
	}


	/**
	 * For example, DEX_WELLBORE maps to "WELLBORE.WELLBORE-NAME", so the rows under the child
	 * labelled WELLBORE are offered, each named "<bo name> - <WELLBORE-NAME value>", or by the
	 * row's label when that value is null. Business objects without an entry are offered whole.
	 */
	private void addImportObjectsOfType(MapContextType type, TreeSet<InteropSourceObject> result) throws Exception {
		Object root = getRoot();
		if (root == null) {
			return;
		}
		Collection rootChildren = getChildrenOfNode(root);
		if (rootChildren == null || rootChildren.size() <= 0){
			return;
		}

		// iterate over all business objects
		for (Iterator it = rootChildren.iterator(); it.hasNext();) {
			DefaultMutableTreeNode boNode = (DefaultMutableTreeNode) it.next();
			if (!isNodeOfType(boNode, type)) {
				continue;
			}

			ObjectInstance boObject = ((ObjectInstance)boNode.getUserObject());
			if (boObject == null) {
				continue;
			}

			// what table do we need to find?
			ObjectDescription toc = boObject.getObjectDescription();
			String locator = (String)importDescriptors.get(toc.getName());

			// is there no filter to parse through?
			if (locator == null) {
				result.add(new InteropSourceObject(boNode, toc.getName(), type));
				continue;
			}

			// parse out filter descriptor
			String tokens[] = locator.split("\\.");
			if (tokens.length != 2) {
				continue;
			}

			// populate bo node
			Collection boChildren = getChildrenOfNode(boNode);
			if (boChildren == null || boChildren.size() == 0) {
				continue;
			}

			// iterate over bo children looking for the tables we need
			for (Iterator itBO = boChildren.iterator(); itBO.hasNext();) {
				DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode) itBO.next();
				ObjectInstance table = (ObjectInstance)tableNode.getUserObject();
				if (table == null) {
					continue;
				}
				// Only the child whose label equals the table part, tokens[0], is read.
				if (!tableNode.toString().equals(tokens[0])) {
					continue;
				}

				// populate table node
				Collection tableChildren = getChildrenOfNode(tableNode);
				if (tableChildren == null || tableChildren.size() == 0) {
					continue;
				}

				// add row to collection
				for (Iterator itTable = tableChildren.iterator(); itTable.hasNext();) {
					DefaultMutableTreeNode rowNode = (DefaultMutableTreeNode) itTable.next();
					ObjectInstance row = (ObjectInstance)rowNode.getUserObject();
					if (row == null) {
						continue;
					}
					String rowName = row.getAttributeAsString(tokens[1]);

					if (rowName != null) {
						// add node for import
						result.add(new InteropSourceObject(rowNode, toc.getName() + " - " + rowName, type));
					} else {
						// no name attribute, so use the row node's own label
						result.add(new InteropSourceObject(rowNode, toc.getName() + " - " + rowNode.toString(), type));
					}
				}
			}
		} 
	}

	/**
	 * At root level the label is the data source path, and the children are the top-level business
	 * objects.
	 */
	class RootCellMetaData extends ModelCellMetaData {
		public RootCellMetaData(ObjectDescription objectDescription, String projectKey, String labelAttribute, boolean isLeaf) {
			super(objectDescription, projectKey, labelAttribute, isLeaf);
		}

		public String toString(ObjectInstance object, ModelTreeCell node) {
			// show the data source path
			ConnectionData data= ((DEXRepositoryConnector)getRepositoryConnector()).getConnectionData();
			if (data != null) {
				return data.getPath();
			}

			return "<no data source>";
		}

		public Collection expand(ObjectInstance object, ModelTreeCell node) {
			// Each expand here returns null, not an empty collection, when there is nothing to
			// show.
			Collection result = null;
			DEXFileData fileData = ((DEXRepositoryConnector)getRepositoryConnector()).getFileData();
			if (fileData == null) {
				return result;
			}
			for (Iterator it=fileData.getObjectDescriptionIterator(); it.hasNext();) {
				ObjectDescription od = (ObjectDescription)it.next();
				ModelCellMetaData cellMeta = getCellMetaData(od);
				if (cellMeta == null) {
					continue;
				}
				// Descriptions with no instance, or with several, are not shown at the root.
				if (od.getInstanceCount() != 1) {
					continue;
				}

				// only a single top level instance is used
				ObjectInstance oi = (ObjectInstance) od.getInstanceIterator().next();

				if (result == null) {
					// Cells that the natural-order comparator deems equal collapse into one.
					result = new TreeSet(NaturalOrderComparator.naturalComparator);
				}
				result.add(new ModelTreeCell(cellMeta, oi));
			}

			return result;
		}
	}

	class BusinessObjectCellMetaData extends ModelCellMetaData {
		public BusinessObjectCellMetaData(ObjectDescription objectDescription, String projectKey, String labelAttribute, boolean isLeaf) {
			super(objectDescription, projectKey, labelAttribute, isLeaf);
		}

		/**
		 * The label is "name - Author - Version - WellID - Date"; a missing attribute shows as
		 * "null".
		 */
		public String toString(ObjectInstance object, ModelTreeCell node) {
			ObjectDescription desc = object.getObjectDescription();
			StringBuffer s = new StringBuffer();
			s.append(desc.getName()).append(" - ");
			s.append(object.getAttribute("Author")).append(" - ");
			s.append(object.getAttribute("Version")).append(" - ");
			s.append(object.getAttribute("WellID")).append(" - ");
			s.append(object.getAttribute("Date"));
			return s.toString();
		}

		public Collection expand(ObjectInstance object, ModelTreeCell node) {
			Collection result = null;
			Iterator it = getObjectDescription().getChildIterator();
			while (it.hasNext()) {
				ObjectDescription od = (ObjectDescription)it.next();
				ModelCellMetaData cellMeta = getCellMetaData(od);
				if (cellMeta == null) {
					continue;
				}
				if (od.getInstanceCount() <= 0) {
					continue;
				}

				if (result == null) {
					result = new TreeSet(NaturalOrderComparator.naturalComparator);
				}
				// Table cells carry the business object instance itself. TableCellMetaData.expand
				// then takes that object's children of the table's description as rows.
				result.add(new ModelTreeCell(cellMeta, object));
			}

			return result;
		}
	}

	class TableCellMetaData extends ModelCellMetaData {
		public TableCellMetaData(ObjectDescription objectDescription, String projectKey, String labelAttribute, boolean isLeaf) {
			super(objectDescription, projectKey, labelAttribute, isLeaf);
		}

		public String toString(ObjectInstance object, ModelTreeCell node) {
			return getObjectDescription().getName();
		}

		public Collection expand(ObjectInstance object, ModelTreeCell node) {
			Collection result = null;
			// Rows are numbered from 0 in child iteration order, counting only instances of this
			// table that get a cell. That order must stay stable for URI row lookups to reach the
			// same row. In the sorted set, natural order puts 2 before 10.
			long i = 0;
			for (Iterator it = object.getChildIterator(); it.hasNext();) {
				ObjectInstance oi = (ObjectInstance)it.next();
				if (oi.getObjectDescription() != getObjectDescription()) {
					continue;
				}
				// add to result
				ModelCellMetaData cellMeta = getCellMetaData(ROW_KEY + getObjectDescription());
				if (cellMeta == null) {
					continue;
				}
				if (result == null) {
					result = new TreeSet(NaturalOrderComparator.naturalComparator);
				}
				result.add(new DEXTreeCell(cellMeta, oi, i++));
			}
			return result;
		}
	}

	class TableRowCellMetaData extends ModelCellMetaData {
		public TableRowCellMetaData(ObjectDescription objectDescription, String projectKey, String labelAttribute, boolean isLeaf) {
			super(objectDescription, projectKey, labelAttribute, isLeaf);
		}

		public String toString(ObjectInstance object, ModelTreeCell node) {
			// rows are labelled by their index
			return Long.toString(((DEXTreeCell)node).getIndex());
		}

		/**
		 * Fields come first, in description order, skipping null values; nested tables follow. A
		 * LinkedList keeps this order unsorted.
		 */
		public Collection expand(ObjectInstance object, ModelTreeCell node) {
			// add fields
			Collection result = null;
			for (Iterator itFields = getObjectDescription().getFieldDescriptionIterator(); itFields.hasNext();) {
				FieldDescription fd = (FieldDescription)itFields.next();
				Object value = object.getAttribute(fd.getName());
				if (value == null) {
					continue;
				}
				ModelCellMetaData cellMeta = getCellMetaData(FIELD_KEY + fd);
				if (cellMeta == null) {
					continue;
				}
				if (result == null) {
					result = new LinkedList();
				}

				result.add(new ModelTreeCell(cellMeta, object));
			}

			// add tables
			for (Iterator itTables = getObjectDescription().getChildIterator(); itTables.hasNext();) {
				ObjectDescription od = (ObjectDescription)itTables.next();
				ModelCellMetaData cellMeta = getCellMetaData(od);
				if (cellMeta == null) {
					continue;
				}
				if (od.getInstanceCount() <= 0) {
					continue;
				}

				if (result == null) {
					result = new LinkedList();
				}

				// As with business objects, the table cell carries this row's instance, so its
				// rows are drawn from the row's children.
				result.add(new ModelTreeCell(cellMeta, object));
			}

			return result;
		}
	}

	class FieldCellMetaData extends ModelCellMetaData {
		public FieldCellMetaData(ObjectDescription objectDescription, String projectKey, String labelAttribute, boolean isLeaf) {
			super(objectDescription, projectKey, labelAttribute, isLeaf);
		}

		/**
		 * The label is "name: value [unit]", for example "DEPTH: 1500 [m]". The bracket part is
		 * dropped when the unit is null or empty.
		 */
		public String toString(ObjectInstance object, ModelTreeCell node) {
			StringBuffer label = new StringBuffer();

			// display field name first
			label.append(getLabelAttribute());
			label.append(": ");

			// add value
			label.append(object.getAttributeAsString((getLabelAttribute())));

			// also add units to label if specified
			FieldDescription fieldDescription = getObjectDescription().getFieldDescription(getLabelAttribute());
			if (fieldDescription.getUnit() != null && fieldDescription.getUnit().length() > 0) {
				label.append(" [");
				label.append(fieldDescription.getUnit());
				label.append("]");
			}

			return label.toString();
		}
	}
}
