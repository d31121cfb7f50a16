/*
 * Dispatches GLDBServer requests to a servant's methods. There are thirty-five operations: key
 * listing and management, an event call, queries, stores, frame-by-frame reads and writes, and
 * server administration. Unlike GDAMgrPOA, each case has its own try block that catches only the
 * user exceptions that operation declares. Queries catch GLDBObjNotFound, stores catch
 * GLDBObjSaveFailed, remove, copy and rename catch both, and administration calls catch
 * GLDBAdmError. Anything else thrown leaves _invoke.
 */
package com.vallavio.LOG;

/**
 * Server skeleton for GLDBServer: the ORB calls _invoke with the operation name, and subclasses
 * supply the operations. Arguments are read and results written with the same helpers and in the
 * same order as _GLDBServerStub writes and reads them; a declared user exception becomes an
 * exception reply.
 */
public abstract class GLDBServerPOA
    extends org.omg.PortableServer.Servant
    implements com.vallavio.LOG.GLDBServerOperations, org.omg.CORBA.portable.InvokeHandler
{
    /** Maps operation names to the case numbers in _invoke. */
    private static java.util.Hashtable _methods = new java.util.Hashtable();
    /**
     * Runs once at class load. Each number must equal the case label of the same operation in
     * _invoke, so renumbering only one side would send calls to the wrong method.
     */
    static
    {
	_methods.put("list", new java.lang.Integer(0));
	_methods.put("exists", new java.lang.Integer(1));
	_methods.put("remove", new java.lang.Integer(2));
	_methods.put("copy", new java.lang.Integer(3));
	_methods.put("rename", new java.lang.Integer(4));
	_methods.put("event", new java.lang.Integer(5));
	_methods.put("querySpec", new java.lang.Integer(6));
	_methods.put("queryWell", new java.lang.Integer(7));
	_methods.put("querySet", new java.lang.Integer(8));
	_methods.put("queryConstant", new java.lang.Integer(9));
	_methods.put("queryComment", new java.lang.Integer(10));
	_methods.put("queryLogHeader", new java.lang.Integer(11));
	_methods.put("queryLogValues", new java.lang.Integer(12));
	_methods.put("queryMultiple", new java.lang.Integer(13));
	_methods.put("queryFrameBegin", new java.lang.Integer(14));
	_methods.put("queryFrameHeader", new java.lang.Integer(15));
	_methods.put("queryFrameValues", new java.lang.Integer(16));
	_methods.put("queryFrameEnd", new java.lang.Integer(17));
	_methods.put("storeSpec", new java.lang.Integer(18));
	_methods.put("storeWell", new java.lang.Integer(19));
	_methods.put("storeSet", new java.lang.Integer(20));
	_methods.put("storeConstant", new java.lang.Integer(21));
	_methods.put("storeComment", new java.lang.Integer(22));
	_methods.put("storeLogHeader", new java.lang.Integer(23));
	_methods.put("storeFrameBegin", new java.lang.Integer(24));
	_methods.put("storeFrameHeader", new java.lang.Integer(25));
	_methods.put("storeFrameValues", new java.lang.Integer(26));
	_methods.put("storeFrameEnd", new java.lang.Integer(27));
	_methods.put("queryServerList", new java.lang.Integer(28));
	_methods.put("storeServerList", new java.lang.Integer(29));
	_methods.put("queryServerInfo", new java.lang.Integer(30));
	_methods.put("storeServerInfo", new java.lang.Integer(31));
	_methods.put("openSession", new java.lang.Integer(32));
	_methods.put("closeSession", new java.lang.Integer(33));
	_methods.put("shutdown", new java.lang.Integer(34));
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler handler)
    {
	org.omg.CORBA.portable.OutputStream out = null;
	// Hashtable lookups are synchronized, so dispatch threads can share the table. An unknown name
	// fails with BAD_OPERATION before any argument is read.
	java.lang.Integer opsIndex = (java.lang.Integer)_methods.get(method);
	if ( null == opsIndex )
	    throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
	switch ( opsIndex.intValue() )
	{
	case 0: // LOG/GLDBServer/list
	{
	    try
	    {
	    // Arguments come off the stream in declaration order. Both are read before list runs, so a
	    // malformed request fails before the operation starts.
	    KeyInfo key_prototype = com.vallavio.LOG.KeyInfoHelper.read(in);
	    KeyType key_type = com.vallavio.LOG.KeyTypeHelper.read(in);
	    KeyInfo[] _result = this.list(key_prototype, key_type);
	    out = handler.createReply();
	    // The result is a KeyInfo sequence written with KeyListHelper, the same format that
	    // queryMultiple reads for its constant_list argument.
	    com.vallavio.LOG.KeyListHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		// The operation threw before createReply ran, so out is replaced by an exception reply and
		// no normal reply is sent for this request.
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 1: // LOG/GLDBServer/exists
	{
	    try
	    {
	    KeyInfo key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    KeyInfo _result = this.exists(key);
	    out = handler.createReply();
	    // The reply carries the KeyInfo that exists returned, written with the same helper that
	    // read the request key.
	    com.vallavio.LOG.KeyInfoHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 2: // LOG/GLDBServer/remove
	{
	    try
	    {
	    KeyInfo key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    this.remove(key);
	    // remove has no result, so the normal reply is empty. It still tells the caller that the
	    // call succeeded.
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 3: // LOG/GLDBServer/copy
	{
	    try
	    {
	    KeyInfo key_source = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // Source is read before target. Both are plain KeyInfo values and cannot be told apart on
	    // the wire, so the caller must send them in this order.
	    KeyInfo key_target = com.vallavio.LOG.KeyInfoHelper.read(in);
	    this.copy(key_source, key_target);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 4: // LOG/GLDBServer/rename
	{
	    try
	    {
	    KeyInfo key_source = com.vallavio.LOG.KeyInfoHelper.read(in);
	    KeyInfo key_target = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // rename reads its two keys exactly as copy does and catches the same two exceptions. Only
	    // the operation called differs.
	    this.rename(key_source, key_target);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 5: // LOG/GLDBServer/event
	{
	    KeyInfo event_prototype = com.vallavio.LOG.KeyInfoHelper.read(in);
	    int _result = this.event(event_prototype);
	    out = handler.createReply();
	    // The int result goes out as a bare IDL long, with no typedef helper.
	    out.write_long(_result);
	    break;
	}

	case 6: // LOG/GLDBServer/querySpec
	{
	    try
	    {
	    KeyInfo spec_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    String _result = this.querySpec(spec_key);
	    out = handler.createReply();
	    // The spec comes back as a single string, the same form that storeSpec reads as spec_text.
	    out.write_string(_result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 7: // LOG/GLDBServer/queryWell
	{
	    try
	    {
	    KeyInfo well_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    WellData _result = this.queryWell(well_key);
	    out = handler.createReply();
	    // The WellData struct is written with WellDataHelper, which storeWell also uses to read
	    // its argument, so a queried well can be stored back in the same format.
	    com.vallavio.LOG.WellDataHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 8: // LOG/GLDBServer/querySet
	{
	    try
	    {
	    KeyInfo set_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    SetData _result = this.querySet(set_key);
	    out = handler.createReply();
	    // The set reply uses SetDataHelper, the same helper storeSet reads with.
	    com.vallavio.LOG.SetDataHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 9: // LOG/GLDBServer/queryConstant
	{
	    try
	    {
	    KeyInfo constant_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    ConstantData _result = this.queryConstant(constant_key);
	    out = handler.createReply();
	    // ConstantDataHelper writes one constant here, while queryMultiple writes a sequence of
	    // them with ConstantSeqHelper.
	    com.vallavio.LOG.ConstantDataHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 10: // LOG/GLDBServer/queryComment
	{
	    try
	    {
	    KeyInfo comment_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    CommentData _result = this.queryComment(comment_key);
	    out = handler.createReply();
	    // CommentDataHelper writes the result, matching how storeComment reads its comment
	    // argument.
	    com.vallavio.LOG.CommentDataHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 11: // LOG/GLDBServer/queryLogHeader
	{
	    try
	    {
	    KeyInfo logp_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    LogData _result = this.queryLogHeader(logp_key);
	    out = handler.createReply();
	    // The log header is a LogData struct, the same type that queryFrameHeader returns and that
	    // storeLogHeader and storeFrameHeader read.
	    com.vallavio.LOG.LogDataHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 12: // LOG/GLDBServer/queryLogValues
	{
	    try
	    {
	    KeyInfo logv_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // depth_begin and depth_end are two plain longs read in that order. If a caller swapped
	    // them, the request would still parse but would name a different range.
	    int depth_begin = in.read_long();
	    int depth_end = in.read_long();
	    byte[] _result = this.queryLogValues(logv_key, depth_begin, depth_end);
	    out = handler.createReply();
	    // The values go back as a raw byte sequence through DataValuesHelper, and their layout is
	    // not interpreted here.
	    com.vallavio.LOG.DataValuesHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 13: // LOG/GLDBServer/queryMultiple
	{
	    try
	    {
	    KeyInfo constm_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // The second argument is a KeyInfo sequence read with KeyListHelper, the same format that
	    // list returns.
	    KeyInfo[] constant_list = com.vallavio.LOG.KeyListHelper.read(in);
	    ConstantData[] _result = this.queryMultiple(constm_key, constant_list);
	    out = handler.createReply();
	    // All requested constants return together as one ConstantData sequence.
	    com.vallavio.LOG.ConstantSeqHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 14: // LOG/GLDBServer/queryFrameBegin
	{
	    try
	    {
	    KeyInfo logv_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    int _result = this.queryFrameBegin(logv_key);
	    out = handler.createReply();
	    // The int result is sent through FrameIdHelper, which the frame cases below also use to
	    // read their frame_id arguments.
	    com.vallavio.LOG.FrameIdHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 15: // LOG/GLDBServer/queryFrameHeader
	{
	    try
	    {
	    // Here the frame ID comes before the key, the reverse of the key-first order in most
	    // cases, so the caller must write the FrameId first.
	    int frame_depth = com.vallavio.LOG.FrameIdHelper.read(in);
	    KeyInfo logv_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    LogData _result = this.queryFrameHeader(frame_depth, logv_key);
	    out = handler.createReply();
	    com.vallavio.LOG.LogDataHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 16: // LOG/GLDBServer/queryFrameValues
	{
	    try
	    {
	    int frame_id = com.vallavio.LOG.FrameIdHelper.read(in);
	    int max_frames = in.read_long();
	    // max_frames and frames_num are plain longs read after the frame ID, in that order. The
	    // result uses the same byte-sequence format as queryLogValues.
	    int frames_num = in.read_long();
	    byte[] _result = this.queryFrameValues(frame_id, max_frames, frames_num);
	    out = handler.createReply();
	    com.vallavio.LOG.DataValuesHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 17: // LOG/GLDBServer/queryFrameEnd
	{
	    try
	    {
	    int frame_id = com.vallavio.LOG.FrameIdHelper.read(in);
	    // queryFrameEnd takes only a frame ID and returns nothing, so a successful reply is empty.
	    this.queryFrameEnd(frame_id);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjNotFound ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjNotFoundHelper.write(out, ex);
	    }
	    break;
	}

	case 18: // LOG/GLDBServer/storeSpec
	{
	    try
	    {
	    KeyInfo spec_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // The string follows the key, the same string form that querySpec returns.
	    String spec_text = in.read_string();
	    this.storeSpec(spec_key, spec_text);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 19: // LOG/GLDBServer/storeWell
	{
	    try
	    {
	    KeyInfo well_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // Store cases read the key first and then the data, in the struct format the matching
	    // query writes.
	    WellData well = com.vallavio.LOG.WellDataHelper.read(in);
	    this.storeWell(well_key, well);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 20: // LOG/GLDBServer/storeSet
	{
	    try
	    {
	    KeyInfo set_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // SetDataHelper reads the set in the format querySet writes.
	    SetData set = com.vallavio.LOG.SetDataHelper.read(in);
	    this.storeSet(set_key, set);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 21: // LOG/GLDBServer/storeConstant
	{
	    try
	    {
	    KeyInfo constant_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // ConstantDataHelper reads a single constant, the same struct that queryConstant writes.
	    ConstantData constant = com.vallavio.LOG.ConstantDataHelper.read(in);
	    this.storeConstant(constant_key, constant);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 22: // LOG/GLDBServer/storeComment
	{
	    try
	    {
	    KeyInfo comment_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // The comment struct is read with the same helper that queryComment writes with.
	    CommentData comment = com.vallavio.LOG.CommentDataHelper.read(in);
	    this.storeComment(comment_key, comment);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 23: // LOG/GLDBServer/storeLogHeader
	{
	    try
	    {
	    KeyInfo logp_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // The log header is read as the LogData struct that queryLogHeader returns.
	    LogData log = com.vallavio.LOG.LogDataHelper.read(in);
	    this.storeLogHeader(logp_key, log);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 24: // LOG/GLDBServer/storeFrameBegin
	{
	    try
	    {
	    KeyInfo logv_key = com.vallavio.LOG.KeyInfoHelper.read(in);
	    // is_extendable is a single IDL boolean read after the key.
	    boolean is_extendable = in.read_boolean();
	    int _result = this.storeFrameBegin(logv_key, is_extendable);
	    out = handler.createReply();
	    // Like queryFrameBegin, storeFrameBegin answers with a FrameId written through
	    // FrameIdHelper.
	    com.vallavio.LOG.FrameIdHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 25: // LOG/GLDBServer/storeFrameHeader
	{
	    try
	    {
	    int frame_id = com.vallavio.LOG.FrameIdHelper.read(in);
	    // frame_info is the same LogData struct that storeLogHeader reads, here tied to a frame ID
	    // instead of a key.
	    LogData frame_info = com.vallavio.LOG.LogDataHelper.read(in);
	    this.storeFrameHeader(frame_id, frame_info);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 26: // LOG/GLDBServer/storeFrameValues
	{
	    try
	    {
	    int frame_id = com.vallavio.LOG.FrameIdHelper.read(in);
	    int offset = in.read_long();
	    // offset is read before the values. The values use the same DataValuesHelper byte sequence
	    // that the query cases return.
	    byte[] value_maxs = com.vallavio.LOG.DataValuesHelper.read(in);
	    this.storeFrameValues(frame_id, offset, value_maxs);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 27: // LOG/GLDBServer/storeFrameEnd
	{
	    try
	    {
	    int frame_id = com.vallavio.LOG.FrameIdHelper.read(in);
	    // flag is one boolean read after the frame ID and passed to storeFrameEnd unchanged.
	    boolean flag = in.read_boolean();
	    this.storeFrameEnd(frame_id, flag);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBObjSaveFailed ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBObjSaveFailedHelper.write(out, ex);
	    }
	    break;
	}

	case 28: // LOG/GLDBServer/queryServerList
	{
	    try
	    {
	    // Administration operations take the application name as a plain string and report failure
	    // only as GLDBAdmError.
	    String app_name = in.read_string();
	    String[] _result = this.queryServerList(app_name);
	    out = handler.createReply();
	    // ServerListHelper writes the string array, and storeServerList reads its app_list with
	    // the same helper.
	    com.vallavio.LOG.ServerListHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBAdmError ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBAdmErrorHelper.write(out, ex);
	    }
	    break;
	}

	case 29: // LOG/GLDBServer/storeServerList
	{
	    try
	    {
	    String app_name = in.read_string();
	    // The name is read first and then the list, the reverse of how queryServerList's request
	    // and reply are split.
	    String[] app_list = com.vallavio.LOG.ServerListHelper.read(in);
	    this.storeServerList(app_name, app_list);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBAdmError ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBAdmErrorHelper.write(out, ex);
	    }
	    break;
	}

	case 30: // LOG/GLDBServer/queryServerInfo
	{
	    try
	    {
	    String app_name = in.read_string();
	    // The server info comes back as one plain string, the same form that storeServerInfo reads
	    // as app_info.
	    String _result = this.queryServerInfo(app_name);
	    out = handler.createReply();
	    out.write_string(_result);
	    }
	    catch(com.vallavio.LOG.GLDBAdmError ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBAdmErrorHelper.write(out, ex);
	    }
	    break;
	}

	case 31: // LOG/GLDBServer/storeServerInfo
	{
	    try
	    {
	    String app_name = in.read_string();
	    // Two strings are read in a row, name first and then info, and the stub must write them in
	    // that order.
	    String app_info = in.read_string();
	    this.storeServerInfo(app_name, app_info);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBAdmError ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBAdmErrorHelper.write(out, ex);
	    }
	    break;
	}

	case 32: // LOG/GLDBServer/openSession
	{
	    try
	    {
	    String app_name = in.read_string();
	    int _result = this.openSession(app_name);
	    out = handler.createReply();
	    // The session ID goes out through SessionIdHelper, and closeSession reads its argument
	    // with the same helper.
	    com.vallavio.LOG.SessionIdHelper.write(out, _result);
	    }
	    catch(com.vallavio.LOG.GLDBAdmError ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBAdmErrorHelper.write(out, ex);
	    }
	    break;
	}

	case 33: // LOG/GLDBServer/closeSession
	{
	    try
	    {
	    int session_id = com.vallavio.LOG.SessionIdHelper.read(in);
	    this.closeSession(session_id);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBAdmError ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBAdmErrorHelper.write(out, ex);
	    }
	    break;
	}

	case 34: // LOG/GLDBServer/shutdown
	{
	    try
	    {
	    // kill_servers is the only argument, and the reply is created only after shutdown returns.
	    boolean kill_servers = in.read_boolean();
	    this.shutdown(kill_servers);
	    out = handler.createReply();
	    }
	    catch(com.vallavio.LOG.GLDBAdmError ex)
	    {
		out = handler.createExceptionReply();
		com.vallavio.LOG.GLDBAdmErrorHelper.write(out, ex);
	    }
	    break;
	}

	default:
	    // This cannot be reached while the table holds only 0 to 34. It guards the switch if a
	    // table entry is added without a matching case.
	    throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
	}
	// Every case that finishes without throwing sets out to either a normal or an exception reply.
	return out;
    } // _invoke

    private static String[] __ids = {
	"IDL:LOG/GLDBServer:1.0"};

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
    {
	// Returns a copy, so callers cannot change the shared ID array.
	return (String[])__ids.clone();
    }

    public GLDBServer _this()
    {
	// The servant's own object reference is narrowed through GLDBServerHelper to give a typed
	// GLDBServer.
	return GLDBServerHelper.narrow(super._this_object());
    }

    public GLDBServer _this(org.omg.CORBA.ORB orb)
    {
	return GLDBServerHelper.narrow(super._this_object(orb));
    }

} // class GLDBServerPOA
