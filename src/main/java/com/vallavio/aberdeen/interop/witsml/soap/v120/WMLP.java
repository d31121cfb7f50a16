/*
 * JAX-RPC service view for the publish port: reports its address and returns PublishSoapPort
 * proxies for that address or for a given URL.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

public interface WMLP extends javax.xml.rpc.Service {
    public java.lang.String getPublishSoapPortAddress();

    public com.vallavio.aberdeen.interop.witsml.soap.v120.PublishSoapPort getPublishSoapPort() throws javax.xml.rpc.ServiceException;

    public com.vallavio.aberdeen.interop.witsml.soap.v120.PublishSoapPort getPublishSoapPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
