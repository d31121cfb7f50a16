/*
 * Reads a LAS well-log text file line by line into a LASObject. parse switches sections on lines
 * beginning with "~", skips blank and "#" lines, and hands every other line to parseDataLine,
 * which splits it according to the current section: header fields, curve definitions, parameters,
 * free text or data rows. The current section and, for wrapped data, the partly filled row live in
 * fields that carry over from one line to the next, so lines must be fed in file order.
 */
package com.vallavio.aberdeen.interop.witsml.server.backend.dataproducers.producers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class LASFileParser {
	/**
	 * Section ids held in currentBlock; it is UNKNOWN until the first "~" line, so lines before
	 * that line match no section and are ignored.
	 */
	private final int UNKNOWN = -1;
	private final int VERSION_INFORMATION = 0;
	private final int WELL_INFORMATION = 1;
	private final int CURVE_INFORMATION = 2;
	private final int PARAMETER_INFORMATION = 3;
	private final int OTHER_INFORMATION = 4;
	private final int DATA = 5;

	private String filename = null;
	private int currentBlock = UNKNOWN;
	private LASObject lasObject = null;
	/**
	 * Partial row for wrapped data: the values gathered so far and their count, kept across lines
	 * until a row with one value per curve is emitted.
	 */
	private int dataitems = 0;
	private ArrayList dataline = new ArrayList();

	public LASFileParser(String filename) {
		this.filename = filename;
	}

	public LASObject parse() throws Exception {
		if (filename == null || filename.length() == 0)
			throw new Exception("No filename provided for parsing");

		String buffer;

		lasObject = null;
		lasObject = new LASObject();

		File f = new File(filename);
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(f));
		} catch (FileNotFoundException e) {
			throw new Exception("File does not exist: "+f.getPath(),e);
		}

		// A line that fails to parse is reported on standard output and skipped, and parsing goes
		// on with the next line, so a malformed header line leaves the matching LASObject field
		// unset.
		while ((buffer = in.readLine()) != null) {
			try {
				if (buffer.trim().length() == 0)
					continue;

				if (buffer.startsWith("~")) {
					parseBlockLine(buffer);
				} else if (buffer.startsWith("#")) {
					// Comment
				} else {
					parseDataLine(buffer);
				}
			} catch (Exception e) {
				System.out
						.println("LASFileParser: (Block "
								+ currentBlock
								+ ")Exception thrown parsing this line:\n"
								+ buffer);
			}
		}
		in.close();

		return lasObject;
	}

	private void parseBlockLine(String buffer) throws Exception {
		// Only the second character picks the section, in any case, e.g. "~Curve" and "~C" both
		// select curve information; a line of just "~" throws and is logged by parse, and an
		// unrecognised letter keeps the current section.
		char c = Character.toUpperCase(buffer.charAt(1));
		if (c == 'V')
			currentBlock = VERSION_INFORMATION;
		else if (c == 'W')
			currentBlock = WELL_INFORMATION;
		else if (c == 'C')
			currentBlock = CURVE_INFORMATION;
		else if (c == 'P')
			currentBlock = PARAMETER_INFORMATION;
		else if (c == 'O')
			currentBlock = OTHER_INFORMATION;
		else if (c == 'A')
			currentBlock = DATA;

		else if (buffer.startsWith("~DIRECTIONAL_DEFINITION"))
			currentBlock = CURVE_INFORMATION;
		else if (buffer.startsWith("~DIRECTIONAL_DATA"))
			currentBlock = DATA;
	}

	private void parseDataLine(String buffer) throws Exception {
		if (buffer == null || buffer.trim().length() == 0)
			return;

		StringTokenizer t = new StringTokenizer(buffer);
		String mnemonic;
		String value;
		String units;

		if (currentBlock == VERSION_INFORMATION) {
			// Header lines have the form MNEM.UNIT VALUE : DESCRIPTION, and the tokenizer's
			// delimiter changes between calls: "." ends the mnemonic, " " takes the unit token
			// with its dot, and ":" takes the value. Example: "STRT.M  1000 : start" gives
			// mnemonic STRT, units ".M" trimmed to "M", and value 1000.
			mnemonic = t.nextToken(".").trim();
			units = t.nextToken(" ");
			value = t.nextToken(":").trim();

			if (mnemonic.equals("VERS")) {
				lasObject.setVersion(value);
			} else if (mnemonic.equals("SOURCE")) {
				lasObject.setSource(value);
			} else if (mnemonic.equals("WRAP")) {
				// WRAP is true for "YES" or "TRUE" in any case; it decides how DATA lines are
				// grouped into rows.
				lasObject.setWrap(value.equalsIgnoreCase("yes")
						|| value.equalsIgnoreCase("true"));
			}

		} else if (currentBlock == WELL_INFORMATION) {
			mnemonic = t.nextToken(".").trim();
			if (mnemonic.toUpperCase().equals("STRT")) {
				units = t.nextToken(" ");
				if (units.startsWith(".") && units.length() > 1)
					units = units.substring(1);

				value = t.nextToken(":").trim();
				lasObject.setStartDepth(Double.parseDouble(value));
				lasObject.setStartUnits(units);

			} else if (mnemonic.toUpperCase().equals("STOP")) {
				units = t.nextToken(" ");
				if (units.startsWith(".") && units.length() > 1)
					units = units.substring(1);

				value = t.nextToken(":").trim();
				lasObject.setStopDepth(Double.parseDouble(value));
				lasObject.setStopUnits(units);

			} else if (mnemonic.toUpperCase().equals("STEP")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				lasObject.setIncrement(Double.parseDouble(value));

			} else if (mnemonic.toUpperCase().equals("NULL")) {
				value = t.nextToken(":").trim();
				// For NULL the value text still begins with the dot, e.g. ".   -999.25"; a dot
				// followed by whitespace is dropped, and parseDouble ignores the remaining
				// surrounding whitespace.
				if (value.matches("^\\.[\\ \t\n]+.*")) {
					value = value.substring(1);
				}
				lasObject.setNullvalue(Double.parseDouble(value));

			} else if (mnemonic.toUpperCase().equals("COMP")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				lasObject.setCompany(value);

			} else if (mnemonic.toUpperCase().equals("SRVC")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				lasObject.setServiceCompany(value);

			} else if (mnemonic.toUpperCase().equals("WELL")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				lasObject.setWell(value);

			} else if (mnemonic.toUpperCase().equals("UWI")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				if (value.length() > 0)
					lasObject.setUWI(value);

			} else if (mnemonic.toUpperCase().equals("FLD")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				lasObject.setField(value);

			} else if (mnemonic.toUpperCase().equals("LOC")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				lasObject.setLocation(value);

			} else if (mnemonic.toUpperCase().equals("PROV")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				lasObject.setProvince(value);

			} else if (mnemonic.toUpperCase().equals("DATE")) {
				units = t.nextToken(" ");
				value = t.nextToken(":").trim();
				try {
					Calendar calendar = Calendar.getInstance();
					// Expects DAY-Mon-YEAR, e.g. "15-Mar-2004"; an unrecognised month keeps the
					// calendar's current month, and any parse failure leaves the log date unset.
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(value
							.substring(0, value.indexOf("-"))));
					value = value.substring(value.indexOf("-") + 1);
					String month = value.substring(0, value.indexOf("-"));
					if (month.equalsIgnoreCase("Jan"))
						calendar.set(Calendar.MONTH, 0);
					else if (month.equalsIgnoreCase("Feb"))
						calendar.set(Calendar.MONTH, 1);
					else if (month.equalsIgnoreCase("Mar"))
						calendar.set(Calendar.MONTH, 2);
					else if (month.equalsIgnoreCase("Apr"))
						calendar.set(Calendar.MONTH, 3);
					else if (month.equalsIgnoreCase("May"))
						calendar.set(Calendar.MONTH, 4);
					else if (month.equalsIgnoreCase("Jun"))
						calendar.set(Calendar.MONTH, 5);
					else if (month.equalsIgnoreCase("Jul"))
						calendar.set(Calendar.MONTH, 6);
					else if (month.equalsIgnoreCase("Aug"))
						calendar.set(Calendar.MONTH, 7);
					else if (month.equalsIgnoreCase("Sep"))
						calendar.set(Calendar.MONTH, 8);
					else if (month.equalsIgnoreCase("Oct"))
						calendar.set(Calendar.MONTH, 9);
					else if (month.equalsIgnoreCase("Nov"))
						calendar.set(Calendar.MONTH, 10);
					else if (month.equalsIgnoreCase("Dec"))
						calendar.set(Calendar.MONTH, 11);
					String year = value.substring(value.indexOf("-") + 1);
					calendar.set(Calendar.YEAR, Integer.parseInt(year));
					// Two-digit years are placed in the century the platform's date parser picks
					if (year.length() == 2) {
						Calendar yc = Calendar.getInstance();
						yc.setTime(new SimpleDateFormat("yy").parse(year));
						calendar.set(Calendar.YEAR, yc.get(Calendar.YEAR));
					}
					calendar.set(Calendar.HOUR, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);

					lasObject.setLogDate(calendar.getTime().getTime());
				} catch (Exception ex) {
				}
			}
		} else if (currentBlock == CURVE_INFORMATION) {
			mnemonic = t.nextToken(".").trim();
			// Example: "DEPT.M  : Depth" gives mnemonic DEPT, units M and description Depth, while
			// "DEPT.  : Depth" gives empty units; the ":" token only skips the gap before the
			// colon.
			units = t.nextToken(" ").substring(1).trim();
			t.nextToken(":");
			String description = t.nextToken("\n").substring(1).trim();

			lasObject.addCurve(mnemonic, units, description);
		} else if (currentBlock == PARAMETER_INFORMATION) {
			mnemonic = t.nextToken(".").trim();
			// Example: "BHT .DEGC 35.5 : temp" gives units ".DEGC" with its dot kept and value
			// "35.5"; when there is no space, the whole text, dot included, becomes the value.
			String unparsedValue = t.nextToken(":").trim();
			units = "";
			if (unparsedValue.indexOf(" ") < 0) {
				value = unparsedValue;
			} else {
				value = unparsedValue.substring(unparsedValue.indexOf(" ") + 1);
				units = unparsedValue.substring(0, unparsedValue.indexOf(" "));
			}

			lasObject.addParameter(mnemonic, units, value);
		} else if (currentBlock == OTHER_INFORMATION) {
			// Each free-text line is stored as its list of space-separated words.
			ArrayList otherInfoLine = new ArrayList();
			while (t.hasMoreTokens()) {
				mnemonic = t.nextToken(" ");
				if (mnemonic != null)
					otherInfoLine.add(mnemonic.trim());
			}
			lasObject.getOtherInfo().add(otherInfoLine);
		} else if (currentBlock == DATA) {
			// Values are space-delimited, or comma-delimited when the version
			// is unknown.
			if (lasObject.getWrap()) {
				// If the data values wrap, then the data from multiple lines
				// should be combined together until they are the same length as
				// the number of curves
				int numberOfCurves = lasObject.getCurveNames().length;

				// Example with 3 curves: the lines "1000 1.2" and "3.4" produce the single row
				// [1000, 1.2, 3.4], and any extra values start the next row.
				while (t.hasMoreTokens()) {
					value = null;
					if (lasObject.getVersion() == LASObject.VERSION_UNKNOWN)
						value = t.nextToken(",").trim();
					else
						value = t.nextToken(" ").trim();

					if (value.length() == 0)
						continue;

					dataline.add(value);
					dataitems++;

					if (dataitems == numberOfCurves) {
						ArrayList tempArray = new ArrayList();
						tempArray.addAll(dataline);
						lasObject.addDataLine(tempArray);
						dataitems = 0;
						dataline.clear();
					}
				}
			} else {
				// Without wrap, every line becomes one row whatever its value count.
				dataline.clear();
				while (t.hasMoreTokens()) {
					value = null;
					if (lasObject.getVersion() == LASObject.VERSION_UNKNOWN)
						value = t.nextToken(",").trim();
					else
						value = t.nextToken(" ").trim();

					if (value.length() == 0)
						continue;

					dataline.add(value);
				}

				ArrayList tempArray = new ArrayList();
				tempArray.addAll(dataline);
				lasObject.addDataLine(tempArray);
			}

		}

	}

}
