package com.vallavio.aberdeen.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

/**
 * A DecimalFormat whose parse method always returns Double values.
 */
public class DoubleFormat extends DecimalFormat {
    private static final long serialVersionUID = 3906646405890979383L;

    /**
     * Create a format using the default pattern and symbols for the default locale.
     */
    public DoubleFormat() {
        super();
    }

    /**
     * Create a format from the given pattern and the symbols for the default locale.
     */
    public DoubleFormat(String pattern) {
        super(pattern);
    }

    /**
     * Create a format from the given pattern and symbols.
     */
    public DoubleFormat(String pattern, DecimalFormatSymbols symbols) {
        super(pattern, symbols);
    }

    /**
     * DecimalFormat returns a Long when the value fits, so "42" gives 42L. Here that becomes
     * Double 42.0.
     */
    @Override
    public Number parse(String string, ParsePosition position) {
        Number result = super.parse(string, position);
        
        // A null result, meaning the parse failed, is passed through unchanged, with the error
        // index already set on position.
        if (result != null && !(result instanceof Double)) {
            result = new Double(result.doubleValue());
        }
        
        return result;
    }
}
