/*
 * Swing tree model for browsing a Compass repository, with a table of per-level cell metadata
 * keyed by object type name. CompassTreeCell uses that table to label cells and to query their
 * children. The table is built once, in the constructor, from the repository given there.
 */
package com.vallavio.aberdeen.interop.compass.selector;

import com.vallavio.aberdeen.interop.compass.CompassRepository;

import java.util.HashMap;

import javax.swing.tree.DefaultTreeModel;

public class CompassTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 3257570624267105585L;
    private CompassRepository compassRepository = null;
    private HashMap treeStructureMap = null;

      /**
     * Constructor of the <b>CompassTreeModel</b> class.
     *
     */
    public CompassTreeModel( CompassTreeCell rootCell , CompassRepository compassRepository ) {
        super(rootCell);
        this.compassRepository = compassRepository;

        // Must come after the repository is assigned, because every level reads its object
        // description from it.
        setupCompassTreeMap();
        rootCell.setCompassTreeModel(this);
    }

    /**
     * The <b>getCompassRepository</b> method is used to retrieve the CompassRepository.
     *
     * @return the CompassRepository
     */
    public CompassRepository getCompassRepository(){
        return this.compassRepository;
    }

    /**
     * The <b>setCompassRepository</b> method is used to set the CompassRepository.
     */
    public void setCompassRepository( CompassRepository compassRepository ){
        // The metadata table is not rebuilt, so it keeps the descriptions taken from the earlier
        // repository.
        this.compassRepository = compassRepository;
    }

    /**
     * The <b>setupCompassTreeMap</b> method is used to set the metadata for the Compass tree.
     */
    void setupCompassTreeMap(){
        // The entry for a type goes to cells showing that type. Its label attribute gives their
        // text, its description is their children's type, and its identifier keys are copied from
        // the expanded object to query those children.
        treeStructureMap = new HashMap();

        //CUSTOMER level
        HashMap aMap = new HashMap();
        aMap.put( new String("CUSTID"),new String());
        // Example: a customer cell shows CUSTNAME; expanding it fills CUSTID and fetches FIELD
        // objects, which get the FIELD entry.
        treeStructureMap.put("CUSTOMER", new CompassCellMetaData( getCompassRepository().getObjectDescription("FIELD"), aMap, "com.vallavio.aberdeen.interop.compass.selector.CompassTreeCell", "CUSTNAME" , false));

        //FIELD level
        aMap = new HashMap();
        aMap.put( "FIELDID", new String());
        treeStructureMap.put("FIELD", new CompassCellMetaData( getCompassRepository().getObjectDescription("SITE"), aMap, "com.vallavio.aberdeen.interop.compass.selector.CompassTreeCell", "FIELDNM" , false));

        //SITE level
        aMap = new HashMap();
        aMap.put( "SITEID", new String());
        treeStructureMap.put("SITE", new CompassCellMetaData( getCompassRepository().getObjectDescription("WELLHEAD"), aMap, "com.vallavio.aberdeen.interop.compass.selector.CompassTreeCell", "SITENAME" , false));

        //WELLHEAD level
        aMap = new HashMap();
        aMap.put( "WELLID", new String());
        treeStructureMap.put("WELLHEAD", new CompassCellMetaData( getCompassRepository().getObjectDescription("STRACK"), aMap, "com.vallavio.aberdeen.interop.compass.selector.CompassTreeCell", "WELLNAME" , false));

        //STRACK level
        aMap = new HashMap();
        aMap.put( "WELLID", new String());
        treeStructureMap.put("STRACK", new CompassCellMetaData( getCompassRepository().getObjectDescription("STRACK"), aMap, "com.vallavio.aberdeen.interop.compass.selector.CompassTreeCell", "STRACKNM" , true));

        // CompassTreeCell.expand selects this entry by appending "_Test" when the cell and its
        // parent share a description.
        aMap = new HashMap();
        aMap.put( "WELLID", new String());
        aMap.put( "STRACKID", new String());
        treeStructureMap.put("STRACK_Test", new CompassCellMetaData( getCompassRepository().getObjectDescription("STRACK"), aMap, "com.vallavio.aberdeen.interop.compass.selector.CompassTreeCell", "STRACKNM" , true));

    }

    /**
     * The <b>getCompassMetaDataForCell</b> method is used to retrieve the metaData for a
     * cell of the tree.
     *
     */
    public CompassCellMetaData getCompassMetaDataForCell(String objectName){
        // Returns null for an unknown name. The identifier maps are shared, and every expansion
        // overwrites their values.
        return (CompassCellMetaData) treeStructureMap.get(objectName);
    }
}
