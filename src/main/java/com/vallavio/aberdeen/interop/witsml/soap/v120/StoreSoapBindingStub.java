/*
 * Sends the seven WITSML 1.2.0 store calls through the base stub. The static table is kept in
 * alphabetical order, unlike the 1.1.0 table, so each method's hard-coded index differs from its
 * 1.1.0 counterpart; for example, GetFromStore is slot 4 here and slot 1 there. Each method passes
 * only the inputs to invoke, reads its out parameters by name, and unwraps the return value from a
 * one-slot array. Store results are short codes, and GetCap takes an options string, which are two
 * ways this API differs from the 1.1.0 one.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v120;

/**
 * Axis client of the WITSML 1.2.0 store (StoreSoapPort, rpc/encoded), as the server's server-config.wsdd
 * describes it. Also used for 1.3.1 stores, which keep the 1.2.0 API.
 */
public class StoreSoapBindingStub extends com.vallavio.aberdeen.interop.witsml.soap.WitsmlAxisStub implements com.vallavio.aberdeen.interop.witsml.soap.v120.StoreSoapPort {

    /**
     * Filled once in the static block and shared by all instances; if a slot moves here, the index
     * in its method must follow it.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[7];
        // The boolean array marks the parameters read back with output; the false ones must line
        // up, in order, with the argument array the method builds, so four values go out for
        // AddToStore's five parameters.
        _operations[0] = operation("WMLS_AddToStore", XSD_SHORT, new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
        _operations[1] = operation("WMLS_DeleteFromStore", XSD_SHORT, new String[] {"WMLtypeIn", "QueryIn", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
        // ReturnValueIn is typed XSD_SHORT here, so codes passed to GetBaseMsg must fit in a
        // short.
        _operations[2] = operation("WMLS_GetBaseMsg", XSD_STRING, new String[] {"ReturnValueIn"}, new javax.xml.namespace.QName[] {XSD_SHORT}, new boolean[] {false});
        // GetCap flags two outputs, so its method fills both the capabilities holder and the
        // message holder.
        _operations[3] = operation("WMLS_GetCap", XSD_SHORT, new String[] {"OptionsIn", "CapabilitiesOut", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, true, true});
        _operations[4] = operation("WMLS_GetFromStore", XSD_SHORT, new String[] {"WMLtypeIn", "QueryIn", "OptionsIn", "CapabilitiesIn", "XMLout", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true, true});
        _operations[5] = operation("WMLS_GetVersion", XSD_STRING, new String[] {}, new javax.xml.namespace.QName[] {}, new boolean[] {});
        _operations[6] = operation("WMLS_UpdateInStore", XSD_SHORT, new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
    }

    /**
     * Chains with a null service and no endpoint.
     */
    public StoreSoapBindingStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public StoreSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         // Assigned after the chained constructor, so the given URL replaces whatever the base
         // constructor stored.
         super.cachedEndpoint = endpointURL;
    }

    public StoreSoapBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // Both strings name 1.2.0 store messages, so 1.3.1 stores are reached with the 1.2.0
        // names.
        super(service, "http://www.witsml.org/action/120/Store.", "http://www.witsml.org/message/120");
    }

    public short WMLS_AddToStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        // invoke is expected to place the return value in this single slot, which is read only
        // after the out parameters are taken.
        java.lang.Object[] _resp = new java.lang.Object[1];
        org.apache.axis.client.Call _call = invoke(_operations[0], new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        // A null holder throws NullPointerException here, after the store has already handled the
        // add.
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            // A non-Short result falls back to JavaUtils.convert to short; a null result reaches
            // the catch through the NullPointerException from shortValue.
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

    public short WMLS_DeleteFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // Uses slot 1, the delete entry, and sends xmlIn in the QueryIn position.
        org.apache.axis.client.Call _call = invoke(_operations[1], new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

    public java.lang.String WMLS_GetBaseMsg(short returnValueIn) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // Boxed to Short for the argument array; the table types it as XSD_SHORT.
        invoke(_operations[2], new java.lang.Object[] {new java.lang.Short(returnValueIn)}, _resp);
        try {
            return (java.lang.String) _resp[0];
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp[0], java.lang.String.class);
        }
    }

    public short WMLS_GetCap(java.lang.String options, javax.xml.rpc.holders.StringHolder capabilities, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // Only the options string is sent; the capabilities document and the message arrive
        // through the two holders, which are filled before the code is returned.
        org.apache.axis.client.Call _call = invoke(_operations[3], new java.lang.Object[] {options}, _resp);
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
        // xmlIn is sent as QueryIn, and the answer is written to xmlOut before the code is
        // checked, so xmlOut holds whatever output returned even when the code reports failure.
        org.apache.axis.client.Call _call = invoke(_operations[4], new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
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
        // No Call is kept because GetVersion has no out parameters.
        invoke(_operations[5], new java.lang.Object[] {}, _resp);
        try {
            // A null result is returned as null because casting null to String succeeds; other
            // types go to JavaUtils.convert.
            return (java.lang.String) _resp[0];
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp[0], java.lang.String.class);
        }
    }

    public short WMLS_UpdateInStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // Slot 6 is the last entry in the alphabetical table; the parameter layout matches
        // AddToStore.
        org.apache.axis.client.Call _call = invoke(_operations[6], new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Short) _resp[0]).shortValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Short) org.apache.axis.utils.JavaUtils.convert(_resp[0], short.class)).shortValue();
        }
    }

}
