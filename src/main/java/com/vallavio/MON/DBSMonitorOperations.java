/*
 * Declares the monitor's operations: get and set pairs for the notify interval, inactive timeout
 * and idle timeout, accessors for study and server details, and two calls that may throw
 * MonitorError, one registering a server reference and returning ServerInfo and one reporting a
 * DataServerStatus.
 */
package com.vallavio.MON;

import com.vallavio.PNS.ServerInfo;

public interface DBSMonitorOperations
{
    public void setNotifyInterval(int time);

    public int getNotifyInterval();

    public void setInactiveTimeout(int time);

    public int getInactiveTimeout();

    public void setIdleTimeout(int time);

    public int getIdleTimeout();

    public String getStudyName();

    public String getRegisteredHost();

    public org.omg.CORBA.Object getStudyObject();

    public String getServerKey();

    public void setProcessId(int processId);

    public void setServerKey(String key);

    public ServerInfo setServerReference(org.omg.CORBA.Object studyObject, String registeredHost)
	throws MonitorError;

    public boolean readyStatus(DataServerStatus status)
	throws MonitorError;

}
