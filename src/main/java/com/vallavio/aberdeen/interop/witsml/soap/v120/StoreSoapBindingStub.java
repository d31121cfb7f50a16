package com.vallavio.aberdeen.interop.witsml.soap.v120;

/**
 * Axis client of the WITSML 1.2.0 store (StoreSoapPort, rpc/encoded), as the server's server-config.wsdd
 * describes it. Also used for 1.3.1 stores, which keep the 1.2.0 API.
 */
public class StoreSoapBindingStub extends org.apache.axis.client.Stub implements com.vallavio.aberdeen.interop.witsml.soap.v120.StoreSoapPort {
    private static final javax.xml.namespace.QName XSD_STRING = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string");
    private static final javax.xml.namespace.QName XSD_SHORT = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "short");
    private static final javax.xml.namespace.QName XSD_INT = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int");

    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[7];
        _operations[0] = operation("WMLS_AddToStore", XSD_SHORT, new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
        _operations[1] = operation("WMLS_DeleteFromStore", XSD_SHORT, new String[] {"WMLtypeIn", "QueryIn", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
        _operations[2] = operation("WMLS_GetBaseMsg", XSD_STRING, new String[] {"ReturnValueIn"}, new javax.xml.namespace.QName[] {XSD_SHORT}, new boolean[] {false});
        _operations[3] = operation("WMLS_GetCap", XSD_SHORT, new String[] {"OptionsIn", "CapabilitiesOut", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, true, true});
        _operations[4] = operation("WMLS_GetFromStore", XSD_SHORT, new String[] {"WMLtypeIn", "QueryIn", "OptionsIn", "CapabilitiesIn", "XMLout", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true, true});
        _operations[5] = operation("WMLS_GetVersion", XSD_STRING, new String[] {}, new javax.xml.namespace.QName[] {}, new boolean[] {});
        _operations[6] = operation("WMLS_UpdateInStore", XSD_SHORT, new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
    }

    /**
     * An rpc/encoded operation: named parameters, out parameters after the in ones, and the
     * return value in Result.
     */
    private static org.apache.axis.description.OperationDesc operation(String name, javax.xml.namespace.QName returnType,
            String[] params, javax.xml.namespace.QName[] types, boolean[] out) {
        org.apache.axis.description.OperationDesc oper = new org.apache.axis.description.OperationDesc();
        oper.setName(name);
        for (int i = 0; i < params.length; i++) {
            Class javaType = types[i] == XSD_SHORT ? short.class : types[i] == XSD_INT ? int.class : java.lang.String.class;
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

    public StoreSoapBindingStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public StoreSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         super.cachedEndpoint = endpointURL;
    }

    public StoreSoapBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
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
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                java.lang.String key = (java.lang.String) keys.nextElement();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Sends operation index with the given in values and returns the call for its out values.
     */
    private org.apache.axis.client.Call invoke(int index, java.lang.Object[] in, java.lang.Object[] result) throws java.rmi.RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operations[index]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("http://www.witsml.org/action/120/Store." + _operations[index].getName());
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new javax.xml.namespace.QName("http://www.witsml.org/message/120", _operations[index].getName()));

        setRequestHeaders(_call);
        setAttachments(_call);
        java.lang.Object _resp = _call.invoke(in);
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        extractAttachments(_call);
        result[0] = _resp;
        return _call;
    }

    private static java.lang.String output(org.apache.axis.client.Call _call, java.lang.String name) {
        java.lang.Object value = _call.getOutputParams().get(new javax.xml.namespace.QName("", name));
        try {
            return (java.lang.String) value;
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(value, java.lang.String.class);
        }
    }

    public short WMLS_AddToStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        org.apache.axis.client.Call _call = invoke(0, new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

    public short WMLS_DeleteFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        org.apache.axis.client.Call _call = invoke(1, new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

    public java.lang.String WMLS_GetBaseMsg(short returnValueIn) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        invoke(2, new java.lang.Object[] {new java.lang.Short(returnValueIn)}, _resp);
        try {
            return (java.lang.String) _resp[0];
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp[0], java.lang.String.class);
        }
    }

    public short WMLS_GetCap(java.lang.String options, javax.xml.rpc.holders.StringHolder capabilities, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        org.apache.axis.client.Call _call = invoke(3, new java.lang.Object[] {options}, _resp);
        capabilities.value = output(_call, "CapabilitiesOut");
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

    public short WMLS_GetFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder xmlOut, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        org.apache.axis.client.Call _call = invoke(4, new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        xmlOut.value = output(_call, "XMLout");
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

    public java.lang.String WMLS_GetVersion() throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        invoke(5, new java.lang.Object[] {}, _resp);
        try {
            return (java.lang.String) _resp[0];
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp[0], java.lang.String.class);
        }
    }

    public short WMLS_UpdateInStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        org.apache.axis.client.Call _call = invoke(6, new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

}
