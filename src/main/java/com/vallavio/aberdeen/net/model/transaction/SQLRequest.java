package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;

import java.util.Iterator;
import java.util.Vector;

/**
 * Batches SQL statements into a request and collects the results
 * the server replies with.
 */
public class SQLRequest extends Request
{

///////////////////////////////////////////////////////////////////////////////
//^DATAMEMBER	DESCRIPTION	TYPE
	private Vector		requests	= null;
	/**
	 * results stays null until the first "S SQL" reply line.
	 */
	private Vector	results	= null;
///////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////////////////
	// Constructor(s)
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 * 
	 * @param transaction	The transaction
	 */
	public SQLRequest(Transaction transaction) {
		super(transaction);
	}

	///////////////////////////////////////////////////////////////////////////////
	// Public
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * Adds a SQL statement to be sent with the request.
	 * 
	 * @param sql	The SQL command line
	 */
	public	void	addSQL(String sql)	{

		// Statements are sent in the order they were added, each in its own block.
		if (requests==null)	requests	= new Vector();

		requests.add(sql);
	}

	/**
	 * @return The query request's results
	 */
	public final Vector getResults() {
		return results;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Protected
	///////////////////////////////////////////////////////////////////////////////
	@Override
	protected void buildRequest(Message message) {
		
		if (requests!= null) {
			
			for (int i=0, n=requests.size(); i<n; i++) {
				String	request	= (String)requests.get(i);
				
				// Each statement is sent as "SQL", the statement, then "End SQL".
				message.appendLine("SQL");
				message.appendLine(request);
				message.appendLine("End SQL");
			}
		}
	}
	
	@Override
	protected void processReply(Message reply) throws Exception {
		
		// "S SQL <sql>" starts a new Result. "S COL" and "S DAT" attach to the latest Result, so
		// they must come after an "S SQL" line. The 6-character prefix is stripped from each.
		for (Iterator	iter	= reply.listIterator(); iter.hasNext();)	{
			String	line	= (String) iter.next();
			Result	response;
			
			if (line.startsWith("S DAT ")) {
				((Result)results.get(results.size()-1)).addData(line.substring(6));
			} else if (line.startsWith("S SQL ")) {
				response = new Result(line.substring(6));
				if (results == null) {
					results	= new Vector();
				}
				results.add(response);
			} else if (line.startsWith("S COL ")) {
				((Result)results.get(results.size()-1)).setColumns(line.substring(6));
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Inner Classes
	///////////////////////////////////////////////////////////////////////////////
	public class	Result {
		
		///////////////////////////////////////////////////////////////////////////////
		//^DATAMEMBER	DESCRIPTION	TYPE
		private String		sql		= null;
		private String		columns	= null;
		private Vector	data	= null;
		///////////////////////////////////////////////////////////////////////////////
  
		private Result(String sql) {
			this.setSQL(sql);
		}
		
		///////////////////////////////////////////////////////////////////////////////
		// Public
		///////////////////////////////////////////////////////////////////////////////

		/**
		 * @return The data lines returned for the SQL request
		 */
		public final Vector getData() {
			return data;
		}
		
		private final void	addData(String newData)	{
  
			// data stays null until the first data line arrives.
			if (data==null) {
				data	= new Vector();
			}
			data.add(newData);

		}
  
		/**
		 * @return The SQL request
		 */
		public final String getSQL() {
			return sql;
		}
		
		private final void	setSQL(String sql)	{
			this.sql	= sql;
		}		
  
		/**
		 * @return The columns that select resulted
		 */
		public final String getColumns() {
			return columns;
		}
		
		private void setColumns(String columns) {
			this.columns = columns;
		}
		
	}

}
