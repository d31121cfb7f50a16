/*
 * Callback interface through which a bulk import reports each WitsmlBulkImportEvent to a listener.
 */
package com.vallavio.aberdeen.interop.tools;

public interface WitsmlBulkImportListener {

	public void witsmlBulkImportEvent(WitsmlBulkImportEvent e);
}
