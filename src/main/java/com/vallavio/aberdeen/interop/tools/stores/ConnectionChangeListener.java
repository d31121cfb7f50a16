package com.vallavio.aberdeen.interop.tools.stores;

import com.vallavio.aberdeen.interop.ConnectionData;

/**
 * Callbacks fired through ConnectionChangeHelper. Every listener receives the same ConnectionData
 * instance, and modifications have already been applied to it.
 */
public interface ConnectionChangeListener {

	/**
	 * Method called when a new {@link ConnectionData} is added, e.g.
	 * as a result of the user adding a new one to the list.
	 */
	public void connectionDataAdded( ConnectionData connectionData );

	/**
	 * Method called when an existing {@link ConnectionData} is modified,
	 * e.g. as a result of user changes.
	 */
	public void connectionDataModified( ConnectionData connectionData );

	/**
	 * Method called when an existing {@link ConnectionData} is removed,
	 * e.g. as a result of the user removing it from the list.
	 */
	public void connectionDataRemoved( ConnectionData connectionData );

}
