/*
 * Callback run when a StoreSelectionPanel's combo selection changes.
 */
package com.vallavio.aberdeen.interop.tools.stores;

public abstract interface StoreSelectionPanelListener {

	public abstract void storeSelectionChanged(StoreSelectionPanel source);

}
