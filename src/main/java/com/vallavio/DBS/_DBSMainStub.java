/*
 * Turns each DBSMain call into a remote request on the object this stub is bound to. Every method
 * follows one pattern. _request opens a request that expects a reply, the arguments are written in
 * parameter order, and _invoke sends the request and returns the reply stream. Any result is read
 * from that stream, and finally _releaseReply hands the stream back to the ORB. A
 * RemarshalException makes the method call itself again with the same arguments, so the whole
 * request is rebuilt from scratch.
 */
package com.vallavio.DBS;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ObjectHelper;
import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Client proxy for DBSMain: each call writes its arguments, invokes and reads the result. No
 * operation declares a user exception, so an application exception surfaces as MARSHAL.
 */
public class _DBSMainStub extends ObjectImpl implements DBSMain
{

  public org.omg.CORBA.Object getPrimaryObject(String serverName, String clientName)
  {
    // Declared outside the try so that the finally block can release whichever reply stream was
    // obtained, or null if none was.
    InputStream in = null;
    try {
      // true asks for a reply, so the caller waits even for operations that return nothing.
      OutputStream out = _request("getPrimaryObject", true);
      out.write_string(serverName);
      out.write_string(clientName);
      in = _invoke(out);
      return ObjectHelper.read(in);
    } catch (ApplicationException ex) {
      in = ex.getInputStream();
      // The exception's stream is stored in in first, so the finally block releases it before the
      // MARSHAL propagates.
      throw new MARSHAL(ex.getId());
    } catch (RemarshalException rm) {
      // Each retry opens a fresh request through the same path, so every argument is marshalled
      // again.
      return getPrimaryObject(serverName, clientName);
    } finally {
      _releaseReply(in);
    }
  }

  public void releasePrimaryObject(String serverName, String clientName)
  {
    InputStream in = null;
    try {
      OutputStream out = _request("releasePrimaryObject", true);
      out.write_string(serverName);
      out.write_string(clientName);
      in = _invoke(out);
    } catch (ApplicationException ex) {
      in = ex.getInputStream();
      throw new MARSHAL(ex.getId());
    } catch (RemarshalException rm) {
      // Nothing follows the catch, so for a void operation the retried call's outcome becomes this
      // call's outcome.
      releasePrimaryObject(serverName, clientName);
    } finally {
      _releaseReply(in);
    }
  }

  public String queryServerInfo(String keyword)
  {
    InputStream in = null;
    try {
      OutputStream out = _request("queryServerInfo", true);
      out.write_string(keyword);
      in = _invoke(out);
      return in.read_string();
    } catch (ApplicationException ex) {
      in = ex.getInputStream();
      throw new MARSHAL(ex.getId());
    } catch (RemarshalException rm) {
      return queryServerInfo(keyword);
    } finally {
      _releaseReply(in);
    }
  }

  public void storeServerInfo(String keyword, String value)
  {
    InputStream in = null;
    try {
      OutputStream out = _request("storeServerInfo", true);
      out.write_string(keyword);
      out.write_string(value);
      in = _invoke(out);
    } catch (ApplicationException ex) {
      in = ex.getInputStream();
      throw new MARSHAL(ex.getId());
    } catch (RemarshalException rm) {
      storeServerInfo(keyword, value);
    } finally {
      _releaseReply(in);
    }
  }

  public String[] queryServerList(String objectKeyword, String statusKeyword)
  {
    InputStream in = null;
    try {
      OutputStream out = _request("queryServerList", true);
      out.write_string(objectKeyword);
      out.write_string(statusKeyword);
      in = _invoke(out);
      // A sequence result arrives as a long count followed by that many strings.
      return StringSeqHelper.read(in);
    } catch (ApplicationException ex) {
      in = ex.getInputStream();
      throw new MARSHAL(ex.getId());
    } catch (RemarshalException rm) {
      return queryServerList(objectKeyword, statusKeyword);
    } finally {
      _releaseReply(in);
    }
  }

  public void storeServerList(String objectKeyword, String statusKeyword, String[] list)
  {
    InputStream in = null;
    try {
      OutputStream out = _request("storeServerList", true);
      out.write_string(objectKeyword);
      out.write_string(statusKeyword);
      // The list goes after both keywords, matching the order in which the skeleton reads them.
      StringSeqHelper.write(out, list);
      in = _invoke(out);
    } catch (ApplicationException ex) {
      in = ex.getInputStream();
      throw new MARSHAL(ex.getId());
    } catch (RemarshalException rm) {
      storeServerList(objectKeyword, statusKeyword, list);
    } finally {
      _releaseReply(in);
    }
  }

  public void shutdown(boolean waitForCompletion)
  {
    InputStream in = null;
    try {
      OutputStream out = _request("shutdown", true);
      // The flag is the only argument, sent as a single boolean.
      out.write_boolean(waitForCompletion);
      in = _invoke(out);
    } catch (ApplicationException ex) {
      in = ex.getInputStream();
      throw new MARSHAL(ex.getId());
    } catch (RemarshalException rm) {
      shutdown(waitForCompletion);
    } finally {
      _releaseReply(in);
    }
  }

  private static String[] __ids = {
    "IDL:DBS/DBSMain:1.0"};

  public String[] _ids()
  {
    // A copy is returned so callers cannot change the shared id array.
    return (String[])__ids.clone();
  }

}
