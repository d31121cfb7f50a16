/*
 * Shared constants for the predefined AWT wait and default cursors.
 */
package com.vallavio.aberdeen.util.swing;

import java.awt.Cursor;

public interface Cursors {
	public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
}
