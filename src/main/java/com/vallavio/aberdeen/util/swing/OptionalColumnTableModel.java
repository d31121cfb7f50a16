/*
 * Keeps a list of the wrapped model's column indices in ascending order and maps every view column
 * through it, while rows pass straight through. It listens to the wrapped model, forwarding row
 * changes and rebuilding the list when the structure changes.
 */
package com.vallavio.aberdeen.util.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the columns of another table model, less those that are hidden. hideColumn and
 * showColumn take the column indices of the wrapped model; shown columns keep its order.
 */
public class OptionalColumnTableModel extends AbstractTableModel implements TableModelListener
{
	private final TableModel model;
	/**
	 * Invariant: sorted, free of duplicates, and each entry a valid column of the wrapped model; a
	 * view column outside it makes get throw IndexOutOfBoundsException.
	 */
	private final List<Integer> visible = new ArrayList<Integer>();

	public OptionalColumnTableModel(TableModel model)
	{
		this.model = model;
		for (int i = 0; i < model.getColumnCount(); i++) visible.add(i);
		model.addTableModelListener(this);
	}

	public void hideColumn(int modelColumn)
	{
		// Integer.valueOf makes List.remove delete the value, not the element at that position;
		// hiding a column that is already hidden fires nothing.
		if (visible.remove(Integer.valueOf(modelColumn))) fireTableStructureChanged();
	}

	public void showColumn(int modelColumn)
	{
		if (visible.contains(modelColumn) || modelColumn < 0 || modelColumn >= model.getColumnCount()) return;
		// Finds the sorted insertion point: with visible [0, 2, 3], showing 1 stops at position 1
		// and gives [0, 1, 2, 3].
		int i = 0;
		while (i < visible.size() && visible.get(i) < modelColumn) i++;
		visible.add(i, modelColumn);
		fireTableStructureChanged();
	}

	public int getRowCount()
	{
		return model.getRowCount();
	}

	public int getColumnCount()
	{
		return visible.size();
	}

	public String getColumnName(int column)
	{
		return model.getColumnName(visible.get(column));
	}

	public Class getColumnClass(int column)
	{
		return model.getColumnClass(visible.get(column));
	}

	public boolean isCellEditable(int row, int column)
	{
		return model.isCellEditable(row, visible.get(column));
	}

	public Object getValueAt(int row, int column)
	{
		return model.getValueAt(row, visible.get(column));
	}

	public void setValueAt(Object value, int row, int column)
	{
		model.setValueAt(value, row, visible.get(column));
	}

	public void tableChanged(TableModelEvent e)
	{
		// A header-row event means the columns themselves may have changed, so every column is
		// shown again and earlier hides are lost. Row events are passed on with ALL_COLUMNS,
		// because their column index belongs to the wrapped model.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
		{
			visible.clear();
			for (int i = 0; i < model.getColumnCount(); i++) visible.add(i);
			fireTableStructureChanged();
		}
		else fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), TableModelEvent.ALL_COLUMNS, e.getType()));
	}
}
