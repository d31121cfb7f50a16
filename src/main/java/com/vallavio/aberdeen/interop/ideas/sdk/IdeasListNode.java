/*
 * Tree node for a list of objects of one type, described by its TreeCellMetaData. Expanding gets
 * the list from the user object's determineChildren. With no user object it comes from a menu
 * request on the class root key, whose reply becomes loaded BaseObjects in a case-insensitive
 * sorted set. One IdeasItemNode per object is then added, each sharing this node's metadata.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.BaseObjectProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class IdeasListNode extends IdeasTreeNode
{

	private static final long serialVersionUID = 3545519525543360305L;

	public IdeasListNode() {
		super();
	}

	/**
	 * @param userObject
	 */
	public IdeasListNode(BaseObject userObject) {
		super(userObject);
	}

	/**
	 * always false, so the node shows as expandable before its list is known.
	 */
	public boolean isLeaf() {
		return false;
	}
	
    /** sends a menu request for the class root key of the given type
     * and extracts the keys and names from the reply into a sorted extent,
     * which is returned
     */
	public SortedSet makeExtentRequest(TreeCellMetaData tcmd) throws IdeasException
	{
        SortedSet extent = null;
        Map defs = null;
        
        IdeasConnector ic = (IdeasConnector)getTreeModel().getRepositoryConnector();
        IdeasSession session = ic.getIdeasSession();
        int classID = ((IdeasKeyProvider)session).getClassIDForClassName(tcmd.getType());
        // The class ID fills the upper 32 bits and the sequence is 0; for example, classID 5 gives
        // 5L << 32.
        long rootKey = IdeasKey.make( classID, 0 );
        defs = ((MenuProvider)session).makeMenuRequest( rootKey, null);
        
        if ( defs != null )
        {
        	Vector result = null;
            for (Iterator it = defs.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry objectDef = ( Map.Entry ) it.next();
                Long defKey = ( Long ) objectDef.getKey();
                String defName = ( String ) objectDef.getValue();
                // Reply values are split on the separator character. The first token is taken as a
                // description and the second as the name; entries lacking either are dropped.
                StringTokenizer st = new StringTokenizer(defName, "\u0016");
                String desc = null;
                String name = null;
                if (st.hasMoreTokens())
                	desc = st.nextToken();
                if (st.hasMoreTokens())
                	name = st.nextToken();
                //
                // collect key/name pairs; the objects are created in makeChildren
                //
                if (desc != null && name != null)
                {
                	if (result == null)
                		result = new Vector();
                    result.add( defKey );
                    result.add( name );
				}
			}
            // A null reply returns null, while a reply with no usable entries returns an empty
            // set. TreeSet keeps only one of any objects the comparator finds equal.
            extent = new TreeSet( NaturalOrderComparator.naturalComparatorIgnoreCase );
            if (result != null)
            	makeChildren(session, result, extent, 0);
        }
        return extent;
    }

	/** Helper to parse the results of a menu request into an extent. */
    protected void makeChildren(IdeasSession session, AbstractList result, Collection extent, int depth) {
        int size = result.size();
        long theKeys[];
        String theNames[];
        theKeys = new long[size / 2];
        theNames = new String[size / 2];
        int j;
        int i;
        j = 0;
        // result alternates key and name, and the bound size - 1 drops an unpaired last element.
        // For example, size 4 takes keys from 0 and 2 and names from 1 and 3.
        for (i = 0; i < size - 1; j++, i += 2 )
        {
            theKeys[j] = ( ( Long ) result.get( i ) ).longValue();
            theNames[j] = ( String ) result.get( i + 1 );
        }

		try {
	        BaseObjectProvider prov = (BaseObjectProvider)session;
			// All keys are loaded in one call to the given depth before wrapping. A failure is
			// printed and leaves extent holding whatever was added.
			prov.loadObjects(theKeys, depth);

            for ( i = 0; i < theKeys.length; i++ )
            {
            	BaseObject bo = BaseObject.newInstance(session, theKeys[i]);
                bo.name = theNames[i];
                extent.add( bo );
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	
	public boolean expand(IdeasTreeNode parent) {
		
        SortedSet children;
        
        TreeCellMetaData tcmd = (TreeCellMetaData)getMetaData();
        BaseObject bo = (BaseObject)getUserObject();
        
    	parent.removeAllChildren();
        
        //
        // extent call
        //
        if ( bo != null )
        {
        	children = bo.determineChildren(getTreeModel(), tcmd);
        }
        else
        {
        	try {
				children = makeExtentRequest( tcmd );
			} catch (IdeasException ex) {
				ex.printStackTrace();
				children = null;
			}
        }
        
        // With no list the parent is left empty, yet true is returned as on success.
        if ( children == null )
        {
            return true;
        }
        else
        {
        	for (Iterator it = children.iterator(); it.hasNext();)
        	{
        		// An item allows children only if this metadata lists child cells, and it takes
        		// the list's own metadata.
        		IdeasItemNode node = new IdeasItemNode(it.next(), tcmd.getChildren().size() != 0);
        		node.setMetaData(tcmd);
        		parent.add(node);
        	}
        }
        
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getMetaData().toString();
	}

    public boolean expand(DefaultMutableTreeNode child) throws Exception
    {
    	if (child instanceof IdeasTreeNode)
    		return expand((IdeasTreeNode)child);
    	return false;
    }

	public String getToolTip() {
		return toString();
	}
}
