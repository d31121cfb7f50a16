/*
 * Calls a WITSML store or publisher over SOAP through Apache Axis stubs, one instance per
 * endpoint. Each public operation builds a Call that holds an operation code and its argument
 * array, runs it, and then reads the result, which is either the server's return value or the
 * exception the stub threw. getSoapWrapper builds the stub lazily from the inherited context and
 * isWMLP flag and reuses it for the life of the instance. Capabilities, the version and base
 * messages are kept in inherited fields after the first fetch, and each call, whether served from
 * those fields or from the server, is passed to cacheCall.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.soap.v120.PublishSoapBindingStub;
import com.vallavio.aberdeen.interop.witsml.soap.v120.StoreSoapBindingStub;

import java.io.StringReader;
import java.net.SocketTimeoutException;

import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.log4j.Level;
import org.xml.sax.InputSource;

@SuppressWarnings("serial")
public final class AxisSoap extends WITSMLSoap {
	/**
	 * One operation invocation: the code picks the stub method, and the parameters array supplies
	 * its arguments by position, with StringHolder entries receiving the server's out values.
	 */
	public class Call implements WITSMLSoapCall {
		protected Object[] parameters = null;
		protected int method = 0;
		/**
		 * Holds the stub's return value, or the Exception itself after a failure; it is null until
		 * execute runs or a cached path assigns it.
		 */
		protected Object result = null;

		protected Call(final int method, final Object[] parameters) {
			this.method = method;
			this.parameters = parameters;
		}

		public final int getMethod() {
			return method;
		}

		public final Object[] getParameters() {
			return parameters;
		}

		public final Object getResult() {
			return result;
		}

		/**
		 * Records the call through cacheCall before contacting the server, then dispatches on
		 * method. Nothing is thrown: any exception, including a ClassCastException when an
		 * argument has the wrong type, is stored in result for the caller to test with instanceof.
		 * A code that matches no case leaves result null.
		 */
		protected void execute() {
			cacheCall(this);
			try {
				final Stub stub = getSoapWrapper();
				switch (method) {
				case WMLP_GETCAP: // WMLP_GetCap
					result = ((PublishSoapBindingStub) stub).WMLP_GetCap(
							(String) parameters[0], (StringHolder) parameters[1],
							(StringHolder) parameters[2]);
					break;
				case WMLP_SUBSCRIBE: // WMLP_Subscribe
					result = ((PublishSoapBindingStub) stub).WMLP_Subscribe(
							(String) parameters[0], (String) parameters[1],
							(String) parameters[2], (StringHolder) parameters[3],
							(StringHolder) parameters[4]);
					break;
				case WMLS_GETFROMSTORE: // WMLS_GetFromStore
					result = ((StoreSoapBindingStub) stub)
							.WMLS_GetFromStore((String) parameters[0],
									(String) parameters[1],
									(String) parameters[2],
									(String) parameters[3],
									(StringHolder) parameters[4],
									(StringHolder) parameters[5]);
					break;
				case WMLS_GETCAP: // WMLS_GetCap
					result = ((StoreSoapBindingStub) stub).WMLS_GetCap(
							(String) parameters[0], (StringHolder) parameters[1],
							(StringHolder) parameters[2]);
					break;
				case WMLS_ADDTOSTORE: // WMLS_AddToStore
					result = ((StoreSoapBindingStub) stub).WMLS_AddToStore(
							(String) parameters[0], (String) parameters[1],
							(String) parameters[2], (String) parameters[3],
							(StringHolder) parameters[4]);
					break;
				case WMLS_UPDATEINSTORE: // WMLS_UpdateInStore
					result = ((StoreSoapBindingStub) stub).WMLS_UpdateInStore(
							(String) parameters[0], (String) parameters[1],
							(String) parameters[2], (String) parameters[3],
							(StringHolder) parameters[4]);
					break;
				case WMLS_GETBASEMSG: // WMLS_GetBaseMsg
					// Takes a boxed Short error code, the same key getBaseMsg uses for its message
					// cache.
					result = ((StoreSoapBindingStub) stub).WMLS_GetBaseMsg((Short) parameters[0]);
					break;
				case WMLS_DELETEFROMSTORE: // WMLS_DeleteFromStore
					result = ((StoreSoapBindingStub) stub).WMLS_DeleteFromStore(
							(String) parameters[0], (String) parameters[1],
							(String) parameters[2], (String) parameters[3],
							(StringHolder) parameters[4]);
					break;
				case WMLS_GETVERSION: // WMLS_GetVersion
					result = ((StoreSoapBindingStub) stub).WMLS_GetVersion();
					break;
				}

			} catch (final Exception e) {
				result = e;
			}
		}
	}

	/**
	 * Created on first use by getSoapWrapper and kept for the life of the instance, so later
	 * changes to context or isWMLP do not rebuild it.
	 */
	private Stub soapWrapper = null;

	protected AxisSoap(final String hURL, final WITSMLContext context,
			final boolean isWMLP) throws WITSMLSoapException {
		super(hURL, context, isWMLP);
	}

	@Override
	public InputSource getFromStore(String WMLObject, final String xmlIn,
			final boolean isAll) throws WITSMLSoapException {
		// Drops one trailing s in either case before the support check and the call, so wells
		// becomes well and mudLogs becomes mudLog.
		if (WMLObject.toLowerCase().endsWith("s"))
			WMLObject = WMLObject.substring(0, WMLObject.length() - 1);
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.getFromStore(" + WMLObject + ")\nTemplate:\n"
						+ xmlIn, null);
		// Check if this commmand is valid for the server.
		if (!supportsObjectForOperation(2, WMLObject))
			throw new WITSMLSoapException(
					"Server doesn't support GetFromStore for " + WMLObject);
		final StringHolder results = new StringHolder();
		final StringHolder stdError = new StringHolder();
		// Arguments in order: object type, query template, options (returnElements=all only when
		// isAll, otherwise empty), an empty fourth string, then holders for the XML reply and the
		// supplemental message.
		final Call call = new Call(WMLS_GETFROMSTORE, new Object[] {
				WMLObject, xmlIn, (isAll) ? "returnElements=all" : "", "",
				results, stdError });
		call.execute();
		final Object result = call.getResult();
		// manageException returns the translated exception rather than throwing it, hence the
		// throw here.
		if (result instanceof Exception)
			throw manageException((Exception) result);
		final Short stdErrorVal = (Short) result;
		// A status of 1 means success. Any other code costs a further lookup through getBaseMsg,
		// which may itself reach the server when the text is not yet cached, and that text and the
		// numeric code go into the exception.
		if (stdErrorVal.shortValue() != 1) {
			throw new WITSMLSoapException(getBaseMsg(stdErrorVal), stdErrorVal
					.intValue());
		} else {
			InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
					"WITSMLSoap.getInputSource()\nResponse given:\n"
							+ results.value, null);
			// Wraps the reply text from the holder so the caller can parse it as XML input.
			return new InputSource(new StringReader(results.value));
		}
	}

	@Override
	public String getCap(String offering, final int type)
			throws WITSMLSoapException {
		// 3 asks the store for its capabilities, 0 the publisher
		if (type != WMLS_GETCAP && type != WMLP_GETCAP)
			throw new WITSMLSoapException("Unable to determine what "
					+ "capabilities to ask for.");
		// Only replies to the default (blank) offering are cached. An explicit offering always
		// reaches the server. A cached reply is still recorded as the call, with a success code.
		boolean requestedDefaultCap = false;
		if (offering == null || offering.trim().length() == 0) {
			requestedDefaultCap = true;
			if (context == null || context == WITSMLContext.VERSION_1_3_1)
				offering = "dataVersion=1.3.1.1";
			else
				offering = "";
		}
		// Seeding the holder with the stored capability doubles as the cache lookup: a non-null
		// value here means the default reply was already fetched.
		final StringHolder results = new StringHolder(requestedDefaultCap
				? (type == WMLS_GETCAP ? wmlsCap : wmlpCap) : null);
		final StringHolder stdError = new StringHolder();
		final Call call = new Call(type, new Object[] { offering, results,
				stdError });
		if (results.value != null) {
			call.result = Short.valueOf((short) 1);
			cacheCall(call);
			return results.value;
		}
		// Reached only on a real request; it gives getSoapWrapper a context to pick a stub by, and
		// the assignment stays on the instance.
		if (context == null)
			context = WITSMLSoap.DEFAULT_CONTEXT;
		call.execute();
		final Object result = call.getResult();
		if (result instanceof Exception)
			throw manageException((Exception) result);
		// The default-offering reply is stored so the next default request for the same side skips
		// the server.
		if (requestedDefaultCap) {
			if (type == WMLS_GETCAP)
				wmlsCap = results.value;
			else
				wmlpCap = results.value;
		}
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.getCap(" + offering + ","
						+ ((type == WMLS_GETCAP)
								? "WMLS_GETCAP"
								: "WMLP_GETCAP")
						+ ")\n" + "Capability:\n" + results.value, null);
		return results.value;
	}

	@Override
	public final String getVersion() throws WITSMLSoapException {
		// Fetched once per instance. Later calls return the stored value without contacting the
		// server, and are still recorded as the call.
		// WMLS_GetVersion reads no parameters, so a null array is never indexed.
		final Call call = new Call(WMLS_GETVERSION, null);
		if (version != null) {
			call.result = version;
			cacheCall(call);
			return version;
		}
		call.execute();
		final Object result = call.getResult();
		if (result instanceof Exception)
			throw manageException((Exception) result);
		// Stored before logging so every later call on this instance returns it from the field.
		version = (String) result;
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.getVersion()=" + version, null);
		return version;
	}

	@Override
	public String subscribe(final String xmlIn)
			throws WITSMLSoapException {
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.subscribe()\nTemplate:\n" + xmlIn, null);
		final StringHolder results = new StringHolder();
		final StringHolder errorDetail = new StringHolder();
		// Arguments: the subscription template, two empty strings, then holders for the reply and
		// the error detail.
		final Call call = new Call(WMLP_SUBSCRIBE, new Object[] {
				xmlIn, "", "", results, errorDetail });
		call.execute();
		final Object result = call.getResult();
		if (result instanceof Exception)
			throw manageException((Exception) result);
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.subscribe()\nResponse:\n" + results.value, null);
		// Returns the reply holder's text; the error detail holder is not read.
		return results.value;
	}

	@Override
	public String addToStore(final String WMLObject, final String xmlIn)
			throws WITSMLSoapException {
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.addToStore()\nTemplate:\n" + xmlIn, null);
		// Make sure this object is valid.
		String verifyWMLObject = WMLObject;
		if (verifyWMLObject.toLowerCase().endsWith("s"))
			verifyWMLObject = verifyWMLObject.substring(0, verifyWMLObject
					.length() - 1);
		// Check if this commmand is valid for the server.
		if (!supportsObjectForOperation(4, verifyWMLObject))
			throw new WITSMLSoapException(
					"Server doesn't support addToStore for " + verifyWMLObject);
		final StringHolder results = new StringHolder();
		final Call call = new Call(WMLS_ADDTOSTORE, new Object[] {
				verifyWMLObject, xmlIn, "dataVersion=1.3.1.1",
				"", results });
		call.execute();
		final Object result = call.getResult();
		if (result instanceof Exception)
			throw manageException((Exception) result);
		final Short stdErrorVal = (Short) result;
		if (stdErrorVal.shortValue() != 1) {
			throw new WITSMLSoapException(getBaseMsg(stdErrorVal), stdErrorVal
					.intValue());
		} else {
			InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
					"WITSMLSoap.addToStore()=" + results.value, null);
			return results.value;
		}
	}

	@Override
	public void updateInStore(final String WMLObject, final String xmlIn)
			throws WITSMLSoapException {
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.updateInStore()\nTemplate:\n" + xmlIn, null);
		String verifyWMLObject = WMLObject;
		if (verifyWMLObject.toLowerCase().endsWith("s"))
			verifyWMLObject = verifyWMLObject.substring(0, verifyWMLObject
					.length() - 1);
		// Check if this commmand is valid for the server.
		if (!supportsObjectForOperation(5,
				verifyWMLObject))
			throw new WITSMLSoapException(
					"Server doesn't support UpdateInStore for "
							+ verifyWMLObject);
		final StringHolder errorDetail = new StringHolder();
		// Same argument layout as addToStore; the holder's content is never read, so success is
		// signalled only by returning normally.
		final Call call = new Call(WMLS_UPDATEINSTORE, new Object[] {
				verifyWMLObject, xmlIn, "dataVersion=1.3.1.1", "",
				errorDetail });
		call.execute();
		final Object result = call.getResult();
		if (result instanceof Exception)
			throw manageException((Exception) result);
		final Short stdErrorVal = (Short) result;
		if (stdErrorVal.shortValue() != 1) {
			throw new WITSMLSoapException(getBaseMsg(stdErrorVal), stdErrorVal
					.intValue());
		}
	}

	@Override
	public void deleteFromStore(final String WMLObject,
			final String xmlIn) throws WITSMLSoapException {
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.deleteFromStore()\nTemplate:\n" + xmlIn, null);
		String verifyWMLObject = WMLObject;
		if (verifyWMLObject.toLowerCase().endsWith("s"))
			verifyWMLObject = verifyWMLObject.substring(0, verifyWMLObject
					.length() - 1);
		// Check if this commmand is valid for the server.
		if (!supportsObjectForOperation(7,
				verifyWMLObject))
			throw new WITSMLSoapException(
					"Server doesn't support DeleteFromStore for "
							+ verifyWMLObject);

		final StringHolder errorDetail = new StringHolder();
		final Call call = new Call(WMLS_DELETEFROMSTORE, new Object[] {
				verifyWMLObject, xmlIn, "dataVersion=1.3.1.1", "",
				errorDetail });
		call.execute();
		final Object result = call.getResult();
		if (result instanceof Exception)
			throw manageException((Exception) result);
		final Short stdErrorVal = (Short) result;
		if (stdErrorVal.shortValue() != 1) {
			throw new WITSMLSoapException(getBaseMsg(stdErrorVal), stdErrorVal
					.intValue());
		}
	}

	@Override
	public String getBaseMsg(final Short errorId) throws WITSMLSoapException {
		InteropLogger.logMessage(WITSMLSoap.class, Level.INFO,
				"WITSMLSoap.getBaseMsg(" + errorId + ")", null);
		// Keyed by the numeric error code. A miss costs one WMLS_GetBaseMsg round trip, and the
		// answer is then stored. A hit is still recorded as the call, with the stored answer.
		String msg = msgCache.get(errorId);
		// The Call is built in both branches so the lookup is recorded either way: execute records
		// it itself, while a cache hit passes it to cacheCall with the stored text as result.
		final Call call = new Call(WMLS_GETBASEMSG,
				new Object[] { errorId });
		if (msg == null) {
			call.execute();
			final Object result = call.getResult();
			if (result instanceof Exception)
				throw manageException((Exception) result);
			msg = (String) result;
			// A failed lookup throws before this put, so nothing is stored and the next request
			// for the same code tries the server again.
			msgCache.put(errorId, msg);
		} else {
			call.result = msg;
			cacheCall(call);
		}
		return msg;
	}

	/**
	 * Maps a failure to the exception that callers throw, checked in order: a
	 * SocketTimeoutException cause keeps the host message with the timeout as cause; an AxisFault
	 * whose fault string starts with (401) reports denied access; an AxisFault whose message
	 * contains Bad types reports a service description mismatch, without a cause; anything else
	 * gets the host message with the original exception attached.
	 */
	@Override
	protected final WITSMLSoapException manageException(final Exception e)
			throws WITSMLSoapException {
		// Improve error messaging.
		final String hostStrippedMessage = "The host could not complete the request: "
				+ endPoint.getHost()
				+ ((e.getMessage() != null) ? ("\n\n" + e.getMessage()) : "");
		if (e.getCause() instanceof SocketTimeoutException)
			return new WITSMLSoapException(hostStrippedMessage,
					(SocketTimeoutException)e
					.getCause());
		else if ((e instanceof AxisFault)) {
			if (((AxisFault) e).getFaultString().startsWith("(401)"))
				return new WITSMLSoapException("Access is denied to the server."
						+ " Please check your username and password.", e);
			else if ((e != null)
					&& (e.getMessage().indexOf("Bad types") >= 0))
				return new WITSMLSoapException(
						"The server's service description differs"
								+ " from the one described in the WITSML "
								+ "Specification.\n\nIt may still be "
								+ "possible to use this server as a publisher.");
		}
		return new WITSMLSoapException(hostStrippedMessage, e);
	}

	/**
	 * Builds the stub once: isWMLP selects the publisher stub, otherwise the store stub, and both
	 * accepted contexts build the same stub classes. Any other context, null included, throws, and
	 * execute turns that into the call's result.
	 */
	private final Stub getSoapWrapper() throws Exception {
		if (soapWrapper == null) {
			Service service = new Service();
			if (context == WITSMLContext.VERSION_1_2_0) {
				if (isWMLP) {
					soapWrapper = new PublishSoapBindingStub(endPoint, service);
				} else {
					soapWrapper = new StoreSoapBindingStub(endPoint, service);
				}
			} else if (context == WITSMLContext.VERSION_1_3_1) {
				if (isWMLP) {
					soapWrapper = new PublishSoapBindingStub(endPoint, service);
				} else {
					soapWrapper = new StoreSoapBindingStub(endPoint, service);
				}
			} else {
				throw new Exception("Unsupported Version: " + context);
			}
		}
		// Applied on every call, not only when the stub is created, so a changed timeout takes
		// effect on the next operation.
		soapWrapper.setTimeout(this.getTimeout());
		return soapWrapper;
	}

}
