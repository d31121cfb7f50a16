/*
 * Writes a table as an HTML document: the constructor emits the document head with inline styles,
 * cells are written one at a time and closed off into rows, and close finishes the table and the
 * document. The table start tag and optional col elements are written before the first cell, so
 * column styles must be set before any cell is written. When a header row is enabled, every cell
 * before the first writeRow call gets the head class. Cell text goes through a character-entity
 * encoder before output.
 */
package com.vallavio.aberdeen.interop.text;

import com.vallavio.aberdeen.util.CharacterEntity;

import java.io.IOException;
import java.util.Vector;

public final class HTMLStreamWriter extends TextStreamWriter
{
	private static final String DOCUMENT_HEADERS[] = 
	{
		"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">",
		"<html>",
		"<head>",
		"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" />",
		"<meta name=\"generator\" content=\"ExampleCo\"/>",
		"<style type=\"text/css\">",
		"body {",
		"     font-family: arial;",
		"      text-align: left;",
		"}",
		"table {",
		"          margin: 0;",
		" border-collapse: collapse;",
		"     empty-cells: show;",
		"}",
		"tr,td {",
		"            font: 8pt arial;",
		"      background: white;",
		"         padding: 0.2em;",
		"          margin: 1em;",
		"      text-align: right;",
		"}",
		"td.head {",
		"            font: bold 8pt arial;",
		"   border-bottom: 1px black solid;",
		"      text-align: center;",
		"}",
		"</style>",
		"</head>",
		"<body>"
	};
	private static final String DOCUMENT_FOOTERS[] = { "</body>", "</html>" };
	private static final String TABLE_HEADERS[] = { "<table>" };
	private static final String TABLE_FOOTERS[] = { "</table>" };

	private CharacterEntity charEntity = CharacterEntity.getEncoder(1);
	
	private boolean hasHeaderRow = false;
	private boolean headerRowWritten = false;
	private boolean tableWritten = false;

	private Vector<String> columnStyles = null;

	public HTMLStreamWriter(String filename, String title, boolean hasHeaders) throws IOException
	{
		super(filename, title, null, "UTF-8");
		setHasHeaderRow(hasHeaders);
		for(int i = 0; i < DOCUMENT_HEADERS.length; i++)
		{
			wtr.println(DOCUMENT_HEADERS[i]);
		}
	}

	/** 
	 * pass a style and use it as the style of the related column's <code>COL</code> tag.
	 * @param col		the column number to set the style for
	 * @param styleRef	the style of the column
	 */
	public final void setColumnStyle(int col, String styleRef)
	{
		if(columnStyles == null)	columnStyles = new Vector<String>();
		// The list grows with nulls; for example, setting column 2 on an empty list gives three
		// entries, and the two unset ones become bare col tags.
		if(col >= columnStyles.size())	columnStyles.setSize(col + 1);
		columnStyles.setElementAt(styleRef, col);
	}

	public final boolean getHasHeaderRow() { return hasHeaderRow; }
	public final void setHasHeaderRow(boolean v) { hasHeaderRow = v; }

	/**
	 * close writes the table and document end tags and closes
	 * the stream that this writer is using.
	 */
	public void close() throws IOException
	{
		// A document with no cells gets no table tags at all.
		if(tableWritten)
		{
			for(int i = 0; i < TABLE_FOOTERS.length; i++)
			{
				wtr.println(TABLE_FOOTERS[i]);
			}
		}
		for(int i = 0; i < DOCUMENT_FOOTERS.length; i++)
		{
			wtr.println(DOCUMENT_FOOTERS[i]);
		}
		super.close();
	}

	/** writes the table start tag and the column styles once, before the first cell */
	private final void writeTableHeader()
	{
		if(tableWritten)	return;
		int i;
		for(i = 0; i < TABLE_HEADERS.length; i++)
		{
			wtr.println(TABLE_HEADERS[i]);
		}
		if(columnStyles != null)
		{
			String x;
			for(i = 0, x = null; i < columnStyles.size(); i++)
			{
				x = columnStyles.get(i);
				if(x == null){
					wtr.println("<col/>");
				}else{
					wtr.print("<col style='");
					wtr.print(x);
					wtr.println("'/>");
				}
			}
		}
		tableWritten = true;
	}
	
	public void writeColString(String col) throws IOException
	{
		if(!tableWritten)	writeTableHeader();
		// A zero column count marks the start of a new row; writeRow resets it to zero.
		if(colCount == 0)	wtr.println("<tr>");
		if(hasHeaderRow && !headerRowWritten){
			wtr.print("<td class=\"head\">");
		}else{
			wtr.print("<td>");
		}
		wtr.print(charEntity.encode(col));
		wtr.println("</td>");
		++colCount;
	}
	
	public void writeColStringBuffer(StringBuffer col)   throws IOException
	{
		// Same output as writeColString, taking a StringBuffer instead of a String.
		if(!tableWritten)	writeTableHeader();
		if(colCount == 0)	wtr.println("<tr>");
		if(hasHeaderRow && !headerRowWritten){
			wtr.print("<td class=\"head\">");
		}else{
			wtr.print("<td>");
		}
		wtr.print(charEntity.encode(col));
		wtr.println("</td>");
		++colCount;
	}
	
	public void writeRow() throws IOException
	{
		wtr.println("</tr>");
		colCount = 0;
		// Any finished row ends the header, so only the first row can carry the head class.
		headerRowWritten = true;
	}
	
}
