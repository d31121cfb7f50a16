/*
 * Bundles a java.text.Format with the text and the object that stand for a missing value. There
 * are no setters, so all three stay as the constructor set them.
 */
package com.vallavio.aberdeen.interop.model;

import java.text.Format;

/**
 * How a field's value is written and read as text: its Format, and the text that stands for
 * the null value.
 */
public class FormatInfo
{
    private Format format;
    private String nullString;
    private Object nullValue;

    public FormatInfo(Format format, String nullString, Object nullValue)
    {
        this.format = format;
        this.nullString = nullString;
        this.nullValue = nullValue;
    }

    public Format getFormat()
    {
        return format;
    }

    public String getNullString()
    {
        return nullString;
    }

    public Object getNullValue()
    {
        return nullValue;
    }
}
