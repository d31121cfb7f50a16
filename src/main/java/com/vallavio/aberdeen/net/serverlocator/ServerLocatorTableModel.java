/*
 * Backs a Swing table with the servers a ServerLocator reports, one entry per row and seven fixed
 * columns. Locator events either rebuild every row from the locator's current list (server found
 * or lost) or redraw the single row of a changed entry (server updated). Both kinds of change run
 * on the Swing event thread.
 */
package com.vallavio.aberdeen.net.serverlocator;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ServerLocatorTableModel extends AbstractTableModel implements ServerLocatorListener 
{
	 private static final long serialVersionUID = 3544955471782884400L;
		 
	 /**
	  * Rows in the order of the locator's last list, replaced wholesale on each found or lost
	  * event.
	  */
	 ArrayList serverEntrys = new ArrayList(20);

	 public static final int	NAME_COLUMN = 0;
	 public static final int	STATUS_COLUMN = 1;
	 public static final int	HOST_COLUMN = 2;
	 public static final int	IP_COLUMN = 3;
	 public static final int	PORT_COLUMN = 4;
	 public static final int	TRANSPORT_COLUMN = 5;
	 public static final int	PING_COLUMN = 6;
	
	 static final int NUM_COLUMNS = 7;
	 static final String[] columnNames = {"Name", "Status", "Host", "IP", "Port", "Transport", "Ping"};
	 /**
	  * Ping is declared Long to match the Long that getValueAt builds for that column.
	  */
	 static final Class[] columnClasses = {String.class, String.class, String.class, String.class, String.class, String.class, Long.class};
		
	 public ServerLocatorTableModel()
	 {
	 }
	
	 public int getRowCount() 
	 {
	 	 return serverEntrys.size();
	 }
		
	 public int getColumnCount() 
	 {
	 	 return NUM_COLUMNS;
	 }
		
	 public Object getValueAt(int row, int column)
	 {
	 	 Object fv = null;
	 	 
		 // row must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
		 ServerLocatorEntry entry = (ServerLocatorEntry) serverEntrys.get(row);
	 	 if (entry != null)
	 	 {
	 	 	 // A column outside 0..6 matches no case, so the cell is null.
	 	 	 switch(column)
	 	 	 {
	 	 	 	case NAME_COLUMN:
	 	 	 		fv = entry.getName();
	 	 	 		break;
	 	 	 	case STATUS_COLUMN:
	 	 	 		fv = ServerLocatorEntry.getStatusName(entry.getStatus());
	 	 	 		break;
	 	 	 	case HOST_COLUMN:
	 	 	 		fv = entry.getHost();
	 	 	 		break;
	 	 	 	case IP_COLUMN:
	 	 	 		fv = entry.getIPString();
	 	 	 		break;
	 	 	 	case PORT_COLUMN:
	 	 	 		fv = entry.getPort();
	 	 	 		break;
	 	 	 	case TRANSPORT_COLUMN:
	 	 	 		fv = entry.getTransport();
	 	 	 		break;
	 	 	 	case PING_COLUMN:
	 	 	 		fv = new Long(entry.getPingTime());
	 	 	 		break;
	 	 	 }
	 	 }
	 	 return fv;
	 }	
	
	 public Class getColumnClass(int column)
	 {
	 	 // Unlike getColumnName, this does no range check, so column must be 0..6.
	 	 return columnClasses[column];	
	 } 
	
	 public String	getColumnName(int column)
	 {
	 	 String name = "";
		// Out-of-range columns get an empty header instead of an exception.
		if (column >= 0 && column < NUM_COLUMNS)
			name = columnNames[column];
			
		return name;
	 }
	

	
	public void serverLocatorEventFired(ServerLocatorEvent event) 
	{
		final ServerLocatorEntry serverEntry = event.getServerEntry();
				
		switch(event.getEventType())
		{
			// server list changed: reload all entries
			case ServerLocatorEvent.SERVER_FOUND:
			case ServerLocatorEvent.SERVER_LOST:
				{			
					// Assumes the event's source is the ServerLocator itself.
					ServerLocator locator = (ServerLocator) event.getSource();
					
					// The list is read here, under the locator's lock, and the rows change on the
					// event thread, where the table reads them.
					final Object list[] = locator.getCurrentServerList();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// Clearing before the reload drops servers that are no longer listed.
							serverEntrys.clear();
							for(int i = 0; i < list.length; i++)
							{
								serverEntrys.add(list[i]);
							}
							
							fireTableDataChanged();	
						}
					});
				}
				break;
				
			// single server entry changed
			case ServerLocatorEvent.SERVER_UPDATED:
				if (serverEntry != null)
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// The row is looked up when the task runs, because a reload may have
							// moved the entry since the event.
							int row = serverEntrys.indexOf(serverEntry);				
							fireTableRowsUpdated(row, row);
						}
					});
				}
				break;
		}	
	}	 
	  
}
