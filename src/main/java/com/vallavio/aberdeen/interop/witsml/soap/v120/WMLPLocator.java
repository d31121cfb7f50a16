/*
 * Axis client service that creates PublishSoapBindingStub proxies for the publish port. The
 * endpoint address is a mutable field that the setters replace. Each lookup builds a URL from the
 * field's current value and a new stub named with the current WSDD service name, so changes affect
 * only stubs created afterwards. The two extra constructors pass an engine configuration, or a
 * WSDL location and service name, to the Axis base class.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

public class WMLPLocator extends org.apache.axis.client.Service implements com.vallavio.aberdeen.interop.witsml.soap.v120.WMLP {

    private static final long serialVersionUID = -5811851102936369827L;

    public WMLPLocator() {
    }


    public WMLPLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public WMLPLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for PublishSoapPort
    private java.lang.String PublishSoapPort_address = "http://yourorg.com/yourwebservice";

    public java.lang.String getPublishSoapPortAddress() {
        return PublishSoapPort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String PublishSoapPortWSDDServiceName = "PublishSoapPort";

    public java.lang.String getPublishSoapPortWSDDServiceName() {
        return PublishSoapPortWSDDServiceName;
    }

    public void setPublishSoapPortWSDDServiceName(java.lang.String name) {
        PublishSoapPortWSDDServiceName = name;
    }

    /**
     * A malformed address becomes a ServiceException wrapping the MalformedURLException.
     */
    public com.vallavio.aberdeen.interop.witsml.soap.v120.PublishSoapPort getPublishSoapPort() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(PublishSoapPort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getPublishSoapPort(endpoint);
    }

    /**
     * An AxisFault while creating the stub returns null, so both getPublishSoapPort forms can hand
     * back null and callers must test for it.
     */
    public com.vallavio.aberdeen.interop.witsml.soap.v120.PublishSoapPort getPublishSoapPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            PublishSoapBindingStub _stub = new PublishSoapBindingStub(portAddress, this);
            _stub.setPortName(getPublishSoapPortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Accepts any string without checking it; a bad value only fails at the next lookup, when the
     * URL is built.
     */
    public void setPublishSoapPortEndpointAddress(java.lang.String address) {
        PublishSoapPort_address = address;
    }

    /**
    * Get a stub for the given service endpoint interface.
    */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // True when the requested interface is PublishSoapPort or extends it; other types
            // reach the exception at the end.
            if (com.vallavio.aberdeen.interop.witsml.soap.v120.PublishSoapPort.class.isAssignableFrom(serviceEndpointInterface)) {
                PublishSoapBindingStub _stub = new PublishSoapBindingStub(new java.net.URL(PublishSoapPort_address), this);
                _stub.setPortName(getPublishSoapPortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Wraps any Throwable, including a URL or stub construction failure, so callers see
            // only ServiceException.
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
        // The matching local part returns the default-address stub and ignores the interface and
        // the namespace; any other port name gets the class-based stub renamed to the full QName.
        if ("PublishSoapPort".equals(portName.getLocalPart())) {
            return getPublishSoapPort();
        }
        java.rmi.Remote _stub = getPort(serviceEndpointInterface);
        ((org.apache.axis.client.Stub) _stub).setPortName(portName);
        return _stub;
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.witsml.org/wsdl/120", "WMLP");
    }


    // Methods for getting Port list
    private java.util.HashSet ports = null;
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            // Creates the set lazily on the first call; its single entry has the same namespace as
            // getServiceName.
            ports.add(new javax.xml.namespace.QName("http://www.witsml.org/wsdl/120", "PublishSoapPort"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Compares the exact, case-sensitive name; null or any other name throws, with the name
        // appended straight after the word Port.
        if ("PublishSoapPort".equals(portName)) {
            setPublishSoapPortEndpointAddress(address);
        }
        else
        { // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Uses only the local part, so namespaces are ignored and a null portName fails here with
        // NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
