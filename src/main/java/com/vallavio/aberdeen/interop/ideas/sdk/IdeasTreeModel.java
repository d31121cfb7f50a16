package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.ideas.IdeasConnectionData;
import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Provides interoperability tree data model, but delays expansion and detail fetching
 * until required.
 *
 * It is unlikely that other classes will directly deal with these.
 */
public class IdeasTreeModel extends InteropTreeModel
{
	/**
	 * Fixed serialVersionUID; changing it breaks reading models serialized with the current value.
	 */
	private static final long serialVersionUID = 3257567312964956213L;
	
	/**
	 * Holds only the root-level metadata entries, filled once per model by setupIdeasTreeMap;
	 * their order is the order of the root nodes.
	 */
	private ArrayList tree_roots = new ArrayList();
	
	/**
	 * Counts constructed models.
	 */
	static int invocationcount = 0;
	
	/**
	 * Constructs an empty model for the supplied root node.
	 * @param	root	The root node.
	 */
	public IdeasTreeModel(TreeNode root)
	{
		this(root, null);
	}
	
	/**
	 * Constructs a model for the supplied root node using the given repository connector.
	 * @param root
	 * @param connector
	 */
	public IdeasTreeModel(TreeNode root, RepositoryConnector connector)
	{
		this(root, connector, true);
	}
	
	/**
	 * This constructor is designed for inheriting classes which may not want to use the same tree structure
	 * or may want to separate configuration of the tree model specifics and it's repository connector.
	 * @param root
	 * @param connector
	 * @param asksChildren
	 */
	public IdeasTreeModel(TreeNode root, RepositoryConnector connector, boolean asksChildren)
	{
		// Order matters: tree_roots must be filled before the root's children are requested below,
		// because buildRootLevelNodes reads it when the root is still empty.
		super(root);
		setRepositoryConnector(connector);
		setAsksAllowsChildren(asksChildren);
		setupIdeasTreeMap();
		invocationcount++;
		// A null root, or one of another type, is not linked to this model and is not populated
		// here.
		if (null != root && root instanceof IdeasRootNode)
		{
			((IdeasRootNode)root).setTreeModel(this);

			// Instantiate tree or we wont find anything
			getChildCount(((IdeasRootNode)root));
		}
	}
	
	/**
	 * Returns the root node for the tree model.
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#getRoot()
	 */
	public Object getRoot()
	{
		// The root is created lazily and linked back to this model, so nodes under it can reach
		// the model through getTreeModel.
		if (null == root)
		{
			root = new IdeasRootNode();
			((IdeasRootNode)root).setTreeModel(this);
		}
		return root;
	}
	
	/**
	 * Given any object, will return the collection of immediate child objects or an empty collection if none exist.
	 * @param	parent	The object for which to determine children.
	 * @return	The collection of child objects or null if no connection could be made.
	 */
	public java.util.Collection getChildrenOfNode(Object parent) throws Exception
	{	
		// Connects on demand. If that fails, the parent loses all its children and null is
		// returned rather than an empty collection. The parent must be an IdeasTreeNode, or the
		// casts below throw.
		if (!repository.isConnected())
		{
			if (!repository.establishConnection())
			{
				((IdeasTreeNode)parent).removeAllChildren();			
				return null;
			}
		}
		
		java.util.Collection childList = new java.util.Vector();

		// A root that already has children keeps them. Only an empty root gets its placeholder
		// root-level nodes built from tree_roots.
		if (parent instanceof IdeasRootNode)
		{
			Enumeration rootChildren = ((IdeasRootNode)parent).children();
			if (rootChildren.hasMoreElements())
			{
				childList.add(rootChildren.nextElement());
				while (rootChildren.hasMoreElements())
				{
					childList.add(rootChildren.nextElement());
				}				
			}
			else
				childList.addAll(buildRootLevelNodes());
		}
		else if (parent instanceof IdeasTreeNode)
		{
			IdeasTreeNode node = (IdeasTreeNode)parent;
			// The node is passed as its own parent. The base expand does nothing and returns true,
			// and its result is ignored here.
			node.expand(node);
			Enumeration children = node.children();
			while (children.hasMoreElements())
			{
				childList.add(children.nextElement());
			}
		}

		((IdeasTreeNode)parent).updateChildren(childList);

		return childList;
	}
	
	/**
	 * Gets the collection of TreeCellMetaData which represent the root level nodes to be added to the model.
	 * @return
	 */
	private Collection getRootCellTypes()
	{
		// Unmodifiable view, so callers cannot change which roots get built.
		return Collections.unmodifiableList(tree_roots);
	}
	
	/**
	 * Sets up the metadata describing the structure for navigating and viewing the IDEAS object model from the
	 * roots down, listing any objects of interest as we go. The roots are the locations tree root and the
	 * operators tree root.
	 * 
	 * The structure is broken up into related parts for clarity and ease of understanding.
	 */
	private void setupIdeasTreeMap()
	{
		//	Synthetic root objects
		TreeCellMetaData locationRoot			= new TreeCellMetaData("location", "Locations", "", IdeasListNode.class.getName(), "location");

		// The last argument is the parent entry, which nests Blocks and Fields under Locations.
		// Fields leads to Installations, Slots and Wells. Wells leads to both Wellbores and
		// Projects.
		TreeCellMetaData ideasBlocks			= new TreeCellMetaData("block", "Blocks", "BlockList", IdeasListNode.class.getName(), "block", locationRoot);
		TreeCellMetaData ideasFields			= new TreeCellMetaData("field", "Fields", "FieldList", IdeasListNode.class.getName(), "field", locationRoot);
		TreeCellMetaData ideasInstallations		= new TreeCellMetaData("structure", "Installations", "StructureList", IdeasListNode.class.getName(), "structure", ideasFields);
		TreeCellMetaData ideasSlots     		= new TreeCellMetaData("slot", "Slots", "SlotList", IdeasListNode.class.getName(), "slot", ideasInstallations);
		TreeCellMetaData ideasWells       		= new TreeCellMetaData("well", "Wells", "SlotWellList", IdeasListNode.class.getName(), "well",  ideasSlots);
		TreeCellMetaData ideasWellbores			= new TreeCellMetaData("wellbore", "Wellbores", "WellboreList", IdeasListNode.class.getName(), "wellbore",  ideasWells);
		TreeCellMetaData ideasProjects			= new TreeCellMetaData("project", "Projects", "ProjectWellList", IdeasListNode.class.getName(), "project",  ideasWells);

		// Wellbore children
		TreeCellMetaData ideasSurveys			= new TreeCellMetaData("wellboreSurvey", "Surveys", "WellboreParameterTableList", IdeasListNode.class.getName(), "wellboreParameterTable", ideasWellbores);
		TreeCellMetaData ideasWellpaths    	     = new TreeCellMetaData("wellpath", "Wellpaths", "WellpathList", IdeasListNode.class.getName(), "wellpath",  ideasWellbores);
		TreeCellMetaData ideasHoleSections	     = new TreeCellMetaData("facilityAssembly", "Hole Sections & Casings", "ComponentList", IdeasListNode.class.getName(), "facilityAssembly",  ideasWellbores);

		// Project children
		TreeCellMetaData ideasAssemblies		= new TreeCellMetaData("equipmentUtilisation", "Assemblies", "ResourceUtilList", IdeasListNode.class.getName(), "equipmentUtilisation", ideasProjects);

		//Targets
		TreeCellMetaData ideasTargets	        = new TreeCellMetaData("target", "Targets", "TargetList", IdeasListNode.class.getName(), "target", ideasFields);
		// The "target" type appears twice, under Fields and under Wellbores, each with its own
		// list attribute.
		TreeCellMetaData ideasWellpathTarget	        = new TreeCellMetaData("target", "Targets", "WellpathTarget", IdeasListNode.class.getName(), "target", ideasWellbores);
		
		// Operators
		TreeCellMetaData operatorRoot			= new TreeCellMetaData("organisation", "Operators", "", OperatorListNode.class.getName(), "organisation");

		// Operator Blocks and Fields both use "LegalRelationshipList" rather than the lists used
		// under Locations.
		TreeCellMetaData operatorBlocks			= new TreeCellMetaData("block", "Blocks", "LegalRelationshipList", IdeasListNode.class.getName(), "block", operatorRoot);
		TreeCellMetaData operatorFields			= new TreeCellMetaData("field", "Fields", "LegalRelationshipList", IdeasListNode.class.getName(), "field", operatorRoot);

		// These children can be descendents of blocks or fields
		ideasInstallations.addParent(ideasBlocks);
		// Installations has four parents in all: Fields from its constructor plus the three added
		// here.
		ideasInstallations.addParent(operatorBlocks);
		ideasInstallations.addParent(operatorFields);		

		// Only the two roots are kept. Every other entry is tied in solely through its parent
		// argument or addParent. Operators are added first, so they are listed before Locations.
		tree_roots.add(operatorRoot);
		tree_roots.add(locationRoot);
	}
	
	/**
	 * Does the work of populating the tree root
	 * @return
	 */
	private Collection buildRootLevelNodes()
	{
		java.util.Collection rootNodes = new Vector();
		Collection cellTypes = getRootCellTypes();
		Iterator itor = cellTypes.iterator();
		while (itor.hasNext())
		{
			TreeCellMetaData cellType = (TreeCellMetaData)itor.next();
			try
			{
				// The cell class is instantiated by reflection, so it needs a public no-argument
				// constructor and must be an IdeasTreeNode.
				IdeasTreeNode node = (IdeasTreeNode) Class.forName(cellType.getCellClass()).newInstance();
				node.setMetaData(cellType);
				node.setPlaceHolder(true);
				rootNodes.add(node);
			}
			catch (Exception ex)
			{
				// A root whose class cannot be built is reported and skipped, so fewer root nodes
				// than metadata entries may be returned.
				ex.printStackTrace();
			}
		}
		return rootNodes;		
	}

	
	/**
	 * Finds an object using the IDEAS URL, expanding the tree model along the path described by the URI.
	 * If no connector is available or connected, a new one is created from the URI.
	 * @param	uri	The universal resource identifier by which can load the object.
	 * @return	The node found, or null if the URI resolves to the root.
	 * @see	com.vallavio.aberdeen.interop.model.InteropTreeModel#getObjectFromURI(java.lang.String)
	 */
	public Object getObjectFromURI(String uri) throws Exception
	{
		Object lookup = null;
		IdeasConnectionData icd = null;
		try
		{
			icd = new IdeasConnectionData(new URI(uri));
		}
		catch (Exception ex)
		{
			throw new Exception("Could not understand URI: " + uri);
		}
		
		// A missing or disconnected connector is replaced by one built from this URI, discarding
		// the previous one.
		if (repository == null || !repository.isConnected())
		{
			repository = new IdeasConnector(icd);
			if (!repository.establishConnection())
			{
				throw new Exception("Failed to make connection to ideas host '" + icd.getHostName() + "' on port " + icd.getPortNumber());
			}
		}
		
		IdeasTreeNode node = ((IdeasRootNode) getRoot());
		try
		{
			// Keys are walked in the map's iteration order, and each step starts from the node
			// reached by the previous step, so that order has to run from the root down.
			Iterator itor = icd.getID().keySet().iterator();
			while (itor.hasNext())
			{
				String key = itor.next().toString();
				//	Not interested in the collection/group name
				if (!key.equals("transport") && !key.equals("group"))
				{
					// The value must parse as a long. A NumberFormatException is wrapped by the
					// catch below.
					long toFind = Long.parseLong(icd.getID().get(key).toString());
					Collection children = getChildrenOfNode(node);
					Iterator cItor = children.iterator();
					//	Find the descriptor node for this part of the URI, then the object below it with the given key.
					while (cItor.hasNext())
					{
						IdeasTreeNode path = (IdeasTreeNode)cItor.next();
						// Each step first selects the descriptor child whose label equals
						// descriptorise(key). For example, "well" selects the "Wells" node.
						if (path.toString().equals(descriptorise(key)))
						{
							node = path;
							break;
						}
					}
					children = getChildrenOfNode(node);
					cItor = children.iterator();
					while (cItor.hasNext())
					{
						IdeasTreeNode path = (IdeasTreeNode)cItor.next();
						// Children's user objects must be BaseObjects; matching is by object key.
						if ((((BaseObject)path.getUserObject()).getKey()) == toFind)
						{
							node = path;
							break;
						}
					}
					// Still on a placeholder means no child with the wanted key was found, so the
					// walk stops with that node's label.
					if (node.isPlaceHolder())
					{
						throw new Exception(node.toString());
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Only the message survives; the original exception type and stack are dropped.
			throw new Exception("Unable to expand past node: " + ex.getMessage());
		}
		// A URI with only "transport" and "group" keys never leaves the root and yields null.
		if (node == ((IdeasRootNode) getRoot()))
			return null;
		return node;
	}
	
	/**
	 * Builds a throwaway model with no root; getRoot creates one lazily during the lookup. An
	 * unconnected connector is replaced inside getObjectFromURI.
	 */
	public static Object getObjectFromURI(String URI, IdeasConnector repository) throws Exception
	{
		IdeasTreeModel tm = new IdeasTreeModel(null);
		tm.setRepositoryConnector(repository);
		return tm.getObjectFromURI(URI);
	}
	
	/**
	 * Maps URI key names to the labels used in setupIdeasTreeMap. Unknown names come back
	 * unchanged, so they match only a node labelled with the same string.
	 */
	public static String descriptorise(String nodename)
	{
		if ("location".equals(nodename))
			return "Locations";
		else if ("operator".equals(nodename))
			return "Operators";
		else if ("block".equals(nodename))
			return "Blocks";
		else if ("field".equals(nodename))
			return "Fields";
		else if ("installation".equals(nodename))
			return "Installations";
		else if ("slot".equals(nodename))
			return "Slots";
		else if ("well".equals(nodename))
			return "Wells";
		else if ("project".equals(nodename))
			return "Projects";
		else if ("wellbore".equals(nodename))
			return "Wellbores";
		else if ("survey".equals(nodename))
			return "Surveys";
		else if ("wellpath".equals(nodename))
			return "Wellpaths";
		return nodename;
	}
	
	/**
	 * Fetches a description appropriately as the case may be.
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#getNodeDescription(java.lang.Object)
	 */	
	public String getNodeDescription(Object object)
	{
		// Only IdeasTreeNodes have a description; anything else gives null.
		if (object instanceof IdeasTreeNode)
		{
			return object.toString();
		}
		return null;
	}
	
	/**
	 * Some types of root level objects (installations etc) are really just collections of zero or more of the actual thing you want.
	 * @param object	The object to query.
	 * @return	True if the object is a descriptor (a place holder node rather than a real part).
	 * @throws Exception	If the object is not an IdeasTreeNode.
	 */
	public boolean isDescriptor(Object object) throws Exception
	{
		if (object != null && object instanceof IdeasTreeNode)
		{
			return ((IdeasTreeNode)object).isPlaceHolder();
		}
		// Null or foreign objects throw rather than report false.
		throw new Exception("Cannot determine status of node");
	}
	
	
	/**
	 * Fetches the URI for the given object from the repository connector.
	 * @param object	The object for which you want an URI.
	 * @return	URI
	 * @throws	Exception	If no connector is available.
	 */
	public String getURIFromObject(Object object) throws Exception
	{
		if (repository == null)
			throw new Exception("No IDEAS connector available");
		return repository.getURL(object);
	}
	
	/**
	 * Returns whether the node is a leaf; objects which are not IdeasTreeNodes are never leaves.
	 * @see com.vallavio.aberdeen.interop.model.InteropTreeModel#isLeaf(java.lang.Object)
	 */
	public boolean isLeaf(Object object)
	{
		// Non-IdeasTreeNode objects are never leaves, so a tree will try to expand them.
		if (!(object instanceof IdeasTreeNode))
			return false;
		return ((IdeasTreeNode)object).isLeaf();
	}

	/**
	 * This method assigns the connector according to the operator string provided, as a source.
	 * Returns null if the model could not be set up.
	 * @param	operator	The string representing the operator - construct of ideas://host:port/Transport/Operator
	 * @return	a configured IdeasTreeModel or null
	 */
	public static InteropTreeModel initialise(String operator) throws Exception
	{
		return initialise(operator, true);
	}
	
	/**
	 * As for the initialise(String operator) method but can assign the connector as either a source or a sink depending on the value of asSource.
	 * @param	operator	The string representing the operator
	 * @param	asSource	If true, assigns the repository connector as a source, if false as a sink.
	 * @return	An IdeasTreeModel or null if it could not be set up.
	 */
	public static InteropTreeModel initialise(String operator, boolean asSource) throws Exception
	{
		Object group = null;
		Object loaded = null;
		IdeasTreeModel tm = null;
		try
		{
			IdeasConnectionData params = new IdeasConnectionData(new URI(operator));
			IdeasConnector ic = new IdeasConnector(params);
			// Source or sink must be chosen before the connection is made.
			if (asSource)
				ic.setConnectorAsSource();
			else
				ic.setConnectorAsSink();
			if (!ic.isConnected() && !ic.establishConnection())
				throw new Exception("Unable to connect to: " + operator);
			
			// Passing an IdeasRootNode makes the constructor link it and build its root-level
			// nodes.
			tm = new IdeasTreeModel(new IdeasRootNode(), ic);
			tm.setRepositoryConnector(ic);
		}
		catch (Exception ex)
		{
			// Any failure here, including a bad URI or a failed connection, is printed and turns
			// into a null return instead of an exception.
			ex.printStackTrace();
		}
		return tm;
	}
}
