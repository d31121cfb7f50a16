/*
 * Callbacks a ServerInfo makes, passing itself, when its contents change or its connection state
 * moves.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.info;

public interface ServerInfoListener {
    public void infoChanged(ServerInfo info);
    public void infoConnected(ServerInfo info);
    public void infoAuthorised(ServerInfo info);
    public void infoNotAuthorised(ServerInfo info);
    public void infoDisconnected(ServerInfo info);

}
