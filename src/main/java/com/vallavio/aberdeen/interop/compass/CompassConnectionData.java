/*
 * Connection settings for a Compass repository, adding a file name and an SID to ConnectionData;
 * both constructors make sure a port is set, using DEFAULT_ORACLE_PORT when none is.
 */
package com.vallavio.aberdeen.interop.compass;

import com.vallavio.aberdeen.interop.ConnectionData;

import java.net.URI;

public class CompassConnectionData extends ConnectionData
{
    private static final long serialVersionUID = 3256721797096289590L;

    public static final int DEFAULT_ORACLE_PORT = 1521;

    private String filename = null;
    private String sid = null;

    public CompassConnectionData()
    {
        super();
        this.setPortNumber(DEFAULT_ORACLE_PORT);
    }

    /**
     * A negative port left by super(source) is replaced by DEFAULT_ORACLE_PORT, while zero or a
     * positive port is kept.
     */
    public CompassConnectionData(URI source)
    {
        super(source);
        
        if(this.getPortNumber() < 0)
            this.setPortNumber(DEFAULT_ORACLE_PORT);
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String _filename)
    {
        filename = _filename;
    }

    public String getSid()
    {
        return sid;
    }

    public void setSid(String _sid)
    {
        sid = _sid;
    }

    public String getURL(Object driverObject)
    {
        return this.getURL();
    }

    /**
     * A file name alone is enough, or else both a host name and an SID; a host name without an SID
     * is incomplete.
     */
    public boolean isComplete()
    {
        return (this.getFilename() != null) || (this.getHostName() != null && this.getSid() != null);
    }

    public boolean sourceExists() { return false; }
}
