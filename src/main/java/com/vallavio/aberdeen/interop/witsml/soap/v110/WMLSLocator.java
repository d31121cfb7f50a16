/*
 * Axis client service that hands out StoreSoapBindingStub proxies for the store port, creating a
 * fresh stub on each lookup and naming it with the current WSDD service name. The address field is
 * final and has no setter, so the no-argument lookup and the class-based getPort always use that
 * value. Another endpoint needs the URL overload.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v110;

public class WMLSLocator extends org.apache.axis.client.Service implements com.vallavio.aberdeen.interop.witsml.soap.v110.WMLS {

    private static final long serialVersionUID = 3256443611964062000L;

    public WMLSLocator() {
    }

    // Use to get a proxy class for StoreSoapPort
    private final java.lang.String StoreSoapPort_address = "";

    public java.lang.String getStoreSoapPortAddress() {
        return StoreSoapPort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String StoreSoapPortWSDDServiceName = "StoreSoapPort";

    public java.lang.String getStoreSoapPortWSDDServiceName() {
        return StoreSoapPortWSDDServiceName;
    }

    public void setStoreSoapPortWSDDServiceName(java.lang.String name) {
        StoreSoapPortWSDDServiceName = name;
    }

    /**
     * Converts the fixed address to a URL; a malformed address surfaces as a ServiceException
     * wrapping the MalformedURLException rather than reaching the stub.
     */
    public com.vallavio.aberdeen.interop.witsml.soap.v110.StoreSoapPort getStoreSoapPort() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(StoreSoapPort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getStoreSoapPort(endpoint);
    }

    /**
     * An AxisFault while building the stub yields null instead of an exception, so callers of this
     * overload and of getStoreSoapPort() must check for null.
     */
    public com.vallavio.aberdeen.interop.witsml.soap.v110.StoreSoapPort getStoreSoapPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            StoreSoapBindingStub _stub = new StoreSoapBindingStub(portAddress, this);
            _stub.setPortName(getStoreSoapPortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
    * Get a stub for the given service endpoint interface.
    */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches when the requested interface is StoreSoapPort or one that extends it; any
            // other type falls through to the exception below.
            if (com.vallavio.aberdeen.interop.witsml.soap.v110.StoreSoapPort.class.isAssignableFrom(serviceEndpointInterface)) {
                StoreSoapBindingStub _stub = new StoreSoapBindingStub(new java.net.URL(StoreSoapPort_address), this);
                _stub.setPortName(getStoreSoapPortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any Throwable from the check or from building the URL or stub is wrapped, so this
            // method reports failures only as ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
    * Get a stub for the given port name and service endpoint interface.
    */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // A port whose local part is StoreSoapPort ignores the interface argument and its
        // namespace; any other name gets the class-based stub renamed to the full QName.
        if ("StoreSoapPort".equals(portName.getLocalPart())) {
            return getStoreSoapPort();
        }
        java.rmi.Remote _stub = getPort(serviceEndpointInterface);
        ((org.apache.axis.client.Stub) _stub).setPortName(portName);
        return _stub;
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://tempuri.org/wsdl/", "WMLS");
    }


    // Methods for getting Port list
    private java.util.HashSet ports = null;
    public java.util.Iterator getPorts() {
        // Creates the one-entry set on the first call; its QName has no namespace, unlike the one
        // getServiceName returns.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("StoreSoapPort"));
        }
        return ports.iterator();
    }

}
