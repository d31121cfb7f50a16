/*
 * Holds the settings for reaching an IDEAS repository (host, port, transport, login group, user
 * and password) on top of ConnectionData, and keeps the login group and transport in step with the
 * ID map behind the URL. The URI constructor reads "group" and "transport" from that map, and
 * setURL rereads "group". getURL(Object) rebuilds the map from a tree node's ancestry before
 * returning the URL. isComplete gates sourceExists, which probes the host by opening and closing a
 * session.
 */
package com.vallavio.aberdeen.interop.ideas;

import com.vallavio.aberdeen.interop.ConnectionData;
import com.vallavio.aberdeen.interop.ideas.sdk.BaseObject;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasRootNode;
import com.vallavio.aberdeen.interop.ideas.sdk.IdeasTreeNode;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSession;
import com.vallavio.aberdeen.interop.ideas.sdk.providers.IdeasSessionFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class IdeasConnectionData extends ConnectionData {
	private static final long serialVersionUID = 3258129163406816309L;

	private String loginGroup = null;
	private String transportProtocol = "tcp";
	/**
	 * Group used by both constructors when no "group" entry is available; the no-argument
	 * IdeasConnector constructor later replaces it with its own property default.
	 */
	private String defaultLoginGroup = "World";
	
	public IdeasConnectionData() {
		super();
		setLoginGroup(defaultLoginGroup);
	}
	
	public IdeasConnectionData(URI repositoryURL) {
		super(repositoryURL);
		// Both checks are needed because the ID map may be absent; without a "group" entry the
		// default group applies.
		if ((getID() != null) && (getID().get("group") != null)) {
			setLoginGroup(getID().get("group"));
		}
		else {
			setLoginGroup(defaultLoginGroup);
		}
		
		if (getID() != null) {
			final String tprot = getID().get("transport");
			if (tprot != null) {
				setTransport(tprot);
			}
		}
		// An empty password lets isComplete succeed for URLs that carry no password.
		if (getPassword() == null) {
			this.setPassword("");
		}
	}

	public String getLoginGroup() {
		return loginGroup;
	}
	
	public void setLoginGroup(String _loginGroup) {
		loginGroup = _loginGroup;
	}

	public void setTransport(String theTransport) {
		this.transportProtocol = theTransport;
	}
	
	public String getTransport() {
		return this.transportProtocol;
	}

	/**
	 * @see com.vallavio.aberdeen.interop.ConnectionData#getURL(java.lang.Object)
	 */
	@Override
	public String getURL(Object obj) {
		// Any object that is not an IdeasTreeNode, including null, leaves the ID map unchanged,
		// and the current URL is returned as is.
		if ((obj != null) && (obj instanceof IdeasTreeNode)) {
			IdeasTreeNode aNode = (IdeasTreeNode) obj;
			
			// build up an array of the node hierarchy
			Vector types = new Vector();
			Vector keys  = new Vector();
			// The node must descend from an IdeasRootNode, because the walk stops only there;
			// placeholder nodes are stepped over and add no entry.
			while (!(aNode instanceof IdeasRootNode)) {
				if (aNode.isPlaceHolder()) {
					aNode = (IdeasTreeNode) aNode.getParent();
					continue;
				}
				
				BaseObject aData = (BaseObject) aNode.getUserObject();
				String aType = aData.getType();
				String aKey = Long.toString(aData.getKey());
				// Three IDEAS type names are renamed for the URL; every other type name is used
				// unchanged.
				if (aType.equals("organisation")) {
					aType = "operator";
				}
				else if (aType.equals("structure")) {
					aType = "installation";
				}
				else if (aType.equals("wellboreParameterTable")) {
					aType = "survey";
				}
				types.add(aType);
				keys.add(aKey);
				aNode = (IdeasTreeNode) aNode.getParent();
			}
			
			// reverse the order so that we store it top-down rather than bottom-up
			Collections.reverse(types);
			Collections.reverse(keys);
			
			// cycle through the map node types
			Map aMap = new LinkedHashMap();
			for (int i=0;i<types.size();i++) {
				Object aType = types.get(i);
				Object aKey  = keys.get(i);
				aMap.put(aType, aKey);
			}
			// Group and transport are added after the path entries so the URI constructor and
			// setURL can read them back from the same map.
			if (loginGroup != null) {
				aMap.put("group", loginGroup);
			}
			if (this.transportProtocol != null) {
				aMap.put("transport", this.transportProtocol);
			}
			setID(aMap);
		}
		
		return getURL();
	}

	/**
	 * @see com.vallavio.aberdeen.interop.ConnectionData#isComplete()
	 */
	@Override
	public boolean isComplete() {
		// A port of 0 passes this check, while any negative port fails it.
		return ((getHostName() != null) && (getPortNumber() >= 0) && (getTransport() != null) && 
				(getLoginGroup() != null) && (getUserName() != null) && (getPassword() != null)
			   );
	}
	
	
	/**
	 * @see com.vallavio.aberdeen.interop.ConnectionData#sourceExists()
	 */
	@Override
	public boolean sourceExists() {
		boolean doesExist = false;
		if (isComplete()) {
			try {
				// Opens a session without logging in. An unconnected session, or any exception,
				// leaves the result false.
				IdeasSession aSession = IdeasSessionFactory.createSession(getHostName(), Integer.toString(this.getPortNumber()), this.getTransport());
				if (aSession.isConnected()) {
					aSession.disconnect();
					doesExist = true;
				}
			}
			catch (Exception _e) {
				// everything already done above
			}
		}
		return doesExist;
	}

	/**
	 * @see com.vallavio.aberdeen.interop.ConnectionData#setURL(java.lang.String)
	 */
	public void setURL(String theURL) throws URISyntaxException {
		// Only the login group is reread from the new ID map; the transport keeps its current
		// value, and the group is kept when the map has no "group" entry.
		super.setURL(theURL);
		Map aMap = getID();
		if ((aMap != null) && (aMap.containsKey("group"))) {
			loginGroup = getID().get("group");
		}
	}
}
