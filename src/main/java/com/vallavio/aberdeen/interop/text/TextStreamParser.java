package com.vallavio.aberdeen.interop.text;

import com.vallavio.aberdeen.net.model.BaseObjectAttribute;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A parser for delimited text streams.
 * <p>
 * Field separators are user specified and multiple field separators can either
 * be consolidated (typical for whitespace) or left unaltered (typical for tabs
 * to look for missed delimiters).
 * <p>
 * When this object is created, it starts out "in between rows".  Call
 * <code>nextRow()</code> first to load the next row of data (if any).  Then
 * move the "current column" index forward by at least one by calling
 * <code>nextCol()</code>.  Finally, retrieve columns that have been read from
 * the data stream by calling one of the <code>getCol*()</code> methods.
 */
public final class TextStreamParser {
    private LineNumberReader lnr;
    private String fieldSeparators;
    private boolean mergeSeparators;
    private String textQualifiers;
    // stored data
    private Vector<String> columns = null;
    private int curColumn = -1; // before start

    /**
     * Wraps a Reader.
     * 
     * @param reader
     *            the Reader providing the text data
     * @param fieldSeparators
     *            how fields are separated (such as "\t", " ", or ","). Must not
     *            be null!
     * @param mergeSeparators
     *            true if delimiter sequences should be treated as single
     *            delimiters.
     */
    public TextStreamParser(Reader reader, String fieldSeparators,
            boolean mergeSeparators) {
        lnr = new LineNumberReader(reader);
        // An empty string is rejected the same way as null, both with NullPointerException.
        if ((fieldSeparators == null) || (fieldSeparators.length() == 0)) {
            throw new NullPointerException(
                    "fieldSeparators must be set to something valid");
        }
        this.fieldSeparators = fieldSeparators;
        // This constructor leaves textQualifiers null, so no quoting is recognized.
        this.mergeSeparators = mergeSeparators;
    }

    /**
     * Wraps a Reader.
     * 
     * @param reader
     *            the Reader providing the text data
     * @param fieldSeparators
     *            how fields are separated (such as "\t", " ", or ","). Must not
     *            be null!
     * @param mergeSeparators
     *            true if delimiter sequences should be treated as single
     *            delimiters.
     */
    public TextStreamParser(Reader reader, String fieldSeparators,
            boolean mergeSeparators, String textQualifiers) {
        lnr = new LineNumberReader(reader);
        if ((fieldSeparators == null) || (fieldSeparators.length() == 0)) {
            throw new NullPointerException(
                    "fieldSeparators must be set to something valid");
        }
        this.fieldSeparators = fieldSeparators;
        this.mergeSeparators = mergeSeparators;
        this.textQualifiers = textQualifiers;
    }

    /**
     * Returns the "best" text flavor that can be read from. Prefers
     * representation class Reader over String.
     * 
     * @param flavors
     *            List of flavors to check
     * 
     * @return The best flavor for text transfers or null if no text flavors
     *         were supplied
     */
    public static DataFlavor getBestTextDataFlavor(DataFlavor[] flavors) {
        // First look for plain-text Reader and String flavors
        DataFlavor bestReader = null;
        DataFlavor bestString = null;
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];
            if (flavor.getPrimaryType().equals("text")
                    && flavor.getSubType().equals("plain")) {
                // Text type flavor
                if (flavor.isRepresentationClassReader()) {
                    // Representation class Reader
                    if (bestReader == null) {
                        bestReader = flavor;
                    }
                } else if (String.class.isAssignableFrom(flavor
                        .getRepresentationClass())) {
                    // Representation class String
                    if (bestString == null) {
                        bestString = flavor;
                    }
                }
            }
        }

        // A Reader flavor wins over any String flavor, and among equals the first in the array
        // wins. Without either, the choice falls to DataFlavor.selectBestTextFlavor, which may
        // return null.
        if (bestReader != null) {
            return bestReader;
        }
        if (bestString != null) {
            return bestString;
        }

        // Didn't find a plain-text flavor
        // Get the best text flavor
        return DataFlavor.selectBestTextFlavor(flavors);
    }

    /**
     * Wraps a File.
     * 
     * @param filename
     *            the file providing the text data or if specified as
     *            "clipboard:///" then the data comes from the system clipboard
     * @param fieldSeparators
     *            how fields are separated (such as "\t", " ", or ","). Must not
     *            be null!
     * @param mergeSeparators
     *            true if delimiter sequences should be treated as single
     *            delimiters.
     * @exception IOException
     *                if the file or the clipboard cannot be read
     * @exception NullPointerException
     *                if fieldSeparators is not set
     */
    public TextStreamParser(String filename, String fieldSeparators,
            boolean mergeSeparators, String textQualifiers) throws IOException {
        // A null filename also reads from the clipboard.
        if (filename == null || filename.equals("clipboard:///")) {
            try {
                Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable transContent = clip.getContents(null);

                Object content;

                DataFlavor preferredFlavor = getBestTextDataFlavor(transContent.getTransferDataFlavors());
                content = preferredFlavor.getReaderForText(transContent);

                if (content instanceof Reader) {
                    // We got content as a reader
                    lnr = new LineNumberReader((Reader) content);
                } else {
                    // Must be text data
                    lnr = new LineNumberReader(new StringReader((String) content));
                }
            } catch (Exception e) {
                // Any failure here, including clipboard content with no text flavor, surfaces as
                // this IOException without the original cause.
                throw new IOException("Unable to access clipboard");
            }
        } else {
            lnr = new LineNumberReader(new FileReader(filename));
        }

        if ((fieldSeparators == null) || (fieldSeparators.length() == 0)) {
            throw new NullPointerException(
                    "fieldSeparators must be set to something valid");
        }
        this.fieldSeparators = fieldSeparators;
        this.mergeSeparators = mergeSeparators;
        this.textQualifiers = textQualifiers;
    }

    /**
     * Returns the characters that separate fields.
     */
    public final String getFieldSeparators() {
        return fieldSeparators;
    }

    /**
     * @see #getFieldSeparators
     */
    public final void setFieldSeparators(String s) {
        // Unlike the constructors, this does no check. An empty string makes each line a single
        // column.
        fieldSeparators = s;
    }

    /**
     * Returns true if delimiter sequences are treated as a single delimiter.
     */
    public final boolean getMergeSeparators() {
        return mergeSeparators;
    }

    /**
     * @see #getMergeSeparators
     */
    public final void setMergeSeparators(boolean b) {
        mergeSeparators = b;
    }

    /**
     * Loads the next field separated line of text from the underlying stream.
     * This cause the current column counter to be reset to "initialized" state
     * (just before the first column).
     * 
     * @return false if there is no data
     */
    public final boolean nextRow() throws IOException {
        String inString = lnr.readLine();
        if (inString == null) {
            return false;
        }

        // Prepare storage
        curColumn = -1;
        // The vector is reused across rows and created on the first parsed line. Every line read
        // adds at least one column, so once nextRow has returned true the vector is never null.
        if (columns != null) {
            columns.clear();
        }

        // Parse data
        String valueQualified = null;
        int len = inString.length();
        int curCharIdx = 0; // chars read
        int lastDelim = 0; // last char beyond end of value
        for (; curCharIdx < len; ++curCharIdx) {
            char curChar = inString.charAt(curCharIdx);
            // Is this a delimiter?
            if (fieldSeparators.indexOf(curChar) != -1) {
                // Yes!
                String value = inString.substring(lastDelim, curCharIdx);
                if (columns == null) {
                    columns = new Vector();
                }
                if (valueQualified != null) {
                    value = valueQualified + value;
                    valueQualified = null; // consumed
                }
                // Values that end at a separator are trimmed, including quoted text joined with
                // its tail.
                columns.add(value.trim());
                lastDelim = curCharIdx + 1;
                // Without merging, "a,,b" gives a, "" and b. With merging it gives a and b. A
                // leading separator still yields an empty first column in both modes.
                if (mergeSeparators) {
                    // skip all the separators that immediately follow
                    while (((curCharIdx + 1) < len)
                            && (fieldSeparators.indexOf(inString
                                    .charAt(curCharIdx + 1)) != -1)) {
                        ++curCharIdx;
                        ++lastDelim;
                    }
                }
                // Only a qualifier that directly follows a separator, after any merged run, opens
                // a quoted value, so one at the very start of a line stays plain text. The closing
                // mark must be the same character that opened it. With no closing mark the
                // qualifier is kept as ordinary text.
                if ((textQualifiers != null) && (curCharIdx + 1 < len)) {
                    char nextChar = inString.charAt(curCharIdx + 1);
                    int qualifierIndex = textQualifiers.indexOf(nextChar);
                    // if the next character is a qualifier
                    if (qualifierIndex != -1) {
                        // find next qualifier character
                        int nextQualifier = inString.indexOf(nextChar,
                                curCharIdx + 2);
                        // if found qualifier, store qualified and move
                        // indexes past qualified
                        if (nextQualifier != -1) {
                            // Example with separator "," and qualifier '"': for a,"b,c",d the text
                            // b,c is held here and the index jumps to the closing quote. The next
                            // separator then emits the columns a, b,c and d. Any text between the
                            // closing quote and the next separator is appended to the quoted text.
                            valueQualified = inString.substring(curCharIdx + 2,
                                    nextQualifier);
                            // the loop increment moves onto the char after the closing qualifier
                            curCharIdx = nextQualifier;
                            lastDelim = nextQualifier + 1;
                        }
                    }
                }
            }
        }
        // merge in data after last separator,
        // a pending qualified value or if there were no columns
        if ((lastDelim < len) || (len == 0) || (valueQualified != null)) {
            String value = inString.substring(lastDelim, curCharIdx);
            if (columns == null) {
                columns = new Vector();
            }
            if (valueQualified != null) {
                value = valueQualified + value;
                valueQualified = null; // consumed
            }
            columns.add(value.trim());
        }
        return true;
    }

    /**
     * Updates the column position to the next column for all of the
     * <code>getCol*()</code> methods.
     * 
     * @return true if the column is available.
     */
    public final boolean nextCol() {
        // nextRow must have returned true at least once before this is called, since until then
        // there are no columns.
        ++curColumn;
        return curColumn < columns.size();
    }

    /**
     * Returns a String if the column is available or null if it is not.
     */
    public final String getColAsString() {
        // This is valid only after nextCol has moved the index off -1.
        if (curColumn < columns.size()) {
            return columns.get(curColumn);
        }
        return null;
    }

    /**
     * Returns an Integer if the column is available or null if it is not.
     */
    public final Integer getColAsInteger() {
        if (curColumn < columns.size()) {
            try {
                return Integer.valueOf(columns.get(curColumn));
            } catch (Exception e) {
                // move on...
            }
            // Unparsable text yields Integer.MAX_VALUE. Null means only that the column does not
            // exist.
            return Integer.MAX_VALUE;
        }
        return null;
    }

    /**
     * Returns a Double if the column is available or null if it is not.
     */
    public final Double getColAsDouble() {
        if (curColumn < columns.size()) {
            try {
                return Double.valueOf(columns.get(curColumn));
            } catch (Exception e) {
                // move on...
            }
            // Unparsable text yields NaN. Null means only that the column does not exist.
            return Double.NaN;
        }
        return null;
    }

    /**
     * Returns a Date if the column is available or null if it is not.
     * <p>
     * Dates are first parsed with the default format and then with
     * BaseObjectAttribute's format.
     */
    public final Date getColAsDate() {
        if (curColumn < columns.size()) {
            String c = columns.get(curColumn);
            try {
                return DateFormat.getDateTimeInstance().parse(c);
            } catch (Exception e1) {
                try {
                    return BaseObjectAttribute.DATE_FORMAT.parse(c);
                } catch (Exception e2) {
                    // move on...
                }
                // When neither format matches, the epoch Date(0) is returned instead of null.
                return new Date(0);
            }
        }
        return null;
    }

    /**
     * Returns the current row number that the parser is on.
     * <p>
     * This is only useful before the next <code>nextRow()</code> call.
     */
    public final int getRowNumber() {
        // LineNumberReader counts the lines already read, so after the first nextRow this is 0. It
        // is the zero-based index of the row just loaded.
        return lnr.getLineNumber() - 1;
    }

    public final String getTextQualifiers() {
        return textQualifiers;
    }

    /**
     * Null turns qualifier handling off. Each character in the string can open a quoted value.
     */
    public final void setTextQualifiers(String textQualifiers) {
        this.textQualifiers = textQualifiers;
    }

    /**
     * Closes the underlying stream.
     */
    public final void close() throws IOException {
        lnr.close();
    }

    // for testing
    public static void main(String[] args) {
        try {
            // This reads tab-separated rows from the system clipboard and prints each column with
            // its zero-based row and column.
            TextStreamParser parser = new TextStreamParser((String) null, "\t",
                    false, null);
            while (parser.nextRow()) {
                int row = parser.getRowNumber();
                int col = 0;
                while (parser.nextCol()) {
                    String c = parser.getColAsString();
                    System.out.print("(" + row + "," + col + ")\t");
                    System.out.println(c);
                    ++col;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
