/*
 * Inserts each item where Collections.binarySearch places it, so the list stays sorted without a
 * full sort, and fires the list events a combo box listens for. The selection is held separately
 * and need not be one of the items.
 */
package com.vallavio.aberdeen.util.swing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * A combo box model that keeps its items in the order of its comparator. With auto-select on,
 * the first item added to an empty model becomes the selection.
 */
public class SortedComboBoxModel extends AbstractListModel implements MutableComboBoxModel
{
	private final List items = new ArrayList();
	private final Comparator comparator;
	private Object selected = null;
	private boolean autoSelect = true;

	public SortedComboBoxModel(Comparator comparator)
	{
		this.comparator = comparator;
	}

	public int getSize()
	{
		return items.size();
	}

	public Object getElementAt(int index)
	{
		return items.get(index);
	}

	public void addElement(Object item)
	{
		// Relies on the list already being sorted by the comparator. When an equal item is
		// present, the new one goes at whatever matching index the search returns.
		int index = Collections.binarySearch(items, item, comparator);
		if (index < 0) index = -index - 1;
		items.add(index, item);
		fireIntervalAdded(this, index, index);
		if (autoSelect && selected == null) setSelectedItem(item);
	}

	/**
	 * The index is ignored, since any position other than the sorted one would break the order.
	 */
	public void insertElementAt(Object item, int index)
	{
		addElement(item);
	}

	public void removeElement(Object item)
	{
		int index = items.indexOf(item);
		if (index < 0) return;
		items.remove(index);
		fireIntervalRemoved(this, index, index);
		// The selection is compared by identity while the removal used equals, so removing an
		// equal but distinct item leaves the selection alone.
		if (item == selected) setSelectedItem(autoSelect && !items.isEmpty() ? items.get(0) : null);
	}

	public void removeElementAt(int index)
	{
		removeElement(items.get(index));
	}

	public void removeAllElements()
	{
		int size = items.size();
		items.clear();
		// Clears the selection without firing a selection change; only the interval removal is
		// reported.
		selected = null;
		if (size > 0) fireIntervalRemoved(this, 0, size - 1);
	}

	/** Puts an item whose sort key has changed back in its place. */
	public void elementChanged(Object item)
	{
		int index = items.indexOf(item);
		if (index < 0) return;
		items.remove(index);
		// The item is removed first so that the search runs on a list that is still sorted.
		int to = Collections.binarySearch(items, item, comparator);
		if (to < 0) to = -to - 1;
		items.add(to, item);
		fireContentsChanged(this, Math.min(index, to), Math.max(index, to));
	}

	public Object getSelectedItem()
	{
		return selected;
	}

	public void setSelectedItem(Object item)
	{
		if (selected == item) return;
		selected = item;
		// Identity is checked above, so selecting the same object again fires nothing.
		fireContentsChanged(this, -1, -1);
	}

	public boolean isAutoSelect()
	{
		return autoSelect;
	}

	public void setAutoSelect(boolean autoSelect)
	{
		this.autoSelect = autoSelect;
	}
}
