package com.vallavio.aberdeen.interop.text;

import com.vallavio.aberdeen.util.ClipboardWriter;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A stream writer for delimited text data.
 * <p>
 * Call <code>writeCol*()</code> for every column in a row, then end the row by
 * calling <code>writeRow()</code>.
 */
public class TextStreamWriter {
    /**
     * The separator that will be used. Must be one character long. This
     * is usually '\t' but you can change it to space, comma, etc.
     */
    protected String fieldSeparator;
    protected String textQualifier;
    /**
     * A reference to the underlying stream writer.
     */
    protected PrintWriter wtr;
    /**
     * The number of columns written so far.
     */
    protected int colCount;

    // for writeCol*()
    protected StringBuffer buffer = new StringBuffer(32);
    protected DateFormat dateFormat = DateFormat.getDateTimeInstance();
    protected NumberFormat doubleFormat = NumberFormat.getNumberInstance();
    protected NumberFormat integerFormat = NumberFormat.getIntegerInstance();

    /**
     * Creates a TextStreamWriter with the given filename.
     * 
     * @param filename
     *            the name of the underlying file to write to or if specified as
     *            "clipboard:///" then the data writes to the system clipboard
     * @param fieldSeparator
     *            good default is probably "\t"
     * @exception IOException
     *                if there was a problem writing to the underlying file
     */
    public TextStreamWriter(String filename, String fieldSeparator,
            String textQualifier) throws IOException {
        if (filename == null || filename.equals("clipboard:///")) {
            wtr = new PrintWriter(new ClipboardWriter());
        } else {
            wtr = new PrintWriter(new FileWriter(filename));
        }
        // Exactly one character is required. Null or any other length fails with
        // NullPointerException, after the output has already been opened.
        if ((fieldSeparator == null) || (fieldSeparator.length() != 1)) {
            throw new NullPointerException(
                    "fieldSeparator must be set to something valid");
        }
        this.fieldSeparator = fieldSeparator;
        this.textQualifier = textQualifier;
    }

    /**
     * Creates a TextStreamWriter with the given filename.
     * 
     * @param filename
     *            the name of the underlying file to write to or if specified as
     *            "clipboard:///" then the data writes to the system clipboard
     * @param fieldSeparator
     *            good default is probably "\t"
     * @param encoding
     *            the encoding used when writing to a file
     * @exception IOException
     *                if there was a problem writing to the underlying file
     */
    public TextStreamWriter(String filename, String fieldSeparator,
            String textQualifier, String encoding) throws IOException {
        if (filename == null || filename.equals("clipboard:///")) {
            wtr = new PrintWriter(new ClipboardWriter());
        } else {
            // The encoding applies only to files; the clipboard path ignores it.
            wtr = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), encoding));
        }
        if ((fieldSeparator == null) || (fieldSeparator.length() != 1)) {
            throw new NullPointerException(
                    "fieldSeparator must be set to something valid");
        }
        this.fieldSeparator = fieldSeparator;
        this.textQualifier = textQualifier;
    }

    /**
     * Close the underlying stream.
     * 
     * @exception IOException
     *                if the stream could not be closed
     */
    public void close() throws IOException {
        wtr.close();
        // Any write after close fails with NullPointerException.
        wtr = null;
    }

    /**
     * Write a String column.
     */
    public void writeColString(String value) throws IOException {
        // The separator goes before every column but the first, so rows end without a trailing
        // separator.
        if (colCount > 0) {
            wtr.append(fieldSeparator);
        }
        // Values that contain the separator, the qualifier or a line break get the qualifier, with
        // embedded qualifiers doubled. The value must not be null.
        if (textQualifier != null && (value.contains(fieldSeparator)
                || value.contains(textQualifier) || value.indexOf('\n') != -1
                || value.indexOf('\r') != -1)) {
            wtr.append(textQualifier);
            wtr.append(value.replace(textQualifier, textQualifier + textQualifier));
            wtr.append(textQualifier);
        } else {
            wtr.append(value);
        }
        ++colCount;
    }

    /**
     * Write a StringBuffer column.
     */
    public void writeColStringBuffer(StringBuffer value) throws IOException {
        // Qualified and escaped the same way as writeColString.
        writeColString(value.toString());
    }

    /**
     * Write a double column.
     */
    public final void writeColDouble(Double value) throws IOException {
        // The buffer is shared by all three formatting writers. It is cleared so earlier column
        // text is not carried over, and calls on one writer must not overlap.
        buffer.setLength(0);
        // The default number format follows the default locale. In a US locale 1234.5678 becomes
        // "1,234.568", which with a "," separator gets qualified.
        doubleFormat.format(value, buffer, new FieldPosition(0));
        writeColStringBuffer(buffer);
    }

    /**
     * Write a date column.
     */
    public final void writeColDate(Date value) throws IOException {
        buffer.setLength(0);
        dateFormat.format(value, buffer, new FieldPosition(0));
        writeColStringBuffer(buffer);
    }

    /**
     * Write an integer column.
     */
    public final void writeColInteger(Integer value) throws IOException {
        buffer.setLength(0);
        integerFormat.format(value, buffer, new FieldPosition(0));
        writeColStringBuffer(buffer);
    }

    /**
     * End of the line. Write a line separator and reset column count.
     */
    public void writeRow() throws IOException {
        // println writes the platform line separator. PrintWriter does not throw on write failure;
        // errors show only through checkError().
        wtr.println();
        colCount = 0;
    }

    /**
     * Sets the format for date values.
     * <p>
     * Pass in null to use the default format DateFormat's style=DEFAULT.
     */
    public final void setDateFormat(DateFormat dateFormat) {
        // Null restores the default format.
        if (dateFormat == null) {
            this.dateFormat = DateFormat.getDateTimeInstance();
        } else {
            this.dateFormat = dateFormat;
        }
    }

    /**
     * Sets the format for double values.
     * <p>
     * Pass in null to use the default format NumberFormat.
     */
    public final void setDoubleFormat(NumberFormat f) {
        if (f == null) {
            this.doubleFormat = NumberFormat.getNumberInstance();
        } else {
            this.doubleFormat = f;
        }
    }

    /**
     * Sets the format for integer values.
     * <p>
     * Pass in null to use the default format NumberFormat.
     */
    public final void setIntegerFormat(NumberFormat i) {
        if (i == null) {
            this.integerFormat = NumberFormat.getNumberInstance();
        } else {
            this.integerFormat = i;
        }
    }

    public final void setLocaleC() {
        // A fixed US locale makes output independent of the default locale. This replaces any
        // formats set earlier through the setters.
        Locale cLocale = Locale.US;
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM, cLocale);
        doubleFormat = NumberFormat.getNumberInstance(cLocale);
        integerFormat = NumberFormat.getIntegerInstance(cLocale);
    }
}
