/*
 * Remote contract for the WITSML store in this package: add, delete, get and update of typed XML,
 * plus capability, version and base-message calls. Codes come back as short, and extra output
 * travels through JAX-RPC StringHolder out-parameters.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

public interface StoreSoapPort extends java.rmi.Remote {
    public short WMLS_AddToStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public short WMLS_DeleteFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public java.lang.String WMLS_GetBaseMsg(short returnValueIn) throws java.rmi.RemoteException;
    /**
     * GetCap takes an options string and returns the capabilities document and a supplementary
     * message through two holders.
     */
    public short WMLS_GetCap(java.lang.String options, javax.xml.rpc.holders.StringHolder capabilities, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public short WMLS_GetFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder xmlOut, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public java.lang.String WMLS_GetVersion() throws java.rmi.RemoteException;
    public short WMLS_UpdateInStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
}
