/*
 * Server-side base class that turns incoming requests into calls on the DBSMonitorOperations
 * methods that a subclass implements. _invoke looks up the operation name in a static table to get
 * an index, decodes the arguments from the request stream in declared order, calls the method and
 * writes its result into a reply made by the handler. A MonitorError from setServerReference or
 * readyStatus becomes an exception reply instead of propagating, and unknown names raise
 * BAD_OPERATION. _this returns this servant's reference narrowed to DBSMonitor.
 */
package com.vallavio.MON;

import java.util.Hashtable;

import org.omg.CORBA.ObjectHelper;

public abstract class DBSMonitorPOA 
    extends org.omg.PortableServer.Servant
    implements com.vallavio.MON.DBSMonitorOperations, org.omg.CORBA.portable.InvokeHandler
{
    /**
     * Maps each operation name to a case index in _invoke; these numbers and the case labels must
     * stay in step, or a request runs the wrong method.
     */
    private static Hashtable _methods = new Hashtable();
    static
    {
	_methods.put("setNotifyInterval", new java.lang.Integer(0));
	_methods.put("getNotifyInterval", new java.lang.Integer(1));
	_methods.put("setInactiveTimeout", new java.lang.Integer(2));
	_methods.put("getInactiveTimeout", new java.lang.Integer(3));
	_methods.put("setIdleTimeout", new java.lang.Integer(4));
	_methods.put("getIdleTimeout", new java.lang.Integer(5));
	_methods.put("getStudyName", new java.lang.Integer(6));
	_methods.put("getRegisteredHost", new java.lang.Integer(7));
	_methods.put("getStudyObject", new java.lang.Integer(8));
	_methods.put("getServerKey", new java.lang.Integer(9));
	_methods.put("setProcessId", new java.lang.Integer(10));
	_methods.put("setServerKey", new java.lang.Integer(11));
	_methods.put("setServerReference", new java.lang.Integer(12));
	_methods.put("readyStatus", new java.lang.Integer(13));
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream input, org.omg.CORBA.portable.ResponseHandler handler)
    {
	org.omg.CORBA.portable.OutputStream out = null;
	// Hashtable.get returns null for a name that is not in the table, and that is reported as
	// BAD_OPERATION with COMPLETED_MAYBE.
	java.lang.Integer opsIndex = (java.lang.Integer)_methods.get(method);
	if ( null == opsIndex )
	    throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
	switch ( opsIndex.intValue() )
	{
	case 0: // MON/DBSMonitor/setNotifyInterval
	{
	    // Arguments are read before the reply is created, and each read must match how the caller
	    // wrote the value, an IDL long here.
	    int time = input.read_long();
	    this.setNotifyInterval(time);
	    out = handler.createReply();
	    break;
	}

	case 1: // MON/DBSMonitor/getNotifyInterval
	{
	    // Getter cases read no input; the result is written only after createReply, because the
	    // reply stream exists only from then on.
	    int _result = this.getNotifyInterval();
	    out = handler.createReply();
	    out.write_long(_result);
	    break;
	}

	case 2: // MON/DBSMonitor/setInactiveTimeout
	{
	    int time = input.read_long();
	    this.setInactiveTimeout(time);
	    out = handler.createReply();
	    break;
	}

	case 3: // MON/DBSMonitor/getInactiveTimeout
	{
	    int _result = this.getInactiveTimeout();
	    out = handler.createReply();
	    out.write_long(_result);
	    break;
	}

	case 4: // MON/DBSMonitor/setIdleTimeout
	{
	    int time = input.read_long();
	    this.setIdleTimeout(time);
	    out = handler.createReply();
	    break;
	}

	case 5: // MON/DBSMonitor/getIdleTimeout
	{
	    int _result = this.getIdleTimeout();
	    out = handler.createReply();
	    out.write_long(_result);
	    break;
	}

	case 6: // MON/DBSMonitor/getStudyName
	{
	    String _result = this.getStudyName();
	    out = handler.createReply();
	    out.write_string(_result);
	    break;
	}

	case 7: // MON/DBSMonitor/getRegisteredHost
	{
	    String _result = this.getRegisteredHost();
	    out = handler.createReply();
	    out.write_string(_result);
	    break;
	}

	case 8: // MON/DBSMonitor/getStudyObject
	{
	    org.omg.CORBA.Object _result = this.getStudyObject();
	    out = handler.createReply();
	    // ObjectHelper writes the study object as an untyped CORBA reference.
	    ObjectHelper.write(out, _result);
	    break;
	}

	case 9: // MON/DBSMonitor/getServerKey
	{
	    String _result = this.getServerKey();
	    out = handler.createReply();
	    out.write_string(_result);
	    break;
	}

	case 10: // MON/DBSMonitor/setProcessId
	{
	    int processId = input.read_long();
	    this.setProcessId(processId);
	    out = handler.createReply();
	    break;
	}

	case 11: // MON/DBSMonitor/setServerKey
	{
	    String key = input.read_string();
	    this.setServerKey(key);
	    out = handler.createReply();
	    break;
	}

	case 12: // MON/DBSMonitor/setServerReference
	{
	    try
	    {
	    // Arguments arrive in declared order: the study object reference first, then the host
	    // string.
	    org.omg.CORBA.Object studyObject = ObjectHelper.read(input);
	    String registeredHost = input.read_string();
	    com.vallavio.PNS.ServerInfo _result = this.setServerReference(studyObject, registeredHost);
	    out = handler.createReply();
	    com.vallavio.PNS.ServerInfoHelper.write(out, _result);
	    }
	    catch(com.vallavio.MON.MonitorError ex)
	    {
		// On MonitorError an exception reply replaces the normal reply, and the exception is
		// marshalled with MonitorErrorHelper.
		out = handler.createExceptionReply();
		com.vallavio.MON.MonitorErrorHelper.write(out, ex);
	    }
	    break;
	}

	case 13: // MON/DBSMonitor/readyStatus
	{
	    try
	    {
	    // The status is decoded from its ordinal, so an out-of-range value throws BAD_PARAM here,
	    // which is not caught as MonitorError.
	    com.vallavio.MON.DataServerStatus daemonStatus = com.vallavio.MON.DataServerStatusHelper.read(input);
	    boolean _result = this.readyStatus(daemonStatus);
	    out = handler.createReply();
	    out.write_boolean(_result);
	    }
	    catch(com.vallavio.MON.MonitorError ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.MON.MonitorErrorHelper.write(out, ex);
	    }
	    break;
	}

	default:
	    // Reached only if the table maps a name to an index that has no case.
	    throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
	}
	return out;
    } // _invoke

    private static String[] __ids = {
	"IDL:MON/DBSMonitor:1.0"};

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
    {
	// A copy is returned so callers cannot change the shared id array.
	return (String[])__ids.clone();
    }

    public DBSMonitor _this()
    {
	// _this_object yields this servant's object reference, and narrow gives it the DBSMonitor
	// type.
	return DBSMonitorHelper.narrow(super._this_object());
    }

    public DBSMonitor _this(org.omg.CORBA.ORB orb)
    {
	return DBSMonitorHelper.narrow(super._this_object(orb));
    }

}
