/*
 * Drives TextStreamParser over in-memory text: nextRow moves to the next line, nextCol to the next
 * cell, and the current cell is read as a string, a double or an integer. The tests cover
 * qualifiers, blank lines, numbers that can't be read, merging of separator runs, refusal of an
 * empty separator set, and trimming of the last column.
 */
package com.vallavio.aberdeen.interop.text;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TextStreamParserTest
{
	/**
	 * A row is every cell nextCol yields until it returns false; rows keep the input order.
	 */
	private static List<List<String>> rows(TextStreamParser p) throws Exception
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		while (p.nextRow()) {
			List<String> row = new ArrayList<String>();
			while (p.nextCol()) {
				row.add(p.getColAsString());
			}
			rows.add(row);
		}
		return rows;
	}

	@Test
	public void splitsRowsIntoCellsWithQualifiersAndTypedValues() throws Exception
	{
		TextStreamParser p = new TextStreamParser(new StringReader("Well,MD,Note\nA-1, 1200.5 ,\"x, y\"tail\n\nB-2,abc,7"), ",", false, "\"");
		assertTrue(p.nextRow());
		// Row numbers start at zero, so the header line is row 0.
		assertEquals(0, p.getRowNumber());
		assertTrue(p.nextRow());
		p.nextCol();
		assertEquals("A-1", p.getColAsString());
		p.nextCol();
		// The string keeps the spaces around 1200.5 and must be trimmed before parsing, while
		// getColAsDouble reads the same cell directly.
		assertEquals(Double.valueOf(1200.5), Double.valueOf(p.getColAsString().trim()));
		assertEquals(Double.valueOf(1200.5), p.getColAsDouble());
		p.nextCol();
		// The qualifiers keep the comma inside the cell and are dropped; text after the closing
		// qualifier is appended, so "x, y"tail gives x, ytail.
		assertEquals("x, ytail", p.getColAsString());
		assertFalse(p.nextCol());
		// Once nextCol has returned false, the string getter gives null.
		assertNull(p.getColAsString());
		assertTrue(p.nextRow());
		p.nextCol();
		// An empty line is still a row, and its one cell is the empty string.
		assertEquals("", p.getColAsString());
		assertTrue(p.nextRow());
		p.nextCol();
		p.nextCol();
		assertEquals(Double.NaN, p.getColAsDouble(), 0);
		// abc is not a number: the double getter gives NaN and the integer getter gives
		// Integer.MAX_VALUE.
		assertEquals(Integer.valueOf(Integer.MAX_VALUE), p.getColAsInteger());
		p.nextCol();
		assertEquals(Integer.valueOf(7), p.getColAsInteger());
		// The last line has no newline and is still read as a row; only after it does nextRow
		// return false.
		assertFalse(p.nextRow());
	}

	@Test
	public void mergesSeparatorRunsOnlyWhenAsked() throws Exception
	{
		String text = "a  b\t\tc";
		// Without merging, every space and every tab is its own separator, so each doubled one
		// leaves an empty cell; with merging each run counts as one.
		assertEquals("[[a, , b, , c]]", rows(new TextStreamParser(new StringReader(text), " \t", false)).toString());
		assertEquals("[[a, b, c]]", rows(new TextStreamParser(new StringReader(text), " \t", true)).toString());
		try {
			// An empty separator set is refused with a NullPointerException whose message is
			// checked exactly.
			new TextStreamParser(new StringReader(text), "", true);
			fail();
		} catch (NullPointerException e) {
			assertEquals("fieldSeparators must be set to something valid", e.getMessage());
		}
	}

	@Test
	public void lastColumnIsTrimmedLikeTheOthers() throws Exception
	{
		// The last cell, " 8 ", ends the input with no newline and is still trimmed to read as 8.
		TextStreamParser p = new TextStreamParser(new StringReader(" 7 , 8 "), ",", false);
		assertTrue(p.nextRow());
		p.nextCol();
		assertEquals(Integer.valueOf(7), p.getColAsInteger());
		p.nextCol();
		assertEquals(Integer.valueOf(8), p.getColAsInteger());
	}
}
