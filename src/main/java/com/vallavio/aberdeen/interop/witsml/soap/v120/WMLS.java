/*
 * JAX-RPC service view for the store port in this package, giving its address and StoreSoapPort
 * proxies for it or for a given URL.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

public interface WMLS extends javax.xml.rpc.Service {
    public java.lang.String getStoreSoapPortAddress();

    public com.vallavio.aberdeen.interop.witsml.soap.v120.StoreSoapPort getStoreSoapPort() throws javax.xml.rpc.ServiceException;

    public com.vallavio.aberdeen.interop.witsml.soap.v120.StoreSoapPort getStoreSoapPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
