/*
 * Locates the PNS name service and uses it to open a study service. findIOR sends a UDP request to
 * a known host, the local host or a subnet broadcast, and parses the reply into a PnsIOR.
 * getStudyObject turns that reference into a PNSStudy and caches it in pnsIOR, and later host-less
 * calls reuse the cached reference without network traffic. lookup builds on getStudyObject to
 * pick a study and a service, adjust its parameters and call openStudy. It reports every failure
 * in the returned ServerInfo rather than by exception.
 */
package com.vallavio.pgcorba;

import com.vallavio.PNS.NameValue;
import com.vallavio.PNS.PNSError;
import com.vallavio.PNS.PNSStudy;
import com.vallavio.PNS.PNSStudyHelper;
import com.vallavio.PNS.ServerData;
import com.vallavio.PNS.ServerInfo;
import com.vallavio.PNS.StudyData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class PnsConnect {
    /**
     * Fallback UDP port, used when neither the caller nor the PNS_PORT system property gives a
     * positive port.
     */
    public static final int NET_PNS_PORT = 5068;
    /**
     * Last reference that narrowed successfully. It is shared by all callers, and findIOR returns
     * it only when asked for the default host (ior true).
     */
    private static PnsIOR pnsIOR = null;

    /**
     * Returns null when discovery finds nothing or when the reference cannot be converted or
     * narrowed. A null or empty host means reuse the cached reference or search for one. A
     * pns_port of 0 or less falls through to findIOR's port defaults.
     */
    public static PNSStudy getStudyObject(final String host, final int pns_port) {
        PNSStudy pns;
        PnsIOR io = null;
        org.omg.CORBA.Object object;
        if (host == null || host.length() == 0) {
            // Passing ior true lets findIOR return the cached reference.
            io = findIOR(true, null, pns_port);
        } else {
            io = findIOR(false, PnsUtilities.hostAddress(host), pns_port);
        }
        try {
            if (io != null) {
                object = OrbInit.instance().string_to_object(io.pnsIOR);
                pns = PNSStudyHelper.narrow(object);
            } else {
                pns = null;
            }
        } catch (Exception e) {
            pns = null;
        }
        // Only a reference that narrowed is cached, so a failed lookup never replaces a working
        // one.
        if (io != null && pns != null) {
            saveIOR(io);
        }
        return pns;
    }

    /**
     * Resolves the port and target, sends one "CLT: " datagram carrying the local host name, and
     * waits up to 10 seconds for a single reply. Returns null on timeout, on I/O failure or on a
     * reply that does not start with "OBJ: ". The ior flag only controls use of the cache.
     */
    public static PnsIOR findIOR(final boolean ior, InetAddress addr_host, int port) {
        PnsIOR io;
        int mode = 0;
        byte[] out_rep_data;
        byte[] in_rep_data;
        byte[] broadcast_addr;
        boolean broadcastRequired = false;
        DatagramSocket ds = null;
        DatagramPacket dp = null;
        String nsIOR;
        if (ior && pnsIOR != null) {
            return pnsIOR;
        }
        // Port order: the argument if positive, then the PNS_PORT property if it parses to a
        // positive number, then NET_PNS_PORT. A non-numeric property is ignored.
        if (port <= 0) {
            String pnsPort = System.getProperty("PNS_PORT");
            if (pnsPort != null) {
                try {
                    port = Integer.parseInt(pnsPort);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        if (port <= 0) {
            port = NET_PNS_PORT;
        }
        if (addr_host == null) {
            String host = System.getProperty("PNS_HOST");
            if (host != null) {
                addr_host = PnsUtilities.hostAddress(host);
            }
        }
        if (addr_host == null) {
            try {
                // Binding the port is only a probe. Success means nothing local holds the port, so
                // addr_host stays null and the loop goes straight to a broadcast.
                ds = new DatagramSocket(port);
                ds.close();
            } catch (IOException ignored) {
                //  The port is in use locally, so try the local host
                //  first and fall back to a broadcast
                addr_host = PnsUtilities.hostAddress(null);
                broadcastRequired = true;
            }
        }
        String out_rep_info = "CLT: " + PnsUtilities.hostName(null);
        out_rep_data = out_rep_info.getBytes();
        // Runs once, or twice when the local-host attempt fails and a broadcast fallback is still
        // pending; mode 1 requests the second pass.
        do {
            mode = 0;
            nsIOR = null;
            if (addr_host == null) {
                // Build a broadcast address from the local address class
                broadcast_addr = PnsUtilities.hostAddress(null).getAddress();
                // Classful broadcast built from the local address. A clear top bit (class A) sets
                // bytes 1 to 3 to 255, top bits 10 (class B) set bytes 2 and 3, and top bits 110
                // or above set only byte 3. For example a.b.c.d becomes a.255.255.255 for class A,
                // a.b.255.255 for class B and a.b.c.255 otherwise.
                if ((broadcast_addr[0] & 0x80) == 0) {
                    broadcast_addr[1] = (byte) 0xff;
                }
                if ((broadcast_addr[0] & 0xc0) != 0xc0) {
                    broadcast_addr[2] = (byte) 0xff;
                }
                broadcast_addr[3] = (byte) 0xff;
                try {
                    addr_host = InetAddress.getByAddress(broadcast_addr);
                } catch (IOException ignored) {
                }
            }
            try {
                // Binds an ephemeral port on the local address so the reply returns to this
                // socket. Broadcast is enabled every time because the target may be a broadcast
                // address.
                ds = new DatagramSocket(0, PnsUtilities.hostAddress(null));
                ds.setBroadcast(true);
                dp = new DatagramPacket(out_rep_data, out_rep_data.length, addr_host, port);
                ds.send(dp);
                // The timeout is set before receive, the only blocking call. A silent target
                // raises SocketTimeoutException, an IOException, after 10 seconds.
                ds.setSoTimeout(10000);
                in_rep_data = new byte[1024];
                dp = new DatagramPacket(in_rep_data, in_rep_data.length);
                ds.receive(dp);
                // The whole 1024-byte buffer is decoded, so unused bytes become NUL characters.
                // The trim below removes them, because trim drops every character at or below a
                // space.
                nsIOR = new String(dp.getData());
            } catch (IOException e) {
                // Without a pending fallback, the failure leaves nsIOR null and the loop ends.
                if (broadcastRequired) {
                    //  The local host did not answer, fall back to a broadcast
                    broadcastRequired = false;
                    mode = 1;
                    addr_host = null;
                    // Closed here because the next pass opens a new socket.
                    ds.close();
                }
            }
        } while (mode != 0);
        if (nsIOR != null) {
            if (nsIOR.startsWith("OBJ: ")) {
                // Finds the first space at or after index 7, past the "OBJ: " prefix. For "OBJ:
                // node REF" the space is at index 9, and the reference becomes "REF" after
                // trimming.
                int i = nsIOR.indexOf(' ', 7);
                if (i > 0) {
                    // The address and port come from the reply packet, so after a broadcast they
                    // identify the service that actually answered.
                    io = new PnsIOR(nsIOR.substring(i).trim(), dp.getAddress(), dp.getPort());
                } else {
                    io = null;
                }
            } else {
                io = null;
            }
        } else {
            io = null;
        }
        ds.close();
        return io;
    }

    /**
     * Caches a new PnsIOR holding the same fields rather than the caller's object, so later
     * changes to that object do not alter the cache.
     */
    public static void saveIOR(final PnsIOR ior) {
        pnsIOR = new PnsIOR(ior.pnsIOR, ior.pnsHost, ior.pnsPort);
    }

    /**
     * Replaces the shared cache, so the next getStudyObject call with a blank host uses this
     * reference without sending a datagram.
     */
    public static void saveIOR(final String ior, final InetAddress host, final int port) {
        pnsIOR = new PnsIOR(ior, host, port);
    }

    /**
     * Never throws for service errors; on any failure it returns a ServerInfo whose pid is -1 and
     * whose description explains the problem. At least one of studyName and modelName must be
     * non-blank. A revision below 0 leaves DBS_REVISION untouched.
     */
    public static ServerInfo lookup(final String host,
                                    final String studyName,
                                    final String modelName,
                                    final int revision) {
        StudyData[] m_studies = null;
        StudyData studyData;
        PNSStudy m_pns = null;
        NameValue[] startup = null;
        NameValue[] runtime = null;
        int i, l;
        ServerInfo info = null;
        String m_model;
        info = new ServerInfo();
        info.pid = -1;
        OrbInit orbInit = OrbInit.instance();
        // initClient returns true on failure.
        if (orbInit.initClient(null)) {
            info.description = "pnsLookup unable to initialize ORB";
            return info;
        }
        // Port 0 lets findIOR apply its property and default port rules.
        m_pns = PnsConnect.getStudyObject(host, 0);
        if (m_pns == null) {
            info.description = "PNS Service unavailable on service host: " + host;
            return info;
        }
        // A null host is passed to the service as an empty string.
        String rhost = host != null ? host : "";
        /*
        **  If a study was requested (and the model is blank)
        **  then get the study data for the requested study
        */
        if (studyName != null && studyName.length() > 0 &&
                (modelName == null || modelName.length() == 0)) {
            try {
                studyData = m_pns.queryStudy(studyName, rhost);
            } catch (PNSError e) {
                info.description = "Error occured during queryStudy: " + e.description;
                return info;
            } catch (Exception e) {
                info.description = "Caught an exception while doing queryStudy: " + e;
                return info;
            }
            //
            //  Make sure that the study has only a single service.
            //
            ServerData[] m_servers = studyData.servers;
            // With no model named, the service is implied, so the study must hold exactly one.
            // That service's model then drives the server loop below, which matches the same
            // entry.
            if (m_servers.length != 1) {
                info.description = "Study requested has more than one service and the one to use was not specified";
                return info;
            }
            m_model = m_servers[0].model;
        } else if ((studyName == null || studyName.length() == 0) &&
                modelName != null && modelName.length() > 0) {
            /*
            **  If a model was requested then get the study data for
            **  the requested model for the current user.
            */
            try {
                // Lists the current user's studies that contain the requested model.
                m_studies = m_pns.listStudies(PnsUtilities.userId(), rhost, "", "", modelName, false);
            } catch (PNSError e) {
                info.description = "Error occured during listStudies: " + e.description;
                return info;
            } catch (Exception e) {
                info.description = "Caught an exception while obtaining study list: " + e;
                return info;
            }
            l = m_studies.length;
            if (l == 0) {
                info.description = "No study exists for service: " + modelName + " and user: " + PnsUtilities.userId();
                return info;
            }
            /*
             * As we have found more than one study for the user in question, we will try filter
             * the results to those coming from the PNS host in question.
             */
            if (l > 1 && rhost.length() == 0) {
                try {
                    String name = m_pns.getPNSAddress();
                    int blankPos = name.indexOf(" ");
                    if (blankPos != -1) {
                        name = name.substring(0, blankPos);
                        for (i = 0; i < l; i++) {
                            if (name.equalsIgnoreCase(m_studies[i].rhost)) {
                                break;
                            }
                        }
                        /*
                         * If there are no matches we will simply pick element 0.
                         */
                        if (i == l) {
                            i = 0;
                        }
                    } else {
                        i = 0;
                    }
                } catch (Exception ignored) {
                    i = 0;
                }

            } else {
                i = 0;
            }
            try {
                studyData = m_pns.queryStudy(m_studies[i].name, m_studies[i].rhost);
            } catch (PNSError e) {
                info.description = "Error occured during queryStudy: " + e.description;
                return info;
            } catch (Exception e) {
                info.description = "Caught an exception while doing queryStudy" + e;
                return info;
            }
            m_model = modelName;
        } else if (studyName == null || studyName.length() <= 0 ||
                modelName == null || modelName.length() <= 0) {
            //
            //  It is an invalid request if we have neither a study
            //  name nor a model name.
            //
            info.description = "Service lookup function requires at least a study name or a service name";
            return info;
        } else {
            try {
                // With both names given, the study is queried directly and the named model is
                // searched for in it.
                studyData = m_pns.queryStudy(studyName, rhost);
            } catch (PNSError e) {
                info.description = "Error occured during queryStudy: " + e.description;
                return info;
            } catch (Exception e) {
                info.description = "Caught an exception while doing queryStudy";
                return info;
            }
            m_model = modelName;
        }
        /*
        **  Now lets loop through the servers that exist in the study,
        **  if a model name was provided in the invocation we will use
        **  the first instance of that model service.  If no model was
        **  provided, we will make sure that we have exactly one service
        **  in the study and then use that.
        **
        **  Once a service is selected, pick up the startup and runtime
        **  parameters so they can be used in the openStudy request.
        */
        ServerData[] m_servers = studyData.servers;
        // Picks the first server whose model matches case-insensitively. The break leaves i below
        // l, so i == l afterwards means no match.
        for (i = 0, l = m_servers.length; i < l; i++) {
            if (m_model.equalsIgnoreCase(m_servers[i].model)) {
                startup = m_servers[i].startup_parameters;
                runtime = m_servers[i].runtime_parameters;
                /*
                **  If a revision was explicitly requested and the service does not
                **  have a pre-specified revision, then assign the revision to the
                **  DBS_REVISION service parameter for the service in question.
                */
                if (revision >= 0 && m_servers[i].revision.equalsIgnoreCase("LOOKUP")) {
                    setStudyParameter(startup, "DBS_REVISION", String.valueOf(revision));
                }
                // Runs after the revision is set, so a modifiable DBS_REVISION named by a system
                // property overrides the requested revision. The arrays are edited in place and
                // passed on to openStudy.
                envStudyParameters(startup);
                envStudyParameters(runtime);
                break;
            }
        }
        //
        //  If we looked through all of the servers in the study and
        //  did not find the service in question, raise an error.
        //
        if (i == l) {
            info.description = "Unable to find " + m_model + " service in study " + studyName;
            return info;
        }
        try {
            // On success the returned ServerInfo replaces the placeholder. If openStudy throws,
            // info is still the placeholder with pid -1, and it carries the error text.
            info = m_pns.openStudy(studyData.name, studyData.rhost, PnsUtilities.userId(), PnsUtilities.hostDisplay(), m_model, "", "", startup, runtime);
        } catch (PNSError e) {
            info.description = "Error occured during openStudy: " + e.description;
        } catch (Exception e) {
            info.description = "Caught a system exception during openStudy" + e;
        }
        return info;
    }

    /**
     * Overrides in place the value of each parameter that is marked modifiable and whose name is a
     * defined system property; other entries are left alone.
     */
    public static void envStudyParameters(final NameValue[] params) {
        String v;
        for (int i = 0, l = params.length; i < l; i++) {
            if (params[i].modifiable && (v = System.getProperty(params[i].name)) != null) {
                params[i].value = v;
            }
        }
    }

    /**
     * Returns the value of the first entry whose name matches case-insensitively, or null if none
     * does.
     */
    public static String getStudyParameter(final NameValue[] params, final String name) {
        String v = null;
        for (int i = 0, l = params.length; i < l; i++) {
            if (name.equalsIgnoreCase(params[i].name)) {
                v = params[i].value;
                break;
            }
        }
        return v;
    }

    /**
     * Sets only the first case-insensitive match and adds nothing when the name is missing.
     */
    public static void setStudyParameter(NameValue[] params, final String name, final String value) {
        for (int i = 0, l = params.length; i < l; i++) {
            if (name.equalsIgnoreCase(params[i].name)) {
                params[i].value = value;
                break;
            }
        }
    }
}
