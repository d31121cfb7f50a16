/*
 * Holds the settings for one repository connection (name, description, host, port, path, user,
 * password and a map of query attributes) and converts between them and a URI. setURI splits an
 * incoming URI into these fields, decoding the user info and query pairs with the shared encoder.
 * getURL rebuilds URI text from the same fields, encoding those parts again; getDisplayURL builds
 * the same shape without user info or attributes. The password is kept only in the form
 * DesCrypt.encryptPassword produces: setPassword encrypts it and getPassword decrypts it on every
 * call. Subclasses supply the context-specific URL, the completeness test and the existence check.
 */
package com.vallavio.aberdeen.interop;

import com.vallavio.aberdeen.util.CharacterEntity;
import com.vallavio.aberdeen.util.DesCrypt;
import com.vallavio.aberdeen.util.UrlValidator;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

 
public abstract class ConnectionData implements Serializable {

    private static final long serialVersionUID = -8549509014895789612L;

    /**
     * One encoder is shared by every instance and subclass. It decodes user info and query text in
     * setURI and encodes them again in getURL and appendMapValues, so both directions must keep
     * using the same one.
     */
    protected static CharacterEntity encoder = CharacterEntity.getEncoder(3);

    private String                   connectionName        = null;
    /**
     * Defaults to an empty string rather than null, so getSummary prints a Description line unless
     * this is set to null.
     */
    private String                   ConnectionDescription = "";

    /**
     * Holds the output of DesCrypt.encryptPassword, or an empty string when the password was set
     * empty; no field keeps the plain password.
     */
    private String                   encryptedPassword     = null;
    private String                   userName              = null;

    private String                   hostName              = null;
    /**
     * -1 stands for no port, which matches what URI.getPort returns when the URI has none. Both
     * URL builders leave the port out unless it is above zero.
     */
    private int                      portNumber            = -1;
    private String                   path                  = null;

    // name/value attributes taken from the query part of the URI
    private Map<String,String>       map                   = null;

    /**
     * Kept apart from the attribute map that getID returns; only setId changes it.
     */
    private Long id = null;
    
    public ConnectionData() {
    }

    /**
     * Parses the URI at once through setURI, so a subclass constructor that calls this already
     * sees the fields filled in.
     */
    public ConnectionData(URI url) {
        setURI(url);
    }

    /**
     * Throws URISyntaxException before any field changes when the text is not a valid URI.
     */
    public void setURL(String url) throws URISyntaxException {
        setURI(new URI(url));
    }

    /**
     * Overwrites host, port and path with the URI's values, even when those are null or -1. User
     * info is split at the first colon: the part before it becomes the user name, and the rest,
     * which may hold more colons, goes through setPassword and is encrypted. Without a colon only
     * the user name is set and the password keeps its old value. The attribute map is replaced
     * only when the URI has a query.
     */
    public void setURI(URI url) {
        setHostName(url.getHost());
        setPortNumber(url.getPort());
        setPath(url.getPath());
        if (url.getUserInfo() != null) {
            String encodedUserInfo = url.getUserInfo();
            int colonOffset = encodedUserInfo.indexOf(':');
            if (colonOffset < 0) {
                setUserName(encoder.decode(encodedUserInfo));
            } else {
                setUserName(encoder.decode(encodedUserInfo.substring(0,
                                                                    colonOffset)));
                setPassword(encoder.decode(encodedUserInfo
                        .substring(colonOffset + 1, encodedUserInfo.length())));
            }
        }
        if (url.getRawQuery() != null) {
            // Works on the decoded query text and takes one name=value pair off the front on each
            // pass. Example: for x=1&y=2 the first pass finds '=' at 1 and '&' at 3, stores x to 1
            // and deletes four characters, which leaves y=2. The second pass finds no '&', so it
            // uses the length 3, stores y to 2 and clears the rest.
            StringBuffer fileSettingText = new StringBuffer(url.getQuery());
            // LinkedHashMap keeps the pairs in query order, so getURL writes them back in that
            // order; a repeated name keeps only its last value.
            Map<String,String> nameValues = new LinkedHashMap<String,String>();
            while (fileSettingText.length() > 0) {
                try {
                    // decode the key name
                    int equalsOffset = fileSettingText.indexOf("=");
                    // When no '=' remains, the buffer is emptied here and the substring call below
                    // then throws. The handler ends the loop, so that trailing text is dropped.
                    if (equalsOffset < 0) {
                        fileSettingText.delete(0, fileSettingText.length());
                    }
                    int ampersandOffset = fileSettingText.indexOf("&");
                    if (ampersandOffset < 0) {
                        ampersandOffset = fileSettingText.length();
                    }
                    nameValues.put(encoder
                                           .decode(fileSettingText.substring(0,
                                                                            equalsOffset)),
                                   encoder.decode(fileSettingText
                                           .substring(equalsOffset + 1,
                                                                      ampersandOffset)));
                    fileSettingText.delete(0, ampersandOffset + 1);
                } catch (StringIndexOutOfBoundsException e) {
                    // Any malformed pair also lands here and throws away the rest of the query,
                    // for example a segment whose '=' comes after the next '&'.
                    fileSettingText.delete(0, fileSettingText.length());
                }
            }
            // Replaces any earlier attribute map, even when the new one came out empty.
            setID(nameValues);
        }
    }

    /**
     * Converting this object to text gives the connection name, which stays null until
     * setConnectionName is called.
     */
    public String toString() {
        return getConnectionName();
    }

    /**
     * Decrypts the stored value on every call with the same fixed key that setPassword uses. A
     * null or empty stored value yields an empty string, never null.
     */
    public String getPassword() {
        String password = getEncryptedPassword();
        if (password == null || password.length() <= 0) {
            password = "";
        } else {
            password = DesCrypt.decryptPassword(password,
                                                "?????@???|?1`s???}5????]");
        }
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPortNumber() {
        return portNumber;
    }

    /**
     * Null and empty both store an empty string, which getPassword turns back into an empty
     * password. The key here must match the one in getPassword, or stored values can no longer be
     * read.
     */
    public void setPassword(String password) {
        if (password == null || password.length() <= 0) {
            password = "";
        } else {
            password = DesCrypt.encryptPassword(password,
                                                "?????@???|?1`s???}5????]");
        }
        setEncryptedPassword(password);
    }

    public void setUserName(String string) {
        userName = string;
    }

    public void setPortNumber(int i) {
        portNumber = i;
    }

    public void setHostName(String string) {
        hostName = string;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up in getURL and
     * getSummary.
     */
    public void setID(Map<String,String> fileSettings) {
        this.map = fileSettings;
    }

    public Map<String,String> getID() {
        return map;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String string) {
        path = string;
    }

    public String getConnectionDescription() {
        return ConnectionDescription;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionDescription(String string) {
        ConnectionDescription = string;
    }

    public void setConnectionName(String string) {
        connectionName = string;
    }

    /**
     * @return Returns the password.
     */
    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    /**
     * @param password The password to set.
     */
    public void setEncryptedPassword(String password) {
        this.encryptedPassword = password;
    }

    /**
     * Builds one labelled line for each field that is set. The port appears only when it is above
     * zero, and the attributes only when the map is non-empty. The password is never included.
     */
    public String getSummary() {
        StringBuffer summary = new StringBuffer();
        if (getConnectionName() != null) {
            summary.append("Name:        " + getConnectionName() + "\n");
        }
        if (getConnectionDescription() != null) {
            summary.append("Description: " + getConnectionDescription() + "\n");
        }
        if (getHostName() != null) {
            summary.append("Hostname:    " + getHostName() + "\n");
        }
        if (getPortNumber() > 0) {
            summary.append("Port:        " + getPortNumber() + "\n");
        }
        if (getUserName() != null) {
            summary.append("Username:    " + getUserName() + "\n");
        }
        if (getID() != null && getID().size() > 0) {
            summary.append("Attributes:" + "\n");
            for (String key : getID().keySet()) {
                summary.append("    " + key + " = " + getID().get(key).toString()
                        + "\n");
            }
        }
        return summary.toString();
    }

    // Get the connection URL as a displayable URL (Password removed)
    public String getDisplayURL() {
        // The scheme comes from RepositoryType for this runtime class. User info and attributes
        // are left out, and a missing path becomes '/'. Example: host h, port 8080 and path /p
        // give the scheme followed by ://h:8080/p.
        StringBuffer buffer = new StringBuffer();
        buffer.append(RepositoryType.UNKNOWN
                .getURIScheme(this.getClass()));
        buffer.append("://");

        if (getHostName() != null) {
            buffer.append(getHostName());
            if (getPortNumber() > 0) {
                buffer.append(":");
                buffer.append(getPortNumber());
            }
        }

        if (getPath() != null) {
            buffer.append(getPath());
        } else {
            buffer.append("/");
        }

        return buffer.toString();
    }

    public String getURL() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(RepositoryType.UNKNOWN
                .getURIScheme(this.getClass()));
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
            if (getPortNumber() > 0) {
                buffer.append(":");
                buffer.append(getPortNumber());
            }
        }
        if (getPath() != null) {
            buffer.append(getPath());
        } else {
            buffer.append("/");
        }
        if (getID() != null) {
            appendMapValues(buffer);
        }
        return buffer.toString();
    }

    /**
     * Writes '?' before the first pair and '&' before each later one, encoding names and values
     * with the shared encoder so that setURI can decode them back. An empty map appends nothing.
     */
    protected void appendMapValues(StringBuffer buffer) {
        if (getID() != null) {
            int index = 0;
            for (Map.Entry<String,String> entry : getID().entrySet()) {
                String name = encoder.encode(entry.getKey());
                String value = encoder.encode(entry.getValue());
                buffer.append( (index > 0 ? "&" : "?") + name + "=" + value);
                index++;
            }
        }
    }

    public abstract String getURL(Object context);

    public abstract boolean isComplete();

    public abstract boolean sourceExists();

    public static URI generateURI(String filename) throws URISyntaxException {
        String separatorChar = System.getProperty("file.separator");
        if (separatorChar != null && separatorChar.equals("\\")) {
            filename = filename.replace('\\', '/');
        }
        String urlText = "file:///" + filename;
        try {
            urlText = UrlValidator
                    .escapeURL(urlText);
        } catch (Exception e) {
            urlText = urlText.replace(" ", "%20");
        }
        return new URI(urlText);
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

}
