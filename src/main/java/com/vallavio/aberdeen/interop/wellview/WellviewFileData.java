/*
 * Holds the object descriptions for one parsed file, keyed by XML tag, together with the file's
 * name. The constructor registers a fixed set of descriptions that are needed before the file's
 * own definitions are known. addObjectDescription refuses duplicate tags, picks a default primary
 * field where one exists and makes this object the owner. dumpInfo prints each description and its
 * instances in sorted order for debugging.
 */
package com.vallavio.aberdeen.interop.wellview;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class WellviewFileData
{
    ///////////////////////////////////////////////////////////////////////////
    //
    // Infrastructure
    //

    /**
     * Constructor.
     */
    public WellviewFileData( String filename )
    {
        this.filename = filename;
        // classinfo is already initialised when this runs, since field initialisers execute before
        // the constructor body.
        setupPrecursorObjectDescriptions();
    }

    private void setupPrecursorObjectDescriptions()
    {
        FieldDescription fld;
        WellviewObjectDescription objdesc = null;

        // We don't know the file version yet.
        // Here's the precursor stuff.
        
        try
        {
			objdesc = new WellviewObjectDescription( "fileinfo" );
			objdesc.addFieldDescription( fld = new FieldDescription( "description" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "version" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "date" ) );
			addObjectDescription( objdesc );
			
			objdesc = new WellviewObjectDescription( "database" );
			objdesc.addFieldDescription( fld = new FieldDescription( "des" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "idapp" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "idobj" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "version" ) );
			addObjectDescription( objdesc );
			
			objdesc = new WellviewObjectDescription( "mdl" );
			objdesc.addFieldDescription( fld = new FieldDescription( "des" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "idapp" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "idobj" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "version" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "keytblmain" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "keytblattachment" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "inifile" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "identityfieldname" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "identityscratchfieldname" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "foldertemp" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "folderapp" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "entityname" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "regfolderapp" ) );
			addObjectDescription( objdesc );
			
			objdesc = new WellviewObjectDescription( "udl" );
			objdesc.addFieldDescription( fld = new FieldDescription( "des" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "idapp" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "idobj" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "version" ) );
			addObjectDescription( objdesc );
			
			objdesc = new WellviewObjectDescription( "library" );
			objdesc.addFieldDescription( fld = new FieldDescription( "des" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "idapp" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "idobj" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "version" ) );
			addObjectDescription( objdesc );			
			
			objdesc = new WellviewObjectDescription( "_UNIT_" );
			objdesc.addFieldDescription( fld = new FieldDescription( "id" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "exponent" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "factor" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "offset" ) );
			objdesc.addFieldDescription( fld = new FieldDescription( "label" ) );
			// _UNIT_ gets its primary field before being added, so addObjectDescription keeps "id"
			// instead of looking for a default. The other descriptions here have neither idrec nor
			// idwell, so they get no primary field.
			objdesc.setPrimaryFieldDescription( "id" );
			addObjectDescription( objdesc );
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Class Information
    //

    public WellviewObjectDescription getObjectDescription( String classname )
    {
        // Returns null for an unknown tag.
        return (WellviewObjectDescription) classinfo.get( classname );
    }

    public void addObjectDescription( WellviewObjectDescription objdesc ) throws WellviewException
    {
        // A second description with the same tag is refused, so the one registered first stays in
        // force.
        if (classinfo.get( objdesc.getXMLTag() ) != null)
            throw new WellviewException( "Object description \"" + objdesc.getXMLTag() + "\" already defined." );

        // Get the primary key -- reasonable defaults then assign that
        if (objdesc.getPrimaryFieldDescription() == null)
        {
            // Example: a description tagged wvwellheader that has an idwell field gets idwell as
            // its primary field. Any other tag gets idrec, and a description that lacks the chosen
            // field is left without one.
            String keyname = "idrec";
            if (objdesc.getXMLTag().equals( "wvwellheader" ))
                keyname = "idwell";
            if (objdesc.getFieldDescription( keyname ) != null)
                objdesc.setPrimaryFieldDescription( keyname );
        }

        // Ownership and filing happen only after the duplicate check passes, so a refused
        // description keeps no link to this file.
        objdesc.setOwner( this );
        classinfo.put( objdesc.getXMLTag(), objdesc );
    }

    public void dumpInfo( boolean xx )
    {
        // Sort classes and objects for debug output
        Comparator cc = new Comparator()
        {
            public int compare( Object one, Object two )
            {
                WellviewObjectDescription je = (WellviewObjectDescription) one;
                WellviewObjectDescription jze = (WellviewObjectDescription) two;
                return je.getXMLTag().compareTo( jze.getXMLTag() );
            }
        };
        Comparator oo = new Comparator()
        {
            public int compare( Object one, Object two )
            {
                Instance je = (Instance) one;
                Instance jze = (Instance) two;
                return je.getId().compareTo( jze.getId() );
            }
        };

        TreeSet classes = new TreeSet( cc );
        TreeSet objects = new TreeSet( oo );

        classes.addAll( classinfo.values() );
        Iterator it = classes.iterator();
        while (it.hasNext())
        {
            Collection o;
            WellviewObjectDescription objdesc = (WellviewObjectDescription) it.next();
            o = objdesc.getObjects();
            System.out.println( "Class=" + objdesc.getXMLTag() + "; " + "Count=" + o.size() + ";" );

            // One TreeSet is reused for every class: it is filled with this class's instances and
            // emptied with removeAll before the next class.
            objects.addAll( o );
            Iterator iit = objects.iterator();
            while (iit.hasNext())
            {
                Instance obj = (Instance) iit.next();
                System.out.println( "\t" + "Obj=" + obj.getId() + ";" );
            }
            objects.removeAll( o );
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Container
    //

    public String filename = null;
    /**
     * The keys are description tags as they were when each description was added.
     */
    private HashMap classinfo = new HashMap(); // Collection of WellviewObjectDescription keyed by classname
}
