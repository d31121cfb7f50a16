/*
 * Sends the four WITSML 1.2.0 publisher calls the same way as the store stubs. A static operation
 * table is built once, and each method picks its entry by index. The method passes only the
 * inputs, reads the out parameters by name, and unwraps the return value from a one-slot array.
 * Subscribe and GetCap return short codes, while GetVersion and GetBaseMsg return strings.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

/**
 * Axis client of the WITSML 1.2.0 publisher (PublishSoapPort, rpc/encoded).
 */
public class PublishSoapBindingStub extends com.vallavio.aberdeen.interop.witsml.soap.WitsmlAxisStub implements com.vallavio.aberdeen.interop.witsml.soap.v120.PublishSoapPort {

    /**
     * Filled once in the static block; each method hard-codes its slot, so entries cannot be
     * reordered without changing the methods.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[4];
        // Three inputs go out, and XMLout and SuppMsgOut, the two entries flagged true, come back
        // through holders.
        _operations[0] = operation("WMLP_Subscribe", XSD_SHORT, new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "XMLout", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, true, true});
        _operations[1] = operation("WMLP_GetCap", XSD_SHORT, new String[] {"OptionsIn", "CapabilitiesOut", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, true, true});
        _operations[2] = operation("WMLP_GetVersion", XSD_STRING, new String[] {}, new javax.xml.namespace.QName[] {}, new boolean[] {});
        _operations[3] = operation("WMLP_GetBaseMsg", XSD_STRING, new String[] {"ReturnValueIn"}, new javax.xml.namespace.QName[] {XSD_SHORT}, new boolean[] {false});
    }

    public PublishSoapBindingStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public PublishSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         // Set after the chained constructor, so the given URL replaces whatever the base
         // constructor stored.
         super.cachedEndpoint = endpointURL;
    }

    public PublishSoapBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // The strings carry the 1.2.0 publish names rather than the store ones, which is the only
        // thing in the constructor that sets this stub apart from the 1.2.0 store stub.
        super(service, "http://www.witsml.org/action/120/Publish.", "http://www.witsml.org/message/120");
    }

    public short WMLP_Subscribe(java.lang.String type, java.lang.String xmlIn, java.lang.String options, javax.xml.rpc.holders.StringHolder xmlOut, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        org.apache.axis.client.Call _call = invoke(_operations[0], new java.lang.Object[] {type, xmlIn, options}, _resp);
        // The holders must be non-null; they are filled even when the returned code is a failure,
        // and a null one throws only after the subscription request has been sent.
        xmlOut.value = output(_call, "XMLout");
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            // A non-Short value falls back to JavaUtils.convert to short; a null value reaches the
            // catch through the NullPointerException from shortValue.
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

    public short WMLP_GetCap(java.lang.String options, javax.xml.rpc.holders.StringHolder capabilities, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // Only the options are sent; the capabilities document and the message come back through
        // the two holders.
        org.apache.axis.client.Call _call = invoke(_operations[1], new java.lang.Object[] {options}, _resp);
        capabilities.value = output(_call, "CapabilitiesOut");
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

    public java.lang.String WMLP_GetVersion() throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // No Call is kept because GetVersion has no out parameters.
        invoke(_operations[2], new java.lang.Object[] {}, _resp);
        try {
            return (java.lang.String) _resp[0];
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp[0], java.lang.String.class);
        }
    }

    public java.lang.String WMLP_GetBaseMsg(short returnValueIn) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // Boxed to Short so the argument matches the XSD_SHORT type given to ReturnValueIn; an int
        // code has to be narrowed to short before it can be passed.
        invoke(_operations[3], new java.lang.Object[] {new java.lang.Short(returnValueIn)}, _resp);
        try {
            return (java.lang.String) _resp[0];
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp[0], java.lang.String.class);
        }
    }

}
