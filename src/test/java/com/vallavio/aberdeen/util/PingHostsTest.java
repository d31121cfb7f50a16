/*
 * Runs PingHosts on a temporary hosts file with standard output captured and checks the HTML table
 * it prints, including the wake-on-LAN link for a host that is down.
 */
package com.vallavio.aberdeen.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PingHostsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesHostsColumnWiseWithWakeLinksForDownHosts() throws Exception
	{
		File hosts = tmp.newFile("hosts.txt");
		// the last name fails to resolve without any lookup, so it counts as down
		Files.write(hosts.toPath(), ("127.0.0.1\t00:00:00:00:00:01\nbad line\n127.0.0.2\t00:00:00:00:00:02\n"
			+ "fe80::1%nosuchif\t00:00:00:00:00:03\n").getBytes());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Three valid hosts give two rows here, filled down the first column before the
			// second; the malformed line is skipped.
			new PingHosts(hosts.getPath(), 2);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are dropped so the checks hold whatever line separator the output uses.
		String html = printed.toString().replace("\r", "");
		assertTrue(html.startsWith("<table class='pingtable'>"));
		assertEquals(6, html.split("class='pingheader'").length - 1);
		String[] rows = html.split("<tr class='pingrow'>");
		assertEquals(3, rows.length);
		// two rows: hosts 0 and 2 in the first, host 1 and padding in the second
		assertTrue(rows[1].indexOf("127.0.0.1") < rows[1].indexOf("fe80::1%nosuchif"));
		assertTrue(rows[1].contains("<a href=\"sendWol.cgi?mac=00:00:00:00:00:03\">Send WOL</a>"));
		assertTrue(rows[2].contains("127.0.0.2</td>"));
		// Row two has no host in its second column, so three empty cells pad it.
		assertTrue(rows[2].contains("<td class='pingup'>Alive</td>\n\t<td></td>\n\t<td></td>\n\t<td></td>"));
		assertTrue(html.trim().endsWith("</table>"));
	}
}
