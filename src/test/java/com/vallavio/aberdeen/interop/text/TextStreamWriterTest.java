/*
 * Writes a small table through TextStreamWriter and its HTMLStreamWriter subtype into temporary
 * files, then compares the file contents exactly. writeTable is shared, so the same calls yield
 * delimited text or an HTML table; close must run before the file is read. Expected line ends use
 * the platform separator, not "\n".
 */
package com.vallavio.aberdeen.interop.text;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextStreamWriterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rows end with the platform line separator, so the expected strings are built from it.
	 */
	private static String nl = System.lineSeparator();

	private static void writeTable(TextStreamWriter w) throws Exception
	{
		// setLocaleC comes before any value; with it the expected output shows 1234.5678 as
		// 1,234.568, with grouping and three decimals.
		w.setLocaleC();
		w.writeColString("Well");
		w.writeColString("MD <m>");
		w.writeRow();
		w.writeColString("A&B\t1");
		w.writeColDouble(1234.5678);
		w.writeColInteger(42);
		w.writeRow();
		w.close();
	}

	@Test
	public void writesDelimitedRowsQualifyingCellsThatHoldTheSeparator() throws Exception
	{
		File f = tmp.newFile("t.txt");
		writeTable(new TextStreamWriter(f.getPath(), "\t", "\""));
		// Only the cell holding the tab separator is wrapped in qualifiers; "MD <m>", whose spaces
		// are not separators, is written as it is.
		assertEquals("Well\tMD <m>" + nl + "\"A&B\t1\"\t1,234.568\t42" + nl,
			new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		try {
			// A two-character separator ", " is refused with a NullPointerException whose message
			// names fieldSeparator.
			new TextStreamWriter(f.getPath(), ", ", null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("fieldSeparator must be set to something valid", e.getMessage());
		}
	}

	@Test
	public void doublesQualifiersInCellsAndQualifiesLineBreaks() throws Exception
	{
		File f = tmp.newFile("q.txt");
		TextStreamWriter w = new TextStreamWriter(f.getPath(), ",", "\"");
		w.writeColString("9 5/8\" casing");
		w.writeColString("set\nat 1200 m");
		w.writeRow();
		w.close();
		// The inner quote is doubled and its cell qualified; a cell holding a newline is qualified
		// too, and the newline is written as it is.
		assertEquals("\"9 5/8\"\" casing\",\"set\nat 1200 m\"" + nl,
			new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void writesAnHtmlTableWithHeaderCellsAndEncodedText() throws Exception
	{
		File f = tmp.newFile("t.html");
		// setColumnStyle counts columns from zero: index 1 styles the second col element.
		HTMLStreamWriter w = new HTMLStreamWriter(f.getPath(), "t", true);
		w.setColumnStyle(1, "color: blue");
		writeTable(w);
		String html = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		assertTrue(html.startsWith("<!DOCTYPE HTML"));
		String table = html.substring(html.indexOf("<table>"));
		// The first row becomes head cells, the text is HTML-encoded for <, > and &, the tab stays
		// raw, and each tag is on its own line up to the closing html.
		assertEquals(String.join(nl, "<table>", "<col/>", "<col style='color: blue'/>", "<tr>",
			"<td class=\"head\">Well</td>", "<td class=\"head\">MD &lt;m&gt;</td>", "</tr>", "<tr>",
			"<td>A&amp;B\t1</td>", "<td>1,234.568</td>", "<td>42</td>", "</tr>", "</table>", "</body>", "</html>", ""), table);
	}
}
