package com.vallavio.aberdeen.interop.compass.selector;

import com.vallavio.aberdeen.interop.compass.CompassObject;
import com.vallavio.aberdeen.interop.compass.CompassObjectDescription;
import com.vallavio.aberdeen.interop.compass.CompassRepository;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node whose user object is a CompassObject; a null user object marks the root, shown as
 * "Customers".
 */
public class CompassTreeCell extends DefaultMutableTreeNode{
	private static final long serialVersionUID = 3257853190249788209L;

    private CompassCellMetaData metaData = null;

    private CompassTreeModel treeModel = null;

        /**
     * Constructor of the <b>CompassTreeCell</b> class.
     *
     */
    public CompassTreeCell(){
        super();
    }

     /**
     * Constructor of the <b>CompassTreeCell</b> class.
     *
     * @param  userObject
     */
    public CompassTreeCell( Object userObject ){
        super( userObject );
    }

    /**
     * The <b>setCellMetaData</b> method is used to set the metaData.
     * for the cell.
     *
     */
    public void setCellMetaData( CompassCellMetaData metaData ){
        this.metaData = metaData;
    }

    /**
     * The <b>getCompassCellMetaData</b> method is used to retrieve the metaData.
     * for the cell.
     *
     * @return CompassCellMetaData
     */
    public CompassCellMetaData getCompassCellMetaData(){
        return metaData;
    }
    
    /**
     * The <b>setCompassTreeModel</b> method is used to set the TreeModel.
     * for the cell.
     *
     */
    public void setCompassTreeModel( CompassTreeModel treeMode ){
        this.treeModel = treeMode;
    }

    /**
     * The <b>getCompassTreeModel</b> method is used to retrieve the TreeModel.
     * for the cell.
     *
     * @return CompassTreeModel
     */
    public CompassTreeModel getCompassTreeModel(){
        return treeModel;
    }

    /**
     * The <b>addChildrenFromCompassObjects</b> method accepts a vector of
     * CompassObjects and creates the corresponding TreeCells as children of
     * the Treecell passed in.
     *
     * @param CompassTreeCell parentCell
     * @param Vector CompassObjects
     */
    void addChildrenFromCompassObjects(CompassTreeCell parentCell , Vector compassObjects){
        if(parentCell == null || compassObjects == null){
            throw new IllegalArgumentException();
        }
        CompassTreeModel ctm = parentCell.getCompassTreeModel();
        CompassObject obj = (CompassObject)parentCell.getUserObject();
        CompassCellMetaData parentMetaData = parentCell.getCompassCellMetaData();
        CompassCellMetaData cellMetaData = null;
        if(obj != null){
            // The parent's description names the child type, and it must also be a key in the
            // model's map. Root children use the "CUSTOMER" entry.
            cellMetaData = ctm.getCompassMetaDataForCell(parentMetaData.getObjectDescription().getName());
        }
        else{
            cellMetaData = ctm.getCompassMetaDataForCell("CUSTOMER");
        }
        String labelAttr = cellMetaData.getCellLabelAttribute();

        //Sort the vector
        Collections.sort(compassObjects,new Comparator(){
			public int compare(Object obj1, Object obj2) {
				CompassObject compObj1 = (CompassObject) obj1;
				CompassObject compObj2 = (CompassObject) obj2;
				return ((String) compObj1.getAttribute(labelAttr)).compareTo(
						((String) compObj2.getAttribute(labelAttr)));
			}
        });

        // Iterate only after sorting, sorting a Vector invalidates open iterators
        Iterator itr = compassObjects.iterator();
        while( itr.hasNext() ){
            CompassTreeCell newNode = null;
            obj = (CompassObject) itr.next();
            newNode = new CompassTreeCell(obj);
            newNode.setCompassTreeModel(parentCell.getCompassTreeModel());
            // All siblings share one metadata instance and the parent's model.
            newNode.setCellMetaData(cellMetaData);
            parentCell.add(newNode);
        }
    }

      /**
     * The <b>isLeaf</b> method tells whether the node is a leaf, as given
     * by the cell metaData.
     *
     * @return true for a leaf node
     */
     public boolean isLeaf() {

          return this.getCompassCellMetaData().isLeafNode();
      }

    /**
     * The <b>expand</b> method is called when the user clicks the + sign next
     * to a node to expand it.    The method will create all the appropriate
     * nodes beneath the parent node passed in.
     *
     * @return The success value
     */
     public boolean expand(CompassTreeCell parentCell) throws Exception {


        boolean retVal = true;

        CompassObjectDescription descr = null;
        CompassRepository repos = null;
        Vector objs = null;
        CompassObject cObj = null;
        CompassCellMetaData parentMetaData = null, metaCheck = null, cellMetaData = null ;
        CompassCellMetaData metaData = null;
        HashMap identifiers = null;

        if(parentCell != null){
            // Existing children are dropped first, so expanding again rebuilds rather than
            // duplicates.
            parentCell.removeAllChildren();
        }
        // Root: list all CUSTOMER objects, unfiltered.
        if(parentCell.getUserObject() == null){
            repos = getCompassTreeModel().getCompassRepository();
            descr = repos.getObjectDescription("CUSTOMER");
            if(descr != null){
                objs = repos.getObjects(descr);
                if(objs != null){
                    addChildrenFromCompassObjects(parentCell, objs);
                }
            }
            else{
                throw new Exception("Object Description not found!!");
            }
        }
        else{
            cObj = (CompassObject)parentCell.getUserObject();
            parentMetaData = ((CompassTreeCell)parentCell.getParent()).getCompassCellMetaData();
            cellMetaData =  parentCell.getCompassCellMetaData();
            metaCheck = getCompassTreeModel().getCompassMetaDataForCell(parentCell.getCompassCellMetaData().getObjectDescription().getName());
            repos = getCompassTreeModel().getCompassRepository();
            // When the parent's child description is the one this cell's type points to, as for
            // STRACK under WELLHEAD, the "_Test" entry adds STRACKID to the filter. == compares
            // references.
            if(parentMetaData.getObjectDescription() == metaCheck.getObjectDescription()){
                //Get cell metaData with "_Test" appended to name.
                metaData = getCompassTreeModel().getCompassMetaDataForCell( cellMetaData.getObjectDescription().getName() + "_Test");
            }
            else{
                metaData = cellMetaData;
            }

            if(metaData != null){

                 // Copies this object's attribute values into the shared identifier map; they hold
                 // only until the next expand.
                 identifiers = metaData.getIdentifiers();
                 Iterator<Map.Entry> iter = identifiers.entrySet().iterator();
                 while( iter.hasNext()){
                     Map.Entry entry =  iter.next();
                     String key = (String) entry.getKey();
                     entry.setValue(cObj.getAttribute(key));
                 }
            }
            else{
                throw new Exception("Object Description not found!!");
            }

            try{
                // A failed fetch is printed, leaves the cell with no children and makes expand return false.
                objs = repos.getObjects(metaData.getObjectDescription() , identifiers);
                if(objs != null){
                    addChildrenFromCompassObjects(parentCell,objs );
                }
            }
            catch(Exception e){
                e.printStackTrace();
                retVal = false;
            }
        }
        // False when the child fetch failed; other failures are thrown.
        return retVal;
     }

    /**
     * The <b>toString</b> method is used to provide the display name for the node.
     *
     * @return the display name
     */
     public String toString() {
        CompassObject compObject = null;
        String retVal = null;
        compObject = (CompassObject) getUserObject();
        if( compObject != null ){
            // Label comes from the cell metadata's label attribute and must be a String.
            retVal = (String) compObject.getAttribute(getCompassCellMetaData().getCellLabelAttribute());
        }
        else{
            retVal = "Customers";
        }
        return retVal;
     }

    class sortCompassObjs implements Comparator{

	    public int compare(Object o1, Object o2) {
		return -1;
	    }

    }
}
