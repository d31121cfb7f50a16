/*
 * Tree model that knows the record types of version 2.16 Wellview files and which of them may
 * appear. The constructor builds the type hierarchy from the parsed data, then wires the root node
 * to this model and to the well header type. Nodes later call filterTypes to learn which of their
 * child types to show.
 */
package com.vallavio.aberdeen.interop.wellview.selector;

import com.vallavio.aberdeen.interop.wellview.Instance;
import com.vallavio.aberdeen.interop.wellview.WellviewFileData;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;

public class WellviewTreeModel extends DefaultTreeModel
{
	private static final long serialVersionUID = 3906086750093587251L;
	
	public static final int TYPE_DRILL_STRING = 0;
	public static final int TYPE_DRILL_STRING_COMP = 1;
	public static final int TYPE_DIR_SURVEY = 2;
	public static final int TYPE_DIR_SURVEY_DATA = 3;
	public static final int TYPE_WELLBORE = 4;
	public static final int TYPE_WELLBORE_SIZE = 5;
	
	/**
	 * Maps each TYPE_ constant, used as an index, to its XML tag; every entry stays null when the
	 * file version is not understood.
	 */
	private String[] types = new String[6];
	
	private WellviewFileData filedata = null;
	private Hashtable metadata = new Hashtable();
	/**
	 * Holds metadata objects, not tags; filterTypes checks membership against this set.
	 */
	private HashSet allowed = new HashSet();
	
	public WellviewTreeModel(WellviewFileData filedata, WellviewTreeNode root)
	{
		super(root, true);
		
		this.filedata = filedata;
		setupMetadata();

		root.setTreeModel(this);
		// This is null when setupMetadata returned early, and the root is then left unexpanded.
		root.setMetadata(getMetadata("wvwellheader"));
		root.setAllowsChildren(true);
		
		if (getMetadata("wvwellheader") != null)
		{
			root.expand();
		}
	}
	
	private void setupMetadata()
	{
		Instance mdlInstance = filedata.getObjectDescription("mdl").getInstance("mdl");
		
		// Only version 2.16 files are understood
		if (mdlInstance == null || !((String)mdlInstance.getFieldData("version")).equals("2.16"))
		{
			return;
		}
		
		types[TYPE_DRILL_STRING] = "wvjobdrillstring";
		types[TYPE_DRILL_STRING_COMP] = "wvjobdrillstringcomp";
		types[TYPE_DIR_SURVEY] = "wvdirsurvey";
		types[TYPE_DIR_SURVEY_DATA] = "wvdirsurveydata";
		types[TYPE_WELLBORE] = "wvwellbore";
		types[TYPE_WELLBORE_SIZE] = "wvwellboresize";
		
		WellviewTreeMetadata metadata;
		
		// Each parent is put in the map before its children look it up; in the other order get
		// would return null and setParentType(null) would leave the child unlinked.
		metadata = new WellviewTreeMetadata("wvwellheader");
		
		this.metadata.put(metadata.getType(), metadata);
		
		// The second argument names the field on a wellbore record whose value must equal its well
		// header's id.
		metadata = new WellviewTreeMetadata("wvwellbore", "idwell");
		metadata.setParentType((WellviewTreeMetadata)this.metadata.get("wvwellheader"));
		
		this.metadata.put(metadata.getType(), metadata);
		
		metadata = new WellviewTreeMetadata("wvwellboresize", "idrecparent");
		metadata.setParentType((WellviewTreeMetadata)this.metadata.get("wvwellbore"));
		
		this.metadata.put(metadata.getType(), metadata);
		
		metadata = new WellviewTreeMetadata("wvdirsurvey", "idwell");
		metadata.setParentType((WellviewTreeMetadata)this.metadata.get("wvwellheader"));
		
		this.metadata.put(metadata.getType(), metadata);
		
		metadata = new WellviewTreeMetadata("wvdirsurveydata", "idrecparent");
		metadata.setParentType((WellviewTreeMetadata)this.metadata.get("wvdirsurvey"));
		
		this.metadata.put(metadata.getType(), metadata);
		
		// wvjob has no TYPE_ constant, so it can only become allowed as an ancestor of the drill
		// string types.
		metadata = new WellviewTreeMetadata("wvjob", "idwell");
		metadata.setParentType((WellviewTreeMetadata)this.metadata.get("wvwellheader"));
		
		this.metadata.put(metadata.getType(), metadata);
		
		metadata = new WellviewTreeMetadata("wvjobdrillstring", "idrecparent");
		metadata.setParentType((WellviewTreeMetadata)this.metadata.get("wvjob"));
		
		this.metadata.put(metadata.getType(), metadata);
		
		metadata = new WellviewTreeMetadata("wvjobdrillstringcomp", "idrecparent");
		metadata.setParentType((WellviewTreeMetadata)this.metadata.get("wvjobdrillstring"));
		
		this.metadata.put(metadata.getType(), metadata);
	}
	
	public WellviewFileData getFileData()
	{
		return filedata;
	}
	
	public WellviewTreeMetadata getMetadata(String tag)
	{
		return (WellviewTreeMetadata)this.metadata.get(tag);
	}
	
	public void setAllowType(int type, boolean allow)
	{
		// type must be 0 to 5, since it indexes types directly; for a file of another version the
		// entry is null and nothing is allowed.
		WellviewTreeMetadata metadata = types[type] == null ? null : getMetadata(types[type]);
		
		if (allow)
		{
			// Allow the type and all of its ancestors
			while (metadata != null)
			{
				// Example: TYPE_DRILL_STRING adds wvjobdrillstring, then wvjob, then wvwellheader,
				// whose parent is null; repeated calls add nothing new to the set.
				this.allowed.add(metadata);
				metadata = metadata.getParentType();
			}
		}
		else
		{
			System.err.println("Not Implemented yet!");
		}
	}
	
	public Collection filterTypes(Collection types)
	{
		// Returns a new set holding the given elements that are in the allowed set; the argument
		// is only read, and an empty argument gives an empty set.
		HashSet out = new HashSet();
		
		for (Iterator i = types.iterator(); i.hasNext();)
		{
			Object obj = i.next();
			
			if (this.allowed.contains(obj))
			{
				out.add(obj);
			}
		}
		
		return out;
	}
}
