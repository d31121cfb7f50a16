/*
 * Runs the GDAMgr operations on a remote object through the delegate that GDAMgrHelper set. Each
 * call opens a request that expects a reply, writes the arguments in the order GDAMgrPOA reads
 * them, and reads the result from the reply. An ApplicationException becomes a GDAError, and a
 * RemarshalException restarts the same call. The finally block always releases the reply stream,
 * on success, on failure and on retry.
 */
package com.vallavio.GDA;

/**
 * Client proxy for GDAMgr. Each method opens a request, writes its arguments, invokes, and reads
 * the result from the reply stream; a GDAError reply is thrown as GDAError.
 */
public class _GDAMgrStub
  extends org.omg.CORBA.portable.ObjectImpl
  implements GDAMgr {

  private static String[] _ids = {
    "IDL:GDA/GDAMgr:1.0"};

  public String[] _ids() {
    // Returns a copy, so callers cannot change the shared type ID list.
    return (String[]) _ids.clone();
  }

  /**
   * GDAError is the only declared exception, so any other repository ID in an exception reply
   * cannot be decoded and is raised as MARSHAL carrying that ID.
   */
  private static GDAError userException(org.omg.CORBA.portable.ApplicationException ae) {
    String _id = ae.getId();
    if (_id.equals(GDAErrorHelper.id()))
      return GDAErrorHelper.read(ae.getInputStream());
    throw new org.omg.CORBA.MARSHAL(_id);
  }

  public int beginSession(AttributeData[] infos) throws GDAError {
    org.omg.CORBA.portable.InputStream is = null;
    try {
      // The second argument, true, asks for a response, and the result read below depends on that
      // response.
      org.omg.CORBA.portable.OutputStream os = _request("beginSession", true);
      AttributeDataListHelper.write(os, infos);
      is = _invoke(os);
      return is.read_long();
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      // is is taken from the exception before userException reads from it, so the finally block
      // releases that same stream.
      throw userException(ae);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      // The retry calls itself with the same arguments. When the remarshal happened before any
      // reply arrived, is is still null as the finally block runs.
      return beginSession(infos);
    }
    finally {
      _releaseReply(is);
    }
  }

  public void endSession(int sessionId) throws GDAError {
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = _request("endSession", true);
      os.write_long(sessionId);
      is = _invoke(os);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      throw userException(ae);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      // The retried call's result and its exceptions pass straight up, since there is nothing to
      // return.
      endSession(sessionId);
    }
    finally {
      _releaseReply(is);
    }
  }

  public void ping(int sessionId) throws GDAError {
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = _request("ping", true);
      os.write_long(sessionId);
      is = _invoke(os);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      throw userException(ae);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      // Like endSession, ping has no result, so a successful reply carries nothing to read.
      ping(sessionId);
    }
    finally {
      _releaseReply(is);
    }
  }

  public AttributeInfoList listEntity(EntityId parent, int sessionId, String entityCode, String[] props,
                                      ContextData[] context, Constraint[] constraints) throws GDAError {
    org.omg.CORBA.portable.InputStream is = null;
    try {
      // Arguments are written in exactly the order GDAMgrPOA case 3 reads them: parent, sessionId,
      // entityCode, props, context, constraints. Reordering them on one side only would misparse
      // the request.
      org.omg.CORBA.portable.OutputStream os = _request("listEntity", true);
      EntityIdHelper.write(os, parent);
      os.write_long(sessionId);
      os.write_string(entityCode);
      org.omg.CORBA.StringSeqHelper.write(os, props);
      ContextDataListHelper.write(os, context);
      ConstraintListHelper.write(os, constraints);
      is = _invoke(os);
      // The result is decoded while the reply stream is still held. The finally block releases the
      // stream only after the return value has been computed.
      return AttributeInfoListHelper.read(is);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      throw userException(ae);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return listEntity(parent, sessionId, entityCode, props, context, constraints);
    }
    finally {
      _releaseReply(is);
    }
  }

  public AttributeData[] doAction(EntityId parent, int sessionId, String action, ContextData[] context) throws GDAError {
    org.omg.CORBA.portable.InputStream is = null;
    try {
      // doAction writes the same leading parent, sessionId and string as listEntity, but ends with
      // context and no constraints, matching GDAMgrPOA case 4.
      org.omg.CORBA.portable.OutputStream os = _request("doAction", true);
      EntityIdHelper.write(os, parent);
      os.write_long(sessionId);
      os.write_string(action);
      ContextDataListHelper.write(os, context);
      is = _invoke(os);
      return AttributeDataListHelper.read(is);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      throw userException(ae);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return doAction(parent, sessionId, action, context);
    }
    finally {
      _releaseReply(is);
    }
  }
}
