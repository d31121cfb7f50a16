/*
 * Holds descriptive values about a server (location, port, site ID, start date, version, model
 * date and database name), each behind a plain getter and setter. It inherits ServerInfo's
 * listeners and connection state. No setter notifies anyone, so a caller that wants listeners to
 * see new values must call fireInfoChanged itself.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.info;

import java.util.Date;

// Encapsulate and manage the info.
public class BasicInfo extends ServerInfo {

    // Attributes
    String 	location;
    int 	port;
    int 	siteID;
    Date	startedDate;
    String	version;
    Date        modelDate;
    String	database;


    /**
     * Starts with empty strings, zero numbers and both dates set to the moment of construction, so
     * no getter returns null until a setter passes null.
     */
    public BasicInfo() {
        location = "";
        port = 0;
        siteID = 0;
        startedDate = new Date();
        version = "";
        modelDate = new Date();
        database = "";
    }



    // Methods
    public String getLocation() {
        return location;
    }
    public void   setLocation(String l) {
        location = l;
    }

    public int    getPort() {
        return port;
    }
    public void   setPort(int p) {
        port = p;
    }

    public int    getSiteID() {
        return siteID;
    }
    public void   setSiteID(int s) {
        siteID = s;
    }

    public Date    getStartedDate() {
        return startedDate;
    }
    public void   setStartedDate(Date sd) {
        startedDate = sd;
    }

    public String getVersion() {
        return version;
    }
    public void   setVersion(String v) {
        version = v;
    }

    public Date getModelDate() {
        return modelDate;
    }

    public void setModelDate(Date md) {
        modelDate = md;
    }

    public String getDatabase() {
        return database;
    }
    public void   setDatabase(String d) {
        database = d;
    }

}
