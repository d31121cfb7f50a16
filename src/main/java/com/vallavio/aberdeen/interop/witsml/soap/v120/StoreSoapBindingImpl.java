/*
 * Server-side SOAP endpoint for the store port that forwards each operation to a store backend
 * over RMI. Each call reads a vsid from the current request's query string, then looks up
 * StoreObject in the RMI registry on this host at the default registry port. It calls the matching
 * backend method and copies the return code and XML into the SOAP result. Lookups are not cached,
 * and any exception becomes the -999 code (null for GetBaseMsg) instead of propagating.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.WitsmlServer;
import com.vallavio.aberdeen.interop.witsml.server.backend.StoreInterface;

import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisEngine;
import org.apache.axis.transport.http.HTTPConstants;

public class StoreSoapBindingImpl implements
        com.vallavio.aberdeen.interop.witsml.soap.v120.StoreSoapPort {

    /**
     * The fifth parameter, named xmlOut here, fills the interface's suppMsgOut slot. It is set to
     * an empty string before the try, so a null holder throws outside the -999 path.
     */
    public short WMLS_AddToStore(String type, String xmlIn, String options,
            String capUnused, StringHolder xmlOut) throws RemoteException {
        xmlOut.value = new String();
        String vsid = getVSID();

        try {

            String serverName = InetAddress.getLocalHost().getHostName();
            int port = WitsmlServer.DEFAULT_REGISTRY_PORT;
            StoreInterface rmiService = (StoreInterface) Naming.lookup("rmi://"
                    + serverName + ":" + port + "/StoreObject");
            StoreInterface.Response res = rmiService.addToStore(vsid, xmlIn,
                    type);

            // Keeps the empty string when the backend gives no XML, so a successful call never
            // leaves null in this holder.
            if (res.xml != null) {
                xmlOut.value = res.xml;
            }

            return res.getReturnCode();
        } catch (Exception ex) {
            return -999; // Connection Exception
        }
    }

    public short WMLS_DeleteFromStore(String type, String xmlIn,
            String options, String capUnused, StringHolder xmlOut)
            throws java.rmi.RemoteException {
        xmlOut.value = new String();
        String vsid = getVSID();

        try {
            String serverName = InetAddress.getLocalHost().getHostName();
            int port = WitsmlServer.DEFAULT_REGISTRY_PORT;
            StoreInterface rmiService = (StoreInterface) Naming.lookup("rmi://"
                    + serverName + ":" + port + "/StoreObject");
            StoreInterface.Response res = rmiService.deleteFromStore(vsid,
                    xmlIn, type);

            // Only the return code goes back; the response XML is dropped and the holder stays
            // empty.
            return res.getReturnCode();

        } catch (Exception ex) {
            return -999; // Connection Exception
        }
    }

    public java.lang.String WMLS_GetBaseMsg(short returnValueIn)
            throws RemoteException {
        String vsid = getVSID();

        try {
            String serverName = InetAddress.getLocalHost().getHostName();
            int port = WitsmlServer.DEFAULT_REGISTRY_PORT;
            StoreInterface rmiService = (StoreInterface) Naming.lookup("rmi://"
                    + serverName + ":" + port + "/StoreObject");
            StoreInterface.Response res = rmiService.getBaseMsg(vsid,
                    returnValueIn);
            return res.getXml();
        } catch (Exception ex) {
            // Failures give null rather than a code, since this operation returns the message text
            // itself.
            return null;
        }

    }

    public short WMLS_GetCap(String options,
            javax.xml.rpc.holders.StringHolder capOut, StringHolder suppMsgOut)
            throws java.rmi.RemoteException {

        String vsid = getVSID();

        try {
            String serverName = InetAddress.getLocalHost().getHostName();
            int port = WitsmlServer.DEFAULT_REGISTRY_PORT;
            StoreInterface rmiService = (StoreInterface) Naming.lookup("rmi://"
                    + serverName + ":" + port + "/StoreObject");
            StoreInterface.Response res = rmiService
                    .getCapability(vsid, options);
            // The capabilities XML goes into capOut while suppMsgOut is never written, so it keeps
            // whatever value the caller gave it.
            capOut.value = res.getXml();
            return res.getReturnCode();
        } catch (Exception ex) {
            // On failure the exception message replaces the capabilities text, so callers must
            // check the returned code before parsing capOut.
            capOut.value = ex.getMessage();
            return -999; // Connection Exception
        }
    }

    /**
     * Returns null when there is no current message context, no servlet request, no query string
     * or no vsid parameter; any exception on the way is swallowed and also yields null.
     */
    private String getVSID() {
        String VSID = null;

        try {
            HttpServletRequest httpReq = (HttpServletRequest) AxisEngine
                    .getCurrentMessageContext().getProperty(
                            HTTPConstants.MC_HTTP_SERVLETREQUEST);

            if (httpReq != null && httpReq.getQueryString() != null) {

                // Example: query a=1&vsid=abc&b=2 splits into a=1, vsid=abc and b=2, and the
                // second token gives abc. The first vsid token wins, the match is case-sensitive,
                // and the value is not URL-decoded.
                StringTokenizer st = new StringTokenizer(
                        httpReq.getQueryString(), "&");

                while (st.hasMoreTokens()) {
                    String tk = st.nextToken();

                    if (tk.startsWith("vsid=")) {
                        // Skips the five characters of the prefix; a bare vsid= gives an empty
                        // string, not null.
                        VSID = tk.substring(5);
                        break;
                    }
                }
            }
        } catch (Exception ex) {

        }

        return VSID;
    }

    public short WMLS_GetFromStore(String type, String xmlIn, String options,
            String capUnused, StringHolder xmlOut, StringHolder suppMsgOut)
            throws java.rmi.RemoteException {

        // Both holders start empty, and suppMsgOut is not written again, so it always comes back
        // empty; on failure xmlOut carries the exception message instead of XML.
        xmlOut.value = new String();
        suppMsgOut.value = new String();

        String vsid = getVSID();

        try {
            String serverName = InetAddress.getLocalHost().getHostName();
            int port = WitsmlServer.DEFAULT_REGISTRY_PORT;
            StoreInterface rmiService = (StoreInterface) Naming.lookup("rmi://"
                    + serverName + ":" + port + "/StoreObject");
            StoreInterface.Response res = rmiService.getFromStore(vsid, xmlIn,
                    type);
            xmlOut.value = res.getXml();
            return res.getReturnCode();
        } catch (Exception ex) {
            xmlOut.value = ex.getMessage();
            return -999; // Connection Exception
        }
    }

    public java.lang.String WMLS_GetVersion() throws java.rmi.RemoteException {
        // Answers locally without contacting the backend, listing the two supported versions
        // joined by a comma.
        return WITSMLContext.VERSION_1_2_0.toString() + "," + WITSMLContext.VERSION_1_3_1.toString();
    }

    public short WMLS_UpdateInStore(String type, String xmlIn,
            String options, String capUnused, StringHolder xmlOut) throws java.rmi.RemoteException {
        xmlOut.value = new String();
        String vsid = getVSID();

        try {
            String serverName = InetAddress.getLocalHost().getHostName();
            int port = WitsmlServer.DEFAULT_REGISTRY_PORT;
            StoreInterface rmiService = (StoreInterface) Naming.lookup("rmi://"
                    + serverName + ":" + port + "/StoreObject");
            StoreInterface.Response res = rmiService.updateInStore(vsid, xmlIn,
                    type);

            return res.getReturnCode();

        } catch (Exception ex) {
            return -999; // Connection Exception
        }
    }
}
