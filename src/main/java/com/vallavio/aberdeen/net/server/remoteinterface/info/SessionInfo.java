/*
 * Adds a list of Session objects to ServerInfo, guarded by locking on the list itself. Each change
 * is followed, outside that lock, by fireInfoChanged. Readers get a copy of the list, and a
 * disconnect empties the list before the disconnect callbacks run.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.info;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SessionInfo extends ServerInfo {

    ArrayList sessionList;

    public SessionInfo() {
        super();
        sessionList = new ArrayList();
    }

    public void addSession(Session s) {
        synchronized (sessionList) {
            sessionList.add(s);
        }
        fireInfoChanged();
    }

    public boolean removeSession(Session s) {
        boolean ok;
        synchronized (sessionList) {
            ok = sessionList.remove(s);
        }
        // Listeners are told only when the session was actually in the list.
        if (ok) fireInfoChanged();
        return ok;
    }

    public void removeAllSessions() {
        synchronized (sessionList) {
            sessionList.clear();
        }
        fireInfoChanged();
    }

    public Collection getSessions() {
        synchronized (sessionList) {
            return (Collection) sessionList.clone();
        }
    }

    public void setSessions(Collection sessions) {
        synchronized (sessionList) {
            sessionList.clear();
            Iterator i = sessions.iterator();
            while (i.hasNext()) {
                Object o = i.next();
                // Elements that are not Session objects are dropped.
                if (o instanceof Session) sessionList.add(o);
            }
        }
        fireInfoChanged();
    }


    public void fireDisconnected() {
        removeAllSessions();
        super.fireDisconnected();
    }

}
