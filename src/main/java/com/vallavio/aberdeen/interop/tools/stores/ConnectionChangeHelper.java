/*
 * Keeps a list of ConnectionChangeListener objects and sends added, modified and removed events
 * for a ConnectionData to each of them in registration order. The three public fire methods all
 * pass to one private dispatcher, which picks the callback from an int code.
 */
package com.vallavio.aberdeen.interop.tools.stores;

import com.vallavio.aberdeen.interop.ConnectionData;

import java.util.Vector;

/**
 * Helper class that can be used to keep track of {@link ConnectionChangeListener}s
 * and to notify them upon changes to some {@link ConnectionData}.
 */
public final class ConnectionChangeHelper {

	private Vector<ConnectionChangeListener> listeners;
	

	/**
	 * Creates the list on first use and skips a listener that is already registered (checked with
	 * equals), so each listener is called at most once per event.
	 */
	public final void addConnectionChangeListener( ConnectionChangeListener listener ) {
		if( listeners == null ) {
			listeners = new Vector<ConnectionChangeListener>( );
		}
		if( ! listeners.contains(listener ) ) {
			listeners.add(listener);
		}
	}

	public final void removeConnectionChangeListener( ConnectionChangeListener listener ) {
		if( listeners != null ) {
			listeners.remove(listener);
		}
	}


	private final static int NOTIFY_ADDED = 0;
	private final static int NOTIFY_MODIFIED = 1;
	private final static int NOTIFY_REMOVED = 2;
	
	/**
	 * Does nothing when no listener was ever added or all have been removed; a code other than the
	 * three constants calls no listener.
	 */
	private final void fireConnectionDataChange( ConnectionData connectionData, int notificationType ) {
		if( listeners != null && ! listeners.isEmpty() ) {
			for( ConnectionChangeListener listener : listeners ) {
				switch( notificationType ) {
				case NOTIFY_ADDED    : listener.connectionDataAdded(connectionData); break;
				case NOTIFY_MODIFIED : listener.connectionDataModified(connectionData); break;
				case NOTIFY_REMOVED  : listener.connectionDataRemoved(connectionData); break;
				}
			}
		}
	}
	
	public final void fireConnectionDataAdded( ConnectionData connectionData ) {
		fireConnectionDataChange(connectionData, NOTIFY_ADDED);
	}

	public final void fireConnectionDataModified( ConnectionData connectionData ) {
		fireConnectionDataChange(connectionData, NOTIFY_MODIFIED);
	}

	public final void fireConnectionDataRemoved( ConnectionData connectionData ) {
		fireConnectionDataChange(connectionData, NOTIFY_REMOVED);
	}
	
}
