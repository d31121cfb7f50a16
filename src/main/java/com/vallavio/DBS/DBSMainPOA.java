/*
 * Dispatches incoming DBSMain requests to the operations that a concrete subclass implements. The
 * ORB calls _invoke with the operation name, and a static table maps that name to a case index.
 * The matching case unmarshals the arguments, calls the abstract operation and marshals any result
 * into a reply created by the handler. _all_interfaces and _this tie the servant to the DBSMain
 * repository id, so the POA and its clients see it as that interface.
 */
package com.vallavio.DBS;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ObjectHelper;
import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * Server skeleton for DBSMain: reads the arguments of each request in the order the stub writes
 * them, calls the operation and writes the reply.
 */
public abstract class DBSMainPOA extends org.omg.PortableServer.Servant
    implements DBSMainOperations, org.omg.CORBA.portable.InvokeHandler
{
  /**
   * Filled once by the static block. The indexes must match the case labels in _invoke; for
   * example "shutdown" maps to 6 and so reaches case 6.
   */
  private static Hashtable _methods = new Hashtable();
  static
  {
    _methods.put("getPrimaryObject", Integer.valueOf(0));
    _methods.put("releasePrimaryObject", Integer.valueOf(1));
    _methods.put("queryServerInfo", Integer.valueOf(2));
    _methods.put("storeServerInfo", Integer.valueOf(3));
    _methods.put("queryServerList", Integer.valueOf(4));
    _methods.put("storeServerList", Integer.valueOf(5));
    _methods.put("shutdown", Integer.valueOf(6));
  }

  public OutputStream _invoke(String method, InputStream in, ResponseHandler handler)
  {
    OutputStream out = null;
    Integer opsIndex = (Integer)_methods.get(method);
    // A name missing from the table is rejected before any argument is read.
    if (opsIndex == null)
      throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
    switch (opsIndex.intValue())
    {
    case 0: // DBS/DBSMain/getPrimaryObject
    {
      String serverName = in.read_string();
      String clientName = in.read_string();
      org.omg.CORBA.Object result = this.getPrimaryObject(serverName, clientName);
      // The reply is created only after the operation returns, so an exception thrown by the
      // servant leaves _invoke before any reply stream exists.
      out = handler.createReply();
      ObjectHelper.write(out, result);
      break;
    }
    case 1: // DBS/DBSMain/releasePrimaryObject
    {
      String serverName = in.read_string();
      String clientName = in.read_string();
      this.releasePrimaryObject(serverName, clientName);
      out = handler.createReply();
      break;
    }
    case 2: // DBS/DBSMain/queryServerInfo
    {
      String keyword = in.read_string();
      String result = this.queryServerInfo(keyword);
      out = handler.createReply();
      out.write_string(result);
      break;
    }
    case 3: // DBS/DBSMain/storeServerInfo
    {
      String keyword = in.read_string();
      String value = in.read_string();
      this.storeServerInfo(keyword, value);
      out = handler.createReply();
      break;
    }
    case 4: // DBS/DBSMain/queryServerList
    {
      String objectKeyword = in.read_string();
      String statusKeyword = in.read_string();
      String[] result = this.queryServerList(objectKeyword, statusKeyword);
      out = handler.createReply();
      StringSeqHelper.write(out, result);
      break;
    }
    case 5: // DBS/DBSMain/storeServerList
    {
      String objectKeyword = in.read_string();
      String statusKeyword = in.read_string();
      // The sequence is read last because the stub writes it after the two keywords.
      String[] list = StringSeqHelper.read(in);
      this.storeServerList(objectKeyword, statusKeyword, list);
      out = handler.createReply();
      break;
    }
    case 6: // DBS/DBSMain/shutdown
    {
      boolean waitForCompletion = in.read_boolean();
      this.shutdown(waitForCompletion);
      out = handler.createReply();
      break;
    }
    // Reached only if the table holds an index that has no case here.
    default:
      throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
    }
    return out;
  }

  private static String[] __ids = {
    "IDL:DBS/DBSMain:1.0"};

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    // A copy is returned so callers cannot change the shared id array.
    return (String[])__ids.clone();
  }

  public DBSMain _this()
  {
    return DBSMainHelper.narrow(super._this_object());
  }

}
