package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.interop.ideas.sdk.IdeasException;
import com.vallavio.aberdeen.net.ServerConnection;
import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.dbmessage.ServerIOException;
import com.vallavio.aberdeen.net.dbmessage.ThreadListener;
import com.vallavio.aberdeen.net.model.BaseObjectClass;
import com.vallavio.aberdeen.net.model.BaseObjectException;
import com.vallavio.aberdeen.net.model.BaseObjectModel;
import com.vallavio.aberdeen.net.model.Key;
import com.vallavio.aberdeen.net.model.baseObject;

import java.util.Iterator;

/**
 * <code>Transaction</code> class is used to send connect
 * and update messages.
 */
public class Transaction implements ThreadListener {
	/**
	 * These are indexes into requests. sendTransaction builds the message in index order, so the
	 * order on the wire follows these values and not the order the getters were called.
	 * REQUEST_TYPE_NUM sizes the array and must stay one past the last index.
	 */
	private static final int REQUEST_TYPE_DUMP       = 0;
	private static final int REQUEST_TYPE_LOCK       = 1;
	private static final int REQUEST_TYPE_MENU       = 2;
	private static final int REQUEST_TYPE_QUERY      = 3;
	private static final int REQUEST_TYPE_UPDATE     = 4;
	private static final int REQUEST_TYPE_COOKEDKEY  = 5;
	private static final int REQUEST_TYPE_CONNECT    = 6;
	private static final int REQUEST_TYPE_SITE       = 7;
	private static final int REQUEST_TYPE_SQL        = 8;
	private static final int REQUEST_TYPE_NUM        = REQUEST_TYPE_SQL+1;
	
	/**
	 * The model this request is about
	 */
	protected BaseObjectModel model;
	
	/**
	 * The ServerConnection being used to communicate with the server
	 */
	protected ServerConnection conn;
	
	/**
	 * Request objects that are used to gather the different
	 * byte that go into the complete server request. They
	 * are grouped by similar activities. Each request that
	 * is used is also responsible for processing its own
	 * replies.
	 */
	private Request[] requests = new Request[REQUEST_TYPE_NUM];

	private Exception msgError = null;
	private boolean debug = false;
	
	public Transaction(BaseObjectModel model)
	{
		this.model = model;
		conn = model.getServerConnection();
		debug = Boolean.getBoolean ("com.vallavio.aberdeen.net.model.debug");
	}
	
	public Transaction(ServerConnection conn)
	{
		this.conn = conn;
		this.model = conn.getModel();
		debug = Boolean.getBoolean ("com.vallavio.aberdeen.net.model.debug");
	}
	
	/**
	 * Gets the DumpRequest object so you can send a dump request
	 */
	public DumpRequest getDumpRequest() {
		if (requests[REQUEST_TYPE_DUMP] == null)
			requests[REQUEST_TYPE_DUMP] = new DumpRequest(this);
		// A dump always brings a lock request, which is written right after the dump because of
		// its index.
		getLockRequest(); // get a lockrequest too
		return (DumpRequest)requests[REQUEST_TYPE_DUMP];
	}
	
	/**
	 * Gets the LockRequest object so you can send a lock request
	 */
	public LockRequest getLockRequest() {
		if (requests[REQUEST_TYPE_LOCK] == null)
			requests[REQUEST_TYPE_LOCK] = new LockRequest(this);
		return (LockRequest)requests[REQUEST_TYPE_LOCK];
	}
	
	/**
	 * Gets the MenuRequest object so you can send a menu request
	 */
	public MenuRequest getMenuRequest() {
		if (requests[REQUEST_TYPE_MENU] == null)
			requests[REQUEST_TYPE_MENU] = new MenuRequest(this);
		return (MenuRequest)requests[REQUEST_TYPE_MENU];
	}
	
	/**
	 * Gets the ConnectRequest object so you can open a connect request
	 */
	public ConnectRequest getConnectRequest() {
		if (requests[REQUEST_TYPE_CONNECT] == null)
			requests[REQUEST_TYPE_CONNECT] = new ConnectRequest(this);
		return (ConnectRequest)requests[REQUEST_TYPE_CONNECT];
	}
	
	/**
	 * Gets the SiteRequest object so you can make a Site request
	 */
	public SiteRequest getSiteRequest() {
		if (requests[REQUEST_TYPE_SITE] == null)
			requests[REQUEST_TYPE_SITE] = new SiteRequest(this);
		return (SiteRequest)requests[REQUEST_TYPE_SITE];
	}
	
	/**
	 * Gets the QueryRequest object so you can send a query query
	 */
	public QueryRequest getQueryRequest() {
		if (requests[REQUEST_TYPE_QUERY] == null)
			requests[REQUEST_TYPE_QUERY] = new QueryRequest(this);
		return (QueryRequest)requests[REQUEST_TYPE_QUERY];
	}
	
	/**
	 * Gets the UpdateRequest object so you can send a update query
	 */
	public UpdateRequest getUpdateRequest() {
		if (requests[REQUEST_TYPE_UPDATE] == null)
			requests[REQUEST_TYPE_UPDATE] = new UpdateRequest(this);
		return (UpdateRequest)requests[REQUEST_TYPE_UPDATE];
	}
	
	/**
	 * Gets the CookedKeyRequest object so you can send a Cooked Key query
	 */
	public CookedKeyRequest getCookedKeyRequest() {
		if (requests[REQUEST_TYPE_COOKEDKEY] == null)
			requests[REQUEST_TYPE_COOKEDKEY] = new CookedKeyRequest(this);
		return (CookedKeyRequest)requests[REQUEST_TYPE_COOKEDKEY];
	}
	
	public SQLRequest getSQLRequest() {
		if (requests[REQUEST_TYPE_SQL] == null)
			requests[REQUEST_TYPE_SQL] = new SQLRequest (this);
		return (SQLRequest)requests[REQUEST_TYPE_SQL];
	}
	
	/**
	* Send the transaction to the queue
	*/
	public void sendTransaction() throws ServerIOException
	{
		// If this is a user we start and end the transaction
		// If we are a guest forget about the delimiters
		Message msg = conn.createNewMessage();
		// START BLOCK and END BLOCK are written only for an authorised connection. Otherwise the
		// request lines go out bare.
		if (conn.isAuthorised())
			msg.appendLine("START BLOCK");
			
		for (int i=0; i < REQUEST_TYPE_NUM; ++i)
			if (requests[i] != null)
				requests[i].buildRequest(msg);
			
		if (conn.isAuthorised())
			msg.appendLine("END BLOCK");
			
		if (debug) {
			java.util.Iterator it = msg.listIterator();
			while (it.hasNext()) {
				String str = (String)it.next();
				System.out.println (str);
			}
		}
		// The listener is removed even if sendMessage throws. Any error recorded by the callbacks
		// is checked only after this block.
		try {
			conn.addThreadListener(this);
			conn.sendMessage(msg);
		}
		finally {
			conn.removeThreadListener(this);
		}
		
		if (msgError != null) {
			// A ServerIOException is thrown as it is; any other error is wrapped in one.
			if (msgError instanceof ServerIOException)
				throw (ServerIOException)msgError;
			else
				throw new ServerIOException("Error during transaction", msgError);
		}
	}
	
	/**
	* Cancel the transaction: each request is cancelled
	* and the requests are cleared.
	*/
	public void cancelTransaction() throws Exception
	{	
		for (int i=0; i < REQUEST_TYPE_NUM; ++i)
			if (requests[i] != null)
				requests[i].cancel();			
				
		// A fresh array makes the getters create new, empty requests.
		requests = new Request[REQUEST_TYPE_NUM];			
	}
		
	//
	// Methods for the ThreadListener iface
	//
	public void messageRead(Message msg) {
		
		java.util.Iterator it = msg.listIterator();
		while (it.hasNext())
		{
			String line = (String)it.next();
			if (debug)
				System.out.println (line);
			// Only the first error line is kept. For example, "Error 42:No such site" gives code
			// 42 and text "No such site", since "Error " is six characters. A line with no colon
			// or a non-numeric code throws here, and the catch skips that line.
			if (msgError == null && line.startsWith("Error "))
			{
				try {
					int ind = line.indexOf(':');
					String code = line.substring(6,ind);
					String txt = line.substring(ind+1);
					int num = Integer.parseInt(code);
					msgError = new IdeasException(txt, num);
				} catch (Exception ex) {
					// not in the right format
				}
			}
		}
		
		// Every request sees the whole message and picks out its own prefixes. An exception
		// replaces msgError and skips the requests after it.
		try {
			for (int i=0; i < REQUEST_TYPE_NUM; ++i)
				if (requests[i] != null)
					requests[i].processReply(msg);
				
		} catch (Exception ex) {
			msgError = ex;
		}  
	}
	
	public void errorReadingMessage(Message msg, Exception ex)
	{
		msgError = ex;
	}
	
	public void messageSent(Message msg)
	{
	}
	
	public void errorSendingMessage(Message msg, Exception ex)
	{
		msgError = ex;
	}
	
	protected baseObject getObject(long uid) throws ClassNotFoundException, BaseObjectException
	{
		// Never returns null: it throws when the key's class is unknown or when the instance is
		// not loaded.
		BaseObjectClass bClass = model.getBaseObjectClass(Key.getClassID(uid));
		if (bClass == null)
			throw new ClassNotFoundException("Specified key(" + Key.toString(uid) + ") does not have a corresponding BaseObjectClass");
		
		baseObject base = bClass.getInstance(uid);
		if (base == null)
			throw new BaseObjectException("No object with key(" + Key.toString(uid) + ") exists, load it first!");
			
		return base;
	}
	
	protected baseObject[] getObjects(long uids[]) throws ClassNotFoundException, BaseObjectException
	{
		baseObject[] objs = new baseObject[uids.length];
		for (int i=0; i<uids.length; ++i)
			objs[i] = getObject(uids[i]);
		return objs;
	}
	
	/**
	 * The value runs from after "keyword=" to the next ';'. For example, "G GUID=ab; LID=3;" with
	 * keyword LID gives "3". It returns null when the keyword is missing, no ';' follows, or the
	 * value is empty. The first match anywhere counts, so a keyword that ends a longer one also
	 * matches it.
	 */
	protected static String getKeywordFromString (String line, String keyword) {
		int valStart;
		int valEnd;
		String keywordVal = null;
		String fullKeyword = keyword + "=";
		int len = fullKeyword.length();
		
		
		valStart = line.indexOf (fullKeyword);
		valEnd = line.indexOf (';', valStart);
		if (valStart >= 0 && valEnd >= 0 && (valStart + len) < valEnd)
			keywordVal = line.substring (valStart + len, valEnd);
		return keywordVal;
	}
}
