package com.vallavio.aberdeen.interop.compass.selector;

import com.vallavio.aberdeen.interop.compass.CompassObjectDescription;

import java.util.HashMap;

/**
 * Describes one tree level. The description names the child objects to fetch, and the identifier
 * keys are the attributes used to filter them. The label attribute names the cell's own display
 * attribute.
 */
public class CompassCellMetaData {

    private CompassObjectDescription objDescription = null;
    /**
     * Stored by reference. CompassTreeCell.expand overwrites the values in place, so every cell
     * sharing this metadata sees the last expansion's values.
     */
    private HashMap identifiers = null;
    private String cellClass = null;
    private String LabelAttribute = null;
    private boolean isLeafNode = false;

    /**
     * Constructor of the <b>CompassCellMetaData</b> class.
     *
     */
    public CompassCellMetaData(CompassObjectDescription objDescription , HashMap identifiers, String cellClass, String LabelAttribute , boolean isLeafNode) {
	this.objDescription = objDescription;
	this.identifiers = identifiers;
	this.cellClass = cellClass;
	this.LabelAttribute = LabelAttribute;
        this.isLeafNode = isLeafNode;
    }

    /**
     * The <b>getObjectDescription</b> method is used to return a objectDescription.
     *
     * @return CompassObjectDescription
     */
    public CompassObjectDescription getObjectDescription() {
	return objDescription;
    }

    /**
     * The <b>setObjectDescription</b> method is used to set a objectDescription.
     *
     * @param  objDescription
     */
    public void setObjectDescription(CompassObjectDescription objDescription) {
	this.objDescription = objDescription;
    }

    /**
     * The <b>getIdentifiers</b> method is used to return a identifiers.
     *
     * @return HashMap
     */
    public HashMap getIdentifiers() {
	return identifiers;
    }

    /**
     * The <b>setIdentifiers</b> method is used to set a identifiers.
     *
     * @param  identifiers
     */
    public void setIdentifiers(HashMap identifiers) {
	this.identifiers = identifiers;
    }

    /**
     * The <b>getCompassCellClass</b> method is used to return a cellClassName.
     *
     * @return String
     */
    public String getCompassCellClass() {
	return cellClass;
    }

    /**
     * The <b>setCompassCellClass</b> method is used to set a cellClassName.
     *
     * @param  cellClass
     */
    public void setCompassCellClass(String cellClass) {
	this.cellClass = cellClass;
    }

    /**
     * The <b>setCellLabelAttribute</b> method is used to set a cell-LabelAttribute.
     *
     */
    public void setCellLabelAttribute(String LabelAttribute) {
	this.LabelAttribute = LabelAttribute;
    }

    /**
     * The <b>getCellLabelAttribute</b> method is used to return a cell-LabelAttribute.
     *
     * @return String
     */
    public String getCellLabelAttribute() {
	return LabelAttribute;
    }

     /**
     * The <b>isLeafNode</b> method is used to return a boolean variable indicating whether a cell is a LeafNode or not
      *
     * @return boolean
     */
    public boolean isLeafNode(){
        return this.isLeafNode;
    }
    
     /**
     * The <b>setLeafNode</b> method is used to set a LeafNode to true or false
     */
    public void setLeafNode(boolean isLeafNode){
        this.isLeafNode = isLeafNode;
    }
}
