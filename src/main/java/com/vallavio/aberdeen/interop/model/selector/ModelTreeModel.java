/*
 * Abstract tree model that builds its tree lazily from metadata registered per node key, which
 * subclasses supply in setupMetadata during construction. The root cell is created on first
 * request from the metadata under the root key, either by reflection from the configured cell
 * class or as a plain cell. A node's children are loaded when it reports none: the cell expands
 * itself through its metadata, and the children stay cached on the node. URIs come from the
 * repository connector.
 */
package com.vallavio.aberdeen.interop.model.selector;

import com.vallavio.aberdeen.interop.RepositoryConnector;
import com.vallavio.aberdeen.interop.model.InteropTreeModel;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class ModelTreeModel extends InteropTreeModel
{
	private static final long serialVersionUID = -5607089739925141830L;
	/** root node metadata name */
	public static final String ROOT_DATA = "@ROOT@";

	protected ModelTreeCell root = null;
	/** maps a node key to its ModelCellMetaData object.*/
	protected HashMap metadata = new HashMap();

	/**
	 * @param root		the root tree node object
	 */
	public ModelTreeModel(TreeNode root, RepositoryConnector connector)
	{
		super(root);
		setRepositoryConnector(connector);

		// This runs inside the base constructor, so subclass fields set by their own initialisers
		// are not yet assigned when it executes.
		setupMetadata();
	}
	
	/**
	 * Sets up this models meta data for the different types of nodes.
	 */
	protected abstract void setupMetadata();
	
	public void addCellMetaData(Object nodeObject, ModelCellMetaData metadata)
	{
		// Registration binds the metadata to this model; a later registration under the same key
		// replaces the earlier entry.
		metadata.setModelTreeModel(this);
		this.metadata.put(nodeObject, metadata);
	}
	
	public ModelCellMetaData getCellMetaData(Object nodeObject)
	{
		return (ModelCellMetaData) metadata.get(nodeObject);
	}
	
	public void removeCellMetaData(Object nodeObject)
	{
		ModelCellMetaData md = (ModelCellMetaData) 
			metadata.remove(nodeObject);
		md.setModelTreeModel(null);
	}

	public int getChildCount(Object parent)
	{
		ModelTreeCell parentNode = (ModelTreeCell) parent;
		// cache the ModelCells
		if(parentNode.getChildCount() == 0)
		{
			Iterator i = null;
			try {
				i = getChildrenOfNode(parentNode).iterator();
				// expand has already attached the children; they are removed here and re-added
				// from the collected snapshot, and if loading throws the node stays empty.
				parentNode.removeAllChildren();
			} catch(Exception ex) {
			}
			while(i != null && i.hasNext()){
				parentNode.add((DefaultMutableTreeNode) i.next());
			}
		}
		return parentNode.getChildCount();
	}
	
	/**
	 * a few critical functions used by <code>InteropTreeModel</code> 
	 * are directly supported by the implementation of the <code>ModelTreeCell</code> object. 
	 * This function is an example.
	 */
	public Collection getChildrenOfNode(Object _node) throws Exception
	{
		Collection v = new Vector();
		ModelTreeCell parentNode = (ModelTreeCell) _node;
		parentNode.expand();
		Enumeration e = parentNode.children();
		while(e.hasMoreElements())
		{
			v.add(e.nextElement());
		}
		return v;
	}

	public String getNodeDescription(Object obj) {
		return obj.toString();
	}

	public String getURIFromObject(Object obj) throws Exception {
		return repository.getURL(obj);
	}

	public boolean isDescriptor(Object obj) throws Exception {
		return ((ModelTreeCell)obj).isDescriptor();
	}

	public boolean isLeaf(Object obj) 
	{ 
		return ((ModelTreeCell)obj).isLeaf();
	}
	
	public Object getRoot()
	{
		if(root == null)
		{
			ModelCellMetaData md = getCellMetaData(ROOT_DATA);
			if(md.getCellClass() != null)
			{
				try {
					root = (ModelTreeCell) Class.forName(md.getCellClass()).newInstance();
				} catch(Exception ex) {
					ex.printStackTrace(System.err);
				}
			} else {
				root = new ModelTreeCell();
			}
			root.setModelCellMetaData(md);
		}
		// The root's children are checked and loaded on every call, not only when the root is
		// first created.
		root.getChildCount();
		return root;
	}
}
