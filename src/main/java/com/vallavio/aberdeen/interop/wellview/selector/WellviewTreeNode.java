/*
 * Tree node that builds its children from the parsed records when expanded. List nodes group the
 * records of one type and instance nodes hold one record; the root is a list node with no record.
 * Expanding an instance node adds a list node for each allowed child type, carrying the record
 * along, and expanding that list node adds the records whose parent attribute matches that
 * record's id.
 */
package com.vallavio.aberdeen.interop.wellview.selector;

import com.vallavio.aberdeen.interop.wellview.Instance;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class WellviewTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 3256446910616646707L;
	
	private WellviewTreeModel treemodel = null;
	private WellviewTreeMetadata metadata = null;
	/**
	 * True for nodes grouping the records of one type, false for nodes holding a single Instance.
	 */
	private boolean isListNode = false;
	
	public WellviewTreeNode(Object obj, WellviewTreeMetadata metadata, WellviewTreeModel model, boolean isListNode)
	{
		setUserObject(obj);
		
		this.metadata = metadata;
		this.isListNode = isListNode;
		
		setTreeModel(model);
	}
	
	public void setTreeModel(WellviewTreeModel treemodel)
	{
		this.treemodel = treemodel;
	}
	
	public WellviewTreeModel getTreeModel()
	{
		return this.treemodel;
	}
	
	public void setMetadata(WellviewTreeMetadata metadata)
	{
		this.metadata = metadata;
	}
	
	public WellviewTreeMetadata getMetadata()
	{
		return this.metadata;
	}
	
	public boolean getAllowsChildren()
	{
		boolean allows = false;
		
		// Root and list nodes always allow children; others only if they have allowed child types
		if (getParent() == null || isListNode || treemodel.filterTypes(metadata.getChildTypes()).size() > 0)
		{
			allows = true;
		}
		
		this.setAllowsChildren(allows);
		
		return allows;
	}
	
	public boolean isLeaf()
	{
		return getAllowsChildren();
	}

	public String toString()
	{
		if (getParent() == null)
		{
			return treemodel.getFileData().filename;
		}
		else
		{
			if (isListNode)
			{
				// List nodes are labelled with the plural caption of their record type, record
				// nodes with their recdes field.
				return (treemodel.getFileData().getObjectDescription(metadata.getType()).getLongCaptionLabelPlural());
			}
			else
			{
				return ((String)((Instance)getUserObject()).getFieldData("recdes"));
			}
		}
	}
	
	public void expand()
	{
		Collection kids = null;
		
		// Old children are cleared first, since every expansion event calls expand again.
		removeAllChildren();
		
		if (getParent() == null)
		{
			HashSet nodes = new HashSet();
			
			// The root gets a single list node of its own type, the well header.
			nodes.add(metadata);
			
			kids = nodes;
		}
		else
		{
			if (isListNode)
			{
				Collection allNodes = (treemodel.getFileData().getObjectDescription(metadata.getType()).getObjects());
				
				// A null record marks a top-level list, so every record of the type is shown.
				if (getUserObject() == null) kids = allNodes;
				else
				{
					HashSet kidNodes = new HashSet();
					
					// Keep only the instances whose parent attribute refers to this node's instance
					for (Iterator i = allNodes.iterator(); i.hasNext();)
					{
						Instance obj = (Instance)i.next();
						
						// The match ignores case; for example, a drill string whose idrecparent
						// equals a job's id lands under that job.
						if (((String)obj.getFieldData(metadata.getParentAttribute()))
							.equalsIgnoreCase(((Instance)getUserObject()).getId()))
						{
							kidNodes.add(obj);
						}
					}
					
					kids = kidNodes;
				}
			}
			else
			{
				Collection allNodes = treemodel.filterTypes(metadata.getChildTypes());
				HashSet kidNodes = new HashSet();
				
				for (Iterator i = allNodes.iterator(); i.hasNext();)
				{
					WellviewTreeMetadata allowedMetadata = (WellviewTreeMetadata)i.next();
					
					kidNodes.add(allowedMetadata);
				}
				
				kids = kidNodes;
			}
		}
		
		if (kids != null && kids.size() > 0)
		{
			for (Iterator i = kids.iterator(); i.hasNext();)
			{
				Object obj = i.next();
				
				if (obj instanceof WellviewTreeMetadata)
				{
					WellviewTreeMetadata kidNodeType = (WellviewTreeMetadata)obj;
					// The new list node keeps this node's record so that its own expansion can
					// match children against it.
					WellviewTreeNode kidNode = new WellviewTreeNode(getUserObject(), kidNodeType, treemodel, true);
					
					this.add(kidNode);
				}
				else if (obj instanceof Instance)
				{
					Instance kidNodeInstance = (Instance)obj;
					// A record node takes its type from the record's XML tag; a tag with no
					// registered metadata gives null.
					WellviewTreeMetadata kidNodeType = treemodel.getMetadata(kidNodeInstance.getObjectDescription().getXMLTag());
					WellviewTreeNode kidNode = new WellviewTreeNode(kidNodeInstance, kidNodeType, treemodel, false);
					
					this.add(kidNode);
				}
				else
				{
					System.err.println("Unrecognised type " + obj.getClass().getName());
				}
			}
		}
	}
	
	public void insert(MutableTreeNode child, int index)
	{	
		// Children are always appended and then kept in natural order
		int size = children == null ? 0 : children.size();
		
		// The index is ignored: the child is appended and then all children are re-sorted, because
		// expand supplies them in HashSet order, which is unspecified.
		super.insert(child, size);
		
		Collections.sort(children, NaturalOrderComparator.naturalComparatorIgnoreCase);
	}
}
