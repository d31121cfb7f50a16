/*
 * Remote contract for a WITSML publish service covering subscribe, capabilities, version and
 * base-message lookup. Codes come back as short, and extra text is passed back through
 * StringHolder out-parameters.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

public interface PublishSoapPort extends java.rmi.Remote {
    public short WMLP_Subscribe(java.lang.String type, java.lang.String xmlIn, java.lang.String options, javax.xml.rpc.holders.StringHolder xmlOut, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public short WMLP_GetCap(java.lang.String options, javax.xml.rpc.holders.StringHolder capabilities, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public java.lang.String WMLP_GetVersion() throws java.rmi.RemoteException;
    public java.lang.String WMLP_GetBaseMsg(short returnValueIn) throws java.rmi.RemoteException;
}
