package com.vallavio.aberdeen.interop.wds.pns;

/**
 * Description of a single running server, as reported by the PNS.
 */
public class PnsServerInfo extends PnsServerData {
    /*
     * Known <em>data_store</em> values.
     */
    public static final String DATA_STORE_EPOSCSS           = "EposCSS";

    public static final String DATA_STORE_EPOSDATA          = "EposData";

    public static final String DATA_STORE_EPOSPROJECT       = "EposProject";

    /** The name of the study the server runs for. */
    protected String name = null;

    /** The registered host of the server. */
    protected String registered_host = null;

    /** The control host of the server. */
    protected String control_host = null;

    /** The name of the storage system for data content used by this server. */
    protected String data_store_name = null;

    /** The version of the storage system for data content used by this server. */
    protected String data_store_version = null;

    /** The user ID of the person currently running the server. */
    protected String user_id = null;

    /** The machine display where the server application is running. */
    protected String display_host = null;

    /** The runtime process ID of a started server. */
    protected long pid = 0;

    /** The date/time the server's process was started. */
    protected long date_time = 0;

    /** The IOR of the server process. */
    protected String ior = null;

    /**
     * Gets the machine controlling the server.
     *
     * @return The control host.
     */
    public String getControlHost () {
        return control_host;
    }

    /**
     * Sets the machine controlling the server.
     *
     * @param host The control host.
     */
    public void setControlHost (String host) {
        control_host = host;
    }

    /**
     * Gets the name of the data store used by this server.
     *
     * @return The data store name.
     */
    public String getDataStoreName () {
        return data_store_name;
    }

    /**
     * Sets the name of the data store used by this server.
     *
     * @param name The data store name.
     */
    public void setDataStoreName (String name) {
        data_store_name = name;
    }

    /**
     * Gets the revision or version of a data store used in a server instance.
     *
     * @return The store revision.
     */
    public String getDataStoreVersion () {
        return data_store_version;
    }

    /**
     * Sets the revision of a data store used in this server.
     *
     * @param text The store revision.
     */
    public void setDataStoreVersion (String text) {
        data_store_version = text;
    }

    /**
     * Gets the date when the server was started, if known.
     *
     * @return The date/time the server's process was started.
     */
    public long getDateTime () {
        return date_time;
    }

    /**
     * Sets the date when the server was started.
     *
     * @param time The date/time the server's process was started.
     */
    public void setDateTime (long time) {
        date_time = time;
    }

    /**
     * Gets the display host of the server.
     *
     * @return The display host.
     */
    public String getDisplayHost () {
        return display_host;
    }

    /**
     * Sets the display host of the server.
     *
     * @param host The display host.
     */
    public void setDisplayHost (String host) {
        display_host = host;
    }

    /**
     * Gets the name of the study the server runs for.
     *
     * @return The study name, or null if unknown.
     */
    public String getName () {
        return name;
    }

    /**
     * Sets the name of the study the server runs for.
     *
     * @param name The study name.
     */
    public void setName (String name) {
        this.name = name;
    }

    /**
     * Gets the process id of the server.
     *
     * @return The PID of the server or 0 if not known.
     */
    public long getPid () {
        return pid;
    }

    /**
     * Sets the process id of the server.
     *
     * @param pid The PID of the server.
     */
    public void setPid (long pid) {
        this.pid = pid;
    }

    /**
     * Gets the registered host of the server.
     *
     * @return The registered host.
     */
    public String getRegisteredHost () {
        return registered_host;
    }

    /**
     * Sets the registered host of the server.
     *
     * @param host The registered host.
     */
    public void setRegisteredHost (String host) {
        registered_host = host;
    }

    /**
     * Gets the user that is running the server.
     *
     * @return The user name associated with running the server.
     */
    public String getUserId () {
        return user_id;
    }

    /**
     * Sets the user that is running the server.
     *
     * @param id The user name associated with running the server.
     */
    public void setUserId (String id) {
        user_id = id;
    }

    /**
     * Compares currently running server data to see if they describe
     * the same server process. Fields of PnsServerData are compared too.
     *
     * @param obj The PnsServerInfo to compare with.
     *
     * @return true if all fields set on both sides are equal.
     */
    public boolean equals (Object obj) {
        // A pid of 0 counts as unknown and, like a null field, matches anything. The date/time is
        // never compared.
        if (obj instanceof PnsServerInfo) {
            PnsServerInfo asi = (PnsServerInfo)obj;

            if ((asi.name != null) && (name != null)) {
                if (!asi.name.equalsIgnoreCase(name)) {
                    return false;
                }
            }
            if ((asi.user_id != null) && (user_id != null)) {
                if (!asi.user_id.equalsIgnoreCase(user_id)) {
                    return false;
                }
            }
            if ((asi.ior != null) && (ior != null)) {
                if (!asi.ior.equalsIgnoreCase(ior)) {
                    return false;
                }
            }
            if ((asi.pid != 0) && (pid != 0)) {
                if (asi.pid != pid) {
                    return false;
                }
            }
            if ((asi.display_host != null) && (display_host != null)) {
                if (!asi.display_host.equalsIgnoreCase(display_host)) {
                    return false;
                }
            }
            if ((asi.control_host != null) && (control_host != null)) {
                if (!asi.control_host.equalsIgnoreCase(control_host)) {
                    return false;
                }
            }
            if ((asi.registered_host != null) && (registered_host != null)) {
                if (!asi.registered_host.equalsIgnoreCase(registered_host)) {
                    return false;
                }
            }
            if ((asi.data_store_name != null) && (data_store_name != null)) {
                if (!asi.data_store_name.equalsIgnoreCase(data_store_name)) {
                    return false;
                }
            }
            if ((asi.data_store_version != null) && (data_store_version != null)) {
                if (!asi.data_store_version.equalsIgnoreCase(data_store_version)) {
                    return false;
                }
            }
        }

        // This is reached both after the fields here pass and when obj is not a PnsServerInfo. In
        // the second case a plain PnsServerData is compared on the inherited fields only, so it
        // may equal this object.
        return super.equals(obj);
    }

    /**
     * Gets a readable version of this server description for lists and
     * simple displays.
     *
     * @return user@display_host, name@registered_host, etc.
     */
    public String toString () {
        // Preference is user@display_host, then name@registered_host, then the model/version form
        // inherited from PnsServerData.
        if ((user_id != null) && (display_host != null)) {
            return user_id  + "@" + display_host;
        } else if ((name != null) && (registered_host != null)) {
            return name + "@" + registered_host;
        } else {
            return super.toString();
        }
    }

    /**
     * Gets the IOR of the server process.
     *
     * @return The IOR.
     */
    public String getIor () {
        return ior;
    }

    /**
     * Sets the IOR of the server process.
     * @see #getIor
     *
     * @param name The IOR.
     */
    public void setIor (String name) {
        ior = name;
    }
}
