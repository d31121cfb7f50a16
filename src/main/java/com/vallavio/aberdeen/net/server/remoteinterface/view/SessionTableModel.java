/*
 * Supplies the session table with seven fixed columns and one row per Session in a private list,
 * which updateSessionList replaces wholesale. getValueAt picks the Session for the row and returns
 * the field that matches the column constant. Any failure is printed to standard error and, like a
 * null field, shown as an empty string.
 */
package com.vallavio.aberdeen.net.server.remoteinterface.view;

import com.vallavio.aberdeen.net.server.remoteinterface.info.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class SessionTableModel extends AbstractTableModel {


    private static final long serialVersionUID = 3257003237629769779L;

    /**
     * These constants index columnNames and columnClasses, so all three must keep the same order,
     * and NUM_COLUMNS must equal the array lengths.
     */
    public static final int SESSION_HANDLE_COLUMN       	= 0;
    public static final int SESSION_LOGIN_COLUMN        	= 1;
    public static final int SESSION_APPNAME_COLUMN      	= 2;
    public static final int SESSION_DESCRIPTION_COLUMN  	= 3;
    public static final int SESSION_LOCATION_COLUMN    	 	= 4;
    public static final int SESSION_CREATED_COLUMN      	= 5;
    public static final int SESSION_LASTTRANSACTION_COLUMN  = 6;

    private final int NUM_COLUMNS = 7;

    private final  String[] columnNames = new String[] {
	"Handle",
	"Login",
        "Application",
        "Description",
        "Location",
        "Created",
        "Last Transaction"
    };

    private final  Class[] columnClasses = new Class[] {
    Integer.class,
	String.class,
	String.class,
	String.class,
	String.class,
        Date.class,
        Date.class
    };


    private ArrayList sessions = new ArrayList();


    public int getRowCount() {
	return sessions.size();
    }


    public int getColumnCount() {
	return NUM_COLUMNS;
    }


    public String getColumnName(int c) {
	// An out-of-range column gets an empty name rather than an exception.
	return (c >= 0 && c < NUM_COLUMNS) ? columnNames[c] : "";
    }


    public Class getColumnClass(int c) {
	return (c >= 0 && c < NUM_COLUMNS) ? columnClasses[c] : Object.class;
    }


    public Object getValueAt(int r, int c) {
	Object o = null;
	Object v = null;
	try {
	    // Get relevant info, (if any) as a Session
	    o = sessions.get(r);
	    // A non-Session element ends up in the catch below and the cell shows blank;
	    // getSessionForRow casts without this check.
	    if (!(o instanceof Session))
		throw new ClassCastException("SessionTableModel: Non Session in session list.");
	    Session session = (Session) o;

	    // Get and return value as relevant data...

	    if (session != null) {
        switch (c) {
         case SESSION_HANDLE_COLUMN:
	       v = session.getHandle();
	       break;
	     case SESSION_LOGIN_COLUMN:
		   v = session.getLogin();
	   	   break;
	     case SESSION_APPNAME_COLUMN:
	   		v = session.getAppName();
	   		break;
   		 case SESSION_DESCRIPTION_COLUMN:
	   		v = session.getDescription();
	   		break;
	     case SESSION_LOCATION_COLUMN:
	   		v = session.getLocation();
	   		break;
	     case SESSION_CREATED_COLUMN:
	   		v = session.getCreated();
	   		break;
	     case SESSION_LASTTRANSACTION_COLUMN:
	   		v = session.getLastTransaction();
	   		break;
	       default:
	       throw new IndexOutOfBoundsException("SessionTableModel: Illegal column ("+c+") requested in getValueAt.");
	    }
	    }
	}
	catch (Exception e) {
	    // Bad row indexes from sessions.get and unknown columns also land here; for example,
	    // asking for row 5 of a three-row list prints the message and returns "".
	    System.err.println(e.getMessage());
	}

	// Default val.
	if (v == null)
	    v = "";

	return v;
    }



    // Update the list of Session objects stored
    public void updateSessionList(Collection newSessionList) {
        // Clearing first keeps old and new sessions from mixing; one full-change event then makes
        // the table re-read every row.
        sessions.clear();
        sessions.addAll(newSessionList);
        fireTableDataChanged();
    }


    public Session getSessionForRow(int r)
    {
       return (Session)sessions.get(r);
    }

}
