/*
 * A plain mutable record of one server session, filled through setters and read through getters
 * with no checks, so any field may be null until it is set.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.info;

import java.util.Date;

/**
 * One session on the server, as listed in a SessionInfo message.
 */
public class Session
{
    /**
     * The handle is kept as an opaque string; nothing here parses or checks it.
     */
    private String handle;
    private String login;
    private String location;
    private String description;
    private String appName;
    /**
     * The Date objects are stored and returned as given, so a caller that changes one also changes
     * what this session holds.
     */
    private Date created;
    private Date lastTransaction;

    public String getHandle() { return handle; }
    public void setHandle(String handle) { this.handle = handle; }

    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }

    public Date getCreated() { return created; }
    public void setCreated(Date created) { this.created = created; }

    public Date getLastTransaction() { return lastTransaction; }
    public void setLastTransaction(Date lastTransaction) { this.lastTransaction = lastTransaction; }
}
