package com.vallavio.aberdeen.interop.witsml.server.ui.table;

import com.vallavio.aberdeen.interop.witsml.server.backend.CapFunction;

import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**A functional capabilities table model.**/
public final class FunctionTableModel extends AbstractTableModel
{
	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = -7410392752489538989L;
		
	/**The function name column index.**/
	public static final int COLUMN_NAME = 0;
	
	/**The function enabled column index.
	 **/
	public static final int COLUMN_ENABLED = 1;
	
	/**The number of columns.**/
	public static final int COLUMN_MAX = COLUMN_ENABLED+1;
	
	/**The column names.**/
	private final String [] columnNames =
	{
			"Function","Enabled?"
	};
	
	/** The function list.**/
	private List functions = null;

	/**Constructor.**/
	public FunctionTableModel()
	{
		super();
	}

	/**Sets the functions.
	 * @param functions the functions.
	 */
	public void setFunctions(List functions)
	{
		// The list is kept by reference; edits made through setValueAt change its CapFunction
		// elements directly.
		this.functions=functions;
		// An event built from the source alone marks the whole table as changed, so the row count
		// and every cell are reread.
		fireTableChanged(new TableModelEvent(this));
	}
	
	/**@see javax.swing.table.TableModel#getColumnCount()
	 **/
	public int getColumnCount() {
		// Here COLUMN_MAX is the column count (2), one past the last index.
		return COLUMN_MAX;
	}

	/**Returns the column name.
	 * @return the column name.
	 */
	public String getColumnName(int column)
	{
		if(column<COLUMN_NAME||column>COLUMN_MAX) return "";
		else return columnNames[column];
	}

	/**@see javax.swing.table.TableModel#getRowCount()
	 **/
	public int getRowCount() {
		if(functions==null) return 0;
		
		return functions.size();
	}

	/**@see javax.swing.table.TableModel#getValueAt(int, int)
	 **/
	public Object getValueAt(int row, int column) {
		CapFunction function = null;
		// Elements must be CapFunction; a null list or a null element gives null in every column.
		if(functions!=null) function = (CapFunction)functions.get(row);
		if(function==null) return null;
		
		switch(column)
		{
		case COLUMN_NAME:
			return function.getName();
		case COLUMN_ENABLED:
			// Boxed as a Boolean to match the Boolean column class declared below.
			return Boolean.valueOf(function.isEnabled());
		}
		return null;
	}
	
	/**
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int column)
	{
		switch(column)
		{
		case COLUMN_NAME:
			return String.class;
		
		case COLUMN_ENABLED:
			// Declaring Boolean makes JTable use its check-box renderer and editor for this
			// column.
			return Boolean.class;
			
		default:
			return super.getColumnClass(column);
		}
	}
	
	/**@see javax.swing.table.TableModel#isCellEditable(int, int)
	 **/
	public boolean isCellEditable(int row, int column)
	{
		// Only the enabled flag can be edited; names are read-only.
		return (column == COLUMN_ENABLED);
	}
	
	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 **/
	public void setValueAt(Object value, int row, int column)
	{
		// The value must be a Boolean, as the check-box editor supplies, or a ClassCastException
		// is thrown. The flag is set on the CapFunction and no table event is fired.
		if(column==COLUMN_ENABLED)
		{
			CapFunction function = null;
			if(functions!=null) function = (CapFunction)functions.get(row);
			if(function!=null)
				function.setEnabled(((Boolean)value).booleanValue());
		}
	}
}
