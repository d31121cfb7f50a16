/*
 * Holds connection settings for a WITSML source, either a file or a server, and converts them to
 * and from URIs. setURI splits the query at a "pgquery" marker: the part before it is kept as the
 * query string, and the part after it becomes the ID map of names to identifiers. The URI
 * constructor keeps only the query-string half. getVersion and setVersion keep the map's VERSION
 * entry in step with the context field. getURL(Object) rebuilds the map from a tree selection, and
 * getURL writes everything back out, appending the map after a pgquery=start marker.
 */
package com.vallavio.aberdeen.interop.witsml;

import com.vallavio.aberdeen.interop.FileConnectionData;
import com.vallavio.aberdeen.interop.RepositoryType;
import com.vallavio.aberdeen.interop.witsml.context.WITSMLContext;
import com.vallavio.aberdeen.util.CharacterEntity;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * extends {@link com.vallavio.aberdeen.interop.FileConnectionData} with convenience code for managing
 * WITSML objects associated with the information in {@link FileConnectionData}
 *
 */
public class WITSMLConnectionData extends FileConnectionData {

	static final long serialVersionUID = Long.MAX_VALUE;

	/**
	 * When true, built URLs have a leading "http:" rewritten to "https:".
	 */
	private boolean isSSL = false;
	/**
	 * Stored already encoded by setQueryString; excludes everything from "pgquery" onward.
	 */
	private String queryString = null;
	/**
	 * Parsed version; null means none is known, and getVersion may fill it lazily from the ID map.
	 */
	private WITSMLContext context = null;

	public WITSMLConnectionData() {
		super();
	}

	public WITSMLConnectionData(URI uri) {
		super(uri);
		if (uri.getScheme().equals("https")) {
			setSSL(true);
		}
		String query = uri.getQuery();
		int i = query == null ? -1 : query.indexOf("pgquery");
		if (i > -1) {
			String qString = null;
			// Example: the query "a=1&pgquery=start&well=W1" keeps "a=1&", trailing '&' included,
			// as the query string; a query that starts with pgquery keeps none.
			String originalQuery = query.substring(0, i);
			if (originalQuery != null && (originalQuery.length() > 0)) {
				qString = originalQuery;
			}
			setQueryString(qString);
		} else {
			setQueryString(query);
		}
	}

	public void setHostName(String hostName) {
		super.setHostName(hostName);
		// With no file name set, setting a host also calls setFromServer.
		if (filename == null) {
			this.setFromServer();
		}
	}

	public boolean isSSL() {
		return isSSL;
	}

	/**
	 * @return <code>true</code> if passed query string matches the query string that would be used by a NullConnector.
	 */
	public boolean isNullSource() {
		return (getQueryString() != null) && (getQueryString().equals("nullconnector=true"));
	}

	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}

	public String getURL(Object object) {
		// Only a tree node or a collection of tree nodes updates the ID map; anything else just
		// returns the current URL.
		if (object != null && (object instanceof DefaultMutableTreeNode || object instanceof Collection)) {
			Collection col = new Vector();
			if (object instanceof Collection) {
				col = (Collection) object;
			} else if (object instanceof DefaultMutableTreeNode) {
				col = new Vector();
				col.add(object);
			}
			Vector keys = new Vector();
			Vector values = new Vector();
			Iterator itr = col.iterator();
			DefaultMutableTreeNode mutableTreeNode = null;
			while (itr.hasNext()) {
				DefaultMutableTreeNode dmTreeNode = (DefaultMutableTreeNode) itr.next();
				mutableTreeNode = dmTreeNode;
				// Nodes with no user object, or with one that is not a WITSMLDocumentPart, are
				// skipped.
				if (dmTreeNode.getUserObject() == null) {
					continue;
				}
				WITSMLDocumentPart witsmlDP = null;
				try {
					witsmlDP = (WITSMLDocumentPart) dmTreeNode.getUserObject();
				} catch (Exception e) {
					continue;
				}

				keys.add(witsmlDP.getName()); // collect for reversal
				values.add(witsmlDP.getId());
			}
			// Ancestors are taken only from the last node seen, nearest first, up to the root.
			DefaultMutableTreeNode currParent = mutableTreeNode == null ? null : (DefaultMutableTreeNode) mutableTreeNode.getParent();
			while (currParent != null) {
				if (currParent.getUserObject() == null) {
					currParent = (DefaultMutableTreeNode) currParent.getParent();
					continue;
				}
				WITSMLDocumentPart witsmlDP = null;
				try {
					witsmlDP = (WITSMLDocumentPart) currParent.getUserObject();
				} catch (Exception e) {
					currParent = (DefaultMutableTreeNode) currParent.getParent();
					continue;
				}
				keys.add(witsmlDP.getName()); // collect for reversal
				values.add(witsmlDP.getId());
				currParent = (DefaultMutableTreeNode) currParent.getParent();
			}

			// Reversal puts the root first: for a selected log under a wellbore under a well, keys
			// [log, wellbore, well] become [well, wellbore, log].
			Collections.reverse(keys);
			Collections.reverse(values);
			// LinkedHashMap keeps that order; a repeated name keeps its first position but takes
			// the later id.
			Map map = new LinkedHashMap();
			for (int i = 0; i < keys.size(); i++) {
				map.put(keys.get(i), values.get(i));
			}
			// Entries from the previous map that are missing or null in the new one, such as
			// VERSION, are carried over after the new ones.
			if (getID() != null) {
				Map previous = getID();
				Iterator keyItr = previous.keySet().iterator();
				while (keyItr.hasNext()) {
					String key = (String) keyItr.next();
					if (map.get(key) == null) {
						map.put(key, previous.get(key));
					}
				}
			}
			setID(map);
		}

		return getURL();
	}

	public String getURL() {
		if (isFile()) {
			return super.getURL();
		}
		StringBuffer buffer = new StringBuffer();
		// The scheme comes from RepositoryType for this class; a file source returns the
		// superclass URL instead.
		buffer.append(RepositoryType.UNKNOWN.getURIScheme(this.getClass()));
		buffer.append("://");
		if (getUserName() != null && getUserName().length() > 0) {
			buffer.append(encoder.encode(getUserName()));
			if (getPassword() != null && getPassword().length() > 0) {
				buffer.append(":");
				buffer.append(encoder.encode(getPassword()));
			}
			buffer.append("@");
		}
		if (getHostName() != null) {
			buffer.append(getHostName());
			// The port is written only when positive, so the -1 that URI uses for "no port" is
			// omitted.
			if (getPortNumber() > 0) {
				buffer.append(":");
				buffer.append(getPortNumber());
			}
		}
		// Without a path, a single "/" is written.
		if (getPath() != null) {
			buffer.append(getPath());
		} else {
			buffer.append("/");
		}

		if (getQueryString() != null) {
			buffer.append("?");
			buffer.append(getQueryString());
		}

		if (getID() != null) {
			appendMapValues(buffer);
		}
		String returnString = buffer.toString();
		if (isSSL() && returnString.startsWith("http:")) {
			returnString = "https:".concat(returnString.substring(5));
		}
		return returnString;
	}

	@Override
	protected void appendMapValues(StringBuffer buffer) {
		if (getID() != null) {
			Iterator itr = getID().entrySet().iterator();
			int count = 0;
			// The marker opens the query when there is no query string, and is joined with '&'
			// otherwise; for example, no query and ID {well=W1} give "?pgquery=start&well=W1".
			if (getQueryString() == null) {
				buffer.append("?pgquery=start");
			} else {
				buffer.append("&pgquery=start"); // delim from query string
			}
			while (itr.hasNext()) {
				Map.Entry pair = (Map.Entry) itr.next();
				String keyStr = encoder.encode((String) pair.getKey());
				String valueStr = encoder.encode((String) pair.getValue());
				buffer.append("&" + keyStr + "=" + valueStr);
				count++;
			}
		}
	}

	@Override
	public String getDisplayURL() {
		// Unlike getURL, this leaves out the ID map and appends only the query string.
		String urlText = super.getDisplayURL();
		if (isSSL() && urlText.startsWith("http:")) {
			urlText = "https:".concat(urlText.substring(5));
		}
		if (getQueryString() != null) {
			urlText = urlText + "?" + getQueryString();
		}
		return urlText;
	}

	public void setURI(URI uri) {
		String scheme = uri.getScheme();
		if (scheme != null) {
			// A file scheme sets the file name and leaves the SSL flag unchanged; any other
			// non-null scheme sets the flag by whether it is https.
			if (scheme.equals("file")) {
				setFilename(uri.getPath());
			} else if (scheme.equals("https")) {
				setSSL(true);
			} else {
				setSSL(false);
			}
		}
		// Host, port and path are set for every scheme, and setHostName may call setFromServer
		// when no file name is set.
		setHostName(uri.getHost());
		setPortNumber(uri.getPort());
		setPath(uri.getPath());

		if (uri.getUserInfo() != null) {
			String userInfo = uri.getUserInfo();
			// User info is split at the first ':', so a password may itself contain ':'; both
			// halves are decoded.
			int ix = userInfo.indexOf(':');
			if (ix < 0) {
				setUserName(encoder.decode(userInfo));
			} else {
				setUserName(encoder.decode(userInfo.substring(0, ix)));
				setPassword(encoder.decode(userInfo.substring(ix + 1, userInfo.length())));
			}
		}

		if (uri.getQuery() != null) {

			// identifiers and the WITSML version may follow a "pgquery" marker in the URI query string, e.g.
			// pgquery=start&VERSION=...
			String queryString = uri.getRawQuery();
			String pgQueryString = null;
			int pgStart = queryString.indexOf("pgquery");
			if (pgStart > -1) {
				pgQueryString = queryString.substring(pgStart, queryString.length());
				String aberdeenQuery = queryString.substring(0, pgStart);
				String qString = null;
				if (aberdeenQuery != null && aberdeenQuery.length() > 0) {
					qString = aberdeenQuery;
				}
				setQueryString(qString);
			} else {
				setQueryString(uri.getQuery());
			}
			if (pgQueryString != null && (pgQueryString.length() > 0)) {
				// The map keeps the marker pair itself: "pgquery=start&well=W1" yields
				// {pgquery=start, well=W1}.
				Map<String, String> map = extractQueryMap(pgQueryString);
				setID(map);
				// An unrecognised VERSION makes setVersion clear the context and remove VERSION
				// from the map.
				String version = map.get("VERSION");
				if (version != null) {
					setVersion(version);
				}
			}
		}
	}

	/**
	 * Splits '&'-separated key=value pairs into an ordered map, decoding each side; null or empty
	 * input gives null.
	 */
	public static Map<String, String> extractQueryMap(String query) {
		Map<String, String> map = null;
		if (query != null && (query.length() > 0)) {
			StringBuffer buffer = new StringBuffer(query);
			map = new LinkedHashMap<String, String>();
			while (buffer.length() > 0) {
				try {
					// Each pass takes the first '=' and the first '&' in what is left, then
					// deletes through the '&'; for example, "a=1&b=2" gives a→1, leaves "b=2",
					// then gives b→2 with the buffer end as the limit.
					int delim = buffer.indexOf("=");
					// With no '=' left, the buffer is emptied and the following substring throws,
					// which the catch turns into the end of the loop.
					if (delim < 0) {
						buffer.delete(0, buffer.length());
					}
					int limit = buffer.indexOf("&");
					if (limit < 0) {
						limit = buffer.length();
					}
					map.put(encoder.decode(buffer.substring(0, delim)), encoder.decode(buffer.substring(delim + 1, limit)));
					buffer.delete(0, limit + 1); // the +1 plus the zero index of substring avoids the '&'
				} catch (StringIndexOutOfBoundsException e) {
					buffer.delete(0, buffer.length());
				}
			}
		}
		return map;
	}

	public boolean isComplete() {
		// A file source is complete with a non-empty file name; a server source needs both host
		// and path.
		if (isFile()) {
			String filename = getFilename();
			return (filename != null && filename.length() > 0);
		}
		return getHostName() != null && getPath() != null;
	}

	// try to connect to the server
	public boolean sourceExists() {
		if (isComplete() && isServer()) {
			try {
				// Building a SOAP client for the derived URL serves as the reachability test; any
				// exception counts as absent.
				WITSMLSoap.getInstance(WITSMLConnector.getSoapURL(this), null);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return super.sourceExists();
	}

	public String getVersion() {
		// Lazily syncs the context from the ID map's VERSION entry; as a side effect, an unknown
		// version is removed from the map.
		if (context == null && getID() != null) {
			String version = getID().get("VERSION");
			if (version != null) {
				setVersion(version);
			}
		}
		return context != null ? context.getVersionString() : null;
	}

	public WITSMLContext getVersionContext() {
		getVersion(); // ensure latest sync between Map and context
		return context;
	}

	public void setVersion(String version) {
		try {
			// Any lookup failure clears the context instead of propagating.
			setVersion(WITSMLContext.getContext(version));
		} catch (Exception e) {
			setVersion((WITSMLContext) null);
		}
	}

	public void setVersion(WITSMLContext context) {
		this.context = context;
		Map idMap = getID();
		// Creates the ID map if needed so VERSION always has a place; a null context removes the
		// entry.
		if (idMap == null) {
			idMap = new LinkedHashMap<String, String>();
			setID(idMap);
		}
		if (context == null) {
			idMap.remove("VERSION");
		} else {
			idMap.put("VERSION", context.getVersionString());
		}
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		// Stored already encoded with CharacterEntity.getEncoder(0), so getQueryString returns the
		// encoded form.
		CharacterEntity encoder = CharacterEntity.getEncoder(0);
		if (queryString != null) {
			this.queryString = encoder.encode(queryString);
		} else {
			this.queryString = null;
		}
	}
}
