package com.vallavio.aberdeen.interop.wds.pns;

import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

/**
 * Description of a single available study, as reported by the PNS,
 * together with the servers registered for it.
 */
public class PnsStudy {
    /** The name of the study. */
    protected String name = null;

    /** The description of the study. */
    protected String comment = null;

    /** The host the study is registered on. */
    protected String registered_host = null;

    /** The control host of the study. */
    protected String control_host = null;

    /** Whether the study is shared. */
    protected boolean share = false;

    /** The access control list of the study. */
    protected String[] acl = null;

    /** Whether the study was created from a skeleton. */
    protected boolean skeleton = false;

    /** The name of the skeleton of the study. */
    protected String skeleton_name = null;

    /** The name of the storage system used for data by all servers. */
    protected String data_store_name = null;

    /** The version of the storage system used for data by all servers. */
    protected String data_store_version = null;

    /** The server descriptions registered for this study. */
    protected Collection serverData = null;

    /**
     * Gets the access control list of the study.
     *
     * @return The list of user names.
     */
    public String[] getAcl () {
        return acl;
    }

    /**
     * Sets the access control list of the study.
     *
     * @param names The list of user names.
     */
    public void setAcl (String[] names) {
        acl = names;
    }

    /**
     * Gets the PNS-registered description of the study.
     *
     * @return The free-form description of the study.
     */
    public String getComment () {
        return comment;
    }

    /**
     * Sets the PNS-registered description for this study.
     *
     * @param text The free-form description of the study.
     */
    public void setComment (String text) {
        comment = text;
    }

    /**
     * Gets the control host of the study.
     *
     * @return The control host.
     */
    public String getControlHost () {
        return control_host;
    }

    /**
     * Sets the control host of the study.
     *
     * @param host The control host.
     */
    public void setControlHost (String host) {
        control_host = host;
    }

    /**
     * Gets the name of the data store of the study.
     *
     * @return The data store name.
     */
    public String getDataStoreName () {
        return data_store_name;
    }

    /**
     * Sets the name of the data store of the study.
     *
     * @param name The data store name.
     */
    public void setDataStoreName (String name) {
        data_store_name = name;
    }

    /**
     * Gets the version of the data store of the study.
     *
     * @return The store revision.
     */
    public String getDataStoreVersion () {
        return data_store_version;
    }

    /**
     * Sets the version of the data store of the study.
     *
     * @param text The store revision.
     */
    public void setDataStoreVersion (String text) {
        data_store_version = text;
    }

    /**
     * Gets the PNS-assigned name of this study.
     *
     * @return The study name, or null if unknown.
     */
    public String getName () {
        return name;
    }

    /**
     * Sets the name of the study. When used as a filter, this is a
     * regular expression.
     * @see #getName
     *
     * @param name The study name.
     */
    public void setName (String name) {
        // getStudyList treats this as a case-insensitive regular expression that must match the
        // whole name. getActiveServerList compares it literally.
        this.name = name;
    }

    /**
     * Gets the host the study is registered on.
     *
     * @return The registered host.
     */
    public String getRegisteredHost () {
        return registered_host;
    }

    /**
     * Sets the host the study is registered on.
     *
     * @param host The registered host.
     */
    public void setRegisteredHost (String host) {
        registered_host = host;
    }

    /**
     * Tells whether or not the study is shared.
     *
     * @return true  if this study is shared.
     */
    public boolean isShare () {
        return share;
    }

    /**
     * Sets whether or not the study is shared.
     * @see #isShare
     *
     * @param share true if this study is shared.
     */
    public void setShare (boolean share) {
        this.share = share;
    }

    /**
     * Tells whether or not the study was created from a skeleton.
     *
     * @return true  if the study was created from a skeleton.
     */
    public boolean isSkeleton () {
        return skeleton;
    }

    /**
     * Sets whether or not the study was created from a skeleton.
     * @see #isSkeleton
     *
     * @param true_false true if the study was created from a skeleton.
     */
    public void setSkeleton (boolean true_false) {
        skeleton = true_false;
    }

    /**
     * Gets the name of the skeleton of the study.
     *
     * @return The name of the skeleton.
     */
    public String getSkeletonName () {
        return skeleton_name;
    }

    /**
     * Sets the name of the skeleton of the study.
     * @see #setSkeleton
     *
     * @param text The name of the skeleton.
     */
    public void setSkeletonName (String text) {
        skeleton_name = text;
    }

    /**
     * Gets a readable version of this study description for lists and
     * simple displays.
     *
     * @return name@registered_host, name, or the default representation.
     */
    public String toString () {
        // When the name is set but the host is not, only the name is shown.
        if ((name != null) && (registered_host != null)) {
            return name + "@" + registered_host;
        } else if (name != null) {
            return name;
        } else {
            return super.toString();
        }
    }

    /**
     * Gets the server descriptions registered for this study.
     *
     * @return  A synchronized view of the PnsServerData objects, or null if none.
     */
    public Collection getServers () {
        // The view wraps the live list, so changes made through it change this study. Null, never
        // an empty collection, is returned when no server was ever added.
        if (serverData == null) {
            return null;
        } else {
            return Collections.synchronizedCollection(serverData);
        }
    }

    /**
     * Adds a server description to this study.
     *
     * @param rec The server record to add.
     */
    public void addServer (PnsServerData rec) {
        // The list is created on first add. It is a Vector, so each add is synchronized.
        if (serverData == null) {
            serverData = new Vector();
        }

        serverData.add(rec);
    }

    /**
     * Removes a server description from this study. This does nothing
     * if no record in the collection equals the supplied record.
     *
     * @param rec The server to remove from the list.
     */
    public void removeServer (PnsServerData rec) {
        if (serverData != null) {
            // Removal uses rec.equals on each element, whose null fields act as wildcards. The
            // first element that agrees on every field set on both sides is removed, which may be
            // a different record from rec.
            serverData.remove(rec);
        }
    }

    /**
     * Compares study data to see if they describe the same study.
     *
     * @param obj The PnsStudy to compare with.
     *
     * @return true if all fields set on both sides are equal, ignoring case.
     */
    public boolean equals (Object obj) {
        // Comment, ACL, share, skeleton flags and servers are not compared, and a null field on
        // either side matches anything.
        if (obj instanceof PnsStudy) {
            PnsStudy asi = (PnsStudy)obj;

            if ((asi.name != null) && (name != null)) {
                if (!asi.name.equalsIgnoreCase(name)) {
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
            return true;
        }

        // Any other type falls back to identity comparison.
        return super.equals(obj);
    }
}
