/*
 * Holds one well's UID, name, WDS server URL and an active flag, and renders them as "study@host"
 * taken from that URL. toString parses the URL on demand and keeps the host and the first study
 * query value once both are found.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import java.io.Serializable;
import java.net.URI;
import java.rmi.Remote;
import java.util.StringTokenizer;

/**
 * Manages the pairing of well records and WDS servers
 */
public class WdsWellContainer implements Remote, Serializable {
    private static final long serialVersionUID = -3342562883021781540L;

    /** URL of the WDS server this well resides in */
    private String wds_url = null;

    /** UID of the well */
    private String uidwell = null;

    /** Name of the well */
    private String namewell = null;

    /** Whether this well is active */
    private boolean active = false;

    // cache for toString
    private String cache_host = null;
    /**
     * Both caches are filled only by toString, and no setter clears them, so once both are set a
     * new URL does not change the text.
     */
    private String cache_study = null;

    public WdsWellContainer(String wds_url, String uidwell, String namewell) {
        this.wds_url = wds_url;
        this.uidwell = uidwell;
        this.namewell = namewell;
    }

    public void setWdsUrl(String wds_url) {
        this.wds_url = wds_url;
    }

    public String getWdsUrl() {
        return this.wds_url;
    }

    public void setUidWell(String uidwell) {
        this.uidwell = uidwell;
    }

    public String getUidWell() {
        return this.uidwell;
    }

    public void setNameWell(String namewell) {
        this.namewell = namewell;
    }

    public String getNameWell() {
        return this.namewell;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns a human readable object name
     */
    @Override
    public String toString() {
        if (cache_host == null || cache_study == null) {
            try {
                URI uri = new URI(wds_url);
                cache_host = uri.getHost();
                for (StringTokenizer tk = new StringTokenizer(uri.getQuery(), "&"); tk.hasMoreTokens();) {
                    String part = tk.nextToken();
                    if (part.startsWith("study=")) {
                        // Skips the six characters of the "study=" prefix.
                        cache_study = part.substring(6);
                        break;
                    }
                }
            } catch (Exception ex) {
                //
                // do nothing
                //
            }
        }
        return cache_study + "@" + cache_host;
    }
}
