/*
 * Reads a LAS well-log text file into an LASObject, one line at a time. parse skips blank lines
 * and lines starting with "#", and sends "~" header lines to parseBlockLine, which sets
 * currentBlock. Every other line goes to parseDataLine, which interprets it according to that
 * block. Because currentBlock, dataline and dataitems persist between lines, the order of lines
 * decides meaning: the version and curve sections must come before the data they govern. A line
 * that throws is printed to standard output with its block number and skipped, and parsing
 * continues.
 */
package com.vallavio.aberdeen.interop.witsml.poll;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class LASFileParser
{
	/**
	 * Block codes held in currentBlock. UNKNOWN is also compared against the object's version to
	 * choose the data separator.
	 */
	private final int UNKNOWN 				= -1;
	private final int VERSION_INFORMATION 	= 0;
	private final int WELL_INFORMATION 		= 1;
	private final int CURVE_INFORMATION 	= 2;
	private final int PARAMETER_INFORMATION = 3;
	private final int OTHER_INFORMATION 	= 4;
	private final int DATA 					= 5;
	private String filename 				= null;
	/**
	 * Starts as UNKNOWN, so lines before the first "~" header match no block and are ignored by
	 * parseDataLine.
	 */
	private int    currentBlock 			= UNKNOWN;
	private LASObject lasObject 			= null;
	/**
	 * Wrapped data rows can span several lines, so collected values and their count are kept in
	 * fields between calls.
	 */
	private int dataitems 					= 0;
	private ArrayList dataline 				= new ArrayList();

	public LASFileParser(String filename)
	{
		this.filename = filename;
	}

	public LASObject parse() throws Exception
	{
		// A null or empty filename is rejected before any file is opened.
		if (filename != null && filename.length() != 0)
			; // ok
		else
			throw new Exception("No filename provided for parsing");

		String line;
		BufferedReader reader;
		lasObject = null;
		lasObject = new LASObject();

		File f = new File(filename);

		try
		{
			reader = new BufferedReader (new FileReader(f));
		}
		catch(FileNotFoundException e)
		{
			throw new Exception("File does not exist: " + f.getPath(), e);
		}

		while ((line = reader.readLine()) != null)
		{
			// The try covers each line separately, so one bad line does not stop the rest of the
			// file from being read.
			try
			{
				if (line.trim().length() == 0)
				{
					// Skip it
					continue;
				}
				else
				{
					// Only a "~" or "#" in the first column counts. An indented one is treated as
					// a data line.
					if (line.startsWith("~"))
						parseBlockLine(line);
					else
					if (line.startsWith("#"))
					{
						// Nothing needs doing, it's a # at the start so it's a comment.	
					}
					else
					{
						// Parse this as a data line against the current block settings.
						parseDataLine(line);
					}
				}
			}
			catch(Exception e)
			{
				System.out.println("LASFileParser: (Block " + currentBlock +
							")Exception thrown parsing this line:\n" + line);
			}
		} // end while

		reader.close();

		return lasObject;
	}

	/**
	 * Sets the current block from a section header line.
	 *
	 * @param line String
	 * @throws Exception
	 */
	private void parseBlockLine(String line) throws Exception
	{
		// The second character picks the block, so "~Curve" gives 'C' and "~A" gives DATA. A
		// header of "~" alone throws, and parse catches it. An unmatched header leaves
		// currentBlock unchanged.
		char c = Character.toUpperCase(line.charAt(1));

		if (c == 'V')
			currentBlock = VERSION_INFORMATION;
		else
		if (c == 'W')
			currentBlock = WELL_INFORMATION;
		else
		if (c == 'C')
			currentBlock = CURVE_INFORMATION;
		else
		if (c == 'P')
			currentBlock = PARAMETER_INFORMATION;
		else
		if (c == 'O')
			currentBlock = OTHER_INFORMATION;
		else
		if (c == 'A')
			currentBlock = DATA;
		else
		if (line.startsWith("~DIRECTIONAL_DEFINITION"))
		{
			currentBlock = CURVE_INFORMATION;
		}
		else
		if (line.startsWith("~DIRECTIONAL_DATA"))
		{
			currentBlock = DATA;
		}
	}

	private void parseDataLine(String line) throws Exception
	{
		if (line == null || line.trim().length() == 0)
		{
			// Null line, return
			return;
		}

		StringTokenizer tok = new StringTokenizer(line);

		// VERSION INFO
		if (currentBlock == VERSION_INFORMATION)
		{
			// Worked example "VERS.   2.0 : text": the first call takes "VERS", the space call
			// takes ".", and the colon call takes "   2.0 ", which trims to "2.0".
			String token1 = tok.nextToken(".").trim();

			tok.nextToken(" ");
			String token3 = tok.nextToken(":").trim();

			if (token1.equals("VERS"))
				lasObject.setVersion(token3);
			else
			if (token1.equals("SOURCE"))
				lasObject.setSource(token3);
			else
			if (token1.equals("WRAP"))
			{
				// WRAP is on only for "yes" or "true", in any case. Any other value turns it off.
				boolean b = token3.equalsIgnoreCase("yes") ||
					token3.equalsIgnoreCase("true");

				lasObject.setWrap(b);
			}
		}
		// WELL INFO
		else
		if (currentBlock == WELL_INFORMATION)
		{
			String token1 = tok.nextToken(".").trim();

			if (token1.toUpperCase().equals("STRT"))
			{
				// For "STRT.M  1500.0 : text", token2 is ".M", giving units "M" and a start of
				// 1500.0. A bare "." is kept as the units.
				String token2 = tok.nextToken(" ");
				String units = null;

				if (token2.startsWith(".") && token2.length() > 1)
					units = token2.substring(1);
				else
					units = token2;

				String token3 = tok.nextToken(":").trim();
				lasObject.setStartDepth(Double.parseDouble(token3));
				lasObject.setStartUnits(units);
			}
			else
			if (token1.toUpperCase().equals("STOP"))
			{
				String token2 = tok.nextToken(" ");
				String units = null;

				if (token2.startsWith(".") && token2.length() > 1)
					units = token2.substring(1);
				else
					units = token2;

				String token3 = tok.nextToken(":").trim();
				lasObject.setStopDepth(Double.parseDouble(token3));
				lasObject.setStopUnits(units);
			}
			else
			if (token1.toUpperCase().equals("STEP"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();
				lasObject.setIncrement(Double.parseDouble(token3));
			}
			else
			if (token1.toUpperCase().equals("NULL"))
			{
				// For "NULL.   -999.25 : text", the colon token trims to ".   -999.25". The
				// leading dot is removed, and parseDouble ignores the remaining spaces, giving
				// -999.25.
				String token3 = tok.nextToken(":").trim();
				if (token3.matches("^\\.[\\ \t\n]+.*"))
				{
					token3 = token3.substring(1);
				}				
				lasObject.setNullvalue(Double.parseDouble(token3));
			}		
			else
			if (token1.toUpperCase().equals("COMP"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();
				lasObject.setCompany(token3);
			}
			else
			if (token1.toUpperCase().equals("SRVC"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();
				lasObject.setServiceCompany(token3);
			}
			else
			if (token1.toUpperCase().equals("WELL"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();
				lasObject.setWell(token3);
			}
			else
			if (token1.toUpperCase().equals("UWI"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();

				// An empty UWI value leaves the UWI unset.
				if (token3.length() > 0)
					lasObject.setUWI(token3);
			}
			else
			if (token1.toUpperCase().equals("FLD"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();
				lasObject.setField(token3);
			}
			else
			if (token1.toUpperCase().equals("LOC"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();
				lasObject.setLocation(token3);
			}
			else
			if (token1.toUpperCase().equals("PROV"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();
				lasObject.setProvince(token3);
			}
			else
			if (token1.toUpperCase().equals("DATE"))
			{
				tok.nextToken(" ");
				String token3 = tok.nextToken(":").trim();

				try
				{
					String inputElement = null;
					Calendar dt = Calendar.getInstance();
					// Expects day-month-year, for example "13-DEC-1999", which gives day 13, month
					// 11 and year 1999. An unrecognised month name leaves the month from the
					// current date.
					inputElement = token3.substring(0, token3.indexOf("-"));
					token3 = token3.substring(token3.indexOf("-") + 1);
					int day = Integer.parseInt(inputElement);
					dt.set(Calendar.DATE, day);
					inputElement = token3.substring(0, token3.indexOf("-"));

					if (inputElement.equalsIgnoreCase("Jan"))
						dt.set(Calendar.MONTH, 0);
					else
					if (inputElement.equalsIgnoreCase("Feb"))
						dt.set(Calendar.MONTH, 1);
					else
					if (inputElement.equalsIgnoreCase("Mar"))
						dt.set(Calendar.MONTH, 2);
					else
					if (inputElement.equalsIgnoreCase("Apr"))
						dt.set(Calendar.MONTH, 3);
					else
					if (inputElement.equalsIgnoreCase("May"))
						dt.set(Calendar.MONTH, 4);
					else
					if (inputElement.equalsIgnoreCase("Jun"))
						dt.set(Calendar.MONTH, 5);
					else
					if (inputElement.equalsIgnoreCase("Jul"))
						dt.set(Calendar.MONTH, 6);
					else
					if (inputElement.equalsIgnoreCase("Aug"))
						dt.set(Calendar.MONTH, 7);
					else
					if (inputElement.equalsIgnoreCase("Sep"))
						dt.set(Calendar.MONTH, 8);
					else
					if (inputElement.equalsIgnoreCase("Oct"))
						dt.set(Calendar.MONTH, 9);
					else
					if (inputElement.equalsIgnoreCase("Nov"))
						dt.set(Calendar.MONTH, 10);
					else
					if (inputElement.equalsIgnoreCase("Dec"))
						dt.set(Calendar.MONTH, 11);

					inputElement = token3.substring(token3.indexOf("-") + 1);
					// input now holds the year
					int year = Integer.parseInt(inputElement);
					if (inputElement.length() == 2)
					{
						// Two-digit years are placed in the century the platform's date parser picks
						Calendar yc = Calendar.getInstance();
						yc.setTime(new SimpleDateFormat("yy").parse(inputElement));
						year = yc.get(Calendar.YEAR);
					}
					dt.set(Calendar.YEAR, year);
					// Hours, minutes and seconds are irrelevant, so zero them.
					dt.set(Calendar.HOUR, 0);
					dt.set(Calendar.MINUTE, 0);
					dt.set(Calendar.SECOND, 0);

					// Stored as epoch milliseconds. Any failure above returns without setting the
					// date.
					lasObject.setLogDate(dt.getTime().getTime());
				}
				catch(Exception e)
				{
					// Unparseable dates are ignored
					return;
				}
			}
		}
		// Curve Info
		else
		if (currentBlock == CURVE_INFORMATION)
		{
			String token1 = tok.nextToken(".").trim();
			// For "DEPT.M   : 1 DEPTH", the units become "M" and the rest after the colon becomes
			// "1 DEPTH". Text between the units and the colon is discarded.
			String token2 = tok.nextToken(" ").substring(1).trim();
			tok.nextToken(":");
			String token4 = tok.nextToken("\n").substring(1).trim();

			lasObject.addCurve(token1, token2, token4);
		}
		// Parameter info
		else
		if (currentBlock == PARAMETER_INFORMATION)
		{
			String token1 = tok.nextToken(".").trim();
			String token2 = tok.nextToken(":").trim();
			String desc = "";
			String units;

			// For "BHT .DEGC  35.5 : text", token2 is ".DEGC  35.5", so units keep the dot as
			// ".DEGC" and desc is " 35.5". Text after the colon is dropped.
			if (token2.indexOf(" ") < 0)
			{
				desc = token2;
				units = "";
			}
			else
			{
				desc = token2.substring(token2.indexOf(" ") + 1);
				units = token2.substring(0, token2.indexOf(" "));
			}

			lasObject.addParameter(token1, units, desc);
		}
		// Other Information
		else
		if (currentBlock == OTHER_INFORMATION)
		{
			// Each line in this block becomes its own list of space-separated words in the
			// object's other-info list.
			ArrayList oi = new ArrayList();

			while (tok.hasMoreTokens())
			{
				String token = tok.nextToken(" ");

				if (token != null)
					oi.add(token.trim());
			}

			lasObject.getOtherInfo().add(oi);
		}
		// Data
		else
		if (currentBlock == DATA)
		{
			if (lasObject.getWrap())
			{
				// In wrapped mode, values gather across lines until their count equals the number
				// of curves. With 3 curves, lines "1 2" and "3 4 5 6" give rows [1,2,3] and
				// [4,5,6].
				int maxCurrentCurves = lasObject.getCurveNames().length;
				String token;

				while (tok.hasMoreTokens())
				{
					token = null;

					// An unknown version is parsed as comma separated values,
					// otherwise values are separated by spaces
					if (lasObject.getVersion() == UNKNOWN)
					{
						token = tok.nextToken(",").trim();
					}
					else
					{
						token = tok.nextToken(" ").trim();
					}

					// Add this to the array list
					if (token.length() == 0)
						continue;

					dataline.add(token);

					dataitems++;

					// If we have the same number of data items as curves then
					// we have a full line of data
					if (dataitems == maxCurrentCurves)
					{
						// The row is copied because dataline is cleared and reused straight after.
						ArrayList tmp = new ArrayList();
						tmp.addAll(dataline);

						lasObject.addDataLine(tmp);

						dataitems = 0;
						dataline.clear();
					}
				}
			}
			else
			{
				// In unwrapped mode each line is one row. Clearing first drops anything left in
				// the shared buffer.
				dataline.clear();

				while (tok.hasMoreTokens())
				{
					String token = null;

					// An unknown version is parsed as comma separated values,
					// otherwise values are separated by spaces
					if (lasObject.getVersion() == UNKNOWN)
					{
						token = tok.nextToken(",").trim();
					}
					else
					{
						token = tok.nextToken(" ").trim();
					}

					// Add this to the array list
					if (token.length() == 0)
						continue;

					dataline.add(token);
				}

				// Copy the line to its own array list
				ArrayList tmp = new ArrayList();
				tmp.addAll(dataline);

				lasObject.addDataLine(tmp);
			}
		}
	} // end parseDataLine
}
