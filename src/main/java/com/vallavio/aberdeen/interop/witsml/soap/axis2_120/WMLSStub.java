/*
 * Builds each WITSML 1.2.0 store request by hand as an Axiom element tree, sends it through one
 * ServiceClient and copies the reply parts into a plain bean. Every operation method follows the
 * same path. It reads the request bean's getters and calls send with parallel arrays of part
 * names, XML Schema type names and values. It then reads each out part with part, parsing Result
 * to a short when the operation answers a return code. The ServiceClient's Options are shared by
 * all calls: each call overwrites the action there before sending, and a timeout set there stays
 * for later calls.
 */
package com.vallavio.aberdeen.interop.witsml.soap.axis2_120;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;

/**
 * Axis2 client of the WITSML 1.2.0 store (StoreSoapPort). Each operation takes a request bean and
 * answers a response bean of the same name plus "Response". Requests go out in the store's
 * rpc/encoded form: the operation element in the message namespace holding one typed element per
 * parameter; response parts are read by name.
 */
public class WMLSStub extends org.apache.axis2.client.Stub {

    /**
     * The namespace of the operation element. part also falls back to it when a reply part is
     * namespace-qualified.
     */
    public static final String MESSAGE_NAMESPACE = "http://www.witsml.org/message/120";
    /**
     * The SOAPAction prefix. send appends the operation name to it, giving an action that ends in
     * Store.WMLS_GetCap for that operation.
     */
    public static final String ACTION = "http://www.witsml.org/action/120/Store.";
    /**
     * Used to write xsi:type on each parameter and to read xsi:nil on reply parts.
     */
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /**
     * Bound to the prefix xsd on the operation element, so type values such as xsd:string resolve.
     */
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Sets the endpoint and SOAP 1.1 on the client's Options once, and every later call reuses
     * them. A null context, as the one-argument constructor passes, is handed to ServiceClient
     * unchanged.
     */
    public WMLSStub(ConfigurationContext configurationContext, String targetEndpoint) throws AxisFault {
        _serviceClient = new ServiceClient(configurationContext, null);
        Options options = _serviceClient.getOptions();
        options.setTo(new EndpointReference(targetEndpoint));
        options.setSoapVersionURI(org.apache.axiom.soap.SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI);
        // Requests go out with a length, not chunked: Axis 1 stores read the whole body by length.
        options.setProperty(org.apache.axis2.kernel.http.HTTPConstants.CHUNKED, Boolean.FALSE);
    }

    public WMLSStub(String targetEndpoint) throws AxisFault {
        this(null, targetEndpoint);
    }

    /** Milliseconds to wait for an answer. */
    public void setTimeout(long timeout) {
        // Stored in the shared Options, so it applies to every call made after it, not only the
        // next one.
        _serviceClient.getOptions().setTimeOutInMilliSeconds(timeout);
    }

    /**
     * Sends one operation and answers the element of its response.
     */
    private OMElement send(String operation, String[] names, String[] types, Object[] values) throws java.rmi.RemoteException {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMNamespace ns = factory.createOMNamespace(MESSAGE_NAMESPACE, "ns1");
        OMNamespace xsi = factory.createOMNamespace(XSI, "xsi");
        // The operation element is qualified with the prefix ns1. Its parameter children are
        // created with no namespace, so each part goes out under its bare name.
        OMElement request = factory.createOMElement(operation, ns);
        request.declareNamespace(XSD, "xsd");
        // names, types and values are read by the same index, so they must have equal lengths. A
        // shorter types or values array ends in ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++) {
            OMElement param = factory.createOMElement(names[i], null);
            // The type travels on each element. For example, ReturnValueIn is written with
            // xsi:type xsd:short.
            param.addAttribute("type", "xsd:" + types[i], xsi);
            // A null value leaves the element empty and does not mark it xsi:nil, so the store
            // sees an empty value. Other values are written with toString, so a Short of 1 becomes
            // the text 1.
            if (values[i] != null) {
                param.setText(values[i].toString());
            }
            request.addChild(param);
        }
        // Set on every call, because each operation has its own SOAPAction and the Options are
        // shared.
        _serviceClient.getOptions().setAction(ACTION + operation);
        try {
            // sendReceive answers the first child of the reply Body, which is the operation's
            // response element.
            OMElement response = _serviceClient.sendReceive(request);
            // the whole body: encoded values may sit beside the response as multiRef elements
            ((OMElement) response.getParent()).build();
            return response;
        } finally {
            // Runs whether the send succeeded or threw, releasing the transport. The build above
            // has already read the body in full, so the returned element stays usable.
            _serviceClient.cleanupTransport();
        }
    }

    /** The text of the named child (or of the multiRef it points to), null when it is absent or nil. */
    private static String part(OMElement response, String name) {
        // Tries the part name unqualified first, then in MESSAGE_NAMESPACE, so either form of
        // reply is read.
        OMElement child = response.getFirstChildWithName(new QName(name));
        if (child == null) {
            child = response.getFirstChildWithName(new QName(MESSAGE_NAMESPACE, name));
        }
        // An href that starts with # points at another child of the Body. For example, a Result
        // with href "#id0" is answered from the element whose id is id0.
        String href = child == null ? null : child.getAttributeValue(new QName("href"));
        if (href != null && href.startsWith("#")) {
            for (java.util.Iterator i = ((OMElement) response.getParent()).getChildElements(); i.hasNext();) {
                OMElement multiRef = (OMElement) i.next();
                // substring(1) drops the leading #. When no element has that id, child stays the
                // referring element and its own text is answered.
                if (href.substring(1).equals(multiRef.getAttributeValue(new QName("id")))) {
                    child = multiRef;
                    break;
                }
            }
        }
        // Both a missing part and xsi:nil "true" give null. Otherwise getText answers the text,
        // which is an empty string for an empty element.
        if (child == null || "true".equals(child.getAttributeValue(new QName(XSI, "nil")))) {
            return null;
        }
        return child.getText();
    }

    /**
     * A plain holder whose four strings are sent in the order WMLtypeIn, XMLin, OptionsIn,
     * CapabilitiesIn. Fields left unset go out as empty elements.
     */
    public static class WMLS_AddToStore {
        protected java.lang.String localWMLtypeIn;
        public java.lang.String getWMLtypeIn() {
            return localWMLtypeIn;
        }
        public void setWMLtypeIn(java.lang.String param) {
            localWMLtypeIn = param;
        }
        protected java.lang.String localXMLin;
        public java.lang.String getXMLin() {
            return localXMLin;
        }
        public void setXMLin(java.lang.String param) {
            localXMLin = param;
        }
        protected java.lang.String localOptionsIn;
        public java.lang.String getOptionsIn() {
            return localOptionsIn;
        }
        public void setOptionsIn(java.lang.String param) {
            localOptionsIn = param;
        }
        protected java.lang.String localCapabilitiesIn;
        public java.lang.String getCapabilitiesIn() {
            return localCapabilitiesIn;
        }
        public void setCapabilitiesIn(java.lang.String param) {
            localCapabilitiesIn = param;
        }
    }

    /**
     * The response beans have no setters: the stub's operation methods fill their fields directly,
     * and a part missing from the reply leaves its string null.
     */
    public static class WMLS_AddToStoreResponse {
        protected short localResult;
        public short getResult() {
            return localResult;
        }
        protected java.lang.String localSuppMsgOut;
        public java.lang.String getSuppMsgOut() {
            return localSuppMsgOut;
        }
    }

    /**
     * Result is trimmed and parsed to a short, so a reply text of " 1 " gives 1. An absent or nil
     * Result leaves nothing to parse, so the call throws instead of returning.
     */
    public WMLS_AddToStoreResponse WMLS_AddToStore(WMLS_AddToStore request) throws java.rmi.RemoteException {
        OMElement element = send("WMLS_AddToStore", new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "CapabilitiesIn"}, new String[] {"string", "string", "string", "string"}, new Object[] {request.getWMLtypeIn(), request.getXMLin(), request.getOptionsIn(), request.getCapabilitiesIn()});
        WMLS_AddToStoreResponse response = new WMLS_AddToStoreResponse();
        response.localResult = Short.parseShort(part(element, "Result").trim());
        response.localSuppMsgOut = part(element, "SuppMsgOut");
        return response;
    }

    /**
     * QueryIn takes the place that XMLin has in add and update. The four parts are sent in the
     * order shown by the fields.
     */
    public static class WMLS_DeleteFromStore {
        protected java.lang.String localWMLtypeIn;
        public java.lang.String getWMLtypeIn() {
            return localWMLtypeIn;
        }
        public void setWMLtypeIn(java.lang.String param) {
            localWMLtypeIn = param;
        }
        protected java.lang.String localQueryIn;
        public java.lang.String getQueryIn() {
            return localQueryIn;
        }
        public void setQueryIn(java.lang.String param) {
            localQueryIn = param;
        }
        protected java.lang.String localOptionsIn;
        public java.lang.String getOptionsIn() {
            return localOptionsIn;
        }
        public void setOptionsIn(java.lang.String param) {
            localOptionsIn = param;
        }
        protected java.lang.String localCapabilitiesIn;
        public java.lang.String getCapabilitiesIn() {
            return localCapabilitiesIn;
        }
        public void setCapabilitiesIn(java.lang.String param) {
            localCapabilitiesIn = param;
        }
    }

    public static class WMLS_DeleteFromStoreResponse {
        protected short localResult;
        public short getResult() {
            return localResult;
        }
        protected java.lang.String localSuppMsgOut;
        public java.lang.String getSuppMsgOut() {
            return localSuppMsgOut;
        }
    }

    /**
     * The reply is read as for WMLS_AddToStore: a short Result and a SuppMsgOut that may be null.
     */
    public WMLS_DeleteFromStoreResponse WMLS_DeleteFromStore(WMLS_DeleteFromStore request) throws java.rmi.RemoteException {
        OMElement element = send("WMLS_DeleteFromStore", new String[] {"WMLtypeIn", "QueryIn", "OptionsIn", "CapabilitiesIn"}, new String[] {"string", "string", "string", "string"}, new Object[] {request.getWMLtypeIn(), request.getQueryIn(), request.getOptionsIn(), request.getCapabilitiesIn()});
        WMLS_DeleteFromStoreResponse response = new WMLS_DeleteFromStoreResponse();
        response.localResult = Short.parseShort(part(element, "Result").trim());
        response.localSuppMsgOut = part(element, "SuppMsgOut");
        return response;
    }

    /**
     * Its one field is a primitive short, so a request left unset sends 0.
     */
    public static class WMLS_GetBaseMsg {
        protected short localReturnValueIn;
        public short getReturnValueIn() {
            return localReturnValueIn;
        }
        public void setReturnValueIn(short param) {
            localReturnValueIn = param;
        }
    }

    public static class WMLS_GetBaseMsgResponse {
        protected java.lang.String localResult;
        public java.lang.String getResult() {
            return localResult;
        }
    }

    /**
     * The short is boxed and written as its decimal text under xsd:short. Result comes back as a
     * string here and is not parsed.
     */
    public WMLS_GetBaseMsgResponse WMLS_GetBaseMsg(WMLS_GetBaseMsg request) throws java.rmi.RemoteException {
        OMElement element = send("WMLS_GetBaseMsg", new String[] {"ReturnValueIn"}, new String[] {"short"}, new Object[] {Short.valueOf(request.getReturnValueIn())});
        WMLS_GetBaseMsgResponse response = new WMLS_GetBaseMsgResponse();
        response.localResult = part(element, "Result");
        return response;
    }

    /**
     * OptionsIn is sent as given, and null gives an empty element.
     */
    public static class WMLS_GetCap {
        protected java.lang.String localOptionsIn;
        public java.lang.String getOptionsIn() {
            return localOptionsIn;
        }
        public void setOptionsIn(java.lang.String param) {
            localOptionsIn = param;
        }
    }

    public static class WMLS_GetCapResponse {
        protected short localResult;
        public short getResult() {
            return localResult;
        }
        protected java.lang.String localCapabilitiesOut;
        public java.lang.String getCapabilitiesOut() {
            return localCapabilitiesOut;
        }
        protected java.lang.String localSuppMsgOut;
        public java.lang.String getSuppMsgOut() {
            return localSuppMsgOut;
        }
    }

    /**
     * CapabilitiesOut and SuppMsgOut stay null when the reply leaves them out or marks them nil.
     */
    public WMLS_GetCapResponse WMLS_GetCap(WMLS_GetCap request) throws java.rmi.RemoteException {
        OMElement element = send("WMLS_GetCap", new String[] {"OptionsIn"}, new String[] {"string"}, new Object[] {request.getOptionsIn()});
        WMLS_GetCapResponse response = new WMLS_GetCapResponse();
        response.localResult = Short.parseShort(part(element, "Result").trim());
        response.localCapabilitiesOut = part(element, "CapabilitiesOut");
        response.localSuppMsgOut = part(element, "SuppMsgOut");
        return response;
    }

    public static class WMLS_GetFromStore {
        protected java.lang.String localWMLtypeIn;
        public java.lang.String getWMLtypeIn() {
            return localWMLtypeIn;
        }
        public void setWMLtypeIn(java.lang.String param) {
            localWMLtypeIn = param;
        }
        protected java.lang.String localQueryIn;
        public java.lang.String getQueryIn() {
            return localQueryIn;
        }
        public void setQueryIn(java.lang.String param) {
            localQueryIn = param;
        }
        protected java.lang.String localOptionsIn;
        public java.lang.String getOptionsIn() {
            return localOptionsIn;
        }
        public void setOptionsIn(java.lang.String param) {
            localOptionsIn = param;
        }
        protected java.lang.String localCapabilitiesIn;
        public java.lang.String getCapabilitiesIn() {
            return localCapabilitiesIn;
        }
        public void setCapabilitiesIn(java.lang.String param) {
            localCapabilitiesIn = param;
        }
    }

    public static class WMLS_GetFromStoreResponse {
        protected short localResult;
        public short getResult() {
            return localResult;
        }
        protected java.lang.String localXMLout;
        public java.lang.String getXMLout() {
            return localXMLout;
        }
        protected java.lang.String localSuppMsgOut;
        public java.lang.String getSuppMsgOut() {
            return localSuppMsgOut;
        }
    }

    /**
     * XMLout holds the query answer as one string, and its XML is not parsed here.
     */
    public WMLS_GetFromStoreResponse WMLS_GetFromStore(WMLS_GetFromStore request) throws java.rmi.RemoteException {
        OMElement element = send("WMLS_GetFromStore", new String[] {"WMLtypeIn", "QueryIn", "OptionsIn", "CapabilitiesIn"}, new String[] {"string", "string", "string", "string"}, new Object[] {request.getWMLtypeIn(), request.getQueryIn(), request.getOptionsIn(), request.getCapabilitiesIn()});
        WMLS_GetFromStoreResponse response = new WMLS_GetFromStoreResponse();
        response.localResult = Short.parseShort(part(element, "Result").trim());
        response.localXMLout = part(element, "XMLout");
        response.localSuppMsgOut = part(element, "SuppMsgOut");
        return response;
    }

    /**
     * Has no fields, because WMLS_GetVersion sends no parameters.
     */
    public static class WMLS_GetVersion {
    }

    public static class WMLS_GetVersionResponse {
        protected java.lang.String localResult;
        public java.lang.String getResult() {
            return localResult;
        }
    }

    public WMLS_GetVersionResponse WMLS_GetVersion(WMLS_GetVersion request) throws java.rmi.RemoteException {
        // The empty arrays make send write an operation element with no children.
        OMElement element = send("WMLS_GetVersion", new String[] {}, new String[] {}, new Object[] {});
        WMLS_GetVersionResponse response = new WMLS_GetVersionResponse();
        response.localResult = part(element, "Result");
        return response;
    }

    /**
     * Carries the same four parts as WMLS_AddToStore, in the same order.
     */
    public static class WMLS_UpdateInStore {
        protected java.lang.String localWMLtypeIn;
        public java.lang.String getWMLtypeIn() {
            return localWMLtypeIn;
        }
        public void setWMLtypeIn(java.lang.String param) {
            localWMLtypeIn = param;
        }
        protected java.lang.String localXMLin;
        public java.lang.String getXMLin() {
            return localXMLin;
        }
        public void setXMLin(java.lang.String param) {
            localXMLin = param;
        }
        protected java.lang.String localOptionsIn;
        public java.lang.String getOptionsIn() {
            return localOptionsIn;
        }
        public void setOptionsIn(java.lang.String param) {
            localOptionsIn = param;
        }
        protected java.lang.String localCapabilitiesIn;
        public java.lang.String getCapabilitiesIn() {
            return localCapabilitiesIn;
        }
        public void setCapabilitiesIn(java.lang.String param) {
            localCapabilitiesIn = param;
        }
    }

    public static class WMLS_UpdateInStoreResponse {
        protected short localResult;
        public short getResult() {
            return localResult;
        }
        protected java.lang.String localSuppMsgOut;
        public java.lang.String getSuppMsgOut() {
            return localSuppMsgOut;
        }
    }

    /**
     * Result and SuppMsgOut are read as for WMLS_AddToStore.
     */
    public WMLS_UpdateInStoreResponse WMLS_UpdateInStore(WMLS_UpdateInStore request) throws java.rmi.RemoteException {
        OMElement element = send("WMLS_UpdateInStore", new String[] {"WMLtypeIn", "XMLin", "OptionsIn", "CapabilitiesIn"}, new String[] {"string", "string", "string", "string"}, new Object[] {request.getWMLtypeIn(), request.getXMLin(), request.getOptionsIn(), request.getCapabilitiesIn()});
        WMLS_UpdateInStoreResponse response = new WMLS_UpdateInStoreResponse();
        response.localResult = Short.parseShort(part(element, "Result").trim());
        response.localSuppMsgOut = part(element, "SuppMsgOut");
        return response;
    }

}
