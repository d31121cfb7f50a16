/*
 * Serves WITSML store requests over RMI. It looks up a virtual server by vsid through the
 * VirtualServerManager and delegates the work to it. Each public entry point logs the call, runs a
 * private do-method, and turns the result or any exception into a Response, logged at ERROR when
 * an exception is attached. The store do-methods share one sequence: reject null arguments,
 * resolve the virtual server, check that its capability container enables the named function for
 * the object type, parse the template, settle the WITSML version context, and hand the document to
 * that type's ObjectResponder.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend;

import com.vallavio.aberdeen.interop.InteropLogger;
import com.vallavio.aberdeen.interop.witsml.DynamicWitsmlParser;
import com.vallavio.aberdeen.interop.witsml.WITSMLDocumentPart;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.interop.witsml.server.backend.responders.ObjectResponder;

import java.io.StringReader;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.apache.log4j.Level;
import org.xml.sax.InputSource;

/**
 * Extending UnicastRemoteObject exports each instance as an RMI remote object when it is
 * constructed, so StoreInterface calls arrive from remote callers.
 */
public class StoreObject extends UnicastRemoteObject implements
		StoreInterface {
	private static final long serialVersionUID = 5721879727269591551L;
	/**
	 * Set only by the constructor and used by every request to resolve a vsid to its
	 * VirtualServer.
	 */
	private VirtualServerManager vsm = null;
	/**
	 * Declares Exception because the UnicastRemoteObject superclass constructor, which performs
	 * the export, can throw RemoteException.
	 */
	public StoreObject(final VirtualServerManager vsm) throws Exception
	{
		this.vsm = vsm;
	}
	/**
	 * Wraps the capabilities XML in a Response; that XML may be null when doGetCapability declines
	 * to build one, and any failure becomes a Response carrying a code and the exception.
	 */
	public Response getCapability(final String vsid, final String options)
			throws Exception {
		InteropLogger.logMessage(getClass(), Level.INFO, "getCapability(vsid=" + vsid
				+ " version=" + options + ")", null);
		Response toRet = null;
		try
		{
			final String doc = doGetCapability(vsid,options);
			toRet = new Response(doc);
		}
		catch (final WITSMLServerException ex)
		{
			// A server exception already carries its WITSML code, so that code is used as is.
			toRet = new Response(ex.getCode(), ex);
		}
		catch (final Exception e)
		{
			// Other exceptions get a code derived from their message via findOrCreateCode; with no
			// message there is nothing to map, so the fixed code -999 is used.
			if (e.getMessage() != null)
				toRet = new Response(WITSMLServerException.findOrCreateCode(e.getMessage()), e);
			else
				toRet = new Response((short)-999, e);
		}
		InteropLogger.logMessage(getClass(), toRet.exception != null ? Level.ERROR : Level.INFO, "getCapability() returns: " + toRet.toString(), toRet.exception);
		return toRet;
	}
	/**
	 * Builds the capServers XML for a virtual server, or returns null when the requested data
	 * version is unsupported, the server has no capability container, or its GetCap function is
	 * disabled.
	 */
	private String doGetCapability(String vsid, String options) throws Exception
	{
		if (vsid == null)
			throw new Exception("No virtual server id provided");
		if (this.vsm == null)
			throw new Exception("No virtual server manager present");
		VirtualServer vs = null;
		try
		{
			vs = this.vsm.findVirtualServerByVSID(vsid);
		}
		catch (final Exception e)
		{
			// The lookup failure is replaced by a message that the outer wrapper maps to a code.
			throw new Exception("No virtual server exists for the vsid specified");
		}
		// Stays the context when no dataVersion option is given, and it also drives the
		// schemaVersion element and apiVers attribute below.
		WITSMLContext ctx = WITSMLContext.VERSION_DEPRECATED;
		if (options != null)
		{
			// Trimming first lets spaces surround the option; for example " dataVersion=X" becomes
			// "dataVersion=X" and substring(12) yields "X", since the prefix is twelve characters
			// long.
			options = options.trim();
			if (options.startsWith("dataVersion="))
			{
				// text after the "dataVersion=" prefix
				final String vStr = options.substring(12);
				try
				{
					// An unknown version string leaves ctx at VERSION_DEPRECATED, which the check
					// below then rejects.
					ctx = WITSMLContext.getContext(vStr);
				}
				catch (Exception e)
				{
				}
				// Only these two explicit versions get a document; any other requested version
				// yields null rather than an error.
				if (ctx != WITSMLContext.VERSION_1_2_0 && ctx != WITSMLContext.VERSION_1_3_1)
					return null;
			}
		}
		final ServerCapabilityContainer scc = vs.getCapabilityObject();
		if (scc == null)
			return null;
		// Errors from looking up GetCap are ignored, so a container without that entry still
		// answers; only an entry that exists and is disabled stops the reply.
		try
		{
			final CapFunction cf = scc.getFunction("GetCap");
			if (!cf.isEnabled())
				return null;
		}
		catch (final Exception e)
		{
		}
		final WITSMLDocumentPart pm = new WITSMLDocumentPart("capServers");
		final WITSMLDocumentPart sm = new WITSMLDocumentPart("capServer", pm);
		pm.addPart(sm);
		
		// The contact element is added only when at least one of its three fields is set, so no
		// empty contact element appears.
		if (scc.getContactEmail() != null || scc.getContactName() != null || scc.getContactPhone() != null)
		{
			final WITSMLDocumentPart cm = new WITSMLDocumentPart("contact", sm);
			if (scc.getContactEmail() != null)
				cm.addPart(new WITSMLDocumentPart("email", scc.getContactEmail()));
			if (scc.getContactName() != null)
				cm.addPart(new WITSMLDocumentPart("name", scc.getContactName()));
			if (scc.getContactPhone() != null)
				cm.addPart(new WITSMLDocumentPart("phone", scc.getContactPhone()));
			sm.addPart(cm);
		}
		if (scc.getDescription() != null)
			sm.addPart(new WITSMLDocumentPart("description", scc.getDescription()));
		if (scc.getName() != null)
			sm.addPart(new WITSMLDocumentPart("name", scc.getName()));
		if (scc.getVendor() != null)
			sm.addPart(new WITSMLDocumentPart("vendor", scc.getVendor()));
		if (scc.getVersion() != null)
			sm.addPart(new WITSMLDocumentPart("version", scc.getVersion()));
		// Always written, even without a dataVersion option, in which case the deprecated
		// context's version string is used.
		sm.addPart(new WITSMLDocumentPart("schemaVersion", ctx.getVersionString()));
		final String[] sl = scc.listFunctions();
		if (sl != null && sl.length > 0)
		{
			for (int i=0; i<sl.length; i++)
			{
				CapFunction cf = null;
				// A listed function name that cannot be fetched is skipped rather than failing the
				// whole reply.
				try
				{
					cf = scc.getFunction(sl[i]);
				}
				catch (final Exception e)
				{
					continue;
				}
				// Disabled functions are omitted; each enabled one becomes a function element with
				// one dataObject child per entry of getDataObjects, in list order.
				if (cf.isEnabled())
				{
					final WITSMLDocumentPart fm = new WITSMLDocumentPart("function", sm);
					final List objs = cf.getDataObjects();
					for (int j=0; j<objs.size(); j++)
					{
						final WITSMLDocumentPart om =
							new WITSMLDocumentPart("dataObject",
													objs.get(j).toString());
						fm.addPart(om);
					}
					fm.setAttribute("name", cf.getName());
					sm.addPart(fm);
				}
			}
		}
		// Set after the children are added; the value comes from ctx.toString(), whereas
		// schemaVersion uses getVersionString().
		sm.setAttribute("apiVers", ctx.toString());
		return WITSMLDocumentPart.print(pm, ctx, true, false, true);
	}
	/**
	 * Wraps the XML returned by the query, or a code for any failure, in a Response.
	 */
	public Response getFromStore(final String vsid, final String options,
			final String query) throws Exception {
		InteropLogger.logMessage(getClass(), Level.INFO, "getFromStore(vsid=" + vsid
				+ ", objtype=" + query + ", template=\"" + options + "\")", null);
		Response toRet = null;
		try
		{
			final String res = this.doGetFromStore(vsid, options, query);
			toRet = new Response(res);
		}
		catch (final WITSMLServerException ex)
		{
			toRet = new Response(ex.getCode(), ex);
		}
		catch (final Exception e)
		{
			if (e.getMessage() != null)
				toRet = new Response(WITSMLServerException.findOrCreateCode(e.getMessage()), e);
			else
				toRet = new Response((short)-999, e);
		}
		InteropLogger.logMessage(getClass(), toRet.exception != null ? Level.ERROR : Level.INFO, "getFromStore() returns: " + toRet.toString(), toRet.exception);
		return toRet;
	}
	/**
	 * Argument checks and the server lookup fail with plain messages that the wrapper maps to
	 * codes, while capability, parse and version problems raise coded WITSMLServerExceptions.
	 */
	private String doGetFromStore(final String vsid, final String options,
			final String query) throws Exception
	{
		if (vsid == null)
			throw new Exception("No Virtual Server ID provided");
		if (options == null)
			throw new Exception("No template provided");
		if (query == null)
			throw new Exception("No object type provided");
		VirtualServer vs;
		try
		{
			vs = this.vsm.findVirtualServerByVSID(vsid);
		}
		catch (final Exception e)
		{
			throw new Exception("No virtual server exists with the given ID value");
		}
		final ServerCapabilityContainer scc = vs.getCapabilityObject();
		if (scc == null)
			throw new WITSMLServerException((short)-901);
		try
		{
			final CapFunction cf = scc.getFunction("GetFromStore");
			if (!cf.isEnabled())
				throw new WITSMLServerException((short)-1002);
			if (!cf.getDataObjects().contains(query))
				throw new WITSMLServerException((short)-1001);
		}
		catch (final WITSMLServerException ex)
		{
			// Rethrown unchanged so the generic catch below does not replace the specific -1002 or
			// -1001 code with -901.
			throw ex;
		}
		catch (final Exception e)
		{
			// Any other failure here, such as a failed function lookup, is reported as -901.
			throw new WITSMLServerException((short)-901);
		}
		// Fetched before the template is parsed, so a responder lookup error is reported ahead of
		// any parse error.
		final ObjectResponder or = vs.getObjectResponder(query);
		WITSMLDocumentPart doc = null;
		WITSMLContext ctx = null;
		try
		{
			// Any parse failure, whatever its cause, is reported as code -102.
			final DynamicWitsmlParser parser = new DynamicWitsmlParser();
			doc = parser.parse(new InputSource(
					new StringReader(options)), ctx);
			// The parser reports the version context it detected in the template; the ctx passed
			// to parse is still null at that point.
			ctx = parser.getWitsmlContext();
		}
		catch (final Exception e)
		{
			throw new WITSMLServerException((short)-102);
		}
		// With no detected version, the server's configured API version is used, and if that
		// cannot be resolved the context falls back to VERSION_1_3_1.
		if (ctx == null)
		{
			try
			{
				ctx = WITSMLContext.getContext(vs.getCapabilityObject().getAPIVersion());
			}
			catch (final Exception e)
			{
				ctx = WITSMLContext.VERSION_1_3_1;
			}
		}
		return or.processQuery(doc, ctx);
	}
	/**
	 * Returns the text for a code from WITSMLServerException.getCodeMessage; vsid is not used, and
	 * nothing is logged or caught here.
	 */
	public Response getBaseMsg(final String vsid, final short retCode) {
		return new Response(WITSMLServerException.getCodeMessage(retCode));
	}
	/**
	 * On success the Response carries code 1 with no exception, so the log line is written at
	 * INFO.
	 */
	public Response deleteFromStore(final String vsid, final String options,
			final String query) throws Exception {
		InteropLogger.logMessage(getClass(), Level.INFO, "deleteFromStore(vsid=" + vsid
				+ ", objtype=" + query + ", template=\"" + options + "\")", null);
		Response toRet = null;
		try
		{
			final short code_suc = this.doDeleteFromStore(vsid, options, query);
			toRet = new Response(code_suc, null);
		}
		catch (final WITSMLServerException ex)
		{
			toRet = new Response(ex.getCode(), ex);
		}
		catch (final Exception e)
		{
			if (e.getMessage() != null)
				toRet = new Response(WITSMLServerException.findOrCreateCode(e.getMessage()), e);
			else
				toRet = new Response((short)-999, e);
		}
		InteropLogger.logMessage(getClass(), toRet.exception != null ? Level.ERROR : Level.INFO, "deleteFromStore() returns: " + toRet.toString(), toRet.exception);
		return toRet;
	}
	/**
	 * Runs the same checks as doGetFromStore against the DeleteFromStore function, then returns 1
	 * once processDelete completes without throwing.
	 */
	private short doDeleteFromStore(final String vsid, final String options,
			final String query) throws Exception
	{
		if (vsid == null)
			throw new Exception("No Virtual Server ID provided");
		if (options == null)
			throw new Exception("No template provided");
		if (query == null)
			throw new Exception("No object type provided");
		VirtualServer vs;
		try
		{
			vs = this.vsm.findVirtualServerByVSID(vsid);
		}
		catch (final Exception e)
		{
			throw new Exception("No virtual server exists with the given ID value");
		}
		final ServerCapabilityContainer scc = vs.getCapabilityObject();
		if (scc == null)
			throw new WITSMLServerException((short)-901);
		try
		{
			final CapFunction cf = scc.getFunction("DeleteFromStore");
			if (!cf.isEnabled())
				throw new WITSMLServerException((short)-1002);
			if (!cf.getDataObjects().contains(query))
				throw new WITSMLServerException((short)-1001);
		}
		catch (final WITSMLServerException ex)
		{
			throw ex;
		}
		catch (final Exception e)
		{
			throw new WITSMLServerException((short)-901);
		}
		final ObjectResponder or = vs.getObjectResponder(query);
		WITSMLDocumentPart doc = null;
		WITSMLContext ctx = null;
		try
		{
			final DynamicWitsmlParser parser = new DynamicWitsmlParser();
			doc = parser.parse(new InputSource(
					new StringReader(options)), ctx);
			ctx = parser.getWitsmlContext();
		}
		catch (final Exception e)
		{
			throw new WITSMLServerException((short)-102);
		}
		if (ctx == null)
		{
			try
			{
				ctx = WITSMLContext.getContext(vs.getCapabilityObject().getAPIVersion());
			}
			catch (final Exception e)
			{
				ctx = WITSMLContext.VERSION_1_3_1;
			}
		}
		or.processDelete(doc, ctx);
		return 1;
	}
	/**
	 * Unlike the other store calls, the do-method builds the success Response itself, so it is
	 * passed through unchanged.
	 */
	public Response addToStore(final String vsid, final String options,
			final String query) throws Exception {
		InteropLogger.logMessage(getClass(), Level.INFO, "addToStore(vsid=" + vsid
				+ ", objtype=" + query + ", template=\"" + options + "\")", null);
		Response toRet = null;
		try
		{
			toRet = this.doAddToStore(vsid, options, query);
		}
		catch (final WITSMLServerException ex)
		{
			toRet = new Response(ex.getCode(), ex);
		}
		catch (final Exception e)
		{
			if (e.getMessage() != null)
				toRet = new Response(WITSMLServerException.findOrCreateCode(e.getMessage()), e);
			else
				toRet = new Response((short)-999, e);
		}
		InteropLogger.logMessage(getClass(), toRet.exception != null ? Level.ERROR : Level.INFO, "addToStore() returns: " + toRet.toString(), toRet.exception);
		return toRet;
	}
	/**
	 * Uses the same validation, parsing and version fallback as doGetFromStore against the
	 * AddToStore function; the Response wraps whatever processAdd returns.
	 */
	private Response doAddToStore(final String vsid, final String options,
			final String query) throws Exception
	{
		if (vsid == null)
			throw new Exception("No Virtual Server ID provided");
		if (options == null)
			throw new Exception("No template provided");
		if (query == null)
			throw new Exception("No object type provided");
		VirtualServer vs;
		try
		{
			vs = this.vsm.findVirtualServerByVSID(vsid);
		}
		catch (final Exception e)
		{
			throw new Exception("No virtual server exists with the given ID value");
		}
		final ServerCapabilityContainer scc = vs.getCapabilityObject();
		if (scc == null)
			throw new WITSMLServerException((short)-901);
		try
		{
			final CapFunction cf = scc.getFunction("AddToStore");
			if (!cf.isEnabled())
				throw new WITSMLServerException((short)-1002);
			if (!cf.getDataObjects().contains(query))
				throw new WITSMLServerException((short)-1001);
		}
		catch (final WITSMLServerException ex)
		{
			throw ex;
		}
		catch (final Exception e)
		{
			throw new WITSMLServerException((short)-901);
		}
		final ObjectResponder or = vs.getObjectResponder(query);
		WITSMLDocumentPart doc = null;
		WITSMLContext ctx = null;
		try
		{
			final DynamicWitsmlParser parser = new DynamicWitsmlParser();
			doc = parser.parse(new InputSource(
					new StringReader(options)), ctx);
			ctx = parser.getWitsmlContext();
		}
		catch (final Exception e)
		{
			throw new WITSMLServerException((short)-102);
		}
		if (ctx == null)
		{
			try
			{
				ctx = WITSMLContext.getContext(vs.getCapabilityObject().getAPIVersion());
			}
			catch (final Exception e)
			{
				ctx = WITSMLContext.VERSION_1_3_1;
			}
		}
		return new Response(or.processAdd(doc, ctx));
	}
	/**
	 * Reports code 1 on success, as deleteFromStore does.
	 */
	public Response updateInStore(final String vsid, final String options,
			final String query) throws Exception {
		InteropLogger.logMessage(getClass(), Level.INFO, "updateInStore(vsid=" + vsid
				+ ", objtype=" + query + ", template=\"" + options + "\")", null);
		Response toRet = null;
		try
		{
			final short code = this.doUpdateInStore(vsid, options, query);
			toRet = new Response(code, null);
		}
		catch (final WITSMLServerException ex)
		{
			toRet = new Response(ex.getCode(), ex);
		}
		catch (final Exception e)
		{
			if (e.getMessage() != null)
				toRet = new Response(WITSMLServerException.findOrCreateCode(e.getMessage()), e);
			else
				toRet = new Response((short)-999, e);
		}
		InteropLogger.logMessage(getClass(), toRet.exception != null ? Level.ERROR : Level.INFO, "updateInStore() returns: " + toRet.toString(), toRet.exception);
		return toRet;
	}
	/**
	 * Runs the same sequence against the UpdateInStore function and returns 1 once processUpdate
	 * completes without throwing.
	 */
	private short doUpdateInStore(final String vsid, final String options,
			final String query) throws Exception
	{
		if (vsid == null)
			throw new Exception("No Virtual Server ID provided");
		if (options == null)
			throw new Exception("No template provided");
		if (query == null)
			throw new Exception("No object type provided");
		VirtualServer vs;
		try
		{
			vs = this.vsm.findVirtualServerByVSID(vsid);
		}
		catch (final Exception e)
		{
			throw new Exception("No virtual server exists with the given ID value");
		}
		final ServerCapabilityContainer scc = vs.getCapabilityObject();
		if (scc == null)
			throw new WITSMLServerException((short)-901);
		try
		{
			final CapFunction cf = scc.getFunction("UpdateInStore");
			if (!cf.isEnabled())
				throw new WITSMLServerException((short)-1002);
			if (!cf.getDataObjects().contains(query))
				throw new WITSMLServerException((short)-1001);
		}
		catch (final WITSMLServerException ex)
		{
			throw ex;
		}
		catch (final Exception e)
		{
			throw new WITSMLServerException((short)-901);
		}
		final ObjectResponder or = vs.getObjectResponder(query);
		WITSMLDocumentPart doc = null;
		WITSMLContext ctx = null;
		try
		{
			final DynamicWitsmlParser parser = new DynamicWitsmlParser();
			doc = parser.parse(new InputSource(
					new StringReader(options)), ctx);
			ctx = parser.getWitsmlContext();
		}
		catch (final Exception e)
		{
			throw new WITSMLServerException((short)-102);
		}
		if (ctx == null)
		{
			try
			{
				ctx = WITSMLContext.getContext(vs.getCapabilityObject().getAPIVersion());
			}
			catch (final Exception e)
			{
				ctx = WITSMLContext.VERSION_1_3_1;
			}
		}
		or.processUpdate(doc, ctx);
		return 1;
	}
}
