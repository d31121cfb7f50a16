/*
 * Declares the remote contract for a WITSML store: add, get, delete and update of typed XML, plus
 * capability, version and base-message lookups. Results come back as an int code, and extra text
 * is returned through JAX-RPC StringHolder out-parameters.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v110;

public interface StoreSoapPort extends java.rmi.Remote {
    public int WMLS_AddToStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    /**
     * Unlike the other store operations, this one fills two holders: the retrieved XML in xmlOut
     * and a supplementary message in suppMsgOut.
     */
    public int WMLS_GetFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder xmlOut, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public int WMLS_DeleteFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public int WMLS_UpdateInStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException;
    public int WMLS_GetCap(javax.xml.rpc.holders.StringHolder capOut) throws java.rmi.RemoteException;
    public java.lang.String WMLS_GetVersion() throws java.rmi.RemoteException;
    public java.lang.String WMLS_GetBaseMsg(int returnValueIn) throws java.rmi.RemoteException;
}
