package com.vallavio.aberdeen.interop.wds.pns;

import com.vallavio.pgcorba.PnsUtilities;

import java.util.Collection;

/**
 * Abstract class for querying the studies and servers known to a PNS
 * provider.
 */
public abstract class PnsRepository {

    /**
     * The PNS object binding.
     */
    protected Object study = null;

    /**
     * The user ID to identify with the PNS.
     */
    protected String userName = null;

    /**
     * Attempts to connect to the PNS provider using the default host and
     * port. May fail if these aren't correct.
     *
     * @return true    If a connection is made.
     * @return false   If a connection cannot be made.
     */
    public boolean connect () {
        // The default host is an empty string when the host property is unset, and it is passed to
        // connect as-is.
        return connect(getDefaultHostName(), getDefaultPortNumber());
    }

    /**
     * Attempts to connect to the PNS provider at the indicated host
     * using the default port.
     *
     * @param host The PNS host.
     * @return true    If a connection is made.
     * @return false   If a connection cannot be made.
     */
    public boolean connect (String host) {
        // The default port may be 0 here unless a subclass supplies its own fallback.
        return connect(host, getDefaultPortNumber());
    }

    /**
     * Attempts to connect to the PNS provider at the indicated host and
     * port.
     *
     * @param host The PNS host.
     * @param port The port to use.
     * @return true    If a connection is made.
     * @return false   If a connection cannot be made.
     */
    public abstract boolean connect (String host, int port);

    /**
     * Is this manager currently connected?
     * @return true     if a PNS object is bound
     */
    public boolean isConnected () {
        // This only checks that a binding is held. It does not contact the PNS.
        return study != null;
    }

    /**
     * Disconnects from the PNS provider.
     *
     * @return true if disconnected.
     */
    public abstract boolean disconnect ();

    /**
     * Gets the list of all study servers available from the PNS provider.
     *
     * @return Collection of PnsStudy, or null if none.
     */
    public Collection getStudyList () {
        // Null for both filters means every study the PNS returns.
        return getStudyList(null, null);
    }

    /**
     * Gets the list of all study servers of the indicated type.
     *
     * @param data The kind of server to restrict the search to.
     * @return Collection of PnsStudy, or null if none.
     *
     * See com.vallavio.aberdeen.interop.wds.pns.PnsServerData
     */
    public Collection getStudyList (PnsServerData data) {
        return getStudyList(null, data);
    }

    /**
     * Gets the studies matching the indicated study properties.
     *
     * @param study The study properties to match against.
     * @return Collection of PnsStudy, or null if none.
     */
    public Collection getStudyList (PnsStudy study) {
        return getStudyList(study, null);
    }

    /**
     * Gets the list of study servers which match the given PNS study and
     * server data description.
     *
     * @param study The study properties to match against or null for any.
     * @param server The server properties to match against or null for any.
     * @return Collection of PnsStudy if any match or null for none.
     *
     * See com.vallavio.aberdeen.interop.wds.pns.PnsStudy
     * See com.vallavio.aberdeen.interop.wds.pns.PnsServerData
     */
    public abstract Collection getStudyList (PnsStudy study,
            PnsServerData server);

    /**
     * Gets a list of active servers running for a particular study.
     *
     * @param study The study to get servers for.
     * @return Collection of PnsServerInfo objects or null (none found).
     *
     * See com.vallavio.aberdeen.interop.wds.pns.PnsServerInfo
     */
    public abstract Collection<PnsServerInfo> getActiveServerList (PnsStudy study);

    /**
     * Gets the user name which should be used to query the PNS.
     *
     * @return The name to use.
     */
    public String getUserName () {
        // The lookup order is a value given to setUserName, then the ".user" system property under
        // this class name, then PnsUtilities.userId(). The result is cached, and setUserName(null)
        // forces the lookup to run again.
        if (userName == null) {
            userName = System.getProperty(
                    PnsRepository.class.getName() + ".user");
            if (userName == null) {
                userName = PnsUtilities.userId();
            }
        }

        return userName;
    }

    /**
     * Sets the user name which should be used to query the PNS.
     *
     * @param user The user name to use.
     */
    public void setUserName (String user) {
        userName = user;
    }

    /**
     * Gets the default host name where the PNS server object is found.
     *
     * @return The machine address to use or an empty string.
     */
    public String getDefaultHostName () {
        // The property is read on every call and is not cached.
        String host = System.getProperty(
                PnsRepository.class.getName() + ".host");
        if (host == null) {
            host = "";
        }

        return host;
    }

    /**
     * Gets the default port number where the PNS server object is found.
     *
     * @return The port number to use or zero.
     */
    public int getDefaultPortNumber () {
        // Integer.getInteger gives null when the property is unset or cannot be decoded as an
        // integer.
        Integer port = Integer.getInteger(
                PnsRepository.class.getName() + ".port");
        if (port != null) {
            // If it was defined in the system, use that
            return port.intValue();
        }

        return 0;
    }

    /**
     * Gets the PNS object binding.
     *
     * @return The bound PNS object or null if not connected.
     */
    public Object getStudy () {
        return study;
    }
}
