package com.vallavio.aberdeen.interop.las.selector;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.las.LasConnectionData;
import com.vallavio.aberdeen.interop.las.LasParser;
import com.vallavio.aberdeen.interop.las.LasRepositoryConnector;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;
import com.vallavio.aberdeen.interop.model.ObjectDescription;
import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.selector.ModelCellMetaData;
import com.vallavio.aberdeen.interop.model.selector.ModelTreeCell;
import com.vallavio.aberdeen.interop.model.selector.ModelTreeModel;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.tree.TreeNode;

/**
 * Builds a hierarchial tree structure browsable from the GUI, displaying information
 * available in the repository connected to.
 */
public final class LasTreeModel extends ModelTreeModel
{
	private static final long serialVersionUID = 6611449120920593524L;

	/**
	 * Creates a new LasTreeModel using the supplied repository.
	 * 
	 * @param uri the URI to be used for opening the LAS file
	 * 
	 * @return new LasTreeModel
	 * 
	 * @throws Exception if anything is wrong
	 */
	public static InteropTreeModel initialise(String uri) throws Exception
	{
		// The one-argument form always opens the file as a source.
		return LasTreeModel.initialise(uri, true);
	}

	/**
	 * Creates a new LasTreeModel using the supplied repository.
	 * 
	 * @param uri the URI to be used for opening the LAS file
	 * @param isSource true if the repository is
	 *                 	currently being used as a source
	 * 
	 * @return new LasTreeModel
	 * 
	 * @throws Exception if anything is wrong
	 */
	public static InteropTreeModel initialise(String uri, boolean isSource) throws Exception
	{
		// These start as null so that a failure at any step leaves model null, and null is
		// returned.
		LasConnectionData    data = null;
		LasRepositoryConnector conn = null;
		LasTreeModel         model = null;
		try
		{
			data = new LasConnectionData(new URI(uri));
			conn = new LasRepositoryConnector(data);
			// The source or sink role is set on the connector before any connection is attempted.
			if (isSource)
				conn.setConnectorAsSource();
			else
				conn.setConnectorAsSink();
			if (!conn.isConnected())
				conn.establishConnection();
			// This is checked again after establishConnection: if the connector is still not
			// connected, no model is built and null is returned.
			if (conn.isConnected())
				model = new LasTreeModel(null, conn); 
		}
		catch (Exception excp)
		{
			// Every exception, including a malformed URI, is printed and swallowed. Callers
			// therefore get null rather than an exception, despite the throws clause.
			excp.printStackTrace(System.err);
		}
		return model;
	}

	/**
	 * Creates an LasTreeModel using the supplied repository and root node.
	 * <b>IMPORTANT NOTE:</b> - The root node should only be populated
	 * with child nodes if the node is appropriate to the repository
	 * being supplied. This is intended to provide the ability to
	 * reconstruct a model representing a particular repository
	 * in the node agnostic way. This class does not provide any
	 * checks here, so must be performed externally.
	 * 
	 * @param root       TreeNode
	 * @param connector  RepositoryConnector
	 */
	public LasTreeModel(TreeNode root, RepositoryConnector connector)
	{
		super(root, connector);
	}

	/**
	 * Defines all the metadata associated with the tree structure.
	 */
	@Override
	protected void setupMetadata()
	{
		this.addCellMetaData("@ROOT@",  new RootCellMetaData( null, null, null, false));
		// The "block" key must match the lookup in RootCellMetaData.expand, or the root expands to
		// nothing.
		this.addCellMetaData("block", new BlockCellMetaData(null, null, null, false));
	}

	/**
	 * Returns an object from the supplied URI. There are no exceptions other
	 * than for unexpected failure in the reference resolution mechanism, so
	 * if the object cannot be resolved - a null is returned !
	 * 
	 * @param uri a URI to an interoperability object
	 * 
	 * @return object from repository
	 * 
	 * @throws Exception in cases where a problem occurred
	 */
	@Override
	public Object getObjectFromURI(String uri) throws Exception
	{
		// This model resolves no URI, so every call returns null.
		return null;
	}

	public class LasObjectInstance extends ObjectInstance
	{
		protected LasParser.AssociationObject object;
		public LasObjectInstance(LasParser.AssociationObject object)
		{

			// No ObjectDescription is passed, and setObjectDescription below ignores its argument.
			// The instance carries only the parser object.
			super(null);
			this.object = object;
		}
		@Override
		protected void setObjectDescription(ObjectDescription objd) {

		}
		/**
		 * @return Returns the object.
		 */
		public final LasParser.AssociationObject getObject() {
			return this.object;
		}
		/**
		 * @param object The object to set.
		 */
		public final void setObject(LasParser.AssociationObject object) {
			this.object = object;
		}


	}
	private final class RootCellMetaData extends ModelCellMetaData
	{
		/**
		 * Constructs a RootCellMetaData.
		 */
		public RootCellMetaData(ObjectDescription objectDescription, String name, String toString, boolean isLeafNode)
		{
			super(objectDescription, name, toString, isLeafNode);
		}
		/**
		 * Called for the purpose of computing the cell rendering string.
		 * 
		 * @return a String containing the rendering string
		 */
		@Override
		public String toString(ObjectInstance object, ModelTreeCell cell)
		{
			// The cast assumes the connector is a LasRepositoryConnector, as initialise creates.
			// Any other connector throws ClassCastException.
			ConnectionData cd = ((LasRepositoryConnector) LasTreeModel.this.getRepositoryConnector()).getConnectionData();
			if (cd != null)
				return cd.getPath();
			return "<no data source>";
		}
	    /**
	     * Override in sub-classes where child nodes are required. This allows the underlying
	     * subclass to perform the construction of the different node types (or whatever it needs
	     * to do in the same method, if it needs to do anything). 
	     *
	     * @param parent Object the parent of the collection being constructed
	     */
		@Override
		public Collection expand(ObjectInstance parent, ModelTreeCell cell)
		{
		    // This stays null when there is no parser, no "block" metadata or no blocks. Callers
		    // get null, not an empty collection.
		    Collection collection = null;
		    LasParser p = ((LasRepositoryConnector) LasTreeModel.this.getRepositoryConnector()).getParser();
		    if (p != null)
		    {
			    ModelCellMetaData metaData = LasTreeModel.this.getCellMetaData("block");
			    Iterator iterator = p.getBlockIterator();
		        while (iterator.hasNext())
		        {
		        	LasParser.Block object = (LasParser.Block) iterator.next();
		            if (metaData != null)
		            {
		            	if (collection == null)
		            		collection = new TreeSet(NaturalOrderComparator.naturalComparator);
		            	collection.add(new ModelTreeCell(metaData, new LasObjectInstance(object)));
		        	}
		        }
		    }
		    return collection;
		}
	}

    /**
	 * This class implements renderers for cells representing instances
	 * of objects.
	 */
	private final class BlockCellMetaData extends ModelCellMetaData
	{
		/**
		 * Constructs a BlockCellMetaData.
		 */
		public BlockCellMetaData(ObjectDescription objectDescription, String name, String toString, boolean isLeafNode)
		{
			super(objectDescription, name, toString, isLeafNode);
		}
		/**
		 * Called for the purpose of computing the cell rendering string.
		 * 
		 * @return a String containing the rendering string
		 */
		@Override
		public final String toString(ObjectInstance parent, ModelTreeCell cell)
		{
			// This assumes the parent is a LasObjectInstance wrapping a Block, as built by
			// RootCellMetaData.expand. Any other object throws ClassCastException.
			LasParser.Block b = (LasParser.Block) ((LasObjectInstance) parent).getObject();
			return b.toString();
		}

	    /**
	     * Returns true if the node can have no children. Default is false
	     * as for the most part an ObjectDescription is likely to have sub-trees.
	     *
	     * @return boolean
	     */
	    @Override
		public final boolean isLeafNode()
	    {
	    	// Blocks are always leaves, so they are never expanded.
	    	return true;
	    }
}
}
