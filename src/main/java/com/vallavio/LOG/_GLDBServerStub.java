/*
 * Client-side CORBA stub for the GLDBServer remote interface: each public method sends one named
 * operation to the remote object and returns what the reply carries. Every method follows the same
 * path: build a two-way request with _request, write the arguments with the generated Helper
 * classes in signature order, send it with _invoke, and read the result from the reply stream. The
 * catch blocks turn user exceptions back into typed Java exceptions by repository ID, resend the
 * whole call when the ORB asks to remarshal, and the finally block hands the reply back with
 * _releaseReply. Frame and session calls are linked: queryFrameBegin and storeFrameBegin return an
 * int read with FrameIdHelper, and the later frame calls write their frame argument with the same
 * helper, just as openSession and closeSession share SessionIdHelper. readObject and writeObject
 * let the stub pass through Java serialization as a stringified object reference.
 */
package com.vallavio.LOG;

import org.omg.CORBA.MARSHAL;

/**
 * Extending ObjectImpl gives the stub _request, _invoke and _releaseReply, which all go through
 * the delegate held by this object; without a delegate, such as the one readObject installs,
 * ObjectImpl throws BAD_OPERATION before any request is built.
 */
public class _GLDBServerStub extends org.omg.CORBA.portable.ObjectImpl
	implements GLDBServer {

	/**
	 * Sends the pattern KeyInfo and then the KeyType, and reads the reply as a KeyList sequence,
	 * which KeyListHelper returns as a KeyInfo array; only GLDBObjNotFound is recognised as a user
	 * exception.
	 */
	public com.vallavio.LOG.KeyInfo[] list(com.vallavio.LOG.KeyInfo pattern,
		com.vallavio.LOG.KeyType key) throws com.vallavio.LOG.GLDBObjNotFound {
		// Starts as null so the finally block can release whatever reply stream was obtained; it
		// stays null when no reply arrived, as on the remarshal path.
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.KeyInfo[] __result;
		try {
			// The true flag marks the call as two-way, so the ORB waits for a reply and _invoke
			// can return an input stream holding the result.
			org.omg.CORBA.portable.OutputStream _out = _request("list",true);
			// Arguments must be written in the same order the server reads them; writing key
			// before pattern would make the server decode each as the other.
			com.vallavio.LOG.KeyInfoHelper.write(_out, pattern);
			com.vallavio.LOG.KeyTypeHelper.write(_out, key);
			// _invoke either returns the reply positioned at the result, throws
			// ApplicationException when the server raised a user exception, or throws
			// RemarshalException when the ORB needs the request sent again.
			_in = _invoke(_out);
			// The cast on the next line is a no-op because the helper already returns KeyInfo[];
			// the result is only assigned once reading succeeds.
			com.vallavio.LOG.KeyInfo[] ___result = com.vallavio.LOG.KeyListHelper.read(_in);
			__result = ((com.vallavio.LOG.KeyInfo[])___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			// The exception's own input stream holds the marshalled user exception, and it is
			// stored in _in so the finally block releases that reply too.
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			// Repository IDs are compared as exact strings, so only the exceptions this operation
			// declares are rebuilt; any other ID becomes a MARSHAL carrying the ID as its message,
			// which, being unchecked, passes the throws clause.
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				// The helper reads the exception from the stream before the throw happens, so the
				// reply is still open here and the finally release comes after the read.
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			// On a remarshal request the method calls itself with the same arguments, which builds
			// a brand-new request; that nested call releases its own reply, and its result becomes
			// this call's result.
			__result = list(pattern,key);
		}
		finally {
			// Runs on every exit path, including normal return, a rethrown user exception and the
			// remarshal retry, so each reply stream obtained in this frame is released exactly
			// once here.
			_releaseReply(_in);
		}
		return __result;
	} // list

	/**
	 * The reply is a whole KeyInfo rather than a flag; GLDBObjNotFound is the only declared user
	 * exception, so any other server-side error reaches the caller as MARSHAL.
	 */
	public com.vallavio.LOG.KeyInfo exists(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.KeyInfo __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("exists",true);
			// The single KeyInfo argument is the whole request body for this operation.
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			com.vallavio.LOG.KeyInfo ___result = com.vallavio.LOG.KeyInfoHelper.read(_in);
			__result = ((com.vallavio.LOG.KeyInfo)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = exists(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // exists

	/**
	 * Returns nothing, so no result is read from the reply; two user exceptions are declared and
	 * tested one after the other by repository ID.
	 */
	public void remove(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound, com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("remove",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			// Returning from inside try still runs the finally block, so the empty reply is
			// released before the method exits.
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				// Reached only when the ID is not GLDBObjNotFound; an ID matching neither falls
				// through to MARSHAL.
				if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
					throw GLDBObjSaveFailedHelper.read(_in);
				}
				else {
					throw new MARSHAL(__id);
				}
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			// A void operation retries the same way as the value-returning ones, by recursing with
			// the original arguments and discarding nothing because there is no result.
			remove(key);
		}
		finally {
			_releaseReply(_in);
		}
	} // remove

	/**
	 * Source is written before target; swapping the two write calls would swap the roles at the
	 * server because the request carries no argument names.
	 */
	public void copy(com.vallavio.LOG.KeyInfo source, com.vallavio.LOG.KeyInfo target)
		throws com.vallavio.LOG.GLDBObjNotFound, com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("copy",true);
			// Both KeyInfo values go through the same helper, so only their position in the stream
			// tells them apart.
			com.vallavio.LOG.KeyInfoHelper.write(_out, source);
			com.vallavio.LOG.KeyInfoHelper.write(_out, target);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
					throw GLDBObjSaveFailedHelper.read(_in);
				}
				else {
					throw new MARSHAL(__id);
				}
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			copy(source,target);
		}
		finally {
			_releaseReply(_in);
		}
	} // copy

	/**
	 * Same request shape and exception handling as copy: two KeyInfo arguments in source, target
	 * order and two possible user exceptions.
	 */
	public void rename(com.vallavio.LOG.KeyInfo source, com.vallavio.LOG.KeyInfo target)
		throws com.vallavio.LOG.GLDBObjNotFound, com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("rename",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, source);
			com.vallavio.LOG.KeyInfoHelper.write(_out, target);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
					throw GLDBObjSaveFailedHelper.read(_in);
				}
				else {
					throw new MARSHAL(__id);
				}
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			rename(source,target);
		}
		finally {
			_releaseReply(_in);
		}
	} // rename

	/**
	 * No user exception is declared, so any ApplicationException, whatever its ID, is turned into
	 * MARSHAL.
	 */
	public int event(com.vallavio.LOG.KeyInfo key) {
		org.omg.CORBA.portable.InputStream _in = null;
		int __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("event",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			// The result is a CORBA long, which is 32 bits and maps directly to a Java int.
			__result = _in.read_long();
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			// The exception stream is kept only so the finally block releases it; nothing is read
			// from it before MARSHAL is thrown.
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			throw new MARSHAL(__id);
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = event(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // event

	/**
	 * Reads the reply as a single CORBA string; the stub does not inspect its contents.
	 */
	public String querySpec(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		String __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("querySpec",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			// The reply holds only this string, so one read_string consumes the whole result.
			String ___result = _in.read_string();
			__result = ((String)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = querySpec(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // querySpec

	/**
	 * Same request as querySpec, but the reply is decoded by WellDataHelper into a WellData
	 * structure.
	 */
	public com.vallavio.LOG.WellData queryWell(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.WellData __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryWell",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			com.vallavio.LOG.WellData ___result = com.vallavio.LOG.WellDataHelper.read(_in);
			__result = ((com.vallavio.LOG.WellData)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryWell(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryWell

	/**
	 * Same one-key request; the reply is decoded as SetData.
	 */
	public com.vallavio.LOG.SetData querySet(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.SetData __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("querySet",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			com.vallavio.LOG.SetData ___result = com.vallavio.LOG.SetDataHelper.read(_in);
			__result = ((com.vallavio.LOG.SetData)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = querySet(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // querySet

	/**
	 * Same one-key request; the reply is decoded as ConstantData, the element type that
	 * queryMultiple returns in bulk.
	 */
	public com.vallavio.LOG.ConstantData queryConstant(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.ConstantData __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryConstant",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			com.vallavio.LOG.ConstantData ___result = com.vallavio.LOG.ConstantDataHelper
				.read(_in);
			__result = ((com.vallavio.LOG.ConstantData)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryConstant(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryConstant

	/**
	 * Same one-key request; the reply is decoded as CommentData.
	 */
	public com.vallavio.LOG.CommentData queryComment(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.CommentData __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryComment",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			com.vallavio.LOG.CommentData ___result = com.vallavio.LOG.CommentDataHelper
				.read(_in);
			__result = ((com.vallavio.LOG.CommentData)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryComment(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryComment

	/**
	 * Same one-key request; the reply is a LogData, the type that queryFrameHeader also returns
	 * and storeLogHeader sends.
	 */
	public com.vallavio.LOG.LogData queryLogHeader(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.LogData __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryLogHeader",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			com.vallavio.LOG.LogData ___result = com.vallavio.LOG.LogDataHelper.read(_in);
			__result = ((com.vallavio.LOG.LogData)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryLogHeader(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryLogHeader

	/**
	 * Sends the key followed by startDPT and endDPT as two 32-bit CORBA longs, in that order, and
	 * receives the values as a raw byte array through DataValuesHelper; the stub does not
	 * interpret the bytes.
	 */
	public byte[] queryLogValues(com.vallavio.LOG.KeyInfo key, int startDPT, int endDPT)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		byte[] __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryLogValues",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			// Start comes before end on the wire; reversing these two writes would make the server
			// read the range backwards.
			_out.write_long(startDPT);
			_out.write_long(endDPT);
			_in = _invoke(_out);
			// The cast is a no-op on a byte array already returned by the helper.
			byte[] ___result = com.vallavio.LOG.DataValuesHelper.read(_in);
			__result = ((byte[])___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryLogValues(key,startDPT,endDPT);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryLogValues

	/**
	 * Sends one key and a list of keys, the list written with KeyListHelper, the same helper list
	 * uses to read its result, and reads back a ConstantSeq as a ConstantData array.
	 */
	public com.vallavio.LOG.ConstantData[] queryMultiple(com.vallavio.LOG.KeyInfo key,
		com.vallavio.LOG.KeyInfo[] constants) throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.ConstantData[] __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryMultiple",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			// The whole array is written as one sequence, so an empty array still produces a valid
			// request.
			com.vallavio.LOG.KeyListHelper.write(_out, constants);
			_in = _invoke(_out);
			com.vallavio.LOG.ConstantData[] ___result = com.vallavio.LOG.ConstantSeqHelper
				.read(_in);
			__result = ((com.vallavio.LOG.ConstantData[])___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryMultiple(key,constants);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryMultiple

	/**
	 * Returns a frame id read with FrameIdHelper; queryFrameHeader, queryFrameValues and
	 * queryFrameEnd write their frame argument with the same helper, so this is the value those
	 * calls take.
	 */
	public int queryFrameBegin(com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		int __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryFrameBegin",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			int ___result = com.vallavio.LOG.FrameIdHelper.read(_in);
			__result = ((int)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryFrameBegin(key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryFrameBegin

	/**
	 * Unlike the key-based queries, the frame id is written first and the key second, matching the
	 * parameter order of this operation.
	 */
	public com.vallavio.LOG.LogData queryFrameHeader(int frame, com.vallavio.LOG.KeyInfo key)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		com.vallavio.LOG.LogData __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryFrameHeader",true);
			com.vallavio.LOG.FrameIdHelper.write(_out, frame);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			_in = _invoke(_out);
			com.vallavio.LOG.LogData ___result = com.vallavio.LOG.LogDataHelper.read(_in);
			__result = ((com.vallavio.LOG.LogData)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryFrameHeader(frame,key);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryFrameHeader

	/**
	 * Only the frame id identifies the data here, with no key; the start and end values follow it
	 * as 32-bit longs, as in queryLogValues.
	 */
	public byte[] queryFrameValues(int frame, int startDPT, int endDPT)
		throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		byte[] __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryFrameValues",true);
			com.vallavio.LOG.FrameIdHelper.write(_out, frame);
			_out.write_long(startDPT);
			_out.write_long(endDPT);
			_in = _invoke(_out);
			byte[] ___result = com.vallavio.LOG.DataValuesHelper.read(_in);
			__result = ((byte[])___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryFrameValues(frame,startDPT,endDPT);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryFrameValues

	/**
	 * Sends just the frame id; nothing is read back, and GLDBObjNotFound is the only user
	 * exception recognised.
	 */
	public void queryFrameEnd(int frame) throws com.vallavio.LOG.GLDBObjNotFound {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryFrameEnd",true);
			com.vallavio.LOG.FrameIdHelper.write(_out, frame);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjNotFound:1.0"))) {
				throw GLDBObjNotFoundHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			queryFrameEnd(frame);
		}
		finally {
			_releaseReply(_in);
		}
	} // queryFrameEnd

	/**
	 * Store operations declare only GLDBObjSaveFailed, so a not-found error from the server would
	 * surface here as MARSHAL instead of GLDBObjNotFound.
	 */
	public void storeSpec(com.vallavio.LOG.KeyInfo key, String specification)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeSpec",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			// The specification text follows the key as one CORBA string.
			_out.write_string(specification);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeSpec(key,specification);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeSpec

	/**
	 * Writes the key and then the WellData structure; the reply carries no result, only a possible
	 * GLDBObjSaveFailed.
	 */
	public void storeWell(com.vallavio.LOG.KeyInfo key, com.vallavio.LOG.WellData data)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeWell",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			com.vallavio.LOG.WellDataHelper.write(_out, data);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeWell(key,data);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeWell

	/**
	 * Same store pattern as storeWell, with SetData as the payload.
	 */
	public void storeSet(com.vallavio.LOG.KeyInfo key, com.vallavio.LOG.SetData data)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeSet",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			com.vallavio.LOG.SetDataHelper.write(_out, data);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeSet(key,data);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeSet

	/**
	 * Same store pattern, with ConstantData written by the helper that queryConstant uses to read.
	 */
	public void storeConstant(com.vallavio.LOG.KeyInfo key, com.vallavio.LOG.ConstantData data)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeConstant",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			com.vallavio.LOG.ConstantDataHelper.write(_out, data);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeConstant(key,data);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeConstant

	/**
	 * Same store pattern, with CommentData as the payload.
	 */
	public void storeComment(com.vallavio.LOG.KeyInfo key, com.vallavio.LOG.CommentData data)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeComment",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			com.vallavio.LOG.CommentDataHelper.write(_out, data);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeComment(key,data);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeComment

	/**
	 * Same store pattern, with a LogData header as the payload.
	 */
	public void storeLogHeader(com.vallavio.LOG.KeyInfo key, com.vallavio.LOG.LogData header)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeLogHeader",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			com.vallavio.LOG.LogDataHelper.write(_out, header);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeLogHeader(key,header);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeLogHeader

	/**
	 * Sends the key and the leaveOpen flag as a CORBA boolean, and returns a frame id read with
	 * FrameIdHelper for use by the later storeFrame calls.
	 */
	public int storeFrameBegin(com.vallavio.LOG.KeyInfo key, boolean leaveOpen)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		int __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeFrameBegin",true);
			com.vallavio.LOG.KeyInfoHelper.write(_out, key);
			// The boolean must follow the key; the server reads the flag only after decoding the
			// whole KeyInfo.
			_out.write_boolean(leaveOpen);
			_in = _invoke(_out);
			int ___result = com.vallavio.LOG.FrameIdHelper.read(_in);
			__result = ((int)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = storeFrameBegin(key,leaveOpen);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // storeFrameBegin

	/**
	 * Writes the frame id first and then the LogData header, the same order queryFrameHeader uses
	 * for its frame and key.
	 */
	public void storeFrameHeader(int frame, com.vallavio.LOG.LogData header)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeFrameHeader",true);
			com.vallavio.LOG.FrameIdHelper.write(_out, frame);
			com.vallavio.LOG.LogDataHelper.write(_out, header);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeFrameHeader(frame,header);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeFrameHeader

	/**
	 * Sends frame id, start position and the byte payload; unlike queryFrameValues no end position
	 * is written, so the extent of the write comes only from the data argument.
	 */
	public void storeFrameValues(int frame, int startDPT, byte[] data)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeFrameValues",true);
			com.vallavio.LOG.FrameIdHelper.write(_out, frame);
			_out.write_long(startDPT);
			com.vallavio.LOG.DataValuesHelper.write(_out, data);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeFrameValues(frame,startDPT,data);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeFrameValues

	/**
	 * Sends the frame id and the abnormal flag; nothing is returned.
	 */
	public void storeFrameEnd(int frame, boolean abnormal)
		throws com.vallavio.LOG.GLDBObjSaveFailed {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeFrameEnd",true);
			com.vallavio.LOG.FrameIdHelper.write(_out, frame);
			_out.write_boolean(abnormal);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBObjSaveFailed:1.0"))) {
				throw GLDBObjSaveFailedHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeFrameEnd(frame,abnormal);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeFrameEnd

	/**
	 * The server-list and server-info operations and the session and shutdown calls declare only
	 * GLDBAdmError, so every other user exception from them becomes MARSHAL.
	 */
	public String[] queryServerList(String server) throws com.vallavio.LOG.GLDBAdmError {
		org.omg.CORBA.portable.InputStream _in = null;
		String[] __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryServerList",true);
			_out.write_string(server);
			_in = _invoke(_out);
			// ServerListHelper reads the reply as a sequence of strings, the same type
			// storeServerList writes.
			String[] ___result = com.vallavio.LOG.ServerListHelper.read(_in);
			__result = ((String[])___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBAdmError:1.0"))) {
				throw GLDBAdmErrorHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryServerList(server);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryServerList

	/**
	 * Writes the server name and then the whole list through ServerListHelper; no result is read.
	 */
	public void storeServerList(String server, String[] serverlist)
		throws com.vallavio.LOG.GLDBAdmError {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeServerList",true);
			_out.write_string(server);
			com.vallavio.LOG.ServerListHelper.write(_out, serverlist);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBAdmError:1.0"))) {
				throw GLDBAdmErrorHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeServerList(server,serverlist);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeServerList

	/**
	 * Reads back one string for the named server, the counterpart of storeServerInfo.
	 */
	public String queryServerInfo(String server) throws com.vallavio.LOG.GLDBAdmError {
		org.omg.CORBA.portable.InputStream _in = null;
		String __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("queryServerInfo",true);
			_out.write_string(server);
			_in = _invoke(_out);
			String ___result = _in.read_string();
			__result = ((String)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBAdmError:1.0"))) {
				throw GLDBAdmErrorHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = queryServerInfo(server);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // queryServerInfo

	/**
	 * Both arguments go out as CORBA strings, server name first.
	 */
	public void storeServerInfo(String server, String serverInfo)
		throws com.vallavio.LOG.GLDBAdmError {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("storeServerInfo",true);
			_out.write_string(server);
			_out.write_string(serverInfo);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBAdmError:1.0"))) {
				throw GLDBAdmErrorHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			storeServerInfo(server,serverInfo);
		}
		finally {
			_releaseReply(_in);
		}
	} // storeServerInfo

	/**
	 * Returns a session id read with SessionIdHelper; closeSession writes its argument with the
	 * same helper, so the value returned here is what it expects.
	 */
	public int openSession(String server) throws com.vallavio.LOG.GLDBAdmError {
		org.omg.CORBA.portable.InputStream _in = null;
		int __result;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("openSession",true);
			_out.write_string(server);
			_in = _invoke(_out);
			int ___result = com.vallavio.LOG.SessionIdHelper.read(_in);
			__result = ((int)___result);
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBAdmError:1.0"))) {
				throw GLDBAdmErrorHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			__result = openSession(server);
		}
		finally {
			_releaseReply(_in);
		}
		return __result;
	} // openSession

	/**
	 * Sends only the session id; a failure reported by the server arrives as GLDBAdmError.
	 */
	public void closeSession(int sessionId) throws com.vallavio.LOG.GLDBAdmError {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("closeSession",true);
			com.vallavio.LOG.SessionIdHelper.write(_out, sessionId);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBAdmError:1.0"))) {
				throw GLDBAdmErrorHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			closeSession(sessionId);
		}
		finally {
			_releaseReply(_in);
		}
	} // closeSession

	/**
	 * Sends the iflocal flag as a CORBA boolean and reads nothing back; the retry on remarshal
	 * resends the same flag.
	 */
	public void shutdown(boolean iflocal) throws com.vallavio.LOG.GLDBAdmError {
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("shutdown",true);
			_out.write_boolean(iflocal);
			_in = _invoke(_out);
			return;
		}
		catch (final org.omg.CORBA.portable.ApplicationException __ex) {
			_in = __ex.getInputStream();
			String __id = __ex.getId();
			if ((__id.equals("IDL:LOG/GLDBAdmError:1.0"))) {
				throw GLDBAdmErrorHelper.read(_in);
			}
			else {
				throw new MARSHAL(__id);
			}
		}
		catch (final org.omg.CORBA.portable.RemarshalException __rm) {
			shutdown(iflocal);
		}
		finally {
			_releaseReply(_in);
		}
	} // shutdown

	// Type-specific CORBA::Object operations
	private static String[] __ids = {
		"IDL:LOG/GLDBServer:1.0",
	};

	/**
	 * Returns a copy of the static repository-ID array, so a caller changing the returned array
	 * cannot alter the IDs every instance of the stub reports.
	 */
	public String[] _ids() {
		return (String[])__ids.clone();
	}

	/**
	 * Rebuilds the stub after Java deserialization by reading the stringified reference that
	 * writeObject stored and adopting its delegate; the read must mirror the single writeUTF call.
	 */
	private void readObject(final java.io.ObjectInputStream s) throws java.io.IOException {
		String str = s.readUTF();
		String[] args = null;
		java.util.Properties props = null;
		// ORB.init with null arguments and properties creates an ORB from default configuration on
		// each call, and string_to_object turns the stored string back into an object reference.
		org.omg.CORBA.Object obj = org.omg.CORBA.ORB.init(args,props).string_to_object(str);
		// The reference is cast to ObjectImpl to reach its delegate; an object of another type
		// would throw ClassCastException here.
		org.omg.CORBA.portable.Delegate del = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
		// Installing the delegate is what makes _request and _invoke usable on the deserialized
		// stub.
		_set_delegate(del);
	}

	/**
	 * Serializes the stub as its stringified object reference rather than its fields, so the
	 * receiving side rebuilds it in readObject.
	 */
	private void writeObject(final java.io.ObjectOutputStream s) throws java.io.IOException {
		String[] args = null;
		java.util.Properties props = null;
		// object_to_string needs this stub to already have a delegate, and writeUTF fails with
		// UTFDataFormatException if the encoded string exceeds 65535 bytes.
		String str = org.omg.CORBA.ORB.init(args,props).object_to_string(this);
		s.writeUTF(str);
	}
} // class _GLDBServerStub
