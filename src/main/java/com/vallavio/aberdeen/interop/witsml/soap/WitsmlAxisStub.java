/*
 * Base for Axis 1 client stubs. A subclass describes each operation once with operation, then
 * calls invoke with the in values and a one-element holder for the return value, and reads out
 * parameters from the returned Call with output. Each call is built fresh by createCall from the
 * settings the Stub base class caches, so an endpoint, credentials, a timeout or properties set on
 * the stub apply to the next call. The SOAPAction and the name of the operation element come from
 * the prefix and namespace the subclass passes in.
 */
package com.vallavio.aberdeen.interop.witsml.soap;

/**
 * What the Axis clients of the WITSML store and publisher share: their rpc/encoded operations,
 * the call built from the stub's cached settings, and the out parameters read back by name.
 * Each subclass gives its SOAPAction prefix and its message namespace.
 */
public abstract class WitsmlAxisStub extends org.apache.axis.client.Stub {
    /**
     * Only XSD_SHORT and XSD_INT map to Java primitives in operation, and every other type maps to
     * String. The tests compare by reference, so callers must pass these constants: an equal but
     * new QName for short would map to String.
     */
    protected static final javax.xml.namespace.QName XSD_STRING = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string");
    protected static final javax.xml.namespace.QName XSD_SHORT = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "short");
    protected static final javax.xml.namespace.QName XSD_INT = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int");

    private final java.lang.String soapActionPrefix;
    private final java.lang.String messageNamespace;

    protected WitsmlAxisStub(javax.xml.rpc.Service service, java.lang.String soapActionPrefix, java.lang.String messageNamespace) {
        // With no service given, a default Axis Service is created. Either way, its type mapping
        // version is then set to 1.2.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
        this.soapActionPrefix = soapActionPrefix;
        this.messageNamespace = messageNamespace;
    }

    /**
     * An rpc/encoded operation: named parameters, out parameters after the in ones, and the
     * return value in Result.
     */
    protected static org.apache.axis.description.OperationDesc operation(String name, javax.xml.namespace.QName returnType,
            String[] params, javax.xml.namespace.QName[] types, boolean[] out) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(name);
        // params, types and out are read by the same index, so their lengths must match. For
        // example, params {"OptionsIn", "CapabilitiesOut"} with out {false, true} gives one in
        // part and one out part.
        for (int i = 0; i < params.length; i++) {
            Class javaType = types[i] == XSD_SHORT ? short.class : types[i] == XSD_INT ? int.class : java.lang.String.class;
            // The two false flags keep the part out of the SOAP headers in both directions.
            oper.addParameter(new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", params[i]),
                    out[i] ? org.apache.axis.description.ParameterDesc.OUT : org.apache.axis.description.ParameterDesc.IN,
                    types[i], javaType, false, false));
        }
        oper.setReturnType(returnType);
        oper.setReturnClass(returnType == XSD_SHORT ? short.class : returnType == XSD_INT ? int.class : java.lang.String.class);
        oper.setReturnQName(new javax.xml.namespace.QName("", "Result"));
        oper.setStyle(org.apache.axis.constants.Style.RPC);
        oper.setUse(org.apache.axis.constants.Use.ENCODED);
        return oper;
    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            // Each cached setting is copied only when it has been set, so settings left unset keep
            // the Call's defaults.
            org.apache.axis.client.Call _call = super._createCall();
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Every cached property is copied onto the call under its own key.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            // Any failure, including a runtime error, reaches callers as an AxisFault, which is a
            // RemoteException, with the cause kept.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Sends the operation with the given in values and returns the call for its out values.
     */
    protected org.apache.axis.client.Call invoke(org.apache.axis.description.OperationDesc operation, java.lang.Object[] in, java.lang.Object[] result) throws java.rmi.RemoteException {
        // Checked before the call is built, so a stub with no endpoint fails at once.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(operation);
        _call.setUseSOAPAction(true);
        // The action is the prefix followed directly by the operation name, so the prefix must end
        // with its own separator.
        _call.setSOAPActionURI(soapActionPrefix + operation.getName());
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName(messageNamespace, operation.getName()));

        // Headers and attachments set on the stub go on this call. Reply attachments are gathered
        // after invoke returns.
        setRequestHeaders(_call);
        setAttachments(_call);
        java.lang.Object _resp = _call.invoke(in);
        // A RemoteException that comes back as the response object is thrown rather than returned.
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        extractAttachments(_call);
        // The return value goes into result[0]. Out parameters stay on the returned Call for
        // output to read.
        result[0] = _resp;
        return _call;
    }

    protected static java.lang.String output(org.apache.axis.client.Call _call, java.lang.String name) {
        // Out parameters are keyed by an unqualified QName. An absent name gives null, which
        // passes the cast unchanged.
        java.lang.Object value = _call.getOutputParams().get(new javax.xml.namespace.QName("", name));
        try {
            return (java.lang.String) value;
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(value, java.lang.String.class);
        }
    }
}
