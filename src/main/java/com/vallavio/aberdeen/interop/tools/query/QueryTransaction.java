package com.vallavio.aberdeen.interop.tools.query;

/**
 * This class holds all the data relating to the results of a single
 * query transaction and method call.
 */
public final class QueryTransaction extends QueryBase
{
	private static final long serialVersionUID = 2304571594907413996L;

	/**
	 * Add to store transaction type.
	 */
	// The type values are indexes into TYPE_NAMES.
	public static final int TYPE_ADD_TO_STORE = 0;
	/**
	 * Delete from store transaction type.
	 */
	public static final int TYPE_DELETE_FROM_STORE = 1;
	/**
	 * Get base message transaction type.
	 */
	public static final int TYPE_GET_BASE_MSG = 2;
	/**
	 * Get capabilities transaction type.
	 */
	public static final int TYPE_GET_CAP = 3;
	/**
	 * Get from store transaction type.
	 */
	public static final int TYPE_GET_FROM_STORE = 4;
	/**
	 * Get version transaction type.
	 */
	public static final int TYPE_GET_VERSION = 5;
	/**
	 * Update in store transaction type.
	 */
	public static final int TYPE_UPDATE_IN_STORE = 6;

	/**
	 * Symbolic names for the transaction types.
	 */
	public static final String TYPE_NAMES[] =
	{ "AddToStore", "DeleteFromStore", "GetBaseMsg", "GetCap",
			"GetFromStore", "GetVersion", "UpdateInStore" };

	/** THE type property. */
	public static final String PROPERTY_TYPE = "type";
	/**
	 * Indicates if call was ok. Key name.
	 */
	public static final String PROPERTY_OK = "ok";

	/**
	 * Indicates the presence of object type for store calls. Key name.
	 */
	public static final String PROPERTY_STORE_OBJECT_TYPE = "store.objectType";
	/**
	 * Indicates the presence of UIDs for store calls. Key name.
	 */
	public static final String PROPERTY_STORE_UIDS = "store.uids";
	/**
	 * Indicates the presence of template for store calls. Key name.
	 */
	public static final String PROPERTY_STORE_TEMPLATE = "store.template";
	/**
	 * Indicates if all elements were requested for store calls. Key
	 * name.
	 */
	public static final String PROPERTY_STORE_ALL_ELEMENTS = "store.allElements";

	/**
	 * Indicates GetCap call's context. Key name.
	 */
	public static final String PROPERTY_GETCAP_CONTEXT = "getCap.context";

	/**
	 * Indicates getBaseMsg call's code. Key name.
	 */
	public static final String PROPERTY_GETBASEMSG_CODE = "getBaseMsg.code";

	/**
	 * Indicates (Object[]) parameters for all method calls. Note that
	 * any out parameters are StringHolder instances. Key name.
	 */
	public static final String PROPERTY_CALL_PARAMETERS = "call.parameter";
	/**
	 * Indicates (Exception or any method call return) result for all
	 * method calls. Key name.
	 */
	public static final String PROPERTY_CALL_RESULT = "call.result";
	/**
	 * Indicates (String) message returned to go along with numeric
	 * code.
	 */
	public static final String PROPERTY_CALL_ERROR_MSG = "call.error.msg";

	/**
	 * The session where the transactions are occurring.
	 */
	private QuerySession session = null;

	/**
	 * The type of transaction
	 */
	private int type = TYPE_GET_FROM_STORE;

	/**
	 * Create a transaction for the default type
	 * (GetFromStore).
	 */
	public QueryTransaction()
	{
		// Passes the field's initial value, so the name becomes "GetFromStore()".
		setType(type);
	}
	
	/**
	 * Create a transaction for the given type.
	 * 
	 * @param type
	 *            the type of transaction.
	 */
	public QueryTransaction(int type)
	{
		// A type outside 0..6 throws ArrayIndexOutOfBoundsException at the name lookup, after the
		// field has been assigned.
		setType(type);
	}

	/**
	 * Create a transaction within the given session.
	 * 
	 * @param session
	 *            the session in which the transaction occurs.
	 */
	public QueryTransaction(QuerySession session)
	{
		// Type is set first so the name property exists before the session is attached. This does
		// not add the transaction to the session's list.
		setType(type);
		setSession(session);
	}

	/**
	 * Returns the type of transaction
	 * 
	 * @return the type
	 */
	public final int getType()
	{
		return type;
	}

	/**
	 * Returns the type name of this transaction ({@link #getType()}).
	 */
	public final String getTypeName()
	{
		return TYPE_NAMES[type];
	}

	/**
	 * Sets the type of transaction
	 * 
	 * @param type
	 *            the type to set
	 */
	public final void setType(int type)
	{
		int old = this.type;
		this.type = type;
		// Null during construction, so constructors fire no type event. Equal old and new types
		// fire nothing.
		if (changeSupport != null)
		{
			changeSupport.firePropertyChange(PROPERTY_TYPE, old, type);
		}
		// E.g. TYPE_GET_CAP gives the name "GetCap()", which toString then returns.
		setProperty(PROPERTY_NAME, TYPE_NAMES[type] + "()");
	}

	/**
	 * Returns the session containing this transaction.
	 * 
	 * @return the session
	 */
	public final QuerySession getSession()
	{
		return session;
	}

	/**
	 * Sets the owning query session.
	 * 
	 * @param session
	 *            the session to set
	 */
	public final void setSession(QuerySession session)
	{
		this.session = session;
	}
}
