/*
 * Builds the operator list for a tree node. It asks the session's menu provider for the members of
 * the operator category and keeps only entries whose data object identifier carries the
 * organisation class. The survivors become children sorted by name in natural, case-insensitive
 * order.
 */
package com.vallavio.aberdeen.interop.ideas.sdk;

import com.vallavio.aberdeen.interop.ideas.IdeasConnector;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasKeyProvider;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.MenuProvider;
import com.vallavio.aberdeen.util.NaturalOrderComparator;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

//==============================================================================================================
//==============================================================================================================
//==============================================================================================================
public class OperatorListNode extends IdeasListNode
{


	private static final long serialVersionUID = 3833470608443980083L;



	//==============================================================================================================
	@Override
	public SortedSet makeExtentRequest(TreeCellMetaData meta) throws IdeasException
	{
		// get the session
		final IdeasSession ideas = ((IdeasConnector) this.getTreeModel().getRepositoryConnector()).getIdeasSession();

		// get all operators
		long category = 0;
		try
		{
			// If the cooked key lookup fails, category stays 0 and the menu request is still made
			// with it.
			category = ((IdeasKeyProvider) ideas).getCookedKey("category_OperatorKey");
		}
		catch (Exception ex) { }
		Map map = ((MenuProvider) ideas).makeMenuRequest(category,
				"CategorisationList",
				new String[] { "DataObject" });
		TreeSet alphaOrderedOperatorExtent = null;
		// A null menu result makes the method return null.
		if (map != null)
		{
			Vector unsortedOperatorExtent = null;
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry entry = (Map.Entry) iter.next();

				Long   key        = (Long) entry.getKey();
				String value      = (String) entry.getValue();
				// Tokens are the class name, the display name and then the data object identifier,
				// separated by U+0016.
				StringTokenizer s = new StringTokenizer(value,"\u0016");

				String dataObjectClassName   = null;
				String dataObjectDisplayName =  null;
				boolean included = false;

				// Entries are included only when their data object's class ID equals this ID for
				// "organisation".
				int classID = ((IdeasKeyProvider) ideas).getClassIDForClassName("organisation");

				if (s.hasMoreTokens())
				{
					dataObjectClassName = s.nextToken();              // class name
				}
				if (s.hasMoreTokens())
				{
					dataObjectDisplayName = s.nextToken();            // display name
				}
				if (s.hasMoreTokens())
				{
					// parse the data object id ("board+slot") and take the class id out of it;
					// only objects of the organisation class are included.
					String dataObjectIDstring   = s.nextToken();
					// The identifier is "board+slot"; a missing part stays 0, and a non-numeric
					// part throws NumberFormatException out of this method. Example: "12+34" gives
					// board 12 and slot 34, which IdeasKey.make combines into one key.
					StringTokenizer dataObjectIDTokens = new StringTokenizer(dataObjectIDstring,"+");
					int board = 0;
					int slot  = 0;
					if (dataObjectIDTokens.hasMoreTokens())
					{
						board = Integer.parseInt(dataObjectIDTokens.nextToken());
					}
					if (dataObjectIDTokens.hasMoreTokens())
					{
						slot = Integer.parseInt(dataObjectIDTokens.nextToken());
					}
					long dataObjectID = IdeasKey.make(board,slot);
					// The class ID is taken back out of the rebuilt key and compared.
					included = (IdeasKey.getClassID(dataObjectID) == classID);
					// The menu key is replaced, so the child refers to the data object rather than
					// the menu entry.
					key = new Long(dataObjectID);
				}

				// Entries without a third token keep included false and are dropped.
				if ((dataObjectClassName!=null) && (dataObjectDisplayName!=null))
				{
					if (included)
					{
						if (unsortedOperatorExtent==null)
						{
							unsortedOperatorExtent = new Vector();
						}

						// The vector holds alternating key and display-name pairs, which is the
						// layout handed to makeChildren.
						unsortedOperatorExtent.add(key);
						unsortedOperatorExtent.add(dataObjectDisplayName);
					}
				}
			}

			// **** MUST USE A TREE SET TO GET NAME SORTING !
   		alphaOrderedOperatorExtent = new TreeSet(NaturalOrderComparator.naturalComparatorIgnoreCase);

			// When nothing matched, an empty set is returned.
			if (unsortedOperatorExtent != null)
			{
				boolean recurse = false;

				// recurse is false, so 0 is passed as the last argument.
				makeChildren(ideas,
						unsortedOperatorExtent,
						alphaOrderedOperatorExtent,
						recurse? 1 : 0);
			}
		}

		return alphaOrderedOperatorExtent;
	}
}
