package com.vallavio.aberdeen.net.server.remoteinterface;

import com.vallavio.aberdeen.net.dbmessage.InputStream;
import com.vallavio.aberdeen.net.dbmessage.Message;
import com.vallavio.aberdeen.net.dbmessage.OutputStream;
import com.vallavio.aberdeen.net.dbmessage.ReaderThread;
import com.vallavio.aberdeen.net.dbmessage.ThreadListener;
import com.vallavio.aberdeen.net.dbmessage.WriterThread;
import com.vallavio.aberdeen.net.server.remoteinterface.info.BasicInfo;
import com.vallavio.aberdeen.net.server.remoteinterface.info.Session;
import com.vallavio.aberdeen.net.server.remoteinterface.info.SessionInfo;
import com.vallavio.aberdeen.net.server.remoteinterface.view.BasicInfoView;
import com.vallavio.aberdeen.net.server.remoteinterface.view.SessionInfoView;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class Interface implements ThreadListener {
    private Socket serverConnection;

    private ReaderThread readerThread;
    private WriterThread writerThread;

    private Applet applet = null; // the java.applet in which the Interface is being
                          // run - could be null if the Interface is running hosted as a stand-alone application

    private BasicInfo basicInfo = new BasicInfo();
    private SessionInfo sessionInfo = new SessionInfo();

    private String sessionHandle;

    public final static String PROP_SHOW_LOCATE_SERVER = "show.locate.server";
    public final static String PROP_SHOW_CRASH_SERVER = "show.crash.server";
    public final static String PROP_BACKGROUND_COLOUR = "background.colour";

    /**
     * As an application, the name is resolved against the current working directory.
     */
    private static final String propertiesFilename = "ServerInterface.properties"; // looked up relative to the
                                                                                    // applet's document base, or
                                                                                    // as a local file.
    private Properties properties;


    /**
     * Fourteen digits, year down to second, parsed in the default time zone.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat ("yyyyMMddHHmmss");

    private static final String connectPre = "C SES=";

    private static final String interfaceStart = "<Interface>";
    private static final String interfaceEnd   = "</Interface>";
    private static final String infoStart      = "<Info>";
    private static final String infoEnd        = "</Info>";
    private static final String sessionInfoStart = "<SessionInfo>";
    private static final String sessionInfoEnd   = "</SessionInfo>";

    private static final String sessionDisconnect     = "<SessionDisconnect>";
    private static final String sessionDisconnectEnd  = "</SessionDisconnect>";

    private static final String errorPre             = "Error ";

    private static Interface singleton = null;

    private static final String version = "3.1";


    /**
     * Get the instance of the server connection interface. The instance is created on the first request;
     * all later requests return the same one.
     * @param applet The applet the interface runs in, or null. If given, it is used to locate the properties file.
     * @return The instance of the server interface.
     */
    public static synchronized Interface getInterface (Applet applet) {
        // The applet given on later calls is ignored; the first call fixes it for the instance's
        // lifetime.
        if (singleton == null) {
            singleton = new Interface (applet);
        }

        return singleton;
    }

    /**
     * Used if running as a stand-alone application.
     */
    public static void main(String[] args) {
        Interface serverInterface = getInterface (null);

        BasicInfoView basicInfoView = new BasicInfoView (serverInterface);
        SessionInfoView sessionInfoView = new SessionInfoView (serverInterface);

        JPanel contentPane = new JPanel(new BorderLayout(11,11));
        contentPane.setBorder (new EmptyBorder(11,11,11,11));

        contentPane.add (basicInfoView, BorderLayout.NORTH);
        contentPane.add (sessionInfoView, BorderLayout.CENTER);

        // A null colour leaves the panel to inherit its parent's background.
        contentPane.setBackground (serverInterface.getColorProperty (PROP_BACKGROUND_COLOUR));

        JFrame frame = new JFrame ("Remote Server Interface v" + version);
        frame.getContentPane ().add (contentPane);
        frame.addWindowListener (new WindowAdapter() {
             public void windowClosing(WindowEvent e) {
                 // Closing the window ends the whole JVM.
                 System.exit(0);
             }

        });

        frame.pack ();
        frame.setVisible (true);
     }

    /**
     * Private constructor as this is a singleton class. It is accessed via the {@link #getInterface} method.
     * @param applet The applet that this interface is being used in, or null if
     * it is being used as a stand alone program.
     */
    private Interface (Applet applet) {
        this.applet = applet;
        this.properties = initProperties ();
    }

    public BasicInfo getBasicInfo () {
        return basicInfo;
    }

    public Properties getProperties () {
        return properties;
    }

    public Color getColorProperty (String propertyRef) {
        Color color = null;
        if (properties != null) {
            try {
                // A missing key gives getProperty null, and Color.decode then throws, so any unset
                // or unparsable value returns null.
                color = Color.decode (properties.getProperty (propertyRef));
            } catch (Exception ex) {
            }
        }

        return color;
    }

    public final String encodeColorProperty (Color value) {
        // OR-ing 0x100 forces a third hex digit, which substring(1) then drops, so values under 16
        // keep their leading zero. For example, RGB (10, 200, 255) gives "#0ac8ff", which
        // Color.decode reads back.
        StringBuffer buffer = new StringBuffer (7);
        buffer.append ('#');
        // two hex digits per component, in RGB order
        buffer.append (Integer.toHexString (0x100 | value.getRed ()).substring (1));
        buffer.append (Integer.toHexString (0x100 | value.getGreen ()).substring (1));
        buffer.append (Integer.toHexString (0x100 | value.getBlue ()).substring (1));

        return buffer.toString ();
    }

    private Properties initProperties () {

        Properties defaults = new Properties ();
        defaults.setProperty (PROP_SHOW_CRASH_SERVER, Boolean.toString (false));
        defaults.setProperty (PROP_SHOW_LOCATE_SERVER, Boolean.toString (true));
        defaults.setProperty (PROP_BACKGROUND_COLOUR, encodeColorProperty ((Color)UIManager.getDefaults ().get ("Panel.background")));
        // Keys missing from the file fall through to these defaults on getProperty.
        Properties properties = new Properties (defaults);

        BufferedInputStream resourceStream = null;
        try {
            if (applet != null) { // running as an applet
                URL url = new URL (applet.getDocumentBase (), propertiesFilename);
                resourceStream = new BufferedInputStream (url.openStream ());
            } else { // running as an application
                FileInputStream fileStream = new FileInputStream (propertiesFilename);
                resourceStream = new BufferedInputStream (fileStream);
            }
            properties.load (resourceStream);
        } catch (MalformedURLException ex) {
            System.err.println ("Unable to load properties from URL. " + ex.getMessage ());
            // On any failure, every key read so far is discarded and only the built-in defaults
            // are used.
            properties = defaults;
        } catch (FileNotFoundException ex) {
            // FileNotFoundException and MalformedURLException are subclasses of IOException, so
            // they must be caught before it.
            System.err.println ("Properties file: \"" + propertiesFilename + "\" not found. Using defaults.");
            properties = defaults;
        } catch (IOException ex) {
            System.err.println ("IOException while loading properties file \"" + propertiesFilename + "\". Using defaults.");
            properties = defaults;
        } catch (Exception ex) {
            System.err.println ("General exception while loading properties file \"" + propertiesFilename + "\". Using defaults.");
            properties = defaults;
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close ();
                }
            } catch (IOException ex2) {
            }
        }

        try {
            // store writes only the keys held directly, not defaults. A loaded file prints just
            // its own keys, while a failed load prints the defaults.
            properties.store (System.out, "ServerInterface Properties");
        } catch (IOException ex3) {
        }


        return properties;
    }

    public SessionInfo getSessionInfo () {
        return sessionInfo;
    }

    /** Connect to a remote server.
      * If the supplied name refers to the local host but the server cannot be reached
      * by that name, "localhost" is used instead.
      * @param serverName The IP or DNS name of the server. 
      */
    public void connect (String serverName, int port, String password) throws IOException, SecurityException {
        Socket socket;

        // Work out if the supplied name looks the same as this local host.
        InetAddress inetAddress = InetAddress.getLocalHost ();
        boolean pointsAtLocalhost = serverName.equals ("localhost") ||
                                    serverName.equals (inetAddress.getHostName ()) ||
                                    serverName.equals (inetAddress.getCanonicalHostName ()) ||
                                    serverName.equals (inetAddress.getHostAddress ());


        if (pointsAtLocalhost) {
            boolean reachableByName = true;
            try {
                // This probe makes a real connection that is closed at once, so the server sees
                // one extra short-lived connection.
                Socket test = new Socket (serverName, port);
                test.close ();
            } catch (Exception ex) {
                reachableByName = false;
            }
            if (!reachableByName) {
                // The server could not be reached by the name given, although
                // it "looked like" the local host, so fall back to "localhost".
                serverName = "localhost";
            }
        }

        // The new socket is opened before the old connection is dropped, so if it throws
        // IOException the existing connection and its threads are left as they were.
        socket = new Socket (serverName, port);
        System.err.println ("Connected socket: " + socket);

        disconnect ();
        // Connected events fire only after any previous connection has reported its disconnect.
        basicInfo.fireConnected ();
        sessionInfo.fireConnected ();

        serverConnection = socket;
        OutputStream theOutputStream = new OutputStream (new BufferedOutputStream (serverConnection.getOutputStream ()));
        writerThread = new WriterThread (theOutputStream);
        writerThread.addThreadListener (this);
        new Thread (writerThread, "DBMessage Writer Thread").start ();

        InputStream theInputStream = new InputStream (new BufferedInputStream (serverConnection.getInputStream ()));
        readerThread = new ReaderThread (theInputStream);
        readerThread.addThreadListener (this);
        new Thread (readerThread, "DBMessage Reader Thread").start ();

        // Send the login message with the password.
        Message theMessage = new Message ();
        theMessage.appendLine ("Connect REQ=Login; USR=\"interface\"; PWD=\"" + password + "\"; " +
                               "GRP=\"World\"; APP=4470+11; MSG=\"Remote server interface v" + version + "\"; LVL=3;");

        // sessionHandle stays null until the server's "C SES=" reply is parsed. The request
        // methods put it as their first line.
        writerThread.send (theMessage);
    }

    public void messageRead (Message message) {
        System.err.println ("Message read.");

        parseIncomingMessage (message);
    }

    /**
     * Asks the server to send a full session info dump for this session.
     */
    public void requestSessionsUpdate () {
        // Must only be called while connected, since writerThread is null otherwise. The same
        // holds for the crash and shutdown requests.
        Message message = new Message ();
        message.appendLine (sessionHandle);
        message.appendLine (interfaceStart);
        message.appendLine ("<SessionDump/>");
        message.appendLine (interfaceEnd);

        writerThread.send (message);
    }

    public void requestCrashServer () {
        Message message = new Message ();
        message.appendLine (sessionHandle);
        message.appendLine (interfaceStart);
        message.appendLine ("<ServerCrash/>");
        message.appendLine (interfaceEnd);

        writerThread.send (message);
    }

    public void requestShutdownServer () {
        Message message = new Message ();
        message.appendLine (sessionHandle);
        message.appendLine (interfaceStart);
        message.appendLine ("<ServerShutdown/>");
        message.appendLine (interfaceEnd);

        writerThread.send (message);
    }


    /**
     * Tells the server to disconnect a set of sessions. Nothing is sent if there is no connection.
     * @param sessionsToDisconnect A collection of Session objects.
     */
     public void requestDisconnectSessions (Collection sessionsToDisconnect) {
        Message message = new Message ();
        message.appendLine (sessionHandle);
        message.appendLine (interfaceStart);
        message.appendLine (sessionDisconnect);
        // Elements that are not Session are skipped. An empty collection still sends an empty
        // disconnect block.
        for (Iterator i = sessionsToDisconnect.iterator (); i.hasNext ();) {
            Object temp = i.next ();

            if (temp instanceof Session) {
                message.appendLine (((Session)temp).getHandle ());
            }
        }
        message.appendLine (sessionDisconnectEnd);
        message.appendLine (interfaceEnd);

        // The message is built either way but is sent only while a writer exists.
        if (writerThread != null) {
            writerThread.send (message);
        }
    }

    public void errorReadingMessage (Exception ex) {
        System.err.println ("Error reading: " + ex);
        disconnect ();
    }

    public void messageSent (Message message) {
        System.err.println ("Message sent.");
    }

    public void errorSendingMessage (Message message, Exception  ex) {
        System.err.println ("Error sending: " + ex);
        disconnect ();
    }

    /**
     * Disconnect from the server if possible.
     */
     private void disconnect () {
        boolean hadConnection = false;

        if (writerThread != null) {
            // Listeners are removed before shutdown so that errors raised while the threads stop
            // are not reported back into disconnect.
            writerThread.removeThreadListener (this);
            writerThread.shutdown ();
        }
        if (readerThread != null) {
            readerThread.removeThreadListener (this);
            readerThread.shutdown ();
        }
        try {
            if (serverConnection != null) {
                hadConnection = true;
                System.err.println ("Disconnecting from " + serverConnection);
                serverConnection.close ();
            }
        } catch (IOException ex) {
        }

        serverConnection = null;
        writerThread = null;
        readerThread = null;
        // The handle is only set again by the next "C SES=" reply, so a new connection must log in
        // before requests carry a handle.
        sessionHandle = null;


        // Listeners hear about a disconnect only when a socket was actually open, so connect's
        // call with no prior connection fires nothing.
        if (hadConnection) {
            basicInfo.fireDisconnected ();
            sessionInfo.fireDisconnected ();
        }
    }


    /**
     * Parses a message received from the server. The interface/protocol rules are applied to the message and
     * appropriate actions taken.
     * @param message The {@link Message} object received from the server.
     */
    private void parseIncomingMessage (Message message) {

        for (ListIterator iter = message.listIterator (); iter.hasNext ();) {
            String currentLine = (String)iter.next ();

            if (currentLine.startsWith (connectPre) && currentLine.length () > connectPre.length ()) {
                // Successful login handshake. Fire the login notification events in the Info instances
                // and request the full server dump.
                int sesEquals = currentLine.indexOf ("SES=");
                // The handle runs from just after "SES=" up to the next ';'. For example, "C
                // SES=7F2A; ..." gives "7F2A". If there is no ';', indexOf returns -1 and
                // substring throws.
                sessionHandle = currentLine.substring (sesEquals + 4, currentLine.indexOf (';', sesEquals + 4));

                // Get the location and port of the server connection.
                InetAddress inetAddress = serverConnection.getInetAddress ();
                String location = null;
                try {
                    location = inetAddress.getHostName ();
                } catch (SecurityException ex) {
                }
                // Falls back to the numeric address when no name is available or lookup is
                // refused.
                if (location == null || location.length () == 0) {
                    location = inetAddress.getHostAddress ();
                }

                // Shows the machine's real name instead of "localhost".
                if (location.equals ("localhost")) {
                    try {
                        location = InetAddress.getLocalHost ().getCanonicalHostName ();
                    } catch (Exception ex) {
                    }
                }


                basicInfo.setLocation (location);
                basicInfo.setPort (serverConnection.getPort ());

                basicInfo.fireAuthorised ();
                sessionInfo.fireAuthorised ();

                Message reply = new Message ();
                reply.appendLine (sessionHandle);
                reply.appendLine (interfaceStart);
                // Both dumps are requested in one message right after authorisation.
                reply.appendLine ("<InfoDump/>");
                reply.appendLine ("<SessionDump/>");
                reply.appendLine (interfaceEnd);

                writerThread.send (reply);
            } else if (currentLine.startsWith (infoStart)) {
                // The sub-parsers read on from the same iterator up to their end tag, so this loop
                // resumes at the line after the block.
                parseInfoMessage (message, iter);
            } else if (currentLine.startsWith (sessionInfoStart)) {
                parseSessionInfoMessage (message, iter);
            } else if (currentLine.startsWith (errorPre)) {
                parseErrorMessage (message, currentLine, iter);
            } else {
                System.err.println ("Unparsed line: " + currentLine);
            }
        }
    }

    /**
     * Parses a DB SessionInfo message.
     * @param message The message to read the data from.
     * @param messageIter The iterator of the message positioned at the start of the message. It will be left at the end of the message.
     */
    private void parseSessionInfoMessage (Message message, ListIterator messageIter) {
        boolean isComplete = false;
        ArrayList newSessions = new ArrayList ();
        // Each line up to the end tag is one session. The whole list is replaced, even if the
        // message ends before the end tag.
        while (messageIter.hasNext () && !isComplete) {
            String currentLine = (String)messageIter.next ();
            String value = null;

            if (currentLine.startsWith (sessionInfoEnd)) {
                isComplete = true;
            } else {
                // Parse the values out from the line.
                Session session = new Session ();
                if ((value = extractValueFromString (currentLine, 'H')) != null) {
                    session.setHandle (value);
                }
                if ((value = extractValueFromString (currentLine, 'L')) != null) {
                    session.setLogin (value);
                }
                if ((value = extractValueFromString (currentLine, 'M')) != null) {
                    session.setLocation (value);
                }
                if ((value = extractValueFromString (currentLine, 'D')) != null) {
                    session.setDescription (value);
                }
                if ((value = extractValueFromString (currentLine, 'A')) != null) {
                    session.setAppName (value);
                }
                // An unparsable date leaves the field unset rather than dropping the session.
                if ((value = extractValueFromString (currentLine, 'C')) != null) {
                    try {
                        Date date = dateFormatter.parse (value);
                        session.setCreated (date);
                    } catch (ParseException ex) {
                    }
                }
                if ((value = extractValueFromString (currentLine, 'T')) != null) {
                    try {
                        Date date = dateFormatter.parse (value);
                        session.setLastTransaction (date);
                    } catch (ParseException ex) {
                    }
                }

                newSessions.add (session);
            }
        }

        sessionInfo.setSessions (newSessions);
    }

    /**
     * Parses a DB Info message.
     * @param message The message to read the data from.
     * @param messageIter The iterator of the message positioned at the start of the message. It will be left at the end of the message.
     */
    private void parseInfoMessage (Message message, ListIterator messageIter) {
        boolean isComplete = false;
        while (messageIter.hasNext () && !isComplete) {
            String currentLine = (String)messageIter.next ();
            String value = null;

            if (currentLine.startsWith (infoEnd)) {
                isComplete = true;
            } else {
                // Parse the values out from the line.
                if ((value = extractValueFromString (currentLine, 'D')) != null) {
                    basicInfo.setDatabase (value);
                }
                if ((value = extractValueFromString (currentLine, 'V')) != null) {
                    basicInfo.setVersion (value);
                }
                if ((value = extractValueFromString (currentLine, 'T')) != null) {
                    try {
                        Date date = dateFormatter.parse (value);
                        basicInfo.setModelDate (date);
                    } catch (ParseException ex) {
                    }
                }
                if ((value = extractValueFromString (currentLine, 'I')) != null) {
                    try {
                        int siteID = Integer.parseInt (value);
                        basicInfo.setSiteID (siteID);
                    } catch (NumberFormatException nfe) {
                    }
                }
                if ((value = extractValueFromString (currentLine, 'S')) != null) {
                    try {
                        Date date = dateFormatter.parse (value);
                        basicInfo.setStartedDate (date);
                    } catch (ParseException ex) {
                    }
                }

                // Fired once per line, and each line may set any subset of the fields.
                basicInfo.fireInfoChanged ();
            }
        }
    }

    /**
     * Parses a DB Error message.
     * @param message The message to read the data from.
     * @param currentLine The current line being processed. The first line of the error message.
     * @param messageIter The iterator of the message positioned at the start of the message.
     */
    private void parseErrorMessage (Message message, String currentLine, ListIterator messageIter) {
        int number = 0;
        try {
            // Expects "Error <number>:...". For example, "Error 6030: ..." gives 6030. A
            // non-numeric code leaves 0. Only NumberFormatException is caught here.
            number = Integer.parseInt (currentLine.substring (errorPre.length (), currentLine.indexOf (':')));
        } catch (NumberFormatException nfe) {
        }

        switch (number) {
            // Also reached when the server really sends code 0.
            case 0: // int value not extracted
                System.err.println ("Error message returned by server - unable to extract error code.\n  \"" + currentLine + "\"");
                break;
            // Only this code changes state, marking the login as refused. Every other code is
            // logged and ignored.
            case 6030:
                basicInfo.fireNotAuthorised ();
                sessionInfo.fireNotAuthorised ();
                break;
            default:
                System.err.println ("Error message returned by server - ignoring.\n  \"" + currentLine + "\"");
                break;
        }
    }

    /**
     * Extracts a value for a particular tag out of a server message string.
     * @param string The string to extract the value from.
     * @param tag The tag to find the value for.
     * @return The String value of the tag or null if it was not found.
     */
    private String extractValueFromString (String string, char tag) {
        String value = null;
        // Values are written as "<tag value>". The +3 skips '<', the tag and the space. For
        // example, in "<D mydb> <V 2.0>" tag 'V' gives start 9 and end 15, so the value is "2.0".
        // A value can't contain '>'. Only the first occurrence counts, and an empty value ("<V >")
        // returns null.
        int start = string.indexOf ("<" + tag + " ");
        int end = string.indexOf ('>', start);

        if (start >= 0 && end >= 0 && start + 3 < end) {
            value = string.substring (start + 3, end);
        }

        return value;
    }

    /**
     * Handles read errors reported with the message, exactly as the single-argument form does.
     */
    public void errorReadingMessage (Message messageRead, Exception ex) {
        System.err.println ("Error reading: " + ex);
        disconnect ();
    }
}
