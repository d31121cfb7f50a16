package com.vallavio.aberdeen.interop.model.mappings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * <p> Holds a single type map file's mapping data.
 *
 *
 */
final class TypeMapData
{
    /** The Type Map file extension */
    private static final String MAP_FILE_EXTENSION = ".csv";

    /**
     * Column names from the first line, taken from the even token positions (0, 2, 4, ...).
     */
    private String[] headers = null;
    private String[][] data = null;
    /**
     * One slot per column, holding the data row index of that column's default, or -1 when none is
     * marked.
     */
    private int[] defaultIndices = null;

    /**
     * Constructor
     *
     * <p>Reads in the given type map file into memory
     *
     * @param mapID The map ID to load
     *
     * @throws Exception Thrown if the map file cannot be read or contains no data
     */
    protected TypeMapData(String mapID) throws Exception
    {
        BufferedReader reader = null;

        try
        {
            String source = mapID + MAP_FILE_EXTENSION;

            // The name is resolved relative to this class's package. A missing resource gives a
            // null stream, the constructor then fails, and TypeMap catches that failure.
            InputStream inStream = getClass().getResourceAsStream(source);
            // Decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(inStream));

            String line = null;
            Vector uLines = null;
            Vector row = new Vector();
            Tokenizer token = new Tokenizer();

            // Read in the file one line at a time
            while ((line = reader.readLine()) != null)
            {
                // Set the tokenizer to the current line
                token.setString(line);

                // z counts raw tokens: even positions are column values, and each odd position is
                // the marker for the column before it.
                int z = 0;

                // Parse all the tokens from the line into the row vector
                while (token.hasMoreTokens())
                {
                    String value = token.nextToken();

                    // Make sure we find this whole string that was wrapped by quotes
                    if (value.startsWith("\""))
                    {
                        // Rejoins a quoted value that split cut at its commas. The line
                        // "\"a,b\",Y" gives the tokens "a and b", which become a,b.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(value);
                        buffer.deleteCharAt(0);
                        int len = buffer.length() - 1;

                        while (token.hasMoreTokens() && (buffer.charAt(len) != '"'))
                        {
                            value = token.nextToken();

                            buffer.append(',');
                            buffer.append(value);

                            len = buffer.length() - 1;
                        }

                        // Make sure we have the trailing quote
                        if (buffer.charAt(len) == '"')
                        {
                            buffer.deleteCharAt(len);
                        }

                        value = buffer.toString();
                    }

                    // Odd tokens never become columns. In a data row, a marker starting with y or
                    // Y makes that row the default for column z/2, and a later marked row replaces
                    // an earlier one. On the header line defaultIndices is still null, so markers
                    // there are ignored.
                    if (((z % 2) == 1)) // Then we are looking at our "Checkbox"
                    {
                        if (defaultIndices != null)
                        {
                            if (value.length() > 0)
                            {
                                switch(value.charAt(0))
                                {
                                    case 'y':
                                    case 'Y':
                                        // uLines.size(), taken before this row is added, is this
                                        // row's index in data, e.g. 0 for the first data row.
                                        defaultIndices[(z / 2)] = (uLines == null) ? 0 : uLines.size();
                                }
                            }
                        }
                    } // We are looking at a column
                    else
                    {
                        row.add(value);
                    }

                    z++;
                }

                int lineSize = row.size();

                // The first line becomes the header even when it is blank.
                if (this.headers == null) // We must be looking at this maps header info
                {
                    this.headers = new String[lineSize];

                    for (z = 0; z < lineSize; z++)
                    {
                        this.headers[z] = (String) row.get(z);
                    }

                    defaultIndices = new int[lineSize];
                    Arrays.fill(defaultIndices, -1);
                    row.removeAllElements();
                }
                else
                {
                    // Pad the missing columns with an empty string
                    for (z = headers.length - row.size(); z > 0; z--)
                    {
                        // Short rows are padded with empty strings so every header column holds a
                        // non-null value, which getMapping's equals call relies on.
                        row.add(""); // Nothing
                    }

                    if (uLines == null)
                    {
                        uLines = new Vector();
                    }

                    uLines.add(row);

                    // Each data row needs a new vector because the previous one is now stored in
                    // uLines.
                    row = new Vector(headers.length);
                }
            }

            if (uLines == null)
            {
                this.data = new String[0][headers.length];
            }
            else
            {
                // Values beyond the header count are dropped; each row keeps only its first
                // headers.length values.
                this.data = new String[uLines.size()][headers.length];

                for (int i = 0; i < data.length; i++)
                {
                    Vector tRow = (Vector) uLines.get(i);

                    for (int z = 0; z < headers.length; z++)
                    {
                        this.data[i][z] = (String) tRow.get(z);
                    }
                }
            }

            if ((this.headers == null) || (this.data == null))
            {
                throw (new Exception("Mapping file: " + mapID +
                " contains no data"));
            }
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    // Never mind this, something we caught before is more important
                }
            }
        }
    }

    /**
     * <p>Returns the index of the given column in
     * the <code>headers</code> array.
     *
     * <p>This fetches based on the given column name.
     *
     * @param column The column name to fetch
     *
     * @return The column index within the <code>headers</code>
     *         array, returns -1 if unable to locate the column
     */
    private final int getColumnIndex(String column)
    {
        // Exact, case-sensitive match; with duplicate headers, the first one wins.
        for (int i = 0; i < headers.length; i++)
        {
            if (headers[i].equals(column))
            {
                return (i);
            }
        }

        return (-1);
    }

    /**
     * <p> Returns the default mapping value for the given
     *     column.
     *
     * @param valueCol The column to fetch the default for
     *
     * @return The default mapping value for the given column,
     *         may be null
     */
    protected String getMappingDefault(String valueCol)
    {
        int valueColIdx = getColumnIndex(valueCol);

        if ((valueColIdx != -1))
        {
            // Get the index within the defaultIndices array to pull out
            // what index within our data array is our specified default
            int defIndex = defaultIndices[valueColIdx];
            if (defIndex >= 0) // Then we have a valid default value
            {
                return (data[defIndex][valueColIdx]);
            }
        }

        return (null);
    }

    /**
     * Fetches the requested data mapping from the table
     *
     * @param valueCol The name of the column holding the wanted value
     * @param keyCol   The name of the column holding the key
     * @param key      The key value to look up within the key column
     *
     * @return The requested mapping value
     */
    protected String getMapping(String valueCol, String keyCol, String key)
    {
        int valueIdx = getColumnIndex(valueCol);
        int keyIdx = getColumnIndex(keyCol);

        if ((valueIdx != -1) && (keyIdx != -1))
        {
            int dLength = data.length;

            for (int i = 0; i < dLength; i++)
            {
                // The first row with a matching key decides. An empty value there returns null
                // without checking later rows. Keys match exactly, including case and whitespace.
                if (data[i][keyIdx].equals(key))
                {
                    String value = data[i][valueIdx];

                    if ((value != null) && (value.length() != 0))
                    {
                        return (value);
                    }
                    else
                    {
                        return (null);
                    }
                }
            }
        }

        return (null);
    }

    /**
     * Class used to tokenize the String stream passed
     * into the TypeMap's when loading the file.
     *
     */
    private final class Tokenizer
    {
        private String[] tokens = null;
        private int index = 0;
        private int length = 0;

        protected final boolean hasMoreTokens()
        {
            return (index < length);
        }

        protected final String nextToken()
        {
            if (index < length)
            {
                String token = tokens[index];
                index++;
                return (token);
            }
            throw (new NoSuchElementException("No more tokens"));
        }

        protected final void setString(String line)
        {
            // String.split drops trailing empty tokens, so "A,Y,," gives two tokens, while a blank
            // line still gives one empty token.
            tokens = line.split(",");
            index = 0;
            length = tokens.length;
        }
    }
}
