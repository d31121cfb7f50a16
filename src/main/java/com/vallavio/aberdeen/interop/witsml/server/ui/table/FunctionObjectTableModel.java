package com.vallavio.aberdeen.interop.witsml.server.ui.table;

import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**A functional capabilities table model.**/
public final class FunctionObjectTableModel extends AbstractTableModel
{
	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 2312809865469372702L;
	
	/**The object name column index.**/
	public static final int COLUMN_NAME = 0;
	
	/**The object enabled column index.
	 **/
	public static final int COLUMN_ENABLED = 1;
	
	/**The maximum column index.**/
	public static final int COLUMN_MAX = COLUMN_ENABLED;
	
	/**The column names.**/
	private final String [] columnNames =
	{
			"Object","Enabled?"
	};
	
	/** The object list.**/
	private List objects = null;

	/**Constructor.**/
	public FunctionObjectTableModel()
	{
		super();
	}

	/**Sets the objects.
	 * @param objects the objects.
	 */
	public void setFunctions(List objects)
	{
		// The list is kept by reference and read on every call, so later changes to it show up on
		// the next repaint.
		this.objects=objects;
		// An event built from the source alone marks the whole table as changed, so the row count
		// and every cell are reread.
		fireTableChanged(new TableModelEvent(this));
	}
	
	/**@see javax.swing.table.TableModel#getColumnCount()
	 **/
	public int getColumnCount() {
		// Only the name column is reported, so this model shows just the object names.
		return 1;
	}

	/**Returns the column name.
	 * @return the column name.
	 */
	public String getColumnName(int column)
	{
		// Indices outside the column range give an empty header instead of an exception.
		if(column<COLUMN_NAME||column>COLUMN_MAX) return "";
		else return columnNames[column];
	}

	/**@see javax.swing.table.TableModel#getRowCount()
	 **/
	public int getRowCount() {
		if(objects==null) return 0;
		
		return objects.size();
	}

	/**@see javax.swing.table.TableModel#getValueAt(int, int)
	 **/
	public Object getValueAt(int row, int column) {
		String s=null;
		// Elements must be Strings or a ClassCastException is thrown; a null list or a null
		// element gives null in every column.
		if(objects!=null) s=(String)objects.get(row);
		if(s==null) return null;
		
		switch(column)
		{
		case COLUMN_NAME:
			return s;
		}
		return null;
	}
}
