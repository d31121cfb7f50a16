/*
 * Sends WITSML store requests through Axis2's generated WMLSStub. Each operation makes the object
 * name singular, checks the server's capabilities, fills a stub request and runs it through a
 * Call. The Call records itself in the call history, picks the stub method by operation code and
 * turns failures into WITSMLSoapException. Capabilities, version and base messages are cached in
 * inherited fields, so repeated requests skip the network but are still recorded.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.soap.axis2_120.WMLSStub;

import java.io.StringReader;
import java.net.SocketTimeoutException;

import org.apache.log4j.Level;
import org.xml.sax.InputSource;

/**
 * Client for the WITSML store SOAP service through Axis2 (WMLSStub), chosen by
 * com.vallavio.aberdeen.interop.witsml.WITSMLSoap.axisVersion=2. It speaks to stores only; the
 * publisher operations throw. Like AxisSoap, a return code other than 1 becomes a
 * WITSMLSoapException carrying the store's message for it.
 */
public final class Axis2Soap extends WITSMLSoap {

	/**
	 * Built from endPoint on first use and reused for every later call.
	 */
	private WMLSStub stub = null;

	protected Axis2Soap(final String hURL, final WITSMLContext context,
			final boolean isWMLP) throws WITSMLSoapException {
		super(hURL, context, isWMLP);
	}

	/**
	 * One SOAP request, recorded in the call history before it is sent.
	 */
	private final class Call implements WITSMLSoapCall {
		/**
		 * One of the WMLS_ operation codes; execute uses it to select the stub method.
		 */
		private final int method;
		private final Object[] parameters;
		/**
		 * Holds the response after a successful execute, the thrown exception after a failed one,
		 * or the cached value that the caching operations set directly.
		 */
		private Object result;

		private Call(final int method, final Object[] parameters) {
			this.method = method;
			this.parameters = parameters;
		}

		public int getMethod() {
			return method;
		}

		public Object[] getParameters() {
			return parameters;
		}

		public Object getResult() {
			return result;
		}

		/**
		 * The call is recorded before sending, so failed requests also appear in the history.
		 * parameters is only what the history shows; the request actually sent is the argument,
		 * which for getBaseMsg differs from the recorded errorId.
		 */
		private Object execute(Object request) throws WITSMLSoapException {
			cacheCall(this);
			try {
				final WMLSStub stub = getStub();
				switch (method) {
				case WMLS_GETFROMSTORE:
					result = stub.WMLS_GetFromStore((WMLSStub.WMLS_GetFromStore) request);
					break;
				case WMLS_GETCAP:
					result = stub.WMLS_GetCap((WMLSStub.WMLS_GetCap) request);
					break;
				case WMLS_ADDTOSTORE:
					result = stub.WMLS_AddToStore((WMLSStub.WMLS_AddToStore) request);
					break;
				case WMLS_UPDATEINSTORE:
					result = stub.WMLS_UpdateInStore((WMLSStub.WMLS_UpdateInStore) request);
					break;
				case WMLS_GETBASEMSG:
					result = stub.WMLS_GetBaseMsg((WMLSStub.WMLS_GetBaseMsg) request);
					break;
				case WMLS_DELETEFROMSTORE:
					result = stub.WMLS_DeleteFromStore((WMLSStub.WMLS_DeleteFromStore) request);
					break;
				case WMLS_GETVERSION:
					result = stub.WMLS_GetVersion((WMLSStub.WMLS_GetVersion) request);
					break;
				default:
					// An unknown code ends here, and the first catch stores this exception as the
					// result and rethrows it.
					throw new WITSMLSoapException("Operation not supported by the Axis2 client: " + method);
				}
			} catch (WITSMLSoapException e) {
				result = e;
				throw e;
			} catch (Exception e) {
				result = e;
				throw manageException(e);
			}
			return result;
		}
	}

	private WMLSStub getStub() throws Exception {
		if (stub == null) {
			stub = new WMLSStub(endPoint.toExternalForm());
		}
		// The timeout is set again on each call, so a changed getTimeout takes effect on the next
		// request.
		stub.setTimeout(getTimeout());
		return stub;
	}

	/**
	 * Strips one trailing s in either case: "wells" gives "well", "WELLS" gives "WELL", and "well"
	 * is unchanged.
	 */
	private static String singular(String object) {
		if (object.toLowerCase().endsWith("s"))
			return object.substring(0, object.length() - 1);
		return object;
	}

	private void checkReturn(short code) throws WITSMLSoapException {
		// 1 means success. For any other code the message comes from getBaseMsg, which may send a
		// further request; if that request fails, its exception is thrown instead.
		if (code != 1) {
			throw new WITSMLSoapException(getBaseMsg(Short.valueOf(code)), code);
		}
	}

	@Override
	public InputSource getFromStore(String WMLObject, final String xmlIn,
			final boolean isAll) throws WITSMLSoapException {
		// The name is made singular first, so the capability check, the request and the log all
		// use the same name.
		WMLObject = singular(WMLObject);
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.getFromStore(" + WMLObject + ")\nTemplate:\n" + xmlIn, null);
		if (!supportsObjectForOperation(WMLS_GETFROMSTORE, WMLObject))
			throw new WITSMLSoapException("Server doesn't support GetFromStore for " + WMLObject);
		WMLSStub.WMLS_GetFromStore request = new WMLSStub.WMLS_GetFromStore();
		request.setWMLtypeIn(WMLObject);
		request.setQueryIn(xmlIn);
		// With isAll the store is asked for all elements; otherwise the options are left empty.
		request.setOptionsIn(isAll ? "returnElements=all" : "");
		request.setCapabilitiesIn("");
		WMLSStub.WMLS_GetFromStoreResponse response = (WMLSStub.WMLS_GetFromStoreResponse)
				new Call(WMLS_GETFROMSTORE, new Object[] { request }).execute(request);
		// The return code is checked before the XML is read, so a failed query never yields an
		// InputSource.
		checkReturn(response.getResult());
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.getInputSource()\nResponse given:\n" + response.getXMLout(), null);
		return new InputSource(new StringReader(response.getXMLout()));
	}

	@Override
	public String getCap(String offering, final int type) throws WITSMLSoapException {
		if (type != WMLS_GETCAP)
			throw new WITSMLSoapException("Unable to determine what capabilities to ask for.");
		boolean requestedDefaultCap = false;
		if (offering == null || offering.trim().length() == 0) {
			requestedDefaultCap = true;
			if (context == null || context == WITSMLContext.VERSION_1_3_1)
				offering = "dataVersion=1.3.1.1";
			else
				offering = "";
		}
		WMLSStub.WMLS_GetCap request = new WMLSStub.WMLS_GetCap();
		request.setOptionsIn(offering);
		final Call call = new Call(WMLS_GETCAP, new Object[] { request });
		// Only the default request is cached. The cached answer is still recorded as a call, so
		// the history stays complete.
		if (requestedDefaultCap && wmlsCap != null) {
			call.result = wmlsCap;
			cacheCall(call);
			return wmlsCap;
		}
		// A null context is replaced by DEFAULT_CONTEXT only when the request actually goes out.
		if (context == null)
			context = WITSMLSoap.DEFAULT_CONTEXT;
		WMLSStub.WMLS_GetCapResponse response = (WMLSStub.WMLS_GetCapResponse) call.execute(request);
		if (requestedDefaultCap)
			wmlsCap = response.getCapabilitiesOut();
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO, "WITSMLSoap.getCap(" + offering
				+ ",WMLS_GETCAP)\nCapability:\n" + response.getCapabilitiesOut(), null);
		return response.getCapabilitiesOut();
	}

	@Override
	public String getVersion() throws WITSMLSoapException {
		// The call records null parameters. Once version is set, every later call returns it
		// without a request.
		final Call call = new Call(WMLS_GETVERSION, null);
		if (version != null) {
			call.result = version;
			cacheCall(call);
			return version;
		}
		WMLSStub.WMLS_GetVersion request = new WMLSStub.WMLS_GetVersion();
		version = ((WMLSStub.WMLS_GetVersionResponse) call.execute(request)).getResult();
		return version;
	}

	@Override
	public String subscribe(final String xmlIn) throws WITSMLSoapException {
		// Publisher operations are not mapped to the stub, so subscribing always fails here.
		throw new WITSMLSoapException("The Axis2 client does not support WMLP_Subscribe");
	}

	@Override
	public String addToStore(final String WMLObject, final String xmlIn) throws WITSMLSoapException {
		String object = singular(WMLObject);
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO, "WITSMLSoap.addToStore()\nTemplate:\n" + xmlIn, null);
		if (!supportsObjectForOperation(WMLS_ADDTOSTORE, object))
			throw new WITSMLSoapException("Server doesn't support addToStore for " + object);
		WMLSStub.WMLS_AddToStore request = new WMLSStub.WMLS_AddToStore();
		request.setWMLtypeIn(object);
		request.setXMLin(xmlIn);
		// The data version is fixed here and is not taken from the context.
		request.setOptionsIn("dataVersion=1.3.1.1");
		request.setCapabilitiesIn("");
		WMLSStub.WMLS_AddToStoreResponse response = (WMLSStub.WMLS_AddToStoreResponse)
				new Call(WMLS_ADDTOSTORE, new Object[] { request }).execute(request);
		checkReturn(response.getResult());
		return response.getSuppMsgOut();
	}

	@Override
	public void updateInStore(final String WMLObject, final String xmlIn) throws WITSMLSoapException {
		String object = singular(WMLObject);
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO, "WITSMLSoap.updateInStore()\nTemplate:\n" + xmlIn, null);
		if (!supportsObjectForOperation(WMLS_UPDATEINSTORE, object))
			throw new WITSMLSoapException("Server doesn't support UpdateInStore for " + object);
		WMLSStub.WMLS_UpdateInStore request = new WMLSStub.WMLS_UpdateInStore();
		request.setWMLtypeIn(object);
		request.setXMLin(xmlIn);
		request.setOptionsIn("dataVersion=1.3.1.1");
		request.setCapabilitiesIn("");
		checkReturn(((WMLSStub.WMLS_UpdateInStoreResponse)
				new Call(WMLS_UPDATEINSTORE, new Object[] { request }).execute(request)).getResult());
	}

	@Override
	public void deleteFromStore(final String WMLObject, final String xmlIn) throws WITSMLSoapException {
		String object = singular(WMLObject);
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO, "WITSMLSoap.deleteFromStore()\nTemplate:\n" + xmlIn, null);
		if (!supportsObjectForOperation(WMLS_DELETEFROMSTORE, object))
			throw new WITSMLSoapException("Server doesn't support DeleteFromStore for " + object);
		WMLSStub.WMLS_DeleteFromStore request = new WMLSStub.WMLS_DeleteFromStore();
		request.setWMLtypeIn(object);
		request.setQueryIn(xmlIn);
		request.setOptionsIn("dataVersion=1.3.1.1");
		request.setCapabilitiesIn("");
		checkReturn(((WMLSStub.WMLS_DeleteFromStoreResponse)
				new Call(WMLS_DELETEFROMSTORE, new Object[] { request }).execute(request)).getResult());
	}

	@Override
	public String getBaseMsg(final Short errorId) throws WITSMLSoapException {
		// msgCache is keyed by return code. A message is stored only after a successful lookup, so
		// a failed lookup is tried again next time.
		String msg = msgCache.get(errorId);
		final Call call = new Call(WMLS_GETBASEMSG, new Object[] { errorId });
		if (msg == null) {
			WMLSStub.WMLS_GetBaseMsg request = new WMLSStub.WMLS_GetBaseMsg();
			request.setReturnValueIn(errorId.shortValue());
			msg = ((WMLSStub.WMLS_GetBaseMsgResponse) call.execute(request)).getResult();
			msgCache.put(errorId, msg);
		} else {
			call.result = msg;
			cacheCall(call);
		}
		return msg;
	}

	@Override
	protected WITSMLSoapException manageException(final Exception e) throws WITSMLSoapException {
		// The message always names the endpoint's host, followed by the original message when
		// there is one.
		final String hostStrippedMessage = "The host could not complete the request: "
				+ endPoint.getHost() + ((e.getMessage() != null) ? ("\n\n" + e.getMessage()) : "");
		// A timeout cause is handed to the new exception directly instead of its wrapper. The
		// exception is returned, and execute throws it.
		if (e.getCause() instanceof SocketTimeoutException)
			return new WITSMLSoapException(hostStrippedMessage, (SocketTimeoutException) e.getCause());
		return new WITSMLSoapException(hostStrippedMessage, e);
	}
}
