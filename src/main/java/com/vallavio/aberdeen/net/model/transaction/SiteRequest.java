package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.model.BaseObjectAttribute;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Request sites from the server
 */
public class SiteRequest extends Request {
	// The members of the Site subsystem
	
	/** SiteRequest collection */
	private Vector requests = new Vector(5, 5);
	
	/** Server information reply */
	private ServerInfo capsReply = null;
	
	/** SiteHistory replies collection */
	private Vector histories = null;
	
	/** SiteInfo replies collection */
	private Vector sites = null;
	
	
	// The objects in this class to represent replies from the server

	/**
	 * Site history reply object
	 */
	final public class SiteHistoryReply {
		/**
		 * History types set by processReply from the first two letters of the RES keyword. UNKNOWN
		 * is kept when those letters match no other type.
		 */
		public final static int HISTORY_TYPE_UNKNOWN      = 0;
		public final static int HISTORY_TYPE_NEW          = 1;
		public final static int HISTORY_TYPE_HOSTID       = 2;
		public final static int HISTORY_TYPE_MOUNT_COUNT  = 3;
		public final static int HISTORY_TYPE_NAME         = 4;
		
		/** The type of history */
		protected int type;
		
		/** The date of the history entry */
		protected Date date;
		
		/** The GUID of the site */
		protected String GUID;
		
		/** The value of the history entry */
		protected String value;
		
		protected SiteHistoryReply (int type, Date date) {
			this.type = type;
			this.date = date;
		}
		
		/**
		 * Get the date of the history entry
		 * @return Date The date of the history entry
		 */
		final public Date getDate() {
			return date;
		}
		
		/**
		 * Get the GUID of the site
		 * @return String The GUID of the site
		 */
		final public String getGUID() {
			return GUID;
		}
		
		/**
		 * Get the type of the history entry
		 * @return int the type of the history entry
		 */
		final public int getType() {
			return type;
		}
		
		/**
		 * Get the value of the history entry
		 * @return String The value of the history entry
		 */
		final public String getValue() {
			return value;
		}
	}
	
	// The objects in this class to represent data destined for the server
	
	/**
	 * Site request object
	 */
	private final class SiteRequestInfo {
		/**
		 * Request kinds queued by the add methods. NONE passes the constructor check, but
		 * buildRequest has no case for it, so it writes nothing.
		 */
		public static final int INFO_TYPE_NONE                   = 0;
		public static final int INFO_TYPE_QUERY_LIST             = 1;
		public static final int INFO_TYPE_QUERY_WITH_LID         = 2;
		public static final int INFO_TYPE_QUERY_WITH_GUID        = 3;
		public static final int INFO_TYPE_QUERY_HISTORY          = 4;
		public static final int INFO_TYPE_ADD_SITE               = 5;
		public static final int INFO_TYPE_ADD_SITE_NEW_LID       = 6;
		public static final int INFO_TYPE_CHANGE_NAME_LID        = 7;
		public static final int INFO_TYPE_CHANGE_NAME_GUID       = 8;
		public static final int INFO_TYPE_CAPABILITIES           = 9;
		/**
		 * One past the last valid type. A new type placed after CAPABILITIES must raise this, or
		 * the constructor will reject it.
		 */
		private static final int INFO_TYPE_MAX = INFO_TYPE_CAPABILITIES+1;
		
		/** SiteRequest type */
		protected int type = INFO_TYPE_NONE;
		
		/** SiteRequest information */
		protected SiteInfo info = null;
		
		/**
		 * Throws IllegalArgumentException for any type below NONE or at or above INFO_TYPE_MAX.
		 */
		protected SiteRequestInfo (int type) {
			if (type < INFO_TYPE_NONE || type >= INFO_TYPE_MAX)
				throw new IllegalArgumentException("Invalid type supplied");
			else
				this.type = type;
		}
		
		protected SiteRequestInfo (int type, SiteInfo info) {
			this (type);
			this.info = info;
		}
		
		/**
		 * Get the site information
		 * @return SiteInfo The requests site information
		 */
		public final SiteInfo getInfo() {
			return info;
		}
		
		/**
		 * Get the site request type
		 * @return int The site request type
		 */
		public final int getType() {
			return type;
		}
	}
	
	
	public SiteRequest (Transaction trans) {
		super (trans);
	}	
		
	/**
	 * Build the Site request to send to the server
	 */
	protected void buildRequest(Message msg) {
		
		// Queued requests are written in the order they were added, one line each.
		int requestsSize = requests.size();
		SiteRequestInfo crnt;
		int reqType;
		StringBuffer req;
		String name;
		
		for (int x=0; x<requestsSize; x++) {
			
			crnt = (SiteRequestInfo)requests.get(x);
			reqType = crnt.getType();
			switch (reqType) {
				case SiteRequestInfo.INFO_TYPE_ADD_SITE:
					// For example, GUID abc, LID 7 and name Main give: Info SITE ACT=Add;
					// GUID=abc; LID=7; NAME="Main"; The NAME part is added only for a non-null
					// name.
					req = new StringBuffer ("Info SITE ACT=Add; GUID=");
					req.append(crnt.getInfo().getGUID());
					req.append("; LID=");
					req.append(crnt.getInfo().getLID());
					req.append(';');
					name = crnt.getInfo().getName();
					if (name != null) {
						req.append(" NAME=\"");
						req.append(name);
						req.append("\";");
					}
					msg.appendLine(req.toString());
					break;
				
				case SiteRequestInfo.INFO_TYPE_ADD_SITE_NEW_LID:
					// The LID is left out here. addSite picks this form only when there is no LID,
					// and it has already rejected a null GUID in that case.
					req = new StringBuffer ("Info SITE ACT=Add; GUID=");
					req.append(crnt.getInfo().getGUID());
					req.append(';');
					name = crnt.getInfo().getName();
					if (name != null) {
						req.append (" NAME=\"");
						req.append (name);
						req.append("\";");
					}
					msg.appendLine(req.toString());
					break;
				
				case SiteRequestInfo.INFO_TYPE_CAPABILITIES:
					// A bare Info line. Its reply is the "V " line that processReply turns into
					// capsReply.
					msg.appendLine ("Info");
					break;
					
				case SiteRequestInfo.INFO_TYPE_CHANGE_NAME_GUID:
					msg.appendLine ("Info SITE ACT=Name; GUID=" + 
						crnt.getInfo().getGUID() + "; NAME=\"" + 
						crnt.getInfo().getName() + "\";");
					break;

				case SiteRequestInfo.INFO_TYPE_CHANGE_NAME_LID:
					msg.appendLine ("Info SITE ACT=Name; LID=" + 
						crnt.getInfo().getLID() + "; NAME=\"" + 
						crnt.getInfo().getName() + "\";");
					break;
				
				case SiteRequestInfo.INFO_TYPE_QUERY_HISTORY:
					msg.appendLine("Info SITE ACT=History;");
					break;
					
				case SiteRequestInfo.INFO_TYPE_QUERY_LIST:
					msg.appendLine("Info SITE ACT=Query; LIST");
					break;
				
				case SiteRequestInfo.INFO_TYPE_QUERY_WITH_GUID:
					msg.appendLine ("Info SITE ACT=Query; GUID=" + 
						crnt.getInfo().getGUID() + ";");
					break;
										
				case SiteRequestInfo.INFO_TYPE_QUERY_WITH_LID:
					msg.appendLine ("Info SITE ACT=Query; LID=" + 
						crnt.getInfo().getLID() + ";");
					break;
			}
		}
	}
		
	/**
	 * An LID of 0 or less means no LID. A null info, or one with neither a GUID nor an LID, is rejected
	 * before anything is queued.
	 */
	public void addSite (SiteInfo newInfo) {
		if (newInfo == null)
			throw new NullPointerException ("SiteInfo must be provided");
		if (newInfo.getGUID() == null && newInfo.getLID() <= 0)
			throw new IllegalArgumentException ("SiteInfo must have a valid GUID or LID");
		if (newInfo.getLID() <= 0) {
			requests.add (new SiteRequestInfo (SiteRequestInfo.INFO_TYPE_ADD_SITE_NEW_LID, newInfo));
		} else
			requests.add (new SiteRequestInfo (SiteRequestInfo.INFO_TYPE_ADD_SITE, newInfo));
	}	
	
	public void addCapabilities() {
		requests.add(new SiteRequestInfo(SiteRequestInfo.INFO_TYPE_CAPABILITIES));
	}
	
	public void addNameChange (String GUID, String newName) {
		if (newName == null)
			throw new NullPointerException ("name must be provided");
		if (GUID == null)
			throw new NullPointerException ("guid must be provided");
		requests.add (new SiteRequestInfo (SiteRequestInfo.INFO_TYPE_CHANGE_NAME_GUID, new SiteInfo (GUID, newName)));
	}
	
	public void addNameChange (long LID, String newName) {
		if (newName == null)
			throw new NullPointerException ("name must be provided");
		requests.add (new SiteRequestInfo (SiteRequestInfo.INFO_TYPE_CHANGE_NAME_LID, new SiteInfo (LID, newName)));
	}
	
	public void addHistory() {
		requests.add (new SiteRequestInfo (SiteRequestInfo.INFO_TYPE_QUERY_HISTORY));
	}
	
	public void addQuery() {
		requests.add (new SiteRequestInfo (SiteRequestInfo.INFO_TYPE_QUERY_LIST));
	}
	
	public void addQuery (long LID) {
		requests.add (new SiteRequestInfo (SiteRequestInfo.INFO_TYPE_QUERY_WITH_LID, new SiteInfo (LID)));
	}
	
	public void addQuery (String GUID) {
		requests.add (new SiteRequestInfo (SiteRequestInfo.INFO_TYPE_QUERY_WITH_GUID, new SiteInfo (GUID)));
	}
	
	/**
	 * Lines are told apart by prefix: "V " is server info, lowercase "g " is site history, and
	 * uppercase "G " is a site. Any other line is ignored. Results build up over calls, and a
	 * later "V " line replaces capsReply.
	 */
	protected void processReply(Message reply) throws Exception {
		
		// Spin thru replies, collecting server info,
		// site histories and sites.

		Iterator treeIt = reply.listIterator();
		String replyLine;
		
		while (treeIt.hasNext())  {
			
			replyLine = (String)treeIt.next();
			if (replyLine.startsWith("V ")) {
				String version;
				String TLD;
				String sit;
				String rpl;
				String lic;
				String dbg;
				String nm;
				String guid;
				
				// getKeywordFromString returns null for a missing or empty value, so each setter
				// below runs only when its value is present.
				version = Transaction.getKeywordFromString (replyLine, "VER");
				TLD = Transaction.getKeywordFromString (replyLine, "TLD");
				sit = Transaction.getKeywordFromString (replyLine, "SIT");
				rpl = Transaction.getKeywordFromString (replyLine, "RPL");
				lic = Transaction.getKeywordFromString (replyLine, "LIC");
				dbg = Transaction.getKeywordFromString (replyLine, "DBG");
				nm = Transaction.getKeywordFromString (replyLine, "NAME");
				guid = Transaction.getKeywordFromString (replyLine, "GUID");
				
				ServerInfo info = new ServerInfo();
				if (version!=null)
					info.setVersion(version); 
				if (TLD!=null)
					info.setTreelibDate (TLD); 
				if (sit != null)
					info.setSiteID (Long.parseLong(sit)); 
				if (rpl != null)
					info.setReplication (rpl.charAt(0)=='Y'?true:false);
				if (lic != null)
					info.setLicensed (lic.charAt(0)=='Y'?true:false);
				if (dbg != null)
					info.setDebug (dbg.charAt(0)=='Y'?true:false);
				if (nm != null)
					info.setName (nm);
				if (guid != null)
					info.setGuid (guid); 
				
				capsReply = info;
			} else if (replyLine.startsWith ("g ")) {
				String dateStr;
				String resStr;
				String guidStr;
				String valStr;
				SiteHistoryReply history;
				Date dateObj;
				int histType = SiteHistoryReply.HISTORY_TYPE_UNKNOWN;
				char char1, char2;
								
				dateStr = Transaction.getKeywordFromString (replyLine, "DATE");
				resStr = Transaction.getKeywordFromString (replyLine, "RES");
				guidStr = Transaction.getKeywordFromString (replyLine, "GUID");
				valStr = Transaction.getKeywordFromString (replyLine, "VAL");
				// DATE and RES must both be present. A null date makes the parse throw, and the
				// exception leaves this method.
				dateObj = BaseObjectAttribute.DATE_FORMAT.parse (dateStr);
				// The history type is told apart by the first two letters of RES
				char1 = resStr.charAt(0);
				// RES must have at least two characters, even when the first one alone decides the
				// type.
				char2 = resStr.charAt(1);
				if (char1 == 'H')
					histType = SiteHistoryReply.HISTORY_TYPE_HOSTID;
				else if (char1 == 'M')
					histType = SiteHistoryReply.HISTORY_TYPE_MOUNT_COUNT;
				else if (char1 == 'N') {
					// "Na" gives NAME and "Ne" gives NEW; any other N-word stays UNKNOWN.
					if (char2 == 'a')
						histType = SiteHistoryReply.HISTORY_TYPE_NAME;
					else if (char2 == 'e')
						histType = SiteHistoryReply.HISTORY_TYPE_NEW;
				}
				
				history = new SiteHistoryReply (histType, dateObj);
				history.GUID = guidStr;
				history.value = valStr;
				
				// Created on the first history line, so getHistories returns null until one
				// arrives.
				if (histories == null)
					histories = new Vector();
				
				histories.add (history);
				
			} else if (replyLine.startsWith ("G ")) {
				String guid;
				String lid;
				String name;
				SiteInfo crntInfo;
				
				guid = Transaction.getKeywordFromString (replyLine, "GUID");
				lid = Transaction.getKeywordFromString (replyLine, "LID");
				name = Transaction.getKeywordFromString (replyLine, "NAME");
				crntInfo = new SiteInfo();
				if (guid != null)
					crntInfo.setGUID (guid);
				if (lid != null)
					crntInfo.setLID (Long.parseLong (lid));
				if (name != null)
					crntInfo.setName (name);
				
				// Created on the first site line, so getSites returns null until one arrives.
				if (sites == null)
					sites = new Vector();
					
				sites.add (crntInfo);
			}
		}
	}
	
	/**
	 * Get the ServerInfo object defining the reply from an Info Server request
	 */
	final public ServerInfo getCapsReply() {
		return capsReply;
	}
	
	/**
	 * Get the SiteHistoryReply objects created from replies from the server
	 */
	public Collection getHistories () {
		return histories;
	}
	
	/**
	 * Get the SiteInfo objects created from replies from the server
	 */
	public Collection getSites() {
		return sites;
	}
}
