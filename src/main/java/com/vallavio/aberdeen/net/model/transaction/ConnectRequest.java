package com.vallavio.aberdeen.net.model.transaction;

import com.vallavio.aberdeen.net.dbmessage.Message;

import java.util.Iterator;

/**
 * Builds "Connect" lines for login, groups, users and super-user queries. requestType is a
 * bitmask, so the kinds combine and each can be added only once.
 */
public class ConnectRequest extends Request {
    static final public int CONNECT_TYPE_NONE   = 0;
    static final public int CONNECT_TYPE_USERS  = 1;
    static final public int CONNECT_TYPE_GROUPS = 2;
    static final public int CONNECT_TYPE_LOGIN  = 4;
    static final public int CONNECT_TYPE_SU     = 8;

    private int requestType = CONNECT_TYPE_NONE;

    // The following are quantities requested by the user
    private ConnectionInfo loginRequest = null;
    private String usersRequest = null;
    private String groupsRequest = null;
    /**
     * -1 means no level was given; buildRequest then sends no LVL field.
     */
    private int suRequest = -1;

    // The following are replies from the server
    private String loginSession = null;
    private String loginSID = null;
    private String[] usersReply = null;
    private String[] groupsReply = null;
    /**
     * Stays -1 unless a "C LVL=" reply line arrives.
     */
    private int suReply = -1;

    public ConnectRequest(Transaction parent) {
        super(parent);
    }

    /**********************************************************************
    ** Public Request Methods 
    **********************************************************************/
    
    /* public void addConnect(ConnectionInfo)
    **
    ** Function to try to Connect to the server.  The server will return the login credentials
    ** that result from this connection attempt.
    */
    public void addConnect(ConnectionInfo ci) {
        if (ci == null) throw (new NullPointerException("ConnectionInfo is null"));
        // Only one login per request; a second call throws.
        if (loginRequest != null) throw (new IllegalArgumentException("Login Request already made"));
        loginRequest = ci;
        requestType |= CONNECT_TYPE_LOGIN;
    }

    /* public void addUsersRequest(String)
    **
    ** Function to request that the server sends a list of user strings for
    ** the group specified by the string argument.  If you wish to get the full
    ** list of users, then the string argument should be set to null.
    */
    public void addUsersRequest(String s) {
        if ((requestType & CONNECT_TYPE_USERS) != 0) {
            throw (new IllegalArgumentException("Users request already made"));
        }
        usersRequest = s;
        requestType |= CONNECT_TYPE_USERS;
    }

    /* public void addGroupsRequest(String)
    **
    ** Function to request that a list of group strings for the user
    ** be generated.  If you wish to get the full list of groups,
    ** then the string argument should be set to null
    */
    public void addGroupsRequest(String s) {
        if ((requestType & CONNECT_TYPE_GROUPS) != 0) {
            throw (new IllegalArgumentException("Groups request already made"));
        }
        groupsRequest = s;
        requestType |= CONNECT_TYPE_GROUPS;
    }

    /* public void addSuperUser()
    **
    ** Function to request super level access
    */
    public void addSuperUser() {
        if ((requestType & CONNECT_TYPE_SU) != 0) {
            throw (new IllegalArgumentException("SuperUser request already made"));
        }
        requestType |= CONNECT_TYPE_SU;
        // The no-argument form sends no LVL, leaving the level to the server.
        suRequest = -1;
    }

    /* public void addSuperUser(int level)
    **
    ** Function to request super level access
    */
    public void addSuperUser(int level) {
        if ((requestType & CONNECT_TYPE_SU) != 0) {
            throw (new IllegalArgumentException("SuperUser request already made"));
        }
        // Only levels 0 to 2 are accepted.
        if ((level < 0) || (level > 2)) throw (new IllegalArgumentException("Invalid level provided"));

        requestType |= CONNECT_TYPE_SU;
        suRequest = level;
    }

    /**************************************************************************
    ** Protected Request Methods
    **************************************************************************/
    protected void buildRequest (Message transMessage) {
        StringBuffer sb;

        /*
        ** Send in the Connection statement
        */
        if ((requestType & CONNECT_TYPE_LOGIN) != 0) {
            sb = new StringBuffer(200);
            // For example, user a, group b, level 1 and an empty password give: Connect REQ=Login;
            // USR="a"; GRP="b"; LVL=1;
            sb.append("Connect REQ=Login; USR=\"");
            sb.append(loginRequest.getUser());
            sb.append("\"; GRP=\"");
            sb.append(loginRequest.getGroup());
            sb.append("\"; LVL=");
            sb.append(loginRequest.getUlevel());
            sb.append(';');
    
            String pwd = loginRequest.getPassword();
            // PWD is sent only when non-empty. getPassword, getAppMsg and getAppKey must not
            // return null, since their length is read.
            if (pwd.length() > 0) {
                sb.append(" PWD=\"");
                sb.append(pwd);
                sb.append("\";");
            }

            String msg = loginRequest.getAppMsg();
            if ((transMessage != null) && (msg.length() > 0)) {
                sb.append(" MSG=\"");
                sb.append(msg);
                sb.append("\";");
            }

            String app = loginRequest.getAppKey();
            if ((transMessage != null) && (app.length() > 0)) {
                sb.append(" APP=");
                sb.append(app);
                sb.append(';');
            }

            transMessage.appendLine(sb.toString());
        }

        /*
        ** Send in the Groups query
        */
        if ((requestType & CONNECT_TYPE_GROUPS) != 0) {
            String inbound = "Connect REQ=Groups;";
            if (groupsRequest != null) {
                // Unlike the login line, the name is sent without quotes.
                inbound += " USR=" + groupsRequest + ";";
            }
            transMessage.appendLine(inbound);
        }

        /*
        ** Send in the Users query
        */
        if ((requestType & CONNECT_TYPE_USERS) != 0) {
            String inbound = "Connect REQ=Users;";
            if (usersRequest != null) {
                inbound += " GRP=" + usersRequest + ";";
            }
            transMessage.appendLine(inbound);
        }

        /*
        ** Send in the SuperUser query
        */
        if ((requestType & CONNECT_TYPE_SU) != 0) {
            String inbound = "Connect REQ=Super;";
            if (suRequest != -1) {
                inbound += " LVL=" + suRequest + ";";
            }
            transMessage.appendLine(inbound);
        }
    }

    /* protected void processReply(Message)
    **
    ** Function to process the reply from a Connect Request
    */
    protected void processReply(Message transMessage) throws Exception {
        String line;
        Iterator it = transMessage.listIterator();

        while (it.hasNext()) {
            line = (String)it.next();
            // A login reply carries both SES and SID on the same line.
            if (line.startsWith("C SES=")) {  // on a login request
                loginSession = Transaction.getKeywordFromString(line, "SES");
                loginSID = Transaction.getKeywordFromString(line, "SID");
            }
            else if (line.startsWith("C GRP=")) {
                // 6 is the length of "C GRP=".
                line = line.substring(6);
                // Splits on commas and semicolons, and String.split drops trailing empty entries.
                // For example, "\"a\",b;" gives "\"a\"" and "b", then "a" and "b" after quote
                // stripping.
                groupsReply = line.split("[,;]");
                // Strip quotes off if present
                if (groupsReply != null) {
                    for (int ii=0; ii < groupsReply.length; ii++) {
                        String grp = groupsReply[ii];
                        int len = grp.length();
                        // len > 1 leaves a lone quote character unchanged.
                        if ((len > 1) && (grp.charAt(0) == '"') && (grp.charAt(len-1) == '"')) {
                            groupsReply[ii] = grp.substring(1, len-1);
                        }
                    }
                }
            }

            else if (line.startsWith("C USR=")) {
                line = line.substring(6);
                usersReply = line.split("[,;]");
                // Strip quotes off if present
                if (usersReply != null) {
                    for (int ii=0; ii < usersReply.length; ii++) {
                        String usr = usersReply[ii];
                        int len = usr.length();
                        if ((len > 1) && (usr.charAt(0) == '"') && (usr.charAt(len-1) == '"')) {
                            usersReply[ii] = usr.substring(1, len-1);
                        }
                    }
                }
            }

            else if (line.startsWith("C LVL=")) {
                String lvl = Transaction.getKeywordFromString(line, "LVL");
                // A non-numeric LVL throws NumberFormatException out of processReply.
                if (lvl != null)
                    suReply = Integer.parseInt(lvl);
            }
            
            else if (line.startsWith("F ")) {
            }
        }
    }

    /**************************************************************************
    ** Methods for Return Data Access
    **************************************************************************/

    /* public final String[] getGroupsReply()
    **
    ** When a connection call happens, one of the pieces of info returned (if
    ** asked for) is the groups that are associated with the user.  This
    ** function returns that list.
    */
    final public String[] getGroupsReply() {
        return groupsReply;
    }

    /* public String getLoginSession()
    **
    ** When a connection and login is done, this is the session name.
    */
    public String getLoginSession() {
        return loginSession;
    }

    /* public String getLoginSID()
    **
    ** When a connection and login is done, this is the session ID.
    */
    public String getLoginSID() {
        return loginSID;
    }

    /* public int getSuReply()
    **
    ** When a connection request is done for a super-user request, this tells
    ** the level returned by the request.
    */
    public int getSuReply() {
        return suReply;
    }

    /* public String[] getUsersReply()
    **
    ** When a connection request is done for group membership, this is returned.
    */
    public String[] getUsersReply() {
        return usersReply;
    }

}
