package com.vallavio.aberdeen.interop.DEX.selector;

import com.vallavio.aberdeen.interop.model.ObjectInstance;
import com.vallavio.aberdeen.interop.model.selector.ModelCellMetaData;
import com.vallavio.aberdeen.interop.model.selector.ModelTreeCell;

/**
 * This class specializes ModelTreeCell to include a row index with that cell.
 */

public class DEXTreeCell extends ModelTreeCell {
	private static final long serialVersionUID = 3256719576480952373L;

	/**
	 * row number of cell
	 */
	private long index;
	
	/**
	 * Cells built without an index count as row 0.
	 */
	public DEXTreeCell() {
		super();
		index = 0;
	}
	
	public DEXTreeCell(ModelCellMetaData modelCellMetaData, ObjectInstance userObject) {
		super(modelCellMetaData, userObject);
		index = 0;
	}
	
	/**
	 * Row cells get their index here: TableCellMetaData.expand numbers matching rows from 0, and
	 * getObjectFromURI selects a row by comparing this value.
	 */
	public DEXTreeCell(ModelCellMetaData modelCellMetaData, ObjectInstance userObject, long index) {
		super(modelCellMetaData, userObject);
		setIndex(index);
	}
	
	/**
	 * get the row index
	 */
	public long getIndex() {
		return index;
	}
	
	/**
	 * set the row index
	 */
	public void setIndex(long index) {
		this.index = index;
	}
}
