package com.vallavio.pgcorba;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Holds parameters in a Properties table with names stored upper-cased, so lookups by name ignore
 * case; values keep their case.
 */
public class PnsNameValue {
// Objects of the PnsNameValue class hold sets of name-value pairs that
// allow parameter values to be looked up by name

private Properties p;
/**
 * Leaves the table unset; only the static parse methods give their result a new Properties.
 */
public PnsNameValue()
	{
	p = null;
	}

/**
 * Builds a table from argument-style strings where name, "=" and value may share one element or be
 * split across neighbours. {"host", "=", "alpha"}, {"host=", "alpha"} and {"host=alpha"} all give
 * HOST=alpha. Blank entries and entries with no name are skipped, and a later name replaces an
 * earlier one.
 */
public static PnsNameValue parseArray(String[] sa)
	{
	int i, cc, vindex, last_part, nx;
	String param;
	boolean need_assign;
	String p_name, p_val;

	PnsNameValue obj = new PnsNameValue();
	obj.p = new Properties();

	for (i = 0;i < sa.length;++i)
		{
		param = sa[i];
		cc = param.length();
		need_assign = true;

		// locate the name and possible value parts in the string
		for (vindex = 0; vindex < cc && (param.charAt(vindex) == ' ' || param.charAt(vindex) == '\t'); ++vindex) ;
		if (vindex == cc)
			continue; // ignore blank entries

		// Only the first '=' splits, so "a=b=c" gives A with the value b=c.
		nx = param.indexOf('=', vindex);
		if (nx != -1)
			{
			// name field defined in this substring
			last_part = nx-1;
			// now search for start of value part, if present
			++nx;
			// skip blanks, if any
			for (; nx < cc && param.charAt(nx) == ' '; ++nx) ;
			if (nx == cc)
				nx = -1;	// value not found - on next string?
			need_assign = false;
			}
		else
			{
			last_part = cc-1;
			nx = -1;
			}

		while (last_part >= vindex && param.charAt(last_part) == ' ')
			--last_part;
		if (vindex > last_part)
			continue;	// ignore parameter with no name
		p_name = param.substring(vindex, last_part+1);

		if (nx == -1)
			{
			// If no value found, value may be in next string,
			// possibly preceded by a separate "=" string
			if (i+1 >= sa.length)
				continue;
			++i;
			if (sa[i].compareTo("=") == 0)
				{
				need_assign = false;
				// A trailing "=" with nothing after it drops the name.
				if (i+1 >= sa.length)
					continue;
				++i;
				}
			param = sa[i];
			cc = param.length();

			// skip leading blanks and '=' characters
			for (nx = 0; nx < cc && (param.charAt(nx) == ' ' || param.charAt(nx) == '='); ++nx)
				{
				if (param.charAt(nx) == '=')
					need_assign = false;
				}
			// Example {"host", "port=1"}: "port=1" does not start with '=', so i is stepped back,
			// HOST is dropped and "port=1" is parsed as its own entry.
			if (need_assign)
				{
				// no '=' seen - the next string starts a new parameter
				--i;
				continue;
				}
			}

		for (last_part = cc-1; last_part >= nx && param.charAt(last_part) == ' '; --last_part)
			;

		// Strips one pair of enclosing quotes, and only when the value has at least two
		// characters; a lone quote is kept.
		if (nx < last_part && param.charAt(nx) == '"' && param.charAt(last_part) == '"')
			{
			++nx;
			--last_part;
			}

		p_val = param.substring(nx, last_part+1);
		obj.p.setProperty(p_name.toUpperCase(), p_val);
		}
	return obj;
	}

/**
 * Splits a line such as host=alpha port="8 0" into one partition per pair and hands them to
 * parseArray. Returns an empty table for null or "", and null when there is no '=' or the text
 * breaks the grammar: a name may not contain blanks, an unquoted value may not contain '"' or '=',
 * and each pair needs a value.
 */
public static PnsNameValue parseString(String ps)
	{
	int ix, sx, ssi, state, cc;
	PnsNameValue obj;
	char ch;
	String[] ssa;

	obj = null;
	if (ps == null || ps.length() == 0)
		{
		// empty parameter string is OK if caller wants to add parameters?
		obj = new PnsNameValue();
		obj.p = new Properties();
		}
	else
		{
		// How many separators (=) do we have in the parameter string?
		cc = ps.length();

		ssi = 0;    // intermediate string in array ssa
		for (ix = 0; ix < cc; ++ix)
			{
			ch = ps.charAt(ix);
			if (ch == '=')
				++ssi;
			}
		if (ssi == 0)
			{
			return null;	// not a valid parameter string
			}
		// Every complete partition holds one '=' outside quotes, so the count of '=' bounds the
		// number of partitions.
		ssa = new String[ssi];

	  partition_loop:
			{
			ssi = 0;
			state = 5;  // start of Partition
			sx = 0;
			for (ix = 0; ; ++ix)
				{
			  next_char:
				{
				// EOF is simulated by string end
				if (ix >= cc)
					// treat EOF as a space, only a few states normally like this
					ch = ' ';
				else
					ch = ps.charAt(ix);

				switch (state)
					{
				  case 0x00: // General
					switch (ch)
						{
					  case ' ':
						state = 1; // Name
						break;
					  case '\t':
						state = 1; // Name
						break;
					  case '=':
						state = 2;  // Value
						break;
					  case '"':
						// invalid char outside of value
						break partition_loop;
					  default:
						break;
						}
					break;

				  case 0x01:     // Name
					switch (ch)
						{
					  case ' ':
						state = 1; // Name
						break;
					  case '\t':
						state = 1; // Name
						break;
					  case '=':
						state = 2; // Value
						break;
					  default:
						break partition_loop;
						}
					break;

				  case 0x02:     // Value
					switch (ch)
						{
					  case ' ':
						state = 2; // Value
						break;
					  case '\t':
						state = 2; // Value
						break;
					  case '"':
						state = 6; // Quoted Value
						break;
					  case '=':
						// invalid char outside of value
						break partition_loop;
					  default:
						state = 4; // Raw Value
						break;
						}
					break;

				  case 0x04:  // Raw Value
					switch (ch)
						{
					  case ' ':
						// A partition runs from the blank that ended the previous one; parseArray
						// skips its leading blanks.
						ssa[ssi++] = ps.substring(sx, ix);
						state = 5;  // Partition
						sx = ix;    // Look for start of next partition
						break;
					  case '\t':
						ssa[ssi++] = ps.substring(sx, ix);
						state = 5;  // Partition
						sx = ix;    // Look for start of next partition
						break;
					  case '"':
						// invalid char outside of value
						break partition_loop;
					  case '=':
						// invalid char outside of value
						break partition_loop;
					  default:
						break;
						}
					break;

				  case 0x05:  // Partition
					switch (ch)
						{
					  case ' ':
						state = 5;
						break;
					  case '\t':
						state = 5;
						break;
					  case '"':
						// invalid char outside of value
						break partition_loop;
					  case '=':
						// invalid char outside of value
						break partition_loop;
					  default:  // Any other character ends partition
						state = 0;  // General
						break;
						}
					break;

				  case 0x06:     // Quoted Value
					switch (ch)
						{
					  case '"':
						state = 7;  // End of Quoted Value
						break;
					  default:
						break;
						}
					break;


				  case 0x07:  // End of Quoted Value
					switch (ch)
						{
					  case ' ':
						ssa[ssi++] = ps.substring(sx, ix);
						state = 5;  // Partition
						sx = ix;    // Look for start of next partition
						break;
					  case '\t':
						ssa[ssi++] = ps.substring(sx, ix);
						state = 5;  // Partition
						sx = ix;    // Look for start of next partition
						break;
					  default:  // Any other character is invalid
						break partition_loop;
				   }
				   break;
					}
				}

				if (ix >= cc)
					break;  // end of parsing loop
				}

			// Only state 5 means the last pair was closed; ending in any other state, as with "a="
			// or "a=b c", leaves obj null.
			if (state == 5)     // did loop exit from last partition?
				{
				obj = parseArray(Arrays.copyOf(ssa, ssi));
				break partition_loop;
				}
			}
		}
	return obj;
	}

/**
 * Adds name/value lines from a file through getParameter, so names already defined keep their
 * value. A line splits at its first '=', else at its first blank or tab. Returns -1 if the file
 * cannot be opened, else the number of lines read.
 */
public synchronized int parseFile(String filename)
	{
	String s, pname, pval;
	BufferedReader br = null;
	int sx;
	int nparam = -1;
	try
		{
		br = new BufferedReader(new FileReader(filename));
		nparam = 0;
		// reading stops when readLine() returns null at end of file
		for (;;)
			{
			// At end of file trim() on the null line throws; the catch below ends the loop with
			// nparam holding the line count.
			s = br.readLine().trim();
			sx = s.indexOf("=");
			if (sx == -1)
				sx = s.indexOf(" ");
			if (sx == -1)
				sx = s.indexOf("\t");
			if (sx != -1)
				{
				pname = s.substring(0, sx).trim();
				pval = s.substring(sx + 1).trim();
				if (pname.length() >= 1 && pval.length() >= 1)
					{
					getParameter(pname, pval);
					}
				}
			// Counts every line, including those with no usable pair.
			++nparam;
			}
		}
	catch (Exception e)
		{
		// Do Nothing
		}
	return nparam;
	}

/**
 * Entries come out in the table's enumeration order, not insertion order. Values containing a
 * blank are quoted so parseString can read them back.
 */
public synchronized String[] nameValueArray()
	{
	int ns;
	String name, value;
	Enumeration pnames;
	StringBuffer sb;
	int ix;
	String[] sa;

	sb = new StringBuffer(256);

	ix = 0;
	ns = 0;
	for (pnames = p.propertyNames(); pnames.hasMoreElements();)
		{
		name = (String)pnames.nextElement();
		++ix;
		++ns;
		}

	sa = new String[ix];  // allocate NV string array

	pnames = p.propertyNames();
	ix = 0;
	while (pnames.hasMoreElements())
		{
		name = (String)pnames.nextElement();
		value = p.getProperty(name);

		sb.setLength(0);
		sb.append(name);
		sb.append('=');
		if (value.indexOf(" ") != -1)
			{
			sb.append('"');
			sb.append(value);
			sb.append('"');
			}
		else
			sb.append(value);

		sa[ix] = sb.toString();
		++ix;
		}
	return sa;
	}

/**
 * Joins all pairs with single blanks, e.g. HOST=alpha PORT="8 0", in the form parseString accepts.
 */
public synchronized String nameValueString()
	{
	String name, value;
	Enumeration pnames;
	StringBuffer sb;

	sb = new StringBuffer(256);
	pnames = p.propertyNames();
	while (pnames.hasMoreElements())
		{
		name = (String)pnames.nextElement();
		value = p.getProperty(name);

		if (sb.length() > 0)
			sb.append(' ');

		sb.append(name);
		sb.append('=');
		if (value.indexOf(" ") != -1)
			{
			sb.append('"');
			sb.append(value);
			sb.append('"');
			}
		else
			sb.append(value);
		}

	return sb.toString();
	}

public String findParameter(String name)
	// Look for a parameter by name and return the value
	// If the parameter is not defined, return null.
	{
	return p.getProperty(name.toUpperCase());
	}

/**
 * Replaces any existing value for the name.
 */
public void addParameter(String name, String value)
	{
	p.setProperty(name.toUpperCase(), value);
	}

public synchronized String getParameter(String name, String default_val)
	// Return value of parameter identified by 'name' if found.
	// If parameter is not defined, return 'default_val'.
	{
	String val;

	val = p.getProperty(name.toUpperCase());
	// A default is stored, so later lookups return it; a null default leaves the name undefined
	// and null is returned.
	if (val == null && default_val != null)
		{
		// set parameter to default value, if provided
		p.setProperty(name.toUpperCase(), default_val);
		val = default_val;
		}

	return val;
	}

/**
 * TRUE/YES give 1 and FALSE/NO give 0, ignoring case; an undefined name with a null default gives
 * 0. Other text goes to Integer.parseInt, which throws NumberFormatException if it is not a
 * decimal int.
 */
public int getIntParameter(String name, String default_val)
	{
	String val;
	int v;

	val = getParameter(name, default_val);
	if (val == null)
		val = "0";

	// special encodings for 0/1 parameters
	if (val.equalsIgnoreCase("TRUE")||val.equalsIgnoreCase("YES"))
		v = 1;
	else if (val.equalsIgnoreCase("FALSE")||val.equalsIgnoreCase("NO"))
		v = 0;
	else
		v = Integer.parseInt(val);
	return v;
	}
}
