/*
 * Dispatches incoming GDAMgr requests to a servant's methods. A static table maps each operation
 * name to a case number. _invoke looks the name up, reads the arguments in the order the stub
 * wrote them, calls the abstract operation, and writes the result into a reply stream from the
 * handler. The _this methods narrow the servant's activated reference to GDAMgr.
 */
package com.vallavio.GDA;

import java.util.Hashtable;

/**
 * Server skeleton: the ORB calls _invoke with the operation name, and subclasses supply the
 * operations. A GDAError becomes an exception reply.
 */
public abstract class GDAMgrPOA
    extends org.omg.PortableServer.Servant
    implements GDAMgrOperations, org.omg.CORBA.portable.InvokeHandler
{
    /**
     * Filled once by the static block below. The numbers must match the case labels in _invoke, so
     * a new operation needs both a table entry and a case.
     */
    private static Hashtable _methods = new Hashtable();
    static
    {
	_methods.put("beginSession", Integer.valueOf(0));
	_methods.put("endSession", Integer.valueOf(1));
	_methods.put("ping", Integer.valueOf(2));
	_methods.put("listEntity", Integer.valueOf(3));
	_methods.put("doAction", Integer.valueOf(4));
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream input, org.omg.CORBA.portable.ResponseHandler handler)
    {
	org.omg.CORBA.portable.OutputStream out = null;
	Integer opsIndex = (Integer)_methods.get(method);
	// A name missing from the table, such as a misspelt operation, gets BAD_OPERATION before any
	// argument is read from input.
	if ( null == opsIndex )
	    throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
	// One try covers every case because every operation declares the same single user exception.
	try
	{
	switch ( opsIndex.intValue() )
	{
	case 0: // GDA/GDAMgr/beginSession
	{
	    AttributeData[] infos = AttributeDataListHelper.read(input);
	    int _result = this.beginSession(infos);
	    // The reply is created only after the operation returns. If the operation throws, no
	    // normal reply has been started, and the catch can create an exception reply in its place.
	    out = handler.createReply();
	    out.write_long(_result);
	    break;
	}

	case 1: // GDA/GDAMgr/endSession
	{
	    int sessionId = input.read_long();
	    this.endSession(sessionId);
	    out = handler.createReply();
	    break;
	}

	case 2: // GDA/GDAMgr/ping
	{
	    int sessionId = input.read_long();
	    this.ping(sessionId);
	    out = handler.createReply();
	    break;
	}

	case 3: // GDA/GDAMgr/listEntity
	{
	    EntityId parent = EntityIdHelper.read(input);
	    int sessionId = input.read_long();
	    String entityCode = input.read_string();
	    String[] props = org.omg.CORBA.StringSeqHelper.read(input);
	    ContextData[] context = ContextDataListHelper.read(input);
	    Constraint[] constraints = ConstraintListHelper.read(input);
	    AttributeInfoList _result = this.listEntity(parent, sessionId, entityCode, props, context, constraints);
	    out = handler.createReply();
	    AttributeInfoListHelper.write(out, _result);
	    break;
	}

	case 4: // GDA/GDAMgr/doAction
	{
	    EntityId parent = EntityIdHelper.read(input);
	    int sessionId = input.read_long();
	    String action = input.read_string();
	    ContextData[] context = ContextDataListHelper.read(input);
	    AttributeData[] _result = this.doAction(parent, sessionId, action, context);
	    out = handler.createReply();
	    AttributeDataListHelper.write(out, _result);
	    break;
	}

	// This cannot be reached while the table holds only 0 to 4. BAD_OPERATION is not a GDAError,
	// so the catch below lets it pass out of _invoke.
	default:
	    throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
	}
	}
	catch (GDAError ex)
	{
	    out = handler.createExceptionReply();
	    // The exception body is the repository ID followed by the description, which is what the
	    // stub's userException reads back.
	    GDAErrorHelper.write(out, ex);
	}
	return out;
    } // _invoke

    private static String[] __ids = {
	"IDL:GDA/GDAMgr:1.0"};

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
    {
	// Returns a copy, so callers cannot change the shared ID array.
	return (String[])__ids.clone();
    }

    public GDAMgr _this()
    {
	return GDAMgrHelper.narrow(super._this_object());
    }

    public GDAMgr _this(org.omg.CORBA.ORB orb)
    {
	return GDAMgrHelper.narrow(super._this_object(orb));
    }
}
