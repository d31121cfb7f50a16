/*
 * Holds a name service's stringified object reference together with the address and port that
 * answered the discovery request.
 */
package com.vallavio.pgcorba;

import java.net.InetAddress;

public class PnsIOR {
    public String pnsIOR;
    public InetAddress pnsHost;
    public int pnsPort;

    PnsIOR() {
        pnsIOR = null;
        pnsHost = null;
        pnsPort = 0;
    }

    PnsIOR(final String ior, final InetAddress host, final int port) {
        pnsIOR = ior;
        pnsHost = host;
        pnsPort = port;
    }
}
