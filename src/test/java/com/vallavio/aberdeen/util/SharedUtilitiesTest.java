/*
 * Exercises independent shared helpers; every test builds its own objects, so the tests share no
 * state and may run in any order.
 */
package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import com.vallavio.aberdeen.interop.wds.WDSConnectionData;
import com.vallavio.aberdeen.util.swing.OptionalColumnTableModel;
import com.vallavio.aberdeen.util.swing.SortedComboBoxModel;

public class SharedUtilitiesTest
{
	@Test
	public void naturalOrderComparesDigitRunsAsNumbers()
	{
		List<String> names = Arrays.asList("12.xml", "3.xml", "log_10", "Log_2", "a");
		names.sort(NaturalOrderComparator.naturalComparatorIgnoreCase);
		// Digit runs compare as numbers (3 before 12, 2 before 10), names starting with digits
		// come before letters, and case is ignored, so Log_2 sorts among the lower-case names.
		assertEquals(Arrays.asList("3.xml", "12.xml", "a", "Log_2", "log_10"), names);
		// Without ignoring case, B comes before a, because upper-case letters have lower char
		// codes.
		assertTrue(NaturalOrderComparator.naturalComparator.compare("B", "a") < 0);
	}

	@Test
	public void connectionPasswordIsStoredEncryptedAndReadBack()
	{
		WDSConnectionData data = new WDSConnectionData();
		data.setPassword("s3cret");
		assertNotEquals("s3cret", data.getEncryptedPassword());
		assertEquals("s3cret", data.getPassword());
	}

	@Test
	public void sortedComboBoxKeepsOrderAndReordersChangedItems()
	{
		SortedComboBoxModel model = new SortedComboBoxModel(NaturalOrderComparator.naturalComparator);
		StringBuffer b = new StringBuffer("b");
		model.addElement(b);
		model.addElement("c10");
		model.addElement("c9");
		assertSame(b, model.getSelectedItem());
		b.replace(0, 1, "d");
		// Editing b in place leaves it first until elementChanged re-sorts it, giving c9, c10,
		// then d.
		model.elementChanged(b);
		assertEquals("c9", model.getElementAt(0));
		assertSame(b, model.getElementAt(2));
		model.removeElement(b);
		// Removing the selected element moves the selection to c9.
		assertEquals("c9", model.getSelectedItem());
	}

	@Test
	public void optionalColumnsHideAndShowByModelIndex()
	{
		DefaultTableModel base = new DefaultTableModel(new Object[][] {{"h", "l", "d"}}, new Object[] {"Handle", "Login", "Desc"});
		OptionalColumnTableModel model = new OptionalColumnTableModel(base);
		model.hideColumn(0);
		model.hideColumn(2);
		assertEquals(1, model.getColumnCount());
		// With columns 0 and 2 hidden, view column 0 reads model column 1.
		assertEquals("l", model.getValueAt(0, 0));
		model.showColumn(2);
		model.showColumn(0);
		// Showing the columns in reverse order still restores model order.
		assertEquals("Handle", model.getColumnName(0));
		assertEquals("d", model.getValueAt(0, 2));
	}

	@Test
	public void optionalColumnsFollowAChangeOfTheWrappedColumns()
	{
		DefaultTableModel base = new DefaultTableModel(new Object[][] {{"h", "l"}}, new Object[] {"Handle", "Login"});
		OptionalColumnTableModel model = new OptionalColumnTableModel(base);
		base.addColumn("Desc", new Object[] {"d"});
		// The wrapper picks up a column added to the wrapped model without any call on the wrapper
		// itself.
		assertEquals(3, model.getColumnCount());
		assertEquals("d", model.getValueAt(0, 2));
		base.setColumnCount(1);
		assertEquals(1, model.getColumnCount());
		assertEquals("Handle", model.getColumnName(0));
	}
}
