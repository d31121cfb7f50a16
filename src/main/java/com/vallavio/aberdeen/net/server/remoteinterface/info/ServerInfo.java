/*
 * Keeps a list of ServerInfoListener objects and a three-value connection state (disconnected,
 * connected, authorised), and broadcasts events to the registered listeners. Each fire method sets
 * the state first and then calls the matching callback on each listener in registration order,
 * passing itself; fireInfoChanged leaves the state alone. Adding, removing and firing are
 * synchronized on this object, so callbacks run while its monitor is held.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.info;

import java.util.ArrayList;
import java.util.ListIterator;

public class ServerInfo {

    private ArrayList serverInfoListeners = new ArrayList();

    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int AUTHORISED = 2;

    int connectionState = DISCONNECTED;

    // add/remove service info listeners
    public synchronized void addServerInfoListener(ServerInfoListener l) {
        // Duplicates are skipped by equals, so a listener registered twice is still called once
        // per event.
        if (! serverInfoListeners.contains(l))
            serverInfoListeners.add(l);
    }

    public synchronized void removeServerInfoListener(ServerInfoListener l) {
        ListIterator i = serverInfoListeners.listIterator();
        while (i.hasNext())
            if (i.next() == l)
                i.remove();
    }


    public synchronized void fireConnected() {
        connectionState = CONNECTED;
	ListIterator i = serverInfoListeners.listIterator();
	while (i.hasNext())
	    ((ServerInfoListener) (i.next())).infoConnected(this);
    }
    public synchronized void fireAuthorised() {
        connectionState = AUTHORISED;
	ListIterator i = serverInfoListeners.listIterator();
	while (i.hasNext())
	    ((ServerInfoListener) (i.next())).infoAuthorised(this);
    }
    public synchronized void fireNotAuthorised() {
        // A failed authorisation drops back to connected, so isConnected still reports true.
        connectionState = CONNECTED;
	ListIterator i = serverInfoListeners.listIterator();
	while (i.hasNext())
	    ((ServerInfoListener) (i.next())).infoNotAuthorised(this);
    }
    public synchronized void fireDisconnected() {
        connectionState = DISCONNECTED;
        // Iterates over a copy, so a listener may remove itself from inside infoDisconnected.
        ListIterator i = new ArrayList(serverInfoListeners).listIterator();
        while (i.hasNext())
            ((ServerInfoListener) (i.next())).infoDisconnected(this);
    }

    public synchronized void fireInfoChanged() {
        ListIterator i = serverInfoListeners.listIterator();
        while (i.hasNext())
            ((ServerInfoListener) (i.next())).infoChanged(this);
    }

    public boolean isConnected() {
        return (connectionState == CONNECTED || connectionState == AUTHORISED);
    }


}
