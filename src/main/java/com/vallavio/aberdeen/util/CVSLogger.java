/*
 * Takes CVS commit log text from a socket, from stdin or from a log file, and parses it into a
 * CVSLog that holds the repository path, file lists by change type, the changeset tag and the
 * comment. It records the result in the MySQL tables changesets and csfiles. Each socket
 * connection, and each unknown entry found in a file, gets its own instance running run() on its
 * own thread: it refreshes the date of any existing changeset row, submits the log, sleeps acktime
 * minutes, then mails a change review unless a later commit for the same changeset refreshed the
 * date meanwhile. parse() writes the instance fields editfiles and cvsuser, which parseFileNames
 * and the database methods read, so one instance should parse one log at a time and submit it
 * before parsing the next. main picks one of three modes from its first argument: --parseonly,
 * -f=file or -server.
 */
package com.vallavio.aberdeen.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Runnable so that each instance carries a single log through parse, submit, wait and mail on its
 * own thread; injectFromFile and the server loop build one instance per log for that reason.
 */
public class CVSLogger implements Runnable {

   /**
    * Opened lazily: every database method except checkAllFilesExist first checks
    * connectedToDatabase() and connects when needed.
    */
   private Connection sqlconn = null;

   /**
    * parse() finds the repository path by searching the log for this prefix and keeps what follows
    * it, so the value must match the path as it appears in the log text, including the trailing
    * slash the constructor enforces.
    */
   private String cvsroot   = "/src/aberdeen/cvs/";
   /**
    * The four section headers below are expected in the order Modified, Added, Removed, Log
    * Message; parse() uses their positions to cut out each file list.
    */
   private String modtag    = "Modified Files:";
   private String addtag    = "Added Files:";
   private String remtag    = "Removed Files:";
   private String logtag    = "Log Message:";
   /**
    * Prefix of the line that starts each entry in a log file; parse() strips such a line when it
    * comes first.
    */
   private final static String tstag = "SYSDRILL_TIMESTAMP=";

   /**
    * Defaults for the JDBC URL and login; the Properties constructor overrides them and
    * injectFromFile copies them into its child loggers.
    */
   private String dbhost    = "loghost.example";
   private String dbport    = "3306";
   private String dbuser    = "cvslogger";
   private String dbpass    = "";
   private String db        = "cvslog";

   /**
    * Null when the instance was built from a parsed CVSLog or by main for a file or stdin mode;
    * only readFromInputStream reads it.
    */
   private Socket clientsocket = null;

   /**
    * Overwritten by parse() whenever a log starts with a cvsuser= line, and kept otherwise, so a
    * log without that line inherits the user of the previous parse on this instance; it is written
    * into new changeset rows and used as the usermap key for the mail sender.
    */
   private String cvsuser = "development2";
   /**
    * Values have the form address:display name, and dispatchCRMail splits them at the first colon.
    */
   private LinkedHashMap usermap = new LinkedHashMap();

   /**
    * Maps a change type ("modified", "added", "removed") to a Vector of file names; cleared at the
    * start of every parse and copied into the returned CVSLog.
    */
   private LinkedHashMap editfiles = new LinkedHashMap();

   /**
    * When set, run() skips reading the socket and processes this log directly.
    */
   private CVSLog parsedlog = null;

   /**
    * Path of the log file used for auditing; while null, dispatchCRMail skips the audit step.
    */
   private String auditfile = null;

   /**
    * Wait in minutes between submitting and deciding whether to mail; acknowledged() derives its
    * threshold in seconds from the same value.
    */
   private int acktime = 2;

   public static boolean debug = false;

   //----------------------------------------
   public CVSLogger(Properties p, Socket c) {
   //----------------------------------------
      this.clientsocket = c;
      // Only the listed keys are used; others, such as command flags that main stores as keys, are
      // ignored here. Surrounding double quotes are stripped from every value except auditfile,
      // which is taken as given.
      Enumeration e = p.keys();
      while (e.hasMoreElements()) {
         String k = (e.nextElement()).toString();
         if (k.equals("cvsroot")) {
            cvsroot = p.getProperty(k).replaceAll("\"","");
            // Appending a slash means that, after parse() cuts the text at the end of cvsroot, it
            // starts right at the relative path, e.g. "/repo" becomes "/repo/" and
            // ".../repo/proj/web" yields "proj/web".
            if (cvsroot.charAt(cvsroot.length() -1) != '/') cvsroot += "/";
         }
         else if (k.equals("dbhost")) dbhost = p.getProperty(k).replaceAll("\"","");
         else if (k.equals("dbport")) dbport = p.getProperty(k).replaceAll("\"","");
         else if (k.equals("dbuser")) dbuser = p.getProperty(k).replaceAll("\"","");
         else if (k.equals("dbpass")) dbpass = p.getProperty(k).replaceAll("\"","");
         else if (k.equals("db"))     db     = p.getProperty(k).replaceAll("\"","");
         else if (k.equals("auditfile")) auditfile = p.getProperty("auditfile");
      }
     // postinit also sets the JVM-wide default time zone, which affects the Date header written by
     // dispatchCRMail and every other date formatting in the process.
     postinit();
   }

   //-----------------------------------------
   public CVSLogger(CVSLog parsedlog) {
   //-----------------------------------------
      this.parsedlog = parsedlog;
      // Used by injectFromFile, which then copies the database settings, cvsroot, auditfile and
      // cvsuser onto the new instance field by field.
      postinit();
   }

   //------------------------------
   private void postinit() {
   //------------------------------
      TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
      // Key is the CVS user name that parse() stores in cvsuser; a user not listed here mails as
      // the default sender in dispatchCRMail.
      usermap.put("usera","usera@mail.example:User A");
      usermap.put("userb","userb@mail.example:User B");
      usermap.put("userc","userc@mail.example:User C");
      usermap.put("userd","userd@mail.example:User D");
      usermap.put("usere","usere@mail.example:User E");
      // Two keys share one value, so both user names send mail with the same address and display
      // name.
      usermap.put("usere2","usere@mail.example:User E");
      usermap.put("userf","userf@mail.example:User F");
      usermap.put("userg","userg@mail.example:User G");
   }

   //-----------------------------------
   public String readFromInputStream() {
   //-----------------------------------
      StringBuffer out = new StringBuffer();
      // Reads until end of stream, so the client must close or shut down its output before a reply
      // can be processed; each byte becomes one char, so multi-byte text is not decoded. On any
      // I/O error, whatever was read so far is returned.
      try{
         BufferedInputStream bi = new BufferedInputStream(this.clientsocket.getInputStream());
         int ic = -1;
         while ( (ic = bi.read()) >= 0) out.append((char)ic);
      }
      catch (Exception e) {
      }
      return out.toString();
   }

   //---------------------------
   public String readFromStdin() {
   //---------------------------
      StringBuffer out = new StringBuffer();
      // Same byte-per-char read as readFromInputStream, but from System.in until end of input;
      // used by --parseonly.
      try{
         BufferedInputStream bi = new BufferedInputStream(System.in);
         int ic = -1;
         while ( (ic = bi.read()) >= 0) out.append((char)ic);
      }
      catch (Exception e) {}
      return out.toString();
   }


   //--------------------------------------------------------------
   public Collection getChangesetsFromFile(String changeset) throws Exception {
   //--------------------------------------------------------------
      File f = new File(auditfile == null ? "" : auditfile);
      // A null auditfile is mapped to an empty path, which never exists, so this throws rather
      // than reading.
      if (!f.exists()) {
         throw new Exception("Cannot find audit log file: "+auditfile);
      }

      // Collects one parsed CVSLog for each audit log entry that contains a line starting with the
      // given changeset text.
      Collection c = new Vector();
      BufferedReader in = new BufferedReader(new FileReader(f));
      String line;
      StringBuffer item = new StringBuffer();
      boolean inmark = false;
      String tstamp = null;
      // Entries are separated by timestamp lines. The reader is marked just after each one, so
      // that once the changeset line is seen, the entry can be re-read from its start.
      while((line = in.readLine()) != null) {
       	if (line.startsWith(tstag)) {
            // reset() succeeds only while at most 4096 characters have been read since this mark,
            // which bounds how far into an entry the changeset line may appear.
            in.mark(4096);
            inmark = false;
            // A non-empty buffer at a timestamp line means an entry was collected since the
            // previous boundary; it is parsed with the stored timestamp in front, and a parse
            // failure drops only that entry.
            if (item.length() > 0) {
               try {
                  item.insert(0,tstamp);
                  c.add(parse(item.toString()));
               }
               catch (Exception e) {}
               finally {
                  item.setLength(0);
               }
            }
            else {
               // Remembered so it can be put back in front of the collected text, where parse()
               // expects the tstag prefix.
               tstamp = line;
            }
         }
         else if (line.startsWith(changeset) && !inmark) {
            in.reset();
            inmark = true;
         }
         else if (inmark){
          	// Lines are collected only after the rewind, so the buffer holds the whole entry body
          	// from just after its timestamp line.
          	item.append(line+"\n");
         }
      }
      // Returns an empty collection when no entry matches.
      return c;

   }

   //---------------------------
   public CVSLog parse(String s) throws Exception {
   //---------------------------
      String username = null;
      String timestamp = null;
      // editfiles is shared instance state; clearing it keeps file lists from a previous parse out
      // of this result.
      editfiles.clear();
      // An optional leading timestamp line is removed so that a following cvsuser= line is found
      // at the start of the text.
      if (s.startsWith(tstag)) {
         timestamp = s.substring(tstag.length(),s.indexOf("\n"));
         s = s.substring(s.indexOf("\n")+1);
      }
      // The user line is recognised only directly at the start, after any timestamp line.
      if (s.startsWith("cvsuser=")) {
         username = s.substring(s.indexOf("=")+1,s.indexOf("\n"));
         cvsuser = username;
      }
      int i = -1;
      // Everything before the repository prefix is discarded; without it the log is rejected.
      i = s.indexOf(cvsroot);
      if (i < 0)
         throw new Exception("Cannot determine CVSROOT in checkin log");
      else {
         s = s.substring(i+cvsroot.length());
         // path is the rest of the prefix line, e.g. "proj/web" from a line ending in cvsroot +
         // "proj/web".
         String path = s.substring(0,s.indexOf("\n")).trim();
         // The section counts only if its header comes before Log Message, so header words quoted
         // inside the commit message are not read as a file list.
         if (s.indexOf(modtag) >= 0 && s.indexOf(modtag) < s.indexOf(logtag)) {
            String tmods = s.substring(s.indexOf(modtag)+modtag.length());
            // The modified list ends at the earliest of Log Message, Added or Removed within
            // tmods, e.g. with Added at 40 and Log Message at 90, lastidx becomes 40.
            int lastidx = tmods.indexOf(logtag);
            int oaddidx = tmods.indexOf(addtag) ;
            int oremidx = tmods.indexOf(remtag);
            if (oaddidx > 0 && oaddidx < lastidx) lastidx = oaddidx;
            if (oremidx > 0 && oremidx < lastidx) lastidx = oremidx;
            // parseFileNames returns the text from the end of the list onward, so s now starts at
            // the next section header.
            s = parseFileNames("modified",tmods,lastidx);
         }
         // Same order check as for the modified section; the list ends at Removed or Log Message,
         // whichever comes first.
         if (s.indexOf(addtag) >= 0 && s.indexOf(addtag) < s.indexOf(logtag)) {
            String tmods = s.substring(s.indexOf(addtag)+addtag.length());
            int lastidx = tmods.indexOf(logtag);
            int oremidx = tmods.indexOf(remtag);
            if (oremidx > 0 && oremidx < lastidx) lastidx = oremidx;
            s = parseFileNames("added",tmods,lastidx);
         }
         // The removed list has no order check and always runs up to Log Message.
         if (s.indexOf(remtag) >= 0) {
            String rmods = s.substring(s.indexOf(remtag)+remtag.length());
            s = parseFileNames("removed",rmods,rmods.indexOf(logtag));
         }
         i = s.indexOf(logtag);
         if (i < 0)
            throw new Exception("Cannot determine changeset tag from checkin log");
         // After this, s holds the commit message with surrounding whitespace removed.
         s = s.substring(i + logtag.length()).trim();
         i = s.indexOf("\n");
         // The changeset tag is the whole first line of the message, e.g. "CS-42 fix\nmore text"
         // gives changeset "CS-42 fix" and comment "more text".
         String changeset = i < 0 ? s.trim() : s.substring(0, i).trim();
         String comments = null;
         // i+1 never exceeds s.length(), so comments is always set: it is empty for a one-line
         // message.
         if (i+1 <= s.length()) {
            comments = (i < 0) ? "" : s.substring(i+1);
            comments = comments.trim();
         }
         // A copy of editfiles is passed, so clearing the map in the next parse() cannot empty
         // this result; each Vector inside was created by this parse.
         return (new CVSLog(path,new LinkedHashMap(editfiles),changeset,comments));
      }


   }

   //---------------------------------------------------------------------
   private String parseFileNames(String type,String s,int endIndex) {
   //---------------------------------------------------------------------
      String a = s.substring(0,endIndex).trim();
      a = a.replaceAll("\t"," ");
      // Each line is handled on its own.
      StringTokenizer st = new StringTokenizer(a,"\n");
      Vector v = new Vector();
      // A fresh Vector is registered before any name is added, so a section with no names still
      // shows up as an empty list.
      editfiles.put(type,v);
      String tag = null;
      while (st.hasMoreTokens()) {
         String s1 = st.nextToken().trim();
         // A "Tag:" line applies only to the names on the next line, since tag is reset after each
         // line; a Tag line that is the last line is treated as names.
         if (s1.startsWith("Tag:") && st.hasMoreTokens()) {
            tag = s1;
            continue;
         }
         // Names are split at the first space after a dot, so names with a dot may contain spaces
         // before it: "my file.txt b.c" yields "my file.txt" and "b.c". With tag "Tag: BR1" each
         // becomes e.g. "b.c (Tag: BR1)".
         while(s1.indexOf(".") >= 0) {
            int spidx = s1.indexOf(" ",s1.indexOf("."));
            if (spidx < 0) spidx = s1.length();
            String t2 = s1.substring(0,spidx).trim();
            if (t2.length() == 0) continue;

            if (tag != null) t2 += " (" + tag + ")";
            v.add(t2);
            s1 = s1.substring(spidx).trim();
         }
         // Text left with no dot, such as "Makefile", is kept as one more entry, carrying the tag
         // if there is one.
         if (s1.trim().length() > 0) {
            if (tag != null) s1 += " (" + tag + ")";
            v.add(s1.trim());
         }
         tag = null;
      }//end while (st.hasMoreTokens())
      // Returns the unparsed remainder starting at endIndex, which parse() keeps scanning.
      return s.substring(endIndex);
   }

   //------------------------------
   public void connectToDatabase() throws Exception {
   //------------------------------
      StringBuffer uri = new StringBuffer();
      uri.append("jdbc:mysql://");
      uri.append(this.dbhost);
      uri.append(":");
      uri.append(String.valueOf(this.dbport));
      uri.append("/"+this.db);
      // Null credentials become empty strings before they are passed to DriverManager.
      this.dbuser = this.dbuser == null ? "" : this.dbuser;
      this.dbpass = this.dbpass == null ? "" : this.dbpass;
      sqlconn = DriverManager.getConnection( uri.toString(), dbuser, dbpass);
   }

   //----------------------------------
   public void disconnectFromDatabase() throws Exception {
   //----------------------------------
      if (sqlconn != null && !sqlconn.isClosed()) {
         // Throws when there is no open connection, so callers check connectedToDatabase() first
         // if that should not be an error.
         sqlconn.close();
      }
      else throw new Exception("Database is not connected.");
   }

   //--------------------------------
   public boolean connectedToDatabase() {
   //--------------------------------
      boolean a = false;
      try{
         // A missing connection counts as not connected; an exception from isClosed() is printed
         // and also reported as not connected.
         a = (sqlconn == null) ? false : !sqlconn.isClosed();
      }
      catch (Exception ex){
         ex.printStackTrace();
      }
      return a;
   }

   //------------------------------------------------------------
   public void acknowledgeChangesets(CVSLog l) throws Exception {
   //------------------------------------------------------------
      if (!connectedToDatabase()) connectToDatabase();
      // Sets the date of every row with this changeset to the current time. This is how a newer
      // commit for the same changeset pushes back the mail of an earlier thread still sleeping in
      // run(); a changeset not yet stored matches no rows.
      String sql = "SELECT id FROM changesets WHERE changeset=?";
      PreparedStatement stmt = sqlconn.prepareStatement(sql);
      stmt.setString(1,l.getChangeset());
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
         String id  = String.valueOf(rs.getInt("id"));
         // Dates are stored as whole seconds since the epoch, e.g. 123456 ms becomes 123.
         long millisecs = Calendar.getInstance().getTime().getTime();
         long secs = millisecs/1000;
         String now = String.valueOf(secs);
         String upd = "UPDATE changesets set date="+now+" where id="+id;
         sqlconn.createStatement().execute(upd);
      }
      rs.close();
      stmt.close();
   }

   //-----------------------------------------------------
   public void submitChangeset(CVSLog l) throws Exception {
   //-----------------------------------------------------
      if (!connectedToDatabase()) connectToDatabase();
      // The same query is reused after an insert to read back the id of the new row.
      String sql = "SELECT id,description FROM changesets WHERE changeset=?";
      PreparedStatement stmt = sqlconn.prepareStatement(sql);
      String id = null;
      ResultSet rs = null;
      try {
         stmt.setString(1,l.getChangeset());
         rs = stmt.executeQuery();
      }
      catch (SQLException se) {
         System.out.println("failed sql: "+sql);
         throw se;
      }

      // last() returns false on an empty result, which means the changeset is new; it is inserted
      // with the current time in seconds as its date.
      if (!rs.last()) {
         String s = ("INSERT INTO changesets (changeset,description,user,date)" +
                               " VALUES (?,?,?,"+
                                   String.valueOf(Calendar.getInstance().getTime().getTime()/1000)+")");
         PreparedStatement newstatement = sqlconn.prepareStatement(s);
         try{
            newstatement.setString(1,l.getChangeset());
            newstatement.setString(2,l.getComment());
            newstatement.setString(3,cvsuser);
            newstatement.execute();
         }
         catch (SQLException se) {
            System.out.println("failed sql: "+s);
            throw se;
         }
         // Re-queries the new row, because the INSERT does not return its id.
         PreparedStatement newstmt = sqlconn.prepareStatement(sql);
         try {
            newstmt.setString(1,l.getChangeset());
            rs = newstmt.executeQuery();
         }
         catch (SQLException se) {
            System.out.println("failing sql: "+sql);
            throw se;
         }
         // Positions the cursor on the inserted row so the id can be read below.
         rs.last();
      }
      else if (l.getComment() != null && l.getComment().length() > 0) {
         //---------------------------------------------------------------
         // in the case where the changeset already exists in the datastore,
         //   but we've received a comment string as part of the cvslog,
         // just staple it on to any description information already there
         // without duplicating the comment.
         //---------------------------------------------------------------
         try{
            // Merge rules: db "A" and incoming "B" become "B\nA"; incoming "AB" containing "A"
            // stays "AB"; incoming "A" already inside db "AB" leaves "AB".
            String inc = l.getComment();
            String dbc = rs.getString("description");
            if (inc.indexOf(dbc) < 0 && dbc.indexOf(inc) < 0) {
               inc += "\n"+dbc;
            }
            else {
               if (inc.indexOf(dbc) < 0) inc = dbc;
            }
            String upd = "UPDATE changesets SET description=? WHERE id="+rs.getInt("id");
            PreparedStatement updstmt = sqlconn.prepareStatement(upd);
            updstmt.setString(1,inc);
            updstmt.execute();
         }
         catch(Exception ex) {
            System.out.println("supplementing notes to changeset '"+l.getChangeset()+"' failed.");
         }
      }
      // rs is on the existing or newly inserted row here, whichever branch ran.
      id = rs.getString("id");
      // One csfiles row per file, with the change type as type and the log path for every file.
      // Existing rows are not checked, so submitting the same log twice stores its files twice;
      // checkAllFilesExist adds only rows that are missing.
      Collection c = l.getFiles().keySet();
      for (Iterator i = c.iterator(); i.hasNext();) {
         String key = i.next().toString();
         for (Iterator j = ((Collection)l.getFiles().get(key)).iterator(); j.hasNext();) {
            String k = j.next().toString();
            String s = "INSERT INTO csfiles (csid,path,file,type) VALUES ("+id+",?,?,?)";
            PreparedStatement thisstmt = sqlconn.prepareStatement(s);
            thisstmt.setString(1,l.getPath());
            thisstmt.setString(2,k);
            thisstmt.setString(3,key);
            thisstmt.execute();
            thisstmt.close();
         }
      }
   }

   //---------------------------------------------
   public boolean acknowledged(CVSLog l) throws Exception {
   //---------------------------------------------
      if (!connectedToDatabase()) connectToDatabase();
      // Reads the date of the last matching row; with no row dbdate stays -1, which makes diff
      // huge and the changeset counts as not acknowledged.
      String sql = "SELECT date FROM changesets WHERE changeset=?";
      PreparedStatement stmt = sqlconn.prepareStatement(sql);
      stmt.setString(1,l.getChangeset());
      ResultSet rs = stmt.executeQuery();
      long dbdate = -1;
      if (rs.last()) {
         dbdate = rs.getLong("date");
      }
      rs.close();
      stmt.close();

      long millisecs = Calendar.getInstance().getTime().getTime();
      long currdate = millisecs/1000;
      long diff = currdate - dbdate;
      if (debug) {
         System.out.println("<-- CVSLogger.acknowledged() -->");
         System.out.println("--> Changeset = "+l.getChangeset());
         System.out.println("--> dbdate   = "+dbdate);
         System.out.println("--> currDate = "+currdate);
         System.out.println("--> diff     = "+diff);
         System.out.println("--> diff < ((60 * "+acktime+") -5)) == "+ (diff < (60 * acktime-5)));
         System.out.println("<--/ CVSLogger.acknowledged() -->");
      }
      boolean out = false;
      // With acktime 2 the threshold is 115 s. A thread that slept 120 s finds diff of about 120
      // and mails. If another commit refreshed the date 30 s ago, diff is about 30, so this thread
      // stays silent and the later thread decides instead.
      if (diff < (60 * acktime-5)) out = true; //dbdate may lag or lead currDate by up to 5 seconds

      //---------------------------------------------------------------
      //  reset time stamp to now, so that a lapsed acknowledgement
      //    can be detected on the next check
      //---------------------------------------------------------------
      if (!out) {
         // Only the thread that is about to mail refreshes the date, so a thread still waiting for
         // the same changeset sees a recent date and stays silent.
         String upd = "UPDATE changesets set date="+String.valueOf(Calendar.getInstance().getTime().getTime()/1000)+" WHERE changeset=?";
         stmt = sqlconn.prepareStatement(upd);
         stmt.setString(1,l.getChangeset());
         stmt.execute();
         stmt.close();
      }
      return out;
   }

   //----------------------------------------------
   public void printCVSLogObject(CVSLog l) {
   //----------------------------------------------
      System.out.println("\n< ============== CR ============= >");
      // Console rendering of a parsed log, used by --parseonly and by the -dummy mode of
      // injectFromFile.
      System.out.println("--> path      == "+l.getPath());
      System.out.println("--> changeset == "+l.getChangeset());
      System.out.println("");
      Collection vals = l.getFiles().keySet();
      for (Iterator i = vals.iterator(); i.hasNext();) {
         Object key = i.next();
         System.out.println("--> "+key.toString()+" files");
         Iterator j = ((Vector)l.getFiles().get(key)).iterator();
         for (;j.hasNext();) System.out.println("        "+j.next().toString());
      }
      System.out.println("");
      System.out.println(l.getComment());
   }

   //----------------------------------------------
   // Mails the change review for a changeset over a plain SMTP session.
   //----------------------------------------------
   public void dispatchCRMail(CVSLog l) throws Exception {
   //----------------------------------------------
      if (debug) System.out.println("<!-- CVSLogger.dispatchCRMail() -->");
      // Sender values use the same address:display name form as usermap.
      String mailto = "devteam@mail.example";
      String mailfrom = "devteam@mail.example:Development";
      String smtphost = "mailhost.example";
      int smtpport = 25;
      // The sender is looked up by the cvsuser last set on this instance.
      if (usermap.get(cvsuser) != null) { mailfrom = usermap.get(cvsuser).toString(); }

      try {
         if (!connectedToDatabase()) connectToDatabase();
         // The audit only reports files missing from csfiles for each matching audit log entry,
         // since fix is false; its failures are printed and the mail still goes out.
         if (auditfile != null) {
            try {
               Collection c = getChangesetsFromFile(l.getChangeset());
               for (Iterator i = c.iterator(); i.hasNext();) {
                  checkAllFilesExist((CVSLog)i.next(),false);
               }
            }
            catch (Exception ex) {
               System.out.println("--> Failed to audit changeset: " + l.getChangeset() + "\n    " +ex.getMessage());
            }
         }
         // The mail needs the changeset header; without one the exception is caught at the end of
         // this method and no mail is sent.
         String sql = "SELECT id,description from changesets WHERE changeset=?";

         PreparedStatement stmt = sqlconn.prepareStatement(sql);
         stmt.setString(1,l.getChangeset());
         ResultSet rs = stmt.executeQuery();
         if (!rs.last()) {
            throw new Exception("No header found for changeset: " + l.getChangeset());
         }
         int thiscsid = rs.getInt("id");
         String changesetdesc = rs.getString("description");
         rs.close();
         stmt.close();


         // Rows are grouped as type, then path, then file names, keeping the order in which the
         // rows were returned.
         sql = "SELECT * from csfiles USE INDEX (ixmain) WHERE csid="+thiscsid;
         rs = sqlconn.createStatement().executeQuery(sql);

         StringBuffer targetpaths = new StringBuffer();
         LinkedHashMap data = new LinkedHashMap();
         while (rs.next()) {
            String path = rs.getString("path");
            String flnm = rs.getString("file");
            String type = rs.getString("type");
            LinkedHashMap mpths = (LinkedHashMap)data.get(type);
            if (mpths == null) {
               mpths = new LinkedHashMap();
               data.put(type,mpths);
            }
            Vector fls = (Vector)mpths.get(path);
            if (fls == null) {
               fls = new Vector();
               mpths.put(path,fls);
            }
            fls.add(flnm);
            // Duplicate paths are detected by substring search, so a path contained in one already
            // listed, such as "proj" after "proj/web", is left out.
            if (targetpaths.indexOf(path) < 0)
               targetpaths.append((targetpaths.length() == 0) ? path : ", "+path);
         }

         // Caps the subject list at 160 characters: 157 kept plus "...".
         if (targetpaths.length() > 160) {
            targetpaths = new StringBuffer(targetpaths.substring(0,157)+"...");
         }

         // A minimal SMTP exchange. Each reply is taken from one read of up to 1024 bytes, and
         // only its leading status code is checked. An unexpected code prints the reply and
         // returns.
         Socket smtpcon = new Socket(smtphost,smtpport);
         BufferedOutputStream bwr = new BufferedOutputStream(smtpcon.getOutputStream());
         BufferedInputStream bir = new BufferedInputStream(smtpcon.getInputStream());
         String recvbuff = null;
         byte [] b = new byte[1024];
         // read() returns -1 when the server closes the connection, and the String constructor
         // then throws, which ends the method in the catch below.
         recvbuff = new String(b,0,bir.read(b));
         if (!recvbuff.startsWith("220")) {
            System.out.println("Server doesn't respond.");
            System.out.println("--> "+recvbuff);
            return;
         }
         // The HELO greeting names dbhost, not the local host.
         bwr.write(("helo "+dbhost+"\r\n").getBytes());
         bwr.flush();
         recvbuff = new String(b,0,bir.read(b));
         if (!recvbuff.startsWith("250")) {
            System.out.println("Server didn't accept HELO command");
            System.out.println("--> "+recvbuff);
            return;
         }
         // The envelope sender is the address part before the colon.
         String frm = mailfrom.substring(0,mailfrom.indexOf(":"));
         bwr.write(("mail from: "+frm+"\r\n").getBytes());
         bwr.flush();
         recvbuff = new String(b,0,bir.read(b));
         if (!recvbuff.startsWith("250")) {
            System.out.println("Server didn't accept mail from: command");
            System.out.println("--> "+recvbuff);
            return;
         }
         bwr.write(("rcpt to: "+mailto+"\r\n").getBytes());
         bwr.flush();
         recvbuff = new String(b,0,bir.read(b));
         if (!recvbuff.startsWith("250")) {
            System.out.println("Server didn't accept rcpt to: command");
            System.out.println("--> "+recvbuff);
            return;
         }
         bwr.write(("DATA\r\n").getBytes());
         bwr.flush();
         recvbuff = new String(b,0,bir.read(b));
         if (!recvbuff.startsWith("354")) {
            System.out.println("Server didn't accept DATA request:");
            System.out.println("--> "+recvbuff);
            return;
         }
         // The From header becomes "display name <address>".
         frm = mailfrom.substring(mailfrom.indexOf(":")+1)+" <"+mailfrom.substring(0,mailfrom.indexOf(":"))+">";
         bwr.write(("To: "+mailto+"\r\n").getBytes());
         bwr.write(("From: "+frm+"\r\n").getBytes());
         // Date header in RFC 822 style, written in the default time zone set by postinit.
         String dateformat = "EEE, d MMM yyyy HH:mm:ss Z";
         bwr.write(("Subject: Code Changes: "+targetpaths.toString()+"\r\n").getBytes());
         SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
         bwr.write(("Date: "+sdf.format(Calendar.getInstance().getTime())+"\r\n").getBytes());
         // The blank line ends the headers; the body follows.
         bwr.write("\r\n".getBytes());
         StringBuffer tmp = new StringBuffer();
         tmp.append(l.getChangeset()+"\r\n\r\n");
         for (Iterator i = data.keySet().iterator(); i.hasNext();) {
            String cursect = i.next().toString();
            // A type key becomes a header such as "Modified Files" (14 characters), padded with 20
            // - 14 = 6 dashes.
            String sectionheader = cursect.substring(0,1).toUpperCase() + cursect.substring(1) + " Files";
            tmp.append("+-----"+sectionheader);
            for (int x = 0; x < 20-sectionheader.length(); x++) tmp.append("-");
            tmp.append("+\r\n");
            LinkedHashMap m = (LinkedHashMap)data.get(cursect);
            for (Iterator j = m.keySet().iterator(); j.hasNext();) {
               String l1 = j.next().toString();
               tmp.append(l1+"\r\n");
               Vector v2 = (Vector)m.get(l1);
               for (int y = 0; y < v2.size(); y++) {
                  tmp.append("        "+v2.get(y).toString()+"\r\n");
               }
               tmp.append("\r\n");
            }
         }
         tmp.append("+-----NOTES--------------+\r\n");
         tmp.append(changesetdesc+"\r\n\r\n");
         tmp.append("Autogenerated by the cvs logging thingy on loghost.example\r\n");
         tmp.append("For more detailed information, goto http://loghost.example/applications/cvslog\r\n");
         bwr.write(tmp.toString().getBytes());
         // A line holding only a dot ends the DATA body.
         bwr.write((".\r\n").getBytes());
         bwr.flush();

         // The reply to the message body is read but not checked.
         recvbuff = new String(b,0,bir.read(b));
         bwr.write(("quit\r\n").getBytes());
         bwr.flush();
         // The reply after quit is printed only when it starts with 250.
         recvbuff = new String(b,0,bir.read(b));
         if (recvbuff.startsWith("250")) System.out.println("--> "+recvbuff);
         bwr.close(); bir.close();
         smtpcon.close();
      }//end try block
      catch (Exception e) {
         System.out.println(e.getMessage());
      }
   }

   //--------------------------------------------------------------------
   public void injectFromFile(File log, boolean dummy) {
   //--------------------------------------------------------------------
      String ts = tstag;
      StringBuffer item = new StringBuffer();
      try {
         if (!connectedToDatabase()) connectToDatabase();
         Vector acks = new Vector();
         Vector ackusers = new Vector();
         LinkedHashMap knownChangesets = new LinkedHashMap();
         BufferedReader in = new BufferedReader(new FileReader(log));
         String line;
         // The loop keeps going after end of file while text is buffered, so the last entry is
         // processed with line null.
         while((line = in.readLine()) != null || item.length() > 0) {
           	// An entry ends at the next timestamp line or at end of file.
           	if ((line == null || line.startsWith(ts)) && item.length() > 0) {
               try {
                  CVSLog cl = parse(item.toString());
                  // Known changesets get their missing file rows added unless in dummy mode, where
                  // they are only reported.
                  checkAllFilesExist(cl,!dummy);
                  //---------------------------------------------------------------
                  // no changeset?  no point.  writing one of these to the db is not
                  // sensible at all; don't show this one as an entry in the list of
                  // previously unknown CVSLog items
                  //---------------------------------------------------------------
                  boolean zerolength = cl.getChangeset().length() == 0;
                  // Entries with an empty changeset, or with a changeset already found in the
                  // database during this run, are not queued.
                  if (zerolength || knownChangesets.containsKey(cl.getChangeset())) {
                     item.setLength(0);
                     item.append(line+"\n");
                     continue;
                  }
                  String a = "SELECT id FROM changesets WHERE changeset=?";
                  PreparedStatement query = sqlconn.prepareStatement(a);
                  query.setString(1,cl.getChangeset());
                  ResultSet rs = query.executeQuery();
                  // Only changesets found in the database are remembered; several entries for the
                  // same unknown changeset are each queued.
                  if (rs.next()) {
                     if (!knownChangesets.containsKey(cl.getChangeset())) knownChangesets.put(cl.getChangeset(),cl.getChangeset());
                  }
                  else {
                     acks.add(cl);
                     // cvsuser is captured now because the next parse() overwrites the shared
                     // field; ackusers stays parallel to acks.
                     ackusers.add(cvsuser);
                  }
               }
               catch (Exception e) {
                  System.out.println("Could not parse changeset"+((e.getMessage() == null)
                               ? "" : "("+e.getMessage()+")")+":\n"+item.toString()+"\n");
                  // A failed entry is reported with its text and skipped; the finally block still
                  // clears the buffer.
                  continue;
               }
               finally {
                  item.setLength(0);
               }
            }
            // End of file is reached only after the last buffered entry has been handled above.
            if (line == null) break;
            item.append(line+"\n");
         }
         // Walks acks and ackusers in step; both lists always grow together.
         Iterator ui = ackusers.iterator();
         for (Iterator cli = acks.iterator(); cli.hasNext();) {
            CVSLog cl = (CVSLog)cli.next();
            String cu = ui.next().toString();
            if (dummy) printCVSLogObject(cl);
            else {
               // A separate logger per entry keeps editfiles, cvsuser and the connection apart
               // between the threads.
               CVSLogger nl = new CVSLogger(cl);
               nl.cvsroot = cvsroot;
               nl.dbhost = dbhost;
               nl.dbport = dbport;
               nl.dbuser = dbuser;
               nl.dbpass = dbpass;
               nl.db = db;
               nl.auditfile = auditfile;
               nl.cvsuser = cu;
               Thread t = new Thread(nl);
               if (debug) System.out.println("Sleeping for thread write separation");
               // A 750 ms gap between thread starts; each thread then runs the full submit, wait
               // and mail cycle.
               Thread.sleep(750); //thread write separation
               t.start();
            }
         }
         System.out.println((dummy ? "Found " : "Added ")+acks.size()+" previously unknown cvs entries");
         // Only this method's connection is closed; the child threads open their own.
         disconnectFromDatabase();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }//end injectFromFile(File log) method

   //------------------------------------------------------------------
   public void checkAllFilesExist(CVSLog l, boolean fix) {
   //------------------------------------------------------------------
      Iterator typeIterator = l.getFiles().keySet().iterator();
      String changeset = l.getChangeset();
      String path = l.getPath();
      // Uses sqlconn without connecting, so the caller must connect first, as dispatchCRMail and
      // injectFromFile do.
      int cid = -1;
      try{
         String a = "SELECT id FROM changesets WHERE changeset=?";
         PreparedStatement stmt = sqlconn.prepareStatement(a);
         stmt.setString(1,changeset);
         ResultSet rs = stmt.executeQuery();
         if (rs.next()) {
            cid = rs.getInt("id");
         }
         rs.close();
         stmt.close();
      }
      catch(Exception ex) {
         return;
      }
      // A changeset not in the database, or a failed lookup, means there is nothing to check.
      if (cid < 0) return;
      for (;typeIterator.hasNext();) {
         String ftyp = typeIterator.next().toString();
         Collection c = (Collection)l.getFiles().get(ftyp);
         for (Iterator i = c.iterator(); i.hasNext();) {
            String fnam = i.next().toString();
            String a = "SELECT id FROM csfiles WHERE csid="+cid+" AND path=? AND file=?";
            try{
               PreparedStatement stmt = sqlconn.prepareStatement(a);
               stmt.setString(1,path);
               stmt.setString(2,fnam);
               ResultSet rs = stmt.executeQuery();
               if (!rs.next()) {
                  String ins = "INSERT INTO csfiles (csid,path,file,type) VALUES("+cid+",?,?,?)";
                  try {
                     if (fix) {
                        PreparedStatement insstmt = sqlconn.prepareStatement(ins);
                        insstmt.setString(1,path);
                        insstmt.setString(2,fnam);
                        insstmt.setString(3,ftyp);
                        insstmt.execute();
                     }
                     System.out.println("--> WARNING: File missing from database."+
                                        "\n  Changeset: "+changeset+
                                        "\n  Path: "+path+
                                        "\n  File: "+fnam+"\n"+
                                        (fix?"  ... Fixed.\n\n":""));
                  }
                  catch(Exception e) {
                  }
               }
               rs.close();
               stmt.close();
            }
            catch(Exception exx) {
            }
         }
      }
   }


   //---------------------------------------
   public static void main(String[] argv) {
   //---------------------------------------
      try {
         // The MySQL driver class must be on the classpath; if it cannot be loaded the process
         // exits with status 1.
         Class.forName("com.mysql.jdbc.Driver").newInstance();
      }
      catch (Exception e) {
         System.out.println("Unable to instantiate MySQL driver manager.\nMake sure the MySQL ODBC jar is in the classpath.");
         System.exit(1);
      }

      // No arguments means the help text is shown.
      boolean printHelp = (argv.length == 0) ? true : false;
      Properties p = new Properties();
      // Known -key=value options become the property names the constructor reads. Any other
      // argument is stored with itself as its value, which is how flags such as -debug, -dummy and
      // the command itself become keys.
      for (int i = 0; i < argv.length; i++) {
         if (argv[i].startsWith("-cvsroot=")) p.setProperty("cvsroot",argv[i].substring(argv[i].indexOf("=")+1));
         else if (argv[i].startsWith("-audit=")) p.setProperty("auditfile",argv[i].substring(argv[i].indexOf("=")+1));
         else if (argv[i].startsWith("-dbhost=")) p.setProperty("dbhost",argv[i].substring(argv[i].indexOf("=")+1));
         else if (argv[i].startsWith("-dbport=")) p.setProperty("dbport",argv[i].substring(argv[i].indexOf("=")+1));
         else if (argv[i].startsWith("-dbuser=")) p.setProperty("dbuser",argv[i].substring(argv[i].indexOf("=")+1));
         else if (argv[i].startsWith("-dbpass=")) p.setProperty("dbpass",argv[i].substring(argv[i].indexOf("=")+1));
         else if (argv[i].startsWith("-db="))     p.setProperty("db",argv[i].substring(argv[i].indexOf("=")+1));
         else if (argv[i].equals("-h") || argv[i].equals("--help")) { printHelp = true; break; }
         else p.setProperty(argv[i],argv[i]);
      }
      // debug is static, so it applies to every logger instance and thread.
      debug = p.containsKey("-debug");
      if (printHelp) {
      System.out.println("Usage: CVSLogger [command] [options]\n\n    Commands:\n" +
                         "       --help          : Displays this help message\n" +
                         "       --parseonly     : Performs a one off parse of a CVS history document \n" +
                         "                         and displays the would be check-in mail. Data is\n" +
                         "                         expected on stdin.\n" +
                         "       -f=filename [-dummy]\n" +
                         "                       : Parses the cvslog file for entries not currently in the\n" +
                         "                         database. The optional -dummy flag simply shows how many\n" +
                         "                         entries are unknown to the database.\n" +
                         "       -server         : Starts the CVSLogger server, ready to accept cvslog entries.\n" +
                         "\n    Options:\n"+
                         "       -cvsroot=path   : Specify the cvsroot. Default is /src/aberdeen/cvs\n"+
                         "       -audit=filename : Perform self-auditing in real time by referencing the \n"+
                         "                         cvslog file. The filename parameter is the full path to that log file.\n"+
                         "       -dbhost=host    : Specify the database host to connnect to\n"+
                         "       -dbport=port    : Specify the database port to connect to\n"+
                         "       -dbuser=user    : Specify the database username to connect with\n"+
                         "       -dbpass=pass    : Specify the database password to connect with\n"+
                         "       -db=db          : Specify the database name to work with\n"+
                         "       -debug          : Run in debug mode (noisy console output)\n\n");
         return;
      }
      // The command is read only from the first argument; options may follow it.
      if (argv[0].equalsIgnoreCase("--parseonly")) {
         try{
            CVSLogger l = new CVSLogger(p,null);
            StringTokenizer st = new StringTokenizer(l.readFromStdin(),"\n");
            StringBuffer in = new StringBuffer();
            while (st.hasMoreTokens()) {
               String x = st.nextToken();
               // Input is split into entries at timestamp lines; the final token closes the last
               // entry. StringTokenizer skips empty lines, so blank lines in the input are lost.
               if ((x.startsWith("SYSDRILL_TIMESTAMP=") && in.length() > 0) || !st.hasMoreTokens()) {
                  if (!st.hasMoreTokens()) in.append(x);
                  l.printCVSLogObject(l.parse(in.toString()));
                  in.setLength(0);
               }
               else in.append(x+"\n");
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
      else if (argv[0].startsWith("-f=")) {
         CVSLogger l = new CVSLogger(p,null);
         String filename = null;
         try{
            // The filename is everything after "-f=".
            filename = argv[0].substring(3);
         }
         catch (Exception ex) {
         }
         File log = new File(filename);
         if (!log.exists() || !log.canRead()) {
            System.out.println("Cannot open file for reading: "+filename);
            return;
         }
         l.injectFromFile(log,p.containsKey("-dummy"));
      }
      else if (argv[0].startsWith("-server")) {
         try {
            File stopFile = new File("/tmp/stopcvslogger");
            // Listens on port 9192. The stop file is checked only after a connection is accepted,
            // so one more connection is needed after creating it before the loop ends.
            ServerSocket ss = new ServerSocket(9192);
            while (!stopFile.exists()) {
               Socket cs = ss.accept();
               Thread t = new Thread(new CVSLogger(p,cs));
               // A 200 ms pause before each handler thread starts.
               Thread.sleep(200);
               t.start();
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   //------------------------
   public void run() {
   //------------------------
      try {
         CVSLog l = null;
         CVSLogger lg = this;
         // The socket is read only when no log was supplied through the constructor.
         if (parsedlog == null) l = this.parse(this.readFromInputStream());
         else l = this.parsedlog;

         if (debug) System.out.println("--> acknowledging changesets");
         // Acknowledging first refreshes the date of an existing changeset; submitChangeset then
         // inserts the header if it is new and adds the file rows.
         this.acknowledgeChangesets(l);
         if (debug) System.out.println("--> submitting changesets");
         this.submitChangeset(l);

         if (debug) {
            System.out.println("<!-- run() -->");
            System.out.println("--> sleeping for "+acktime+" minutes.");
         }
         // With acktime 2 this sleeps 1000 * 60 * 2 = 120000 ms, longer than the 115 s threshold
         // in acknowledged(), so an untouched changeset is mailed.
         Thread.sleep(1000 * 60 * acktime);
         if (debug) System.out.println("<!--/ run() -->");
         if (!this.acknowledged(l)) {
            if (debug) System.out.println("--> dispatching CR mail");
            this.dispatchCRMail(l);
         }
         // Closes only when still open, since disconnectFromDatabase throws otherwise.
         if (lg.connectedToDatabase()) disconnectFromDatabase();
      }
      catch (Exception ex) {
         System.out.println(ex.getMessage());
         ex.printStackTrace();
      }
   }


   /**
    * <p/>
    * This class along with parse() is kind of superfluous
    * though it's nice way to pull all the disparate peices
    * of the checkin log together into one neat bundle.
    */
   //----------------------------------------------
   class CVSLog {
   //----------------------------------------------

      private String path = null;
      /**
       * Maps a change type to a Vector of file names; it holds only the types whose section
       * appeared in the log.
       */
      private LinkedHashMap xeditfiles = null;
      private String changeset = null;
      private String comment = null;

      //---------------------------------------------------------
      public CVSLog(String displacement,LinkedHashMap files,
                    String changesettag, String changelog) {
      //-------------------------------------------------------
         this.path = displacement;
         // The map is stored as passed, so parse() hands in its own copy.
         this.xeditfiles = files;
         this.changeset = changesettag;
         this.comment = changelog;
      }

      //----------------------------------------------
      public String getPath() {return this.path;}
      public LinkedHashMap getFiles() {return this.xeditfiles;}
      public String getChangeset() {return changeset;}
      public String getComment() {return comment;}
   }
   //*** end inner class CVSLog ***//

}
