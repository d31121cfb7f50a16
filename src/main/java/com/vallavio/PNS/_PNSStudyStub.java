/*
 * Client-side CORBA proxy for the remote PNSStudy interface, where every public operation turns a
 * local call into a remote request. Each operation follows the same path: it asks the inherited
 * delegate for an output stream named after the operation, writes its arguments in a fixed order,
 * sends the request and reads any result with the matching helper class. A user exception whose
 * repository id is the PNSError id is rebuilt as PNSError, and any other id is raised as MARSHAL.
 * A RemarshalException makes the method call itself again with the same arguments, and the finally
 * block releases whatever reply stream was obtained. The only state is the delegate inherited from
 * ObjectImpl, which the private serialization hooks rebuild from a stringified object reference.
 */
package com.vallavio.PNS;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Holds no fields of its own beyond the static id list, so every call depends on a delegate having
 * been set on this ObjectImpl before use, by the ORB when narrowing or by readObject after
 * deserialization.
 */
public class _PNSStudyStub extends ObjectImpl implements PNSStudy
{

	/**
	 * Writes seven strings and then two NameValue lists, in parameter order, and reads back one
	 * ServerInfo; the server reads the fields in the same order, so reordering any write breaks
	 * the call.
	 */
	public com.vallavio.PNS.ServerInfo openStudy(String a1, String a2, String a3, String a4, String a5, String a6, String a7, com.vallavio.PNS.NameValue[] a8, com.vallavio.PNS.NameValue[] a9) throws com.vallavio.PNS.PNSError
	{
		// Starts as null and is set either from the normal reply or from the exception's stream,
		// so the finally block releases whichever stream the call actually obtained.
		InputStream in = null;
		try {
			// The true flag requests a two-way call, so _invoke waits for a reply instead of
			// returning at once.
			OutputStream out = (OutputStream) this._request("openStudy", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			out.write_string(a5);
			out.write_string(a6);
			out.write_string(a7);
			com.vallavio.PNS.NameValueListHelper.write(out, a8);
			com.vallavio.PNS.NameValueListHelper.write(out, a9);
			in = (InputStream) this._invoke(out);
			// The result must be read here, before the finally block releases the reply stream it
			// comes from.
			return com.vallavio.PNS.ServerInfoHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			// The repository id names which user exception the server raised and decides how it is
			// rebuilt below.
			String id = ex.getId();
			// PNSError is the only user exception this operation declares; any other id cannot be
			// turned into a typed exception and is raised as a MARSHAL system exception carrying
			// that id as its message.
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			// The ORB raises RemarshalException when the request has to be sent again, for example
			// after a location forward; the method re-marshals every argument from scratch by
			// calling itself, with no limit on how many times this repeats.
			return openStudy(a1, a2, a3, a4, a5, a6, a7, a8, a9);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends four strings and expects no result; the reply stream is obtained only so that it can
	 * be released in finally.
	 */
	public void closeStudy(String a1, String a2, String a3, String a4) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("closeStudy", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			// Being void, the retry simply runs the whole call again and then falls through to the
			// outer finally, which releases this attempt's stream.
			closeStudy(a1, a2, a3, a4);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Marshals one StudyData through its helper followed by a string, and returns nothing.
	 */
	public void newStudy(com.vallavio.PNS.StudyData a1, String a2) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("newStudy", true);
			com.vallavio.PNS.StudyDataHelper.write(out, a1);
			out.write_string(a2);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			newStudy(a1, a2);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends three strings in parameter order and returns nothing.
	 */
	public void removeStudy(String a1, String a2, String a3) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("removeStudy", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			removeStudy(a1, a2, a3);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends one ServerInfo and reads back another ServerInfo, so both directions use the same
	 * helper.
	 */
	public com.vallavio.PNS.ServerInfo publishService(com.vallavio.PNS.ServerInfo a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("publishService", true);
			com.vallavio.PNS.ServerInfoHelper.write(out, a1);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.ServerInfoHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return publishService(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends four strings in parameter order and returns nothing; removeAccess below has the same
	 * signature and wire layout.
	 */
	public void addAccess(String a1, String a2, String a3, String a4) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("addAccess", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			addAccess(a1, a2, a3, a4);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Identical in layout to addAccess; only the operation name given to _request differs, so that
	 * name alone selects the server-side operation.
	 */
	public void removeAccess(String a1, String a2, String a3, String a4) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("removeAccess", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			removeAccess(a1, a2, a3, a4);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Writes three strings and then an AppData struct through its helper; the struct must come
	 * last to match the server's read order.
	 */
	public void addAppData(String a1, String a2, String a3, com.vallavio.PNS.AppData a4) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("addAppData", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			com.vallavio.PNS.AppDataHelper.write(out, a4);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			addAppData(a1, a2, a3, a4);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends four strings and returns nothing.
	 */
	public void removeAppData(String a1, String a2, String a3, String a4) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("removeAppData", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			removeAppData(a1, a2, a3, a4);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Writes three strings and then a ServerData struct through its helper, returning nothing.
	 */
	public void addModel(String a1, String a2, String a3, com.vallavio.PNS.ServerData a4) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("addModel", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			com.vallavio.PNS.ServerDataHelper.write(out, a4);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			addModel(a1, a2, a3, a4);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends four strings and returns nothing.
	 */
	public void removeModel(String a1, String a2, String a3, String a4) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("removeModel", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			removeModel(a1, a2, a3, a4);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends two strings and reads one StudyData from the reply.
	 */
	public com.vallavio.PNS.StudyData queryStudy(String a1, String a2) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("queryStudy", true);
			out.write_string(a1);
			out.write_string(a2);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.StudyDataHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return queryStudy(a1, a2);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Writes five strings followed by one boolean, then reads a StudyData array through the list
	 * helper, which handles the sequence length and its elements.
	 */
	public com.vallavio.PNS.StudyData[] listStudies(String a1, String a2, String a3, String a4, String a5, boolean a6) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listStudies", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			out.write_string(a5);
			out.write_boolean(a6);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.StudyListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listStudies(a1, a2, a3, a4, a5, a6);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Same shape as listStudies minus one string: four strings, one boolean, and a StudyData array
	 * back.
	 */
	public com.vallavio.PNS.StudyData[] listSkeletonStudies(String a1, String a2, String a3, String a4, boolean a5) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listSkeletonStudies", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			out.write_boolean(a5);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.StudyListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listSkeletonStudies(a1, a2, a3, a4, a5);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends a StudyData array and reads one back; this operation declares no user exceptions, so
	 * its handler below has no PNSError branch.
	 */
	public com.vallavio.PNS.StudyData[] listLocalStudies(com.vallavio.PNS.StudyData[] a1)
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listLocalStudies", true);
			com.vallavio.PNS.StudyListHelper.write(out, a1);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.StudyListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			// Any user exception, whatever its id, is raised here as MARSHAL because this
			// operation declares none it could map to.
			throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listLocalStudies(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends three strings and a boolean and reads a ServerInfo array through the list helper.
	 */
	public com.vallavio.PNS.ServerInfo[] listActiveServers(String a1, String a2, String a3, boolean a4) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listActiveServers", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_boolean(a4);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.ServerInfoListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listActiveServers(a1, a2, a3, a4);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends five strings and reads a ServerInfo array.
	 */
	public com.vallavio.PNS.ServerInfo[] listServerSelect(String a1, String a2, String a3, String a4, String a5) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listServerSelect", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			out.write_string(a5);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.ServerInfoListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listServerSelect(a1, a2, a3, a4, a5);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends three strings; the reply holds a single string, read directly from the stream without
	 * a helper.
	 */
	public String queryReadyStatus(String a1, String a2, String a3) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("queryReadyStatus", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			in = (InputStream) this._invoke(out);
			return in.read_string();
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return queryReadyStatus(a1, a2, a3);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends one string and reads a ServerDefinition array through the list helper.
	 */
	public com.vallavio.PNS.ServerDefinition[] listServerDefinitions(String a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listServerDefinitions", true);
			out.write_string(a1);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.ServerDefinitionListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listServerDefinitions(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Writes two strings and then a ServerDefinition struct through its helper, returning nothing.
	 */
	public void addServerDefinition(String a1, String a2, com.vallavio.PNS.ServerDefinition a3) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("addServerDefinition", true);
			out.write_string(a1);
			out.write_string(a2);
			com.vallavio.PNS.ServerDefinitionHelper.write(out, a3);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			addServerDefinition(a1, a2, a3);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends seven strings in parameter order and returns nothing.
	 */
	public void removeServerDefinition(String a1, String a2, String a3, String a4, String a5, String a6, String a7) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("removeServerDefinition", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			out.write_string(a5);
			out.write_string(a6);
			out.write_string(a7);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			removeServerDefinition(a1, a2, a3, a4, a5, a6, a7);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends one string and reads an AppDefinition array through the list helper.
	 */
	public com.vallavio.PNS.AppDefinition[] listAppDefinitions(String a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listAppDefinitions", true);
			out.write_string(a1);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.AppDefinitionListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listAppDefinitions(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Writes two strings and then an AppDefinition struct through its helper, returning nothing.
	 */
	public void addAppDefinition(String a1, String a2, com.vallavio.PNS.AppDefinition a3) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("addAppDefinition", true);
			out.write_string(a1);
			out.write_string(a2);
			com.vallavio.PNS.AppDefinitionHelper.write(out, a3);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			addAppDefinition(a1, a2, a3);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends three strings and returns nothing.
	 */
	public void removeAppDefinition(String a1, String a2, String a3) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("removeAppDefinition", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			removeAppDefinition(a1, a2, a3);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends one string and reads a GroupData array through the group list helper.
	 */
	public com.vallavio.PNS.GroupData[] listAccessGroups(String a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listAccessGroups", true);
			out.write_string(a1);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.GroupListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listAccessGroups(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Writes two strings and then a GroupData struct through its helper, returning nothing.
	 */
	public void addAccessGroup(String a1, String a2, com.vallavio.PNS.GroupData a3) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("addAccessGroup", true);
			out.write_string(a1);
			out.write_string(a2);
			com.vallavio.PNS.GroupDataHelper.write(out, a3);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			addAccessGroup(a1, a2, a3);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends three strings and returns nothing.
	 */
	public void removeAccessGroup(String a1, String a2, String a3) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("removeAccessGroup", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			removeAccessGroup(a1, a2, a3);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends one string and reads a HostData array through the host list helper.
	 */
	public com.vallavio.PNS.HostData[] listActiveHosts(String a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("listActiveHosts", true);
			out.write_string(a1);
			in = (InputStream) this._invoke(out);
			return com.vallavio.PNS.HostListHelper.read(in);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return listActiveHosts(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends a single string and returns nothing; a server-side failure arrives only as PNSError or
	 * MARSHAL.
	 */
	public void syncStudyDB(String a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("syncStudyDB", true);
			out.write_string(a1);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			syncStudyDB(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends a single string and returns nothing; disableNotification below has the same layout
	 * under a different operation name.
	 */
	public void enableNotification(String a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("enableNotification", true);
			out.write_string(a1);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			enableNotification(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends a single string and returns nothing.
	 */
	public void disableNotification(String a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("disableNotification", true);
			out.write_string(a1);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			disableNotification(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends one string and reads a single boolean straight from the reply stream.
	 */
	public boolean adminUser(String a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("adminUser", true);
			out.write_string(a1);
			in = (InputStream) this._invoke(out);
			// The boolean is read before finally releases the stream; reading it afterwards would
			// use a released reply.
			return in.read_boolean();
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return adminUser(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Writes five strings and then two NameValue lists, mirroring openStudy's layout with two
	 * fewer leading strings, and returns nothing.
	 */
	public void expandStudy(String a1, String a2, String a3, String a4, String a5, com.vallavio.PNS.NameValue[] a6, com.vallavio.PNS.NameValue[] a7) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("expandStudy", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			out.write_string(a5);
			com.vallavio.PNS.NameValueListHelper.write(out, a6);
			com.vallavio.PNS.NameValueListHelper.write(out, a7);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			expandStudy(a1, a2, a3, a4, a5, a6, a7);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends an ExpandData array as its only argument through the list helper, which writes the
	 * length followed by each element.
	 */
	public void storeExpandedStudy(com.vallavio.PNS.ExpandData[] a1) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("storeExpandedStudy", true);
			com.vallavio.PNS.ExpandListHelper.write(out, a1);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			storeExpandedStudy(a1);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Sends five strings in parameter order and returns nothing.
	 */
	public void removeExpandedStudy(String a1, String a2, String a3, String a4, String a5) throws com.vallavio.PNS.PNSError
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("removeExpandedStudy", true);
			out.write_string(a1);
			out.write_string(a2);
			out.write_string(a3);
			out.write_string(a4);
			out.write_string(a5);
			in = (InputStream) this._invoke(out);
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			if (id.equals("IDL:PNS/PNSError:1.0"))
				throw com.vallavio.PNS.PNSErrorHelper.read(in);
			else
				throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			removeExpandedStudy(a1, a2, a3, a4, a5);
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Writes no arguments, so the request carries only the operation name; the reply is a single
	 * string.
	 */
	public String getVersion()
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("getVersion", true);
			in = (InputStream) this._invoke(out);
			return in.read_string();
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			// Declares no user exceptions, so every application exception becomes MARSHAL with the
			// received id.
			throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return getVersion();
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Like getVersion, sends no arguments and reads one string, with no user exceptions declared.
	 */
	public String getPNSAddress()
	{
		InputStream in = null;
		try {
			OutputStream out = (OutputStream) this._request("getPNSAddress", true);
			in = (InputStream) this._invoke(out);
			return in.read_string();
		} catch (ApplicationException ex) {
			in = ex.getInputStream();
			String id = ex.getId();
			throw new MARSHAL(id);
		} catch (RemarshalException rm) {
			return getPNSAddress();
		} finally {
			this._releaseReply(in);
		}
	}

	/**
	 * Repository ids of the interface this stub implements, most-derived first; the single entry
	 * is what _ids reports to the ORB for type checks.
	 */
	private static String[] __ids = {
	"IDL:PNS/PNSStudy:1.0",
	};

	public String[] _ids()
	{
		// Returns a copy of the array, so a caller that changes the returned elements cannot alter
		// the shared static list.
		return (String[])__ids.clone();
	}

	// The stub is serialized as its stringified object reference
	private void readObject(java.io.ObjectInputStream s) throws java.io.IOException
	{
		// Reads the reference string that writeObject stored, so the two methods must keep using
		// the matching writeUTF and readUTF pair.
		String str = s.readUTF();
		// Initialises an ORB with no arguments and no properties, so default configuration
		// applies, then turns the string back into an object reference.
		org.omg.CORBA.Object obj = ORB.init((String[])null, (java.util.Properties)null).string_to_object(str);
		// The reference returned by the ORB is cast to ObjectImpl so its delegate can be taken;
		// that delegate holds the connection details this stub needs.
		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
		// Adopting the delegate is what makes the deserialized stub usable, because every
		// operation above goes through _request and _invoke, which fail without a delegate.
		_set_delegate(delegate);
	} 

	private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException
	{
		// Stringifying works only while this stub has a delegate; writeUTF then limits the encoded
		// string to 65535 bytes and throws UTFDataFormatException beyond that.
		String str = ORB.init((String[])null, (java.util.Properties)null).object_to_string(this);
		s.writeUTF(str);
	} 
}
