/*
 * Renders Date cells of a table as right-aligned text. Values later than a reference built from
 * the current day show only the medium time, and other dates show the medium date and time. Values
 * that are not Dates keep the text the default renderer gives them.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.view;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class TableDateCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
	private static final long serialVersionUID = 3256443624882779960L;

	/**
	 * Both formatters use the default locale, and each renderer keeps its own pair.
	 */
	private DateFormat shortFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	private DateFormat longFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

	public TableDateCellRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax
	 * .swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// hasFocus is passed as false, so the focus border is never drawn. The superclass call
		// sets colours and a default text, which the Date branch then replaces.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		if (value instanceof Date) {
			// Convert the date value to a nicer looking string:
			// if it's today, then just display the time, otherwise display
			// date and time.
			Date d = (Date) value;
			GregorianCalendar todayc = new GregorianCalendar();
			GregorianCalendar vc = new GregorianCalendar();
			// Clearing the time-of-day fields leaves todayc on the current date. A value from an
			// earlier day fails the after test below and gets the long format.
			todayc.clear(Calendar.HOUR_OF_DAY);
			todayc.clear(Calendar.HOUR);
			todayc.clear(Calendar.MINUTE);
			todayc.clear(Calendar.SECOND);
			todayc.clear(Calendar.MILLISECOND);
			vc.setTime(d);
			if (vc.after(todayc)) {
				setValue(this.shortFormatter.format(d));
			} else {
				setValue(this.longFormatter.format(d));
			}
		}
		return this;
	}	
}
