/*
 * Client-side proxy for the DBSMonitor interface. Each method opens a request for the named
 * operation with a reply expected, marshals its arguments in parameter order, invokes it, and
 * decodes the reply. Integer values travel as CORBA longs, the 32-bit integer type. A
 * RemarshalException makes the method call itself again with the same arguments. An application
 * exception becomes MARSHAL carrying its repository ID, except that setServerReference and
 * readyStatus rethrow a MonitorError decoded from the reply. Every path releases the reply stream
 * in finally.
 */
package com.vallavio.MON;

public class _DBSMonitorStub
  extends org.omg.CORBA.portable.ObjectImpl
  implements DBSMonitor {

  /**
   * Repository ID of DBSMonitor, the only interface this proxy reports supporting.
   */
  private static String[] _ids = {
    "IDL:MON/DBSMonitor:1.0"};

  public void setNotifyInterval(int notifyInterval) {
    // The operation name sent to the server; it must match the server's operation name exactly.
    final String message = "setNotifyInterval";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      // Passing true marks the call as two-way, so _invoke returns a reply stream or throws.
      os = _request(message, true);
      os.write_long(notifyInterval);
      is = _invoke(os);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      // is was pointed at the exception's reply just above, so finally releases that stream too.
      // This operation declares no user exceptions, so any application exception surfaces as
      // MARSHAL with its repository ID as the message.
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      // Retries the whole call with a fresh request; the retry releases its own reply, and this
      // attempt's finally then runs with is still null because _invoke threw before assigning it.
      setNotifyInterval( notifyInterval );
    }
    finally {
      // Runs on success, exception and retry alike, so each attempt hands its reply stream back to
      // the ORB.
      _releaseReply(is);
    }
  }

  public int getNotifyInterval() {
    final String message = "getNotifyInterval";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      is = _invoke(os);
      // The reply carries only the return value, read as a 32-bit long.
      int notifyInterval = is.read_long();
      return notifyInterval;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      // The retried call's result is returned directly to the caller.
      return getNotifyInterval();
    }
    finally {
      _releaseReply(is);
    }
  }

  public void setInactiveTimeout(int inactiveTimeout) {
    final String message = "setInactiveTimeout";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      os.write_long(inactiveTimeout);
      is = _invoke(os);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      setInactiveTimeout( inactiveTimeout );
    }
    finally {
      _releaseReply(is);
    }
  }

  public int getInactiveTimeout() {
    final String message = "getInactiveTimeout";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      // Getters send no arguments, so the request holds only the operation name.
      os = _request(message, true);
      is = _invoke(os);
      int inactiveTimeout = is.read_long();
      return inactiveTimeout;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return getInactiveTimeout();
    }
    finally {
      _releaseReply(is);
    }
  }

  public void setIdleTimeout(int idleTimeout) {
    final String message = "setIdleTimeout";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      os.write_long(idleTimeout);
      is = _invoke(os);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      setIdleTimeout( idleTimeout );
    }
    finally {
      _releaseReply(is);
    }
  }

  public int getIdleTimeout() {
    final String message = "getIdleTimeout";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      is = _invoke(os);
      int idleTimeout = is.read_long();
      return idleTimeout;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return getIdleTimeout();
    }
    finally {
      _releaseReply(is);
    }
  }

  public String getStudyName() {
    final String message = "getStudyName";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      is = _invoke(os);
      // The reply holds only the study name string.
      String studyName = is.read_string();
      return studyName;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return getStudyName();
    }
    finally {
      _releaseReply(is);
    }
  }

  public String getRegisteredHost() {
    final String message = "getRegisteredHost";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      is = _invoke(os);
      String hostName = is.read_string();
      return hostName;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return getRegisteredHost();
    }
    finally {
      _releaseReply(is);
    }
  }

  public org.omg.CORBA.Object getStudyObject() {
    final String message = "getStudyObject";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      is = _invoke(os);
      org.omg.CORBA.Object _result;
      // ObjectHelper.read decodes a generic object reference from the reply; to use it as a
      // specific interface, a caller narrows it.
      _result = org.omg.CORBA.ObjectHelper.read(is);
      return _result;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return getStudyObject();
    }
    finally {
      _releaseReply(is);
    }
  }

  public String getServerKey() {
    final String message = "getServerKey";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      is = _invoke(os);
      // The key travels as a plain string, the same encoding setServerKey uses for its argument.
      String serverKey = is.read_string();
      return serverKey;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return getServerKey();
    }
    finally {
      _releaseReply(is);
    }
  }

  public void setProcessId(int processId) {
    final String message = "setProcessId";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      // processId is sent as a 32-bit long, the same encoding as the interval and timeout setters.
      os.write_long(processId);
      is = _invoke(os);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      setProcessId( processId );
    }
    finally {
      _releaseReply(is);
    }
  }

  public void setServerKey(String s) {
    final String message = "setServerKey";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      // s is the only argument; the reply to this void operation carries no data.
      os.write_string(s);
      is = _invoke(os);
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      setServerKey( s );
    }
    finally {
      _releaseReply(is);
    }
  }

  public com.vallavio.PNS.ServerInfo setServerReference(org.omg.CORBA.Object _ref, String serverKey) throws MonitorError {
    final String message = "setServerReference";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      // Arguments are written in the operation's parameter order, the object reference first and
      // then the key string, matching the order the server reads them.
      org.omg.CORBA.ObjectHelper.write(os, _ref);
      os.write_string(serverKey);
      is = _invoke(os);
      com.vallavio.PNS.ServerInfo _result;
      // The reply is decoded as a ServerInfo through the PNS module's helper.
      _result = com.vallavio.PNS.ServerInfoHelper.read(is);
      return _result;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      // MonitorError is the one user exception this operation declares, recognised by its
      // repository ID. MonitorErrorHelper.read consumes that ID from the stream itself before
      // reading the level and description; any other ID still becomes MARSHAL.
      if (_id.equals(MonitorErrorHelper.id())) {
        throw MonitorErrorHelper.read(is);
      } else
        throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return setServerReference(_ref, serverKey);
    }
    finally {
      _releaseReply(is);
    }
  }

  public boolean readyStatus(DataServerStatus newStatus) throws MonitorError {
    final String message = "readyStatus";
    org.omg.CORBA.portable.InputStream is = null;
    try {
      org.omg.CORBA.portable.OutputStream os = null;
      os = _request(message, true);
      // newStatus is the only argument, marshalled by DataServerStatusHelper.
      DataServerStatusHelper.write(os, newStatus);
      is = _invoke(os);
      boolean _result;
      // The reply is a single boolean returned as the call's result.
      _result = is.read_boolean();
      return _result;
    }
    catch (org.omg.CORBA.portable.ApplicationException ae) {
      is = ae.getInputStream();
      String _id = ae.getId();
      // Same MonitorError mapping as setServerReference; other IDs fall through to MARSHAL.
      if (_id.equals(MonitorErrorHelper.id())) {
        throw MonitorErrorHelper.read(is);
      } else
        throw new org.omg.CORBA.MARSHAL(_id);
    }
    catch (org.omg.CORBA.portable.RemarshalException re) {
      return readyStatus(newStatus);
    }
    finally {
      _releaseReply(is);
    }
  }

  public String[] _ids() {
    // The clone leaves the shared static array unchanged if a caller edits the result.
    return (String[]) _ids.clone();
  }

  private void readObject(java.io.ObjectInputStream is) throws java.io.IOException {
    // Java serialization stores this proxy as a stringified object reference written with
    // writeUTF. Reading it back converts the string through an ORB and adopts that object's
    // delegate, so this instance reaches the same remote object.
    String str = is.readUTF();
    org.omg.CORBA.Object obj =
      org.omg.CORBA.ORB.init((String[]) null, (java.util.Properties) null).string_to_object(str);
    org.omg.CORBA.portable.Delegate del = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
    _set_delegate(del);
  }

  private void writeObject(java.io.ObjectOutputStream os) throws java.io.IOException {
    // Turns this reference into its string form so readObject can rebuild the proxy from it.
    String str = org.omg.CORBA.ORB.init((String[]) null, (java.util.Properties) null).object_to_string(this);
    os.writeUTF(str);
  }



}
