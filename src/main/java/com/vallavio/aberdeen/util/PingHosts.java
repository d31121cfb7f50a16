/*
 * Reads a host list, pings every host at once on its own thread, and prints the results as an HTML
 * table on standard output. Each file line with exactly two tab-separated fields, host then MAC
 * address, becomes a PingHost and a PingThread in one ThreadGroup. The constructor polls that
 * group until no thread is active, then lays the hosts out in rows and prints header, rows and
 * footer. Hosts that did not answer get a link to sendWol.cgi carrying their MAC address.
 */
package com.vallavio.aberdeen.util;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.Vector;

public final class PingHosts
{
	private static final int TIMEOUT = 2000;
	private static final int HOSTS_PER_ROW = 1;

	private Vector<PingHost> hosts;
	private ThreadGroup group;

	public PingHosts(String hostName, int hostsPerRow)
	{
		this.hosts = new Vector<PingHost>();
		this.group = new ThreadGroup("PingThreads");

		try
		{
			// Lines with any other field count are skipped. If reading fails, the trace is
			// printed, and the hosts read so far are still waited for and printed.
			LineNumberReader lnr = new LineNumberReader(new FileReader(hostName));
			String line = null;
			while ((line = lnr.readLine()) != null)
			{
				String[] elements = line.split("\\t");
				if (elements.length == 2)
				{
					PingHost host = new PingHost(elements[0], elements[1]);
					hosts.add(host);
					PingThread t = new PingThread(this.group, host);
					t.start();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// wait until all the host threads are finished
		while (this.group.activeCount() > 0)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (Exception e)
			{
				// dont need to do anything..
			}
		}

		// print the results
		int totalHosts = hosts.size();

		// calculate the number of rows
		int rows = (totalHosts / hostsPerRow) + ((totalHosts % hostsPerRow) > 0 ? 1 : 0);

		// initialize the data array
		Vector[] hostData = new Vector[rows];

		// rows is the ceiling of totalHosts / hostsPerRow, and a hostsPerRow of zero throws
		// ArithmeticException. Hosts fill columns top to bottom with index = c * rows + r, so 5
		// hosts at 2 per row give 3 rows holding 0 and 3, then 1 and 4, then 2 alone.
		for (int r = 0; r < rows; r++)
		{
			hostData[r] = new Vector<PingHost>(hostsPerRow);
			for (int c = 0; c < hostsPerRow; c++)
			{
				int index = (c * rows) + r;
				if (index < totalHosts)
				{
					hostData[r].add(hosts.get(index));
				}
			}
		}

		printHeader(hostsPerRow);

		for (int x = 0; x < rows; x++)
		{
			printHosts(hostData[x], hostsPerRow);
		}

		printFooter();
	}

	private void printHeader(int hostsPerRow)
	{
		System.out.println("<table class='pingtable'>");
		System.out.println("<tr class='pingheaderrow'>");
		for (int x = 0; x < hostsPerRow; x++)
		{
			System.out.println("\t<td class='pingheader'>Host</td>");
			System.out.println("\t<td class='pingheader'>Mac Address</td>");
			System.out.println("\t<td class='pingheader'>Alive?</td>");
		}
		System.out.println("</tr>");
	}

	private void printHosts(Vector<PingHost> row, int hostsPerRow)
	{
		System.out.println("<tr class='pingrow'>");
		int size = row.size();
		for (int x = 0; x < hostsPerRow; x++)
		{
			// Rows shorter than hostsPerRow, such as the last one in that example, get three empty
			// cells per missing host, so every row keeps the header's column count.
			if (x >= size)
			{
				System.out.println("\t<td></td>");
				System.out.println("\t<td></td>");
				System.out.println("\t<td></td>");
				continue;
			}

			PingHost host = row.get(x);
			System.out.print("\t<td class='pinghost'>");
			System.out.print(host.getHost());
			System.out.println("</td>");
			System.out.print("\t<td class='pingmac'>");
			System.out.print(host.getMac());
			System.out.println("</td>");
			if (host.isAlive())
			{
				System.out.print("\t<td class='pingup'>");
				System.out.print("Alive");
				System.out.println("</td>");
			}
			else
			{
				System.out.print("\t<td class='pingdown'>");
				System.out.print("<a href=\"sendWol.cgi?mac=");
				System.out.print(host.getMac());
				System.out.print("\">Send WOL</a>");
				System.out.println("</td>");
			}

		}
		System.out.println("</tr>");
	}

	private void printFooter()
	{
		System.out.println("</table>");
	}

	public static void main(String[] args)
	{
		int hostsPerRow = HOSTS_PER_ROW;

		// Accepts one or two arguments: the host file and an optional hosts-per-row count that
		// defaults to 1; a non-numeric count throws NumberFormatException.
		if (args.length < 1 || args.length > 2)
		{
			System.err.println("usage: PingHosts hostfile");
			System.exit(-1);
		}

		if (args.length == 2)
		{
			hostsPerRow = Integer.parseInt(args[1]);
		}

		new PingHosts(args[0], hostsPerRow);
	}

	// ////////////////////////////////////////////////
	// PingThread
	// ////////////////////////////////////////////////

	private final class PingThread extends Thread
	{
		PingHost host = null;

		public PingThread(ThreadGroup group, PingHost host)
		{
			// The thread is named after the host and joins the shared group that the constructor's
			// activeCount loop waits on.
			super(group, host.getHost());
			this.host = host;
		}

		public void run()
		{
			try
			{
				InetAddress addr = InetAddress.getByName(host.getHost());
				// isReachable waits up to TIMEOUT ms; a failed name lookup or any other exception
				// marks the host down instead of ending the run.
				this.host.setAlive(addr.isReachable(TIMEOUT));
			}
			catch (Exception e)
			{
				host.setAlive(false);
			}
		}
	}

	// ////////////////////////////////////////////////
	// Host
	// ////////////////////////////////////////////////

	private class PingHost
	{
		private String host;
		private String mac;
		private boolean isAlive;

		protected PingHost(String host, String mac)
		{
			this.host = host;
			this.mac = mac;
		}

		public final String getHost()
		{
			return host;
		}

		public final String getMac()
		{
			return mac;
		}

		public final boolean isAlive()
		{
			return isAlive;
		}

		public final void setAlive(boolean isAlive)
		{
			this.isAlive = isAlive;
		}
	}
}
