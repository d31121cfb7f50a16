/*
 * Sends the seven WITSML 1.1.0 store calls through the base stub. A static table of operation
 * descriptions is built once, and each public method picks its entry by index. The method passes
 * only the input parameters to invoke, reads the out parameters back by name with output, and
 * unwraps the return value from a one-slot response array. The table order must stay in step with
 * the indices the methods use, and each argument array must match, in order, the false entries of
 * its boolean array. Store results come back as int codes, while the version and message calls
 * return String.
 */
package com.vallavio.aberdeen.interop.witsml.soap.v110;

/**
 * Axis client of the WITSML 1.1.0 store (StoreSoapPort, rpc/encoded, int return codes).
 */
public class StoreSoapBindingStub extends com.vallavio.aberdeen.interop.witsml.soap.WitsmlAxisStub implements com.vallavio.aberdeen.interop.witsml.soap.v110.StoreSoapPort {

    /**
     * Shared by all instances and filled once in the static block; slot i describes the call whose
     * method passes _operations[i], so moving an entry means changing that index too.
     */
    static org.apache.axis.description.OperationDesc [] _operations;

    static {
        _operations = new org.apache.axis.description.OperationDesc[7];
        // Each entry gives the operation name, return type, parameter names, their XML types and
        // flags; the entries flagged true are exactly the ones read back with output, and the
        // others match the argument array in order, so AddToStore sends four values for five
        // parameters.
        _operations[0] = operation("WMLS_AddToStore", XSD_INT, new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
        _operations[1] = operation("WMLS_GetFromStore", XSD_INT, new String[] {"WMLtypeIn", "QueryIn", "OptionsIn", "CapabilitiesIn", "XMLout", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true, true});
        _operations[2] = operation("WMLS_DeleteFromStore", XSD_INT, new String[] {"WMLtypeIn", "QueryIn", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
        _operations[3] = operation("WMLS_UpdateInStore", XSD_INT, new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "CapabilitiesIn", "SuppMsgOut"}, new javax.xml.namespace.QName[] {XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING, XSD_STRING}, new boolean[] {false, false, false, false, true});
        // Unlike the 1.2.0 table, GetCap here takes no options and has only the one out parameter.
        _operations[4] = operation("WMLS_GetCap", XSD_INT, new String[] {"CapabilitiesOut"}, new javax.xml.namespace.QName[] {XSD_STRING}, new boolean[] {true});
        _operations[5] = operation("WMLS_GetVersion", XSD_STRING, new String[] {}, new javax.xml.namespace.QName[] {}, new boolean[] {});
        _operations[6] = operation("WMLS_GetBaseMsg", XSD_STRING, new String[] {"ReturnValueIn"}, new javax.xml.namespace.QName[] {XSD_INT}, new boolean[] {false});
    }

    /**
     * Chains with a null service, and no endpoint is set here.
     */
    public StoreSoapBindingStub() throws org.apache.axis.AxisFault {
         this(null);
    }

    public StoreSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
         this(service);
         // Assigned after the chained constructor returns, so the given URL replaces whatever the
         // base constructor left in cachedEndpoint.
         super.cachedEndpoint = endpointURL;
    }

    public StoreSoapBindingStub(javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // Both strings name 1.1.0 store messages, so this stub cannot be pointed at another
        // version by changing the endpoint alone.
        super(service, "http://www.witsml.org/action/110/Store.", "http://www.witsml.org/message/110");
    }

    public int WMLS_AddToStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        // invoke is expected to leave the call's return value in the single slot of this array,
        // which is read once the out parameters have been taken.
        java.lang.Object[] _resp = new java.lang.Object[1];
        org.apache.axis.client.Call _call = invoke(_operations[0], new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        // The holder must be non-null; a null one throws NullPointerException only after the store
        // has already handled the add.
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            // If the slot holds something other than an Integer, the cast fails and the catch
            // retries through JavaUtils.convert to int; a null slot also reaches the catch,
            // through the NullPointerException from intValue.
            return ((java.lang.Integer) _resp[0]).intValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Integer) org.apache.axis.utils.JavaUtils.convert(_resp[0], int.class)).intValue();
        }
    }

    public int WMLS_GetFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder xmlOut, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // The parameter named xmlIn is sent in the QueryIn position of the get operation.
        org.apache.axis.client.Call _call = invoke(_operations[1], new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        // Both holders are filled before the return code is looked at, so they carry the call's
        // outputs even when the code reports failure.
        xmlOut.value = output(_call, "XMLout");
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Integer) _resp[0]).intValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Integer) org.apache.axis.utils.JavaUtils.convert(_resp[0], int.class)).intValue();
        }
    }

    public int WMLS_DeleteFromStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // xmlIn is sent as QueryIn, the second parameter of the delete operation.
        org.apache.axis.client.Call _call = invoke(_operations[2], new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Integer) _resp[0]).intValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Integer) org.apache.axis.utils.JavaUtils.convert(_resp[0], int.class)).intValue();
        }
    }

    public int WMLS_UpdateInStore(java.lang.String type, java.lang.String xmlIn, java.lang.String options, java.lang.String capUnused, javax.xml.rpc.holders.StringHolder suppMsgOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // Uses the same parameter layout as AddToStore, but its own table entry in slot 3.
        org.apache.axis.client.Call _call = invoke(_operations[3], new java.lang.Object[] {type, xmlIn, options, capUnused}, _resp);
        suppMsgOut.value = output(_call, "SuppMsgOut");
        try {
            return ((java.lang.Integer) _resp[0]).intValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Integer) org.apache.axis.utils.JavaUtils.convert(_resp[0], int.class)).intValue();
        }
    }

    public int WMLS_GetCap(javax.xml.rpc.holders.StringHolder capOut) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // No inputs are sent; the capabilities document arrives only through the out parameter.
        org.apache.axis.client.Call _call = invoke(_operations[4], new java.lang.Object[] {}, _resp);
        capOut.value = output(_call, "CapabilitiesOut");
        try {
            return ((java.lang.Integer) _resp[0]).intValue();
        } catch (java.lang.Exception _exception) {
            return ((java.lang.Integer) org.apache.axis.utils.JavaUtils.convert(_resp[0], int.class)).intValue();
        }
    }

    public java.lang.String WMLS_GetVersion() throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // No Call is kept, since GetVersion has no out parameters to read.
        invoke(_operations[5], new java.lang.Object[] {}, _resp);
        try {
            // A null result is returned as null because casting null succeeds; any other
            // non-String type goes to JavaUtils.convert.
            return (java.lang.String) _resp[0];
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp[0], java.lang.String.class);
        }
    }

    public java.lang.String WMLS_GetBaseMsg(int returnValueIn) throws java.rmi.RemoteException {
        java.lang.Object[] _resp = new java.lang.Object[1];
        // The int is boxed because the argument array holds objects; the table types it as
        // XSD_INT.
        invoke(_operations[6], new java.lang.Object[] {new java.lang.Integer(returnValueIn)}, _resp);
        try {
            return (java.lang.String) _resp[0];
        } catch (java.lang.Exception _exception) {
            return (java.lang.String) org.apache.axis.utils.JavaUtils.convert(_resp[0], java.lang.String.class);
        }
    }

}
